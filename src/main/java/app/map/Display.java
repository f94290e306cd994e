/*
 * A single screen density value in dpi, shared statically, which stays at 160 until it is
 * assigned.
 */
package app.map;

/**
 * The screen density in dpi, set by the activity.
 */
public final class Display {
    public static int densityDpi = 160;

    private Display() {
    }
}
