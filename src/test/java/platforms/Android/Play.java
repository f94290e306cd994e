/*
 * Runs SolonGame in 33 ms looper steps for `play.ms` milliseconds and plays the taps listed in
 * `play.taps`. It writes PNG shots of the decor view under `target/play`. Each frame it compares
 * the lowest cell id on the board with the highest id seen in the frame before, which reveals a
 * scene switch without hooking the engine. Each tap is a down, 66 ms of frames and an up, followed
 * by a shot.
 */
package platforms.Android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.map.GameEngine;
import app.map.core.Cell;
import app.map.core.TimeConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's launcher (see README): runs SolonGame for play.ms milliseconds, taps at the game
 * pixels given in play.taps ("x,y,ms;..."), prints each scene switch and writes the screen to
 * target/play/ at each switch, each tap and the end.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    @Test
    public void play() throws Exception {
        // Defaults are 10000 ms and no taps. An entry without exactly three comma-separated fields
        // is skipped by the length check below.
        long length = Long.getLong("play.ms", 10000L);
        String[] taps = System.getProperty("play.taps", "").split(";");
        SolonGame game = Robolectric.buildActivity(SolonGame.class).setup().get();
        View screen = game.getWindow().getDecorView();
        new File("target/play").mkdirs();
        int newest = 0;
        // now runs 0, 33, 66 and on while it stays at or below length, so 10000 ms gives 304
        // frames.
        for (long now = 0; now <= length; now += 33) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            // a switch replaces every cell: all stamps are newer than the last frame's
            int oldest = Integer.MAX_VALUE, last = newest;
            for (Cell cell : GameEngine.current.board.cells) {
                oldest = Math.min(oldest, cell.id);
                newest = Math.max(newest, cell.id);
            }
            // On the first frame last is 0, so the scene that is already loaded is reported too.
            // An empty board leaves oldest at MAX_VALUE and is not reported.
            if (oldest > last && oldest != Integer.MAX_VALUE) {
                System.out.println("scene " + GameEngine.current.scene + " at " + now + " ms");
                shot(screen, "scene" + GameEngine.current.scene + "-" + now);
            }
            for (String tap : taps) {
                String[] t = tap.split(",");
                // A tap fires in the frame whose 33 ms slot holds its time. For example, 100 ms
                // falls in slot 3, so it fires at now = 99. Two taps in the same slot both fire,
                // and the second shot overwrites the first.
                if (t.length == 3 && Long.parseLong(t[2].trim()) / 33 == now / 33) {
                    System.out.println("tap " + t[0] + "," + t[1] + " at " + now + " ms");
                    touch(game.renderer, MotionEvent.ACTION_DOWN, t);
                    // These 66 ms of looper time are not added to now, so later taps and the end
                    // run that much later in game time than their given times.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(66));
                    touch(game.renderer, MotionEvent.ACTION_UP, t);
                    shot(screen, "tap-" + now);
                }
            }
        }
        shot(screen, "end-" + length);
    }

    private static void touch(View view, int action, String[] at) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action,
                Float.parseFloat(at[0].trim()) * TimeConverter.scaleX,
                Float.parseFloat(at[1].trim()) * TimeConverter.scaleY, 0));
    }

    private static void shot(View screen, String name) throws Exception {
        // The bitmap takes the view's current size and is drawn with ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/play/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
