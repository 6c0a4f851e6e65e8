package com.valleria.ludonewking2018;

import java.util.ArrayList;

/**
 * A board cell under the names that TwoPlayerView, VsCompView and MultiPlayerView give it: a
 * selected cell carries a curved path, a finished cell a straight home path, and the step is the
 * index of the cell the path ends on.
 */
public class PlayerPiece extends Square {

    public PlayerPiece(int positionX, float positionY, Integer id) {
        super(positionX, (int) positionY, id);
    }

    public int getPositionX() {
        return getColumn();
    }

    public int getPositionY() {
        return getRow();
    }

    public Integer getId() {
        return getNumber();
    }

    public boolean getSelected() {
        return isLadder();
    }

    public void setSelected(boolean selected) {
        setLadder(selected);
    }

    public boolean getFinished() {
        return isSnake();
    }

    public void setFinished(boolean finished) {
        setSnake(finished);
    }

    public void setStep(Integer step) {
        setTarget(step);
    }

    public ArrayList<Integer> getPath() {
        return getLadderPath();
    }

    public void setPath(ArrayList<Integer> path) {
        setLadderPath(path);
    }

    public ArrayList<Integer> getHomePath() {
        return getSnakePath();
    }

    public void setHomePath(ArrayList<Integer> homePath) {
        setSnakePath(homePath);
    }
}
