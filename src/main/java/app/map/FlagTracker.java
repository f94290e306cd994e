/*
 * Computes edge flags for cells' rects and acts on them each frame for three board id lists. List
 * 26 destroys a cell once its rect lies wholly past one of the fixed bounds. List 28 adds the
 * cell's delay to counters[6], pushes the total to list 27 and destroys the cell when it crosses
 * the top, right or left bound. List 9 reverses a cell's x velocity at any of those bounds.
 * computeFlags caches a cell's flags in flagCache for the frame, and at the end of update they
 * move into deferredFlags, so the next frame reports only flags not set before and each action
 * fires on the frame its flag appears. Cells queued with markDirty report nothing until
 * flushPending computes them.
 */
package app.map;

import app.map.core.Cell;
import app.map.core.Clock;
import app.map.core.GameState;
import app.map.core.IdList;
import app.map.core.IntEnumerator;
import app.map.core.IntMap;
import app.map.core.Rect;
import app.map.core.Scheduler;
import app.map.core.TimeListener;

public final class FlagTracker implements TimeListener {

    /**
     * Position flag bits.
     */
    private final int flagTopFar;
    private final int flagTopNear;
    private final int flagBottomFar;
    private final int flagBottomNear;
    private final int flagLeftFar;
    private final int flagLeftNear;
    private final int flagRightFar;
    private final int flagRightNear;
    private final int flagSideA;
    private final int flagSideB;
    private final int flagSideC;
    private final int flagSideD;
    private final int flagInnerA;
    private final int flagInnerB;
    private final int flagInnerC;
    private final int flagInnerD;

    /**
     * @see GameBoard
     */
    private GameBoard slotTable;

    /**
     * @see GameEngine
     */
    private GameEngine config;

    /**
     * Flags of the previous frame; they are masked out of newly computed flags.
     */
    private IntMap deferredFlags;

    /**
     * Id's pending deferred calculation.
     */
    private IntMap pendingFlags;

    /**
     * Flags computed in the current frame. The low 16 bits hold all flags,
     * the high 16 bits the flags that were reported.
     */
    private static IntMap flagCache = new IntMap();

    /**
     * Lock object.
     */
    private static Object cacheLock = new Object();

    /**
     * Only used instance of FlagTracker is stored here.
     */
    private static FlagTracker instance;

    /**
     * Constructor.
     *
     * @param config
     * @param slotTable
     */
    public FlagTracker(GameEngine config, GameBoard slotTable) {
        // Each flag is one bit of the low 16. Inner flags (1, 2, 4, 8) and Side flags (16 to 128)
        // test originX/originY against the map bounds. Near flags (256 to 2048) and Far flags
        // (4096 to 32768) test absX/absY against fixed bounds. Keeping every flag below bit 16
        // lets flagCache pack the reported flags into the high half.
        flagTopFar = 4096;
        flagTopNear = 256;
        flagBottomFar = 32768;
        flagBottomNear = 2048;
        flagLeftFar = 16384;
        flagLeftNear = 1024;
        flagRightFar = 8192;
        flagRightNear = 512;
        flagSideA = 16;
        flagSideB = 32;
        flagSideC = 128;
        flagSideD = 64;
        flagInnerA = 1;
        flagInnerB = 2;
        flagInnerC = 8;
        flagInnerD = 4;

        this.slotTable = slotTable;
        this.config = config;
        deferredFlags = new IntMap();
        pendingFlags = new IntMap();

        // Each construction replaces the object returned by getInstance. The other maps belong to
        // that object, while flagCache is static and shared.
        instance = this;
    }

    /**
     * Computes the position flags of the given cell against the viewport and map bounds.
     *
     * @param id
     * @return
     */
    private int computeFlags(int id, boolean finalCall) {
        int flags = 0;
        int replacedFlags = 0;

        // A cell queued by markDirty reports no flags to update until flushPending has processed
        // it; flushPending calls with finalCall true and bypasses this test.
        if (pendingFlags.containsKey(id) && !finalCall) {
            return 0;
        } else {

            // Once computed this frame, the result is reused. The high 16 bits hold the flags
            // reported the first time, so later callers in the same frame get the same answer.
            Integer cachedFlags = (Integer) flagCache.get(id);

            if (cachedFlags != null) {
                // The unsigned shift keeps the reported flags intact. With LeftFar (16384)
                // reported, the stored value is 16384 | 16384 << 16, and 16384 comes back.
                replacedFlags = cachedFlags.intValue() >>> 16;

                return replacedFlags;
            } else {
                // Map tests use originX/originY against 0 and GameEngine.current.maxX/maxY. The
                // fixed-bound tests use absX/absY against 0, 691200 and 1152000.
                Rect bucket =
                        slotTable.cellAt(id).rect;
                int slotX = bucket.originX();
                int slotY = bucket.originY();
                int viewportSlotX = bucket.absX();
                int viewportSlotY = bucket.absY();
                int width = bucket.width();
                int height = bucket.height();
                int mapSlotX = GameEngine.current.maxX;
                int mapSlotY = GameEngine.current.maxY;

                // Far is set when the rect starts before the edge, and Near only when it also ends
                // before it. Example: absX -50 with width 30 ends at -20, so both LeftFar and
                // LeftNear are set; with width 80 it ends at 30, and only LeftFar is set.
                if (viewportSlotX < 0) {
                    flags |= flagLeftFar;

                    if (viewportSlotX + width < 0) {
                        flags |= flagLeftNear;
                    }
                }

                if (viewportSlotY < 0) {
                    flags |= flagTopFar;

                    if (viewportSlotY + height < 0) {
                        flags |= flagTopNear;
                    }
                }

                // The right and bottom tests use >=. A rect ending exactly at 691200 already gets
                // RightFar, and one starting there gets RightNear.
                if (viewportSlotX + width >= 691200) {
                    flags |= flagRightFar;

                    if (viewportSlotX >= 691200) {
                        flags |= flagRightNear;
                    }
                }

                if (viewportSlotY + height >= 1152000) {
                    flags |= flagBottomFar;

                    if (viewportSlotY >= 1152000) {
                        flags |= flagBottomNear;
                    }
                }

                // The map tests pair the bits the same way: SideD/InnerD for the left side,
                // SideA/InnerA for the top, SideB/InnerB for the right and SideC/InnerC for the
                // bottom.
                if (slotX < 0) {
                    flags |= flagSideD;

                    if (slotX + width < 0) {
                        flags |= flagInnerD;
                    }
                }

                if (slotY < 0) {
                    flags |= flagSideA;

                    if (slotY + height < 0) {
                        flags |= flagInnerA;
                    }
                }

                if (slotX + width >= mapSlotX) {
                    flags |= flagSideB;

                    if (slotX >= mapSlotX) {
                        flags |= flagInnerB;
                    }
                }

                if (slotY + height >= mapSlotY) {
                    flags |= flagSideC;

                    if (slotY >= mapSlotY) {
                        flags |= flagInnerC;
                    }
                }

                // Only flags not set last frame are reported. deferredFlags holds last frame's
                // packed value, and its high half drops out in the & because flags uses only the
                // low 16 bits. Example: last frame LeftFar (16384), now LeftFar and LeftNear
                // (17408); ~16384 & 17408 is 1024, so only LeftNear is reported.
                Integer auxFlags = (Integer) deferredFlags.get(id);

                if (auxFlags != null) {
                    replacedFlags = ~auxFlags.intValue() & flags;
                } else if (finalCall) {
                    replacedFlags = 0;
                } else {
                    replacedFlags = flags;
                }

                // All flags go in the low half and the reported subset in the high half. update
                // copies this packed value into deferredFlags at the end of the frame.
                flagCache.put(id, new Integer(flags | (replacedFlags << 16)));

                return replacedFlags;
            }
        }
    }

    /**
     * This method is used to reach the single instance of FlagTracker from static methods.
     */
    public static FlagTracker getInstance() {
        return instance;
    }

    /**
     * Other classes should put ids to this set to ask for position flags calculation for them.
     */
    public final void markDirty(int id) {
        // Ids whose cell or rect is missing are not queued. The stored value serves only as a
        // marker.
        Cell bucket = slotTable.cellAt(id);

        if (bucket != null && bucket.rect != null) {
            pendingFlags.put(id, this);
        }
    }

    /**
     * Iterates over the tracked lists, executing the appropriate actions on positions.
     */
    @Override
    public final void update(long elapsed) {
        int flag, i;
        // List 26 acts on the Near flags, meaning a rect entirely past the top, right, left or
        // bottom fixed bound.
        GameState.list = GameBoard.idLists[26];

        if (GameState.list.count != 0) {
            for (i = 0; i < GameState.list.count; i++) {
                if (GameState.list.ids[i] != -1) {
                    GameState.currentId = GameState.list.ids[i];

                    if (slotTable.cellAt(GameState.currentId) != null) {
                        flag = 0;
                        String groups = "";

                        // Any exception from computeFlags is replaced by a RuntimeException naming
                        // the id and each value of the cell's groups, cast to int and prefixed
                        // with a comma. For groups 3 and 7 the message ends ' groups - , 3, 7'.
                        try {
                            flag = computeFlags(GameState.currentId,
                                    false);
                        } catch (Exception e) {
                            for (int j = 0; j < slotTable.cellAt(GameState.currentId).groups.length; j++) {
                                groups = groups + ", " + (int) slotTable.cellAt(GameState.currentId).groups[j];
                            }
                            throw new RuntimeException("Position issue - "
                                    + GameState.currentId
                                    + " groups - " + groups);
                        }

                        if ((flag & flagTopNear) != 0) {
                            // Each set flag calls destroy again, so a cell beyond two edges is
                            // processed twice.
                            Scheduler.destroy(slotTable,
                                    GameState.currentId);
                            // currentId is reloaded from the list after each destroy, so the next
                            // check acts on the list entry whatever the call left in the shared
                            // field.
                            GameState.currentId = GameState.list.ids[i];
                        }

                        if ((flag & flagRightNear) != 0) {
                            Scheduler.destroy(slotTable,
                                    GameState.currentId);
                            GameState.currentId = GameState.list.ids[i];
                        }

                        if ((flag & flagLeftNear) != 0) {
                            Scheduler.destroy(slotTable,
                                    GameState.currentId);
                            GameState.currentId = GameState.list.ids[i];
                        }

                        if ((flag & flagBottomNear) != 0) {
                            Scheduler.destroy(slotTable,
                                    GameState.currentId);
                            GameState.currentId = GameState.list.ids[i];
                        }
                    }
                }
            }
        }

        // List 28 acts only on the Far flags for the top, right and left bounds.
        GameState.list = GameBoard.idLists[28];

        if (GameState.list.count != 0) {
            for (i = 0; i < GameState.list.count; i++) {
                if (GameState.list.ids[i] != -1) {
                    GameState.currentId = GameState.list.ids[i];

                    if (slotTable.cellAt(GameState.currentId) != null) {
                        flag = 0;
                        String groups = "";

                        try {
                            flag = computeFlags(GameState.currentId, false);
                        } catch (Exception e) {
                            for (int j = 0; j < slotTable.cellAt(GameState.currentId).groups.length; j++) {
                                groups = groups + ", " + (int) slotTable.cellAt(GameState.currentId).groups[j];
                            }
                            throw new RuntimeException("Position issue - "
                                    + GameState.currentId
                                    + " groups - " + groups);
                        }

                        if ((flag & flagTopFar) != 0) {
                            // Each set flag adds the cell's points again, so a cell crossing two
                            // edges adds it twice before the value is pushed.
                            GameState.counters[6]
                                    += ((Integer) GameState.delays.get(GameState.currentId)).intValue();

                            // Example: with counters[6] at 10 and a delay of 5, the total becomes
                            // 15, and every id in list 27 that is not -1 gets setTimeValue with
                            // 15. The list's iterDepth entry is raised around the walk and clamped
                            // at zero afterwards.
                            IdList recipients = GameBoard.idLists[27];
                            GameBoard.iterDepth[27]++;

                            for (int j = 0; j < recipients.count; j++) {
                                if (recipients.ids[j] != -1) {
                                    GameState.targetId = recipients.ids[j];
                                    ScheduleController.setTimeValue(
                                            GameState.targetId,
                                            GameState.counters[6]);
                                }
                            }

                            GameBoard.iterDepth[27]--;

                            if (GameBoard.iterDepth[27] < 0) {
                                GameBoard.iterDepth[27] = 0;
                            }

                            // The cell is destroyed only after the new total has been pushed to
                            // every recipient.
                            Scheduler.destroy(slotTable,
                                    GameState.currentId);
                            GameState.currentId = GameState.list.ids[i];
                        }

                        if ((flag & flagRightFar) != 0) {
                            GameState.counters[6]
                                    += ((Integer) GameState.delays.get(GameState.currentId)).intValue();

                            IdList recipients = GameBoard.idLists[27];
                            GameBoard.iterDepth[
                                    27]++;

                            for (int j = 0; j < recipients.count; j++) {
                                if (recipients.ids[j] != -1) {
                                    GameState.targetId = recipients.ids[j];

                                    ScheduleController.setTimeValue(
                                            GameState.targetId,
                                            GameState.counters[6]);
                                }
                            }

                            GameBoard.iterDepth[
                                    27]--;

                            if (GameBoard.iterDepth[
                                    27] < 0) {
                                GameBoard.iterDepth[
                                        27] = 0;
                            }

                            Scheduler.destroy(slotTable,
                                    GameState.currentId);
                            GameState.currentId = GameState.list.ids[i];
                        }

                        if ((flag & flagLeftFar) != 0) {
                            GameState.counters[6]
                                    += ((Integer) GameState.delays.get(GameState.currentId)).intValue();

                            IdList recipients = GameBoard.idLists[27];
                            GameBoard.iterDepth[
                                    27]++;

                            for (int j = 0; j < recipients.count; j++) {
                                if (recipients.ids[j] != -1) {
                                    GameState.targetId = recipients.ids[j];

                                    ScheduleController.setTimeValue(
                                            GameState.targetId,
                                            GameState.counters[6]);
                                }
                            }

                            GameBoard.iterDepth[
                                    27]--;

                            if (GameBoard.iterDepth[
                                    27] < 0) {
                                GameBoard.iterDepth[
                                        27] = 0;
                            }

                            Scheduler.destroy(slotTable,
                                    GameState.currentId);
                            GameState.currentId = GameState.list.ids[i];
                        }
                    }
                }
            }
        }

        // This list reacts to all four Far flags by reversing the cell's x velocity, once per
        // set flag.
        GameState.list = GameBoard.idLists[9];

        if (GameState.list.count != 0) {
            for (i = 0; i < GameState.list.count; i++) {
                if (GameState.list.ids[i] != -1) {
                    GameState.currentId = GameState.list.ids[i];

                    if (slotTable.cellAt(GameState.currentId) != null) {
                        flag = 0;
                        String groups = "";

                        try {
                            flag = computeFlags(GameState.currentId, false);
                        } catch (Exception e) {
                            for (int j = 0; j < slotTable.cellAt(GameState.currentId).groups.length; j++) {
                                groups = groups + ", " + (int) slotTable.cellAt(GameState.currentId).groups[j];
                            }
                            throw new RuntimeException("Position issue - "
                                    + GameState.currentId
                                    + " groups - " + groups);
                        }

                        // Example: a cell crossing the top and left bounds in one frame has its
                        // velocity negated twice and keeps its direction. Each call also sets
                        // GameState.currentCell to that cell.
                        if ((flag & flagTopFar) != 0) {
                            Scheduler.setVelocityX(
                                    GameState.currentCell = slotTable.cellAt(GameState.currentId),
                                    Clock.velocityXOf(slotTable, GameState.currentId) * (-1));
                            GameState.currentId = GameState.list.ids[i];
                        }

                        if ((flag & flagRightFar) != 0) {
                            Scheduler.setVelocityX(
                                    GameState.currentCell = slotTable.cellAt(GameState.currentId),
                                    Clock.velocityXOf(slotTable, GameState.currentId) * (-1));
                            GameState.currentId = GameState.list.ids[i];
                        }

                        if ((flag & flagLeftFar) != 0) {
                            Scheduler.setVelocityX(
                                    GameState.currentCell = slotTable.cellAt(GameState.currentId),
                                    Clock.velocityXOf(slotTable, GameState.currentId) * (-1));
                            GameState.currentId = GameState.list.ids[i];
                        }

                        if ((flag & flagBottomFar) != 0) {
                            Scheduler.setVelocityX(
                                    GameState.currentCell = slotTable.cellAt(GameState.currentId),
                                    Clock.velocityXOf(slotTable, GameState.currentId) * (-1));
                            GameState.currentId = GameState.list.ids[i];
                        }
                    }
                }
            }
        }

        // Every cell computed this frame moves its packed value into deferredFlags. Cells not
        // computed keep their older entry, so their next report is still measured against it.
        IntEnumerator enumeration = flagCache.keys();

        while (enumeration.hasMoreElements()) {
            int id = enumeration.nextInt();
            deferredFlags.put(id, flagCache.get(id));
        }

        // Emptying the cache makes the next frame compute fresh flags instead of reusing this
        // frame's reported bits.
        flagCache.clear();
    }

    /**
     * Resets this to initial state.
     */
    public final void reset() {
        // New maps discard all deferred, cached and pending state. flagCache is static, so its
        // replacement is the one every caller sees.
        deferredFlags = new IntMap();
        flagCache = new IntMap();
        pendingFlags = new IntMap();
    }

    /**
     * Clears the deferred position flags of the given id.
     *
     * @param id
     */
    public final void clearDeferred(int id) {
        // Without a deferred entry, the next computation reports all of its flags, or none when it
        // comes from flushPending.
        deferredFlags.remove(id);
    }

    /**
     * Processes all pending objects
     */
    public final void flushPending() {
        // Each queued id is computed with finalCall true, which bypasses the pending test. The
        // results land in flagCache and move to deferredFlags at the end of update, so flags a
        // queued cell already has are not later reported as new.
        IntEnumerator enumeration = pendingFlags.keys();

        while (enumeration.hasMoreElements()) {
            int id = enumeration.nextInt();
            computeFlags(id, true);
        }

        // The queue is emptied only here, so until this runs, update keeps getting no flags for
        // queued ids.
        pendingFlags.clear();
    }
}
