/*
 * Builds the game's scenes and the sprites in them. Each loadSceneN sizes the scheduler and
 * decodes the short-array sprite list at GameState.sceneSets[N] through decodeSpriteList, which
 * hands each record to one of three type-code factories. It then tints chosen sprites by list
 * position, runs runBehaviors on chosen ones and starts play. runBehaviors walks a cell's flagged
 * feature types from last to first, moving, scheduling, labelling and spawning nested sprites, and
 * recurses into those. applyDefaults and clearDefaults fill and empty the same per-id GameState
 * maps for each feature type. GameState.result, currentId, parentId and currentCell serve as
 * shared registers that these methods overwrite, and save and restore around nested work.
 */
package app.map;

import app.map.core.Bucket;
import app.map.core.Cell;
import app.map.core.Clock;
import app.map.core.GameState;
import app.map.core.IdList;
import app.map.core.Palettes;
import app.map.core.Ratios;
import app.map.core.Scheduler;
import app.map.core.TimeConverter;
import platforms.common.PlatformBridge;

/**
 * Sprite factory and scene loader. Creates game sprites by type code, stores their default values and runs their
 * load-time behaviors.
 */
public final class SceneLoader {

    /**
     * Static, though set through this in the constructor, so every SceneLoader shares one engine
     * and the most recent construction replaces it.
     */
    private static GameEngine engine;
    /**
     * The board the three create methods spawn into. It is null until a SceneLoader is
     * constructed, so creating a known code before that fails at board.spawn with a
     * NullPointerException. runBehaviors uses both boards: it spawns through the create methods
     * but looks ids up in GameEngine.current.board.
     */
    private static GameBoard board;
    /**
     * Holds the most recently constructed loader; it is written only here in the constructor.
     */
    private static SceneLoader instance = null;

    /**
     * Each construction overwrites the shared static engine, board and instance, so the last
     * SceneLoader built decides which board every static create call spawns into.
     */
    public SceneLoader(GameEngine engine, GameBoard board) {
        this.engine = engine;
        this.board = board;
        instance = this;
    }

    /**
     * This adds a sprite of type n to the board passed to the constructor and returns its id, or
     * -1 for an unknown or -2 code. Callers look the id up in GameEngine.current.board, so both must be
     * the same GameBoard. Width and height are fixed per type.
     */
    public static int createSprite(int n, int x, int y, int layer, boolean justAdded, int color, boolean applyEffect) {
        // The caller's GameState.result is kept because each case writes the spawned id into
        // GameState.result, where the tint lookup reads it, and the caller's value is put back
        // before returning.
        int saved = GameState.result;
        // Starting at -1 lets the -2 code fall through to the common exit and return -1 with the
        // caller's result restored.
        GameState.result = -1;
        switch (n) {
            case -2:
                break;
            case 6:
                // Each case passes the type code again as Cell.create's second argument, then the
                // caller's color, then the type's two fixed size values (139 and 169 here). The
                // kinds index does not follow the code: type 6 uses kinds[24] and type 57 uses
                // kinds[0].
                GameState.result = board.spawn(Cell.create(GameState.kinds[24], 6, color, 139, 169, x, y, layer, null, justAdded));
                break;
            case 7:
                GameState.result = board.spawn(Cell.create(GameState.kinds[25], 7, color, 124, 200, x, y, layer, null, justAdded));
                break;
            case 8:
                GameState.result = board.spawn(Cell.create(GameState.kinds[26], 8, color, 196, 22, x, y, layer, null, justAdded));
                break;
            case 9:
                GameState.result = board.spawn(Cell.create(GameState.kinds[27], 9, color, 218, 62, x, y, layer, null, justAdded));
                break;
            case 10:
                GameState.result = board.spawn(Cell.create(GameState.kinds[28], 10, color, 155, 59, x, y, layer, GameState.palettes[2], justAdded));
                // setTint is looked up through GameState.result, so it must still hold the id
                // returned by board.spawn at this point.
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[10]);
                break;
            case 11:
                GameState.result = board.spawn(Cell.create(GameState.kinds[29], 11, color, 87, 200, x, y, layer, null, justAdded));
                break;
            case 12:
                GameState.result = board.spawn(Cell.create(GameState.kinds[30], 12, color, 155, 59, x, y, layer, GameState.palettes[2], justAdded));
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[11]);
                break;
            case 16:
                GameState.result = board.spawn(Cell.create(GameState.kinds[35], 16, color, 240, 48, x, y, layer, null, justAdded));
                break;
            case 21:
                // Only the cases that pass a palette (types 10, 12, 21, 33, 34 and 45) tint the
                // new cell, and only when applyEffect is set; every other case ignores
                // applyEffect.
                GameState.result = board.spawn(Cell.create(GameState.kinds[18], 21, color, 48, 48, x, y, layer, GameState.palettes[1], justAdded));
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[7]);
                break;
            case 25:
                GameState.result = board.spawn(Cell.create(GameState.kinds[19], 25, color, 50, 50, x, y, layer, null, justAdded));
                break;
            case 26:
                GameState.result = board.spawn(Cell.create(GameState.kinds[14], 26, color, 50, 50, x, y, layer, null, justAdded));
                break;
            case 30:
                GameState.result = board.spawn(Cell.create(GameState.kinds[54], 30, color, 38, 38, x, y, layer, null, justAdded));
                break;
            case 31:
                GameState.result = board.spawn(Cell.create(GameState.kinds[56], 31, color, 36, 36, x, y, layer, null, justAdded));
                break;
            case 32:
                GameState.result = board.spawn(Cell.create(GameState.kinds[61], 32, color, 36, 36, x, y, layer, null, justAdded));
                break;
            case 33:
                GameState.result = board.spawn(Cell.create(GameState.kinds[63], 33, color, 189, 262, x, y, layer, GameState.palettes[1], justAdded));
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[42]);
                break;
            case 34:
                GameState.result = board.spawn(Cell.create(GameState.kinds[12], 34, color, 120, 46, x, y, layer, GameState.palettes[1], justAdded));
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[2]);
                break;
            case 38:
                GameState.result = board.spawn(Cell.create(GameState.kinds[4], 38, color, 150, 200, x, y, layer, null, justAdded));
                break;
            case 39:
                GameState.result = board.spawn(Cell.create(GameState.kinds[5], 39, color, 199, 120, x, y, layer, null, justAdded));
                break;
            case 40:
                GameState.result = board.spawn(Cell.create(GameState.kinds[6], 40, color, 205, 158, x, y, layer, null, justAdded));
                break;
            case 41:
                GameState.result = board.spawn(Cell.create(GameState.kinds[7], 41, color, 205, 158, x, y, layer, null, justAdded));
                break;
            case 42:
                GameState.result = board.spawn(Cell.create(GameState.kinds[8], 42, color, 205, 158, x, y, layer, null, justAdded));
                break;
            case 45:
                GameState.result = board.spawn(Cell.create(GameState.kinds[53], 45, color, 92, 43, x, y, layer, GameState.palettes[1], justAdded));
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[17]);
                break;
            case 46:
                GameState.result = board.spawn(Cell.create(GameState.kinds[3], 46, color, 50, 50, x, y, layer, null, justAdded));
                break;
            case 47:
                GameState.result = board.spawn(Cell.create(GameState.kinds[9], 47, color, 205, 158, x, y, layer, null, justAdded));
                break;
            case 49:
                // runBehaviors also spawns types 30, 31, 32, 45, 49, 50, 51 and 69 directly with
                // Cell.create, using the same kinds entry and size as here but its own fixed
                // color. Changing a size here therefore does not change those spawns, and the two
                // places must be edited together.
                GameState.result = board.spawn(Cell.create(GameState.kinds[57], 49, color, 121, 280, x, y, layer, null, justAdded));
                break;
            case 50:
                GameState.result = board.spawn(Cell.create(GameState.kinds[58], 50, color, 120, 280, x, y, layer, null, justAdded));
                break;
            case 51:
                GameState.result = board.spawn(Cell.create(GameState.kinds[59], 51, color, 240, 72, x, y, layer, null, justAdded));
                break;
            case 57:
                GameState.result = board.spawn(Cell.create(GameState.kinds[0], 57, color, 21, 12, x, y, layer, null, justAdded));
                break;
            case 58:
                GameState.result = board.spawn(Cell.create(GameState.kinds[1], 58, color, 21, 12, x, y, layer, null, justAdded));
                break;
            case 59:
                GameState.result = board.spawn(Cell.create(GameState.kinds[2], 59, color, 207, 12, x, y, layer, null, justAdded));
                break;
            case 60:
                GameState.result = board.spawn(Cell.create(GameState.kinds[42], 60, color, 14, 14, x, y, layer, null, justAdded));
                break;
            case 61:
                GameState.result = board.spawn(Cell.create(GameState.kinds[43], 61, color, 23, 23, x, y, layer, null, justAdded));
                break;
            case 62:
                GameState.result = board.spawn(Cell.create(GameState.kinds[44], 62, color, 34, 34, x, y, layer, null, justAdded));
                break;
            case 63:
                GameState.result = board.spawn(Cell.create(GameState.kinds[45], 63, color, 19, 19, x, y, layer, null, justAdded));
                break;
            case 64:
                GameState.result = board.spawn(Cell.create(GameState.kinds[46], 64, color, 31, 31, x, y, layer, null, justAdded));
                break;
            case 65:
                GameState.result = board.spawn(Cell.create(GameState.kinds[47], 65, color, 47, 47, x, y, layer, null, justAdded));
                break;
            case 66:
                GameState.result = board.spawn(Cell.create(GameState.kinds[48], 66, color, 28, 28, x, y, layer, null, justAdded));
                break;
            case 67:
                GameState.result = board.spawn(Cell.create(GameState.kinds[49], 67, color, 47, 47, x, y, layer, null, justAdded));
                break;
            case 68:
                GameState.result = board.spawn(Cell.create(GameState.kinds[50], 68, color, 71, 71, x, y, layer, null, justAdded));
                break;
            case 69:
                GameState.result = board.spawn(Cell.create(GameState.kinds[51], 69, color, 206, 60, x, y, layer, null, justAdded));
                break;
            default:
                // Unknown codes leave through here and skip the restore below, so GameState.result
                // stays at -1 after the call instead of returning to the caller's value. Only the
                // -2 code takes the restoring exit.
                return -1;
        }

        // The id is read out before GameState.result is reset to the caller's value. Callers must
        // use the return value, because after the call GameState.result no longer holds the new
        // id.
        int id = GameState.result;
        GameState.result = saved;
        return id;
    }

    /**
     * Same contract and register handling as createSprite, but for codes built with
     * Cell.createSimple, which takes no color. Every case here passes a palette and tints the new
     * cell when applyEffect is set. Its codes (3, 4, 13, 18, 19, 20, 23, 24, 27, 28, 29, 35, 36,
     * 43 and 44) overlap neither createSprite's nor createSimpleSprite's, so a code placed under
     * the wrong decodeSpriteList tag yields -1.
     */
    public static int createSpriteVariant(int n, int x, int y, int layer, boolean justAdded, boolean applyEffect) {
        int saved = GameState.result;
        GameState.result = -1;
        switch (n) {
            case -2:
                break;
            case 3:
                // The two numbers after the kinds entry are the type's fixed size, 232 and 33 for
                // type 3; x, y and layer come from the caller.
                GameState.result = board.spawn(Cell.createSimple(GameState.kinds[21], 232, 33, x, y, layer, GameState.palettes[1], justAdded));
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[8]);
                break;
            case 4:
                GameState.result = board.spawn(Cell.createSimple(GameState.kinds[22], 10, 11, x, y, layer, GameState.palettes[0], justAdded));
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[9]);
                break;
            case 13:
                GameState.result = board.spawn(Cell.createSimple(GameState.kinds[31], 252, 50, x, y, layer, GameState.palettes[3], justAdded));
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[12]);
                break;
            case 18:
                GameState.result = board.spawn(Cell.createSimple(GameState.kinds[38], 122, 36, x, y, layer, GameState.palettes[3], justAdded));
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[13]);
                break;
            case 19:
                GameState.result = board.spawn(Cell.createSimple(GameState.kinds[40], 230, 65, x, y, layer, GameState.palettes[1], justAdded));
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[14]);
                break;
            case 20:
                GameState.result = board.spawn(Cell.createSimple(GameState.kinds[41], 134, 93, x, y, layer, GameState.palettes[3], justAdded));
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[15]);
                break;
            case 23:
                GameState.result = board.spawn(Cell.createSimple(GameState.kinds[17], 48, 400, x, y, layer, GameState.palettes[0], justAdded));
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[6]);
                break;
            case 24:
                GameState.result = board.spawn(Cell.createSimple(GameState.kinds[15], 48, 48, x, y, layer, GameState.palettes[0], justAdded));
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[4]);
                break;
            case 27:
                GameState.result = board.spawn(Cell.createSimple(GameState.kinds[55], 106, 33, x, y, layer, GameState.palettes[1], justAdded));
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[18]);
                break;
            case 28:
                GameState.result = board.spawn(Cell.createSimple(GameState.kinds[16], 86, 34, x, y, layer, GameState.palettes[1], justAdded));
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[5]);
                break;
            case 29:
                GameState.result = board.spawn(Cell.createSimple(GameState.kinds[60], 50, 50, x, y, layer, GameState.palettes[0], justAdded));
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[19]);
                break;
            case 35:
                GameState.result = board.spawn(Cell.createSimple(GameState.kinds[10], 100, 20, x, y, layer, GameState.palettes[0], justAdded));
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[0]);
                break;
            case 36:
                GameState.result = board.spawn(Cell.createSimple(GameState.kinds[11], 160, 120, x, y, layer, GameState.palettes[1], justAdded));
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[1]);
                break;
            case 43:
                GameState.result = board.spawn(Cell.createSimple(GameState.kinds[13], 205, 199, x, y, layer, GameState.palettes[1], justAdded));
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[3]);
                break;
            case 44:
                GameState.result = board.spawn(Cell.createSimple(GameState.kinds[52], 20, 20, x, y, layer, GameState.palettes[0], justAdded));
                if (applyEffect) board.labelsOf(GameState.result).setTint(GameState.tints[16]);
                break;
            default:
                // As in createSprite, this exit skips restoring GameState.result and leaves it at
                // -1.
                return -1;
        }

        int id = GameState.result;
        GameState.result = saved;
        return id;
    }

    /**
     * Bare sprites ignore position, layer and size. Only type 14 uses justAdded, seeding values
     * with 288000 for the new id.
     */
    private static int createSimpleSprite(int n, boolean justAdded) {
        // Same save, preset and restore of GameState.result as the other two factories; the
        // type-14 case needs the spawned id in GameState.result before it keys the values map.
        int saved = GameState.result;
        GameState.result = -1;
        switch (n) {
            case -2:
                break;
            case 1:
                GameState.result = board.spawn(Cell.createBare(GameState.kinds[20]));
                break;
            case 5:
                GameState.result = board.spawn(Cell.createBare(GameState.kinds[23]));
                break;
            case 14:
                GameState.result = board.spawn(Cell.createBare(GameState.kinds[33]));
                // applyDefaults for type 14 writes 0 into this same values slot, so whichever of
                // the two runs later for this id decides the stored value.
                if (justAdded) GameState.values.put(GameState.result, new Integer(288000));
                break;
            case 15:
                GameState.result = board.spawn(Cell.createBare(GameState.kinds[34]));
                break;
            case 17:
                GameState.result = board.spawn(Cell.createBare(GameState.kinds[37]));
                break;
            default:
                // Unknown codes return -1 and leave GameState.result at -1, as in the other
                // factories.
                return -1;
        }

        int id = GameState.result;
        GameState.result = saved;
        return id;
    }

    /**
     * Scene 5 uses a 300 by 500 scheduler size. It tints list positions 0 and 1 with tints[14] and
     * tints[15] and runs behaviors for those same two positions before starting play.
     */
    public static final void loadScene5() {
        // This local shadows the static field. Tints and behaviors here use
        // GameEngine.current.board, while decodeSpriteList spawns through the static board.
        GameBoard board = GameEngine.current.board;

        board.setPalette(Palettes.get(5));
        Scheduler.setSize(300, 500);
        Scheduler.setBackground(-1);

        Scheduler.begin(board);
        Scheduler.end(board);

        // Sprites are created in record order, so the ids array lines up with the records in
        // sceneSets[5]; the position switches below depend on that order.
        int[] ids = decodeSpriteList(GameState.sceneSets[5]);
        for (int i = 0; i < ids.length; i++) {
            // Both registers are set for every id, tinted or not, so after the loop they hold the
            // last id in the list.
            GameState.result = ids[i];
            GameState.currentId = GameState.result;
            // Tints go by list position, not by type. Moving a record in sceneSets[5] moves its
            // tint to whatever sprite takes that position.
            switch (i) {
                case 0:
                    board.labelsOf(GameState.result).setTint(GameState.tints[14]);
                    break;
                case 1:
                    board.labelsOf(GameState.result).setTint(GameState.tints[15]);
                    break;
            }
        }
        // Behaviors run in a separate pass so every tint is in place before any behavior spawns or
        // moves sprites. Merging the passes would run position 0's behaviors before position 1 is
        // tinted.
        for (int i = 0; i < ids.length; i++) {
            GameState.result = ids[i];
            GameState.currentId = GameState.result;
            switch (i) {
                case 0:
                case 1:
                    runBehaviors(GameState.result);
                    break;
            }
        }

        // Every schedule call made by the behaviors above comes before this play call.
        GameEngine.current.play();
    }

    /**
     * Decodes a sprite collection definition. The first entry is the sprite count; it is followed by records tagged
     * 0 (simple sprite), 2 (sprite variant) or 3 (typed sprite). Coordinates are stored in units of 2880.
     */
    private static int[] decodeSpriteList(short[] code) {
        int[] result;
        // Lists shorter than three shorts give an empty array without reading code[0], so {} or
        // {5} load no sprites.
        if (code.length < 3) {
            result = new int[0];
        } else {
            // code[0] must equal the number of records. With fewer, result[i++] runs past the
            // array and throws ArrayIndexOutOfBoundsException; with more, the trailing entries
            // stay 0.
            result = new int[code[0]];
            int i = 0;
            // pos moves by each record's own length (8, 7 or 3 shorts), so parsing relies on every
            // tag being right. For {2, 0, 1, 0, 3, 6, 10, 20, 1, 1, 5, 0}, the tag-0 record moves
            // pos from 1 to 4, the tag-3 record moves it from 4 to 12, and the loop ends with two
            // ids.
            for (int pos = 1; pos < code.length;) {
                switch (code[pos]) {
                    case 3:
                        // A tag-3 record is tag, type, x, y, layer, justAdded, color, applyEffect.
                        // x, y and layer are scaled by 2880, and a flag is true only when it is
                        // exactly 1. The record 3, 6, 10, 20, 1, 1, 5, 0 becomes createSprite(6,
                        // 28800, 57600, 2880, true, 5, false).
                        result[i++] = createSprite(code[pos + 1], code[pos + 2] * 2880,
                                code[pos + 3] * 2880, code[pos + 4] * 2880,
                                code[pos + 5] == 1, code[pos + 6], code[pos + 7] == 1);
                        pos += 8;
                        break;
                    case 2:
                        // A tag-2 record drops the color short: 2, 44, 1, 2, 3, 0, 1 becomes
                        // createSpriteVariant(44, 2880, 5760, 8640, false, true).
                        result[i++] = createSpriteVariant(code[pos + 1], code[pos + 2] * 2880,
                                code[pos + 3] * 2880, code[pos + 4] * 2880,
                                code[pos + 5] == 1, code[pos + 6] == 1);
                        pos += 7;
                        break;
                    case 0:
                        // A tag-0 record holds only the type and justAdded; 0, 14, 1 creates a
                        // bare type-14 sprite that also gets 288000 under values.
                        result[i++] = createSimpleSprite(code[pos + 1], code[pos + 2] == 1);
                        pos += 3;
                        break;
                    default:
                        // Any other tag throws out of the calling loadSceneN after the earlier
                        // records have already been spawned. A record cut short at the end of the
                        // array throws ArrayIndexOutOfBoundsException when its fields are read.
                        throw new RuntimeException("Error: Invalid sprite collection definition");
                }
            }
        }
        return result;
    }

    /**
     * Scene 4 follows the scene 5 sequence with palette 4 and a 500 by 500 size. Only position 1
     * is tinted, with tints[13], while behaviors run for positions 0 and 1.
     */
    public static final void loadScene4() {
        GameBoard board = GameEngine.current.board;

        board.setPalette(Palettes.get(4));
        Scheduler.setSize(500, 500);
        Scheduler.setBackground(-1);

        Scheduler.begin(board);
        Scheduler.end(board);

        int[] ids = decodeSpriteList(GameState.sceneSets[4]);
        for (int i = 0; i < ids.length; i++) {
            GameState.result = ids[i];
            GameState.currentId = GameState.result;
            switch (i) {
                case 1:
                    board.labelsOf(GameState.result).setTint(GameState.tints[13]);
                    break;
            }
        }
        for (int i = 0; i < ids.length; i++) {
            GameState.result = ids[i];
            GameState.currentId = GameState.result;
            switch (i) {
                case 0:
                case 1:
                    runBehaviors(GameState.result);
                    break;
            }
        }

        GameEngine.current.play();
    }

    /**
     * Removes the per-sprite values stored for the given feature type.
     */
    public static final void clearDefaults(short type, int id) {
        // Each case removes exactly the maps that the same case in applyDefaults fills, so calling
        // the pair with one type and id leaves no entry behind. A type with no case, such as 4 or
        // 26, removes nothing.
        switch (type) {
            case 1:
                GameState.delays.remove(id);
                break;
            case 5:
                GameState.delays.remove(id);
                break;
            case 10:
                GameState.delays.remove(id);
                break;
            case 12:
                GameState.delays.remove(id);
                break;
            // Type 14 clears thirteen maps, the full set of per-id maps this class writes.
            case 14:
                GameState.delays.remove(id);
                GameState.sizes.remove(id);
                GameState.marks.remove(id);
                GameState.steps.remove(id);
                GameState.flags.remove(id);
                GameState.ends.remove(id);
                // spans is only ever stored and cleared for type 14.
                GameState.spans.remove(id);
                GameState.rates.remove(id);
                GameState.links.remove(id);
                GameState.stages.remove(id);
                GameState.values.remove(id);
                GameState.offsets.remove(id);
                GameState.timers.remove(id);
                break;
            case 15:
                GameState.delays.remove(id);
                break;
            case 17:
                GameState.delays.remove(id);
                GameState.marks.remove(id);
                GameState.flags.remove(id);
                break;
            case 19:
                GameState.delays.remove(id);
                GameState.sizes.remove(id);
                break;
            // Type 22 clears the same maps as type 14 except sizes and spans.
            case 22:
                GameState.delays.remove(id);
                GameState.marks.remove(id);
                GameState.steps.remove(id);
                GameState.flags.remove(id);
                GameState.ends.remove(id);
                GameState.stages.remove(id);
                GameState.rates.remove(id);
                GameState.links.remove(id);
                GameState.values.remove(id);
                GameState.offsets.remove(id);
                GameState.timers.remove(id);
                break;
            case 23:
                GameState.delays.remove(id);
                GameState.sizes.remove(id);
                break;
            case 24:
                GameState.sizes.remove(id);
                break;
            case 25:
                GameState.delays.remove(id);
                break;
            case 28:
                GameState.delays.remove(id);
                break;
            case 30:
                GameState.delays.remove(id);
                break;
            case 31:
                GameState.delays.remove(id);
                break;
            case 32:
                GameState.sizes.remove(id);
                break;
            case 33:
                GameState.delays.remove(id);
                GameState.sizes.remove(id);
                break;
            case 34:
                GameState.delays.remove(id);
                break;
            case 35:
                GameState.sizes.remove(id);
                break;
            case 46:
                GameState.delays.remove(id);
                GameState.sizes.remove(id);
                break;
            case 48:
                GameState.delays.remove(id);
                GameState.sizes.remove(id);
                GameState.marks.remove(id);
                GameState.steps.remove(id);
                break;
            case 52:
                GameState.delays.remove(id);
                break;
            case 59:
                GameState.delays.remove(id);
                GameState.sizes.remove(id);
                break;
        }
    }

    /**
     * Stores the default per-sprite values for the given feature type.
     */
    public static final void applyDefaults(short type, int id) {
        // currentId is pointed at id while defaults are stored and put back at the end, so the
        // caller's currentId is unchanged on return. The switch itself keys every put by the id
        // parameter.
        int saved = GameState.currentId;
        GameState.currentId = id;

        // The same map holds different value kinds depending on type, and readers must cast to
        // match. sizes holds a Bucket for types 24, 32 and 35 but an Integer for 14, 19, 23, 33,
        // 46, 48 and 59. marks holds a Bucket for 17 and 22 but an Integer for 14 and 48. flags
        // holds a Bucket for 17 and an Integer for 14 and 22. stages holds a Bucket for 22 and an
        // Integer for 14.
        switch (type) {
            case 1:
                GameState.delays.put(id, new Integer(0));
                break;
            case 5:
                GameState.delays.put(id, new Integer(0));
                break;
            case 10:
                GameState.delays.put(id, new Integer(0));
                break;
            case 12:
                GameState.delays.put(id, new Integer(0));
                break;
            case 14:
                GameState.delays.put(id, new Integer(0));
                GameState.sizes.put(id, new Integer(0));
                GameState.marks.put(id, new Integer(0));
                GameState.steps.put(id, new Integer(0));
                GameState.flags.put(id, new Integer(0));
                GameState.ends.put(id, new Integer(0));
                GameState.spans.put(id, new Integer(0));
                GameState.stages.put(id, new Integer(0));
                GameState.rates.put(id, new Integer(0));
                // links is a Bucket for both types that use it, 14 and 22, each built with
                // GameEngine.current.board as it is at the time of the call.
                GameState.links.put(id, new Bucket(GameEngine.current.board));
                GameState.values.put(id, new Integer(0));
                GameState.offsets.put(id, new Integer(0));
                GameState.timers.put(id, new Integer(0));
                break;
            case 15:
                GameState.delays.put(id, new Integer(0));
                break;
            case 17:
                GameState.delays.put(id, new Integer(0));
                GameState.marks.put(id, new Bucket(GameEngine.current.board));
                GameState.flags.put(id, new Bucket(GameEngine.current.board));
                break;
            case 19:
                GameState.delays.put(id, new Integer(0));
                GameState.sizes.put(id, new Integer(0));
                break;
            case 22:
                GameState.delays.put(id, new Integer(0));
                GameState.marks.put(id, new Bucket(GameEngine.current.board));
                GameState.steps.put(id, new Integer(0));
                GameState.flags.put(id, new Integer(0));
                // Type 22 starts ends at 2880, one coordinate unit, not 0.
                GameState.ends.put(id, new Integer(2880));
                GameState.stages.put(id, new Bucket(GameEngine.current.board));
                GameState.rates.put(id, new Integer(0));
                GameState.links.put(id, new Bucket(GameEngine.current.board));
                GameState.values.put(id, new Integer(0));
                GameState.offsets.put(id, new Integer(0));
                GameState.timers.put(id, new Integer(0));
                break;
            case 23:
                GameState.delays.put(id, new Integer(0));
                GameState.sizes.put(id, new Integer(0));
                break;
            case 24:
                // runBehaviors case 32 later casts this sizes entry to Bucket and adds spawned ids
                // to it.
                GameState.sizes.put(id, new Bucket(GameEngine.current.board));
                break;
            case 25:
                GameState.delays.put(id, new Integer(0));
                break;
            case 28:
                // Among the types that store only delays, type 28 is the only one that starts
                // above zero: 288000, a hundred units of 2880.
                GameState.delays.put(id, new Integer(288000));
                break;
            case 30:
                GameState.delays.put(id, new Integer(0));
                break;
            case 31:
                GameState.delays.put(id, new Integer(0));
                break;
            case 32:
                GameState.sizes.put(id, new Bucket(GameEngine.current.board));
                break;
            case 33:
                GameState.delays.put(id, new Integer(0));
                GameState.sizes.put(id, new Integer(0));
                break;
            case 34:
                GameState.delays.put(id, new Integer(0));
                break;
            case 35:
                GameState.sizes.put(id, new Bucket(GameEngine.current.board));
                break;
            case 46:
                GameState.delays.put(id, new Integer(0));
                // Type 46 starts sizes at -2880.
                GameState.sizes.put(id, new Integer(-2880));
                break;
            case 48:
                // Type 48 starts delays at 2880000 and sizes at 288000, not at zero.
                GameState.delays.put(id, new Integer(2880000));
                GameState.sizes.put(id, new Integer(288000));
                GameState.marks.put(id, new Integer(0));
                GameState.steps.put(id, new Integer(0));
                break;
            case 52:
                GameState.delays.put(id, new Integer(0));
                break;
            case 59:
                GameState.delays.put(id, new Integer(0));
                GameState.sizes.put(id, new Integer(0));
                break;
        }

        GameState.currentId = saved;
    }

    /**
     * Scene 3 applies no tints. It runs behaviors for positions 0 to 2, then makes one extra
     * scheduler queue call before play.
     */
    public static final void loadScene3() {
        GameBoard board = GameEngine.current.board;

        board.setPalette(Palettes.get(3));
        Scheduler.setSize(300, 400);
        Scheduler.setBackground(-8355712);

        Scheduler.begin(board);
        Scheduler.end(board);

        int[] ids = decodeSpriteList(GameState.sceneSets[3]);
        // This pass applies nothing; it only leaves the last id in GameState.result and currentId.
        for (int i = 0; i < ids.length; i++) {
            GameState.result = ids[i];
            GameState.currentId = GameState.result;
        }
        for (int i = 0; i < ids.length; i++) {
            GameState.result = ids[i];
            GameState.currentId = GameState.result;
            switch (i) {
                case 0:
                case 1:
                case 2:
                    runBehaviors(GameState.result);
                    break;
            }

        }

        // This call is issued only after all behaviors for positions 0 to 2 have returned and
        // before play; no other scene loader makes a queue call.
        Scheduler.queue(8, Integer.MAX_VALUE, 1, true);
        GameEngine.current.play();
    }

    /**
     * Scene 2 tints positions 5, 7 and 8 with tints[10], tints[11] and tints[12] and runs
     * behaviors for positions 0 to 8.
     */
    public static final void loadScene2() {
        GameBoard board = GameEngine.current.board;

        board.setPalette(Palettes.get(2));
        Scheduler.setSize(500, 500);
        Scheduler.setBackground(-1);

        Scheduler.begin(board);
        Scheduler.end(board);

        int[] ids = decodeSpriteList(GameState.sceneSets[2]);
        for (int i = 0; i < ids.length; i++) {
            GameState.result = ids[i];
            GameState.currentId = GameState.result;
            switch (i) {
                case 5:
                    board.labelsOf(GameState.result).setTint(GameState.tints[10]);
                    break;
                case 7:
                    board.labelsOf(GameState.result).setTint(GameState.tints[11]);
                    break;
                case 8:
                    board.labelsOf(GameState.result).setTint(GameState.tints[12]);
                    break;
            }

        }
        for (int i = 0; i < ids.length; i++) {
            GameState.result = ids[i];
            GameState.currentId = GameState.result;
            // i is never negative, so this keeps positions 0 through 8. A list of twelve runs nine
            // behaviors; a list of five runs all five.
            if (i < 0 || i > 8)
                continue;
            runBehaviors(GameState.result);
        }

        GameEngine.current.play();
    }

    /**
     * Scene 1 tints position 0 with tints[9] and runs behaviors for position 0 only.
     */
    public static final void loadScene1() {
        GameBoard board = GameEngine.current.board;

        board.setPalette(Palettes.get(1));
        Scheduler.setSize(500, 500);
        Scheduler.setBackground(-1);

        Scheduler.begin(board);
        Scheduler.end(board);

        int[] ids = decodeSpriteList(GameState.sceneSets[1]);
        for (int i = 0; i < ids.length; i++) {
            GameState.result = ids[i];
            GameState.currentId = GameState.result;
            switch (i) {
                case 0:
                    board.labelsOf(GameState.result).setTint(GameState.tints[9]);
                    break;
            }
        }
        for (int i = 0; i < ids.length; i++) {
            GameState.result = ids[i];
            GameState.currentId = GameState.result;
            switch (i) {
                case 0:
                    runBehaviors(GameState.result);
                    break;
            }
         }

        GameEngine.current.play();
    }

    /**
     * Scene 0 is the only loader that does not call setPalette, so the board keeps whatever
     * palette it already had. It also hides position 1 after that sprite's behaviors run.
     */
    public static final void loadScene0() {
        GameBoard board = GameEngine.current.board;

        Scheduler.setSize(240, 400);
        Scheduler.setBackground(-16777216);

        Scheduler.begin(board);
        Scheduler.end(board);

        int[] ids = decodeSpriteList(GameState.sceneSets[0]);
        for (int i = 0; i < ids.length; i++) {
            GameState.result = ids[i];
            GameState.currentId = GameState.result;
            switch (i) {
                case 1:
                    board.labelsOf(GameState.result).setTint(GameState.tints[8]);
                    break;
            }

        }
        for (int i = 0; i < ids.length; i++) {
            GameState.result = ids[i];
            GameState.currentId = GameState.result;
            switch (i) {
                case 0:
                    runBehaviors(GameState.result);
                    break;
                // The visibility change comes after position 1's behaviors, so it overrides any
                // visibility those behaviors set on this cell.
                case 1:
                    runBehaviors(GameState.result);
                    // runBehaviors restores currentId before returning, so currentId still holds
                    // ids[1] here and getCell fetches that sprite. currentCell, which runBehaviors
                    // does not restore, is assigned afresh for the same reason.
                    GameState.currentCell = board.getCell(GameState.currentId);
                    Scheduler.setVisible(GameState.currentCell, false);
                    break;
            }
        }

        GameEngine.current.play();
    }

    /**
     * Runs the load-time behaviors of every flagged feature of the given object, last feature first. Nested sprites
     * created here run their own behaviors with the current object as parent.
     */
    public static final void runBehaviors(int objectId) {
        // Every lookup here uses GameEngine.current.board, while sprites made through createSprite
        // and createSpriteVariant go to the static board field.
        GameBoard board = GameEngine.current.board;

        // Only currentId, result and currentList are saved and restored. parentId and currentCell
        // are not, so each case that changes parentId restores it itself, and currentCell is left
        // on whatever cell the last step assigned.
        int savedCurrentId = GameState.currentId;
        int savedResult = GameState.result;
        IdList savedCurrentList = GameState.currentList;

        GameState.currentId = objectId;
        // The cell is fetched once, so its groups array is read as it is at entry; each feature
        // type is then looked up in GameBoard.flags by value.
        Cell cell = board.getCell(objectId);
        int materializedThisPass = 0;

        // Features run from the last id to the first, so a later feature's moves and schedules
        // happen before an earlier one's. Reordering cell.groups changes the result wherever two
        // features touch the same cell.
        for (int i = cell.groups.length - 1; i >= 0; i--) {
            short featureType = cell.groups[i];
            // only features flagged with bit 4 have a load-time behavior
            if ((GameBoard.flags[featureType] & 0x4) != 0) {
                // currentCell is reset to this object's cell before every flagged feature, because
                // nested runBehaviors calls and child placements in earlier features leave it
                // pointing at another cell.
                GameState.currentCell = cell;

                // The cases reach the object through GameState.currentId and currentCell rather
                // than objectId; both name this object on entry to each case.
                switch (featureType) {

                    case 1: {
                        // Feature 1 schedules entry 19 with 300 and false, then spawns a color-2
                        // cell with createSprite's type-69 kind and size. Here and in the other
                        // spawns below, Clock.start() and Clock.end() fill the x and y slots and
                        // Integer.MAX_VALUE fills the layer.
                        Scheduler.schedule(19, GameState.currentId, GameState.currentCell.id, 300, false);
                        int projectileId = board.spawn(Cell.create(
                            GameState.kinds[51],
                            69, 2, 206, 60, Clock.start(), Clock.end(),
                            Integer.MAX_VALUE, null, false));
                        // The new cell's own flagged features run at once; if it carries feature
                        // 69, that case sets its position from its own size.
                        runBehaviors(projectileId);

                        // The nested call restored currentId, so shiftWindow receives this
                        // object's id, not the new cell's.
                        ScheduleController.shiftWindow(GameState.currentId);
                        break;
                    }

                    case 4: {
                        // Feature 4 schedules entry 18 with 1660 and true, then gives the labels
                        // both styles from palettes[10]. Feature 44 applies the same styles
                        // without scheduling.
                        Scheduler.schedule(18, GameState.currentId, GameState.currentCell.id, 1660, true);
                        board.labelsOf(GameState.currentId).setStyles(GameState.palettes[10], GameState.palettes[10]);
                        break;
                    }

                    case 5: {
                        // Features 5 and 17 both start by creating a tinted type-44 variant and
                        // running its behaviors with this object as parentId.
                        int nestedId = createSpriteVariant(44,
                            Clock.start(), Clock.end(),
                            Integer.MAX_VALUE, false, true);

                        int _savedId = GameState.currentId;
                        int _savedParent = GameState.parentId;
                        // parentId is pointed at this object so the nested sprite's behaviors run
                        // with it as parent. It is restored by hand afterward because runBehaviors
                        // does not save it.
                        GameState.parentId = GameState.currentId;
                        GameState.currentId = nestedId;
                        runBehaviors(nestedId);
                        // cancel(1) comes after the nested behaviors have returned, while
                        // currentId still names the nested sprite.
                        Scheduler.cancel(1);
                        GameState.currentId = _savedId;
                        GameState.parentId = _savedParent;
                        // The put comes after currentId is restored, so delays for this object,
                        // not the nested sprite, becomes 2880, replacing the 0 that applyDefaults
                        // stores for type 5.
                        GameState.delays.put(GameState.currentId, new Integer(2880));
                        break;
                    }

                    case 6: {
                        Scheduler.schedule(15, GameState.currentId, GameState.currentCell.id, 70, true);
                        // Features 6, 7 and 11 each schedule an entry with 70 and true, then set a
                        // velocity whose x is scaleX and whose y is the negated scaleY of the same
                        // argument pair. Feature 9 sets a velocity the same way but schedules
                        // nothing.
                        Scheduler.setVelocity(GameState.currentCell,
                            (int) Ratios.scaleX(57600L, 385920L),
                            -(int) Ratios.scaleY(57600L, 385920L));
                        break;
                    }

                    case 7: {
                        Scheduler.schedule(13, GameState.currentId, GameState.currentCell.id, 70, true);
                        Scheduler.setVelocity(GameState.currentCell,
                            (int) Ratios.scaleX(86400L, 555840L),
                            -(int) Ratios.scaleY(86400L, 555840L));
                        break;
                    }

                    case 8: {
                        Scheduler.schedule(9, GameState.currentId, GameState.currentCell.id, 70, true);
                        // Feature 8 puts the cell at 144000, 144000, fifty units of 2880 on each
                        // axis.
                        Scheduler.setPosition(GameState.currentCell, 144000, 144000);
                        break;
                    }

                    case 9: {
                        Scheduler.setVelocity(GameState.currentCell,
                            (int) Ratios.scaleX(28800L, 0L),
                            -(int) Ratios.scaleY(28800L, 0L));
                        break;
                    }

                    case 11: {
                        Scheduler.schedule(16, GameState.currentId, GameState.currentCell.id, 70, true);
                        Scheduler.setVelocity(GameState.currentCell,
                            (int) Ratios.scaleX(129600L, 192960L),
                            -(int) Ratios.scaleY(129600L, 192960L));
                        break;
                    }

                    case 13: {
                        // Labels 0 and 3 get the same text: records[0] widened to long, passed
                        // through TimeConverter.format and printed as an int.
                        board.labelsOf(GameState.currentId).setLabel(0, Integer.toString(TimeConverter.format((long) GameState.records[0])));
                        board.labelsOf(GameState.currentId).setLabel(3, Integer.toString(TimeConverter.format((long) GameState.records[0])));
                        break;
                    }

                    case 14: {
                        // These timers are zeroed before placeColumns, so the schedule is built
                        // from cleared values.
                        GameState.counters[8] = 0;
                        GameState.counters[0] = 0;
                        GameState.counters[1] = 0;
                        GameState.counters[2] = 0;
                        GameState.counters[3] = 0;
                        GameState.counters[4] = 0;
                        GameState.counters[11] = 0;

                        // Feature 33 sets counters[8] to 2880, so whichever of features 14 and 33
                        // runs later in the reverse walk decides the value counters[8] holds
                        // afterward.
                        ScheduleController.placeColumns(GameState.currentId);

                        Clock.setRange(2880L, 5760L);
                        // Each range is set just before its next() call, so offsets and
                        // timers are drawn from 2880–5760 and 2880–8640 respectively.
                        GameState.offsets.put(GameState.currentId, new Integer((int) (0L + Clock.next())));
                        Clock.setRange(2880L, 8640L);
                        GameState.timers.put(GameState.currentId, new Integer((int) (0L + Clock.next())));

                        // offsets and timers are already stored before this type-29 variant and
                        // the item below run their behaviors.
                        int newId = createSpriteVariant(29, Clock.start(), Clock.end(),
                            Integer.MAX_VALUE, false, true);
                        runBehaviors(newId);

                        // The item matches createSprite type 32 with color 5. Its behaviors run
                        // with itself as currentId, so if it carries feature 32, that case reads
                        // the item's own sizes entry as a Bucket.
                        int itemId = board.spawn(Cell.create(
                            GameState.kinds[61],
                            32, 5, 36, 36,
                            Clock.start(), Clock.end(),
                            Integer.MAX_VALUE, null, false));
                        runBehaviors(itemId);
                        break;
                    }

                    case 15: {
                        // Feature 15 spawns types 49, 50 and 51 with color 2, matching
                        // createSprite's kinds and sizes, and runs each one's behaviors in turn
                        // before touching list 48.
                        int obj1Id = board.spawn(Cell.create(
                            GameState.kinds[57],
                            49, 2, 121, 280, Clock.start(), Clock.end(),
                            Integer.MAX_VALUE, null, false));
                        runBehaviors(obj1Id);

                        int obj2Id = board.spawn(Cell.create(
                            GameState.kinds[58],
                            50, 2, 120, 280, Clock.start(), Clock.end(),
                            Integer.MAX_VALUE, null, false));
                        runBehaviors(obj2Id);

                        int obj3Id = board.spawn(Cell.create(
                            GameState.kinds[59],
                            51, 2, 240, 72, Clock.start(), Clock.end(),
                            Integer.MAX_VALUE, null, false));
                        runBehaviors(obj3Id);

                        // The first walk over list 48 sets every live id's delays to 2880000, the
                        // same starting value applyDefaults gives type 48. Entries of -1 are holes
                        // and are skipped, and count is read again on each pass.
                        IdList deferredList15 = GameBoard.idLists[48];
                        GameBoard.iterDepth[48]++;
                        for (int i15 = 0; i15 < deferredList15.count; i15++) {
                            if (deferredList15.ids[i15] == -1) continue;
                            GameState.result = deferredList15.ids[i15];
                            GameState.delays.put(GameState.result, new Integer(2880000));
                        }
                        GameBoard.iterDepth[48]--;
                        if (GameBoard.iterDepth[48] < 0) GameBoard.iterDepth[48] = 0;
                        // The list is fetched again and walked a second time so that
                        // applyTimeOffset runs only after every listed id has its delays set;
                        // folding both into one loop would offset early entries before later ones
                        // were reset. Fetching idLists[48] again also picks up a list that was
                        // replaced during the first walk.
                        deferredList15 = GameBoard.idLists[48];
                        GameBoard.iterDepth[48]++;
                        for (int i15 = 0; i15 < deferredList15.count; i15++) {
                            if (deferredList15.ids[i15] == -1) continue;
                            GameState.result = deferredList15.ids[i15];
                            ScheduleController.applyTimeOffset(GameState.result);
                        }
                        GameBoard.iterDepth[48]--;
                        if (GameBoard.iterDepth[48] < 0) GameBoard.iterDepth[48] = 0;

                        // The three nested runBehaviors calls left currentCell on another cell, so
                        // it is fetched again before its id is passed to schedule.
                        GameState.currentCell = board.getCell(GameState.currentId);
                        Scheduler.schedule(4, GameState.currentId, GameState.currentCell.id,
                            1000, true);
                        break;
                    }

                    case 16: {
                        // Feature 16 moves this object to layer 14400000 and places two children
                        // relative to it without running their behaviors; feature 32 uses
                        // 14402880, one unit higher.
                        Scheduler.setLayer(board, GameState.currentCell, 14400000);

                        int itemId = createSpriteVariant(27,
                            Clock.start(), Clock.end(),
                            Integer.MAX_VALUE, false, true);
                        int _sid = GameState.currentId;
                        int _spid = GameState.parentId;
                        GameState.parentId = GameState.currentId;
                        GameState.currentId = itemId;
                        GameState.currentCell = board.getCell(GameState.currentId);
                        // The product is computed in long so 2880 × width cannot overflow int, and
                        // dividing by 5760 halves it: a width of 57600 gives 28800, putting x at
                        // 316800. Features 33 and 69 and the type-45 item of feature 17 use the
                        // same half-width formula.
                        Scheduler.setPosition(GameState.currentCell,
                            (int) (345600L - 2880L * Clock.widthOf(board, GameState.currentId) / 5760L), 17280);
                        // The item is aligned 28800 past the parent's layer, and the second item
                        // below is aligned 25920 past it.
                        Scheduler.setLayer(board, GameState.currentCell, (int) (Clock.layerOf(board, GameState.parentId) + 28800L));
                        GameState.currentId = _sid;
                        GameState.parentId = _spid;

                        // The second child matches createSprite type 31 with color 24 and is
                        // placed at 17280, 17280, six units in on each axis.
                        int itemId2 = board.spawn(Cell.create(
                            GameState.kinds[56],
                            31, 24, 36, 36, Clock.start(), Clock.end(),
                            Integer.MAX_VALUE, null, false));
                        int _sid2 = GameState.currentId;
                        int _spid2 = GameState.parentId;
                        // Unlike the first child, this one is written into GameState.result, so
                        // result is saved and put back along with currentId and parentId.
                        int _sr2 = GameState.result;
                        GameState.parentId = GameState.currentId;
                        GameState.currentId = itemId2;
                        GameState.result = itemId2;
                        GameState.currentCell = board.getCell(GameState.currentId);
                        Scheduler.setPosition(GameState.currentCell, 17280, 17280);
                        Scheduler.setLayer(board, GameState.currentCell, (int) (Clock.layerOf(board, GameState.parentId) + 25920L));
                        GameState.currentId = _sid2;
                        GameState.parentId = _spid2;
                        GameState.result = _sr2;
                        break;
                    }

                    case 17: {
                        int nestedId = createSpriteVariant(44,
                            Clock.start(), Clock.end(),
                            Integer.MAX_VALUE, false, true);
                        int _sid17 = GameState.currentId;
                        int _spid17 = GameState.parentId;
                        GameState.parentId = GameState.currentId;
                        GameState.currentId = nestedId;
                        runBehaviors(nestedId);
                        Scheduler.cancel(1);
                        GameState.currentId = _sid17;
                        GameState.parentId = _spid17;
                        // spawnGates runs after the nested sprite's work, once currentId is back
                        // on this object.
                        ScheduleController.spawnGates(GameState.currentId);

                        // The type-45 item copies createSprite's type-45 kind, size and palette
                        // with color 24, and gets tints[17] set by hand, as createSprite does when
                        // applyEffect is true.
                        int itemId17 = board.spawn(Cell.create(
                            GameState.kinds[53],
                            45, 24, 92, 43, Clock.start(), Clock.end(),
                            Integer.MAX_VALUE, GameState.palettes[1], false));
                        int _sid17b = GameState.currentId;
                        int _spid17b = GameState.parentId;
                        int _sr17b = GameState.result;
                        GameState.parentId = GameState.currentId;
                        GameState.currentId = itemId17;
                        GameState.result = itemId17;
                        board.labelsOf(GameState.result).setTint(GameState.tints[17]);
                        GameState.currentCell = board.getCell(GameState.currentId);
                        // x uses the half-width formula, while y is fixed at 927360, 322 units of
                        // 2880.
                        Scheduler.setPosition(GameState.currentCell,
                            (int) (345600L - 2880L * Clock.widthOf(board, GameState.currentId) / 5760L), 927360);
                        GameState.currentId = _sid17b;
                        GameState.parentId = _spid17b;
                        GameState.result = _sr17b;

                        GameState.delays.put(GameState.currentId, new Integer(2880));

                        // The cast needs an Integer under delays for this id, which the put
                        // just above guarantees whatever applyDefaults stored.
                        ScheduleController.showLevel(GameState.currentId,
                            ((Integer) GameState.delays.get(GameState.currentId)).intValue());

                        // The same depth-guarded walk is used over list 18; each live entry gets
                        // setValueLabels with this object's delays, 2880 from just above.
                        IdList deferredList17 = GameBoard.idLists[18];
                        GameBoard.iterDepth[18]++;
                        for (int i17 = 0; i17 < deferredList17.count; i17++) {
                            if (deferredList17.ids[i17] == -1) continue;
                            GameState.result = deferredList17.ids[i17];
                            ScheduleController.setValueLabels(GameState.result,
                                ((Integer) GameState.delays.get(GameState.currentId)).intValue());
                        }
                        GameBoard.iterDepth[18]--;
                        if (GameBoard.iterDepth[18] < 0) GameBoard.iterDepth[18] = 0;

                        // A type-43 text variant is created last. placeByLevel receives a literal
                        // 2880L rather than the delays entry, though both are 2880 at this point.
                        int textId = createSpriteVariant(43,
                            Clock.start(), Clock.end(),
                            Integer.MAX_VALUE, false, true);
                        int _sid17c = GameState.currentId;
                        int _spid17c = GameState.parentId;
                        GameState.parentId = GameState.currentId;
                        GameState.currentId = textId;
                        ScheduleController.placeByLevel(textId, 2880L);
                        GameState.currentId = _sid17c;
                        GameState.parentId = _spid17c;
                        break;
                    }

                    case 19: {
                        Scheduler.schedule(14, GameState.currentId, GameState.currentCell.id, 70, false);
                        // The cell's start and end are recorded under delays and sizes,
                        // matching the two Integer slots applyDefaults gives type 19.
                        GameState.delays.put(GameState.currentId, new Integer(Clock.xOf(board, GameState.currentId)));
                        GameState.sizes.put(GameState.currentId, new Integer(Clock.yOf(board, GameState.currentId)));
                        Scheduler.queue(0, 19, 0, false);

                        break;
                    }

                    case 20: {
                        // Feature 20 fills label slots 2 and 3 from counters[6], the same way
                        // feature 13 fills slots 0 and 3 from records[0].
                        board.labelsOf(GameState.currentId).setLabel(2, Integer.toString(TimeConverter.format((long) GameState.counters[6])));
                        board.labelsOf(GameState.currentId).setLabel(3, Integer.toString(TimeConverter.format((long) GameState.counters[6])));
                        break;
                    }

                    case 21: {
                        // Feature 21 sets layer 28800, ten units, and copies
                        // PlatformBridge.labels[2] into labels 0 and 1.
                        Scheduler.setLayer(board, GameState.currentCell, 28800);
                        board.labelsOf(GameState.currentId).setLabel(0, PlatformBridge.labels[2]);
                        board.labelsOf(GameState.currentId).setLabel(1, PlatformBridge.labels[2]);
                        break;
                    }

                    case 22: {
                        // Feature 22 sets a y velocity of 86400, thirty units, directly, whereas
                        // features 6, 7, 9 and 11 derive theirs from a negated scaleY.
                        Scheduler.setGravity(GameState.currentCell, 28800);
                        Scheduler.setVelocityY(GameState.currentCell, 86400);
                        break;
                    }

                    case 23: {
                        // Features 23, 24 and 35 set style slot 5 from palettes[10]; feature 29
                        // sets slot 6.
                        board.labelsOf(GameState.currentId).setStyle(5, GameState.palettes[10]);
                        break;
                    }

                    case 24: {
                        board.labelsOf(GameState.currentId).setStyle(5, GameState.palettes[10]);
                        break;
                    }

                    case 26: {
                        // Feature 26 moves the cell to layer 4320000, and the same value serves as
                        // the upper bound of the random range set next.
                        Scheduler.setLayer(board, GameState.currentCell, 4320000);

                        Clock.setRange(0L, 4320000L);
                        // With next drawn from the 0 to 4320000 range, the value handed to
                        // TimeConverter.format lies between 288000 and 4608000. Entry 7 is
                        // scheduled right after with a fixed 100.
                        Scheduler.schedule(6, GameState.currentId, GameState.currentCell.id, TimeConverter.format(288000L + Clock.next()), false);

                        Scheduler.schedule(7, GameState.currentId, GameState.currentCell.id, 100, false);
                        break;
                    }

                    case 29: {
                        ScheduleController.queueTierSix(GameState.currentId);
                        board.labelsOf(GameState.currentId).setStyle(6, GameState.palettes[10]);
                        break;
                    }

                    case 32: {
                        // Feature 32 hides this object, places it near the right edge and sets
                        // layer 14402880 before spawning a centred child. 691200 is 240 × 2880,
                        // the same 240 that loadScene0 passes as its first setSize argument, and x
                        // leaves room for the object's width plus a 5760 margin.
                        Scheduler.setVisible(GameState.currentCell, false);
                        Scheduler.setPosition(GameState.currentCell,
                            (int) (691200L - Clock.widthOf(board, GameState.currentId) - 5760L), 17280);
                        Scheduler.setLayer(board, GameState.currentCell, 14402880);
                        // The child matches createSprite type 30 with color 6.
                        int itemId32 = board.spawn(Cell.create(
                            GameState.kinds[54],
                            30, 6, 38, 38, Clock.start(), Clock.end(),
                            Integer.MAX_VALUE, null, false));
                        int _sid32 = GameState.currentId;
                        int _spid32 = GameState.parentId;
                        int _sr32 = GameState.result;
                        GameState.parentId = GameState.currentId;
                        GameState.currentId = itemId32;
                        GameState.result = itemId32;
                        // The centring below computes x as parent x plus half the parent's width
                        // minus half the child's width. A parent at 100000 with width 40000 and a
                        // child of width 20000 gives 100000 + 20000 - 10000 = 110000; y uses the
                        // two heights the same way.
                        GameState.currentCell = board.getCell(GameState.currentId);
                        // centre the new wheel on its parent
                        Scheduler.setPosition(GameState.currentCell,
                            (int) (Clock.xOf(board, GameState.parentId) + 2880L * Clock.widthOf(board, GameState.parentId) / 5760L
                                - 2880L * Clock.widthOf(board, GameState.currentId) / 5760L),
                            (int) (Clock.yOf(board, GameState.parentId) + 2880L * Clock.heightOf(board, GameState.parentId) / 5760L
                                - 2880L * Clock.heightOf(board, GameState.currentId) / 5760L));
                        // The cast needs the parent's sizes entry to be a Bucket, as
                        // applyDefaults stores for types 24, 32 and 35; an Integer entry from any
                        // other type throws ClassCastException here. The parent is the object
                        // running this feature, because parentId was set to it just above.
                        Bucket bucket = (Bucket) GameState.sizes.get(GameState.parentId);
                        // A bucket that already holds ids is cloned, and the clone is stored
                        // before the add, so the original Bucket object is never changed. With {a}
                        // stored, the map ends up with a new {a, child}, while any other reference
                        // to the old bucket still sees {a}. An empty bucket is added to in place.
                        if (bucket.size > 0) {
                            GameState.sizes.put(GameState.parentId, bucket.clone());
                            bucket = (Bucket) GameState.sizes.get(GameState.parentId);
                        }
                        bucket.add(GameState.currentId);
                        // The child is aligned one unit (2880) after the parent's layer and
                        // hidden, like the parent above.
                        Scheduler.setLayer(board, GameState.currentCell, (int) (Clock.layerOf(board, GameState.parentId) + 2880L));
                        Scheduler.setVisible(GameState.currentCell, false);
                        GameState.currentId = _sid32;
                        GameState.parentId = _spid32;
                        GameState.result = _sr32;
                        break;
                    }

                    case 33: {
                        // Feature 33 sets counters[8] to 2880, the value feature 14 zeroes, and
                        // places the cell at y 158400 (55 units) before buildRow runs, so buildRow
                        // sees 2880.
                        GameState.counters[8] = 2880;
                        Scheduler.setPosition(GameState.currentCell,
                            (int) (345600L - 2880L * Clock.widthOf(board, GameState.currentId) / 5760L), 158400);
                        ScheduleController.buildRow(GameState.currentId);
                        break;
                    }

                    case 35: {
                        board.labelsOf(GameState.currentId).setStyle(5, GameState.palettes[10]);
                        break;
                    }

                    case 44: {
                        board.labelsOf(GameState.currentId).setStyles(GameState.palettes[10], GameState.palettes[10]);
                        break;
                    }

                    case 49: {
                        // Types 49, 50 and 51 each fix steps for this id: -2880, 2880 and 5760.
                        GameState.steps.put(GameState.currentId, new Integer(-2880));
                        break;
                    }

                    case 50: {
                        GameState.steps.put(GameState.currentId, new Integer(2880));
                        break;
                    }

                    case 51: {
                        GameState.steps.put(GameState.currentId, new Integer(5760));
                        break;
                    }

                    case 69: {
                        // Feature 69 centres x on 345600 and sets y to 576000 minus half the
                        // height minus 72000; a height of 57600 gives 576000 - 28800 - 72000 =
                        // 475200.
                        Scheduler.setPosition(GameState.currentCell,
                            (int) (345600L - 2880L * Clock.widthOf(board, GameState.currentId) / 5760L),
                            (int) (576000L - 2880L * Clock.heightOf(board, GameState.currentId) / 5760L - 72000L));
                        break;
                    }

                    default:
                        break;
                }
            }

            // This runs on the first loop pass whether or not that feature is flagged, so
            // markDirty is called once per call. It is never called for a cell whose groups array is
            // empty.
            if (materializedThisPass == 0) {
                FlagTracker.getInstance().markDirty(objectId);
                materializedThisPass = 1;
            }
        }

        // Restoring result keeps ids the cases left in GameState.result, such as those from the
        // list walks, from reaching the caller.
        GameState.currentId = savedCurrentId;
        GameState.result = savedResult;
        GameState.currentList = savedCurrentList;
    }

}
