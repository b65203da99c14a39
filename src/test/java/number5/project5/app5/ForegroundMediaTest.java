/*
 * Checks playback support. startForegroundService must request full audio focus and bind one
 * service, and focus changes must reach the native setMediaState. stopForegroundService must then
 * abandon that same request and unbind that connection. App5ForegroundService itself must go to
 * the foreground with notification 100 on channel playing.
 */
package number5.project5.app5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ServiceConnection;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowService;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForegroundMediaTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playbackHoldsFocusAndTheForegroundServiceUntilStopped() {
        App5Activity activity = Robolectric.buildActivity(App5Activity.class).setup().get();
        App5Android.startForegroundService(activity);
        ShadowAudioManager audio = shadowOf(activity.getSystemService(AudioManager.class));
        AudioFocusRequest request = audio.getLastAudioFocusRequest().audioFocusRequest;
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.getFocusGain());
        // A copy keeps the connections bound at start, to compare later with the ones unbound at
        // stop.
        List<ServiceConnection> bound = List.copyOf(shadowOf(app).getBoundServiceConnections());
        assertEquals(1, bound.size());

        NativeSide.calls.clear();
        // A transient loss must report paused as true and the regained focus must report it as
        // false, in that order.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(List.of("setMediaState true", "setMediaState false"), NativeSide.calls);

        App5Android.stopForegroundService(activity);
        // assertSame requires the very request object made at start to be abandoned, not a new,
        // equal one.
        assertSame(request, audio.getLastAbandonedAudioFocusRequest());
        assertEquals(bound, shadowOf(app).getUnboundServiceConnections());
        App5Android.stopForegroundService(activity); // a second stop has nothing left to undo
    }

    @Test
    public void foregroundServiceShowsThePlaybackNotification() {
        ShadowService service = shadowOf(Robolectric.buildService(App5ForegroundService.class).create().get());
        // The foreground notification must use ID 100, and isForegroundStopped being false shows
        // the service is still in the foreground after onCreate.
        assertEquals(100, service.getLastForegroundNotificationId());
        assertFalse(service.isForegroundStopped());
        Notification notification = service.getLastForegroundNotification();
        assertEquals("playing", notification.getChannelId());
        assertEquals("Wiedergabe", notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
