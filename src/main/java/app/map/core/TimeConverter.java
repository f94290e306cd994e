/*
 * Static conversion helpers between map units, game pixels and view pixels, using the scale
 * factors GameRenderer writes when the view is sized, plus two int flags that other code reads.
 */
package app.map.core;

/**
 * Conversions between map units (2880 to a game pixel), game pixels and view pixels, and the
 * platform flags set by the activity.
 */
public final class TimeConverter {
    /**
     * View pixels per game pixel, set by the renderer when the view gets its size.
     */
    public static float scaleX = 1f, scaleY = 1f;
    /**
     * StartRunnable creates the exit service only when servicesRequired is not 0.
     */
    public static int legacyMode, servicesRequired;

    private TimeConverter() {
    }

    /**
     * Whole units: 5760 gives 2. Used for scene numbers, timer delays and label text.
     */
    public static int format(long value) {
        return (int) (value / 2880L);
    }

    /**
     * A length in units to thousandths of a pixel.
     */
    public static int convert(int units) {
        // Multiplying in long before dividing keeps large lengths from overflowing: 1440 units
        // gives 500.
        return (int) (units * 1000L / 2880L);
    }

    /**
     * View pixels to game pixels.
     */
    public static int unscale(int viewPixels) {
        return (int) (viewPixels / scaleX);
    }

    /**
     * A view x to map units.
     */
    public static int scaleX(int viewX) {
        // With a 480-wide view scaleX is 2, so view x 100 gives 100 * 2880 / 2 = 144000 units,
        // which is game pixel 50.
        return (int) (viewX * 2880L / scaleX);
    }

    /**
     * A view y to map units.
     */
    public static int scaleY(int viewY) {
        return (int) (viewY * 2880L / scaleY);
    }
}
