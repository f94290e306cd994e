// Stand-in for the game console's services library, which is not available here. It answers as
// a present, ready service that grants nothing.
package mominis.gameconsole.services;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The service client.
 */
public class g {
    /**
     * Whether the client is ready; a test may clear it to take the path that waits for it.
     */
    public static boolean ready = true;
    /**
     * The scores the game submitted, by name.
     */
    public final Map<String, Float> scores = new HashMap<String, Float>();

    public g(Context context) {
    }

    /**
     * Whether the console runs in its legacy mode: it does not.
     */
    public boolean a() {
        return false;
    }

    /**
     * The console's service version.
     */
    public int b() {
        return 8;
    }

    /**
     * Whether the client is ready.
     */
    public boolean c() {
        return ready;
    }

    /**
     * Submits scores.
     */
    public void a(Map<String, Float> submitted) throws c {
        scores.putAll(submitted);
    }
}
