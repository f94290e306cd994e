package app.map;

import app.map.core.Cell;
import app.map.core.GameState;
import app.map.core.Rect;
import app.map.core.TimeConverter;
import app.map.core.TimeListener;
import platforms.Android.Sprite;
import platforms.common.PlatformBridge;

/**
 * Holds eight touch slots, each built with its own index. Touch, update and reload are
 * synchronized, so a slot never runs onTouch and update at the same time.
 */
public final class BoardController implements TimeListener {

    static int[] defaultLayout = GameState.defaults[14];

    /**
     * Candidate layouts. Entries 1 and 2 position the sprite,
     * entries 3 and 4 give the size of the surface.
     */
    private static final int[][] layoutTable = GameState.layouts[20];

    /**
     * Rect built from the chosen layout.
     */
    Rect surface;

    /**
     * Half of the width and height of the chosen layout.
     */
    int offsetX, offsetY;

    /**
     * Touch slots.
     */
    MapLoader[] slots = new MapLoader[8];

    /**
     * @see GameBoard
     */
    GameBoard resources;

    /**
     * @see GameEngine
     */
    GameEngine config;

    private final int initialCount = 2;

    private final int slotLimit = 4;

    /**
     * Only used instance of BoardController is stored here.
     */
    private static BoardController instance;

    /**
     * Constructor.
     *
     * @param config
     * @param resources
     */
    public BoardController(GameEngine config, GameBoard resources) {
        this.resources = resources;
        this.config = config;

        // The controller constructed last is the one getInstance returns.
        instance = this;

        for (int i = 0; i < slots.length; i++) {
            slots[i] = new MapLoader(this, i);
        }
    }

    /**
     * This method is used to reach the single instance of BoardController from static methods.
     *
     * @return
     */
    public static BoardController getInstance() {
        return instance;
    }

    /**
     * Tells whether one of the slots is keyed to the id of the given cell.
     *
     * @param cell
     * @return
     */
    boolean hasSlotFor(Cell cell) {
        for (int i = 0; i < slots.length; i++) {
            // Compares each slot's lastKey with the cell id and returns on the first match.
            if (slots[i].lastKey == cell.id) {
                return true;
            }
        }

        return false;
    }

    private void computeLayout() {
        int temp, tempY, temp_ = Integer.MAX_VALUE;

        // The table must hold at least one row. This row is kept unless a later one is strictly
        // closer.
        int[] chosenLayout = layoutTable[0];

        for (int i = 0; i < layoutTable.length; i++) {
            // The scale is cast to int before multiplying, so a scale of 1.9 counts as 1. The
            // product is then divided by the density with integer division.
            temp = TimeConverter.convert(layoutTable[i][3])
                    * (int) TimeConverter.scaleX / Display.densityDpi;
            tempY = TimeConverter.convert(layoutTable[i][4])
                    * (int) TimeConverter.scaleY / Display.densityDpi;

            // Pick the layout whose scaled width or height comes closest to 690
            temp = Math.min(Math.abs(690 - temp),
                    Math.abs(690 - tempY));
            // The comparison is strict, so on a tie the earliest row wins.
            if (temp < temp_) {
                temp_ = temp;
                chosenLayout = layoutTable[i];
            }
        }

        Sprite sprite = (Sprite) PlatformBridge.create(1);
        sprite.setPosition(chosenLayout[1], chosenLayout[2], null);
        surface = (Rect) PlatformBridge.create(0);

        surface.attach(sprite, chosenLayout[3],
                chosenLayout[4], null, false);

        // These are integer halves: a width of 101 gives an offset of 50.
        offsetX = chosenLayout[3] / 2;
        offsetY = chosenLayout[4] / 2;
    }

    /**
     * This method simply calls onTouch method of the slot with index index.
     *
     * @param x
     * @param y
     * @param state
     * @param index
     */
    public final synchronized void setSlot(int x, int y, int state, int index) {
        // Indexes at or above slots.length are ignored, but a negative index throws.
        if (index < slots.length) {
            slots[index].onTouch(x, y, state);
        }
    }

    /**
     * Calls update methods of all slots.
     *
     * @param elapsed
     */
    @Override
    public final synchronized void update(long elapsed) {
        for (int i = 0; i < slots.length; i++) {
            slots[i].update(elapsed);
        }
    }

    /**
     * Recomputes the layout and resets all slots.
     */
    public final synchronized void reload() {
        // The layout is recomputed before any slot is reset.
        computeLayout();

        for (int i = 0; i < slots.length; i++) {
            slots[i].reset();
        }
    }
}
