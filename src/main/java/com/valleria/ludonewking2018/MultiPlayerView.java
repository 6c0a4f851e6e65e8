/*
 * Runs and draws a four-player race over a 10-by-10 grid of numbered cells, with turns driven by
 * timed handler messages. initialize builds the 100 cells in alternating row order and links some
 * cells to index lists. It draws those lists either as layered curves or as railed strips, and it
 * prepares paints and dice images sized from the screen. A tap on the dice button calls
 * advanceTurn, which steps through starting, rolling, moving and landing one message at a time,
 * updating positions, currentPlayer, diceValue and canRoll. A separate repaint loop calls onDraw
 * about every idleDelay, drawing whatever those shared fields hold at that moment. canRoll gates
 * touches: a tap clears it, and it is set back to true when the turn passes or the game ends.
 */
package com.valleria.ludonewking2018;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

/**
 * Positions are in cell units, so a cell at (x, y) covers x*cellWidth to (x+1)*cellWidth across
 * and y*cellHeight to (y+1)*cellHeight down; every drawing scales from these two sizes.
 */
public class MultiPlayerView extends View {
    Paint winBannerPaint;
    Paint sideRailPaint;
    Paint shadowPathPaint;
    Paint pathHighlightPaint;
    Paint pathBasePaint;
    Path mainPath;
    Path shadowPath;
    Paint pathPaint;
    Paint railPaint;
    Paint startLinePaint;
    /**
     * Index into cells for each player, from 0 to 99. Index 99 holds the cell with id 100, and
     * reaching it ends the game. Slot order matches colorNames, playerFillPaints and
     * playerStrokePaints.
     */
    Integer[] positions = new Integer[]{0, 0, 0, 0};
    private Context context;
    /**
     * Indexed by winner to build the win text, so its order must stay aligned with the player
     * paint arrays.
     */
    String[] colorNames = new String[]{"YELLOW", "GREEN", "BLUE", "RED"};
    Paint[] playerFillPaints = new Paint[4];
    Paint[] playerStrokePaints = new Paint[4];
    /**
     * Bounds the token drawing loop and the reset loop in onTouchEvent, while advanceTurn rotates
     * currentPlayer with a fixed modulo 4.
     */
    Integer playerCount = 4;
    Integer currentPlayer = 0;
    /**
     * Snapshot of the moving player's index, taken in state 0. The overshoot test and the
     * target-cell highlight both use it instead of the live position, so the highlight stays on
     * the landing cell while the piece walks.
     */
    Integer currentPosition = 0;
    Integer winner = 0;
    /**
     * Derived from the display size in initialize, not from the view's measured size.
     */
    float cellHeight = 0.0f;
    float cellWidth = 0.0f;
    /**
     * Counts the cells already moved during state 2; reset to 0 each time a roll finishes.
     */
    Integer stepCount = 0;
    Integer nextIndex = 0;
    /**
     * rollCount is the number of faces shown so far in state 1, and rollLimit is set to 4 at the
     * start of every turn.
     */
    Integer rollCount = 0;
    Integer rollLimit = 0;
    /**
     * Always between 1 and 6, because it starts at 1 and is only set from nextInt(6) + 1; it is
     * the key into diceDrawables.
     */
    Integer diceValue = 1;
    /**
     * Delays in milliseconds for the two handlers: idle retries and repaint, single steps, phase
     * changes, and dice face changes.
     */
    long idleDelay = 100;
    long moveDelay = 200;
    long phaseDelay = 300;
    long rollDelay = 180;
    long resultDelay = 1200;
    /**
     * Flipped on every onDraw while canRoll is true, so the dice button changes colour once per
     * repaint tick.
     */
    int blinkPhase = 0;
    Paint cellBorderPaint;
    Paint darkCellPaint;
    Paint lightCellPaint;
    Paint accentTextPaint;
    Paint textPaint;
    Paint smallTextPaint;
    Paint blinkPaintA;
    Paint blinkPaintB;
    Paint yellowPlayerFill;
    Paint greenPlayerFill;
    Paint bluePlayerFill;
    Paint redPlayerFill;
    Paint yellowPlayerStroke;
    Paint greenPlayerStroke;
    Paint bluePlayerStroke;
    Paint redPlayerStroke;
    /**
     * The six dice faces keyed 1 to 6, all given the same bounds in initialize so each one draws
     * in the same square over the dice button.
     */
    HashMap<Integer, Drawable> diceDrawables = new HashMap<>();
    /**
     * Index i holds the cell whose id is i + 1, with ids running from 1 to 100.
     */
    public ArrayList<PlayerPiece> cells;
    /**
     * Current step of advanceTurn; the game-over reset in onTouchEvent puts it back to 0.
     */
    public Integer state = 0;
    /**
     * True while a tap may start a turn. onDraw shows the blinking button when it is true, and
     * shows the steady button with the target highlight when it is false.
     */
    Boolean canRoll = true;
    /**
     * Index list followed on the last landing, or null when the landing cell has no linked list.
     */
    ArrayList<Integer> currentPath;
    Paint turnRingPaint;
    /**
     * Set when a piece reaches index 99. While it is true, onDraw shows the banner, and the next
     * accepted touch resets the board.
     */
    Boolean gameOver = false;
    Paint bottomBarPaint;

    /**
     * For every cell with a home path, draws two lines running from the first listed cell to the
     * last one, with rungs between them. Intermediate entries in the list only set how many rungs
     * appear.
     */
    private void drawRails(Canvas canvas) {
        Iterator<PlayerPiece> it = this.cells.iterator();
        while (it.hasNext()) {
            PlayerPiece cell = it.next();
            ArrayList<Integer> indices = cell.getHomePath();
            if (indices != null) {
                PlayerPiece startCell;
                PlayerPiece endCell;
                int i;
                // Draws everything twice, first in a thick black paint and then in a thinner
                // yellow one over it, so each line shows a dark edge.
                for (i = 0; i < 2; i++) {
                    Paint paint = null;
                    if (i == 0) {
                        paint = this.sideRailPaint;
                    } else if (i == 1) {
                        paint = this.railPaint;
                    }
                    // Only the first and last entries give the endpoints, so the strip is a
                    // straight band even when the listed cells do not lie on a line.
                    startCell = this.cells.get(indices.get(0));
                    endCell = this.cells.get(indices.get(indices.size() - 1));
                    float startX = (float) startCell.getPositionX() * this.cellWidth;
                    float startY = (float) startCell.getPositionY() * this.cellHeight;
                    float endX = (float) endCell.getPositionX() * this.cellWidth;
                    float endY = (float) endCell.getPositionY() * this.cellHeight;
                    // The right rail runs at three quarters of the cell width and the left rail at
                    // one quarter, both at mid-height of the cells.
                    float x1 = startX + ((this.cellWidth * 3.0f) / 4.0f);
                    float y1 = startY + (this.cellHeight / 2.0f);
                    float x2 = endX + ((this.cellWidth * 3.0f) / 4.0f);
                    float y2 = endY + (this.cellHeight / 2.0f);
                    canvas.drawLine(x1, y1, x2, y2, paint);
                    float x3 = startX + (this.cellWidth / 4.0f);
                    float x4 = endX + (this.cellWidth / 4.0f);
                    canvas.drawLine(x3, y1, x4, y2, paint);
                    // Dividing by the list size gives csize - 1 inner rungs at equal fractions of
                    // the span. For example, 5 entries give rungs at 1/5, 2/5, 3/5 and 4/5 of the
                    // way.
                    float dy = y2 - y1;
                    float dx = x2 - x1;
                    int csize = indices.size();
                    dy /= csize;
                    float stepX = dx / csize;
                    // rungs between the two rails
                    for (int j = 1; j < csize; j++) {
                        // Each rung joins the left rail point to the right rail point at the same
                        // fraction of the distance along the strip.
                        float cx = ((float) j) * stepX;
                        float cy = ((float) j) * dy;
                        canvas.drawLine(cx + x3, y1 + cy, cx + x1, cy + y1, paint);
                    }
                }
            }
        }
    }

    /**
     * Repaint loop. Each message invalidates the view and queues the next one idleDelay later, so
     * the view redraws about every 100 ms until it is detached from its window.
     */
    class RedrawHandler extends Handler {
        /**
         * Removing the pending message first keeps at most one redraw queued, however often this
         * is called.
         */
        public void scheduleDelayed(long delay) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }

        @Override
        public void handleMessage(Message m) {
            // Requeues itself after every frame, so the loop runs until the messages are removed
            // in onDetachedFromWindow.
            invalidate();
            scheduleRedraw();
        }
    }

    private RedrawHandler redrawHandler = new RedrawHandler();

    /**
     * Runs advanceTurn on a delay. Like the repaint loop it keeps only one pending message, so a
     * new schedule replaces any step that is still waiting.
     */
    class TurnHandler extends Handler {
        public void scheduleDelayed(long delay) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }

        @Override
        public void handleMessage(Message m) {
            // All the turn logic runs on the thread whose looper owns this handler, the same one
            // that handles touches and drawing.
            advanceTurn();
        }
    }

    private TurnHandler turnHandler = new TurnHandler();

    /**
     * Every constructor stores the context before calling initialize, because initialize reads
     * display metrics and drawables through it.
     */
    public MultiPlayerView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public MultiPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public MultiPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    /**
     * Called once from initialize to start the repaint loop; after that, handleMessage keeps it
     * going.
     */
    private void scheduleRedraw() {
        this.redrawHandler.scheduleDelayed(this.idleDelay);
    }

    /**
     * For every cell with a path, builds one curve from its index list in groups of three, then
     * strokes it in several layers.
     */
    private void drawPaths(Canvas canvas) {
        Iterator<PlayerPiece> it = this.cells.iterator();
        while (it.hasNext()) {
            PlayerPiece cell = it.next();
            ArrayList<Integer> path = cell.getPath();
            if (path != null) {
                // The two Path objects are shared by all cells, so they are cleared here before
                // each new curve is built.
                this.mainPath.reset();
                this.shadowPath.reset();
                // Each group of three indices becomes one cubic segment. Leftover entries beyond a
                // multiple of three are ignored; for example, a list of 7 uses only its first 6.
                for (int i = 0; i < path.size() - 2; i += 3) {
                    PlayerPiece a = this.cells.get(path.get(i));
                    PlayerPiece b = this.cells.get(path.get(i + 1));
                    PlayerPiece c = this.cells.get(path.get(i + 2));
                    float x1 = ((float) a.getPositionX()) * this.cellWidth;
                    float y1 = ((float) a.getPositionY()) * this.cellHeight;
                    float x2 = ((float) b.getPositionX()) * this.cellWidth;
                    float y2 = ((float) b.getPositionY()) * this.cellHeight;
                    float x3 = ((float) c.getPositionX()) * this.cellWidth;
                    float y3 = ((float) c.getPositionY()) * this.cellHeight;
                    // Anchors every point at three quarters of its cell in both directions, away
                    // from the cell number drawn at the upper left.
                    x1 += (this.cellWidth * 3.0f) / 4.0f;
                    y1 += (this.cellHeight * 3.0f) / 4.0f;
                    x2 += (this.cellWidth * 3.0f) / 4.0f;
                    y2 += (this.cellHeight * 3.0f) / 4.0f;
                    x3 += (this.cellWidth * 3.0f) / 4.0f;
                    y3 += (this.cellHeight * 3.0f) / 4.0f;

                    // The first group places the pen at its first cell, adds a radius-8 ring
                    // there, and draws a short red tick toward the upper left.
                    if (i == 0) {
                        this.mainPath.moveTo(x1, y1);
                        this.shadowPath.moveTo(x1, y1);
                        this.mainPath.addCircle(x1, y1, 8.0f, Direction.CW);
                        canvas.drawLine(x1 - ((1.0f * this.cellWidth) / 4.0f), y1 - ((1.0f * this.cellHeight) / 4.0f), x1, y1, this.startLinePaint);
                    }
                    // The segment runs from the current pen point, with cells a and b as control
                    // points and cell c as its end, so cell a is touched only by the first
                    // segment.
                    this.mainPath.cubicTo(x1, y1, x2, y2, x3, y3);
                    this.shadowPath.cubicTo(x1, y1, x2, y2, x3, y3);
                    // The end ring appears only when the list size is a multiple of three. For
                    // example, 6 entries reach i == 3 == 6 - 3, while 7 entries never do.
                    if (i == path.size() - 3) {
                        this.mainPath.addCircle(x3, y3, 1.0f, Direction.CW);
                    }
                }
                // Set on every call, replacing the width of 2 given in initialize.
                this.pathPaint.setStrokeWidth(15.0f);
                // Strokes the same curve at widths 15, 12 and 8 in black, green and orange, so the
                // narrower colours sit inside a dark outline.
                canvas.drawPath(this.mainPath, this.pathPaint);
                canvas.drawPath(this.mainPath, this.pathBasePaint);
                canvas.drawPath(this.mainPath, this.pathHighlightPaint);
                // The second path is a plain copy of the curve without the rings, stroked thin in
                // yellow on top of the others.
                canvas.drawPath(this.shadowPath, this.shadowPathPaint);
            }
        }
    }

    // state 0: start a turn, 1: roll the dice, 2: step the piece, 3: follow a path from the landing cell
    private void advanceTurn() {
        // Runs one step per timer tick. Cases that continue the turn reschedule through
        // turnHandler. Cases that return without scheduling end the chain until the next accepted
        // tap. While the game activity is not active, nothing runs and the step is tried again
        // idleDelay later, so the turn carries on once the game is shown again.
        if (MultiPlayerGameActivity.active) {
            long delay;
            switch (state) {
                case 0:
                    // A fresh turn always shows four dice faces before moving.
                    rollLimit = 4;
                    currentPosition = positions[currentPlayer];
                    state = 1;
                    rollCount = 0;
                    // Each non-final case falls through to the shared schedule at the end of the
                    // switch with the delay chosen here.
                    delay = phaseDelay;
                    break;
                case 1:
                    // Shows a new face every rollDelay until four have been shown. The face left
                    // in diceValue after the fourth roll is the result.
                    if (rollCount < rollLimit) {
                        rollCount++;
                        Random generator = new Random();
                        Integer newValue;
                        // The boxed values are compared with ==, which matches by value here
                        // because boxing caches small values such as 1 to 6. Each roll
                        // therefore shows a face different from the one before, so the dice image
                        // changes on every tick.
                        do {
                            newValue = generator.nextInt(6) + 1;
                        } while (newValue == diceValue);
                        diceValue = newValue;
                        // The dice sound plays only on the first of the four faces.
                        if (rollCount == 1) {
                            SoundLoader.player.playSound(1, 1, false);
                        }
                        delay = rollDelay;
                    } else {
                        if (rollCount == 1) {
                            SoundLoader.player.playSound(1, 1, false);
                        }
                        // Resets the step counter so that state 2 moves the piece exactly
                        // diceValue cells.
                        stepCount = 0;
                        state = 2;
                        delay = phaseDelay;
                    }
                    break;
                case 2:
                    // Overshoot check against the turn's starting index. For example, starting at
                    // 97 with a 3 gives 100, which is above 99, so the piece stays and the turn
                    // passes.
                    if (currentPosition + diceValue > 99) {
                        state = 0;
                        // Hands the turn to the next player and queues state 0 for them moveDelay
                        // later, which starts their roll without a further tap.
                        currentPlayer = (currentPlayer + 1) % 4;
                        canRoll = true;
                        this.turnHandler.scheduleDelayed(this.moveDelay);
                        return;
                    }
                    // Moves one cell per tick. With a 3, stepCount goes 0, 1, 2 over three ticks,
                    // and the third tick switches to state 3.
                    positions[currentPlayer] = positions[currentPlayer] + 1;
                    if (stepCount < diceValue - 1) {
                        stepCount++;
                        SoundLoader.player.playSound(3, 1, false);

                    } else {
                        SoundLoader.player.playSound(3, 1, false);
                        state = 3;
                    }
                    // The landing step is queued before the win check, so it still runs after a
                    // winning move.
                    this.turnHandler.scheduleDelayed(this.moveDelay);
                    // Index 99 is the only index reachable here that is 99 or more, because the
                    // overshoot check stops any move past it.
                    if (positions[currentPlayer] >= 99) {
                        this.gameOver = true;
                        this.winner = currentPlayer;
                        canRoll = true;
                        return;
                    }
                    return;
                case 3:
                    // Runs after the last single step and looks at the landing cell for a linked
                    // index list.
                    PlayerPiece currentCell = this.cells.get(positions[currentPlayer]);
                    this.currentPath = null;
                    // The cell with id 100 is the winning cell. Landing there leaves state at 3
                    // with no new message, so the chain stops and the turn is not passed until a
                    // touch resets the game.
                    if (currentCell.getId() != 100) {
                        // A cell carrying a path is checked before one carrying a home path, and
                        // in either case the piece jumps straight to the last index in the list.
                        if (currentCell.getSelected()) {
                            this.currentPath = currentCell.getPath();
                        } else if (currentCell.getFinished()) {
                            this.currentPath = currentCell.getHomePath();
                        }
                        if (this.currentPath != null) {
                            this.nextIndex = this.currentPath.size() - 1;
                            this.positions[this.currentPlayer] = this.currentPath.get(this.nextIndex);
                            if (this.nextIndex <= this.currentPath.size() - 1) {
                                nextIndex++;
                            }
                            SoundLoader.player.playSound(4, 1, false);
                        }
                        // Passing the turn here queues nothing, so the next player's turn waits
                        // for a tap on the dice.
                        this.state = 0;
                        this.currentPlayer = (this.currentPlayer + 1) % 4;
                        this.canRoll = true;
                        return;
                    }
                    return;
                default:
                    return;
            }
            // Reached only by states 0 and 1, which continue the turn automatically.
            this.turnHandler.scheduleDelayed(delay);
        } else {
            this.turnHandler.scheduleDelayed(this.idleDelay);
        }
    }

    /**
     * Fills each cell in one of two pink shades chosen by index parity, outlines it, and writes
     * its id near the left side at mid-height.
     */
    private void drawCells(Canvas canvas) {
        for (int i = 0; i < this.cells.size(); i++) {
            PlayerPiece cell = this.cells.get(i);
            Paint paint = i % 2 == 0 ? this.lightCellPaint : this.darkCellPaint;
            canvas.drawRect(((float) cell.getPositionX()) * this.cellWidth, ((float) cell.getPositionY()) * this.cellHeight, (((float) cell.getPositionX()) * this.cellWidth) + this.cellWidth, (((float) cell.getPositionY()) * this.cellHeight) + this.cellHeight, paint);
            canvas.drawRect(((float) cell.getPositionX()) * this.cellWidth, ((float) cell.getPositionY()) * this.cellHeight, (((float) cell.getPositionX()) * this.cellWidth) + this.cellWidth, (((float) cell.getPositionY()) * this.cellHeight) + this.cellHeight, this.cellBorderPaint);
            canvas.drawText(cell.getId().toString(), (((float) cell.getPositionX()) * this.cellWidth) + (this.cellWidth / 4.0f), (((float) cell.getPositionY()) * this.cellHeight) + (this.cellHeight / 2.0f), this.textPaint);
        }
    }

    public void initialize() {
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();

        // Sizes come from the whole display. For example, a 1080 by 1920 screen gives a cellWidth
        // of about 98.2 and a cellHeight of about 106.7 pixels.
        float height = (float) metrics.heightPixels;
        float width = (float) metrics.widthPixels;
        cellHeight = height / 18f;
        cellWidth = width / 11f;

        // Ids run from 1 and increase by one per cell across all rows, so a cell's id is always
        // its index plus one.
        Integer idValue = 1;
        float strokeWidth = getResources().getDimension(R.dimen.snk_lad_stroke_width);
        int numberSize = getResources().getDimensionPixelSize(R.dimen.snk_lad_number_size);

        mainPath = new Path();
        shadowPath = new Path();
        cells = new ArrayList<>();
        // board rows alternate direction
        for (int i = 0; i < 10; i++) {
            // The first row sits at y = 11 and each later row one higher on screen. Index 0 is at
            // (0, 11), and index 19 is back at (0, 10) because the second row runs right to left.
            this.cells.add(new PlayerPiece(i, 11.0f, idValue));
            idValue++;
        }
        for (int i = 9; i >= 0; i--) {
            this.cells.add(new PlayerPiece(i, 10.0f, idValue));
            idValue++;
        }
        for (int i = 0; i < 10; i++) {
            this.cells.add(new PlayerPiece(i, 9.0f, idValue));
            idValue++;
        }
        for (int i = 9; i >= 0; i--) {
            this.cells.add(new PlayerPiece(i, 8.0f, idValue));
            idValue++;
        }
        for (int i = 0; i < 10; i++) {
            this.cells.add(new PlayerPiece(i, 7.0f, idValue));
            idValue++;
        }
        for (int i = 9; i >= 0; i--) {
            this.cells.add(new PlayerPiece(i, 6.0f, idValue));
            idValue++;
        }
        for (int i = 0; i < 10; i++) {
            this.cells.add(new PlayerPiece(i, 5.0f, idValue));
            idValue++;
        }
        for (int i = 9; i >= 0; i--) {
            this.cells.add(new PlayerPiece(i, 4.0f, idValue));
            idValue++;
        }
        for (int i = 0; i < 10; i++) {
            this.cells.add(new PlayerPiece(i, 3.0f, idValue));
            idValue++;
        }
        for (int i = 9; i >= 0; i--) {
            this.cells.add(new PlayerPiece(i, 2.0f, idValue));
            idValue++;
        }

        // Links cells by list index, so a cell here has an id one higher than the number given to
        // get.
        PlayerPiece cell = this.cells.get(98);
        cell.setSelected(true);
        cell.setStep(11);
        cell.setPath(PathTables.track1);
        cell = this.cells.get(41);
        cell.setSelected(true);
        cell.setStep(20);
        cell.setPath(PathTables.track2);
        cell = this.cells.get(91);
        cell.setSelected(true);
        cell.setStep(52);
        cell.setPath(PathTables.track3);
        cell = this.cells.get(23);
        cell.setSelected(true);
        cell.setStep(1);
        cell.setPath(PathTables.track4);
        cell = this.cells.get(70);
        cell.setSelected(true);
        cell.setStep(48);
        cell.setPath(PathTables.track5);
        cell = this.cells.get(79);
        cell.setSelected(true);
        cell.setStep(44);
        cell.setPath(PathTables.track6);
        cell = this.cells.get(36);
        cell.setSelected(true);
        cell.setStep(14);
        cell.setPath(PathTables.track7);
        cell = this.cells.get(22);
        cell.setFinished(true);
        cell.setStep(76);
        cell.setHomePath(SnakeType.ladder1);
        cell = this.cells.get(66);
        cell.setFinished(true);
        cell.setStep(94);
        cell.setHomePath(SnakeType.ladder2);
        cell = this.cells.get(32);
        cell.setFinished(true);
        cell.setStep(53);
        cell.setHomePath(SnakeType.ladder3);
        cell = this.cells.get(6);
        cell.setFinished(true);
        cell.setStep(27);
        cell.setHomePath(SnakeType.ladder4);
        cell = this.cells.get(51);
        cell.setFinished(true);
        cell.setStep(87);
        cell.setHomePath(SnakeType.ladder5);


        // Paints are built once here and shared by every draw call; the four fill and stroke
        // colours are stored in player order to match colorNames.
        this.cellBorderPaint = new Paint();
        this.cellBorderPaint.setStrokeWidth(1.0f);
        this.cellBorderPaint.setStyle(Style.STROKE);
        this.cellBorderPaint.setColor(Color.BLACK);
        this.cellBorderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.yellowPlayerFill = new Paint();
        this.yellowPlayerFill.setStrokeWidth(6.0f);
        this.yellowPlayerFill.setStyle(Style.FILL);
        this.yellowPlayerFill.setColor(Color.YELLOW);
        this.yellowPlayerFill.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.greenPlayerFill = new Paint();
        this.greenPlayerFill.setStrokeWidth(6.0f);
        this.greenPlayerFill.setStyle(Style.FILL);
        this.greenPlayerFill.setColor(Color.GREEN);
        this.greenPlayerFill.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.bluePlayerFill = new Paint();
        this.bluePlayerFill.setStrokeWidth(6.0f);
        this.bluePlayerFill.setStyle(Style.FILL);
        this.bluePlayerFill.setColor(Color.BLUE);
        this.bluePlayerFill.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.redPlayerFill = new Paint();
        this.redPlayerFill.setStrokeWidth(6.0f);
        this.redPlayerFill.setStyle(Style.FILL);
        this.redPlayerFill.setColor(Color.RED);
        this.redPlayerFill.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.playerFillPaints[0] = this.yellowPlayerFill;
        this.playerFillPaints[1] = this.greenPlayerFill;
        this.playerFillPaints[2] = this.bluePlayerFill;
        this.playerFillPaints[3] = this.redPlayerFill;
        this.yellowPlayerStroke = new Paint();
        this.yellowPlayerStroke.setStrokeWidth(6.0f);
        this.yellowPlayerStroke.setStyle(Style.STROKE);
        this.yellowPlayerStroke.setColor(Color.YELLOW);
        this.yellowPlayerStroke.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.greenPlayerStroke = new Paint();
        this.greenPlayerStroke.setStrokeWidth(6.0f);
        this.greenPlayerStroke.setStyle(Style.STROKE);
        this.greenPlayerStroke.setColor(Color.GREEN);
        this.greenPlayerStroke.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.bluePlayerStroke = new Paint();
        this.bluePlayerStroke.setStrokeWidth(6.0f);
        this.bluePlayerStroke.setStyle(Style.STROKE);
        this.bluePlayerStroke.setColor(Color.BLUE);
        this.bluePlayerStroke.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.redPlayerStroke = new Paint();
        this.redPlayerStroke.setStrokeWidth(6.0f);
        this.redPlayerStroke.setStyle(Style.STROKE);
        this.redPlayerStroke.setColor(Color.RED);
        this.redPlayerStroke.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.playerStrokePaints[0] = this.yellowPlayerStroke;
        this.playerStrokePaints[1] = this.greenPlayerStroke;
        this.playerStrokePaints[2] = this.bluePlayerStroke;
        this.playerStrokePaints[3] = this.redPlayerStroke;
        this.lightCellPaint = new Paint();
        this.lightCellPaint.setStyle(Style.FILL);
        this.lightCellPaint.setColor(Color.parseColor("#FCE4EC"));
        this.lightCellPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.darkCellPaint = new Paint();
        this.darkCellPaint.setStyle(Style.FILL);
        this.darkCellPaint.setColor(Color.parseColor("#F48FB1"));
        this.darkCellPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.blinkPaintB = new Paint();
        this.blinkPaintB.setStrokeWidth(4.0f);
        this.blinkPaintB.setColor(Color.YELLOW);
        this.blinkPaintB.setStyle(Style.FILL_AND_STROKE);
        this.blinkPaintB.setTextSize(24.0f);
        this.blinkPaintB.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.accentTextPaint = new Paint();
        this.accentTextPaint.setStrokeWidth(4.0f);
        this.accentTextPaint.setColor(Color.RED);
        this.accentTextPaint.setStyle(Style.FILL_AND_STROKE);
        this.accentTextPaint.setTextSize(24.0f);
        this.accentTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.textPaint = new Paint();
        this.textPaint.setStrokeWidth(strokeWidth);
        // Text is stroked, not filled, using the dimension-based width and size read above.
        this.textPaint.setColor(Color.parseColor("#424242"));
        this.textPaint.setStyle(Style.STROKE);
        this.textPaint.setTextSize((float) numberSize);
        this.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.smallTextPaint = new Paint();
        this.smallTextPaint.setStrokeWidth(3.0f);
        this.smallTextPaint.setColor(Color.BLACK);
        this.smallTextPaint.setStyle(Style.STROKE);
        this.smallTextPaint.setTextSize(20.0f);
        this.smallTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.pathBasePaint = new Paint();
        this.pathBasePaint.setStrokeWidth(12.0f);
        this.pathBasePaint.setColor(Color.parseColor("#8BC34A"));
        this.pathBasePaint.setStyle(Style.STROKE);
        this.pathBasePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.startLinePaint = new Paint();
        this.startLinePaint.setStrokeWidth(6.0f);
        this.startLinePaint.setColor(Color.RED);
        this.startLinePaint.setStyle(Style.STROKE);
        this.startLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.pathPaint = new Paint();
        this.pathPaint.setStrokeWidth(2.0f);
        this.pathPaint.setColor(Color.BLACK);
        this.pathPaint.setStyle(Style.STROKE);
        this.pathPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.shadowPathPaint = new Paint();
        this.shadowPathPaint.setStrokeWidth(2.0f);
        this.shadowPathPaint.setColor(Color.parseColor("#fec611"));
        this.shadowPathPaint.setStyle(Style.STROKE);
        this.shadowPathPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.pathHighlightPaint = new Paint();
        this.pathHighlightPaint.setStrokeWidth(8.0f);
        this.pathHighlightPaint.setColor(Color.parseColor("#ff582d"));
        this.pathHighlightPaint.setStyle(Style.STROKE);
        this.pathHighlightPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.railPaint = new Paint();
        this.railPaint.setStrokeWidth(6.0f);
        this.railPaint.setColor(Color.parseColor("#feca00"));
        this.railPaint.setStyle(Style.FILL);
        this.railPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.sideRailPaint = new Paint();
        this.sideRailPaint.setStrokeWidth(8.0f);
        this.sideRailPaint.setColor(Color.BLACK);
        this.sideRailPaint.setStyle(Style.FILL);
        this.sideRailPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.winBannerPaint = new Paint();
        this.winBannerPaint.setStrokeWidth(6.0f);
        this.winBannerPaint.setColor(Color.YELLOW);
        this.winBannerPaint.setStyle(Style.FILL);
        this.winBannerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.turnRingPaint = new Paint();
        this.turnRingPaint.setStrokeWidth(6.0f);
        this.turnRingPaint.setColor(Color.BLACK);
        this.turnRingPaint.setStyle(Style.STROKE);
        this.turnRingPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.blinkPaintA = new Paint();
        this.blinkPaintA.setStrokeWidth(4.0f);
        this.blinkPaintA.setColor(Color.parseColor("#feca00"));
        this.blinkPaintA.setStyle(Style.FILL_AND_STROKE);
        this.blinkPaintA.setTextSize(24.0f);
        this.blinkPaintA.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.bottomBarPaint = new Paint();
        this.bottomBarPaint.setStrokeWidth(4.0f);
        this.bottomBarPaint.setColor(Color.parseColor("#b6fcd5"));
        this.bottomBarPaint.setStyle(Style.FILL_AND_STROKE);
        this.bottomBarPaint.setTextSize(24.0f);
        this.bottomBarPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // A square of 0.7 cell on each side of the dice button centre at (5, 13) cells. On a 1080
        // by 1920 screen this gives about 422 to 559 across and 1312 to 1461 down.
        int diceStartX = (int) ((this.cellWidth * 5.0f) - ((this.cellWidth * 7.0f) / 10.0f));
        int diceStartY = (int) (((this.cellHeight * 13.0f) - ((this.cellHeight * 7.0f) / 10.0f)));
        int diceEndX = (int) (((this.cellWidth * 5.0f) + ((this.cellWidth * 7.0f) / 10.0f)));
        int diceEndY = (int) (((this.cellHeight * 13.0f) + ((this.cellHeight * 7.0f) / 10.0f)));
        Drawable dice1 = this.context.getResources().getDrawable(R.drawable.dice1);
        Drawable dice2 = this.context.getResources().getDrawable(R.drawable.dice2);
        Drawable dice3 = this.context.getResources().getDrawable(R.drawable.dice3);
        Drawable dice4 = this.context.getResources().getDrawable(R.drawable.dice4);
        Drawable dice5 = this.context.getResources().getDrawable(R.drawable.dice5);
        Drawable dice6 = this.context.getResources().getDrawable(R.drawable.dice6);
        dice1.setBounds(diceStartX, diceStartY, diceEndX, diceEndY);
        dice2.setBounds(diceStartX, diceStartY, diceEndX, diceEndY);
        dice3.setBounds(diceStartX, diceStartY, diceEndX, diceEndY);
        dice4.setBounds(diceStartX, diceStartY, diceEndX, diceEndY);
        dice5.setBounds(diceStartX, diceStartY, diceEndX, diceEndY);
        dice6.setBounds(diceStartX, diceStartY, diceEndX, diceEndY);
        this.diceDrawables.put(1, dice1);
        this.diceDrawables.put(2, dice2);
        this.diceDrawables.put(3, dice3);
        this.diceDrawables.put(4, dice4);
        this.diceDrawables.put(5, dice5);
        this.diceDrawables.put(6, dice6);
        // Starts the repaint loop; turns do not start until the first accepted tap.
        scheduleRedraw();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bottom bar spans rows 12 to 14 and ten columns, holding the four player discs and
        // the dice button, all centred on row 13.
        canvas.drawRect(0.0f, 12f * this.cellHeight, 10f * this.cellWidth, 14f * this.cellHeight, bottomBarPaint);
        canvas.drawRect(0.0f, 12f * this.cellHeight, 10f * this.cellWidth, 14f * this.cellHeight, this.cellBorderPaint);
        canvas.drawCircle((float) (1.5 * this.cellWidth), this.cellHeight * 13f, this.cellWidth / 2.0f, this.playerFillPaints[0]);
        canvas.drawCircle((float) (3f * this.cellWidth), this.cellHeight * 13f, this.cellWidth / 2.0f, this.playerFillPaints[1]);
        canvas.drawCircle((float) (7f * this.cellWidth), this.cellHeight * 13f, this.cellWidth / 2.0f, this.playerFillPaints[2]);
        canvas.drawCircle((float) (8.5 * this.cellWidth), this.cellHeight * 13f, this.cellWidth / 2.0f, this.playerFillPaints[3]);
        float boxX;
        // Rings the current player's disc at the same centre and radius as that player's disc
        // drawn above.
        if (this.currentPlayer == 0) {
            boxX = (float) (1.5 * this.cellWidth);
            canvas.drawCircle(boxX, this.cellHeight * 13f, this.cellWidth / 2.0f, this.turnRingPaint);
        } else if (this.currentPlayer == 1) {
            boxX = 3f * this.cellWidth;
            canvas.drawCircle(boxX, this.cellHeight * 13f, this.cellWidth / 2.0f, this.turnRingPaint);
        } else if (this.currentPlayer == 2) {
            boxX = 7f * this.cellWidth;
            canvas.drawCircle(boxX, this.cellHeight * 13f, this.cellWidth / 2.0f, this.turnRingPaint);
        } else if (this.currentPlayer == 3) {
            boxX = (float) (8.5 * this.cellWidth);
            canvas.drawCircle(boxX, this.cellHeight * 13f, this.cellWidth / 2.0f, this.turnRingPaint);
        }
        // Drawing order sets layering: cells first, then curves, then strips, and tokens last so
        // pieces stay visible on linked cells.
        drawCells(canvas);
        drawPaths(canvas);
        drawRails(canvas);
        int i = 0;
        // Each token is shifted by 5 pixels in a different direction so that players sharing a
        // cell do not fully cover one another.
        while (i < this.playerCount) {
            if (i == 0) {
                PlayerPiece cell = this.cells.get(this.positions[i]);
                canvas.drawCircle((((((float) cell.getPositionX()) * this.cellWidth) + (this.cellWidth / 2.0f))) - 5, (((float) cell.getPositionY()) * this.cellHeight) + (this.cellHeight / 2.0f), this.cellWidth / 4.0f, this.playerFillPaints[i]);
                canvas.drawCircle((((((float) cell.getPositionX()) * this.cellWidth) + (this.cellWidth / 2.0f))) - 5, (((float) cell.getPositionY()) * this.cellHeight) + (this.cellHeight / 2.0f), this.cellWidth / 4.0f, this.cellBorderPaint);
            }
            if (i == 1) {
                PlayerPiece cell = this.cells.get(this.positions[i]);
                canvas.drawCircle((((((float) cell.getPositionX()) * this.cellWidth) + (this.cellWidth / 2.0f))) + 5, (((float) cell.getPositionY()) * this.cellHeight) + (this.cellHeight / 2.0f), this.cellWidth / 4.0f, this.playerFillPaints[i]);
                canvas.drawCircle(5f + ((((float) cell.getPositionX()) * this.cellWidth) + (this.cellWidth / 2.0f)), (((float) cell.getPositionY()) * this.cellHeight) + (this.cellHeight / 2.0f), this.cellWidth / 4.0f, this.cellBorderPaint);
            }
            if (i == 2) {
                PlayerPiece cell = this.cells.get(this.positions[i]);
                canvas.drawCircle((((((float) cell.getPositionX()) * this.cellWidth) + (this.cellWidth / 2.0f))) -5, (((float) cell.getPositionY()) * this.cellHeight) + (this.cellHeight / 2.0f) - 5, this.cellWidth / 4.0f, this.playerFillPaints[i]);
                canvas.drawCircle((-5f + ((((float) cell.getPositionX()) * this.cellWidth) + (this.cellWidth / 2.0f))), (((float) cell.getPositionY()) * this.cellHeight) + (this.cellHeight / 2.0f) - 5, this.cellWidth / 4.0f, this.cellBorderPaint);
            }
            if (i == 3) {
                PlayerPiece cell = this.cells.get(this.positions[i]);
                canvas.drawCircle((((((float) cell.getPositionX()) * this.cellWidth) + (this.cellWidth / 2.0f))) +5, (((float) cell.getPositionY()) * this.cellHeight) + (this.cellHeight / 2.0f) + 5, this.cellWidth / 4.0f, this.playerFillPaints[i]);
                canvas.drawCircle((5f + ((((float) cell.getPositionX()) * this.cellWidth) + (this.cellWidth / 2.0f))), (((float) cell.getPositionY()) * this.cellHeight) + (this.cellHeight / 2.0f) + 5, this.cellWidth / 4.0f, this.cellBorderPaint);
            }
            i++;
        }
        boxX = this.cellWidth * 5.0f;
        float boxY = this.cellHeight * 13f;
        if (this.canRoll) {
            // dice button blinks while waiting for a roll
            if (this.blinkPhase == 0) {
                // Toggling here ties the blink to the repaint rate, one colour change per redraw.
                this.blinkPhase = 1;
                canvas.drawCircle(boxX, boxY, (float) this.cellWidth, this.blinkPaintA);
            } else {
                this.blinkPhase = 0;
                canvas.drawCircle(boxX, boxY, (float) this.cellWidth, this.blinkPaintB);
            }
            canvas.drawCircle(boxX, boxY, (float) this.cellWidth, this.cellBorderPaint);
            this.diceDrawables.get(this.diceValue).draw(canvas);
        } else {
            canvas.drawCircle(boxX, boxY, (float) this.cellWidth, this.blinkPaintA);
            canvas.drawCircle(boxX, boxY, (float) this.cellWidth, this.cellBorderPaint);
            this.diceDrawables.get(this.diceValue).draw(canvas);
            // While a turn runs, outlines the cell that the roll would reach, in the current
            // player's colour. It follows the shown face during the roll and is skipped when the
            // total passes index 99.
            if (this.currentPosition + diceValue <= 99) {
                i = this.currentPosition + this.diceValue;
                PlayerPiece cell = this.cells.get(i);
                canvas.drawRect(((float) cell.getPositionX()) * this.cellWidth, ((float) cell.getPositionY()) * this.cellHeight, (((float) cell.getPositionX()) * this.cellWidth) + this.cellWidth, (((float) cell.getPositionY()) * this.cellHeight) + this.cellHeight, this.playerStrokePaints[this.currentPlayer]);
            }
        }
        // The banner is drawn last so it covers the board and the bottom bar.
        if (this.gameOver) {
            canvas.drawRect(3f * this.cellWidth, 4f * this.cellHeight, 7f * this.cellWidth, 6f * this.cellHeight, this.winBannerPaint);
            canvas.drawRect(3f * this.cellWidth, 4f * this.cellHeight, 7f * this.cellWidth, 6f * this.cellHeight, this.turnRingPaint);
            canvas.drawText("Player " + this.colorNames[this.winner] + " wins!!", (4f * this.cellWidth) - (this.cellWidth / 4.0f), 5f * this.cellHeight, this.textPaint);
            canvas.drawText("Click to restart.", 4f * this.cellWidth, (5f * this.cellHeight) + (this.cellHeight / 2.0f), this.textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        float boxX = this.cellWidth * 5.0f;
        float boxY = this.cellHeight * 13f;
        // Returning false while a turn runs rejects the gesture, so the view receives no further
        // events from it.
        if (!this.canRoll) {
            return false;
        }
        // Any accepted touch clears a finished game, even outside the dice. A step left from the
        // won game is dropped, and the new game starts with the first player's turn.
        if (this.gameOver) {
            this.gameOver = false;
            this.turnHandler.removeMessages(0);
            this.state = 0;
            this.currentPlayer = 0;
            this.currentPosition = 0;
            this.canRoll = true;
            this.winner = 0;
            for (int i = 0; i < this.playerCount; i++) {
                this.positions[i] = 0;
            }
        }
        // Compared as a squared distance against the drawn radius of one cell width squared, so
        // touches anywhere on the dice button count. Touches outside it are still consumed.
        float distance = ((touchX - boxX) * (touchX - boxX)) + ((touchY - boxY) * (touchY - boxY));
        if (distance >= this.cellWidth * this.cellWidth) {
            return true;
        }
        // Only a finger lifted inside the button starts a turn; down and move events inside it are
        // consumed with no effect.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
                synchronized (this.canRoll) {
                    this.canRoll = false;
                }
                // Runs state 0 at once on this thread, which queues the roll phase and keeps
                // canRoll false until the turn passes.
                advanceTurn();
                return true;
            default:
                return true;
        }
    }

    /**
     * The view is gone with its game: the repaint loop and any step still waiting stop here.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.redrawHandler.removeMessages(0);
        // Both handlers only ever queue message code 0, so these two calls clear everything that
        // either handler has pending.
        this.turnHandler.removeMessages(0);
    }
}
