// Replacement for androidx.work.multiprocess (work-multiprocess is not served here): binds the
// service that the input data names, runs startRemoteWork() off the main thread once connected,
// hands back its result and unbinds.
package androidx.work.multiprocess;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

public abstract class RemoteListenableWorker extends ListenableWorker {
    public static final String ARGUMENT_PACKAGE_NAME =
            "androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_PACKAGE_NAME";
    public static final String ARGUMENT_CLASS_NAME =
            "androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_CLASS_NAME";

    public RemoteListenableWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    public abstract ListenableFuture<Result> startRemoteWork();

    @NonNull
    @Override
    public final ListenableFuture<Result> startWork() {
        return CallbackToFutureAdapter.getFuture(completer -> {
            Data input = getInputData();
            Intent intent = new Intent().setComponent(new ComponentName(
                    input.getString(ARGUMENT_PACKAGE_NAME), input.getString(ARGUMENT_CLASS_NAME)));
            Context context = getApplicationContext();
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    ServiceConnection self = this;
                    getBackgroundExecutor().execute(() -> {
                        // In this stub, startRemoteWork() runs in the worker's own process on the
                        // background executor, and the bound service's binder goes unused, unlike
                        // work-multiprocess, where the bound RemoteWorkerService runs the worker
                        // in its own process.
                        ListenableFuture<Result> work = startRemoteWork();
                        work.addListener(() -> {
                            context.unbindService(self);
                            try {
                                completer.set(work.get());
                            } catch (Exception e) {
                                completer.setException(e);
                            }
                        }, getBackgroundExecutor());
                    });
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                completer.setException(new IllegalStateException("Cannot bind " + intent.getComponent()));
            }
            return "RemoteListenableWorker " + intent.getComponent();
        });
    }
}
