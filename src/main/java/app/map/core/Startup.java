/*
 * Builds, in order, the board, the engine around it, the five controllers bound to both, and the
 * timer queue. A later call returns at once once GameEngine.current is set. The controllers are
 * not kept here; each receives the engine and the board in its constructor.
 */
package app.map.core;

import app.map.BoardController;
import app.map.EventScheduler;
import app.map.FlagTracker;
import app.map.GameBoard;
import app.map.GameEngine;
import app.map.SceneLoader;
import app.map.ScheduleController;
import app.timer.TimerQueue;

/**
 * Builds the game once per process; GameState.initState must have run.
 */
public final class Startup {
    private Startup() {
    }

    public static void start() {
        if (GameEngine.current != null) {
            return;
        }
        GameBoard board = new GameBoard();
        GameEngine engine = new GameEngine(board);
        new BoardController(engine, board);
        new EventScheduler(engine, board);
        new FlagTracker(engine, board);
        new ScheduleController(engine, board);
        new SceneLoader(engine, board);
        // The queue is created last, once the board and engine are complete.
        TimerQueue.createInstance(board, engine);
    }
}
