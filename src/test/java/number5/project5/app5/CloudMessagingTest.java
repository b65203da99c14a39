/*
 * Checks App5FirebaseMessagingService and the cloud switches in App5Android under Robolectric.
 * Turning cloud notifications off and on must flip FirebaseMessaging's auto-init flag. A
 * notification message must be shown with a tap intent that carries its ID, and a new token must
 * reach the native setFirebaseToken. A data-only messagelist message must enqueue the one-time
 * work app5OTWR and show nothing. Firebase's default app is set up before each test and cleared
 * after it, together with WorkManager, because both are kept in static state.
 */
package number5.project5.app5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudMessagingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
    private App5FirebaseMessagingService service;

    /** The host's part: Android creates FirebaseInitProvider, which sets up the default FirebaseApp. */
    @Before
    public void startFirebase() {
        // Without this, FirebaseMessaging.getInstance() would find no default FirebaseApp.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        service = Robolectric.buildService(App5FirebaseMessagingService.class).create().get();
        // Cleared after the service is created, so that any native call made during setup is not
        // counted.
        NativeSide.calls.clear();
    }

    @After
    public void tearDown() throws Exception {
        FirebaseApp.clearInstancesForTest();
        BackgroundCheckTest.resetWorkManager();
    }

    @Test
    public void cloudNotificationsTurnOffAndOn() {
        App5Android.disableCloudNotifications();
        assertFalse(FirebaseMessaging.getInstance().isAutoInitEnabled());
        App5Android.enableCloudNotifications();
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
    }

    @Test
    public void notificationMessageIsShownAndNewTokenReachesNative() throws Exception {
        Bundle message = new Bundle();
        // gcm.n.e set to 1 marks the bundle as a notification message for the Firebase library;
        // title and body go under gcm.n. keys, while ID is a plain data entry.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Neues Lied");
        message.putString("gcm.n.body", "Lied 12");
        message.putString("ID", "lied-12");
        service.onMessageReceived(new RemoteMessage(message));
        // The shown notification is looked up by the hash of its ID, the same way NotificationTest
        // derives the number.
        assertEquals("lied-12", NotificationTest.tapId(NotificationTest.notificationFor(notifications, "lied-12")));

        service.onNewToken("token-1");
        assertEquals(List.of("setFirebaseToken token-1"), NativeSide.calls);
    }

    @Test
    public void dataOnlyMessageListStartsOneTimeCheckAndShowsNothing() throws Exception {
        Bundle message = new Bundle();
        message.putString("messagelist", "1");
        service.onMessageReceived(new RemoteMessage(message));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
        // A single entry under app5OTWR shows that the message list started the one-time check.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("app5OTWR").get().size());
    }
}
