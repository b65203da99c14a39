// Stand-in for Qt's Android binding (the host, not in this project): a plain Application.
package org.qtproject.qt5.android.bindings;

import android.app.Application;

public class QtApplication extends Application {
}
