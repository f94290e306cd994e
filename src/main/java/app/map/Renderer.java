/*
 * Forwards sprite creation to SceneLoader with the arguments unchanged and returns the id
 * SceneLoader gives. createLayered passes an extra colour before applyEffect.
 */
package app.map;

/**
 * The sprite calls of ScheduleController, handed on to SceneLoader.
 */
final class Renderer {
    private Renderer() {
    }

    static int create(int n, int x, int y, int layer, boolean justAdded, boolean applyEffect) {
        return SceneLoader.createSpriteVariant(n, x, y, layer, justAdded, applyEffect);
    }

    static int createLayered(int n, int x, int y, int layer, boolean justAdded, int color, boolean applyEffect) {
        return SceneLoader.createSprite(n, x, y, layer, justAdded, color, applyEffect);
    }

    /**
     * Makes the same SceneLoader.runBehaviors call as show; the two names lead to one action.
     */
    static void release(int id) {
        SceneLoader.runBehaviors(id);
    }

    static void show(int id) {
        SceneLoader.runBehaviors(id);
    }
}
