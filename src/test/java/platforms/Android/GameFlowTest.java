/*
 * Plays SolonGame through its activity under Robolectric. Each test jumps to a scene, taps the
 * renderer view and advances the main looper, which runs the game's frame loop. It then checks
 * scene switches, cell positions, labels and GameState counters. Taps are given in game pixels,
 * and `touch` scales them to view pixels with TimeConverter's factors. The engine is static, so
 * each test relies on `launch` and `close` building and tearing the activity down around it.
 */
package platforms.Android;

import static app.map.TestGame.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.map.GameBoard;
import app.map.GameEngine;
import app.map.core.Bucket;
import app.map.core.Cell;
import app.map.core.GameState;
import app.map.core.IdList;
import app.map.core.TimeConverter;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The game played through: taps on the view and frames of the loop.
 */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {
    /**
     * BOTTOM_ROW is 1152000 - 138240 = 1013760, the origin y that a landed piece in the lowest row
     * reaches.
     */
    private static final int ROW = 138240, BOTTOM_ROW = 1152000 - ROW;
    private ActivityController<SolonGame> controller;
    private SolonGame game;

    @Before
    public void launch() {
        // `setup` creates, starts and resumes the activity, so `GameEngine.current` exists and its
        // loop runs before any test body.
        controller = Robolectric.buildActivity(SolonGame.class).setup();
        game = controller.get();
    }

    @After
    public void close() {
        // The activity is torn down after each test, so the next launch builds it again.
        controller.pause().stop().destroy();
    }

    @Test
    public void theLoaderFillsItsBarThenShowsTheMenu() {
        // Scene 0 shows the list 69 cell at once and reveals list 52 cells over time. After 3 s
        // some but fewer than ten are shown, after 5.5 s more are shown, and by 6.5 s the menu,
        // scene 2, is loaded.
        scene(0);
        assertTrue(cell(first(69)).visible);
        assertEquals(0, visible(52));
        frames(3000);
        int shown = visible(52);
        assertTrue(shown > 0 && shown < 10);
        frames(2500);
        assertTrue(visible(52) > shown);
        frames(1000);
        assertEquals(2, GameEngine.current.scene);
    }

    @Test
    public void theSplashMovesOnAfterItsTimer() {
        // The switch has to fall between 1500 and 1800 ms of frames.
        scene(1);
        frames(1500);
        assertEquals(1, GameEngine.current.scene);
        frames(300);
        assertEquals(2, GameEngine.current.scene);
    }

    @Test
    public void theMenuShowsTheBestScoreAndPlayLeadsToTheGame() {
        // A record of 7 * 2880 must be shown as "7" on the menu's list 13 label.
        GameState.records[0] = 7 * 2880;
        scene(2);
        assertEquals("7", label(first(13), 0));
        tap(120, 170);
        frames(600);
        assertEquals(3, GameEngine.current.scene);
    }

    @Test
    public void aTapStartsTheGameAndThePieceMovesDropsAndLands() {
        scene(3);
        Cell panel = cell(first(49));
        // The panel starts left of the screen and within 1100 ms slides in to within 12 * 2880 of
        // x 0. The first tap at y 200 removes the list 43 cell.
        assertTrue(panel.rect.originX() < 0);
        frames(1100);
        assertTrue(Math.abs(panel.rect.originX()) < 2880 * 12);
        assertNotEquals(-1, first(43));
        tap(120, 200);
        assertEquals(-1, first(43));
        int piece = nextPiece(0);
        int x = cell(piece).rect.originX();
        // Each left or right tap moves the piece by 48 * 2880 = 138240, the width of ROW. One left
        // tap then two right taps leave it one column right of its start.
        tap(60, 200);
        assertEquals(x - 48 * 2880, cell(piece).rect.originX());
        tap(200, 200);
        tap(200, 200);
        assertEquals(x + 48 * 2880, cell(piece).rect.originX());
        // A tap low on the screen drops the piece. After 600 ms its ends entry has gone from 2880
        // to 0, it sits on BOTTOM_ROW, and counters[3] is 2880.
        tap(120, 380);
        frames(600);
        assertEquals(0, ((Integer) GameState.ends.get(piece)).intValue());
        assertEquals(BOTTOM_ROW, cell(piece).rect.originY());
        assertEquals(2880, GameState.counters[3]);
    }

    @Test
    public void aRowOfOneColourClearsThePiecesAboveDropAndItsPopupScores() {
        // Six pieces of one colour are dropped: two into column 0 and one into each of columns 1
        // to 4. The bottom row fills, and when it clears, the second piece in column 0 (above)
        // falls into it.
        start();
        GameState.counters[6] = 0;
        int above = -1;
        int[] columns = {0, 0, 1, 2, 3, 4};
        for (int i = 0; i < columns.length; i++) {
            int piece = nextPiece(0);
            if (i == 1) {
                above = piece;
            }
            moveTo(columns[i]);
            tap(120, 380);
            frames(500);
        }
        frames(300);
        // the drop stops on a timer, so it may pass the row by a few pixels
        assertTrue(Math.abs(BOTTOM_ROW - cell(above).rect.originY()) < 5 * 2880);
        assertEquals(2880, GameState.counters[0]);
        assertEquals(0, GameState.counters[1]);
        frames(1200);
        // 288000 is 100 times 2880, and the list 27 label shows it as "100".
        assertEquals(288000, GameState.counters[6]);
        assertEquals("100", label(first(27), 0));
    }

    @Test
    public void thePauseDialogResumesOrRestartsOrOpensHelpAfterYes() {
        start();
        int piece = nextPiece(0);
        frames(200);
        // The corner tap at (24, 24) opens the list 33 dialog and holds the piece at velocity 0.
        // The tap at y 101 removes the dialog and every list 34 cell, and the piece falls again.
        tap(24, 24);
        assertNotEquals(-1, first(33));
        assertEquals("Resume", label(first(34), 0));
        assertEquals(0, cell(piece).velocityY);
        tap(120, 101);
        frames(300);
        assertEquals(-1, first(33));
        assertEquals(0, live(34));
        assertTrue(cell(piece).velocityY > 0);

        // Tapping y 157 and then y 269 leaves three list 34 cells. Tapping y 157 and then y 213
        // reloads scene 3 with its panel back.
        tap(24, 24);
        tap(120, 157);
        tap(120, 269);
        assertEquals(3, live(34));
        tap(120, 157);
        tap(120, 213);
        frames(700);
        assertEquals(3, GameEngine.current.scene);
        assertNotEquals(-1, first(49));

        start();
        nextPiece(0);
        frames(200);
        // Tapping y 213 twice from the pause dialog leads to scene 4 within 700 ms.
        tap(24, 24);
        tap(120, 213);
        tap(120, 213);
        frames(700);
        assertEquals(4, GameEngine.current.scene);
    }

    @Test
    public void aFullColumnEndsTheGameAndTheMenuShowsTheBestScore() {
        start();
        // Setting score and record both to 3 * 2880 makes the game over scene and the menu both
        // show "3".
        GameState.counters[6] = GameState.records[0] = 3 * 2880;
        // Kind 5760 leaves each piece as drawn. Pieces keep being dropped at once until
        // counters[11] turns nonzero.
        while (GameState.counters[11] == 0) {
            nextPiece(5760);
            tap(120, 380);
            frames(500);
        }
        frames(2600);
        assertEquals(5, GameEngine.current.scene);
        assertEquals("3", label(first(20), 2));
        Cell title = cell(first(19));
        int x = title.rect.originX(), y = title.rect.originY();
        // The list 19 cell must have moved in x or y after 500 more ms.
        frames(500);
        assertTrue(x != title.rect.originX() || y != title.rect.originY());
        tap(120, 200);
        frames(100);
        assertEquals(2, GameEngine.current.scene);
        assertEquals("3", label(first(13), 0));
    }

    @Test
    public void theHelpArrowsTurnItsPagesAndPlayStartsTheGame() {
        scene(4);
        // The right arrow at (200, 343) turns to page 2, removes the list 38 cell and adds a list
        // 39 cell. The left arrow at x 40 turns back, and the tap at x 120 leads to scene 3.
        assertEquals("1", label(first(18), 0));
        assertEquals("Skip", label(first(45), 0));
        assertNotEquals(-1, first(38));
        tap(200, 343);
        assertEquals("2", label(first(18), 0));
        assertEquals(-1, first(38));
        assertNotEquals(-1, first(39));
        assertEquals("Help page 2", label(first(43), 0));
        tap(40, 343);
        assertEquals("1", label(first(18), 0));
        tap(120, 343);
        frames(600);
        assertEquals(3, GameEngine.current.scene);
    }

    private void scene(int n) {
        // Requests the switch, then runs 33 ms of frames so the loop applies it.
        GameEngine.current.loadScene(n, false);
        frames(33);
    }

    /**
     * The game scene after its title, with the pause button enabled.
     */
    private void start() {
        // 1100 ms lets the panel slide in, the tap starts play, and 1200 ms more passes before the
        // test goes on.
        scene(3);
        frames(1100);
        tap(120, 200);
        frames(1200);
    }

    /**
     * Waits for the next falling piece and gives it one colour and kind (so no neighbour changes
     * it), or, with kind 5760, leaves it as drawn.
     */
    private int nextPiece(int kind) {
        // Polls list 22 every 33 ms for up to 3000 ms, looking for a live id whose ends entry is
        // still 2880. With kind 0 it sets that piece's steps entry, and the delays entry of the
        // last id in its marks bucket, to 2880.
        for (int waited = 0; waited < 3000; waited += 33) {
            IdList pieces = GameBoard.idLists[22];
            for (int i = 0; i < pieces.count; i++) {
                int id = pieces.ids[i];
                if (id != -1 && ((Integer) GameState.ends.get(id)).intValue() == 2880) {
                    if (kind == 0) {
                        GameState.steps.put(id, 2880);
                        GameState.delays.put(((Bucket) GameState.marks.get(id)).last(), 2880);
                    }
                    return id;
                }
            }
            frames(33);
        }
        throw new AssertionError("no piece");
    }

    /**
     * Moves the falling piece from the middle column to column 0..4.
     */
    private void moveTo(int column) {
        // Counting from column 2, column 0 takes two left taps, column 4 takes two right taps, and
        // column 2 takes none.
        for (int c = 2; c > column; c--) {
            tap(60, 200);
        }
        for (int c = 2; c < column; c++) {
            tap(200, 200);
        }
    }

    /**
     * Runs 66 ms, two frames of 33 ms, after the press and again after the release.
     */
    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(66);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(66);
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Both events carry the same uptime stamp for down time and event time.
        game.renderer.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * TimeConverter.scaleX,
                y * TimeConverter.scaleY, 0));
    }

    private static void frames(long ms) {
        // Idling the main looper for ms runs every frame the game posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Cell cell(int id) {
        return GameEngine.current.board.cellOf(id);
    }

    private static int live(int list) {
        int live = 0;
        IdList ids = GameBoard.idLists[list];
        for (int i = 0; i < ids.count; i++) {
            live += ids.ids[i] != -1 ? 1 : 0;
        }
        return live;
    }

    private static int visible(int list) {
        int shown = 0;
        IdList ids = GameBoard.idLists[list];
        for (int i = 0; i < ids.count; i++) {
            // Counts only ids that are live and whose cell is visible.
            shown += ids.ids[i] != -1 && cell(ids.ids[i]).visible ? 1 : 0;
        }
        return shown;
    }

    private static String label(int id, int slot) {
        try {
            // `labels` is private to Sprite, so reflection reads the array from the cell's node,
            // and slot picks one entry.
            Field labels = Sprite.class.getDeclaredField("labels");
            labels.setAccessible(true);
            return ((String[]) labels.get(cell(id).node))[slot];
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
