package com.valleria.ludonewking2018;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The seven snakes of the board, curved paths. Each list holds square indices, 0 to 99: the first
 * is the square the path starts on and the last the square a piece lands on. The views draw the
 * entries three at a time as cubic Bezier segments, so every length is a multiple of three.
 */
public class PathTables {
    /**
     * Indices are zero-based, one less than the number shown: 98 is square 99 and 11 is square 12.
     * Nine entries make three Bezier segments.
     */
    public static final ArrayList<Integer> track1 = new ArrayList<>(Arrays.asList(98, 95, 63, 37, 53, 33, 13, 30, 11));
    /**
     * Three entries make one segment; BoardTest checks each start, end and length against the
     * views' targets.
     */
    public static final ArrayList<Integer> track2 = new ArrayList<>(Arrays.asList(41, 36, 20));
    public static final ArrayList<Integer> track3 = new ArrayList<>(Arrays.asList(91, 85, 72, 69, 54, 52));
    public static final ArrayList<Integer> track4 = new ArrayList<>(Arrays.asList(23, 19, 1));
    public static final ArrayList<Integer> track5 = new ArrayList<>(Arrays.asList(70, 72, 68, 50, 53, 48));
    public static final ArrayList<Integer> track6 = new ArrayList<>(Arrays.asList(79, 76, 62, 58, 41, 44));
    public static final ArrayList<Integer> track7 = new ArrayList<>(Arrays.asList(36, 33, 14));
}
