/*
 * Static helpers that game code calls to change a Cell's rect, velocity, gravity, layer, state and
 * visibility, to add entries to the TimerQueue singleton, and to record sound cues and scene
 * settings on GameEngine.current. Nothing is buffered: each call writes the cell or engine field
 * at once, so the next frame sees the change. The cue, size and background calls need
 * GameEngine.current, which Startup.start builds. schedule needs the queue that
 * TimerQueue.createInstance makes.
 */
package app.map.core;

import app.map.GameBoard;
import app.map.GameEngine;
import app.timer.TimerEntry;
import app.timer.TimerQueue;

/**
 * Changes to cells (position, motion, layer, state, visibility, removal), timers, sound cues
 * and the scene frame.
 */
public final class Scheduler {
    private Scheduler() {
    }

    public static void setPosition(Cell cell, int x, int y) {
        cell.rect.moveTo(x, y);
    }

    public static void setY(Cell cell, int y) {
        cell.rect.y = y;
    }

    public static void moveX(Cell cell, int dx) {
        cell.rect.x += dx;
    }

    /**
     * Moves the cell down by dy (up when negative).
     */
    public static void moveY(Cell cell, int dy) {
        cell.rect.y += dy;
    }

    public static void setVelocity(Cell cell, int vx, int vy) {
        cell.velocityX = vx;
        cell.velocityY = vy;
    }

    public static void setVelocityX(Cell cell, int vx) {
        cell.velocityX = vx;
    }

    public static void setVelocityY(Cell cell, int vy) {
        cell.velocityY = vy;
    }

    public static void setGravity(Cell cell, int gravity) {
        cell.gravity = gravity;
    }

    public static void halt(Cell cell) {
        // One chained assignment zeroes all three motion fields, so the cell stays put until a
        // velocity or gravity is set again.
        cell.velocityX = cell.velocityY = cell.gravity = 0;
    }

    /**
     * Sets the layer and keeps the board's cells in layer order.
     */
    public static void setLayer(GameBoard board, Cell cell, int layer) {
        cell.layer = layer;
        // The layer is written before place is called, so place sees the new value.
        board.place(cell);
    }

    /**
     * Sets the animation state.
     */
    public static void setFlag(GameBoard board, Cell cell, int state) {
        cell.state = state;
    }

    /**
     * An invisible cell is not drawn and is skipped by the touch and pair walks.
     */
    public static void setVisible(Cell cell, boolean visible) {
        cell.visible = visible;
        if (!visible) {
            GameBoard.hidden.add(cell.index);
        } else if (!cell.removed) {
            // A removed cell stays in hidden even when made visible, so showing it again cannot
            // bring it back into the walks before the purge.
            GameBoard.hidden.remove(cell.index);
        }
    }

    public static void destroy(GameBoard board, int id) {
        board.destroy(id);
    }

    public static void schedule(int type, int id, int stamp, int delay, boolean flagged) {
        // The stamp is stored as the entry's version; GameEngineTest shows that a timer whose
        // stamp no longer matches its cell's id never runs its handler.
        TimerQueue.getInstance().addEntry(new TimerEntry(type, id, stamp, delay, flagged));
    }

    /**
     * Starts a sound cue. There is no sound device: the engine records the cues that play.
     */
    public static void queue(int cue, int owner, int loops, boolean loop) {
        // Only the loop flag is kept, keyed by cue, so queueing the same cue again overwrites its
        // flag.
        GameEngine.current.cues.put(cue, Boolean.valueOf(loop));
    }

    public static void cancel(int cue) {
        GameEngine.current.cues.remove(cue);
    }

    /**
     * True while a looping cue plays.
     */
    public static boolean isReady() {
        IntEnumerator cues = GameEngine.current.cues.keys();
        while (cues.hasMoreElements()) {
            // The == test against Boolean.TRUE holds because queue stores Boolean.valueOf, which
            // returns that shared constant.
            if (GameEngine.current.cues.get(cues.nextInt()) == Boolean.TRUE) {
                return true;
            }
        }
        return false;
    }

    /**
     * The scene's map size in pixels.
     */
    public static void setSize(int width, int height) {
        // Game pixels times 2880 give map units: a 240 by 400 scene gives maxX 691200 and maxY
        // 1152000.
        GameEngine.current.maxX = width * 2880;
        GameEngine.current.maxY = height * 2880;
    }

    public static void setBackground(int argb) {
        GameEngine.current.background = argb;
    }

    /**
     * begin and end bracket a scene's frame setup; nothing is deferred between them.
     */
    public static void begin(GameBoard board) {
    }

    public static void end(GameBoard board) {
    }
}
