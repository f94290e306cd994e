/*
 * Builds the static game once through Startup, resets the state a previous test left behind and
 * loads a scene. `frames` and `first` then work on that same `GameEngine.current`, so `scene` must
 * run before either of them.
 */
package app.map;

import app.map.core.GameState;
import app.map.core.IdList;
import app.map.core.Startup;
import platforms.Android.ProgressCancelListener;
import platforms.common.PlatformBridge;

/**
 * Test helper: the game as Startup builds it, driven a frame at a time.
 */
public final class TestGame {
    private TestGame() {
    }

    /**
     * Builds the game once (statics outlive a test) and switches to scene n.
     */
    public static GameEngine scene(int n) {
        GameState.initState();
        Startup.start();
        // The array is filled only while it is still null, so labels set by an earlier build are
        // kept.
        if (PlatformBridge.labels == null) {
            PlatformBridge.labels = new String[49];
            java.util.Arrays.fill(PlatformBridge.labels, "");
        }
        ProgressCancelListener.shown = null;
        GameEngine.current.resume();
        GameEngine.current.loadScene(n, false);
        // A zero-length update applies the switch that `loadScene` requested, so the engine
        // returned is already in scene n.
        GameEngine.current.update(0);
        return GameEngine.current;
    }

    public static void frames(long ms) {
        // This runs one 33 ms update per started step, which rounds ms up: 100 ms gives t = 0, 33,
        // 66, 99, so four updates.
        for (long t = 0; t < ms; t += 33) {
            GameEngine.current.update(33);
        }
    }

    /**
     * The first live id of list n, or -1.
     */
    public static int first(int n) {
        IdList list = GameBoard.idLists[n];
        for (int i = 0; i < list.count; i++) {
            if (list.ids[i] != -1) {
                return list.ids[i];
            }
        }
        return -1;
    }
}
