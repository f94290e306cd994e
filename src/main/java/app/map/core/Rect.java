/*
 * Keeps x, y, w and h as package fields, so outside app.map.core they change only through moveTo
 * and attach. The origin, left and top accessors return the same x or y. absX and absY subtract
 * GameBoard's static scroll, so every rect shares one scroll.
 */
package app.map.core;

import app.map.GameBoard;
import platforms.Android.Sprite;

/**
 * Rectangle of a cell in map units (2880 to a pixel). The origin and left/top name the same map
 * position; abs is that position on screen, less the board's scroll.
 */
public final class Rect {
    int x, y, w, h;

    /**
     * Every field is 0 until moveTo or attach sets it.
     */
    public Rect() {
    }

    Rect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public int originX() {
        return x;
    }

    public int originY() {
        return y;
    }

    public int left() {
        return x;
    }

    public int top() {
        return y;
    }

    public int absX() {
        return x - GameBoard.scrollX;
    }

    public int absY() {
        return y - GameBoard.scrollY;
    }

    public int width() {
        return w;
    }

    public int height() {
        return h;
    }

    public void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Inclusive, shared edges count; otherwise rectangles that only touch do not meet, so a
     * piece sitting flush beside a column does not overlap it.
     */
    public boolean intersects(Rect r, boolean inclusive) {
        if (inclusive) {
            // Example: a at x 0 with w 2880 and b at x 2880 share an edge. With inclusive this
            // gives true; the strict form below gives false.
            return x <= r.x + r.w && r.x <= x + w && y <= r.y + r.h && r.y <= y + h;
        }
        return x < r.x + r.w && r.x < x + w && y < r.y + r.h && r.y < y + h;
    }

    public boolean overlaps(Rect r, boolean inclusive) {
        return intersects(r, inclusive);
    }

    /**
     * Makes this a w by h surface at the sprite's position.
     */
    public void attach(Sprite sprite, int w, int h, Sprite parent, boolean flag) {
        // Takes the position from the sprite and the size as given, replacing all four fields.
        moveTo(sprite.x, sprite.y);
        this.w = w;
        this.h = h;
    }
}
