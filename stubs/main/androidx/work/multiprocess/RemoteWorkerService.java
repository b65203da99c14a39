// Replacement for androidx.work.multiprocess (work-multiprocess is not served here): the service
// that a RemoteListenableWorker binds to run its work.
package androidx.work.multiprocess;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class RemoteWorkerService extends Service {
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
