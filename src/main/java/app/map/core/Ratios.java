/*
 * Converts a polar pair to rounded x and y parts with double trigonometry, and also gives a plain
 * max. Example: radius 1000 at angle 259200, which is 90 degrees, gives scaleX 0 and scaleY 1000.
 */
package app.map.core;

/**
 * Polar to cartesian parts. Angles are in units of 2880 to a degree, 0 along +x; callers negate
 * the y part for screen coordinates.
 */
public final class Ratios {
    private Ratios() {
    }

    public static long scaleX(long radius, long angle) {
        return Math.round(radius * Math.cos(Math.toRadians(angle / 2880.0)));
    }

    public static long scaleY(long radius, long angle) {
        return Math.round(radius * Math.sin(Math.toRadians(angle / 2880.0)));
    }

    /**
     * The larger of the two, which keeps the best score.
     */
    public static long max(long a, long b) {
        return Math.max(a, b);
    }
}
