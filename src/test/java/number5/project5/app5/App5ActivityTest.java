/*
 * Runs App5Activity under Robolectric, with the native methods replaced by NativeSide, and checks
 * two things. The activity must hand a notification ID extra and a view link to the native
 * parseNotificationId, both when it starts and on each new intent. App5Android's screen-on calls
 * must set and then clear the window's keep-screen-on flag.
 */
package number5.project5.app5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class App5ActivityTest {
    @Before
    public void clearNativeCalls() {
        // NativeSide.calls is static and lives across tests, so it is emptied here so that each
        // assertion sees only what its own test caused.
        NativeSide.calls.clear();
    }

    @Test
    public void idAndLinkReachNativeOnStartAndOnNewIntent() {
        Intent start = new Intent(Intent.ACTION_VIEW, Uri.parse("app5://lied/12")).putExtra("ID", "lied-12");
        ActivityController<App5Activity> controller = Robolectric.buildActivity(App5Activity.class, start).setup();
        // One start intent carries both an ID extra and a data URI, and both are handed on, the
        // extra first; the expected list fixes that order.
        assertEquals(Arrays.asList("parseNotificationId lied-12", "parseNotificationId app5://lied/12"), NativeSide.calls);

        // Cleared so the calls made at start don't count toward the new-intent check.
        NativeSide.calls.clear();
        controller.newIntent(new Intent().putExtra("ID", "lied-13"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app5://lied/14")));
        controller.newIntent(new Intent()); // neither: nothing handed on
        assertEquals(Arrays.asList("parseNotificationId lied-13", "parseNotificationId app5://lied/14"), NativeSide.calls);
    }

    @Test
    public void keepScreenOnSetsAndResetClearsTheFlag() {
        App5Activity activity = Robolectric.buildActivity(App5Activity.class).setup().get();
        App5Android.keepScreenOn(activity);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        App5Android.resetScreenOn(activity);
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
