/*
 * Walks a fixed key array from start to end, one step per call. nextInt throws
 * NoSuchElementException past the end, and nextElement boxes the same value.
 */
package app.map.core;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Walks the int keys of an IntMap, boxed through nextElement or plain through nextInt.
 */
public final class IntEnumerator implements Enumeration {
    private final int[] keys;
    private int next = 0;

    /**
     * Keeps the given array without copying it. IntMap.keys passes a fresh snapshot each time.
     */
    IntEnumerator(int[] keys) {
        this.keys = keys;
    }

    @Override
    public boolean hasMoreElements() {
        return next < keys.length;
    }

    @Override
    public Object nextElement() {
        return Integer.valueOf(nextInt());
    }

    public int nextInt() {
        if (next >= keys.length) {
            throw new NoSuchElementException();
        }
        return keys[next++];
    }
}
