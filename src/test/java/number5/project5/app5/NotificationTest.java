/*
 * Checks how App5Android and AlarmReceiver show notifications. Each ID maps to one notification on
 * the high-importance channel default, with the app icon and a tap intent that opens App5Activity
 * with that ID. Showing depends on the static context that App5Service sets once it is created, so
 * the tests create that service first. The alarm path must start App5Service on the broadcast and
 * stop it on checkNotificationFinished.
 */
package number5.project5.app5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import de.gruppeluther.gl_liederbuch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    static Notification notificationFor(ShadowNotificationManager notifications, String id) throws Exception {
        // The notification number is the first four bytes of the ID's SHA-256 digest, read as a
        // big-endian int; two calls with lied-12 get the same number, so the later one replaces
        // the first.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(id.getBytes(StandardCharsets.UTF_8));
        return notifications.getNotification(ByteBuffer.wrap(hash).getInt());
    }

    static String tapId(Notification notification) {
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Fails the calling test if the tap would open anything other than App5Activity.
        assertEquals(App5Activity.class.getName(), tap.getComponent().getClassName());
        return tap.getStringExtra("ID");
    }

    @Test
    public void eachIdHasOneNotificationThatOpensTheAppWithIt() throws Exception {
        // Creating App5Service gives showNotification its context; see
        // nothingIsShownWithoutApp5Service.
        Robolectric.buildService(App5Service.class).create();
        App5Android.showNotification("Neues Lied", "Lied 12", "msg", "lied-12", 0);
        App5Android.showNotification("Neues Lied", "Lied 13", "msg", "lied-13", 0);
        App5Android.showNotification("Geändert", "Lied 12 neu", "msg", "lied-12", 0);

        // Three calls but two IDs: the second lied-12 call replaced the first, so two
        // notifications remain and the lied-12 one carries the later title and text.
        assertEquals(2, notifications.size());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, app.getSystemService(NotificationManager.class).getNotificationChannel("default").getImportance());
        Notification changed = notificationFor(notifications, "lied-12");
        assertEquals("default", changed.getChannelId());
        assertEquals("Geändert", changed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lied 12 neu", changed.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_icon, changed.getSmallIcon().getResId());
        assertEquals("lied-12", tapId(changed));
        assertEquals("lied-13", tapId(notificationFor(notifications, "lied-13")));
    }

    @Test
    public void nothingIsShownWithoutApp5Service() throws Exception {
        // The static context is cleared by reflection because a service created by an earlier test
        // in this JVM may have left it set.
        Field context = App5Service.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);
        App5Android.showNotification("Neues Lied", "Lied 12", "msg", "lied-12", 0);
        assertEquals(0, notifications.size());
    }

    @Test
    public void alarmStartsApp5ServiceShowsAndStopsIt() throws Exception {
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(App5Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Robolectric records the alarm's start but doesn't create the service, so it is built
        // here before the alarm's showNotification calls.
        Robolectric.buildService(App5Service.class).create();
        AlarmReceiver.showNotification("Neues Lied", "Lied 12", "alarm", "lied-12", 3);
        AlarmReceiver.showNotification("Neues Lied", "Lied 13", "alarm", "lied-13", 3);
        Notification first = notificationFor(notifications, "lied-12");
        assertEquals("lied-12", tapId(first));
        assertTrue(shadowOf(first.contentIntent).isImmutable()); // Android 12+ needs a mutability flag

        AlarmReceiver.checkNotificationFinished();
        assertEquals(App5Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
