/*
 * Static readers of one cell's rect and motion fields by board id, through GameBoard.cellOf. A
 * free id throws NullPointerException, and so does a bare cell for the readers that use rect. The
 * class also holds one shared random range: setRange sets it and next draws from it.
 */
package app.map.core;

import app.map.GameBoard;

import java.util.Random;

/**
 * Readers of a cell's position, size and motion by board id, the default creation point and the
 * random draws.
 */
public final class Clock {
    private static final Random random = new Random();
    /**
     * These bounds are in units and are shared by every caller until the next setRange.
     */
    private static long low, high;

    private Clock() {
    }

    private static Cell cell(GameBoard board, int id) {
        return board.cellOf(id);
    }

    public static int xOf(GameBoard board, int id) {
        return cell(board, id).rect.x;
    }

    public static int yOf(GameBoard board, int id) {
        return cell(board, id).rect.y;
    }

    public static int widthOf(GameBoard board, int id) {
        return cell(board, id).rect.w;
    }

    public static int heightOf(GameBoard board, int id) {
        return cell(board, id).rect.h;
    }

    /**
     * Top edge.
     */
    public static int topOf(GameBoard board, int id) {
        // Same value as yOf, because a rect's top is its y.
        return cell(board, id).rect.y;
    }

    /**
     * Bottom edge.
     */
    public static int bottomOf(GameBoard board, int id) {
        Rect rect = cell(board, id).rect;
        // Example: y 28800 and h 57600 give 86400.
        return rect.y + rect.h;
    }

    public static int velocityXOf(GameBoard board, int id) {
        return cell(board, id).velocityX;
    }

    public static int velocityYOf(GameBoard board, int id) {
        return cell(board, id).velocityY;
    }

    public static int gravityOf(GameBoard board, int id) {
        return cell(board, id).gravity;
    }

    /**
     * The layer (z order).
     */
    public static int layerOf(GameBoard board, int id) {
        return cell(board, id).layer;
    }

    /**
     * The animation state.
     */
    public static int stateOf(GameBoard board, int id) {
        return cell(board, id).state;
    }

    /**
     * Screen x of a touched cell; MapLoader takes no result from it.
     */
    public static int mark(GameBoard board, int id) {
        // Position minus the board scroll. Example: with scrollX 2880, a cell at x 8640 gives
        // 5760.
        return cell(board, id).rect.absX();
    }

    /**
     * Screen y of a touched cell; MapLoader takes no result from it.
     */
    public static int advance(GameBoard board, int id) {
        return cell(board, id).rect.absY();
    }

    /**
     * Creation x: callers place the new cell themselves.
     */
    public static int start() {
        return 0;
    }

    /**
     * Creation y: callers place the new cell themselves.
     */
    public static int end() {
        return 0;
    }

    public static void setRange(long lo, long hi) {
        low = lo;
        high = hi;
    }

    /**
     * A whole number of units (a multiple of 2880 above the low end), both ends included.
     */
    public static long next() {
        // Example: low 0 and high 8640 give 8640/2880 + 1 = 4 choices: 0, 2880, 5760 or 8640. A
        // range narrower than 2880 gives only low. A low at least 2880 above high makes the bound
        // 0 or less, and nextInt then throws IllegalArgumentException.
        return low + 2880L * random.nextInt((int) ((high - low) / 2880L) + 1);
    }
}
