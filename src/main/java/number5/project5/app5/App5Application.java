/*
 * Supplies WorkManager's configuration for this Qt application, with WorkManager logging from INFO
 * level upwards.
 */
package number5.project5.app5;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import org.qtproject.qt5.android.bindings.QtApplication;

public class App5Application extends QtApplication implements Configuration.Provider {

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .build();
    }
}
