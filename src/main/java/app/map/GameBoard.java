/*
 * Keeps a scene's cells in two views: the layer-ordered list used for drawing and hits, and the
 * byId vector, whose null slots are free board ids that get reused. spawn fills a slot, stamps the
 * cell and places it by layer. It builds a Sprite with starting labels when the cell has a rect,
 * then lists the cell under every type in its chain. destroy only hides and marks the cell. purge
 * later clears the cell's values, deferred flags and events and frees its slot. The per-type
 * lists, walk depths and flags are static, so every board shares them.
 */
package app.map;

import app.map.core.Cell;
import app.map.core.GameState;
import app.map.core.IdList;
import platforms.Android.Sprite;
import platforms.common.PlatformBridge;

import java.util.HashSet;
import java.util.Vector;

/**
 * The cells of the running scene. A cell gets the lowest free board id and a fresh stamp, and
 * joins the id list of each type of its chain. Removal has two phases: Scheduler.destroy marks the
 * cell and takes its id out of the lists (the cell stays reachable by id), and purge, run by the
 * engine between the frame's parts, drops it and frees its id.
 */
public final class GameBoard {
    /**
     * One id list per type, and the depth of the walks running over each.
     */
    public static final IdList[] idLists = new IdList[70];
    public static final int[] iterDepth = new int[70];
    /**
     * Per type; bit 4 marks a type with a load-time behaviour in SceneLoader.runBehaviors.
     */
    public static final int[] flags = new int[70];
    /**
     * Ids skipped by the touch and pair walks: invisible cells and cells removed this frame.
     */
    public static final HashSet<Integer> hidden = new HashSet<Integer>();
    public static int scrollX, scrollY;
    /**
     * The last stamp handed out. Because it is static and reset leaves it alone, no stamp repeats
     * across boards or scenes.
     */
    private static int lastStamp = 0;

    static {
        for (int i = 0; i < idLists.length; i++) {
            idLists[i] = new IdList();
        }
        // Each listed type gets the flag value 4; every other type keeps 0.
        int[] behaviourTypes = {1, 4, 5, 6, 7, 8, 9, 11, 13, 14, 15, 16, 17, 19, 20, 21, 22, 23, 24, 26, 29,
                32, 33, 35, 44, 49, 50, 51, 69};
        for (int type : behaviourTypes) {
            flags[type] = 4;
        }
    }

    /**
     * Live cells in layer order: later cells are drawn on top and hit first.
     */
    public final Vector<Cell> cells = new Vector<Cell>();
    /**
     * When set, pairs of two selected cells are not tested for overlap.
     */
    public boolean checkRestrictions = false;
    /**
     * Label colours of the running scene.
     */
    public int[] palette;
    /**
     * Maps a board id to its cell, with null marking a free id. A destroyed cell stays here until
     * purge, so lookups by id still reach it.
     */
    private final Vector<Cell> byId = new Vector<Cell>();
    /**
     * Holds the cells destroyed since the last purge, in destroy order.
     */
    private final Vector<Cell> removed = new Vector<Cell>();

    /**
     * Returns the board id. Example: with byId [a, null, b], indexOf(null) is 1, so the cell takes
     * slot 1; with no null it is appended at index 3. A reused slot still gets a new stamp, so
     * Bucket entries kept for the slot's previous cell stop counting.
     */
    public int spawn(Cell cell) {
        int id = byId.indexOf(null);
        if (id < 0) {
            id = byId.size();
            byId.add(cell);
        } else {
            byId.set(id, cell);
        }
        cell.id = ++lastStamp;
        cell.index = id;
        place(cell);
        // Bare cells get no Sprite, so their node stays null and labelsOf returns null for them.
        if (cell.rect != null) {
            cell.node = new Sprite(cell.style);
            // texts is indexed by cell.type; types without an entry get a Sprite with no starting
            // labels.
            int[] text = GameState.texts[cell.type];
            if (text != null) {
                cell.node.setLabel(0, PlatformBridge.labels[text[0]]);
                cell.node.setLabel(1, PlatformBridge.labels[text[1]]);
            }
        }
        // Walks the chain backwards, so feature types such as 22 or 48 are listed and given
        // defaults before the own type at groups[0].
        for (int i = cell.groups.length - 1; i >= 0; i--) {
            idLists[cell.groups[i]].add(id);
            SceneLoader.applyDefaults(cell.groups[i], id);
        }
        return id;
    }

    /**
     * The cell of a board id, or null for a free id.
     */
    public Cell cellOf(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    /**
     * Same lookup as cellOf: an out-of-range or free id gives null.
     */
    public Cell cellAt(int id) {
        return cellOf(id);
    }

    public Cell getCell(int id) {
        return cellOf(id);
    }

    public Sprite labelsOf(int id) {
        // Throws NullPointerException for a free or out-of-range id, because cellOf returns null
        // there.
        return cellOf(id).node;
    }

    public int indexOf(Cell cell) {
        return cell.index;
    }

    public void setPalette(int[] palette) {
        this.palette = palette;
    }

    /**
     * Puts the cell after every cell of its layer or below.
     */
    public void place(Cell cell) {
        // Removing first lets place re-sort a cell that is already listed after its layer changed;
        // for a new cell the remove does nothing.
        cells.remove(cell);
        int at = cells.size();
        // Steps back past every higher layer only, so the cell goes after cells of equal layer.
        // Example: layers [0,2,2,5] and a new layer-2 cell give at = 3, which yields [0,2,2,2,5].
        while (at > 0 && cells.get(at - 1).layer > cell.layer) {
            at--;
        }
        cells.insertElementAt(cell, at);
    }

    /**
     * First phase of removal; ignores -1, free ids and cells already removed.
     */
    public void destroy(int id) {
        Cell cell = cellOf(id);
        if (cell == null || cell.removed) {
            return;
        }
        cell.removed = true;
        hidden.add(id);
        for (short type : cell.groups) {
            // Ids are overwritten in place with -1, so any walk over these lists keeps its
            // indexes.
            idLists[type].remove(id);
        }
        // Queued once only: a second destroy of the same id returns early because removed is
        // already true.
        removed.add(cell);
    }

    /**
     * Second phase: drops the removed cells, their values and pair and edge state, frees their
     * ids and compacts the lists no walk is running over.
     */
    public void purge() {
        // Takes cells from the front, so they are purged in the order they were destroyed.
        while (!removed.isEmpty()) {
            Cell cell = removed.remove(0);
            int id = cell.index;
            for (short type : cell.groups) {
                SceneLoader.clearDefaults(type, id);
            }
            FlagTracker.getInstance().clearDeferred(id);
            EventScheduler.removeMatching(id);
            cells.remove(cell);
            hidden.remove(id);
            // Nulling the slot is what frees the id for the next spawn.
            byId.set(id, null);
        }
        for (int i = 0; i < idLists.length; i++) {
            // A list with a walk running keeps its -1 entries until a later purge finds its depth
            // at zero.
            if (iterDepth[i] == 0) {
                idLists[i].compact();
            }
        }
    }

    /**
     * Empties the board for the next scene; stamps keep growing.
     */
    void reset() {
        cells.clear();
        byId.clear();
        removed.clear();
        for (int i = 0; i < idLists.length; i++) {
            idLists[i].clear();
            // Depths are zeroed as well, so every list compacts on the next purge.
            iterDepth[i] = 0;
        }
        hidden.clear();
        scrollX = scrollY = 0;
    }
}
