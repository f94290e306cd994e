/*
 * Wraps a HashMap keyed by boxed ints. get and remove return null for a missing key, and put
 * returns the previous value or null.
 */
package app.map.core;

import java.util.HashMap;

/**
 * Map from int keys to objects, used for the per-cell values and the pair states.
 */
public final class IntMap {
    private final HashMap<Integer, Object> entries;

    public IntMap() {
        entries = new HashMap<Integer, Object>();
    }

    /**
     * The growth step is not needed by the backing map; only the capacity is used.
     */
    public IntMap(int capacity, int increment) {
        entries = new HashMap<Integer, Object>(capacity);
    }

    public Object get(int key) {
        // A key mapped to null also reads as null; containsKey tells the two cases apart.
        return entries.get(key);
    }

    public Object put(int key, Object value) {
        return entries.put(key, value);
    }

    public Object remove(int key) {
        return entries.remove(key);
    }

    public boolean containsKey(int key) {
        return entries.containsKey(key);
    }

    public void clear() {
        entries.clear();
    }

    /**
     * Enumerates a snapshot of the keys, so the map may change while they are walked.
     */
    public IntEnumerator keys() {
        // Copying the keys first lets the caller put or remove entries during the walk without a
        // ConcurrentModificationException. Key order follows the HashMap and is not sorted.
        int[] snapshot = new int[entries.size()];
        int i = 0;
        for (Integer key : entries.keySet()) {
            snapshot[i++] = key.intValue();
        }
        return new IntEnumerator(snapshot);
    }
}
