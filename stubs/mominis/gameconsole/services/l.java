// Stand-in for the game console's services library, which is not available here.
package mominis.gameconsole.services;

import android.content.Context;

/**
 * The exit service: the game tells it that it exits.
 */
public class l {
    /**
     * Set once the exit was reported.
     */
    public boolean exited = false;

    public l(Context context) {
    }

    public void a() throws m {
        exited = true;
    }
}
