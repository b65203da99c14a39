// Stand-in for Qt's Android binding (the host, not in this project): on a device it loads Qt's
// native libraries into the service; here there is nothing to load.
package org.qtproject.qt5.android.bindings;

import android.app.Service;

public class ServiceLoader {
    public ServiceLoader(Service service) {
    }

    public void onCreate() {
    }
}
