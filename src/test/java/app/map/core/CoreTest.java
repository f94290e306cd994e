/*
 * Checks engine primitives on a freshly built scene 5. It covers how Bucket tracks sprite ids
 * through destroy and purge, and how SceneLoader hands out ids, type lists and layer order. It
 * also checks which values Clock draws from a range, and how Rect tells touching edges from
 * overlapping ones. Each test rebuilds its board through `TestGame.scene`, because the engine
 * state is static.
 */
package app.map.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.map.GameBoard;
import app.map.SceneLoader;
import app.map.TestGame;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the engine's jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void aBucketCountsOnlyTheCellsItWasGivenAndKeepsItsClonesApart() {
        GameBoard board = TestGame.scene(5).board;
        int a = SceneLoader.createSprite(30, 0, 0, 0, false, 6, false);
        int b = SceneLoader.createSprite(30, 0, 0, 0, false, 6, false);
        Bucket bucket = new Bucket(board);
        bucket.add(a);
        bucket.add(b);
        // Adding a a second time leaves the count at 2, and removing a from a clone leaves the
        // original's count unchanged.
        bucket.add(a);
        assertEquals(2, bucket.count());
        bucket.clone().remove(a);
        assertEquals(2, bucket.count());

        // Once b is destroyed, the bucket stops reporting slot 1 and its total falls to 1. After
        // `purge`, b's id is free and the next sprite takes it, yet the bucket still does not
        // count it.
        Scheduler.destroy(board, b);
        assertFalse(bucket.isSet(1));
        assertEquals(a, bucket.last());
        assertEquals(1, bucket.total());
        board.purge();
        assertEquals(b, SceneLoader.createSprite(30, 0, 0, 0, false, 6, false));
        assertFalse(bucket.isSet(1));
        bucket.clear();
        assertEquals(-1, bucket.last());
    }

    @Test
    public void cellsTakeTheLowestFreeIdTheirTypesListsAndLayerOrder() {
        GameBoard board = TestGame.scene(5).board;
        // In a fresh scene 5 the first new sprite gets id 2. Type 21 places it in lists 21 and 22,
        // and its fourth argument, 2880, becomes its `GameState.ends` entry.
        int piece = SceneLoader.createSprite(21, 0, 0, 2880, false, 5, false);
        int below = SceneLoader.createSprite(30, 0, 0, 0, false, 6, false);
        assertEquals(2, piece);
        assertEquals(piece, TestGame.first(21));
        assertEquals(piece, TestGame.first(22));
        assertEquals(2880, ((Integer) GameState.ends.get(piece)).intValue());
        assertTrue(board.cells.indexOf(board.cellOf(below)) < board.cells.indexOf(board.cellOf(piece)));
        // Raising below's layer to 5760 moves its cell to the end of `board.cells`, past piece.
        Scheduler.setLayer(board, board.cellOf(below), 5760);
        assertEquals(board.cells.size() - 1, board.cells.indexOf(board.cellOf(below)));
    }

    @Test
    public void drawsAreWholeUnitsWithBothEndsIncluded() {
        Set<Long> drawn = new HashSet<Long>();
        // 300 draws between 2880 and 8640 are enough to see that only multiples of 2880 come out,
        // with both bounds included.
        Clock.setRange(2880L, 8640L);
        for (int i = 0; i < 300; i++) {
            drawn.add(Clock.next());
        }
        assertEquals(Set.of(2880L, 5760L, 8640L), drawn);
    }

    @Test
    public void rectanglesThatOnlyTouchOverlapOnlyInclusively() {
        Rect left = new Rect(0, 0, 138240, 138240);
        Rect right = new Rect(138240, 0, 138240, 138240);
        // Both rects are 138240 wide and start at x 0 and x 138240, so they share only an edge.
        // `overlaps` with false rejects this, `intersects` with true accepts it, and moving one
        // unit left to 138239 makes them overlap.
        assertFalse(left.overlaps(right, false));
        assertTrue(left.intersects(right, true));
        right.moveTo(138239, 0);
        assertTrue(left.overlaps(right, false));
    }
}
