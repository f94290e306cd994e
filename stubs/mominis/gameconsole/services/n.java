// Stand-in for the game console's services library, which is not available here.
package mominis.gameconsole.services;

import android.app.Activity;
import android.content.Intent;

/**
 * Helpers of the console services.
 */
public final class n {
    private n() {
    }

    /**
     * Would hand the start over to the console, which calls the runnable back; here the services
     * are present, so it returns false and the game starts at once.
     */
    public static boolean a(Activity activity, Runnable onReady) {
        return false;
    }

    /**
     * The intent that tells the console an event of the game: it goes to the home screen and
     * carries the package name and the event.
     */
    public static Intent a(String packageName, String event) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.putExtra("packageName", packageName);
        intent.putExtra("event", event);
        return intent;
    }

    /**
     * Lets go of the services the activity holds; the stand-in holds none.
     */
    public static void a(Activity activity) {
    }
}
