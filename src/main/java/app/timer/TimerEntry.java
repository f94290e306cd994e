/*
 * The record Scheduler.schedule builds for TimerQueue. Only time is not final, so it alone can
 * change after construction. The cell id and the version stamp that ties the entry to one cell
 * stay fixed.
 */
package app.timer;

/**
 * A pending timer: its type, the board id and stamp of its cell, and the milliseconds left.
 */
public final class TimerEntry {
    public final int type, id, version;
    public long time;
    public final boolean flagged;

    public TimerEntry(int type, int id, int version, long time, boolean flagged) {
        this.type = type;
        this.id = id;
        this.version = version;
        this.time = time;
        this.flagged = flagged;
    }
}
