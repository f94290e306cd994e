/*
 * A data record for one board object, built only through the static factories because the
 * constructor is private. create turns the pixel size into units and takes the position as given.
 * createSimple uses the chain's own type and state 0. createBare leaves rect null. id, index and
 * node stay unset until GameBoard.spawn fills them in.
 */
package app.map.core;

import platforms.Android.Sprite;

/**
 * One object on the board. Sizes given to the factories are pixels; positions, velocities and
 * gravity are map units (2880 to a pixel) per second.
 */
public final class Cell {
    /**
     * Instance stamp given by GameBoard.spawn and never reused; timers carry it.
     */
    public int id;
    /**
     * Z order: cells with a higher layer are drawn over lower ones.
     */
    public int layer;
    /**
     * Type chain, own type first, then the feature types the cell also belongs to.
     */
    public short[] groups;
    /**
     * Null for bare cells, which have no position and no node.
     */
    public Rect rect;
    /**
     * removed is set by GameBoard.destroy and is never cleared. selected is what
     * GameBoard.checkRestrictions tests when it skips a pair.
     */
    public boolean removed, selected;

    /**
     * Board id, set by GameBoard.spawn.
     */
    public int index = -1;
    public int type, state;
    /**
     * In units per second; GameEngine.move applies gravity to velocityY and then moves the cell by
     * both velocities.
     */
    public int velocityX, velocityY, gravity;
    /**
     * Sub-unit motion left over from earlier frames, in units times milliseconds.
     */
    public long restX, restY;
    public boolean visible = true;
    public int[] style;
    public Sprite node;

    private Cell(short[] def) {
        groups = def;
        // type defaults to the chain's first entry, and create then overrides it.
        type = def[0];
    }

    /**
     * state is the initial animation state.
     */
    public static Cell create(short[] def, int type, int state, int w, int h, int x, int y, int layer,
                              int[] style, boolean justAdded) {
        Cell cell = new Cell(def);
        cell.type = type;
        cell.state = state;
        // Example: a 20 by 30 pixel cell gets w 57600 and h 86400.
        cell.rect = new Rect(x, y, w * 2880, h * 2880);
        cell.layer = layer;
        cell.style = style;
        return cell;
    }

    public static Cell createSimple(short[] def, int w, int h, int x, int y, int layer, int[] style,
                                    boolean justAdded) {
        return create(def, def[0], 0, w, h, x, y, layer, style, justAdded);
    }

    public static Cell createBare(short[] def) {
        return new Cell(def);
    }
}
