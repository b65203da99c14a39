/*
 * Remote WorkManager service that App5Worker's requests bind to. It starts the Qt service loader,
 * stores itself for static access, and calls the native checkNotification on every bind.
 */
package number5.project5.app5;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.work.multiprocess.RemoteWorkerService;

import org.qtproject.qt5.android.bindings.ServiceLoader;

public class App5Service extends RemoteWorkerService{

    static private Context context;
    public boolean isNewQt = false;
    private ServiceLoader loader = null;

    @Override
    public void onCreate()  {
        super.onCreate();
        loader = new ServiceLoader(this);
        loader.onCreate();
        // Until this line runs, getContext returns null, and App5Android.showNotification shows
        // nothing.
        context = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = super.onBind(intent);
        // The binder from super.onBind is returned unchanged; the native check only runs alongside
        // it.
        checkNotification();
        return ret;
    }

    public static native void checkNotification();
    public static Context getContext() {
        return context;
    }
}
