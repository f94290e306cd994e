/*
 * Robolectric tests that drive the game as Startup builds it. Each test loads a scene through
 * TestGame.scene, steps time with TestGame.frames, and checks GameState counters, board cells and
 * the TimerQueue.
 */
package app.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.map.core.Cell;
import app.map.core.Clock;
import app.map.core.GameState;
import app.map.core.IdList;
import app.map.core.Scheduler;
import app.map.core.TimeConverter;
import app.timer.TimerQueue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine's jobs, through the game as Startup builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {

    @Test
    public void aTimerRunsItsHandlerUnlessItsCellWasRemovedOrReplaced() {
        GameBoard board = TestGame.scene(5).board;
        int id = SceneLoader.createSprite(30, 0, 0, 0, false, 6, false);
        // The type 2 handler sets counter 8 to 0, so its value shows whether the handler ran.
        GameState.counters[8] = 2880;
        Scheduler.schedule(2, id, board.cellOf(id).id, 100, false);
        // The first 66 leave the 100 delay unexpired; the next 66 pass it.
        TestGame.frames(66);
        assertEquals(2880, GameState.counters[8]);
        TestGame.frames(66);
        assertEquals(0, GameState.counters[8]);

        GameState.counters[8] = 2880;
        int stamp = board.cellOf(id).id;
        Scheduler.schedule(2, id, stamp, 100, false);
        // Destroying the cell before the delay ends must keep the handler from firing.
        Scheduler.destroy(board, id);
        TestGame.frames(200);
        assertEquals(2880, GameState.counters[8]);
        // the purged id goes to the next cell, which a timer of the old cell must not reach
        assertEquals(id, SceneLoader.createSprite(30, 0, 0, 0, false, 6, false));
        // The same id with the old stamp: the entry must be dropped, because the new cell's stamp
        // differs.
        Scheduler.schedule(2, id, stamp, 100, false);
        TestGame.frames(200);
        assertEquals(2880, GameState.counters[8]);

        // removing the timers of type 2 drops them whichever cell they belong to
        int other = SceneLoader.createSprite(30, 0, 0, 0, false, 6, false);
        Scheduler.schedule(2, other, board.cellOf(other).id, 100, false);
        TimerQueue.getInstance().removeTimersOfType(2);
        TestGame.frames(200);
        assertEquals(2880, GameState.counters[8]);
    }

    @Test
    public void aWalkThatRemovesCellsOfItsListLeavesThemInPlaceUntilThePurge() {
        GameBoard board = TestGame.scene(5).board;
        int first = SceneLoader.createSprite(34, 0, 0, 0, false, 24, false);
        int second = SceneLoader.createSprite(34, 0, 0, 0, false, 24, false);
        ScheduleController.clearBatches(first);
        IdList rows = GameBoard.idLists[34];
        assertEquals(2, rows.count);
        // Removed ids are overwritten with -1 rather than shifted out, so a walk in progress keeps
        // its positions.
        assertArrayEquals(new int[]{-1, -1}, Arrays.copyOf(rows.ids, 2));
        assertTrue(board.cellOf(second).removed);
        assertTrue(GameBoard.hidden.contains(second));

        // Only the purge drops the cells, their delays and their hidden entries.
        board.purge();
        assertEquals(0, rows.count);
        assertNull(board.cellOf(second));
        assertNull(GameState.delays.get(second));
        assertFalse(GameBoard.hidden.contains(second));
    }

    @Test
    public void aProbeFallingOntoAColumnSettlesItsPiece() {
        GameBoard board = TestGame.scene(3).board;
        ScheduleController.spawnLinkedPair(TestGame.first(14));
        int piece = TestGame.first(21);
        Cell probe = board.cellOf(TestGame.first(24));
        ScheduleController.pushDown(piece);
        TestGame.frames(800);
        assertTrue(probe.removed);
        assertEquals(0, ((Integer) GameState.ends.get(piece)).intValue());
        assertEquals(0, Clock.velocityYOf(board, piece));
        // 1152000 units is 400 game pixels and 138240 is 48, so the piece rests 48 pixels above
        // the bottom with no vertical speed.
        assertEquals(1152000 - 138240, Clock.yOf(board, piece));
        assertEquals(2880, GameState.counters[2]);
    }

    @Test
    public void pressingAndReleasingTheHelpButtonSwitchesSceneAfterItsTimer() {
        GameEngine engine = TestGame.scene(2);
        Cell help = engine.board.cellOf(TestGame.first(12));
        // The centre of the 240 by 400 game area in view pixels, since setSlot takes view
        // coordinates as GameRenderer sends them.
        int x = (int) (120 * TimeConverter.scaleX), y = (int) (240 * TimeConverter.scaleY);
        // State 1 is a press and 4 a release, both on pointer id 0, as GameRenderer reports them.
        BoardController.getInstance().setSlot(x, y, 1, 0);
        TestGame.frames(33);
        assertEquals(25, help.state);
        BoardController.getInstance().setSlot(x, y, 4, 0);
        TestGame.frames(33);
        assertEquals(4, help.state);
        // The release only starts a timer; the scene becomes 4 after 500 more.
        assertEquals(2, engine.scene);
        TestGame.frames(500);
        assertEquals(4, engine.scene);
    }

    @Test
    public void aScorePopupLeavingTheTopAddsItsPointsToTheScore() {
        GameBoard board = TestGame.scene(3).board;
        GameState.counters[6] = 0;
        Cell popup = board.cellOf(SceneLoader.createSpriteVariant(28, 100 * 2880, 300 * 2880, 0, false, true));
        // A negative velocity moves the popup up, toward the top edge it must leave.
        Scheduler.setVelocityY(popup, -864000);
        TestGame.frames(1500);
        assertTrue(popup.removed);
        // 288000 is 100 by TimeConverter.format.
        assertEquals(288000, GameState.counters[6]);
    }

    @Test
    public void aSceneSwitchClearsTheBoardAndTheTimersAndKeepsTheScores() {
        GameEngine engine = TestGame.scene(3);
        assertTrue(TimerQueue.getInstance().getNextFlaggedTime() < Long.MAX_VALUE);
        Cell controller = engine.board.cellOf(TestGame.first(14));
        GameState.counters[6] = 5760;
        GameState.records[0] = 8640;
        engine.loadScene(5, false);
        // loadScene does not switch at once: the scene stays 3 until the next update.
        assertEquals(3, engine.scene);
        engine.update(0);
        assertEquals(5, engine.scene);
        // Long.MAX_VALUE means no flagged timer is pending.
        assertEquals(Long.MAX_VALUE, TimerQueue.getInstance().getNextFlaggedTime());
        assertFalse(engine.board.cells.contains(controller));
        assertEquals(-1, TestGame.first(14));
        assertEquals(2, engine.board.cells.size());
        assertEquals(5760, GameState.counters[6]);
        assertEquals(8640, GameState.records[0]);
    }
}
