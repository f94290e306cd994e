/*
 * A mutable holder for one touch, reused by overwriting all three fields through set.
 */
package app.map;

/**
 * A queued touch: view position and touch state.
 */
final class Marker {
    int x, y, type;

    void set(int x, int y, int type) {
        this.x = x;
        this.y = y;
        this.type = type;
    }
}
