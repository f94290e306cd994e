/*
 * Drives each frame in a fixed order: a pending scene switch, then the board controller, the timer
 * queue, motion, the event scheduler and the flag tracker. The board is purged after each of
 * these, so removals made by one part are settled before the next part runs. A scene change asked
 * for mid-frame waits for the start of the next update. At that point switchTo clears the
 * schedulers, the board and the per-cell maps and then runs a loader. Frames stay idle until play
 * is called. The constructor stores itself in the static field, so the engine built last is the
 * one reachable as current.
 */
package app.map;

import app.map.core.Cell;
import app.map.core.GameState;
import app.map.core.IntMap;
import app.map.core.Scheduler;
import app.timer.TimerQueue;
import platforms.Android.ProgressCancelListener;

import java.util.Vector;

/**
 * Runs the game a frame at a time: scene switches, touch, timers, motion, overlapping pairs and
 * screen edges, with the board purged of removed cells after each part.
 */
public final class GameEngine {
    /**
     * The running engine.
     */
    public static GameEngine current;
    public final GameBoard board;
    /**
     * Size of the scene's map in units, and its background colour.
     */
    public int maxX, maxY, background;
    /**
     * The scene running now.
     */
    public int scene = -1;
    /**
     * TimerEntry objects the timer queue cancels before its next update.
     */
    public final Vector pendingTimers = new Vector();
    /**
     * The sound cues playing: cue number to Boolean, true for a looping cue.
     */
    public final IntMap cues = new IntMap();
    /**
     * A value of -1 means no switch is waiting. loadScene sets it, and update consumes it once.
     */
    private int nextScene = -1;
    /**
     * playing turns false on every switch and turns true only through play. paused makes update
     * return before even a pending switch is applied.
     */
    private boolean playing = false, paused = false;

    public GameEngine(GameBoard board) {
        this.board = board;
        current = this;
    }

    /**
     * Switches to scene n at the start of the next frame, since callers run inside walks.
     */
    public void loadScene(int n, boolean flag) {
        // Only records n, so the last call before the next update wins.
        nextScene = n;
    }

    /**
     * Ends a scene load: its frames start to run.
     */
    public void play() {
        playing = true;
    }

    /**
     * Notice that a value of cell id changed. Cue 5, the steps of a piece, shows the piece's
     * state; the other cues have no handler.
     */
    public void playCue(int cue, int id) {
        if (cue == 5) {
            ScheduleController.applyStepState(id);
        }
    }

    /**
     * The modal platform dialog shown over the game, or null.
     */
    public ProgressCancelListener activeDialog() {
        return ProgressCancelListener.shown;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * One frame of elapsed milliseconds, at most 50.
     */
    public void update(long elapsed) {
        if (paused) {
            return;
        }
        // Caps a stall: a 400 ms gap after resume counts as 50 ms, so no single update advances
        // motion or timers by more than 50 ms.
        elapsed = Math.min(elapsed, 50L);
        if (nextScene >= 0) {
            int n = nextScene;
            // Cleared before switchTo, so a loadScene call made by the loader itself is kept for
            // the next frame rather than overwritten here.
            nextScene = -1;
            switchTo(n);
        }
        // After a switch this returns, unless play was called during the load.
        if (!playing) {
            return;
        }
        BoardController.getInstance().update(elapsed);
        board.purge();
        TimerQueue.getInstance().update(elapsed);
        // The list is emptied right after the queue's update, so entries added later in this frame
        // wait for the next timer update.
        pendingTimers.clear();
        board.purge();
        move(elapsed);
        EventScheduler.getInstance().update(elapsed);
        board.purge();
        FlagTracker.getInstance().flushPending();
        FlagTracker.getInstance().update(elapsed);
        board.purge();
    }

    private void move(long elapsed) {
        // Cells flagged removed stay in the list until purge, so they are skipped here.
        for (int i = 0; i < board.cells.size(); i++) {
            Cell cell = board.cells.get(i);
            if (cell.removed || cell.rect == null) {
                continue;
            }
            // Gravity is per second, so one frame adds gravity*elapsed/1000. Example: gravity
            // 2880000 over 50 ms adds 144000. The integer division drops any remainder each frame.
            cell.velocityY += (int) (cell.gravity * elapsed / 1000L);
            // The rest fields accumulate units times milliseconds. Example: velocityX 2880 over 16
            // ms adds 46080, which moves the cell 46 units and leaves 80 for later frames.
            cell.restX += cell.velocityX * elapsed;
            cell.restY += cell.velocityY * elapsed;
            Scheduler.moveX(cell, (int) (cell.restX / 1000L));
            Scheduler.moveY(cell, (int) (cell.restY / 1000L));
            // Java's % keeps the sign, so a leftward remainder stays negative and carries over the
            // same way.
            cell.restX %= 1000L;
            cell.restY %= 1000L;
        }
    }

    /**
     * Loads scene n on a cleared board; the global counters and records stay.
     */
    private void switchTo(int n) {
        // Timers, events and flags are cleared before board.reset frees every id, because ids
        // restart at 0 and anything left queued would name the new scene's cells.
        TimerQueue.getInstance().clearEntries();
        pendingTimers.clear();
        EventScheduler.clearAll();
        FlagTracker.getInstance().reset();
        board.reset();
        GameState.clearMaps();
        scene = n;
        playing = false;
        BoardController.getInstance().reload();
        // Numbers outside 0 to 5 load nothing and leave an empty board.
        switch (n) {
            case 0:
                SceneLoader.loadScene0();
                break;
            case 1:
                SceneLoader.loadScene1();
                break;
            case 2:
                SceneLoader.loadScene2();
                break;
            case 3:
                SceneLoader.loadScene3();
                break;
            case 4:
                SceneLoader.loadScene4();
                break;
            case 5:
                SceneLoader.loadScene5();
                break;
        }
    }
}
