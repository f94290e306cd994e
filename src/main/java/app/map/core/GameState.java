/*
 * Static shared state with no instances. It holds registers that the handlers read and write in
 * place of arguments, per-cell IntMaps keyed by board id, counters and records that outlive
 * scenes, and the data tables. initState builds the tables, counters and records on its first call
 * only. clearMaps empties the per-cell maps on each scene switch and leaves everything else in
 * place.
 */
package app.map.core;

/**
 * The game's shared state: the id and cell registers the handlers pass around, the per-cell
 * values, the global counters and the data tables.
 */
public final class GameState {
    /**
     * Registers of ScheduleController.
     */
    public static int id, slot, source;
    public static Cell cell;
    public static IdList pending;
    /**
     * Registers of the other game files.
     */
    public static int currentId, otherId, targetId, entityId, previousId, parentId, savedId, result;
    public static Cell currentCell;
    public static IdList currentList, list;

    /**
     * Per-cell values by board id (Integer or Bucket), set by SceneLoader.applyDefaults when a cell
     * is spawned and cleared when it is purged.
     */
    public static final IntMap delays = new IntMap(), sizes = new IntMap(), marks = new IntMap(),
            steps = new IntMap(), flags = new IntMap(), ends = new IntMap(), spans = new IntMap(),
            stages = new IntMap(), values = new IntMap(), timers = new IntMap(), offsets = new IntMap(),
            rates = new IntMap(), links = new IntMap();

    /**
     * [0..4] column levels, [5] match total, [6] score, [7] next piece's kind, [8] input gate,
     * [9] unused, [10] link attempt, [11] spawn gate.
     */
    public static int[] counters;
    /**
     * [0] best score.
     */
    public static int[] records;
    /**
     * Sprite definitions: the type chain, own type first.
     */
    public static short[][] kinds;
    /**
     * Starting texts of a node by own type: {labels entry of label 0, of label 1}.
     */
    public static int[][] texts;
    /**
     * Label styles: {colour index in the scene's palette, text size in pixels}.
     */
    public static int[][] palettes;
    /**
     * Node effects: the colour of the label's shadow.
     */
    public static Integer[] tints;
    /**
     * Scene records, decoded by SceneLoader.decodeSpriteList.
     */
    public static short[][] sceneSets;
    /**
     * defaults[14]: touch rules by own type - 10, (hit kind << 16) | reacts (1 press, 4 release).
     */
    public static int[][] defaults;
    /**
     * layouts[20]: touch surfaces, rows {unused, spriteX, spriteY, width, height} in units.
     */
    public static int[][][] layouts;

    private GameState() {
    }

    /**
     * Builds the tables once; a later call keeps them, with the score and the best score.
     */
    public static void initState() {
        // kinds is the marker: once it is set, nothing below runs again.
        if (kinds != null) {
            return;
        }
        // Sizes match the slots listed in the counters and records comments, and every slot starts
        // at 0.
        counters = new int[12];
        records = new int[1];

        // own type of each definition; -1 for the unused indexes
        short[] types = {57, 58, 59, 46, 38, 39, 40, 41, 42, 47, 35, 36, 34, 43, 26, 24, 28, 23, 21, 25,
                1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, -1, 14, 15, 16, -1, 17, 18, -1, 19, 20, 60, 61,
                62, 63, 64, 65, 66, 67, 68, 69, 44, 45, 30, 27, 31, 49, 50, 51, 29, 32, -1, 33};
        // There is one slot per entry of types, and a -1 entry leaves its slot null. Example: type
        // 21 becomes {21, 22}, type 50 becomes {50, 48}, type 57 becomes {57, 52}, type 1 becomes
        // {1}. These chains are what GameBoard.spawn lists in idLists.
        kinds = new short[types.length][];
        for (int i = 0; i < types.length; i++) {
            short t = types[i];
            if (t == 21) {
                kinds[i] = new short[]{t, 22};
            } else if (t >= 49 && t <= 51) {
                kinds[i] = new short[]{t, 48};
            } else if (t == 57 || t == 58) {
                kinds[i] = new short[]{t, 52};
            } else if ((t >= 38 && t <= 42) || t == 47) {
                kinds[i] = new short[]{t, 37};
            } else if (t != -1) {
                kinds[i] = new short[]{t};
            }
        }

        // the pause dialog's first row, which setPlatforms leaves as it is, and the help scene's
        // middle button before its last page; label 1 takes the first of a pair, as in setPlatforms
        texts = new int[70][];
        // Every type without an entry here gets a Sprite with no starting labels.
        texts[34] = new int[]{14, 13};
        texts[45] = new int[]{45, 46};

        // Indexes 4 to 9 stay null. Example: style 3 draws 20-pixel text in palette colour 1.
        palettes = new int[11][];
        palettes[0] = new int[]{0, 12};
        palettes[1] = new int[]{0, 16};
        palettes[2] = new int[]{0, 20};
        palettes[3] = new int[]{1, 20};
        palettes[10] = new int[]{1, 12};

        // dark shadows under the light labels of the game scene, light ones under dark labels
        tints = new Integer[43];
        for (int k : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 16, 18, 19, 42}) {
            // ARGB: black at alpha 0xC0.
            tints[k] = Integer.valueOf(0xC0000000);
        }
        // Skipping 16 keeps the dark tint set above, so 8 to 15 and 17 get half-alpha white.
        // Indexes 20 to 41 stay null.
        for (int k = 8; k <= 17; k++) {
            if (k != 16) {
                tints[k] = Integer.valueOf(0x80FFFFFF);
            }
        }

        defaults = new int[15][];
        // Length 37 covers own types 10 to 46.
        defaults[14] = new int[37];
        // Value 5 is 1 | 4, so these types react to both press and release, while type 31 reacts
        // to press only. All of them have hit kind 0.
        defaults[14][10 - 10] = 5;
        defaults[14][12 - 10] = 5;
        defaults[14][31 - 10] = 1;
        defaults[14][35 - 10] = 5;
        defaults[14][45 - 10] = 5;
        defaults[14][46 - 10] = 5;

        layouts = new int[21][][];
        // One 20 by 20 pixel surface, 57600 units a side, at spriteX 0 and spriteY 0.
        layouts[20] = new int[][]{{0, 0, 0, 20 * 2880, 20 * 2880}};

        // tag 3: type, x, y, layer, justAdded, state, applyEffect; tag 2: type, x, y, layer,
        // justAdded, applyEffect; tag 0: type, justAdded. Positions and layers in pixels.
        sceneSets = new short[][]{
                {2, 0, 1, 0, 2, 3, 4, 300, 0, 0, 0},
                {1, 2, 4, 115, 195, 0, 0, 0},
                {9, 0, 5, 0,
                        3, 6, 0, 230, 0, 0, 0, 0,
                        3, 7, 116, 200, 0, 0, 0, 0,
                        3, 8, 22, 12, 0, 0, 0, 0,
                        3, 9, 10, 40, 0, 0, 0, 0,
                        3, 10, 42, 140, 0, 0, 4, 0,
                        3, 11, 153, 200, 0, 0, 0, 0,
                        3, 12, 42, 215, 0, 0, 4, 0,
                        2, 13, -6, 300, 0, 0, 0},
                {3, 0, 14, 1, 3, 16, 0, 0, 0, 0, 0, 0, 0, 15, 0},
                {2, 0, 17, 0, 2, 18, 59, 4, 0, 0, 0},
                {2, 2, 19, 5, 80, 0, 0, 0, 2, 20, 53, 200, 0, 0, 0}};
    }

    /**
     * Empties the per-cell values for the next scene.
     */
    public static void clearMaps() {
        for (IntMap map : new IntMap[]{delays, sizes, marks, steps, flags, ends, spans, stages, values, timers,
                offsets, rates, links}) {
            map.clear();
        }
    }
}
