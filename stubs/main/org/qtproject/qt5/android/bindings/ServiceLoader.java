// Stand-in for Qt's Android binding (the host, not in this project): on a device it loads Qt's
// native libraries into the service; here there is nothing to load.
package org.qtproject.qt5.android.bindings;

import android.app.Service;
import android.util.Log;

public class ServiceLoader {
    private final Service service;

    public ServiceLoader(Service service) {
        this.service = service;
    }

    public void onCreate() {
        Log.i("ServiceLoader", "Qt service loader started for " + service.getClass().getName());
    }
}
