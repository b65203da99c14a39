// Stand-in for Qt's Android binding (the host, not in this project): a plain Activity.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity {
}
