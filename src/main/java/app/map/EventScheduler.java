/*
 * Tracks an overlap state for pairs of cells taken from pairs of board id lists, frame by frame,
 * and runs game actions when a pair starts or stops overlapping. Each update first applies queued
 * pair removals. It then runs up to three phases, each walking an outer list against an inner list
 * and calling resolveState for every eligible pair. resolveState reads last frame's states from
 * activeMap and writes this frame's into nextMap, and update swaps the two maps at the end.
 * packPair builds the pair keys shared by all maps and the removal queue. All state lives in
 * static fields assigned by the constructor, and the static methods use them directly.
 */
package app.map;

import app.map.core.Bucket;
import app.map.core.Cell;
import app.map.core.Clock;
import app.map.core.GameState;
import app.map.core.IdList;
import app.map.core.IntEnumerator;
import app.map.core.IntMap;
import app.map.core.Ratios;
import app.map.core.Scheduler;
import app.map.core.TimeListener;

import java.util.Enumeration;

public final class EventScheduler implements TimeListener {

    /**
     * Lock object.
     */
    private static Object lock = new Object();

    /**
     * Only used instance of EventScheduler is stored here.
     */
    private static EventScheduler instance = null;

    /**
     * @see GameEngine
     */
    private GameEngine context;

    /**
     * @see GameBoard
     */
    private GameBoard board;

    /**
     * Outer list of the current phase.
     */
    private static IdList unitList;

    /**
     * Inner list of the current phase; each of its ids is paired with the current outer id.
     */
    private static IdList candidateList;

    /**
     * Time passed. Does not stop.
     */
    private static int elapsedTime = 0;

    /**
     * Current state of each pair.
     */
    private static IntMap activeMap;

    /**
     * States of the pairs for the next frame. Swapped with activeMap every frame.
     */
    private static IntMap nextMap;

    /**
     * Counters of pairs.
     */
    private static IntMap countMap;

    /**
     * Pairs pending removal.
     */
    private static IdList removalList;

    /**
     * The five pair states are compared by reference with ==, not by value, so the maps must only
     * hold these exact objects; new Integer makes each one distinct from any other Integer of
     * equal value. As nextState uses them, stateIdle means not overlapping, stateA overlap began
     * this frame, stateC overlap continues and stateB overlap ended this frame; nextState never
     * returns stateD.
     */
    private static Integer stateIdle = new Integer(1),
            stateA = new Integer(2),
            stateB = new Integer(3),
            stateC = new Integer(4),
            stateD = new Integer(5);

    /**
     * Walk state shared by the three phases. index, innerIndex and subIndex are the loop counters,
     * cursor and targetList are the lists of the innermost walk, and savedX holds
     * GameState.targetId while the third phase overwrites it. Because these are static fields, a
     * phase started while another is walking would overwrite its counters.
     */
    private static Bucket cursor;
    private static int savedX, index, innerIndex, subIndex;
    private static IdList targetList;
    /**
     * Pairs listed here get 100 added to their countMap entry near the end of update, after which
     * the set is emptied.
     */
    private static IntMap changedSet;

    /**
     * Constructor.
     *
     * @param context
     */
    public EventScheduler(GameEngine context, GameBoard board) {
        this.board = board;
        this.context = context;

        activeMap = new IntMap(100, 100);
        countMap = new IntMap(100, 100);
        nextMap = new IntMap(100, 100);
        removalList = new IdList();
        changedSet = new IntMap();

        // A second construction throws, and getInstance returns the first object. The maps above
        // are static, so every static method uses the ones assigned here.
        if (instance == null) {
            instance = this;
        } else {
            throw new RuntimeException("Only one instance is allowed");
        }
    }

    /**
     * Packs a pair of ids into an <code>int</code>: the smaller id goes to bits [31:17],
     * the larger one to bits [16:1]; bit 0 is always 0.
     *
     * @param id1
     * @param id2
     */
    private static int packPair(int id1, int id2) {
        // Ordering the ids by size makes the key independent of argument order, so visits of (a,b)
        // and (b,a) share one entry. Example: packPair(5, 3) gives 5 << 1 = 10 plus 3 << 17 =
        // 393216, for a total of 393226, the same as packPair(3, 5).
        int bucketA = Math.max(id1, id2);
        int bucketB = Math.min(id1, id2);
        int result = 0;

        // Keys stay distinct and unpackable only while the larger id is below 65536 and the
        // smaller is below 32768.
        result += bucketA << 1;
        result += bucketB << 17;

        return result;
    }

    /**
     * Decides current state of intersection depending on overlapping state
     * and previous states and counters.
     *
     * @param id1
     * @param id2
     * @return Identifier of state as immutable wrapper.
     */
    private static Integer resolveState(GameBoard board, int id1, int id2) {
        /**
         * State negotiated for pair of buckets, as intersection.
         */
        Integer state;

        /**
         * Intersection of buckets as int.
         */
        int intersection = packPair(id1, id2);

        /**
         * Cells of the pair.
         */
        Cell bucketA = board.cellAt(id1);
        Cell bucketB = board.cellAt(id2);

        // update clears nextMap after the swap, so it starts each frame empty. A hit here means
        // the pair was already resolved this frame, either from the other direction or in an
        // earlier phase, and the stored state is reused instead of advancing the pair twice.
        state = (Integer) (nextMap.get(intersection));

        if (state != null) {
            // When either cell is selected, the pair is re-advanced from last frame's activeMap
            // state as if not overlapping. nextMap is rewritten only when the result differs; from
            // stateIdle the result is stateIdle again, so nothing is written.
            if (bucketA.selected || bucketB.selected) {
                state = (Integer) (activeMap.get(intersection));

                if (state == null) {
                    state = stateIdle;
                }

                Integer nextState = nextState(state, false);

                if (nextState != state) {
                    nextMap.put(intersection, nextState);
                }
            }

            return state;
        } else {
            // First visit this frame. A pair missing from activeMap starts from stateIdle; it may
            // never have been seen, or it may have been dropped by the last swap or by
            // flushRemovals.
            Integer auxState = (Integer) activeMap.get(intersection);

            if (auxState == null) {
                auxState = stateIdle;
            }

            if (!bucketA.selected && !bucketB.selected) {
                // Only pairs with no selected cell test the rects, through Rect.overlaps with
                // false as its second argument. Trace over five frames: apart, then overlapping
                // gives stateA, still overlapping gives stateC, apart gives stateB, and apart
                // again gives stateIdle.
                state = nextState(auxState, (bucketA.rect.overlaps(
                        bucketB.rect, false)));
                // Idle staying idle is still written to nextMap. A later visit this frame then
                // takes the cached branch, and the pair stays in activeMap after the swap.
                if (auxState == state && state == stateIdle) {
                    nextMap.put(intersection, stateIdle);

                    return stateIdle;
                }

                // The counter is dropped only when an overlap that had already continued ends. An
                // overlap that lasted a single frame (stateA to stateB) keeps its countMap entry.
                if ((auxState == stateC || auxState == stateD)
                        && state == stateB) {
                    countMap.remove(intersection);
                }

                nextMap.put(intersection, state);

                return state;
            }

            // A selected cell forces the no-overlap transition whatever the rects say. A pair in
            // stateA or stateC therefore moves to stateB, which the first phase acts on.
            state = nextState(auxState, false);
            nextMap.put(intersection, state);

            return state;
        }
    }

    /**
     * This method produces the next intersection state depending on overlapping.
     *
     * @param state
     * @param overlaps
     * @return
     */
    private static Integer nextState(Integer state, boolean overlaps) {
        Integer nextState;

        // Transition table. From stateIdle or stateB, overlap gives stateA and no overlap gives
        // stateIdle. From stateA, stateC or stateD, overlap gives stateC and no overlap gives
        // stateB.
        if (state == stateIdle || state == stateB) {
            nextState = (overlaps) ? stateA : stateIdle;
        } else if (state == stateA || state == stateC || state == stateD) {
            nextState = (overlaps) ? stateC : stateB;
        } else {
            // Any other object fails the reference tests and raises this exception, including a
            // different Integer holding the same value.
            throw new RuntimeException("Unknown state");
        }

        return nextState;
    }

    /**
     * First phase of processing pairs.
     */
    public static final void processFirstPhase() {
        GameBoard board = GameEngine.current.board;

        // Outer list 21 is paired with inner list 16. Each walk raises that list's iterDepth entry
        // beforehand and lowers it afterwards, clamping the entry at zero.
        unitList = GameBoard.idLists[
                21];
        GameBoard.iterDepth[
                21]++;

        for (index = 0; index < unitList.count; index++) {
            // Slots holding -1 and ids in GameBoard.hidden are skipped in both the outer and the
            // inner walk.
            if (unitList.ids[index] != -1
                    && !GameBoard.hidden.contains(unitList.ids[index])) {
                // The pair's ids are kept in the shared GameState fields rather than in locals.
                GameState.currentId = unitList.ids[index];

                candidateList = GameBoard.idLists[
                        16];
                GameBoard.iterDepth[
                        16]++;

                for (innerIndex = 0;
                     innerIndex < candidateList.count; innerIndex++) {
                    if (candidateList.ids[innerIndex] != -1
                            && !GameBoard.hidden.contains(
                            candidateList.ids[innerIndex])) {
                        GameState.otherId = candidateList.ids[innerIndex];

                        if (GameState.otherId != GameState.currentId) {
                            // A pair is processed when restrictions are off or when at least one
                            // of its cells is unselected. With checkRestrictions true, a pair of
                            // two selected cells is skipped entirely: resolveState is not called,
                            // nextMap gets no entry, and the pair drops out of activeMap at the
                            // swap.
                            if (!(board.checkRestrictions)
                                    || !(board.cellAt(
                                            GameState.otherId).selected)
                                    || !(board.cellAt(
                                            GameState.currentId).selected)) {
                                // stateB means the pair stopped overlapping this frame. Each id in
                                // list 14 is then passed to ScheduleController.randomizeSpeeds.
                                if (resolveState(board, GameState.currentId,
                                        GameState.otherId) == stateB) {
                                    targetList = GameBoard.idLists[
                                            14];
                                    GameBoard.iterDepth[
                                            14]++;

                                    for (subIndex = 0;
                                         subIndex < targetList.count; subIndex++) {
                                        if (targetList.ids[subIndex] != -1) {
                                            GameState.targetId
                                                    = targetList.ids[subIndex];
                                            ScheduleController.randomizeSpeeds(
                                                    GameState.targetId);
                                        }
                                    }

                                    GameBoard.iterDepth[
                                            14]--;

                                    if (GameBoard.iterDepth[
                                            14] < 0) {
                                        GameBoard.iterDepth[
                                                14] = 0;
                                    }
                                }
                            }
                        }
                    }
                }

                GameBoard.iterDepth[
                        16]--;

                if (GameBoard.iterDepth[
                        16] < 0) {
                    GameBoard.iterDepth[
                            16] = 0;
                }
            }
        }

        GameBoard.iterDepth[21]--;

        if (GameBoard.iterDepth[
                21] < 0) {
            GameBoard.iterDepth[
                    21] = 0;
        }
    }

    /**
     * Queues the pairs that contain the given id for removal from the active and count maps.
     *
     * @param id
     */
    public static void removeMatching(int id) {
        int currentPair;

        // Keys are only collected here, so activeMap is not changed while it is being enumerated.
        // flushRemovals applies the removals to activeMap and countMap at the start of the next
        // update.
        Enumeration enumeration = activeMap.keys();

        while (enumeration.hasMoreElements()) {
            currentPair = ((Integer) enumeration.nextElement()).intValue();

            if (unpackFirst(currentPair) == id
                    || unpackSecond(currentPair) == id) {
                removalList.add(currentPair);
            }
        }
    }

    /**
     * Extracts id of the first among intersection operands.
     *
     * @param intersection
     * @return
     */
    private static int unpackFirst(int intersection) {
        // The arithmetic shift drops bit 0 and the larger id, leaving the smaller id: 393226 >> 17
        // is 3.
        return (intersection >> 17);
    }

    /**
     * This method is used to reach the single instance of
     * EventScheduler from static methods.
     */
    public static EventScheduler getInstance() {
        return instance;
    }

    /**
     * Extracts id of the second among intersection operands.
     *
     * @param intersection
     * @return
     */
    private static int unpackSecond(int intersection) {
        // Shifting out bit 0 and keeping 16 bits yields the larger id: (393226 >> 1) & 0xFFFF is
        // 5.
        return ((intersection >> 1) & 0xFFFF);
    }

    /**
     * Clears all data.
     */
    public static void clearAll() {
        // Each map is null until the constructor runs, so clearAll can be called before
        // construction without failing.
        if (activeMap != null) {
            activeMap.clear();
        }

        if (countMap != null) {
            countMap.clear();
        }

        if (nextMap != null) {
            nextMap.clear();
        }

        if (removalList != null) {
            removalList.clear();
        }
    }

    /**
     * Second phase of processing pairs.
     */
    private static void processSecondPhase() {
        GameBoard board = GameEngine.current.board;

        // The same walk as the first phase, with outer list 23 against inner list 16, but it acts
        // on stateA, meaning the pair has just begun to overlap.
        unitList = GameBoard.idLists[
                23];
        GameBoard.iterDepth[23]++;

        for (index = 0; index < unitList.count; index++) {
            if (unitList.ids[index] != -1
                    && !GameBoard.hidden.contains(unitList.ids[index])) {
                GameState.currentId = unitList.ids[index];

                candidateList = GameBoard.idLists[
                        16];
                GameBoard.iterDepth[
                        16]++;

                for (innerIndex = 0; innerIndex < candidateList.count; innerIndex++) {
                    if (candidateList.ids[innerIndex] != -1
                            && !GameBoard.hidden.contains(
                            candidateList.ids[innerIndex])) {
                        GameState.otherId = candidateList.ids[innerIndex];

                        if (GameState.otherId != GameState.currentId) {
                            if (!(board.checkRestrictions)
                                    || !(board.cellAt(
                                            GameState.otherId).selected)
                                    || !(board.cellAt(
                                            GameState.currentId).selected)) {
                                if (resolveState(board, GameState.currentId,
                                        GameState.otherId) == stateA) {
                                    // Two GameState counters are set to 2880 around the actions.
                                    // records[0] keeps the larger of itself and counters[6],
                                    // through Ratios.max truncated to int.
                                    GameState.counters[
                                            8] = 2880;
                                    GameState.records[0]
                                            = (int) Ratios.max(
                                                    GameState.counters[
                                                    6],
                                                    GameState.records[0]);

                                    // Every id in list 29 is passed to
                                    // ScheduleController.cancelEffects, with the same iterDepth
                                    // bookkeeping as the other walks.
                                    targetList = GameBoard.idLists[
                                            29];
                                    GameBoard.iterDepth[29]++;

                                    for (subIndex = 0; subIndex < targetList.count; subIndex++) {
                                        if (targetList.ids[subIndex] != -1) {
                                            GameState.targetId
                                                    = targetList.ids[subIndex];
                                            ScheduleController.cancelEffects(
                                                    GameState.targetId);
                                        }
                                    }

                                    GameBoard.iterDepth[
                                            29]--;
                                    if (GameBoard.iterDepth[
                                            29] < 0) {
                                        GameBoard.iterDepth[
                                                29] = 0;
                                    }

                                    GameState.currentCell
                                            = board.cellAt(GameState.currentId);

                                    Scheduler.schedule(
                                            3,
                                            GameState.currentId,
                                            GameState.currentCell.id,
                                            2500, false);
                                    GameState.counters[
                                            11] = 2880;
                                }
                            }
                        }
                    }
                }

                GameBoard.iterDepth[
                        16]--;

                if (GameBoard.iterDepth[
                        16] < 0) {
                    GameBoard.iterDepth[
                            16] = 0;
                }
            }
        }

        GameBoard.iterDepth[
                23]--;

        if (GameBoard.iterDepth[
                23] < 0) {
            GameBoard.iterDepth[
                    23] = 0;
        }
    }

    /**
     * Third phase of processing pairs.
     */
    private static void processThirdPhase() {
        GameBoard board = GameEngine.current.board;

        // The third phase pairs outer list 24 with inner list 23. On stateA it moves and then
        // settles the cells of the current id's bucket, and finally destroys the current cell.
        unitList = GameBoard.idLists[
                24];
        GameBoard.iterDepth[24]++;

        for (index = 0; index < unitList.count; index++) {
            if (unitList.ids[index] != -1
                    && !GameBoard.hidden.contains(unitList.ids[index])) {
                GameState.currentId = unitList.ids[index];

                candidateList = GameBoard.idLists[
                        23];
                GameBoard.iterDepth[
                        23]++;

                for (innerIndex = 0;
                     innerIndex < candidateList.count; innerIndex++) {
                    if (candidateList.ids[innerIndex] != -1
                            && !GameBoard.hidden.contains(
                            candidateList.ids[innerIndex])) {
                        GameState.otherId = candidateList.ids[innerIndex];

                        if (GameState.otherId != GameState.currentId) {
                            if (!(board.checkRestrictions)
                                    || !(board.cellAt(
                                            GameState.otherId).selected)
                                    || !(board.cellAt(
                                            GameState.currentId).selected)) {
                                if (resolveState(board, GameState.currentId,
                                        GameState.otherId) == stateA) {
                                    // targetId is saved here and restored after each bucket walk,
                                    // so the value set by the enclosing code survives both loops.
                                    savedX = GameState.targetId;

                                    // The bucket for currentId comes from GameState.sizes and
                                    // stays locked while it is walked; unset slots are skipped.
                                    cursor = (Bucket) GameState.sizes.get(GameState.currentId);

                                    cursor.lock();

                                    for (subIndex = 0;
                                         subIndex < cursor.count();
                                         subIndex++) {
                                        if (cursor.isSet(subIndex)) {
                                            GameState.targetId = cursor.get(subIndex);

                                            GameState.currentCell
                                                    = board.cellAt(
                                                            GameState.targetId);

                                            // The shift is the other cell's top minus this
                                            // cell's bottom, so it is negative when that top comes
                                            // first.
                                            Scheduler.moveY(
                                                    GameState.currentCell,
                                                    (int) (Clock.topOf(
                                                            board,
                                                            GameState.otherId)
                                                    - Clock.bottomOf(
                                                    board, GameState.currentId)));
                                        }
                                    }

                                    // unlock pairs with lock; the cursor is fetched and
                                    // locked again for the second walk.
                                    cursor.unlock();
                                    GameState.targetId = savedX;
                                    cursor = (Bucket) GameState.sizes.get(GameState.currentId);
                                    cursor.lock();

                                    // Second walk. Each id set in the bucket is passed to
                                    // ScheduleController.settle, after all moves of the first walk
                                    // are done.
                                    for (subIndex = 0; subIndex < cursor.count(); subIndex++) {
                                        if (cursor.isSet(subIndex)) {
                                            GameState.targetId = cursor.get(subIndex);
                                            ScheduleController.settle(GameState.targetId);
                                        }
                                    }

                                    cursor.unlock();
                                    GameState.targetId = savedX;

                                    // The current cell is destroyed last, after both walks have
                                    // used its bucket and its bottom position.
                                    Scheduler.destroy(board,
                                            GameState.currentId);
                                }
                            }
                        }
                    }
                }

                GameBoard.iterDepth[
                        23]--;

                if (GameBoard.iterDepth[
                        23] < 0) {
                    GameBoard.iterDepth[
                            23] = 0;
                }
            }
        }

        GameBoard.iterDepth[
                24]--;

        if (GameBoard.iterDepth[
                24] < 0) {
            GameBoard.iterDepth[
                    24] = 0;
        }
    }

    /**
     * Removes the queued pairs from the active and count maps.
     */
    private static void flushRemovals() {
        // Queued pair keys are removed from activeMap and countMap, skipping -1 entries, and then
        // the queue is emptied.
        if (removalList.count != 0) {
            for (int i = 0; i < removalList.count; i++) {
                if (removalList.ids[i] != -1) {
                    activeMap.remove(removalList.ids[i]);
                    countMap.remove(removalList.ids[i]);
                }
            }

            removalList.clear();
        }
    }

    /**
     * Processes pairs.
     */
    @Override
    public final void update(long elapsed) {
        // Removals run first, so pairs queued since the last frame start this frame from stateIdle
        // with no counter.
        flushRemovals();
        elapsedTime += (int) elapsed;

        // Each phase runs only when both of its lists are non-empty. They run in the order first,
        // second, third, so a pair met in several phases is resolved once and the later phases get
        // the cached state.
        if (GameBoard.idLists[16].count > 0
                && GameBoard.idLists[21].count > 0) {
            processFirstPhase();
        }

        if (GameBoard.idLists[16].count > 0
                && GameBoard.idLists[23].count > 0) {
            processSecondPhase();
        }

        if (GameBoard.idLists[23].count > 0
                && GameBoard.idLists[24].count > 0) {
            processThirdPhase();
        }

        int intersection;
        Integer counter;

        // Every key in changedSet adds 100 to its countMap entry, and a missing entry counts as 0.
        // A counter at 200 becomes 300, and an absent one becomes 100.
        IntEnumerator enumeration = changedSet.keys();

        while (enumeration.hasMoreElements()) {
            intersection = enumeration.nextInt();

            counter = (Integer) countMap.get(intersection);

            if (counter == null) {
                counter = new Integer(0);
            }

            countMap.put(intersection, new Integer(counter.intValue()
                    + 100));
        }

        changedSet.clear();

        // Swap: this frame's results become activeMap for the next frame, and the old active map
        // is cleared and reused as nextMap. That is why nextMap is empty when resolveState first
        // runs in a frame. Pairs not resolved this frame vanish from activeMap.
        IntMap auxMap = activeMap;
        activeMap = nextMap;
        nextMap = auxMap;
        auxMap.clear();
    }
}
