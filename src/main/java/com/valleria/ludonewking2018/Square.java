package com.valleria.ludonewking2018;

import java.util.ArrayList;

/**
 * One square of the board: where it is drawn, its number, and the path a piece follows from it.
 */
public class Square {
    private final int column;
    private final int row;
    private final Integer number;
    /**
     * Nothing here keeps a square from carrying both flags at once.
     */
    private boolean snake = false;
    private boolean ladder = false;
    /**
     * Null until setTarget is called.
     */
    private Integer target;
    private ArrayList<Integer> snakePath;
    private ArrayList<Integer> ladderPath;

    /**
     * @param column the board column, 0 to 9
     * @param row    the screen row, 2 (top) to 11 (bottom)
     * @param number the number shown, 1 to 100
     */
    public Square(int column, int row, Integer number) {
        this.column = column;
        // The square is drawn from (column * cellWidth, row * cellHeight), its top-left corner.
        this.row = row;
        this.number = number;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public Integer getNumber() {
        return number;
    }

    public boolean isSnake() {
        return snake;
    }

    public void setSnake(boolean snake) {
        this.snake = snake;
    }

    public boolean isLadder() {
        return ladder;
    }

    public void setLadder(boolean ladder) {
        this.ladder = ladder;
    }

    /**
     * @param target the index of the square the path ends on
     */
    public void setTarget(Integer target) {
        this.target = target;
    }

    /**
     * @return the curved path from this square, or null
     */
    public ArrayList<Integer> getSnakePath() {
        return snakePath;
    }

    /**
     * Stores the list itself, not a copy, so later changes to it show through here.
     */
    public void setSnakePath(ArrayList<Integer> snakePath) {
        this.snakePath = snakePath;
    }

    /**
     * @return the straight path from this square, or null
     */
    public ArrayList<Integer> getLadderPath() {
        return ladderPath;
    }

    /**
     * Stores the list itself, not a copy, so later changes to it show through here.
     */
    public void setLadderPath(ArrayList<Integer> ladderPath) {
        this.ladderPath = ladderPath;
    }
}
