/*
 * Handles push messages: it passes new tokens to the native setFirebaseToken, and for each message
 * it can schedule one-time background work and show a local notification.
 */
package number5.project5.app5;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class App5FirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        setFirebaseToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        String title = "";
        String text = "";
        if (remoteMessage.getNotification()!=null){
            title = remoteMessage.getNotification().getTitle();
            text = remoteMessage.getNotification().getBody();
        }
        // id and messagelist become null when the data payload lacks their keys; a null id then
        // makes App5Android use its fallback request code.
        String id = "";
        String messagelist = "";
        Map<String,String> data = remoteMessage.getData();
        if (data!=null) {
            id = data.get("ID");
            messagelist = data.get("messagelist");
        }

        // A notification without a title gives null, which Log refuses.
        Log.e("app5FBTM",String.valueOf(title));

        // Only the exact string "1" schedules the one-time work; the null check covers a missing
        // key.
        if (messagelist!=null && messagelist.equals("1")) {
            Intent intent = new Intent(this, App5WorkRequestStarter.class);
            intent.setAction("number5.project5.app5.STARTED");
            intent.putExtra("mode","onetime");
            sendBroadcast(intent);
        }

        // Data-only messages post no notification, though they may still have scheduled the work
        // above.
        if (remoteMessage.getNotification()!=null) {
            App5Android.showNotificationWithContext(title, text, "msg", id, 0,getApplicationContext());
        }
    }

    public static native void setFirebaseToken(String token);
}
