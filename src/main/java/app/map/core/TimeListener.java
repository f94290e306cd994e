/*
 * A one-method contract for per-frame work, given the time elapsed since the last call.
 */
package app.map.core;

/**
 * A part of the game that runs once a frame.
 */
public interface TimeListener {
    void update(long elapsed);
}
