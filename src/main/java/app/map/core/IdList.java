/*
 * Holds board ids in a plain array with a slot count. add appends, doubling the array when full.
 * remove marks entries in place. clear and compact only change count and order. ids and count are
 * public, so walkers read them directly.
 */
package app.map.core;

/**
 * Growable list of board ids. A removed id is overwritten with -1 in place, so walks that read
 * count on every pass never see an entry shift; compact drops the -1 entries once no walk runs.
 */
public final class IdList {
    public int[] ids = new int[8];
    /**
     * Slots in use, -1 entries included.
     */
    public int count = 0;

    public void add(int id) {
        if (count == ids.length) {
            int[] grown = new int[ids.length * 2];
            System.arraycopy(ids, 0, grown, 0, count);
            ids = grown;
        }
        ids[count++] = id;
    }

    public void clear() {
        count = 0;
    }

    /**
     * Writes -1 over every slot holding the id.
     */
    public void remove(int id) {
        // An id listed twice is marked at both places. Board ids are never negative, so -1 cannot
        // clash with a live id.
        for (int i = 0; i < count; i++) {
            if (ids[i] == id) {
                ids[i] = -1;
            }
        }
    }

    public void compact() {
        int kept = 0;
        for (int i = 0; i < count; i++) {
            if (ids[i] != -1) {
                // Keeps order: [3, -1, 5] becomes [3, 5] with count 2.
                ids[kept++] = ids[i];
            }
        }
        count = kept;
    }
}
