// Stand-in for the app's C++ side (the host, not in this project): Robolectric shadows, registered in
// src/test/resources/robolectric.properties, of the four native methods. Each call completes, is
// printed and kept in calls, so that a run can see what the Java side handed over.
package number5.project5.app5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

public class NativeSide {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    static void called(String call) {
        System.out.println("native " + call);
        calls.add(call);
    }

    @Implements(App5Activity.class)
    public static class Activity extends ShadowActivity {
        @Implementation
        protected static void parseNotificationId(String id) {
            called("parseNotificationId " + id);
        }
    }

    @Implements(App5Android.class)
    public static class Android {
        @Implementation
        protected static void setMediaState(boolean paused) {
            called("setMediaState " + paused);
        }
    }

    @Implements(App5FirebaseMessagingService.class)
    public static class FirebaseMessagingService {
        @Implementation
        protected static void setFirebaseToken(String token) {
            called("setFirebaseToken " + token);
        }
    }

    @Implements(App5Service.class)
    public static class Service {
        @Implementation
        protected static void checkNotification() {
            called("checkNotification");
        }
    }
}
