/*
 * Stores board ids with the stamps their cells had when added, in two parallel arrays that double
 * when full. Liveness is decided on read: isSet compares the stored stamp with the cell now at
 * that id. last and total count only live entries, while count and size include stale ones. clone
 * copies both arrays, which is what lets callers change a copy while walks continue over the
 * original.
 */
package app.map.core;

import app.map.GameBoard;

/**
 * Set of cell ids kept per cell in the GameState maps. Each entry keeps the stamp its cell had
 * when it was added, so an entry whose cell was removed, or whose id went to a new cell, no longer
 * counts. Callers replace a bucket that holds entries by its clone before they change it, so a walk
 * over the old object never sees it change.
 */
public final class Bucket implements Cloneable {
    private final GameBoard board;
    /**
     * ids[i] and stamps[i] describe one entry, and every write keeps the two arrays the same
     * length.
     */
    private int[] ids = new int[4];
    private int[] stamps = new int[4];
    /**
     * Stored entries, live or not.
     */
    public int size = 0;

    public Bucket(GameBoard board) {
        this.board = board;
    }

    /**
     * Walks take no lock: the copy-on-write rule above already keeps the walked object unchanged.
     */
    public void lock() {
    }

    public void unlock() {
    }

    /**
     * Entries to walk, the bound of every walk.
     */
    public int count() {
        return size;
    }

    /**
     * Tells whether entry i still names the cell that was added.
     */
    public boolean isSet(int i) {
        Cell cell = board.cellOf(ids[i]);
        // Example: id 3 is added while its cell has stamp 17. After purge, a new spawn into id 3
        // carries stamp 18, so the old entry reads as not set.
        return cell != null && !cell.removed && cell.id == stamps[i];
    }

    public int get(int i) {
        return ids[i];
    }

    @Override
    public Bucket clone() {
        Bucket copy = new Bucket(board);
        // The arrays are cloned rather than shared, so add or remove on the copy never writes into
        // the original.
        copy.ids = ids.clone();
        copy.stamps = stamps.clone();
        copy.size = size;
        return copy;
    }

    /**
     * Adds a live cell once; a cell already in the set is not added again.
     */
    public void add(int id) {
        Cell cell = board.cellOf(id);
        // A free id is ignored. A cell marked removed but not yet purged is still added, and isSet
        // then reports it as not set.
        if (cell == null) {
            return;
        }
        // The duplicate test matches both id and stamp, so a stale entry for a reused id does not
        // block adding the new cell.
        for (int i = 0; i < size; i++) {
            if (ids[i] == id && stamps[i] == cell.id) {
                return;
            }
        }
        if (size == ids.length) {
            // The arrays start at length 4, so the new length is at least 8.
            ids = java.util.Arrays.copyOf(ids, size * 2);
            stamps = java.util.Arrays.copyOf(stamps, size * 2);
        }
        ids[size] = id;
        stamps[size++] = cell.id;
    }

    public void remove(int id) {
        int kept = 0;
        // Drops every entry with this id whatever its stamp, compacting in place and keeping
        // order.
        for (int i = 0; i < size; i++) {
            if (ids[i] != id) {
                ids[kept] = ids[i];
                stamps[kept++] = stamps[i];
            }
        }
        size = kept;
    }

    /**
     * The last live entry, or -1.
     */
    public int last() {
        // Scans from the end, so the newest live entry wins and stale ones are skipped.
        for (int i = size - 1; i >= 0; i--) {
            if (isSet(i)) {
                return ids[i];
            }
        }
        return -1;
    }

    /**
     * Live entries.
     */
    public int total() {
        int live = 0;
        for (int i = 0; i < size; i++) {
            if (isSet(i)) {
                live++;
            }
        }
        return live;
    }

    /**
     * Empties the set. The timer-1 handler calls it once every linked slot has stopped, so the
     * next match starts from empty links and setPhase's total() == 0 test can schedule the next
     * piece.
     */
    public void clear() {
        // The arrays keep their capacity; later adds overwrite the old slots.
        size = 0;
    }
}
