/*
 * Remote worker that holds App5Service in use until it gets a finish signal. startRemoteWork polls
 * the static runWorker flag every 100 ms, and checkNotificationFinished clears that flag. After
 * the signal it re-arms the flag, stops App5Service and reports success.
 */
package number5.project5.app5;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.multiprocess.RemoteListenableWorker;

import com.google.common.util.concurrent.ListenableFuture;

public class App5Worker extends RemoteListenableWorker {
    /**
     * volatile, so a write from the thread that calls checkNotificationFinished is seen by the
     * polling loop.
     */
    public static volatile boolean runWorker = true;

    public App5Worker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public ListenableFuture<ListenableWorker.Result> startRemoteWork() {
        return CallbackToFutureAdapter.getFuture(completer -> {
            while(true) {
                if (!runWorker) break;
                // Wait for the close signal
                Thread.sleep(100);
            }
            // Re-arm, so the next run waits for its own finish signal.
            runWorker = true;
            // Stop Service
            Context context = App5Service.getContext();
            // Relies on App5Service having been created, since getContext is null before its
            // onCreate.
            Intent intent = new Intent(context, App5Service.class);
            context.stopService(intent);
            return completer.set(ListenableWorker.Result.success());
        });
    }

    public static void checkNotificationFinished() {
        Log.i("app5Test","App5Worker: checkNotificationFinished");
        // A signal sent while no run is waiting stays set, so the next run ends on its first
        // check.
        runWorker = false;
    }
}
