/*
 * Static helpers for screen wake, device info, background work, push messaging, local
 * notifications and media playback. Notifications are posted with a context from App5Activity,
 * App5Service or the messaging service, and a tap on one reopens App5Activity with the message id
 * as its "ID" extra. startForegroundService and stopForegroundService share three static fields:
 * the audio focus listener, the focus request and the service connection. A start should be paired
 * with a stop from the same activity, since binding happens only while the connection field is
 * null and a stop resets all three fields.
 */
package number5.project5.app5;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import de.gruppeluther.gl_liederbuch.R;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class App5Android {
    /**
     * Non-null only between a start and a stop; it also marks that the foreground service is
     * bound.
     */
    static private ServiceConnection serviceConn = null;

    static private AudioManager.OnAudioFocusChangeListener changeListener = null;
    /**
     * Kept so that stopForegroundService can abandon exactly the request that was granted.
     */
    static private AudioFocusRequest audioFocusRequest = null;
    public static void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void resetScreenOn(Activity activity) {
        activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Sends no "mode" extra, so App5WorkRequestStarter schedules its hourly periodic work.
     */
    public static void startNotificationService(Activity activity) {
        Intent intent = new Intent(activity, App5WorkRequestStarter.class);
        intent.setAction("number5.project5.app5.STARTED");
        activity.sendBroadcast(intent);
    }

    public static void startApp5Service(Activity activity) {
        Intent myIntent = new Intent(activity, App5Service.class);
        activity.startService(myIntent);
    }

    public static void enableCloudNotifications() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    /**
     * Deleting the token stops pushes to this install; after a later enable, the library can
     * create a new token, which reaches App5FirebaseMessagingService.onNewToken.
     */
    public static void disableCloudNotifications() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        FirebaseMessaging.getInstance().deleteToken();
    }

    public static void showNotificationWithContext(String title, String text, String type, String id, int messagelist,Context context) {
        Log.e("app5","showNotification " + title+" # "+text+" # "+type+" # "+id+" # "+String.valueOf(messagelist));

        if (context==null) {
            return;
        }
        // Create Notification channel
        String channelId="";
        // Below API 26 channelId stays empty and no channel is registered. Registering the same
        // "default" id on later calls does not create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Benachrichtigungen";
            String channelDescription = "Alle wichtigen Nachrichten";
            NotificationChannel channel = new NotificationChannel("default", channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelDescription);
            channelId = channel.getId();
            // Register channel
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // Set Pending Intent
        Intent intent = new Intent(context, App5Activity.class);
        intent.putExtra("ID",id);
        // Fallback request code: if id is null, id.getBytes throws inside the try block, the
        // exception is caught, and 2 is used.
        int pendingIntentId = 2;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(id.getBytes(StandardCharsets.UTF_8));
            // The first four bytes of the SHA-256 hash of the id are read as a big-endian int. The
            // same id always maps to the same number, so a repeat message replaces its earlier
            // notification. Different ids get different PendingIntents, even though the intents
            // differ only in their extras.
            pendingIntentId = ByteBuffer.wrap(hash).getInt();
        } catch (Exception e) {

        }
        // FLAG_UPDATE_CURRENT writes the newest "ID" extra into an existing PendingIntent with the
        // same request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, pendingIntentId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Build the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId).
                setSmallIcon(R.drawable.ic_icon).
                setContentTitle(title).
                setContentText(text).
                setPriority(NotificationCompat.PRIORITY_HIGH).
                setContentIntent(pendingIntent).
                setAutoCancel(true);

        // Start notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(pendingIntentId, builder.build());
    }

    /**
     * Uses the context of App5Service, so nothing is shown unless that service has been created in
     * this process.
     */
    public static void showNotification(String title, String text, String type, String id, int messagelist) {
        Context context = App5Service.getContext();
        if (context!=null){
            showNotificationWithContext(title, text, type, id, messagelist,context);
        }
    }

    /**
     * Sets the flag that ends the polling loop of a waiting App5Worker in this process.
     */
    public static void checkNotificationFinished() {
        App5Worker.checkNotificationFinished();
    }

    public static void startForegroundService(Activity activity) {
        Log.i("App5Test", "startForegroundService");

        Context context = App5Activity.getContext();
        // Focus is requested only when App5Activity has a context; the service bind below happens
        // either way.
        if (context!=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Gaining focus calls the native side with paused=false; any loss, including a
            // transient one, reports paused=true.
            changeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange==AudioManager.AUDIOFOCUS_GAIN) {
                        setMediaState(false);
                    } else {
                        setMediaState(true);
                    }
                }
            };

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();

                audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(playbackAttributes)
                        .setOnAudioFocusChangeListener(changeListener)
                        .build();
                audioManager.requestAudioFocus(audioFocusRequest);
            } else {
                audioManager.requestAudioFocus(changeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        }
        Intent intent = new Intent(activity, App5ForegroundService.class);
        // The guard makes repeated starts bind only once. BIND_AUTO_CREATE creates
        // App5ForegroundService, and its onCreate moves it into the foreground.
        if (serviceConn==null) {
            serviceConn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
            try {
                activity.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                // Service could not be bound
            }
        }
    }

    public static void stopForegroundService(Activity activity) {
        Log.i("App5Test", "stopForegroundService");
        Context context = App5Activity.getContext();
        if (context!=null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Null after a second stop, or when the start had no context to request focus.
                if (audioFocusRequest!=null) {
                    audioManager.abandonAudioFocusRequest(audioFocusRequest);
                }
                audioFocusRequest = null;
            } else {
                audioManager.abandonAudioFocus(changeListener);
            }
            changeListener = null;
        }
        // A stop without a prior start skips the unbind; resetting the field lets the next start
        // bind again.
        if (serviceConn!=null) {
            try {
                activity.unbindService(serviceConn);
            } catch (Exception e) {
            }
            serviceConn = null;
        }
    }

    private static native void setMediaState(boolean paused);

}
