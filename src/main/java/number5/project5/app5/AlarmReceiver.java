package number5.project5.app5;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import de.gruppeluther.gl_liederbuch.R;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("App5Test", "AlarmReceiver");

        // For Android 8 or higher, the service must be started as a foreground service
        Intent runservice = new Intent(context, App5Service.class);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            // From API 26 a background app may not call startService; a service started this way
            // has to call startForeground shortly after, or the system stops it.
            context.startForegroundService(runservice);
        } else {
            context.startService(runservice);
        }
    }

    /**
     * Posts a notification that opens App5Activity with id as the "ID" extra; type and messagelist
     * are only logged.
     */
    public static void showNotification(String title, String text, String type, String id, int messagelist) {
        Log.e("App5Test", "AlarmReceiver: app5showNotification " + title + " # " + text + " # " + type + " # " + id + " # " + String.valueOf(messagelist));
        Context ct = App5Service.getContext();
        // Nothing is shown while App5Service has no context.
        if (ct!=null) {
            String channelId = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Re-creating an existing channel only updates its name and description, so
                // calling this every time keeps a single "default" channel.
                NotificationChannel notChan = new NotificationChannel("default", "Benachrichtigungen", NotificationManager.IMPORTANCE_HIGH);
                notChan.setDescription("Alle wichtigen Nachrichten");
                channelId = notChan.getId();
                NotificationManager nm = ct.getSystemService(NotificationManager.class);
                nm.createNotificationChannel(notChan);
            }

            // App5Activity will be started
            Intent activityIntent = new Intent(ct, App5Activity.class);
            activityIntent.putExtra("ID", id);

            // SHA-256 hash code is produced from the link, this will be the ID of the notification
            int iSHA256=2;
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                byte[] digest = md.digest(id.getBytes(StandardCharsets.UTF_8));
                // The first four digest bytes, read big-endian, form the ID, so the same link
                // replaces its earlier notification.
                iSHA256 = ByteBuffer.wrap(digest).getInt();
            } catch (Exception ex) {}
            // The ID doubles as request code, so each link keeps its own PendingIntent and "ID"
            // extra. IMMUTABLE, as Android 12+ requires a mutability flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(ct, iSHA256, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder build = new NotificationCompat.Builder(ct, channelId).setSmallIcon(R.drawable.ic_icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            NotificationManagerCompat nmc = NotificationManagerCompat.from(ct);

            // Notification ID comes from the SHA-256 hash code, or is 2 if hashing failed
            nmc.notify(iSHA256, build.build());
        }
    }

    public static void checkNotificationFinished() {
        Log.i("App5Test", "AlarmReceiver: checkNotificationFinished");

        // In case the sequence was started per startService the service must be closed
        Context ct = App5Service.getContext();
        Intent myIntent = new Intent(ct, App5Service.class);
        ct.stopService(myIntent);
    }
}
