/*
 * Holds timed actions for game cells in a stack kept sorted so the earliest entry is on top.
 * addEntry inserts each timer in order. update is called with the time elapsed since its previous
 * call and works in three steps: it drops timers cancelled through the engine's pendingTimers,
 * pops and dispatches every entry now due, then subtracts the elapsed time from the rest. A popped
 * entry runs its handler only if its cell still exists and the cell's id equals the entry's
 * version, so timers of replaced cells are discarded. Handlers point the shared GameState ids at
 * the timer's cell for their calls and restore them afterwards.
 */
package app.timer;

import app.map.GameEngine;
import app.map.GameBoard;
import app.map.SceneLoader;
import app.map.ScheduleController;
import app.map.core.Bucket;
import app.map.core.Cell;
import app.map.core.Clock;
import app.map.core.GameState;
import app.map.core.IdList;
import app.map.core.Scheduler;
import app.map.core.TimeConverter;
import app.map.core.TimeListener;

import java.util.Enumeration;
import java.util.Stack;

/**
 * Queue of pending timers for game cells. Times count from the last update call, and an entry
 * fires only if its cell still exists with the same version.
 */
public final class TimerQueue implements TimeListener {
    /**
     * Shared instance. It stays null, and getInstance returns null, until createInstance first
     * runs.
     */
    private static TimerQueue instance = null;
    /**
     * Sorted by descending time, so the last element (the stack top) is the earliest entry.
     * addEntry keeps this order and update pops from the top.
     */
    private Stack entries = new Stack();
    /**
     * Board used to look up cells by id, both for the version check in update and to fetch the
     * current cell inside handlers.
     */
    private GameBoard game;
    private GameEngine clock;

    private TimerQueue(GameBoard oldGame, GameEngine newClock) {
        this.game = oldGame;
        this.clock = newClock;
    }

    public static TimerQueue getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the queue. Later calls ignore their arguments and return the
     * existing instance.
     */
    public static TimerQueue createInstance(GameBoard oldGame, GameEngine newClock) {
        if (instance == null) {
            instance = new TimerQueue(oldGame, newClock);
        }
        return instance;
    }

    /**
     * Every handler follows the pattern here: save currentId, set it to the timer's cell for the
     * calls, restore it. Whichever cell was current before update fired the timer is current again
     * afterwards.
     */
    private static void handleTimer0(int cid) {
        int savedId = GameState.currentId;
        GameState.currentId = cid;

        ScheduleController.spawnLinkedPair(cid);
        GameState.currentId = savedId;
    }

    /**
     * Stops every linked cell flagged in this cell's bucket and empties the bucket. It then calls
     * Scheduler.schedule with 0, the cell's current version and 300.
     */
    private final void handleTimer1(int cid) {

        int savedId = GameState.currentId;
        GameState.currentId = cid;
        int savedTargetId = GameState.targetId;
        // lock and unlock bracket the walk. Only flagged positions are reset, and targetId
        // is restored afterwards.
        Bucket bucket = (Bucket) GameState.links.get(GameState.currentId);
        bucket.lock();
        for (int p = 0; p < bucket.count(); p++) {
            if (bucket.isSet(p)) {
                GameState.targetId = bucket.get(p);
                ScheduleController.stopLinked(GameState.targetId);
            }
        }
        bucket.unlock();
        GameState.targetId = savedTargetId;

        // Replace a non-empty bucket with its copy before clearing it
        Bucket links = (Bucket) GameState.links.get(GameState.currentId);
        if (links.size > 0) {
            GameState.links.put(GameState.currentId, links.clone());
            links = (Bucket) GameState.links.get(GameState.currentId);
        }
        links.clear();

        GameState.currentCell = game.getCell(GameState.currentId);
        // Passes the cell's current version; update discards entries whose version no longer
        // matches the cell.
        Scheduler.schedule(0, GameState.currentId, GameState.currentCell.id, 300, false);
        GameState.currentId = savedId;
    }

    /**
     * Zeroes slot 8 of the shared counters. The cell id is only placed in currentId for the
     * duration and is not read otherwise.
     */
    private static void handleTimer2(int cid) {
        int savedId = GameState.currentId;
        GameState.currentId = cid;
        GameState.counters[8] = 0;
        GameState.currentId = savedId;
    }

    private static void handleTimer3(int cid) {

        int savedId = GameState.currentId;
        GameState.currentId = cid;
        // Scene loads in this handler and in handlers 8, 11, 12 and 18 all pass false as the
        // second argument. The scene comes either from a formatted constant or from the current
        // scene number.
        GameEngine.current.loadScene(TimeConverter.format(14400L), false);
        GameState.currentId = savedId;
    }

    /**
     * Resets counters for each valid id in list 48 and sets this cell's delay to 2880. It then
     * creates a sprite variant and places it, with the new sprite as currentId and this cell as
     * savedId.
     */
    private final void handleTimer4(int cid) {

        int savedId = GameState.currentId;
        GameState.currentId = cid;

        IdList ids = GameBoard.idLists[48];
        // iterDepth is raised while the slot's ids are walked and lowered afterwards, clamped at
        // zero. Ids of -1 are skipped.
        GameBoard.iterDepth[48]++;
        for (int p = 0; p < ids.count; p++) {
            if (ids.ids[p] != -1) {
                GameState.targetId = ids.ids[p];
                ScheduleController.resetCounters(GameState.targetId);
            }
        }
        GameBoard.iterDepth[48]--;
        if (GameBoard.iterDepth[48] < 0) {
            GameBoard.iterDepth[48] = 0;
        }

        GameState.delays.put(GameState.currentId, new Integer(2880));
        int endId = SceneLoader.createSpriteVariant(43, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, true);

        // For setFinalLabels, currentId becomes the new sprite and savedId the creator; both are
        // restored afterwards.
        int _currentId = GameState.currentId;
        int _linkId = GameState.savedId;
        GameState.savedId = GameState.currentId;
        GameState.currentId = endId;
        ScheduleController.setFinalLabels(GameState.currentId);
        GameState.currentCell = game.getCell(GameState.currentId);
        // x is computed in long arithmetic, multiplying before dividing. A width of 5760 gives
        // 345600 - 2880 = 342720, and a width of 0 gives 345600. y is always 201600.
        Scheduler.setPosition(GameState.currentCell, (int) (345600L - 2880L * Clock.widthOf(game, GameState.currentId) / 5760L), 201600);
        GameState.currentId = _currentId;
        GameState.savedId = _linkId;

        GameState.currentId = savedId;
    }

    /**
     * Same guarded walk as handleTimer4, over list 31, giving each valid id a delay of 2880.
     */
    private static void handleTimer5(int cid) {

        int savedId = GameState.currentId;
        GameState.currentId = cid;

        IdList ids = GameBoard.idLists[31];
        GameBoard.iterDepth[31]++;
        for (int p = 0; p < ids.count; p++) {
            if (ids.ids[p] != -1) {
                GameState.targetId = ids.ids[p];
                GameState.delays.put(GameState.targetId, new Integer(2880));
            }
        }
        GameBoard.iterDepth[31]--;
        if (GameBoard.iterDepth[31] < 0) {
            GameBoard.iterDepth[31] = 0;
        }
        GameState.currentId = savedId;
    }

    /**
     * Halts the cell before setting its gravity to 1152000.
     */
    private final void handleTimer7(int cid) {

        int savedId = GameState.currentId;
        GameState.currentId = cid;
        GameState.currentCell = game.getCell(GameState.currentId);
        Scheduler.halt(GameState.currentCell);
        Scheduler.setGravity(GameState.currentCell, 1152000);
        GameState.currentId = savedId;
    }

    private final void handleTimer6(int cid) {

        int savedId = GameState.currentId;
        GameState.currentId = cid;
        Scheduler.destroy(game, GameState.currentId);
        GameState.currentId = savedId;
    }

    private static void handleTimer8(int cid) {

        int savedId = GameState.currentId;
        GameState.currentId = cid;
        // Only two stored delays act. 5760 reloads the current scene and 8640 loads the scene from
        // TimeConverter.format(11520L); any other value does nothing. The int is widened to long
        // for the compare.
        if (((Integer) GameState.delays.get(GameState.currentId)).intValue() == 5760L) {
            GameEngine.current.loadScene(GameEngine.current.scene, false);
        } else if (((Integer) GameState.delays.get(GameState.currentId)).intValue() == 8640L) {
            GameEngine.current.loadScene(TimeConverter.format(11520L), false);
        }

        GameState.currentId = savedId;
    }

    private final void handleTimer9(int cid) {

        int savedId = GameState.currentId;
        GameState.currentId = cid;
        GameState.currentCell = game.getCell(GameState.currentId);
        // Calls schedule with this handler's own case number 9 and the cell's current version
        // before moving the cell.
        Scheduler.schedule(9, GameState.currentId, GameState.currentCell.id, 70, false);
        Cell cell = GameState.currentCell;
        // The span is set again before each next() draw. With both draws at 0, the window gets
        // 46080 and 28800.
        Clock.setRange(0L, 14400L);
        int f = (int) (46080L + Clock.next());
        Clock.setRange(0L, 14400L);
        Scheduler.setPosition(cell, f, (int) (28800L + Clock.next()));
        GameState.currentId = savedId;
    }

    /**
     * Same guarded walk as handleTimer4, over list 17, calling playEndTrack for each valid id.
     */
    private static void handleTimer10(int cid) {

        int savedId = GameState.currentId;
        GameState.currentId = cid;

        IdList ids = GameBoard.idLists[17];
        GameBoard.iterDepth[17]++;
        for (int p = 0; p < ids.count; p++) {
            if (ids.ids[p] != -1) {
                GameState.targetId = ids.ids[p];
                ScheduleController.playEndTrack(GameState.targetId);
            }
        }
        GameBoard.iterDepth[17]--;
        if (GameBoard.iterDepth[17] < 0) {
            GameBoard.iterDepth[17] = 0;
        }
        GameState.currentId = savedId;
    }

    private static void handleTimer11(int cid) {

        int savedId = GameState.currentId;
        GameState.currentId = cid;
        // Advances to the next scene number. handleTimer18 does exactly the same.
        GameEngine.current.loadScene(GameEngine.current.scene + 1, false);
        GameState.currentId = savedId;
    }

    private static void handleTimer12(int cid) {

        int savedId = GameState.currentId;
        GameState.currentId = cid;
        GameEngine.current.loadScene(TimeConverter.format(11520L), false);
        GameState.currentId = savedId;
    }

    private final void handleTimer13(int cid) {
        int savedId = GameState.currentId;
        GameState.currentId = cid;
        GameState.currentCell = game.getCell(GameState.currentId);
        Scheduler.schedule(13, GameState.currentId, GameState.currentCell.id, 140, true);
        // Negating both components reverses the cell's motion: velocity (3, -2) becomes (-3, 2).
        // handleTimer15 and handleTimer16 do the same after scheduling with their own numbers and
        // 160 and 170.
        Scheduler.setVelocityX(GameState.currentCell, Clock.velocityXOf(game, GameState.currentId) * -1);
        Scheduler.setVelocityY(GameState.currentCell, Clock.velocityYOf(game, GameState.currentId) * -1);
        GameState.currentId = savedId;
    }

    private final void handleTimer14(int cid) {
        int savedId = GameState.currentId;
        GameState.currentId = cid;
        GameState.currentCell = game.getCell(GameState.currentId);
        Scheduler.schedule(14, GameState.currentId, GameState.currentCell.id, 70, false);
        Cell cell = GameState.currentCell;

        Clock.setRange(-8640L, 8640L);
        // Each coordinate is the draw after setRange(-8640, 8640) added to a stored value: x to
        // the cell's delays entry, y to its sizes entry. With draws of 0 and stored values 10000
        // and 20000, the cell goes to (10000, 20000).
        int f = (int) (0L + Clock.next() + ((Integer) GameState.delays.get(GameState.currentId)).intValue());
        Clock.setRange(-8640L, 8640L);
        Scheduler.setPosition(cell, f, (int) (0L + Clock.next() + ((Integer) GameState.sizes.get(GameState.currentId)).intValue()));
        GameState.currentId = savedId;
    }

    private final void handleTimer15(int cid) {

        int savedId = GameState.currentId;
        GameState.currentId = cid;

        GameState.currentCell = game.getCell(GameState.currentId);
        Scheduler.schedule(15, GameState.currentId, GameState.currentCell.id, 160, true);
        Scheduler.setVelocityX(GameState.currentCell, Clock.velocityXOf(game, GameState.currentId) * -1);
        Scheduler.setVelocityY(GameState.currentCell, Clock.velocityYOf(game, GameState.currentId) * -1);
        GameState.currentId = savedId;
    }

    private final void handleTimer16(int cid) {

        int savedId = GameState.currentId;
        GameState.currentId = cid;
        GameState.currentCell = game.getCell(GameState.currentId);

        Scheduler.schedule(16, GameState.currentId, GameState.currentCell.id, 170, true);
        Scheduler.setVelocityX(GameState.currentCell, Clock.velocityXOf(game, GameState.currentId) * -1);
        Scheduler.setVelocityY(GameState.currentCell, Clock.velocityYOf(game, GameState.currentId) * -1);
        GameState.currentId = savedId;
    }

    private static void handleTimer17(int cid) {

        int savedId = GameState.currentId;
        GameState.currentId = cid;
        // Resets this cell's counters and stores 2880 as its mark.
        ScheduleController.resetCounters(cid);
        GameState.marks.put(GameState.currentId, new Integer(2880));
        GameState.currentId = savedId;
    }

    private static void handleTimer18(int cid) {

        int savedId = GameState.currentId;
        GameState.currentId = cid;
        GameEngine.current.loadScene(GameEngine.current.scene + 1, false);
        GameState.currentId = savedId;
    }

    private final void handleTimer19(int cid) {
        int savedId = GameState.currentId;
        GameState.currentId = cid;

        // Each firing adds 14400 to the stored delay and reveals up to it. From 0, the 20th firing
        // reaches 288000 and, since the check is <=, still calls schedule. The 21st firing reaches
        // 302400 and stops scheduling.
        GameState.delays.put(GameState.currentId, new Integer(((Integer) GameState.delays.get(GameState.currentId)).intValue() + 14400));
        ScheduleController.revealUpTo(GameState.currentId, ((Integer) GameState.delays.get(GameState.currentId)).intValue());
        if (((Integer) GameState.delays.get(GameState.currentId)).intValue() <= 288000L) {
            GameState.currentCell = game.getCell(GameState.currentId);
            Scheduler.schedule(19, GameState.currentId, GameState.currentCell.id, 300, false);
        }
        GameState.currentId = savedId;
    }

    /**
     * Removes every entry whose type equals the argument. i-- rechecks the element that shifted
     * into the removed slot.
     */
    public final void removeTimersOfType(int timerType) {

        for (int i = 0; i < entries.size(); i++) {
            TimerEntry t = (TimerEntry) entries.elementAt(i);
            if (t.type == timerType) {
                entries.removeElementAt(i);
                i--;
            }
        }
    }

    @Override
    public final void update(long time) {
        // Cancellation step. For each engine pending timer, only the first queued entry with the
        // same id, type and version is removed, because of the break.
        Enumeration en = GameEngine.current.pendingTimers.elements();
        while (en.hasMoreElements()) {
            TimerEntry te = (TimerEntry) en.nextElement();
            for (int j = 0; j < entries.size(); j++) {
                TimerEntry tj = (TimerEntry) entries.elementAt(j);
                if (tj.id == te.id && tj.type == te.type && tj.version == te.version) {
                    entries.removeElementAt(j);
                    break;
                }
            }
        }

        // An entry is due when its time is at most the elapsed time. It is popped off the stack
        // before its handler runs.
        while (getNextTime() <= time) {
            TimerEntry entry = (TimerEntry) entries.pop();

            Cell cell = game.getCell(entry.id);
            // Stale entries, whose cell is missing or whose id has changed, are dropped without
            // dispatch. The default case's exception is therefore reached only for a live cell
            // with an unknown type.
            if (cell != null && cell.id == entry.version) {
                switch (entry.type) {
                    case 0:
                        handleTimer0(entry.id);
                        break;
                    case 1:
                        handleTimer1(entry.id);
                        break;
                    case 2:
                        handleTimer2(entry.id);
                        break;
                    case 3:
                        handleTimer3(entry.id);
                        break;
                    case 4:
                        handleTimer4(entry.id);
                        break;
                    case 5:
                        handleTimer5(entry.id);
                        break;
                    case 6:
                        handleTimer6(entry.id);
                        break;
                    case 7:
                        handleTimer7(entry.id);
                        break;
                    case 8:
                        handleTimer8(entry.id);
                        break;
                    case 9:
                        handleTimer9(entry.id);
                        break;
                    case 10:
                        handleTimer10(entry.id);
                        break;
                    case 11:
                        handleTimer11(entry.id);
                        break;
                    case 12:
                        handleTimer12(entry.id);
                        break;
                    case 13:
                        handleTimer13(entry.id);
                        break;
                    case 14:
                        handleTimer14(entry.id);
                        break;
                    case 15:
                        handleTimer15(entry.id);
                        break;
                    case 16:
                        handleTimer16(entry.id);
                        break;
                    case 17:
                        handleTimer17(entry.id);
                        break;
                    case 18:
                        handleTimer18(entry.id);
                        break;
                    case 19:
                        handleTimer19(entry.id);
                        break;
                    default:
                        throw new RuntimeException("Invalid timer exception - no such timer" + entry.type);
                }
            }
        }

        // Rebases the remaining times on the new now. With entries at 100 and 250, update(150)
        // fires the first and leaves the second at 100.
        for (int i = 0; i < entries.size(); i++) {
            ((TimerEntry) entries.elementAt(i)).time -= time;
        }
    }

    public final void addEntry(TimerEntry te) {
        int es = entries.size();
        // Removes an entry with the same type, id and version, so adding that timer again replaces
        // it. es shrinks with the stack so the insert loop stays in bounds.
        for (int i = 0; i < es; i++) {
            TimerEntry entry1 = ((TimerEntry) entries.elementAt(i));
            if (entry1.type == te.type && entry1.id == te.id && entry1.version == te.version) {
                entries.removeElementAt(i);
                es--;
            }
        }

        // Inserts before the first entry whose time is not larger. Adding 150 to [300, 200, 100]
        // gives [300, 200, 150, 100]. Adding 100 to [200, 100] lands below the old 100, so among
        // equal times the older entry stays on top and fires first.
        for (int i = 0; i < es; i++) {
            if (te.time >= ((TimerEntry) entries.elementAt(i)).time) {
                entries.insertElementAt(te, i);
                return;
            }
        }

        // Reached when the stack is empty or the new time is below every stored time, so the new
        // entry becomes the top.
        entries.push(te);
    }

    public final void clearEntries() {
        entries.removeAllElements();
    }

    /**
     * Searches from the top down, earliest first, so it returns the time of the earliest flagged
     * entry. It returns Long.MAX_VALUE when nothing is flagged or the queue is empty.
     */
    public final long getNextFlaggedTime() {
        if (entries.size() != 0) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                TimerEntry entry = (TimerEntry) entries.elementAt(i);
                if (entry.flagged) {
                    return entry.time;
                }
            }

            return Long.MAX_VALUE;
        } else {
            return Long.MAX_VALUE;
        }
    }

    /**
     * The top holds the earliest time. An empty stack reports Long.MAX_VALUE, which exceeds any
     * smaller time passed to update, so update's firing loop stops there.
     */
    public final long getNextTime() {
        if (entries.size() != 0) {
            return ((TimerEntry) entries.peek()).time;
        } else {
            return Long.MAX_VALUE;
        }
    }
}
