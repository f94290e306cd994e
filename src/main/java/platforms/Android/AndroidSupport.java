/*
 * Holds the application context and display metrics in static fields, which init fills from an
 * activity; readers see null until init runs.
 */
package platforms.Android;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The application context and the screen metrics of the running activity.
 */
final class AndroidSupport {
    static Context context;
    static DisplayMetrics metrics;

    private AndroidSupport() {
    }

    static void init(Activity activity) {
        // The process-wide application context is kept, not the activity, so the static field does
        // not end with this activity.
        context = activity.getApplicationContext();
        metrics = activity.getResources().getDisplayMetrics();
    }
}
