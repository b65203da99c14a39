/*
 * Receives boot-completed and the app's own "STARTED" action and enqueues App5Worker so that it
 * runs in App5Service. By default it schedules unique hourly periodic work; a "mode" extra of
 * "onetime" requests a single expedited run instead. KEEP policies keep an existing unique work
 * item, so repeated broadcasts do not stack requests.
 */
package number5.project5.app5;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class App5WorkRequestStarter extends BroadcastReceiver {
    private String packageName = "de.gruppeluther.gl_liederbuch";
    private boolean notificationEnabled = true;

    @Override
    public void onReceive(Context context, Intent serviceLauncher) {
        Log.i("app5","App5WorkRequestStarter");
        if (notificationEnabled) {
            // Any other action is ignored. Boot-completed re-arms the periodic work after a
            // restart.
            if (serviceLauncher.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || serviceLauncher.getAction().equals("number5.project5.app5.STARTED")) {
                // Only the exact value "onetime" changes the mode; any other value falls through
                // to periodic.
                String mode = "periodic";
                Bundle extras = serviceLauncher.getExtras();
                if (extras!=null) {
                    if (extras.getString("mode")!=null) {
                        mode = extras.getString("mode");
                    }
                }

                // Start Service
                // RemoteListenableWorker reads these two keys to bind App5Service. The package
                // name must match the installed package, or binding fails.
                ComponentName componentName = new ComponentName(packageName, App5Service.class.getName());

                Data data = new Data.Builder().
                        putString("androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_PACKAGE_NAME", componentName.getPackageName()).
                        putString("androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_CLASS_NAME", componentName.getClassName()).
                        build();

                if (mode.equals("onetime")) {
                    OneTimeWorkRequest workRequest =
                            new OneTimeWorkRequest.Builder(App5Worker.class)
                                    .setInputData(data)
                                    .addTag("app5OTWR")
                                    .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                                    .build();
                    // While an "app5OTWR" run is still enqueued or running, further one-time
                    // broadcasts are dropped.
                    WorkManager.getInstance(context).enqueueUniqueWork("app5OTWR", ExistingWorkPolicy.KEEP, workRequest);
                } else {
                    // One hour between runs; with KEEP, the first schedule stays and its timing is
                    // not reset.
                    PeriodicWorkRequest workRequest =
                            new PeriodicWorkRequest.Builder(App5Worker.class, 1, TimeUnit.HOURS)
                                    .setInputData(data)
                                    .addTag("app5PWR")
                                    .build();
                    WorkManager.getInstance(context).enqueueUniquePeriodicWork("app5PWR", ExistingPeriodicWorkPolicy.KEEP, workRequest);
                }
            }
        }
    }

}
