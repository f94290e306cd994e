package app.map;

import app.map.core.Bucket;
import app.map.core.Cell;
import app.map.core.Clock;
import app.map.core.GameState;
import app.map.core.IdList;
import app.map.core.IntMap;
import app.map.core.Ratios;
import app.map.core.Scheduler;
import app.map.core.TimeConverter;
import platforms.common.PlatformBridge;

/**
 * Event handlers for board objects. Each handler makes its argument the current
 * object in GameState and restores the previous context before it returns.
 */
final public class ScheduleController {
    /**
     * Assigned only by the constructor after its check. Nothing shown resets it, so once one
     * controller exists any further construction in the same class loader throws.
     */
    private static ScheduleController instance = null;
    /**
     * The constructor stores the board and engine here, but the static handlers below reach the
     * board through GameEngine.current instead of these fields.
     */
    private GameBoard model;
    private GameEngine context;

    /**
     * The fields are written before the single-instance check, so a rejected second construction
     * still throws and never replaces instance; only the first successful call registers itself.
     */
    public ScheduleController(GameEngine context, GameBoard model) {
        this.model = model;
        this.context = context;
        if (instance != null) {
            throw new RuntimeException("Only one instance is allowed");
        }
        instance = this;
    }

    /**
     * Sets flag 4 on the object's cell, the same flag applyStartFlag sets.
     */
    public static final void refreshBase(int nn) {
        GameBoard S = GameEngine.current.board;
        // Only id, slot and pending are saved and restored in these handlers; GameState.cell and,
        // outside nested blocks, GameState.source keep whatever the body last wrote, so a caller
        // that reads them after a handler sees the handler's values.
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setFlag(S, GameState.cell, 4);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Puts the object at the start point for its step code, derives a signed speed from its size
     * and delays, applies it on the axis the step code selects, then schedules event 17 with a
     * delay formatted from delays.
     */
    public static final void applyTimeOffset(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            // applyStepValues places the cell first, keyed on the same step codes tested below:
            // -2880 starts at x equal to minus the width, 2880 at x 691200, and 5760 at y 1152000.
            applyStepValues(nn);
            // For steps -2880 the speed is positive. The divisor is 2880 * delays / 2880000, so
            // delays 2880000 (the value setDefaultTimes writes) gives a divisor of 2880 and sizes
            // equal to the width, while delays 5760000 gives 5760 and half the width.
            if (((Integer) GameState.steps.get(GameState.id)).intValue() == -2880L) {
                GameState.sizes.put(GameState.id,
                        new Integer((int) (2880L * Clock.widthOf(S, GameState.id)
                        / (2880L * ((Integer) GameState.delays.get(GameState.id)).intValue() / 2880000L))));
            }
            // Steps 2880 stores the same magnitude negated; refreshSlotCount then writes it to
            // velocityX, because abs(2880) is 2880.
            if (((Integer) GameState.steps.get(GameState.id)).intValue() == 2880L) {
                GameState.sizes.put(GameState.id,
                        new Integer((int) (0L
                        - 2880L * Clock.widthOf(S, GameState.id) / (2880L * ((Integer) GameState.delays.get(GameState.id)).intValue() / 2880000L))));
            }
            // Steps 5760 uses the height instead of the width and is negated; refreshSlotCount
            // sends it to velocityY because abs(5760) is not 2880. Any other steps value leaves
            // sizes as it was before this call.
            if (((Integer) GameState.steps.get(GameState.id)).intValue() == 5760L) {
                GameState.sizes.put(GameState.id,
                        new Integer((int) (0L
                        - 2880L * Clock.heightOf(S, GameState.id) / (2880L * ((Integer) GameState.delays.get(GameState.id)).intValue() / 2880000L))));
            }
            // Must come after the sizes updates, since it copies sizes into the velocity; with an
            // unmatched step code the earlier sizes value is applied unchanged.
            refreshSlotCount(GameState.id);
            GameState.cell = S.cellOf(GameState.id);
            // Event 17 is keyed to this object and its cell, with TimeConverter.format of delays
            // as its delay; the last argument is true here, as in markSlot and
            // scheduleBonusEffect.
            Scheduler.schedule(17, GameState.id, GameState.cell.id, TimeConverter.format((long) ((Integer) GameState.delays.get(GameState.id)).intValue()), true);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Acts only when marks holds 2880: the object's speed is written negated by reduceSlotCount
     * and marks drops to 0, so a repeat call does nothing until marks is set to 2880 again.
     */
    public static final void collectTicks(int nn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (((Integer) GameState.marks.get(GameState.id)).intValue() == 2880L) {
                // reduceSlotCount writes minus sizes without changing sizes, so repeated reversals
                // write the same negated value again instead of alternating.
                reduceSlotCount(GameState.id);
                GameState.marks.put(GameState.id, new Integer(0));
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Stops the object in place with zero velocity on both axes and a halt; unlike settle it
     * touches no buckets, counters or tallies.
     */
    public static final void resetCounters(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setVelocity(GameState.cell, 0, 0);
            Scheduler.halt(GameState.cell);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Spawns a kinds[2] cell centred on x 345600 at y 691200 and lets buildSlotSequence lay out
     * its end caps and markers relative to it.
     */
    public static final void shiftWindow(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            // The spawned cell becomes both id and slot inside the nested block, with the handler
            // object as source; the three saved values are put back once buildSlotSequence
            // returns.
            int spawned = S.spawn(Cell.create(GameState.kinds[2], 59, 2, 207, 12, Clock.start(), Clock.end(), Integer.MAX_VALUE, null, false));
            int savedId1 = GameState.id;
            int savedSource1 = GameState.source;
            int savedSlot1 = GameState.slot;
            GameState.source = GameState.id;
            GameState.id = spawned;
            GameState.slot = spawned;
            GameState.cell = S.cellOf(GameState.id);
            // 345600 minus 2880 * w / 5760 is 345600 minus half the width, so a 200-wide cell gets
            // x 345500 and its midpoint lies on 345600.
            Scheduler.setPosition(GameState.cell, (int) (345600L - 2880L * Clock.widthOf(S, GameState.id) / 5760L), 691200);
            // Has to follow the positioning, because buildSlotSequence reads this cell's x, y,
            // width and height to place every part it creates.
            buildSlotSequence(GameState.id);
            GameState.id = savedId1;
            GameState.source = savedSource1;
            GameState.slot = savedSlot1;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Recounts for one list-14 object how the list-22 objects split into seven categories, and for
     * each category whose net tally reaches 14400 destroys the matching objects, records the match
     * and launches a marker through scheduleEnd.
     */
    private static void tickAll(int nn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            // clearValues zeroes the seven tallies and stages and sets values to 288000 first, so
            // each call counts from scratch; without it, tallies from an earlier call would be
            // added to.
            clearValues(nn);
            // Each list-22 object turns its steps into a rate of +2880 or -2880 and adds it,
            // through adjustSlotRates, to the tally named by its values on every list-14 object,
            // not only on nn.
            IdList list = GameBoard.idLists[22];
            GameBoard.iterDepth[22] += 1;
            for (int i = 0; i < list.count; i++) {
                if (list.ids[i] != -1) {
                    GameState.slot = list.ids[i];
                    adjustSlotRates(GameState.slot);
                }
            }
            GameBoard.iterDepth[22] -= 1;
            if (GameBoard.iterDepth[22] < 0) GameBoard.iterDepth[22] = 0;
            // Abs 14400 needs a net of five same-sign contributions: five objects with values 2880
            // and steps 2880 make delays 14400 and match, while three at +2880 and two at -2880
            // net 2880 and do not.
            if (Math.abs((long) ((Integer) GameState.delays.get(GameState.id)).intValue()) == 14400L) {
                // stages counts matches in steps of 2880; scheduleEnd reads it, and a value above
                // 2880, meaning a second match in this call, gives the new marker default times.
                GameState.stages.put(GameState.id, new Integer(((Integer) GameState.stages.get(GameState.id)).intValue() + 2880));
                IdList list2 = GameBoard.idLists[22];
                GameBoard.iterDepth[22] += 1;
                // triggerMatch picks only list-22 objects whose values equal the category 2880,
                // calls chooseSeries on each and destroys it.
                for (int i = 0; i < list2.count; i++) {
                    if (list2.ids[i] != -1) {
                        GameState.slot = list2.ids[i];
                        triggerMatch(GameState.slot, 2880L);
                    }
                }
                GameBoard.iterDepth[22] -= 1;
                if (GameBoard.iterDepth[22] < 0) GameBoard.iterDepth[22] = 0;
                // values keeps the last matched category; when several categories match in one
                // call, each later check overwrites it, and setPhase later passes this value to
                // markSlot.
                GameState.values.put(GameState.id, new Integer(2880));
                scheduleEnd(GameState.id, 2880L);
            }
            // The six checks from here repeat the same sequence for tallies sizes, marks, steps,
            // flags, ends and spans with categories 5760 to 20160 in steps of 2880; their order
            // decides which category values ends on.
            if (Math.abs((long) ((Integer) GameState.sizes.get(GameState.id)).intValue()) == 14400L) {
                GameState.stages.put(GameState.id, new Integer(((Integer) GameState.stages.get(GameState.id)).intValue() + 2880));
                IdList list2 = GameBoard.idLists[22];
                GameBoard.iterDepth[22] += 1;
                for (int i = 0; i < list2.count; i++) {
                    if (list2.ids[i] != -1) {
                        GameState.slot = list2.ids[i];
                        triggerMatch(GameState.slot, 5760L);
                    }
                }
                GameBoard.iterDepth[22] -= 1;
                if (GameBoard.iterDepth[22] < 0) GameBoard.iterDepth[22] = 0;
                GameState.values.put(GameState.id, new Integer(5760));
                scheduleEnd(GameState.id, 5760L);
            }
            if (Math.abs((long) ((Integer) GameState.marks.get(GameState.id)).intValue()) == 14400L) {
                GameState.stages.put(GameState.id, new Integer(((Integer) GameState.stages.get(GameState.id)).intValue() + 2880));
                IdList list2 = GameBoard.idLists[22];
                GameBoard.iterDepth[22] += 1;
                for (int i = 0; i < list2.count; i++) {
                    if (list2.ids[i] != -1) {
                        GameState.slot = list2.ids[i];
                        triggerMatch(GameState.slot, 8640L);
                    }
                }
                GameBoard.iterDepth[22] -= 1;
                if (GameBoard.iterDepth[22] < 0) GameBoard.iterDepth[22] = 0;
                GameState.values.put(GameState.id, new Integer(8640));
                scheduleEnd(GameState.id, 8640L);
            }
            if (Math.abs((long) ((Integer) GameState.steps.get(GameState.id)).intValue()) == 14400L) {
                GameState.stages.put(GameState.id, new Integer(((Integer) GameState.stages.get(GameState.id)).intValue() + 2880));
                IdList list2 = GameBoard.idLists[22];
                GameBoard.iterDepth[22] += 1;
                for (int i = 0; i < list2.count; i++) {
                    if (list2.ids[i] != -1) {
                        GameState.slot = list2.ids[i];
                        triggerMatch(GameState.slot, 11520L);
                    }
                }
                GameBoard.iterDepth[22] -= 1;
                if (GameBoard.iterDepth[22] < 0) GameBoard.iterDepth[22] = 0;
                GameState.values.put(GameState.id, new Integer(11520));
                scheduleEnd(GameState.id, 11520L);
            }
            if (Math.abs((long) ((Integer) GameState.flags.get(GameState.id)).intValue()) == 14400L) {
                GameState.stages.put(GameState.id, new Integer(((Integer) GameState.stages.get(GameState.id)).intValue() + 2880));
                IdList list2 = GameBoard.idLists[22];
                GameBoard.iterDepth[22] += 1;
                for (int i = 0; i < list2.count; i++) {
                    if (list2.ids[i] != -1) {
                        GameState.slot = list2.ids[i];
                        triggerMatch(GameState.slot, 14400L);
                    }
                }
                GameBoard.iterDepth[22] -= 1;
                if (GameBoard.iterDepth[22] < 0) GameBoard.iterDepth[22] = 0;
                GameState.values.put(GameState.id, new Integer(14400));
                scheduleEnd(GameState.id, 14400L);
            }
            if (Math.abs((long) ((Integer) GameState.ends.get(GameState.id)).intValue()) == 14400L) {
                GameState.stages.put(GameState.id, new Integer(((Integer) GameState.stages.get(GameState.id)).intValue() + 2880));
                IdList list2 = GameBoard.idLists[22];
                GameBoard.iterDepth[22] += 1;
                for (int i = 0; i < list2.count; i++) {
                    if (list2.ids[i] != -1) {
                        GameState.slot = list2.ids[i];
                        triggerMatch(GameState.slot, 17280L);
                    }
                }
                GameBoard.iterDepth[22] -= 1;
                if (GameBoard.iterDepth[22] < 0) GameBoard.iterDepth[22] = 0;
                GameState.values.put(GameState.id, new Integer(17280));
                scheduleEnd(GameState.id, 17280L);
            }
            if (Math.abs((long) ((Integer) GameState.spans.get(GameState.id)).intValue()) == 14400L) {
                GameState.stages.put(GameState.id, new Integer(((Integer) GameState.stages.get(GameState.id)).intValue() + 2880));
                IdList list2 = GameBoard.idLists[22];
                GameBoard.iterDepth[22] += 1;
                for (int i = 0; i < list2.count; i++) {
                    if (list2.ids[i] != -1) {
                        GameState.slot = list2.ids[i];
                        triggerMatch(GameState.slot, 20160L);
                    }
                }
                GameBoard.iterDepth[22] -= 1;
                if (GameBoard.iterDepth[22] < 0) GameBoard.iterDepth[22] = 0;
                GameState.values.put(GameState.id, new Integer(20160));
                scheduleEnd(GameState.id, 20160L);
            }
            // counters[5] takes the match count; settle reads it after its tickAll walk, spawning
            // a new pair when it is 0 and running setPhase otherwise. With several list-14
            // objects, the last one walked decides.
            GameState.counters[5] = (Integer) GameState.stages.get(GameState.id);
            // After at least one match, decrementOffsets lowers counters 0 to 4 by the match count
            // and redraws the list-23 objects, then each list-29 object queues tier five.
            if (((Integer) GameState.stages.get(GameState.id)).intValue() > 0L) {
                decrementOffsets(GameState.id);
                IdList list2 = GameBoard.idLists[29];
                GameBoard.iterDepth[29] += 1;
                for (int i = 0; i < list2.count; i++) {
                    if (list2.ids[i] != -1) {
                        GameState.slot = list2.ids[i];
                        queueTierFive(GameState.slot);
                    }
                }
                GameBoard.iterDepth[29] -= 1;
                if (GameBoard.iterDepth[29] < 0) GameBoard.iterDepth[29] = 0;
            }
            // Runs whether or not anything matched: each list-27 object gets counters[6] written
            // as text into label slots 0 and 1.
            IdList list2 = GameBoard.idLists[27];
            GameBoard.iterDepth[27] += 1;
            for (int i = 0; i < list2.count; i++) {
                if (list2.ids[i] != -1) {
                    GameState.slot = list2.ids[i];
                    setTimeValue(GameState.slot, GameState.counters[6]);
                }
            }
            GameBoard.iterDepth[27] -= 1;
            if (GameBoard.iterDepth[27] < 0) GameBoard.iterDepth[27] = 0;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Lets markSlot run on every list-22 object against this object's values and stages, then
     * schedules event 0 after 250 when this object's links bucket totals zero.
     */
    private static void setPhase(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            IdList list = GameBoard.idLists[22];
            GameBoard.iterDepth[22] += 1;
            for (int i = 0; i < list.count; i++) {
                if (list.ids[i] != -1) {
                    GameState.slot = list.ids[i];
                    // values is the last matched category from tickAll and stages the match count;
                    // markSlot acts only on list-22 objects whose own values is above that
                    // category and lowers them by the match count.
                    markSlot(GameState.slot, ((Integer) GameState.values.get(GameState.id)).intValue(),
                            ((Integer) GameState.stages.get(GameState.id)).intValue());
                }
            }
            GameBoard.iterDepth[22] -= 1;
            if (GameBoard.iterDepth[22] < 0) GameBoard.iterDepth[22] = 0;
            // markSlot adds each list-22 object it acts on to this object's links bucket, so this
            // branch runs only when total() of that bucket is zero after the walk above.
            if (((Bucket) GameState.links.get(GameState.id)).total() * 2880 == 0L) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.schedule(0, GameState.id, GameState.cell.id, 250, false);
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Resets the tallies tickAll reads for nn. values becomes 288000, above every category code
     * 2880 to 20160, so when tickAll finds no match setPhase hands 288000 to markSlot and only
     * objects whose values exceed it can act.
     */
    private static void clearValues(int nn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            GameState.delays.put(GameState.id, new Integer(0));
            GameState.sizes.put(GameState.id, new Integer(0));
            GameState.marks.put(GameState.id, new Integer(0));
            GameState.steps.put(GameState.id, new Integer(0));
            GameState.flags.put(GameState.id, new Integer(0));
            GameState.ends.put(GameState.id, new Integer(0));
            GameState.spans.put(GameState.id, new Integer(0));
            GameState.stages.put(GameState.id, new Integer(0));
            GameState.values.put(GameState.id, new Integer(288000));
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Lowers each of counters 0 to 4 by the match count stages, e.g. stages 5760 takes a counter
     * of 14400 down to 8640, then moves every list-23 object to the height of its new counter.
     */
    private static void decrementOffsets(int nn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            // The subtraction is done in long and narrowed to int before the counter is added in
            // int arithmetic.
            GameState.counters[0] = (int) (0L - ((Integer) GameState.stages.get(GameState.id)).intValue()) + GameState.counters[0];
            GameState.counters[1] = (int) (0L - ((Integer) GameState.stages.get(GameState.id)).intValue()) + GameState.counters[1];
            GameState.counters[2] = (int) (0L - ((Integer) GameState.stages.get(GameState.id)).intValue()) + GameState.counters[2];
            GameState.counters[3] = (int) (0L - ((Integer) GameState.stages.get(GameState.id)).intValue()) + GameState.counters[3];
            GameState.counters[4] = (int) (0L - ((Integer) GameState.stages.get(GameState.id)).intValue()) + GameState.counters[4];
            // refreshSlotValue recomputes each list-23 object's sizes and y from the counters just
            // changed, so the redraw has to follow all five updates.
            IdList list = GameBoard.idLists[23];
            GameBoard.iterDepth[23] += 1;
            for (int i = 0; i < list.count; i++) {
                if (list.ids[i] != -1) {
                    GameState.slot = list.ids[i];
                    refreshSlotValue(GameState.slot);
                }
            }
            GameBoard.iterDepth[23] -= 1;
            if (GameBoard.iterDepth[23] < 0) GameBoard.iterDepth[23] = 0;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Writes motion saved by pauseMotion back: offsets becomes velocityY and timers becomes
     * gravity on the object and on every member of its stages and marks buckets.
     */
    private static void propagateLinks(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            GameState.cell = S.cellOf(GameState.id);
            // The + 0 leaves the value as it is; each member below receives the owning object's
            // offsets, not a value of its own.
            Scheduler.setVelocityY(GameState.cell, ((Integer) GameState.offsets.get(GameState.id)).intValue() + 0);
            int previousSlot = GameState.slot;
            Bucket bucket = (Bucket) GameState.stages.get(GameState.id);
            bucket.lock();
            for (int i = 0; i < bucket.count(); i++) {
                if (bucket.isSet(i)) {
                    GameState.slot = bucket.get(i);
                    GameState.cell = S.cellOf(GameState.slot);
                    Scheduler.setVelocityY(GameState.cell, ((Integer) GameState.offsets.get(GameState.id)).intValue() + 0);
                }
            }
            bucket.unlock();
            // slot goes back to its value from before the walk after each bucket, so the next walk
            // starts from the same context.
            GameState.slot = previousSlot;
            Bucket bucket2 = (Bucket) GameState.marks.get(GameState.id);
            bucket2.lock();
            for (int i = 0; i < bucket2.count(); i++) {
                if (bucket2.isSet(i)) {
                    GameState.slot = bucket2.get(i);
                    GameState.cell = S.cellOf(GameState.slot);
                    Scheduler.setVelocityY(GameState.cell, ((Integer) GameState.offsets.get(GameState.id)).intValue() + 0);
                }
            }
            bucket2.unlock();
            GameState.slot = previousSlot;
            // The cell is looked up again because the bucket walks left GameState.cell on the last
            // member's cell.
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setGravity(GameState.cell, ((Integer) GameState.timers.get(GameState.id)).intValue() + 0);
            int previousSlot2 = GameState.slot;
            Bucket bucket3 = (Bucket) GameState.marks.get(GameState.id);
            bucket3.lock();
            for (int i = 0; i < bucket3.count(); i++) {
                if (bucket3.isSet(i)) {
                    GameState.slot = bucket3.get(i);
                    GameState.cell = S.cellOf(GameState.slot);
                    Scheduler.setGravity(GameState.cell, ((Integer) GameState.timers.get(GameState.id)).intValue() + 0);
                }
            }
            bucket3.unlock();
            GameState.slot = previousSlot2;
            Bucket bucket4 = (Bucket) GameState.stages.get(GameState.id);
            bucket4.lock();
            for (int i = 0; i < bucket4.count(); i++) {
                if (bucket4.isSet(i)) {
                    GameState.slot = bucket4.get(i);
                    GameState.cell = S.cellOf(GameState.slot);
                    Scheduler.setGravity(GameState.cell, ((Integer) GameState.timers.get(GameState.id)).intValue() + 0);
                }
            }
            bucket4.unlock();
            GameState.slot = previousSlot2;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Decides whether the object may step to the column one below its delays: counters[5] ends as
     * 2880 when the move is allowed and 0 when it is not, and moveLeft reads it right after this
     * call.
     */
    private static void applyLowerBound(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            IdList list = GameBoard.idLists[23];
            GameBoard.iterDepth[23] += 1;
            for (int i = 0; i < list.count; i++) {
                if (list.ids[i] != -1) {
                    GameState.slot = list.ids[i];
                    // checkEquals looks for the list-23 object whose delays is this object's
                    // delays minus 2880 and stores that object's y in counters[5]; delays 8640,
                    // for example, looks for the column with delays 5760.
                    checkEquals(GameState.slot, (int) (((Integer) GameState.delays.get(GameState.id)).intValue() - 2880L));
                }
            }
            GameBoard.iterDepth[23] -= 1;
            if (GameBoard.iterDepth[23] < 0) GameBoard.iterDepth[23] = 0;
            // Allowed when the object's bottom edge, y plus height, is above the found y: y 600000
            // with height 100000 against a column at 875520 gives 700000 < 875520, so 2880. When
            // no column matched, counters[5] still holds its earlier value and is compared as it
            // stands.
            if ((long) Clock.yOf(S, GameState.id) + Clock.heightOf(S, GameState.id) < GameState.counters[5]) {
                GameState.counters[5] = 2880;
            } else {
                GameState.counters[5] = 0;
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Mirror of applyLowerBound for the column one above: checkEquals looks for delays plus 2880,
     * and the same bottom-edge test sets counters[5] for moveRight.
     */
    private static void applyUpperBound(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            IdList list = GameBoard.idLists[23];
            GameBoard.iterDepth[23] += 1;
            for (int i = 0; i < list.count; i++) {
                if (list.ids[i] != -1) {
                    GameState.slot = list.ids[i];
                    checkEquals(GameState.slot, (int) (((Integer) GameState.delays.get(GameState.id)).intValue() + 2880L));
                }
            }
            GameBoard.iterDepth[23] -= 1;
            if (GameBoard.iterDepth[23] < 0) GameBoard.iterDepth[23] = 0;
            if ((long) Clock.yOf(S, GameState.id) + Clock.heightOf(S, GameState.id) < GameState.counters[5]) {
                GameState.counters[5] = 2880;
            } else {
                GameState.counters[5] = 0;
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Adds 2880 to the counter named by delays, 2880 for counters[0] up to 14400 for counters[4],
     * copies the new counter into values and redraws the list-23 objects; counters[2] at 5760 with
     * delays 8640 becomes 8640.
     */
    private static void accumulateLevels(int nn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            // Delays outside the five codes raise no counter and leave values unchanged, but the
            // redraw below still runs.
            if (((Integer) GameState.delays.get(GameState.id)).intValue() == 2880L) {
                GameState.counters[0] = GameState.counters[0] + 2880;
                GameState.values.put(GameState.id, new Integer(GameState.counters[0]));
            }
            if (((Integer) GameState.delays.get(GameState.id)).intValue() == 5760L) {
                GameState.counters[1] = GameState.counters[1] + 2880;
                GameState.values.put(GameState.id, new Integer(GameState.counters[1]));
            }
            if (((Integer) GameState.delays.get(GameState.id)).intValue() == 8640L) {
                GameState.counters[2] = GameState.counters[2] + 2880;
                GameState.values.put(GameState.id, new Integer(GameState.counters[2]));
            }
            if (((Integer) GameState.delays.get(GameState.id)).intValue() == 11520L) {
                GameState.counters[3] = GameState.counters[3] + 2880;
                GameState.values.put(GameState.id, new Integer(GameState.counters[3]));
            }
            if (((Integer) GameState.delays.get(GameState.id)).intValue() == 14400L) {
                GameState.counters[4] = GameState.counters[4] + 2880;
                GameState.values.put(GameState.id, new Integer(GameState.counters[4]));
            }
            // With refreshSlotValue's formula, each 2880 added to a counter lowers its column's y
            // by 138240.
            IdList list = GameBoard.idLists[23];
            GameBoard.iterDepth[23] += 1;
            for (int i = 0; i < list.count; i++) {
                if (list.ids[i] != -1) {
                    GameState.slot = list.ids[i];
                    refreshSlotValue(GameState.slot);
                }
            }
            GameBoard.iterDepth[23] -= 1;
            if (GameBoard.iterDepth[23] < 0) GameBoard.iterDepth[23] = 0;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Creates a renderer-24 object that copies the source's position, velocity and gravity and
     * links the two both ways: the new id joins the source's stages bucket and the source joins
     * the new object's sizes bucket.
     */
    private static void scheduleLinkedSlot(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            int created = Renderer.create(24, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, true);
            int savedId1 = GameState.id;
            int savedSource1 = GameState.source;
            GameState.source = GameState.id;
            // The created object stays id until the nested block ends, so the Clock and Scheduler
            // calls below act on it while source names the handler object.
            GameState.id = created;
            Renderer.release(created);
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setPosition(GameState.cell, Clock.xOf(S, GameState.source), Clock.yOf(S, GameState.source));
            Scheduler.setVelocity(GameState.cell, Clock.velocityXOf(S, GameState.source) + 0, Clock.velocityYOf(S, GameState.source) + 0);
            Scheduler.setGravity(GameState.cell, Clock.gravityOf(S, GameState.source) + 0);
            // copy-on-write: a bucket that is being iterated is replaced by a copy before it changes
            Bucket bucket = (Bucket) GameState.stages.get(GameState.source);
            if (bucket.size > 0) {
                GameState.stages.put(GameState.source, bucket.clone());
                bucket = (Bucket) GameState.stages.get(GameState.source);
            }
            // Membership in the source's stages bucket is what lets pauseMotion, propagateLinks,
            // pushDown, moveLeft and moveRight move this object together with its source.
            bucket.add(GameState.id);
            Bucket bucket2 = (Bucket) GameState.sizes.get(GameState.id);
            if (bucket2.size > 0) {
                GameState.sizes.put(GameState.id, bucket2.clone());
                bucket2 = (Bucket) GameState.sizes.get(GameState.id);
            }
            // The back link has to be written separately; this call only adds the source to the
            // new object's sizes bucket, using the same copy-first step.
            bucket2.add(GameState.source);
            GameState.id = savedId1;
            GameState.source = savedSource1;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Spawns six renderer-26 objects at the source's position, each with a velocity from
     * Ratios.scaleX and scaleY on 57600 with its own second argument, y negated, and flags 12 to
     * 17 in creation order.
     */
    private static void buildSlotSeriesA(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            int created1 = Renderer.createLayered(26, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, 12, true);
            int savedId1 = GameState.id;
            int savedSource1 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created1;
            Renderer.release(created1);
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setPosition(GameState.cell, Clock.xOf(S, GameState.source), Clock.yOf(S, GameState.source));
            // The second arguments for the six objects are 616320, 864000, 8640, 144000, 316800
            // and 512640; only the y part is negated.
            Scheduler.setVelocity(GameState.cell, (int) Ratios.scaleX(57600L, 616320L), -(int) Ratios.scaleY(57600L, 616320L));
            Scheduler.setFlag(S, GameState.cell, 12);
            // Each block restores id and source before the next create, so every object is placed
            // from the handler object's position and not from the one made before it.
            GameState.id = savedId1;
            GameState.source = savedSource1;
            int created2 = Renderer.createLayered(26, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, 12, true);
            int savedId2 = GameState.id;
            int savedSource2 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created2;
            Renderer.release(created2);
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setPosition(GameState.cell, Clock.xOf(S, GameState.source), Clock.yOf(S, GameState.source));
            Scheduler.setVelocity(GameState.cell, (int) Ratios.scaleX(57600L, 864000L), -(int) Ratios.scaleY(57600L, 864000L));
            Scheduler.setFlag(S, GameState.cell, 13);
            GameState.id = savedId2;
            GameState.source = savedSource2;
            int created3 = Renderer.createLayered(26, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, 12, true);
            int savedId3 = GameState.id;
            int savedSource3 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created3;
            Renderer.release(created3);
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setPosition(GameState.cell, Clock.xOf(S, GameState.source), Clock.yOf(S, GameState.source));
            Scheduler.setVelocity(GameState.cell, (int) Ratios.scaleX(57600L, 8640L), -(int) Ratios.scaleY(57600L, 8640L));
            Scheduler.setFlag(S, GameState.cell, 14);
            GameState.id = savedId3;
            GameState.source = savedSource3;
            int created4 = Renderer.createLayered(26, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, 12, true);
            int savedId4 = GameState.id;
            int savedSource4 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created4;
            Renderer.release(created4);
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setPosition(GameState.cell, Clock.xOf(S, GameState.source), Clock.yOf(S, GameState.source));
            Scheduler.setVelocity(GameState.cell, (int) Ratios.scaleX(57600L, 144000L), -(int) Ratios.scaleY(57600L, 144000L));
            Scheduler.setFlag(S, GameState.cell, 15);
            GameState.id = savedId4;
            GameState.source = savedSource4;
            int created5 = Renderer.createLayered(26, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, 12, true);
            int savedId5 = GameState.id;
            int savedSource5 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created5;
            Renderer.release(created5);
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setPosition(GameState.cell, Clock.xOf(S, GameState.source), Clock.yOf(S, GameState.source));
            Scheduler.setVelocity(GameState.cell, (int) Ratios.scaleX(57600L, 316800L), -(int) Ratios.scaleY(57600L, 316800L));
            Scheduler.setFlag(S, GameState.cell, 16);
            GameState.id = savedId5;
            GameState.source = savedSource5;
            int created6 = Renderer.createLayered(26, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, 12, true);
            int savedId6 = GameState.id;
            int savedSource6 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created6;
            Renderer.release(created6);
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setPosition(GameState.cell, Clock.xOf(S, GameState.source), Clock.yOf(S, GameState.source));
            Scheduler.setVelocity(GameState.cell, (int) Ratios.scaleX(57600L, 512640L), -(int) Ratios.scaleY(57600L, 512640L));
            Scheduler.setFlag(S, GameState.cell, 17);
            GameState.id = savedId6;
            GameState.source = savedSource6;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Same six spawns as buildSlotSeriesA with flags 18 to 23 instead of 12 to 17, and with 296640
     * instead of 316800 for the fifth object's velocity.
     */
    private static void buildSlotSeriesB(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            int created1 = Renderer.createLayered(26, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, 12, true);
            int savedId1 = GameState.id;
            int savedSource1 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created1;
            Renderer.release(created1);
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setPosition(GameState.cell, Clock.xOf(S, GameState.source), Clock.yOf(S, GameState.source));
            Scheduler.setVelocity(GameState.cell, (int) Ratios.scaleX(57600L, 616320L), -(int) Ratios.scaleY(57600L, 616320L));
            Scheduler.setFlag(S, GameState.cell, 18);
            GameState.id = savedId1;
            GameState.source = savedSource1;
            int created2 = Renderer.createLayered(26, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, 12, true);
            int savedId2 = GameState.id;
            int savedSource2 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created2;
            Renderer.release(created2);
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setPosition(GameState.cell, Clock.xOf(S, GameState.source), Clock.yOf(S, GameState.source));
            Scheduler.setVelocity(GameState.cell, (int) Ratios.scaleX(57600L, 864000L), -(int) Ratios.scaleY(57600L, 864000L));
            Scheduler.setFlag(S, GameState.cell, 19);
            GameState.id = savedId2;
            GameState.source = savedSource2;
            int created3 = Renderer.createLayered(26, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, 12, true);
            int savedId3 = GameState.id;
            int savedSource3 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created3;
            Renderer.release(created3);
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setPosition(GameState.cell, Clock.xOf(S, GameState.source), Clock.yOf(S, GameState.source));
            Scheduler.setVelocity(GameState.cell, (int) Ratios.scaleX(57600L, 8640L), -(int) Ratios.scaleY(57600L, 8640L));
            Scheduler.setFlag(S, GameState.cell, 20);
            GameState.id = savedId3;
            GameState.source = savedSource3;
            int created4 = Renderer.createLayered(26, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, 12, true);
            int savedId4 = GameState.id;
            int savedSource4 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created4;
            Renderer.release(created4);
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setPosition(GameState.cell, Clock.xOf(S, GameState.source), Clock.yOf(S, GameState.source));
            Scheduler.setVelocity(GameState.cell, (int) Ratios.scaleX(57600L, 144000L), -(int) Ratios.scaleY(57600L, 144000L));
            Scheduler.setFlag(S, GameState.cell, 21);
            GameState.id = savedId4;
            GameState.source = savedSource4;
            int created5 = Renderer.createLayered(26, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, 12, true);
            int savedId5 = GameState.id;
            int savedSource5 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created5;
            Renderer.release(created5);
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setPosition(GameState.cell, Clock.xOf(S, GameState.source), Clock.yOf(S, GameState.source));
            Scheduler.setVelocity(GameState.cell, (int) Ratios.scaleX(57600L, 296640L), -(int) Ratios.scaleY(57600L, 296640L));
            Scheduler.setFlag(S, GameState.cell, 22);
            GameState.id = savedId5;
            GameState.source = savedSource5;
            int created6 = Renderer.createLayered(26, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, 12, true);
            int savedId6 = GameState.id;
            int savedSource6 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created6;
            Renderer.release(created6);
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setPosition(GameState.cell, Clock.xOf(S, GameState.source), Clock.yOf(S, GameState.source));
            Scheduler.setVelocity(GameState.cell, (int) Ratios.scaleX(57600L, 512640L), -(int) Ratios.scaleY(57600L, 512640L));
            Scheduler.setFlag(S, GameState.cell, 23);
            GameState.id = savedId6;
            GameState.source = savedSource6;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Steps 2880 selects series A with flags 12 to 17; any other steps value, 0 and 5760 included,
     * selects series B with flags 18 to 23.
     */
    private static void chooseSeries(int nn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (((Integer) GameState.steps.get(GameState.id)).intValue() == 2880L) {
                buildSlotSeriesA(GameState.id);
            } else {
                buildSlotSeriesB(GameState.id);
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Turns this list-22 object's steps into a signed rate, +2880 for steps 2880 and -2880
     * otherwise, then adds it to the tally named by its values on every list-14 object.
     */
    private static void adjustSlotRates(int nn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (((Integer) GameState.steps.get(GameState.id)).intValue() == 2880L) {
                GameState.rates.put(GameState.id, new Integer(2880));
            } else {
                GameState.rates.put(GameState.id, new Integer(-2880));
            }
            IdList list = GameBoard.idLists[14];
            GameBoard.iterDepth[14] += 1;
            for (int i = 0; i < list.count; i++) {
                if (list.ids[i] != -1) {
                    GameState.slot = list.ids[i];
                    // values and rates both come from this list-22 object, not from the list-14
                    // target; values 8640 with steps 5760, for example, takes 2880 off marks of
                    // every list-14 object.
                    addToCounter(GameState.slot, ((Integer) GameState.values.get(GameState.id)).intValue(),
                            ((Integer) GameState.rates.get(GameState.id)).intValue());
                }
            }
            GameBoard.iterDepth[14] -= 1;
            if (GameBoard.iterDepth[14] < 0) GameBoard.iterDepth[14] = 0;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Copies the counter matching this column's delays into sizes and sets y to 1152000 minus 48
     * times sizes: a counter of 5760 gives 1152000 - 276480 = 875520.
     */
    private static void refreshSlotValue(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            // Delays outside 2880 to 14400 skip the copy, and y is then computed from whatever
            // sizes already held.
            if (((Integer) GameState.delays.get(GameState.id)).intValue() == 2880L) {
                GameState.sizes.put(GameState.id, new Integer(GameState.counters[0]));
            } else if (((Integer) GameState.delays.get(GameState.id)).intValue() == 5760L) {
                GameState.sizes.put(GameState.id, new Integer(GameState.counters[1]));
            } else if (((Integer) GameState.delays.get(GameState.id)).intValue() == 8640L) {
                GameState.sizes.put(GameState.id, new Integer(GameState.counters[2]));
            } else if (((Integer) GameState.delays.get(GameState.id)).intValue() == 11520L) {
                GameState.sizes.put(GameState.id, new Integer(GameState.counters[3]));
            } else if (((Integer) GameState.delays.get(GameState.id)).intValue() == 14400L) {
                GameState.sizes.put(GameState.id, new Integer(GameState.counters[4]));
            }
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setY(GameState.cell,
                    (int) (1152000L - 138240L * ((Integer) GameState.sizes.get(GameState.id)).intValue() / 2880L));
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Writes the formatted 2880000 into label slots 0 and 1 and sets delays to the same 2880000,
     * for which applyTimeOffset's divisor 2880 * delays / 2880000 comes to 2880.
     */
    private static void setDefaultTimes(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            S.labelsOf(GameState.id).setLabel(0, Integer.toString(TimeConverter.format(2880000L)));
            S.labelsOf(GameState.id).setLabel(1, Integer.toString(TimeConverter.format(2880000L)));
            GameState.delays.put(GameState.id, new Integer(2880000));
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Queues entry 7 with 29, 0 and false. The six tier handlers differ only in the first
     * argument: 7, 6, 4, 3, 2 and 5 for tiers one to six. Settle queues tier one when none of its
     * three probes matched.
     */
    private static void queueTierOne(int nn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            Scheduler.queue(7, 29, 0, false);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Entry 6; advanceLinked queues it when the last mark is 2880 and ticks is 8640, or when the
     * last mark is neither 2880 nor 5760 and the links path runs.
     */
    private static void queueTierTwo(int nn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            Scheduler.queue(6, 29, 0, false);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Entry 4; advanceLinked queues it on the links path with last mark 5760, and when the last
     * mark is neither 2880 nor 5760 and ticks is 5760.
     */
    private static void queueTierThree(int nn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            Scheduler.queue(4, 29, 0, false);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Entry 3; advanceLinked queues it on the links path with last mark 2880, and when the last
     * mark is 5760 and ticks is 2880.
     */
    private static void queueTierFour(int nn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            Scheduler.queue(3, 29, 0, false);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Entry 2; tickAll queues it from each list-29 object after any match, and cancelEffects
     * leaves this entry alone.
     */
    private static void queueTierFive(int nn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            Scheduler.queue(2, 29, 0, false);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Builds a header and two rows under this object: a renderer-36 header centred 57600 below its
     * top, then two renderer-34 rows that setPlatforms gives values 14400 and 17280.
     */
    private static void buildTierSequence(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            int created = Renderer.create(36, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, true);
            int savedId1 = GameState.id;
            int savedSource1 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created;
            GameState.cell = S.cellOf(GameState.id);
            // x is source x plus half the source width minus half the header width, which centres
            // the header on the source; y is source y plus 57600.
            Scheduler.setPosition(GameState.cell,
                    (int) (Clock.xOf(S, GameState.source) + 2880L * Clock.widthOf(S, GameState.source) / 5760L - 2880L * Clock.widthOf(S, GameState.id) / 5760L),
                    (int) (Clock.yOf(S, GameState.source) + 57600L));
            GameState.id = savedId1;
            GameState.source = savedSource1;
            // Back on the handler object after the nested block, so the flag, the labels and sizes
            // below apply to nn rather than to the header just made.
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setFlag(S, GameState.cell, 26);
            S.labelsOf(GameState.id).setLabel(0, PlatformBridge.labels[11]);
            S.labelsOf(GameState.id).setLabel(1, PlatformBridge.labels[12]);
            // sizes starts at 5760 and grows by 2880 per row, so the two rows use multipliers 2
            // and 3 in y and setPlatforms values 5760 + 8640 = 14400 and 8640 + 8640 = 17280.
            GameState.sizes.put(GameState.id, new Integer(5760));
            for (int i = 0; i < 2; i++) {
                int createdRow = Renderer.createLayered(34, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, 24, true);
                int savedId2 = GameState.id;
                int savedSource2 = GameState.source;
                GameState.source = GameState.id;
                GameState.id = createdRow;
                GameState.cell = S.cellOf(GameState.id);
                // Row y is source y + 66240 + (sizes / 2880) * (row height + 28800): height 40000
                // and sizes 5760 give source y + 66240 + 137600.
                Scheduler.setPosition(GameState.cell,
                        (int) (Clock.xOf(S, GameState.source) + 2880L * Clock.widthOf(S, GameState.source) / 5760L - 2880L * Clock.widthOf(S, GameState.id) / 5760L),
                        (int) (Clock.yOf(S, GameState.source) + 66240L
                        + ((Integer) GameState.sizes.get(GameState.source)).intValue() * (Clock.heightOf(S, GameState.id) + 28800L) / 2880L));
                setPlatforms(GameState.id, (int) (((Integer) GameState.sizes.get(GameState.source)).intValue() + 8640L));
                GameState.id = savedId2;
                GameState.source = savedSource2;
                // The counter is raised on the handler object after the row is placed, so the next
                // row lands one row pitch lower.
                GameState.sizes.put(GameState.id, new Integer(((Integer) GameState.sizes.get(GameState.id)).intValue() + 2880));
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Runs only while counters[11] is 0: spawns a kinds[18] cell just above the board top with a
     * linked renderer-24 follower and a step code, then a kinds[19] cell centred on it that joins
     * its marks and takes this object's timers as delays.
     */
    public static final void spawnLinkedPair(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (GameState.counters[11] == 0L) {
                // timers is taken into counters[7] before id changes, because the second spawn
                // needs it after id and source have moved on to the first spawned cell.
                GameState.counters[7] = (Integer) GameState.timers.get(GameState.id);
                int spawned = S.spawn(Cell.create(GameState.kinds[18], 21, 5, 48, 48, Clock.start(), Clock.end(), Integer.MAX_VALUE, GameState.palettes[1], false));
                int savedId1 = GameState.id;
                int savedSource1 = GameState.source;
                int savedSlot1 = GameState.slot;
                GameState.source = GameState.id;
                GameState.id = spawned;
                GameState.slot = spawned;
                S.labelsOf(GameState.slot).setTint(GameState.tints[7]);
                Renderer.release(spawned);
                GameState.cell = S.cellOf(GameState.id);
                // x centres the cell on 345600; y of minus the height puts its bottom edge at 0.
                Scheduler.setPosition(GameState.cell, (int) (345600L - 2880L * Clock.widthOf(S, GameState.id) / 5760L),
                        (int) (0L - Clock.heightOf(S, GameState.id)));
                GameState.delays.put(GameState.id, new Integer(8640));
                // scheduleLinkedSlot copies this cell's current position, velocity and gravity, so
                // the follower starts exactly where the positioning above put this cell.
                scheduleLinkedSlot(GameState.id);
                // offsets is read from source because id is now the spawned cell; offsets 2880
                // gives flag 5 and steps 2880, any other value flag 9 and steps 5760.
                setLevel(GameState.id, ((Integer) GameState.offsets.get(GameState.source)).intValue());
                int spawned2 = S.spawn(Cell.create(GameState.kinds[19], 25, 6, 50, 50, Clock.start(), Clock.end(), Integer.MAX_VALUE, null, false));
                int savedId2 = GameState.id;
                int savedSource2 = GameState.source;
                int savedSlot2 = GameState.slot;
                GameState.source = GameState.id;
                GameState.id = spawned2;
                GameState.slot = spawned2;
                GameState.cell = S.cellOf(GameState.id);
                // Centres the second cell on the first in both axes: each coordinate is source
                // position plus half the source size minus half its own size.
                Scheduler.setPosition(GameState.cell,
                        (int) (Clock.xOf(S, GameState.source) + 2880L * Clock.widthOf(S, GameState.source) / 5760L - 2880L * Clock.widthOf(S, GameState.id) / 5760L),
                        (int) (Clock.yOf(S, GameState.source) + 2880L * Clock.heightOf(S, GameState.source) / 5760L - 2880L * Clock.heightOf(S, GameState.id) / 5760L));
                int changedId = GameState.id;
                // Cue 3 plays only when the new delays differs from the value the map held for
                // this id.
                int n = (Integer) GameState.delays.get(GameState.id);
                int newN = GameState.counters[7];
                GameState.delays.put(GameState.id, new Integer(newN));
                if (n != newN) {
                    GameEngine.current.playCue(3, changedId);
                }
                // Joining the first cell's marks bucket makes the second cell one of its marks,
                // which pauseMotion, settle, stopLinked, pushDown and the move handlers all walk.
                Bucket bucket = (Bucket) GameState.marks.get(GameState.source);
                if (bucket.size > 0) {
                    GameState.marks.put(GameState.source, bucket.clone());
                    bucket = (Bucket) GameState.marks.get(GameState.source);
                }
                bucket.add(GameState.id);
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setLayer(S, GameState.cell, 2880000);
                // velocityY is copied from the first cell, now source, before gravity 28800 is
                // set.
                Scheduler.setVelocityY(GameState.cell, Clock.velocityYOf(S, GameState.source) + 0);
                Scheduler.setGravity(GameState.cell, 28800);
                // Restores in reverse nesting order: the context saved before the second spawn
                // first, then the one saved before the first spawn.
                GameState.id = savedId2;
                GameState.source = savedSource2;
                GameState.slot = savedSlot2;
                GameState.id = savedId1;
                GameState.source = savedSource1;
                GameState.slot = savedSlot1;
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Writes the same formatted number as text into label slots 0 and 1; tickAll uses it to show
     * counters[6] on the list-27 objects.
     */
    public static final void setTimeValue(int nn, long vn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            S.labelsOf(GameState.id).setLabel(0, Integer.toString(TimeConverter.format(vn)));
            S.labelsOf(GameState.id).setLabel(1, Integer.toString(TimeConverter.format(vn)));
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * fn picks the tally that receives vn, 2880 for delays up to 20160 for spans in steps of 2880;
     * any other fn adds nothing. vn is narrowed to int before the add.
     */
    private static void addToCounter(int nn, long fn, long vn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (fn == 2880L) {
                GameState.delays.put(GameState.id, new Integer((int) vn + ((Integer) GameState.delays.get(GameState.id)).intValue()));
            } else if (fn == 5760L) {
                GameState.sizes.put(GameState.id, new Integer((int) vn + ((Integer) GameState.sizes.get(GameState.id)).intValue()));
            } else if (fn == 8640L) {
                GameState.marks.put(GameState.id, new Integer((int) vn + ((Integer) GameState.marks.get(GameState.id)).intValue()));
            } else if (fn == 11520L) {
                GameState.steps.put(GameState.id, new Integer((int) vn + ((Integer) GameState.steps.get(GameState.id)).intValue()));
            } else if (fn == 14400L) {
                GameState.flags.put(GameState.id, new Integer((int) vn + ((Integer) GameState.flags.get(GameState.id)).intValue()));
            } else if (fn == 17280L) {
                GameState.ends.put(GameState.id, new Integer((int) vn + ((Integer) GameState.ends.get(GameState.id)).intValue()));
            } else if (fn == 20160L) {
                GameState.spans.put(GameState.id, new Integer((int) vn + ((Integer) GameState.spans.get(GameState.id)).intValue()));
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Probe that settle runs on each list-22 object. It acts only when this object's values equals
     * fn, its delays equals vn, its steps differs from ln, and the delays of its last marks member
     * (0 when the bucket reports no last) differs from ticks.
     */
    private static void advanceLinked(int nn, long fn, long vn, long ticks, long ln) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            // settle's first pass for a settled object at values 5760 and delays 8640 passes vn
            // 11520, so only a list-22 object at values 5760 and delays 11520 with a different
            // step code and a different mark can match.
            if (((Integer) GameState.values.get(GameState.id)).intValue() == fn && ((Integer) GameState.delays.get(GameState.id)).intValue() == vn
                    && ((Integer) GameState.steps.get(GameState.id)).intValue() != ln && (((Bucket) GameState.marks.get(GameState.id)).last() == -1 ? 0L
                    : ((Integer) GameState.delays.get(((Bucket) GameState.marks.get(GameState.id)).last())).intValue()) != ticks) {
                int changedId = GameState.id;
                int n = (Integer) GameState.flags.get(GameState.id);
                // A hit sets flags to 2880, with cue 4 only if flags held something else.
                GameState.flags.put(GameState.id, new Integer(2880));
                if (n != 2880) {
                    GameEngine.current.playCue(4, changedId);
                }
                // What happens next depends on this object's own last mark m and on ticks, the
                // settled object's mark, which the entry test already made different from m.
                if ((((Bucket) GameState.marks.get(GameState.id)).last() == -1 ? 0L
                        : ((Integer) GameState.delays.get(((Bucket) GameState.marks.get(GameState.id)).last())).intValue()) == 2880L) {
                    // m 2880 with ticks 8640: this object takes step code ln, spawns its own
                    // series through chooseSeries, and each list-29 object queues tier two.
                    if (ticks == 8640L) {
                        int changedId2 = GameState.id;
                        int n2 = (Integer) GameState.steps.get(GameState.id);
                        int newN2 = (int) ln;
                        GameState.steps.put(GameState.id, new Integer(newN2));
                        if (n2 != newN2) {
                            GameEngine.current.playCue(5, changedId2);
                        }
                        // chooseSeries reads steps, so it has to follow the update above to spawn
                        // the series for the new step code.
                        chooseSeries(GameState.id);
                        IdList list = GameBoard.idLists[29];
                        GameBoard.iterDepth[29] += 1;
                        for (int i = 0; i < list.count; i++) {
                            if (list.ids[i] != -1) {
                                GameState.slot = list.ids[i];
                                queueTierTwo(GameState.slot);
                            }
                        }
                        GameBoard.iterDepth[29] -= 1;
                        if (GameBoard.iterDepth[29] < 0) GameBoard.iterDepth[29] = 0;
                        // Putting counters[10] back to 0 tells settle that a probe matched, so its
                        // later probes and the tier-one queue are skipped.
                        GameState.counters[10] = 0;
                    } else {
                        // Otherwise the step code flows the other way: every member of this
                        // object's links bucket, which includes the settled object because settle
                        // added it just before probing, copies this object's steps, with cue 5 on
                        // change.
                        int previousSlot = GameState.slot;
                        Bucket bucket = (Bucket) GameState.links.get(GameState.id);
                        bucket.lock();
                        for (int i = 0; i < bucket.count(); i++) {
                            if (bucket.isSet(i)) {
                                // The chained assignment keeps the member in both slot and
                                // linkedId, and the cue is passed linkedId.
                                int linkedId = GameState.slot = bucket.get(i);
                                int n3 = (Integer) GameState.steps.get(GameState.slot);
                                int newN3 = (Integer) GameState.steps.get(GameState.id);
                                GameState.steps.put(GameState.slot, new Integer(newN3));
                                if (n3 != newN3) {
                                    GameEngine.current.playCue(5, linkedId);
                                }
                            }
                        }
                        bucket.unlock();
                        GameState.slot = previousSlot;
                        // The bucket is walked a second time for chooseSeries, so every member has
                        // its new steps before any series is built from it.
                        Bucket bucket2 = (Bucket) GameState.links.get(GameState.id);
                        bucket2.lock();
                        for (int i = 0; i < bucket2.count(); i++) {
                            if (bucket2.isSet(i)) {
                                GameState.slot = bucket2.get(i);
                                chooseSeries(GameState.slot);
                            }
                        }
                        bucket2.unlock();
                        GameState.slot = previousSlot;
                        IdList list = GameBoard.idLists[29];
                        GameBoard.iterDepth[29] += 1;
                        for (int i = 0; i < list.count; i++) {
                            if (list.ids[i] != -1) {
                                GameState.slot = list.ids[i];
                                queueTierFour(GameState.slot);
                            }
                        }
                        GameBoard.iterDepth[29] -= 1;
                        if (GameBoard.iterDepth[29] < 0) GameBoard.iterDepth[29] = 0;
                        GameState.counters[10] = 0;
                    }
                } else if ((((Bucket) GameState.marks.get(GameState.id)).last() == -1 ? 0L
                        : ((Integer) GameState.delays.get(((Bucket) GameState.marks.get(GameState.id)).last())).intValue()) == 5760L) {
                    // m 5760: ticks 2880 takes ln here and queues tier four, while any other ticks
                    // runs the links path and queues tier three.
                    if (ticks == 2880L) {
                        int changedId2 = GameState.id;
                        int n2 = (Integer) GameState.steps.get(GameState.id);
                        int newN2 = (int) ln;
                        GameState.steps.put(GameState.id, new Integer(newN2));
                        if (n2 != newN2) {
                            GameEngine.current.playCue(5, changedId2);
                        }
                        chooseSeries(GameState.id);
                        IdList list = GameBoard.idLists[29];
                        GameBoard.iterDepth[29] += 1;
                        for (int i = 0; i < list.count; i++) {
                            if (list.ids[i] != -1) {
                                GameState.slot = list.ids[i];
                                queueTierFour(GameState.slot);
                            }
                        }
                        GameBoard.iterDepth[29] -= 1;
                        if (GameBoard.iterDepth[29] < 0) GameBoard.iterDepth[29] = 0;
                        GameState.counters[10] = 0;
                    } else {
                        int previousSlot = GameState.slot;
                        Bucket bucket = (Bucket) GameState.links.get(GameState.id);
                        bucket.lock();
                        for (int i = 0; i < bucket.count(); i++) {
                            if (bucket.isSet(i)) {
                                int linkedId = GameState.slot = bucket.get(i);
                                int n3 = (Integer) GameState.steps.get(GameState.slot);
                                int newN3 = (Integer) GameState.steps.get(GameState.id);
                                GameState.steps.put(GameState.slot, new Integer(newN3));
                                if (n3 != newN3) {
                                    GameEngine.current.playCue(5, linkedId);
                                }
                            }
                        }
                        bucket.unlock();
                        GameState.slot = previousSlot;
                        Bucket bucket2 = (Bucket) GameState.links.get(GameState.id);
                        bucket2.lock();
                        for (int i = 0; i < bucket2.count(); i++) {
                            if (bucket2.isSet(i)) {
                                GameState.slot = bucket2.get(i);
                                chooseSeries(GameState.slot);
                            }
                        }
                        bucket2.unlock();
                        GameState.slot = previousSlot;
                        IdList list = GameBoard.idLists[29];
                        GameBoard.iterDepth[29] += 1;
                        for (int i = 0; i < list.count; i++) {
                            if (list.ids[i] != -1) {
                                GameState.slot = list.ids[i];
                                queueTierThree(GameState.slot);
                            }
                        }
                        GameBoard.iterDepth[29] -= 1;
                        if (GameBoard.iterDepth[29] < 0) GameBoard.iterDepth[29] = 0;
                        GameState.counters[10] = 0;
                    }
                } else if (ticks == 5760L) {
                    int changedId2 = GameState.id;
                    int n2 = (Integer) GameState.steps.get(GameState.id);
                    int newN2 = (int) ln;
                    GameState.steps.put(GameState.id, new Integer(newN2));
                    if (n2 != newN2) {
                        GameEngine.current.playCue(5, changedId2);
                    }
                    chooseSeries(GameState.id);
                    IdList list = GameBoard.idLists[29];
                    GameBoard.iterDepth[29] += 1;
                    for (int i = 0; i < list.count; i++) {
                        if (list.ids[i] != -1) {
                            GameState.slot = list.ids[i];
                            queueTierThree(GameState.slot);
                        }
                    }
                    GameBoard.iterDepth[29] -= 1;
                    if (GameBoard.iterDepth[29] < 0) GameBoard.iterDepth[29] = 0;
                    GameState.counters[10] = 0;
                } else {
                    int previousSlot = GameState.slot;
                    Bucket bucket = (Bucket) GameState.links.get(GameState.id);
                    bucket.lock();
                    for (int i = 0; i < bucket.count(); i++) {
                        if (bucket.isSet(i)) {
                            int linkedId = GameState.slot = bucket.get(i);
                            int n3 = (Integer) GameState.steps.get(GameState.slot);
                            int newN3 = (Integer) GameState.steps.get(GameState.id);
                            GameState.steps.put(GameState.slot, new Integer(newN3));
                            if (n3 != newN3) {
                                GameEngine.current.playCue(5, linkedId);
                            }
                        }
                    }
                    bucket.unlock();
                    GameState.slot = previousSlot;
                    Bucket bucket2 = (Bucket) GameState.links.get(GameState.id);
                    bucket2.lock();
                    for (int i = 0; i < bucket2.count(); i++) {
                        if (bucket2.isSet(i)) {
                            GameState.slot = bucket2.get(i);
                            chooseSeries(GameState.slot);
                        }
                    }
                    bucket2.unlock();
                    GameState.slot = previousSlot;
                    IdList list = GameBoard.idLists[29];
                    GameBoard.iterDepth[29] += 1;
                    for (int i = 0; i < list.count; i++) {
                        if (list.ids[i] != -1) {
                            GameState.slot = list.ids[i];
                            queueTierTwo(GameState.slot);
                        }
                    }
                    GameBoard.iterDepth[29] -= 1;
                    if (GameBoard.iterDepth[29] < 0) GameBoard.iterDepth[29] = 0;
                    GameState.counters[10] = 0;
                }
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Schedules event 8 on the object's own cell after 600, with false as the last argument;
     * handleLevelEvent runs it on list-33 objects when delays is 14400.
     */
    private static void setTierEight(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.schedule(8, GameState.id, GameState.cell.id, 600, false);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Destroys every list-33 object while the list's depth is raised; handleLevelEvent calls it
     * when the object's delays is 2880.
     */
    private static void notifyBatch(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            IdList list = GameBoard.idLists[33];
            GameBoard.iterDepth[33] += 1;
            for (int i = 0; i < list.count; i++) {
                if (list.ids[i] != -1) {
                    GameState.slot = list.ids[i];
                    Scheduler.destroy(S, GameState.slot);
                }
            }
            GameBoard.iterDepth[33] -= 1;
            if (GameBoard.iterDepth[33] < 0) GameBoard.iterDepth[33] = 0;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Destroys every list-37 object; showLevel calls it first, before it spawns anything for the
     * new level.
     */
    private static void notifyBatchB(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            IdList list = GameBoard.idLists[37];
            GameBoard.iterDepth[37] += 1;
            for (int i = 0; i < list.count; i++) {
                if (list.ids[i] != -1) {
                    GameState.slot = list.ids[i];
                    Scheduler.destroy(S, GameState.slot);
                }
            }
            GameBoard.iterDepth[37] -= 1;
            if (GameBoard.iterDepth[37] < 0) GameBoard.iterDepth[37] = 0;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * showLevel calls this on each list-45 object when tt is 17280; the branch taken writes
     * PlatformBridge.labels 47 and 48 into label slots 0 and 1.
     */
    private static void setDisplayIcons(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (2880L == 2880L) {
                S.labelsOf(GameState.id).setLabel(0, PlatformBridge.labels[47]);
                S.labelsOf(GameState.id).setLabel(1, PlatformBridge.labels[48]);
            } else {
                S.labelsOf(GameState.id).setLabel(0, PlatformBridge.labels[45]);
                S.labelsOf(GameState.id).setLabel(1, PlatformBridge.labels[46]);
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Puts the object at the start point for its step code; steps values other than -2880, 2880
     * and 5760 leave it where it is.
     */
    private static void applyStepValues(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (((Integer) GameState.steps.get(GameState.id)).intValue() == -2880L) {
                GameState.cell = S.cellOf(GameState.id);
                // x of minus the width puts the right edge at 0, so the cell starts just off the
                // left side at y 138240.
                Scheduler.setPosition(GameState.cell, (int) (0L - Clock.widthOf(S, GameState.id)), 138240);
            }
            if (((Integer) GameState.steps.get(GameState.id)).intValue() == 2880L) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setPosition(GameState.cell, 691200, 138240);
            }
            if (((Integer) GameState.steps.get(GameState.id)).intValue() == 5760L) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setPosition(GameState.cell, 0, 1152000);
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * abs(steps) 2880 sends sizes to velocityX; anything else, 5760 and 0 included, sends it to
     * velocityY.
     */
    private static void refreshSlotCount(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (Math.abs((long) ((Integer) GameState.steps.get(GameState.id)).intValue()) == 2880L) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setVelocityX(GameState.cell, ((Integer) GameState.sizes.get(GameState.id)).intValue() + 0);
            } else {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setVelocityY(GameState.cell, ((Integer) GameState.sizes.get(GameState.id)).intValue() + 0);
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Same axis choice as refreshSlotCount with sizes negated: sizes 3000 and steps -2880 set
     * velocityX to -3000.
     */
    private static void reduceSlotCount(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (Math.abs((long) ((Integer) GameState.steps.get(GameState.id)).intValue()) == 2880L) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setVelocityX(GameState.cell, (int) (0L - ((Integer) GameState.sizes.get(GameState.id)).intValue()) + 0);
            } else {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setVelocityY(GameState.cell, (int) (0L - ((Integer) GameState.sizes.get(GameState.id)).intValue()) + 0);
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Lays out a bar across the source cell: a renderer-57 cap at its left edge, a second cap at
     * its right edge and eight kinds[1] markers between them with delays rising along the bar;
     * afterwards every list-52 object is hidden for revealUpTo to show again.
     */
    private static void buildSlotSequence(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            int created1 = Renderer.createLayered(57, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, 32, true);
            int savedId1 = GameState.id;
            int savedSource1 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created1;
            GameState.cell = S.cellOf(GameState.id);
            // The left cap keeps the source's x and is centred on it vertically: source y plus
            // half the source height minus half the cap height.
            Scheduler.setPosition(GameState.cell, Clock.xOf(S, GameState.source),
                    (int) (Clock.yOf(S, GameState.source) + 2880L * Clock.heightOf(S, GameState.source) / 5760L - 2880L * Clock.heightOf(S, GameState.id) / 5760L));
            // Stores the left cap's width minus 2880 in the source's delays; the marker loop adds
            // it to the source's x to place the first marker.
            GameState.delays.put(GameState.source, new Integer((int) (Clock.widthOf(S, GameState.id) - 2880L)));
            // The left cap gets delays 28800 and the right cap 288000, below and above every
            // marker value computed in the loop.
            GameState.delays.put(GameState.id, new Integer(28800));
            GameState.id = savedId1;
            GameState.source = savedSource1;
            int created2 = Renderer.createLayered(57, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, 32, true);
            int savedId2 = GameState.id;
            int savedSource2 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created2;
            GameState.cell = S.cellOf(GameState.id);
            // x is source x plus source width minus the cap's width, so the right edges line up.
            Scheduler.setPosition(GameState.cell, (int) ((long) Clock.xOf(S, GameState.source) + Clock.widthOf(S, GameState.source) - Clock.widthOf(S, GameState.id)),
                    (int) (Clock.yOf(S, GameState.source) + 2880L * Clock.heightOf(S, GameState.source) / 5760L - 2880L * Clock.heightOf(S, GameState.id) / 5760L));
            Scheduler.setFlag(S, GameState.cell, 33);
            GameState.delays.put(GameState.id, new Integer(288000));
            GameState.id = savedId2;
            GameState.source = savedSource2;
            // sizes on the source counts markers placed in steps of 2880, 0 to 20160; it drives
            // both the x and the delays of each marker.
            GameState.sizes.put(GameState.id, new Integer(0));
            for (int i = 0; i < 8; i++) {
                int spawned = S.spawn(Cell.create(GameState.kinds[1], 58, 2, 21, 12, Clock.start(), Clock.end(), Integer.MAX_VALUE, null, false));
                int savedId3 = GameState.id;
                int savedSource3 = GameState.source;
                int savedSlot3 = GameState.slot;
                GameState.source = GameState.id;
                GameState.id = spawned;
                GameState.slot = spawned;
                GameState.cell = S.cellOf(GameState.id);
                // Marker i sits at source x + offset + i * marker width, packed edge to edge:
                // width 60 and offset 40 give source x + 40, + 100, + 160 and so on.
                Scheduler.setPosition(GameState.cell,
                        (int) ((long) Clock.xOf(S, GameState.source) + ((Integer) GameState.delays.get(GameState.source)).intValue()
                        + (long) Clock.widthOf(S, GameState.id) * ((Integer) GameState.sizes.get(GameState.source)).intValue() / 2880L),
                        (int) (Clock.yOf(S, GameState.source) + 2880L * Clock.heightOf(S, GameState.source) / 5760L - 2880L * Clock.heightOf(S, GameState.id) / 5760L));
                // delays = (sizes + 5760) * 10, so 57600 for the first marker, 86400 for the
                // second and 259200 for the eighth.
                GameState.delays.put(GameState.id,
                        new Integer((int) ((((Integer) GameState.sizes.get(GameState.source)).intValue() + 5760L) * 28800L / 2880L)));
                GameState.id = savedId3;
                GameState.source = savedSource3;
                GameState.slot = savedSlot3;
                // Incremented on the source after the nested block is restored, so the next marker
                // uses the next index.
                GameState.sizes.put(GameState.id, new Integer(((Integer) GameState.sizes.get(GameState.id)).intValue() + 2880));
            }
            // Hiding comes after every part has been created; revealUpTo later shows list-52
            // objects whose delays is within its limit.
            IdList list = GameBoard.idLists[52];
            GameBoard.iterDepth[52] += 1;
            for (int i = 0; i < list.count; i++) {
                if (list.ids[i] != -1) {
                    GameState.slot = list.ids[i];
                    GameState.cell = S.cellOf(GameState.slot);
                    Scheduler.setVisible(GameState.cell, false);
                }
            }
            GameBoard.iterDepth[52] -= 1;
            if (GameBoard.iterDepth[52] < 0) GameBoard.iterDepth[52] = 0;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Draws timers from Clock after setRange(2880, 8640) and offsets after setRange(2880, 5760),
     * stores both on this object, then hands both to every list-32 object through syncTimers.
     */
    public static final void randomizeSpeeds(int nn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            IntMap timers = GameState.timers;
            int timersId = GameState.id;
            // Each setRange has to come right before its next() call, since the two draws use
            // different ranges.
            Clock.setRange(2880L, 8640L);
            int timerValue = (int) (Clock.next() + 0L);
            timers.put(timersId, new Integer(timerValue));
            IntMap offsets = GameState.offsets;
            int offsetsId = GameState.id;
            Clock.setRange(2880L, 5760L);
            int offsetValue = (int) (Clock.next() + 0L);
            offsets.put(offsetsId, new Integer(offsetValue));
            IdList list = GameBoard.idLists[32];
            GameBoard.iterDepth[32] += 1;
            for (int i = 0; i < list.count; i++) {
                if (list.ids[i] != -1) {
                    GameState.slot = list.ids[i];
                    // Offsets selects the flag in applyDelay (5760 gives flag 9, any other value
                    // flag 5) and timers becomes the delays that updateFlags writes to the members
                    // of the list-32 object's sizes bucket.
                    syncTimers(GameState.slot, ((Integer) GameState.offsets.get(GameState.id)).intValue(),
                            ((Integer) GameState.timers.get(GameState.id)).intValue());
                }
            }
            GameBoard.iterDepth[32] -= 1;
            if (GameBoard.iterDepth[32] < 0) GameBoard.iterDepth[32] = 0;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * tt 2880 sets flag 25; any other tt sets flag 24, the same fallback flag as applyAltModeFlag.
     */
    public static final void applyModeFlag(int nn, long tt) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (tt == 2880L) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setFlag(S, GameState.cell, 25);
            } else {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setFlag(S, GameState.cell, 24);
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * For a list-22 object whose values is above fn: computes rates from vn, adds this object to
     * the links of every list-14 object, sets velocityY 504000 on it and its marks, schedules
     * event 1 on every list-14 object and lowers values by vn.
     */
    private static void markSlot(int nn, long fn, long vn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (((Integer) GameState.values.get(GameState.id)).intValue() > fn) {
                // The rate is 1000 * floor(floor(vn * 2880 * 138240 / 504000) / 2880); for vn 2880
                // the inner quotient is 2275035, dividing by 2880 gives 789, so rates becomes
                // 789000.
                GameState.rates.put(GameState.id, new Integer((int) (2880000L * (2880L * vn * 138240L / 504000L / 2880L) / 2880L)));
                IdList list = GameBoard.idLists[14];
                GameBoard.iterDepth[14] += 1;
                for (int i = 0; i < list.count; i++) {
                    if (list.ids[i] != -1) {
                        GameState.slot = list.ids[i];
                        // Every list-14 object gets this object in its links bucket, using the
                        // same copy-first step as scheduleLinkedSlot; setPhase's zero-total test
                        // reads that bucket afterwards.
                        Bucket bucket = (Bucket) GameState.links.get(GameState.slot);
                        if (bucket.size > 0) {
                            GameState.links.put(GameState.slot, bucket.clone());
                            bucket = (Bucket) GameState.links.get(GameState.slot);
                        }
                        bucket.add(GameState.id);
                    }
                }
                GameBoard.iterDepth[14] -= 1;
                if (GameBoard.iterDepth[14] < 0) GameBoard.iterDepth[14] = 0;
                GameState.cell = S.cellOf(GameState.id);
                // This object and every member of its marks bucket get the same velocityY 504000.
                Scheduler.setVelocityY(GameState.cell, 504000);
                int previousSlot = GameState.slot;
                Bucket bucket = (Bucket) GameState.marks.get(GameState.id);
                bucket.lock();
                for (int i = 0; i < bucket.count(); i++) {
                    if (bucket.isSet(i)) {
                        GameState.slot = bucket.get(i);
                        GameState.cell = S.cellOf(GameState.slot);
                        Scheduler.setVelocityY(GameState.cell, 504000);
                    }
                }
                bucket.unlock();
                GameState.slot = previousSlot;
                IdList list2 = GameBoard.idLists[14];
                GameBoard.iterDepth[14] += 1;
                for (int i = 0; i < list2.count; i++) {
                    if (list2.ids[i] != -1) {
                        GameState.slot = list2.ids[i];
                        GameState.cell = S.cellOf(GameState.slot);
                        // Event 1 goes on each list-14 object's cell, with the delay formatted
                        // from this list-22 object's rates and true as the last argument.
                        Scheduler.schedule(1, GameState.slot, GameState.cell.id, TimeConverter.format((long) ((Integer) GameState.rates.get(GameState.id)).intValue()), true);
                    }
                }
                GameBoard.iterDepth[14] -= 1;
                if (GameBoard.iterDepth[14] < 0) GameBoard.iterDepth[14] = 0;
                // values drops by vn, e.g. 8640 minus 2880 leaves 5760, so a later call with the
                // same fn may no longer pass the test.
                GameState.values.put(GameState.id, new Integer(((Integer) GameState.values.get(GameState.id)).intValue() + (int) (0L - vn)));
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Creates five renderer-23 objects 138240 apart from x 0 to 552960, gives them delays 2880 to
     * 14400 in steps of 2880, and sets each y from counters 0 to 4 with refreshSlotValue's formula
     * 1152000 - 48 * counter.
     */
    public static final void placeColumns(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            int created1 = Renderer.create(23, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, true);
            int savedId1 = GameState.id;
            int savedSource1 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created1;
            Renderer.release(created1);
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setPosition(GameState.cell, 0, (int) (1152000L - 138240L * GameState.counters[0] / 2880L));
            // These delays are the keys refreshSlotValue, accumulateLevels and checkEquals use to
            // pair each object with its counter.
            GameState.delays.put(GameState.id, new Integer(2880));
            GameState.id = savedId1;
            GameState.source = savedSource1;
            int created2 = Renderer.create(23, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, true);
            int savedId2 = GameState.id;
            int savedSource2 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created2;
            Renderer.release(created2);
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setPosition(GameState.cell, 138240, (int) (1152000L - 138240L * GameState.counters[1] / 2880L));
            GameState.delays.put(GameState.id, new Integer(5760));
            GameState.id = savedId2;
            GameState.source = savedSource2;
            int created3 = Renderer.create(23, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, true);
            int savedId3 = GameState.id;
            int savedSource3 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created3;
            Renderer.release(created3);
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setPosition(GameState.cell, 276480, (int) (1152000L - 138240L * GameState.counters[2] / 2880L));
            GameState.delays.put(GameState.id, new Integer(8640));
            GameState.id = savedId3;
            GameState.source = savedSource3;
            int created4 = Renderer.create(23, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, true);
            int savedId4 = GameState.id;
            int savedSource4 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created4;
            Renderer.release(created4);
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setPosition(GameState.cell, 414720, (int) (1152000L - 138240L * GameState.counters[3] / 2880L));
            GameState.delays.put(GameState.id, new Integer(11520));
            GameState.id = savedId4;
            GameState.source = savedSource4;
            int created5 = Renderer.create(23, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, true);
            int savedId5 = GameState.id;
            int savedSource5 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created5;
            Renderer.release(created5);
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setPosition(GameState.cell, 552960, (int) (1152000L - 138240L * GameState.counters[4] / 2880L));
            GameState.delays.put(GameState.id, new Integer(14400));
            GameState.id = savedId5;
            GameState.source = savedSource5;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * tt 2880 steps delays down by 2880 while it is above 2880, tt 0 steps it up while it is below
     * 17280, keeping delays in 2880 to 17280; any other tt, or a value already at the limit,
     * changes nothing and skips showLevel.
     */
    public static final void changeLevel(int nn, long tt) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (((Integer) GameState.delays.get(GameState.id)).intValue() > 2880L && tt == 2880L) {
                GameState.delays.put(GameState.id, new Integer(((Integer) GameState.delays.get(GameState.id)).intValue() - 2880));
                // showLevel gets the updated delays, so it shows the level just entered.
                showLevel(GameState.id, ((Integer) GameState.delays.get(GameState.id)).intValue());
            } else if (((Integer) GameState.delays.get(GameState.id)).intValue() < 17280L && tt == 0L) {
                GameState.delays.put(GameState.id, new Integer(((Integer) GameState.delays.get(GameState.id)).intValue() + 2880));
                showLevel(GameState.id, ((Integer) GameState.delays.get(GameState.id)).intValue());
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Runs applyDelay on nn with ap and then updateFlags on GameState.id, which applyDelay has put
     * back to nn; both narrow their long argument to int.
     */
    private static void syncTimers(int nn, long ap, long aq) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            applyDelay(nn, (int) ap);
            updateFlags(GameState.id, (int) aq);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * When ends is 2880 and counters[8] is 0, sets velocityY 2880000 on the object and on every
     * member of its stages and marks buckets; otherwise nothing changes.
     */
    public static final void pushDown(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (((Integer) GameState.ends.get(GameState.id)).intValue() == 2880L && GameState.counters[8] == 0L) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setVelocityY(GameState.cell, 2880000);
                int previousSlot = GameState.slot;
                Bucket bucket = (Bucket) GameState.stages.get(GameState.id);
                bucket.lock();
                for (int i = 0; i < bucket.count(); i++) {
                    if (bucket.isSet(i)) {
                        GameState.slot = bucket.get(i);
                        GameState.cell = S.cellOf(GameState.slot);
                        Scheduler.setVelocityY(GameState.cell, 2880000);
                    }
                }
                bucket.unlock();
                GameState.slot = previousSlot;
                Bucket bucket2 = (Bucket) GameState.marks.get(GameState.id);
                bucket2.lock();
                for (int i = 0; i < bucket2.count(); i++) {
                    if (bucket2.isSet(i)) {
                        GameState.slot = bucket2.get(i);
                        GameState.cell = S.cellOf(GameState.slot);
                        Scheduler.setVelocityY(GameState.cell, 2880000);
                    }
                }
                bucket2.unlock();
                GameState.slot = previousSlot;
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Clears list-37 objects, spawns the cell for level tt (kinds 4 to 9 for tt 2880 to 17280),
     * updates the counters of the gates in this object's marks or flags buckets for some levels,
     * then refreshes the list-18 labels and list-43 placement from this object's delays.
     */
    public static final void showLevel(int nn, long tt) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            notifyBatchB(nn);
            // tt 2880: marks members get sizes 0, then a kinds[4] cell is spawned with its right
            // edge at 691200 and y 100800.
            if (tt == 2880L) {
                int previousSlot = GameState.slot;
                Bucket bucket = (Bucket) GameState.marks.get(GameState.id);
                bucket.lock();
                for (int i = 0; i < bucket.count(); i++) {
                    if (bucket.isSet(i)) {
                        // The chained assignment puts each member in slot and passes it to
                        // setCounter in one step.
                        setCounter(GameState.slot = bucket.get(i), 0L);
                    }
                }
                bucket.unlock();
                GameState.slot = previousSlot;
                int spawned = S.spawn(Cell.create(GameState.kinds[4], 38, 2, 150, 200, Clock.start(), Clock.end(), Integer.MAX_VALUE, null, false));
                int savedId1 = GameState.id;
                int savedSource1 = GameState.source;
                int savedSlot1 = GameState.slot;
                GameState.source = GameState.id;
                GameState.id = spawned;
                GameState.slot = spawned;
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setPosition(GameState.cell, (int) (691200L - Clock.widthOf(S, GameState.id)), 100800);
                GameState.id = savedId1;
                GameState.source = savedSource1;
                GameState.slot = savedSlot1;
            }
            // tt 5760: the kinds[5] cell is spawned first, then the marks members get sizes 2880.
            if (tt == 5760L) {
                int spawned = S.spawn(Cell.create(GameState.kinds[5], 39, 2, 199, 120, Clock.start(), Clock.end(), Integer.MAX_VALUE, null, false));
                int savedId2 = GameState.id;
                int savedSource2 = GameState.source;
                int savedSlot2 = GameState.slot;
                GameState.source = GameState.id;
                GameState.id = spawned;
                GameState.slot = spawned;
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setPosition(GameState.cell, (int) (691200L - Clock.widthOf(S, GameState.id)), 100800);
                GameState.id = savedId2;
                GameState.source = savedSource2;
                GameState.slot = savedSlot2;
                Bucket bucket = (Bucket) GameState.marks.get(GameState.id);
                bucket.lock();
                for (int i = 0; i < bucket.count(); i++) {
                    if (bucket.isSet(i)) {
                        setCounter(GameState.slot = bucket.get(i), 2880L);
                    }
                }
                bucket.unlock();
                GameState.slot = savedSlot2;
            }
            // tt 8640 and 11520 spawn kinds[6] and kinds[7] cells centred on x 345600 at y 100800
            // and leave the gates alone.
            if (tt == 8640L) {
                int spawned = S.spawn(Cell.create(GameState.kinds[6], 40, 2, 205, 158, Clock.start(), Clock.end(), Integer.MAX_VALUE, null, false));
                int savedId2 = GameState.id;
                int savedSource2 = GameState.source;
                int savedSlot2 = GameState.slot;
                GameState.source = GameState.id;
                GameState.id = spawned;
                GameState.slot = spawned;
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setPosition(GameState.cell, (int) (345600L - 2880L * Clock.widthOf(S, GameState.id) / 5760L), 100800);
                GameState.id = savedId2;
                GameState.source = savedSource2;
                GameState.slot = savedSlot2;
            }
            if (tt == 11520L) {
                int spawned = S.spawn(Cell.create(GameState.kinds[7], 41, 2, 205, 158, Clock.start(), Clock.end(), Integer.MAX_VALUE, null, false));
                int savedId2 = GameState.id;
                int savedSource2 = GameState.source;
                int savedSlot2 = GameState.slot;
                GameState.source = GameState.id;
                GameState.id = spawned;
                GameState.slot = spawned;
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setPosition(GameState.cell, (int) (345600L - 2880L * Clock.widthOf(S, GameState.id) / 5760L), 100800);
                GameState.id = savedId2;
                GameState.source = savedSource2;
                GameState.slot = savedSlot2;
            }
            // tt 14400 also sets sizes 2880 on this object's flags members after the kinds[8]
            // spawn.
            if (tt == 14400L) {
                int spawned = S.spawn(Cell.create(GameState.kinds[8], 42, 2, 205, 158, Clock.start(), Clock.end(), Integer.MAX_VALUE, null, false));
                int savedId2 = GameState.id;
                int savedSource2 = GameState.source;
                int savedSlot2 = GameState.slot;
                GameState.source = GameState.id;
                GameState.id = spawned;
                GameState.slot = spawned;
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setPosition(GameState.cell, (int) (345600L - 2880L * Clock.widthOf(S, GameState.id) / 5760L), 100800);
                GameState.id = savedId2;
                GameState.source = savedSource2;
                GameState.slot = savedSlot2;
                // spawnGates puts one gate in marks at sizes 0 and one in flags at 2880; levels
                // 5760 and 14400 raise them to 2880, and levels 2880 and 17280 lower them to 0.
                Bucket bucket = (Bucket) GameState.flags.get(GameState.id);
                bucket.lock();
                for (int i = 0; i < bucket.count(); i++) {
                    if (bucket.isSet(i)) {
                        setCounter(GameState.slot = bucket.get(i), 2880L);
                    }
                }
                bucket.unlock();
                GameState.slot = savedSlot2;
            }
            // tt 17280 sets flags members to 0, relabels the list-45 objects through
            // setDisplayIcons, then spawns kinds[9] centred like levels 8640 to 14400.
            if (tt == 17280L) {
                int previousSlot = GameState.slot;
                Bucket bucket = (Bucket) GameState.flags.get(GameState.id);
                bucket.lock();
                for (int i = 0; i < bucket.count(); i++) {
                    if (bucket.isSet(i)) {
                        setCounter(GameState.slot = bucket.get(i), 0L);
                    }
                }
                bucket.unlock();
                GameState.slot = previousSlot;
                IdList list = GameBoard.idLists[45];
                GameBoard.iterDepth[45] += 1;
                for (int i = 0; i < list.count; i++) {
                    if (list.ids[i] != -1) {
                        GameState.slot = list.ids[i];
                        setDisplayIcons(GameState.slot);
                    }
                }
                GameBoard.iterDepth[45] -= 1;
                if (GameBoard.iterDepth[45] < 0) GameBoard.iterDepth[45] = 0;
                int spawned = S.spawn(Cell.create(GameState.kinds[9], 47, 2, 205, 158, Clock.start(), Clock.end(), Integer.MAX_VALUE, null, false));
                int savedId2 = GameState.id;
                int savedSource2 = GameState.source;
                int savedSlot2 = GameState.slot;
                GameState.source = GameState.id;
                GameState.id = spawned;
                GameState.slot = spawned;
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setPosition(GameState.cell, (int) (345600L - 2880L * Clock.widthOf(S, GameState.id) / 5760L), 100800);
                GameState.id = savedId2;
                GameState.source = savedSource2;
                GameState.slot = savedSlot2;
            }
            // Both walks pass this object's delays rather than tt; when called from changeLevel
            // the two are the same value.
            IdList list = GameBoard.idLists[18];
            GameBoard.iterDepth[18] += 1;
            for (int i = 0; i < list.count; i++) {
                if (list.ids[i] != -1) {
                    GameState.slot = list.ids[i];
                    setValueLabels(GameState.slot, ((Integer) GameState.delays.get(GameState.id)).intValue());
                }
            }
            GameBoard.iterDepth[18] -= 1;
            if (GameBoard.iterDepth[18] < 0) GameBoard.iterDepth[18] = 0;
            IdList list2 = GameBoard.idLists[43];
            GameBoard.iterDepth[43] += 1;
            for (int i = 0; i < list2.count; i++) {
                if (list2.ids[i] != -1) {
                    GameState.slot = list2.ids[i];
                    placeByLevel(GameState.slot, ((Integer) GameState.delays.get(GameState.id)).intValue());
                }
            }
            GameBoard.iterDepth[43] -= 1;
            if (GameBoard.iterDepth[43] < 0) GameBoard.iterDepth[43] = 0;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Saves velocityY into offsets and gravity into timers, then zeroes both on the object and on
     * every stages and marks member; propagateLinks later writes the saved values back.
     */
    public static final void pauseMotion(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            // Only the owning object's values are saved; its members get the owner's values back
            // from propagateLinks, not their own.
            GameState.offsets.put(GameState.id, new Integer(Clock.velocityYOf(S, GameState.id)));
            GameState.timers.put(GameState.id, new Integer(Clock.gravityOf(S, GameState.id)));
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setVelocityY(GameState.cell, 0);
            int previousSlot = GameState.slot;
            Bucket bucket = (Bucket) GameState.stages.get(GameState.id);
            bucket.lock();
            for (int i = 0; i < bucket.count(); i++) {
                if (bucket.isSet(i)) {
                    GameState.slot = bucket.get(i);
                    GameState.cell = S.cellOf(GameState.slot);
                    Scheduler.setVelocityY(GameState.cell, 0);
                }
            }
            bucket.unlock();
            GameState.slot = previousSlot;
            Bucket bucket2 = (Bucket) GameState.marks.get(GameState.id);
            bucket2.lock();
            for (int i = 0; i < bucket2.count(); i++) {
                if (bucket2.isSet(i)) {
                    GameState.slot = bucket2.get(i);
                    GameState.cell = S.cellOf(GameState.slot);
                    Scheduler.setVelocityY(GameState.cell, 0);
                }
            }
            bucket2.unlock();
            GameState.slot = previousSlot;
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setGravity(GameState.cell, 0);
            int previousSlot2 = GameState.slot;
            Bucket bucket3 = (Bucket) GameState.marks.get(GameState.id);
            bucket3.lock();
            for (int i = 0; i < bucket3.count(); i++) {
                if (bucket3.isSet(i)) {
                    GameState.slot = bucket3.get(i);
                    GameState.cell = S.cellOf(GameState.slot);
                    Scheduler.setGravity(GameState.cell, 0);
                }
            }
            bucket3.unlock();
            GameState.slot = previousSlot2;
            Bucket bucket4 = (Bucket) GameState.stages.get(GameState.id);
            bucket4.lock();
            for (int i = 0; i < bucket4.count(); i++) {
                if (bucket4.isSet(i)) {
                    GameState.slot = bucket4.get(i);
                    GameState.cell = S.cellOf(GameState.slot);
                    Scheduler.setGravity(GameState.cell, 0);
                }
            }
            bucket4.unlock();
            GameState.slot = previousSlot2;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Writes the formatted value into label slots 0 and 3, unlike setTimeValue's slots 0 and 1;
     * showLevel calls it on list-18 objects with the level's delays.
     */
    public static final void setValueLabels(int nn, long tt) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            S.labelsOf(GameState.id).setLabel(0, Integer.toString(TimeConverter.format(tt)));
            S.labelsOf(GameState.id).setLabel(3, Integer.toString(TimeConverter.format(tt)));
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Guarded step one column down: needs delays above 2880, ends 2880 and counters[8] 0, and then
     * applyLowerBound has to leave counters[5] at 2880.
     */
    public static final void moveLeft(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (((Integer) GameState.delays.get(GameState.id)).intValue() > 2880L && ((Integer) GameState.ends.get(GameState.id)).intValue() == 2880L
                    && GameState.counters[8] == 0L) {
                applyLowerBound(GameState.id);
                if (GameState.counters[5] == 2880L) {
                    GameState.cell = S.cellOf(GameState.id);
                    // The object and every stages and marks member move by minus the object's own
                    // width, so the members keep their offsets from it.
                    Scheduler.moveX(GameState.cell, (int) (0L - Clock.widthOf(S, GameState.id)));
                    int previousSlot = GameState.slot;
                    Bucket bucket = (Bucket) GameState.stages.get(GameState.id);
                    bucket.lock();
                    for (int i = 0; i < bucket.count(); i++) {
                        if (bucket.isSet(i)) {
                            GameState.slot = bucket.get(i);
                            GameState.cell = S.cellOf(GameState.slot);
                            Scheduler.moveX(GameState.cell, (int) (0L - Clock.widthOf(S, GameState.id)));
                        }
                    }
                    bucket.unlock();
                    GameState.slot = previousSlot;
                    Bucket bucket2 = (Bucket) GameState.marks.get(GameState.id);
                    bucket2.lock();
                    for (int i = 0; i < bucket2.count(); i++) {
                        if (bucket2.isSet(i)) {
                            GameState.slot = bucket2.get(i);
                            GameState.cell = S.cellOf(GameState.slot);
                            Scheduler.moveX(GameState.cell, (int) (0L - Clock.widthOf(S, GameState.id)));
                        }
                    }
                    bucket2.unlock();
                    GameState.slot = previousSlot;
                    // delays drops by 2880 to name the new column, 8640 becoming 5760, so the next
                    // bound check looks one further down.
                    GameState.delays.put(GameState.id, new Integer(((Integer) GameState.delays.get(GameState.id)).intValue() - 2880));
                }
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * For tt 2880 to 17280 centres the object on x 345600 at a y chosen per level (590400, 518400,
     * 576000, 576000, 633600, 576000) and writes a pair of PlatformBridge labels into slots 0 and
     * 1; any other tt changes nothing.
     */
    public static final void placeByLevel(int nn, long tt) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (tt == 2880L) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setPosition(GameState.cell, (int) (345600L - 2880L * Clock.widthOf(S, GameState.id) / 5760L), 590400);
                S.labelsOf(GameState.id).setLabel(0, PlatformBridge.labels[31]);
                S.labelsOf(GameState.id).setLabel(1, PlatformBridge.labels[32]);
            }
            if (tt == 5760L) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setPosition(GameState.cell, (int) (345600L - 2880L * Clock.widthOf(S, GameState.id) / 5760L), 518400);
                S.labelsOf(GameState.id).setLabel(0, PlatformBridge.labels[33]);
                S.labelsOf(GameState.id).setLabel(1, PlatformBridge.labels[34]);
            }
            if (tt == 8640L) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setPosition(GameState.cell, (int) (345600L - 2880L * Clock.widthOf(S, GameState.id) / 5760L), 576000);
                S.labelsOf(GameState.id).setLabel(0, PlatformBridge.labels[35]);
                S.labelsOf(GameState.id).setLabel(1, PlatformBridge.labels[36]);
            }
            if (tt == 11520L) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setPosition(GameState.cell, (int) (345600L - 2880L * Clock.widthOf(S, GameState.id) / 5760L), 576000);
                S.labelsOf(GameState.id).setLabel(0, PlatformBridge.labels[37]);
                S.labelsOf(GameState.id).setLabel(1, PlatformBridge.labels[38]);
            }
            if (tt == 14400L) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setPosition(GameState.cell, (int) (345600L - 2880L * Clock.widthOf(S, GameState.id) / 5760L), 633600);
                S.labelsOf(GameState.id).setLabel(0, PlatformBridge.labels[39]);
                S.labelsOf(GameState.id).setLabel(1, PlatformBridge.labels[40]);
            }
            if (tt == 17280L) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setPosition(GameState.cell, (int) (345600L - 2880L * Clock.widthOf(S, GameState.id) / 5760L), 576000);
                S.labelsOf(GameState.id).setLabel(0, PlatformBridge.labels[41]);
                S.labelsOf(GameState.id).setLabel(1, PlatformBridge.labels[42]);
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Mirror of moveLeft: needs delays below 14400, ends 2880 and counters[8] 0, and after
     * applyUpperBound allows it, moves the object and its members by plus its width and raises
     * delays by 2880.
     */
    public static final void moveRight(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (((Integer) GameState.delays.get(GameState.id)).intValue() < 14400L && ((Integer) GameState.ends.get(GameState.id)).intValue() == 2880L
                    && GameState.counters[8] == 0L) {
                applyUpperBound(GameState.id);
                if (GameState.counters[5] == 2880L) {
                    GameState.cell = S.cellOf(GameState.id);
                    Scheduler.moveX(GameState.cell, Clock.widthOf(S, GameState.id));
                    int previousSlot = GameState.slot;
                    Bucket bucket = (Bucket) GameState.stages.get(GameState.id);
                    bucket.lock();
                    for (int i = 0; i < bucket.count(); i++) {
                        if (bucket.isSet(i)) {
                            GameState.slot = bucket.get(i);
                            GameState.cell = S.cellOf(GameState.slot);
                            Scheduler.moveX(GameState.cell, Clock.widthOf(S, GameState.id));
                        }
                    }
                    bucket.unlock();
                    GameState.slot = previousSlot;
                    Bucket bucket2 = (Bucket) GameState.marks.get(GameState.id);
                    bucket2.lock();
                    for (int i = 0; i < bucket2.count(); i++) {
                        if (bucket2.isSet(i)) {
                            GameState.slot = bucket2.get(i);
                            GameState.cell = S.cellOf(GameState.slot);
                            Scheduler.moveX(GameState.cell, Clock.widthOf(S, GameState.id));
                        }
                    }
                    bucket2.unlock();
                    GameState.slot = previousSlot;
                    GameState.delays.put(GameState.id, new Integer(((Integer) GameState.delays.get(GameState.id)).intValue() + 2880));
                }
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * tt 2880 sets flag 28; any other tt sets flag 24.
     */
    public static final void applyAltModeFlag(int nn, long tt) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (tt == 2880L) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setFlag(S, GameState.cell, 28);
            } else {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setFlag(S, GameState.cell, 24);
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Ends an object's fall: stops it and its marks, updates its column counter, probes list-22
     * objects for a match, retallies every list-14 object, and then either spawns the next pair or
     * runs setPhase.
     */
    public static final void settle(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            // The object is stopped with zero velocity and halted before its marks are walked.
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setVelocity(GameState.cell, 0, 0);
            Scheduler.halt(GameState.cell);
            int previousSlot = GameState.slot;
            Bucket bucket = (Bucket) GameState.marks.get(GameState.id);
            bucket.lock();
            for (int i = 0; i < bucket.count(); i++) {
                if (bucket.isSet(i)) {
                    GameState.slot = bucket.get(i);
                    GameState.cell = S.cellOf(GameState.slot);
                    Scheduler.setVelocity(GameState.cell, 0, 0);
                    Scheduler.halt(GameState.cell);
                    // Every member is centred with the size of the last marks member: x = object x
                    // + half object width - half that member's width, and y likewise. With an
                    // empty bucket the loop body does not run.
                    Scheduler.setPosition(GameState.cell,
                            (int) (Clock.xOf(S, GameState.id) + 2880L * Clock.widthOf(S, GameState.id) / 5760L - 2880L
                            * (((Bucket) GameState.marks.get(GameState.id)).last() == -1 ? 0 : Clock.widthOf(S, ((Bucket) GameState.marks.get(GameState.id)).last()))
                            / 5760L),
                            (int) (Clock.yOf(S, GameState.id) + 2880L * Clock.heightOf(S, GameState.id) / 5760L - 2880L
                            * (((Bucket) GameState.marks.get(GameState.id)).last() == -1 ? 0 : Clock.heightOf(S, ((Bucket) GameState.marks.get(GameState.id)).last()))
                            / 5760L));
                }
            }
            bucket.unlock();
            GameState.slot = previousSlot;
            // ends 0 closes the guards in pushDown, moveLeft and moveRight, which all need ends
            // 2880.
            GameState.ends.put(GameState.id, new Integer(0));
            // accumulateLevels raises the counter named by delays and copies it into values, so
            // the probes below see the new values.
            accumulateLevels(GameState.id);
            int changedId = GameState.id;
            int n = (Integer) GameState.flags.get(GameState.id);
            // flags becomes 2880, with cue 4 only if it held another value.
            GameState.flags.put(GameState.id, new Integer(2880));
            if (n != 2880) {
                GameEngine.current.playCue(4, changedId);
            }
            // The settled object joins every list-22 object's links bucket before probing, so
            // advanceLinked's links path can reach it; it is removed again once the probes are
            // done.
            IdList list = GameBoard.idLists[22];
            GameBoard.iterDepth[22] += 1;
            for (int i = 0; i < list.count; i++) {
                if (list.ids[i] != -1) {
                    GameState.slot = list.ids[i];
                    Bucket links = (Bucket) GameState.links.get(GameState.slot);
                    if (links.size > 0) {
                        GameState.links.put(GameState.slot, links.clone());
                        links = (Bucket) GameState.links.get(GameState.slot);
                    }
                    links.add(GameState.id);
                }
            }
            GameBoard.iterDepth[22] -= 1;
            if (GameBoard.iterDepth[22] < 0) GameBoard.iterDepth[22] = 0;
            // counters[10] 2880 means no probe has matched yet; any hit in advanceLinked sets it
            // to 0.
            GameState.counters[10] = 2880;
            IdList list2 = GameBoard.idLists[22];
            GameBoard.iterDepth[22] += 1;
            for (int i = 0; i < list2.count; i++) {
                if (list2.ids[i] != -1) {
                    GameState.slot = list2.ids[i];
                    // First probe: same values, delays plus 2880 as moveRight would set; ticks is
                    // the settled object's last mark delays or 0, and ln its steps. Values 5760
                    // and delays 8640 probe for (5760, 11520).
                    advanceLinked(GameState.slot, ((Integer) GameState.values.get(GameState.id)).intValue(),
                            (int) (((Integer) GameState.delays.get(GameState.id)).intValue() + 2880L),
                            (int) (((Bucket) GameState.marks.get(GameState.id)).last() == -1 ? 0L
                            : ((Integer) GameState.delays.get(((Bucket) GameState.marks.get(GameState.id)).last())).intValue()),
                            ((Integer) GameState.steps.get(GameState.id)).intValue());
                }
            }
            GameBoard.iterDepth[22] -= 1;
            if (GameBoard.iterDepth[22] < 0) GameBoard.iterDepth[22] = 0;
            if (GameState.counters[10] == 2880L) {
                IdList list3 = GameBoard.idLists[22];
                GameBoard.iterDepth[22] += 1;
                for (int i = 0; i < list3.count; i++) {
                    if (list3.ids[i] != -1) {
                        GameState.slot = list3.ids[i];
                        // Second probe, only if nothing matched: values minus 2880 with the same
                        // delays, (2880, 8640) in the same example.
                        advanceLinked(GameState.slot, (int) (((Integer) GameState.values.get(GameState.id)).intValue() - 2880L),
                                ((Integer) GameState.delays.get(GameState.id)).intValue(),
                                (int) (((Bucket) GameState.marks.get(GameState.id)).last() == -1 ? 0L
                                : ((Integer) GameState.delays.get(((Bucket) GameState.marks.get(GameState.id)).last())).intValue()),
                                ((Integer) GameState.steps.get(GameState.id)).intValue());
                    }
                }
                GameBoard.iterDepth[22] -= 1;
                if (GameBoard.iterDepth[22] < 0) GameBoard.iterDepth[22] = 0;
                if (GameState.counters[10] == 2880L) {
                    IdList list4 = GameBoard.idLists[22];
                    GameBoard.iterDepth[22] += 1;
                    for (int i = 0; i < list4.count; i++) {
                        if (list4.ids[i] != -1) {
                            GameState.slot = list4.ids[i];
                            // Third probe, only if both missed: same values, delays minus 2880,
                            // (5760, 5760) in the example.
                            advanceLinked(GameState.slot, ((Integer) GameState.values.get(GameState.id)).intValue(),
                                    (int) (((Integer) GameState.delays.get(GameState.id)).intValue() - 2880L),
                                    (int) (((Bucket) GameState.marks.get(GameState.id)).last() == -1 ? 0L
                                    : ((Integer) GameState.delays.get(((Bucket) GameState.marks.get(GameState.id)).last())).intValue()),
                                    ((Integer) GameState.steps.get(GameState.id)).intValue());
                        }
                    }
                    GameBoard.iterDepth[22] -= 1;
                    if (GameBoard.iterDepth[22] < 0) GameBoard.iterDepth[22] = 0;
                }
            }
            // All three probes missed, so each list-29 object queues tier one.
            if (GameState.counters[10] == 2880L) {
                IdList list3 = GameBoard.idLists[29];
                GameBoard.iterDepth[29] += 1;
                for (int i = 0; i < list3.count; i++) {
                    if (list3.ids[i] != -1) {
                        GameState.slot = list3.ids[i];
                        queueTierOne(GameState.slot);
                    }
                }
                GameBoard.iterDepth[29] -= 1;
                if (GameBoard.iterDepth[29] < 0) GameBoard.iterDepth[29] = 0;
            }
            // Undoes the links added before probing, with the same copy-first step, so later
            // markSlot and setPhase calls do not see the settled object there.
            IdList list5 = GameBoard.idLists[22];
            GameBoard.iterDepth[22] += 1;
            for (int i = 0; i < list5.count; i++) {
                if (list5.ids[i] != -1) {
                    GameState.slot = list5.ids[i];
                    Bucket links = (Bucket) GameState.links.get(GameState.slot);
                    if (links.size > 0) {
                        GameState.links.put(GameState.slot, links.clone());
                        links = (Bucket) GameState.links.get(GameState.slot);
                    }
                    links.remove(GameState.id);
                }
            }
            GameBoard.iterDepth[22] -= 1;
            if (GameBoard.iterDepth[22] < 0) GameBoard.iterDepth[22] = 0;
            // tickAll runs for every list-14 object after the links are removed and leaves
            // counters[5] holding the match count of the last one walked.
            IdList list6 = GameBoard.idLists[14];
            GameBoard.iterDepth[14] += 1;
            for (int i = 0; i < list6.count; i++) {
                if (list6.ids[i] != -1) {
                    GameState.slot = list6.ids[i];
                    tickAll(GameState.slot);
                }
            }
            GameBoard.iterDepth[14] -= 1;
            if (GameBoard.iterDepth[14] < 0) GameBoard.iterDepth[14] = 0;
            // No match spawns the next pair through spawnLinkedPair; one or more matches run
            // setPhase instead.
            if (GameState.counters[5] == 0L) {
                IdList list7 = GameBoard.idLists[14];
                GameBoard.iterDepth[14] += 1;
                for (int i = 0; i < list7.count; i++) {
                    if (list7.ids[i] != -1) {
                        GameState.slot = list7.ids[i];
                        spawnLinkedPair(GameState.slot);
                    }
                }
                GameBoard.iterDepth[14] -= 1;
                if (GameBoard.iterDepth[14] < 0) GameBoard.iterDepth[14] = 0;
            } else {
                IdList list7 = GameBoard.idLists[14];
                GameBoard.iterDepth[14] += 1;
                for (int i = 0; i < list7.count; i++) {
                    if (list7.ids[i] != -1) {
                        GameState.slot = list7.ids[i];
                        setPhase(GameState.slot);
                    }
                }
                GameBoard.iterDepth[14] -= 1;
                if (GameBoard.iterDepth[14] < 0) GameBoard.iterDepth[14] = 0;
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Shows each list-52 object whose delays is at most tt; with buildSlotSequence's markers this
     * reveals them in order as tt grows. tt 288000 also loads the scene formatted from 5760.
     */
    public static final void revealUpTo(int nn, long tt) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            IdList list = GameBoard.idLists[52];
            GameBoard.iterDepth[52] += 1;
            for (int i = 0; i < list.count; i++) {
                if (list.ids[i] != -1) {
                    GameState.slot = list.ids[i];
                    // tt is narrowed to int for the comparison; refreshIfBelow only ever makes
                    // objects visible, so a later call with a smaller tt does not hide parts shown
                    // before.
                    refreshIfBelow(GameState.slot, (int) tt);
                }
            }
            GameBoard.iterDepth[52] -= 1;
            if (GameBoard.iterDepth[52] < 0) GameBoard.iterDepth[52] = 0;
            if (tt == 288000L) {
                GameEngine.current.loadScene(TimeConverter.format(5760L), false);
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Zeroes velocity on the object and its marks members only; unlike settle it calls no halt and
     * leaves gravity, positions, counters and tallies as they are.
     */
    public static final void stopLinked(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setVelocity(GameState.cell, 0, 0);
            int previousSlot = GameState.slot;
            Bucket bucket = (Bucket) GameState.marks.get(GameState.id);
            bucket.lock();
            for (int i = 0; i < bucket.count(); i++) {
                if (bucket.isSet(i)) {
                    GameState.slot = bucket.get(i);
                    GameState.cell = S.cellOf(GameState.slot);
                    Scheduler.setVelocity(GameState.cell, 0, 0);
                }
            }
            bucket.unlock();
            GameState.slot = previousSlot;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Creates a renderer-28 marker and launches it from a height set by vn through adjustBase; it
     * gets default times when the current tally has already matched at least once before.
     */
    private static void scheduleEnd(int nn, long vn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            int created = Renderer.create(28, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, true);
            int savedId1 = GameState.id;
            int savedSource1 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created;
            Renderer.release(created);
            // adjustBase centres the marker on x 345600 with y from vn and gives it negative
            // velocityY and gravity.
            adjustBase(GameState.id, (int) vn);
            // stages of the source counts matches so far in this tickAll call: the first match
            // leaves it at 2880 and fails the test, a second match brings 5760 and passes.
            if (((Integer) GameState.stages.get(GameState.source)).intValue() > 2880L) {
                setDefaultTimes(GameState.id);
            }
            GameState.id = savedId1;
            GameState.source = savedSource1;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Steps 2880 sets flag 7; any other steps value, 0 included, sets flag 8.
     */
    public static final void applyStepState(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (((Integer) GameState.steps.get(GameState.id)).intValue() == 2880L) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setFlag(S, GameState.cell, 7);
            } else {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setFlag(S, GameState.cell, 8);
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * chooseSeries runs before destroy, so the series spawns from the object's position while it
     * still exists; objects whose values is not vn are left alone.
     */
    private static void triggerMatch(int nn, long vn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (((Integer) GameState.values.get(GameState.id)).intValue() == vn) {
                chooseSeries(GameState.id);
                Scheduler.destroy(S, GameState.id);
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Cancels queue entries 5, 3, 4, 6 and 7, the ones queued by tiers six, four, three, two and
     * one; tier five's entry 2 and queueIfIdle's entry 1 are left.
     */
    public static final void cancelEffects(int nn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            Scheduler.cancel(5);
            Scheduler.cancel(3);
            Scheduler.cancel(4);
            Scheduler.cancel(6);
            Scheduler.cancel(7);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * vn 2880 gives flag 5 and steps 2880, any other vn flag 9 and steps 5760, with cue 5 only
     * when steps changes; applyDelay uses the same flags but keys on 5760 instead.
     */
    private static void setLevel(int nn, long vn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (vn == 2880L) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setFlag(S, GameState.cell, 5);
                int changedId = GameState.id;
                int n = (Integer) GameState.steps.get(GameState.id);
                GameState.steps.put(GameState.id, new Integer(2880));
                if (n != 2880) {
                    GameEngine.current.playCue(5, changedId);
                }
            } else {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setFlag(S, GameState.cell, 9);
                int changedId = GameState.id;
                int n = (Integer) GameState.steps.get(GameState.id);
                GameState.steps.put(GameState.id, new Integer(5760));
                if (n != 5760) {
                    GameEngine.current.playCue(5, changedId);
                }
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Queues entry 5 with 29, 0 and false, the entry cancelEffects lists first.
     */
    public static final void queueTierSix(int nn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            Scheduler.queue(5, 29, 0, false);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Stores this object's y in counters[5] only on an exact delays match; without a match
     * counters[5] keeps its value, which applyLowerBound and applyUpperBound then compare as it
     * stands.
     */
    private static void checkEquals(int nn, long dn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (((Integer) GameState.delays.get(GameState.id)).intValue() == dn) {
                GameState.counters[5] = Clock.yOf(S, GameState.id);
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Sets flag 2, destroys every list-36 object, resets the object's labels, delays and sizes,
     * and builds three rows under it with setPlatforms values 2880, 5760 and 8640.
     */
    public static final void buildRow(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setFlag(S, GameState.cell, 2);
            IdList list = GameBoard.idLists[36];
            GameBoard.iterDepth[36] += 1;
            for (int i = 0; i < list.count; i++) {
                if (list.ids[i] != -1) {
                    GameState.slot = list.ids[i];
                    Scheduler.destroy(S, GameState.slot);
                }
            }
            GameBoard.iterDepth[36] -= 1;
            if (GameBoard.iterDepth[36] < 0) GameBoard.iterDepth[36] = 0;
            S.labelsOf(GameState.id).setLabel(0, PlatformBridge.labels[11]);
            S.labelsOf(GameState.id).setLabel(1, PlatformBridge.labels[12]);
            // Both are cleared before the loop because sizes drives the row offsets; a leftover
            // value would push every row down.
            GameState.delays.put(GameState.id, new Integer(0));
            GameState.sizes.put(GameState.id, new Integer(0));
            // Rows use multipliers 0, 1 and 2 in the same y formula as buildTierSequence, so the
            // first row sits at source y + 66240.
            for (int i = 0; i < 3; i++) {
                int createdRow = Renderer.createLayered(34, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, 24, true);
                int savedId1 = GameState.id;
                int savedSource1 = GameState.source;
                GameState.source = GameState.id;
                GameState.id = createdRow;
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setPosition(GameState.cell,
                        (int) (Clock.xOf(S, GameState.source) + 2880L * Clock.widthOf(S, GameState.source) / 5760L - 2880L * Clock.widthOf(S, GameState.id) / 5760L),
                        (int) (Clock.yOf(S, GameState.source) + 66240L
                        + ((Integer) GameState.sizes.get(GameState.source)).intValue() * (Clock.heightOf(S, GameState.id) + 28800L) / 2880L));
                // setPlatforms gets sizes + 2880; only 5760 and 8640 have labels there, so the
                // first row keeps the labels it was created with.
                setPlatforms(GameState.id, (int) (((Integer) GameState.sizes.get(GameState.source)).intValue() + 2880L));
                GameState.id = savedId1;
                GameState.source = savedSource1;
                GameState.sizes.put(GameState.id, new Integer(((Integer) GameState.sizes.get(GameState.id)).intValue() + 2880));
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * x centres the object on 345600; y = 1152000 - 48 * (dn - 1440) - half the height, so dn 2880
     * and height 20000 give 1152000 - 69120 - 10000 = 1072880.
     */
    private static void adjustBase(int nn, long dn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setPosition(GameState.cell, (int) (345600L - 2880L * Clock.widthOf(S, GameState.id) / 5760L),
                    (int) (1152000L - (dn - 1440L) * 138240L / 2880L - 2880L * Clock.heightOf(S, GameState.id) / 5760L));
            // The marker starts with velocityY -864000 and gravity -144000, both negative.
            Scheduler.setVelocityY(GameState.cell, -864000);
            Scheduler.setGravity(GameState.cell, -144000);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Destroys every list-34 object and then every list-35 object; handleLevelEvent, handleStage
     * and the level-17280 rebuild all call it.
     */
    public static final void clearBatches(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            IdList list = GameBoard.idLists[34];
            GameBoard.iterDepth[34] += 1;
            for (int i = 0; i < list.count; i++) {
                if (list.ids[i] != -1) {
                    GameState.slot = list.ids[i];
                    Scheduler.destroy(S, GameState.slot);
                }
            }
            GameBoard.iterDepth[34] -= 1;
            if (GameBoard.iterDepth[34] < 0) GameBoard.iterDepth[34] = 0;
            IdList list2 = GameBoard.idLists[35];
            GameBoard.iterDepth[35] += 1;
            for (int i = 0; i < list2.count; i++) {
                if (list2.ids[i] != -1) {
                    GameState.slot = list2.ids[i];
                    Scheduler.destroy(S, GameState.slot);
                }
            }
            GameBoard.iterDepth[35] -= 1;
            if (GameBoard.iterDepth[35] < 0) GameBoard.iterDepth[35] = 0;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Makes the object visible first, then sets flag 9 for dn 5760 and flag 5 for any other value.
     */
    private static void applyDelay(int nn, long dn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setVisible(GameState.cell, true);
            if (dn == 5760L) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setFlag(S, GameState.cell, 9);
            } else {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setFlag(S, GameState.cell, 5);
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Chooses what to do with the list-33 objects, and for one case lists 31, 14 and 22 too, from
     * this object's delays.
     */
    public static final void handleLevelEvent(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            // delays 2880: clears lists 33, 34 and 35, sets flag 24 on list-31 objects, schedules
            // event 2 after 200 on list-14 objects and brings back saved motion on list-22
            // objects.
            if (((Integer) GameState.delays.get(GameState.id)).intValue() == 2880L) {
                notifyBatch(GameState.id);
                // the dialog's rows and their touch areas go with it
                clearBatches(GameState.id);
                IdList list = GameBoard.idLists[31];
                GameBoard.iterDepth[31] += 1;
                for (int i = 0; i < list.count; i++) {
                    if (list.ids[i] != -1) {
                        GameState.slot = list.ids[i];
                        GameState.cell = S.cellOf(GameState.slot);
                        Scheduler.setFlag(S, GameState.cell, 24);
                    }
                }
                GameBoard.iterDepth[31] -= 1;
                if (GameBoard.iterDepth[31] < 0) GameBoard.iterDepth[31] = 0;
                IdList list2 = GameBoard.idLists[14];
                GameBoard.iterDepth[14] += 1;
                for (int i = 0; i < list2.count; i++) {
                    if (list2.ids[i] != -1) {
                        GameState.slot = list2.ids[i];
                        GameState.cell = S.cellOf(GameState.slot);
                        Scheduler.schedule(2, GameState.slot, GameState.cell.id, 200, false);
                    }
                }
                GameBoard.iterDepth[14] -= 1;
                if (GameBoard.iterDepth[14] < 0) GameBoard.iterDepth[14] = 0;
                IdList list3 = GameBoard.idLists[22];
                GameBoard.iterDepth[22] += 1;
                for (int i = 0; i < list3.count; i++) {
                    if (list3.ids[i] != -1) {
                        GameState.slot = list3.ids[i];
                        // propagateLinks writes back offsets and timers as last stored, by
                        // pauseMotion or randomizeSpeeds, to each list-22 object and its members.
                        propagateLinks(GameState.slot);
                    }
                }
                GameBoard.iterDepth[22] -= 1;
                if (GameBoard.iterDepth[22] < 0) GameBoard.iterDepth[22] = 0;
            } else if (((Integer) GameState.delays.get(GameState.id)).intValue() != 5760L
                    && ((Integer) GameState.delays.get(GameState.id)).intValue() != 8640L) {
                if (((Integer) GameState.delays.get(GameState.id)).intValue() == 14400L) {
                    IdList list = GameBoard.idLists[33];
                    GameBoard.iterDepth[33] += 1;
                    for (int i = 0; i < list.count; i++) {
                        if (list.ids[i] != -1) {
                            GameState.slot = list.ids[i];
                            setTierEight(GameState.slot);
                        }
                    }
                    GameBoard.iterDepth[33] -= 1;
                    if (GameBoard.iterDepth[33] < 0) GameBoard.iterDepth[33] = 0;
                } else if (((Integer) GameState.delays.get(GameState.id)).intValue() == 17280L) {
                    IdList list = GameBoard.idLists[33];
                    GameBoard.iterDepth[33] += 1;
                    for (int i = 0; i < list.count; i++) {
                        if (list.ids[i] != -1) {
                            GameState.slot = list.ids[i];
                            clearBatches(GameState.slot);
                        }
                    }
                    GameBoard.iterDepth[33] -= 1;
                    if (GameBoard.iterDepth[33] < 0) GameBoard.iterDepth[33] = 0;
                    // The rebuild walks list 33 a second time, so every list-33 object has been
                    // cleared before any of them builds new rows.
                    IdList list2 = GameBoard.idLists[33];
                    GameBoard.iterDepth[33] += 1;
                    for (int i = 0; i < list2.count; i++) {
                        if (list2.ids[i] != -1) {
                            GameState.slot = list2.ids[i];
                            buildRow(GameState.slot);
                        }
                    }
                    GameBoard.iterDepth[33] -= 1;
                    if (GameBoard.iterDepth[33] < 0) GameBoard.iterDepth[33] = 0;
                }
            } else {
                IdList list = GameBoard.idLists[33];
                GameBoard.iterDepth[33] += 1;
                for (int i = 0; i < list.count; i++) {
                    if (list.ids[i] != -1) {
                        GameState.slot = list.ids[i];
                        handleStage(GameState.slot, ((Integer) GameState.delays.get(GameState.id)).intValue());
                    }
                }
                GameBoard.iterDepth[33] -= 1;
                if (GameBoard.iterDepth[33] < 0) GameBoard.iterDepth[33] = 0;
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * For each member of this object's sizes bucket sets delays to dn, with cue 2 when it changes,
     * then makes each member visible in a second walk of the same bucket.
     */
    private static void updateFlags(int nn, long dn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            int previousSlot = GameState.slot;
            Bucket bucket = (Bucket) GameState.sizes.get(GameState.id);
            bucket.lock();
            for (int i = 0; i < bucket.count(); i++) {
                if (bucket.isSet(i)) {
                    int linkedId = GameState.slot = bucket.get(i);
                    int n = (Integer) GameState.delays.get(GameState.slot);
                    int newN = (int) dn;
                    GameState.delays.put(GameState.slot, new Integer(newN));
                    if (n != newN) {
                        GameEngine.current.playCue(2, linkedId);
                    }
                }
            }
            bucket.unlock();
            GameState.slot = previousSlot;
            Bucket bucket2 = (Bucket) GameState.sizes.get(GameState.id);
            bucket2.lock();
            for (int i = 0; i < bucket2.count(); i++) {
                if (bucket2.isSet(i)) {
                    GameState.slot = bucket2.get(i);
                    GameState.cell = S.cellOf(GameState.slot);
                    Scheduler.setVisible(GameState.cell, true);
                }
            }
            bucket2.unlock();
            GameState.slot = previousSlot;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Loads the scene formatted from 8640 with false, the same call revealUpTo makes with 5760.
     */
    public static final void playEndTrack(int nn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            GameEngine.current.loadScene(TimeConverter.format(8640L), false);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * clearBatches runs before delays is set and buildTierSequence builds, so list-34 and list-35
     * objects are destroyed before the new header and rows exist.
     */
    private static void handleStage(int nn, long dn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            clearBatches(nn);
            GameState.delays.put(GameState.id, new Integer((int) dn));
            buildTierSequence(GameState.id);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Creates two renderer-46 gates: the first at (43200, 915840) with delays 2880 in the source's
     * marks bucket, the second with its right edge at 648000 and delays 0 in the source's flags
     * bucket.
     */
    public static final void spawnGates(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            int created1 = Renderer.createLayered(46, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, 27, true);
            int savedId1 = GameState.id;
            int savedSource1 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created1;
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setPosition(GameState.cell, 43200, 915840);
            // setZero 2880 stores delays 2880 only; setZero 0 below also sets flag 29.
            setZero(GameState.id, 2880L);
            Bucket bucket = (Bucket) GameState.marks.get(GameState.source);
            if (bucket.size > 0) {
                GameState.marks.put(GameState.source, bucket.clone());
                bucket = (Bucket) GameState.marks.get(GameState.source);
            }
            bucket.add(GameState.id);
            // The marks gate starts at sizes 0 and the flags gate at 2880; showLevel changes both
            // per level.
            setCounter(GameState.id, 0L);
            GameState.id = savedId1;
            GameState.source = savedSource1;
            int created2 = Renderer.createLayered(46, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, 27, true);
            int savedId2 = GameState.id;
            int savedSource2 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created2;
            GameState.cell = S.cellOf(GameState.id);
            // x is 648000 minus the gate's width, so its right edge is at 648000.
            Scheduler.setPosition(GameState.cell, (int) (648000L - Clock.widthOf(S, GameState.id)), 915840);
            setZero(GameState.id, 0L);
            Bucket bucket2 = (Bucket) GameState.flags.get(GameState.source);
            if (bucket2.size > 0) {
                GameState.flags.put(GameState.source, bucket2.clone());
                bucket2 = (Bucket) GameState.flags.get(GameState.source);
            }
            bucket2.add(GameState.id);
            setCounter(GameState.id, 2880L);
            GameState.id = savedId2;
            GameState.source = savedSource2;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Stores vn as the row's delays, sets labels for vn 5760, 8640, 14400 or 17280 (slot 1 first,
     * then slot 0), and gives the row a renderer-35 object centred on it whose sizes bucket holds
     * the row id.
     */
    private static void setPlatforms(int nn, long vn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            GameState.delays.put(GameState.id, new Integer((int) vn));
            if (vn == 5760L) {
                S.labelsOf(GameState.id).setLabel(1, PlatformBridge.labels[15]);
                S.labelsOf(GameState.id).setLabel(0, PlatformBridge.labels[16]);
            }
            if (vn == 8640L) {
                S.labelsOf(GameState.id).setLabel(1, PlatformBridge.labels[17]);
                S.labelsOf(GameState.id).setLabel(0, PlatformBridge.labels[18]);
            }
            if (vn == 14400L) {
                S.labelsOf(GameState.id).setLabel(1, PlatformBridge.labels[19]);
                S.labelsOf(GameState.id).setLabel(0, PlatformBridge.labels[20]);
            }
            if (vn == 17280L) {
                S.labelsOf(GameState.id).setLabel(1, PlatformBridge.labels[21]);
                S.labelsOf(GameState.id).setLabel(0, PlatformBridge.labels[22]);
            }
            int created = Renderer.create(35, Clock.start(), Clock.end(), Integer.MAX_VALUE, false, true);
            int savedId1 = GameState.id;
            int savedSource1 = GameState.source;
            GameState.source = GameState.id;
            GameState.id = created;
            Renderer.release(created);
            GameState.cell = S.cellOf(GameState.id);
            // Centred on the row in both axes: row position plus half the row size minus half its
            // own size.
            Scheduler.setPosition(GameState.cell,
                    (int) (Clock.xOf(S, GameState.source) + 2880L * Clock.widthOf(S, GameState.source) / 5760L - 2880L * Clock.widthOf(S, GameState.id) / 5760L),
                    (int) (Clock.yOf(S, GameState.source) + 2880L * Clock.heightOf(S, GameState.source) / 5760L - 2880L * Clock.heightOf(S, GameState.id) / 5760L));
            Bucket bucket = (Bucket) GameState.sizes.get(GameState.id);
            if (bucket.size > 0) {
                GameState.sizes.put(GameState.id, bucket.clone());
                bucket = (Bucket) GameState.sizes.get(GameState.id);
            }
            bucket.add(GameState.source);
            GameState.id = savedId1;
            GameState.source = savedSource1;
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Writes PlatformBridge.labels 43 and 44 into label slots 0 and 1.
     */
    public static final void setFinalLabels(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            S.labelsOf(GameState.id).setLabel(0, PlatformBridge.labels[43]);
            S.labelsOf(GameState.id).setLabel(1, PlatformBridge.labels[44]);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Stores dn as delays and sets flag 29 only when dn is 0; spawnGates uses it for its second
     * gate.
     */
    private static void setZero(int nn, long dn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            GameState.delays.put(GameState.id, new Integer((int) dn));
            if (dn == 0L) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setFlag(S, GameState.cell, 29);
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Queues entry 1 with 44 only when Scheduler.isReady() returns false; when it returns true
     * nothing is queued.
     */
    public static final void queueIfIdle(int nn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (Scheduler.isReady()) {
                GameState.counters[9] = GameState.counters[9];
            } else {
                Scheduler.queue(1, 44, 0, false);
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Sets sizes to vn and plays cue 1 with nn only when the value changes, so repeated calls with
     * the same value stay silent.
     */
    private static void setCounter(int nn, long vn) {
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            int n = (Integer) GameState.sizes.get(GameState.id);
            int newN = (int) vn;
            GameState.sizes.put(GameState.id, new Integer(newN));
            if (n != newN) {
                GameEngine.current.playCue(1, nn);
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * delays 2880 sets flag 30; any other delays value sets flag 31.
     */
    public static final void applyDelayFlag(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (((Integer) GameState.delays.get(GameState.id)).intValue() == 2880L) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setFlag(S, GameState.cell, 30);
            } else {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setFlag(S, GameState.cell, 31);
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * The test is inclusive: with dn 57600, objects with delays 28800 and 57600 become visible but
     * not 86400. Objects above dn are not hidden.
     */
    private static void refreshIfBelow(int nn, long dn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (((Integer) GameState.delays.get(GameState.id)).intValue() <= dn) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setVisible(GameState.cell, true);
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * delays 2880 sets flag 27; any other value sets flag 29, the flag setZero sets for delays 0.
     */
    public static final void applyToggleFlag(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            if (((Integer) GameState.delays.get(GameState.id)).intValue() == 2880L) {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setFlag(S, GameState.cell, 27);
            } else {
                GameState.cell = S.cellOf(GameState.id);
                Scheduler.setFlag(S, GameState.cell, 29);
            }
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Sets flag 25, the same flag as applyResumeFlag and applyModeFlag with tt 2880.
     */
    public static final void applyRestFlag(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setFlag(S, GameState.cell, 25);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Schedules event 11 on the object's own cell after 500, with false as the last argument.
     */
    public static final void scheduleEffect(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.schedule(11, GameState.id, GameState.cell.id, 500, false);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Sets flag 4, the same flag refreshBase sets.
     */
    public static final void applyStartFlag(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setFlag(S, GameState.cell, 4);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Sets flag 25, the same flag as applyRestFlag.
     */
    public static final void applyResumeFlag(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.setFlag(S, GameState.cell, 25);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }

    /**
     * Schedules event 12 on the object's own cell after 500; unlike scheduleEffect it passes true
     * as the last argument.
     */
    public static final void scheduleBonusEffect(int nn) {
        GameBoard S = GameEngine.current.board;
        int savedId = GameState.id;
        int savedSlot = GameState.slot;
        IdList savedPending = GameState.pending;
        GameState.id = nn;
        {
            GameState.cell = S.cellOf(GameState.id);
            Scheduler.schedule(12, GameState.id, GameState.cell.id, 500, true);
            GameState.id = savedId;
            GameState.slot = savedSlot;
            GameState.pending = savedPending;
        }
    }
}
