/*
 * Checks the path tables against the squares the views use: each snake track and each ladder must
 * start and end on the expected indices and stay within 0 to 99, and each must keep the shape its
 * drawing needs.
 */
package com.valleria.ludonewking2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class BoardTest {

    /**
     * Each path starts on the square it is set on, ends on the square the views name as its
     * target, and stays on the board.
     */
    private static void assertPath(List<Integer> path, int start, int end) {
        assertEquals(start, (int) path.get(0));
        assertEquals(end, (int) path.get(path.size() - 1));
        for (int square : path) {
            assertTrue(path + " leaves the board", square >= 0 && square <= 99);
        }
    }

    @Test
    public void curvedPathsRunFromTheirSquareToTheirTargetInWholeBezierSegments() {
        List<List<Integer>> tracks = Arrays.asList(PathTables.track1, PathTables.track2, PathTables.track3,
                PathTables.track4, PathTables.track5, PathTables.track6, PathTables.track7);
        // Each pair is a start and an end index. For example, track1 runs from 98 to 11, which the
        // play tests rely on when a walk from 92 with a 6 ends on 11.
        int[][] ends = {{98, 11}, {41, 20}, {91, 52}, {23, 1}, {70, 48}, {79, 44}, {36, 14}};
        for (int i = 0; i < ends.length; i++) {
            assertPath(tracks.get(i), ends[i][0], ends[i][1]);
            // The views draw three entries per cubic Bezier segment, so track1's nine entries make
            // three whole segments, while eight would leave a part segment.
            assertEquals(tracks.get(i) + " has a part segment", 0, tracks.get(i).size() % 3);
        }
    }

    @Test
    public void straightPathsRunFromTheirSquareToTheirTargetOneRowAStep() {
        List<List<Integer>> ladders = Arrays.asList(SnakeType.ladder1, SnakeType.ladder2, SnakeType.ladder3,
                SnakeType.ladder4, SnakeType.ladder5);
        int[][] ends = {{22, 76}, {66, 94}, {32, 53}, {6, 27}, {51, 87}};
        for (int i = 0; i < ends.length; i++) {
            List<Integer> ladder = ladders.get(i);
            assertPath(ladder, ends[i][0], ends[i][1]);
            for (int step = 1; step < ladder.size(); step++) {
                // Integer division by 10 gives the row. For ladder1, 22 is row 2 and 37 is row 3,
                // so each entry must sit exactly one row above the one before it.
                assertEquals(ladder + " skips a row", ladder.get(step - 1) / 10 + 1, ladder.get(step) / 10);
            }
        }
    }
}
