/*
 * Keeps this activity in a static field and forwards an "ID" extra and the data URI to the native
 * parseNotificationId, both from the launching intent and from any later intent sent to the
 * running activity. The static context lets App5Android reach a context for audio focus.
 */
package number5.project5.app5;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.qtproject.qt5.android.bindings.QtActivity;

public class App5Activity extends QtActivity {
    private static Context context;

    @Override public void onCreate(Bundle savedInstanceState){
        Log.i("App5Test","App5Activity");
        super.onCreate(savedInstanceState);

        // Set only after super.onCreate, so getContext returns null until the first instance has
        // been created.
        context = this;

        Bundle extra = getIntent().getExtras();
        if (extra!=null) {
            if (extra.getString("ID")!=null) {
                Log.i("App5Test", "Extra: " + extra.getString("ID"));
                parseNotificationId(extra.getString("ID"));
            }
        }
        Uri link = getIntent().getData();
        if (link!=null) {
            Log.i("App5Test", "AUri: "+link);
            parseNotificationId(link.toString());
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Bundle extra = intent.getExtras();
        if (extra != null) {
            if (extra.getString("ID") != null) {
                Log.i("App5Test", "App5Activity: resume " + extra.getString("ID"));
                parseNotificationId(extra.getString("ID"));
            }
        }
        // getIntent() still returns the launching intent here because setIntent is not called; an
        // intent carrying both an extra and a URI makes two native calls.
        Uri link = intent.getData();
        if (link!=null) {
            Log.i("App5Test", "BUri: "+link);
            parseNotificationId(link.toString());
        }
    }

    private static native void parseNotificationId(String id);
    public static Context getContext() {
        return context;
    }
}
