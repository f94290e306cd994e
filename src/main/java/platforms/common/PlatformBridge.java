/*
 * A static bridge between game code and Android. init reads the label texts from assets. start and
 * shutdown drive a frame loop on the main looper that updates GameEngine.current with the
 * milliseconds since the previous frame and then invalidates the screen view. create makes rects
 * and sprites by kind. The running flag makes repeated start and shutdown calls harmless, and
 * built makes scene 0 load only on the first start.
 */
package platforms.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import app.map.GameEngine;
import app.map.core.Rect;
import platforms.Android.SolonGame;
import platforms.Android.Sprite;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * What the game asks of the platform: its texts, the frame loop and new rects and sprites.
 */
public final class PlatformBridge {
    private static final long FRAME_MS = 33L;
    /**
     * The game's texts, one a line of assets/labels.txt.
     */
    public static String[] labels;
    /**
     * The view the game is drawn in, redrawn after each frame.
     */
    public static View screen;
    /**
     * Frames run on the main looper, the same thread as drawing and touch handling, so they never
     * overlap.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean built = false, running = false;
    private static long lastFrame;

    private static final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // The elapsed time is measured, not assumed: a frame that comes 50 ms late passes 50,
            // not 33.
            GameEngine.current.update(now - lastFrame);
            lastFrame = now;
            if (screen != null) {
                screen.invalidate();
            }
            // The frame reposts itself after its work, so the gap between frames is that work plus
            // 33 ms.
            handler.postDelayed(this, FRAME_MS);
        }
    };

    private PlatformBridge() {
    }

    public static void init(Activity activity) {
        try {
            // A missing file stops init with an unchecked exception. The split is on newline only,
            // so CRLF line endings leave a carriage return at the end of each text.
            labels = new String(SolonGame.readAssetBytes("labels.txt"), StandardCharsets.UTF_8).split("\n");
        } catch (IOException e) {
            throw new RuntimeException("No labels", e);
        }
    }

    /**
     * Starts the frame loop on the main thread; the first start loads scene 0.
     */
    public static void start() {
        if (running) {
            return;
        }
        running = true;
        if (!built) {
            built = true;
            GameEngine.current.loadScene(0, false);
        }
        // Reset before the first post, so the first update after a shutdown is not given the whole
        // stopped time.
        lastFrame = SystemClock.uptimeMillis();
        handler.post(frame);
    }

    public static void shutdown() {
        running = false;
        // Removes the pending frame, which ends the loop until start posts it again.
        handler.removeCallbacks(frame);
    }

    /**
     * 0 gives a Rect, 1 a Sprite.
     */
    public static Object create(int kind) {
        // Any kind other than 0 gives a Sprite whose slots all use the default style.
        return kind == 0 ? new Rect() : new Sprite(null);
    }
}
