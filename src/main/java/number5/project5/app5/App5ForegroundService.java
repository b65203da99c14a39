/*
 * Foreground service for media playback. On creation it registers a silent "playing" channel and
 * posts an ongoing, minimum-priority notification that reopens App5Activity when tapped. It is
 * created through bindService in App5Android.startForegroundService. It ends once no client stays
 * bound, and onDestroy then removes the notification.
 */
package number5.project5.app5;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import de.gruppeluther.gl_liederbuch.R;

public class App5ForegroundService extends Service {
    private final IBinder binder = new App5Binder();

    /**
     * Lets a client in the same process get the service instance from the IBinder returned by
     * onBind.
     */
    public class App5Binder extends Binder {
        App5ForegroundService getService() {
            return App5ForegroundService.this;
        }
    }

    @Override
    public void onCreate() {
        Log.i("App5Test","App5ForegroundService");
        super.onCreate();
        // Create Foreground Notification
        // Create Notification channel
        String channelId="";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Wiedergabe";
            // IMPORTANCE_NONE keeps the notification from making a sound or appearing as a pop-up.
            NotificationChannel channel = new NotificationChannel("playing", channelName, NotificationManager.IMPORTANCE_NONE);
            channelId = channel.getId();
            // Register channel
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // Intent for starting the app if notification was tapped
        Intent intent = new Intent(this, App5Activity.class);
        // Request code 0 and no extras, so a tap only brings up the activity and triggers no
        // parseNotificationId call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Build the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId).
                setOngoing(true).
                setSmallIcon(R.drawable.ic_icon).
                setContentTitle("Wiedergabe").
                setContentText("Ein Video oder ein Audio wird wiedergegeben.").
                setPriority(NotificationCompat.PRIORITY_MIN).
                setContentIntent(pendingIntent).
                setCategory(Notification.CATEGORY_SERVICE);

        // The typed overload runs only above API 33; older levels call the untyped form. Both use
        // notification id 100.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.TIRAMISU) {
            startForeground(100,builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            // For devices up to API level 33
            startForeground(100,builder.build());
        }
    }

    @Override
    public void onDestroy() {
        Log.i("App5Test","App5ForegroundService - onDestroy");
        super.onDestroy();
        // true removes the ongoing notification along with the foreground state.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
