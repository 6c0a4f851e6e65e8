package com.valleria.ludonewking2018;

import java.util.ArrayList;

/**
 * A board cell under the names that TwoPlayerView, VsCompView and MultiPlayerView give it: a
 * selected cell carries a snake's curved path, a finished cell a ladder's straight home path, and
 * the step is the index of the cell the path ends on.
 */
public class PlayerPiece extends Square {

    public PlayerPiece(int positionX, float positionY, Integer id) {
        // positionY is cut to an int, so any fraction is dropped: 2.7f becomes row 2.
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

    /**
     * selected and finished are Square's snake and ladder flags under other names; both pairs read
     * and write the same fields.
     */
    public boolean getSelected() {
        return isSnake();
    }

    public void setSelected(boolean selected) {
        setSnake(selected);
    }

    public boolean getFinished() {
        return isLadder();
    }

    public void setFinished(boolean finished) {
        setLadder(finished);
    }

    /**
     * The step is stored as Square's target, an index 0 to 99, not the number shown.
     */
    public void setStep(Integer step) {
        setTarget(step);
    }

    public ArrayList<Integer> getPath() {
        return getSnakePath();
    }

    public void setPath(ArrayList<Integer> path) {
        setSnakePath(path);
    }

    public ArrayList<Integer> getHomePath() {
        return getLadderPath();
    }

    public void setHomePath(ArrayList<Integer> homePath) {
        setLadderPath(homePath);
    }
}
