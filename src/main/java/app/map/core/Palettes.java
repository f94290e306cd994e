/*
 * Returns a fresh two-colour array on every call, so a caller may change it without touching any
 * other palette.
 */
package app.map.core;

/**
 * Label colours of each scene, readable on its background: {primary, secondary}.
 */
public final class Palettes {
    private Palettes() {
    }

    public static int[] get(int scene) {
        // the game scene has a grey background, the others a white one
        return scene == 3 ? new int[]{0xFFFFFFFF, 0xFFFFEB3B} : new int[]{0xFF000000, 0xFF1A237E};
    }
}
