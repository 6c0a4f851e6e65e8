package com.valleria.ludonewking2018;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The five ladders of the board, straight paths drawn as two rails with a rung for each entry
 * after the first. Each list holds square indices: the square the path starts on, the square it
 * passes in each row between, and the square a piece lands on.
 */
public class SnakeType {
    /**
     * Each next entry lies one row of ten higher: 22 is in row 2, 37 in row 3, and so on up to 76
     * in row 7.
     */
    public static final ArrayList<Integer> ladder1 = new ArrayList<>(Arrays.asList(22, 37, 42, 56, 63, 76));
    public static final ArrayList<Integer> ladder2 = new ArrayList<>(Arrays.asList(66, 73, 85, 94));
    public static final ArrayList<Integer> ladder3 = new ArrayList<>(Arrays.asList(32, 46, 53));
    public static final ArrayList<Integer> ladder4 = new ArrayList<>(Arrays.asList(6, 13, 27));
    public static final ArrayList<Integer> ladder5 = new ArrayList<>(Arrays.asList(51, 68, 72, 87));
}
