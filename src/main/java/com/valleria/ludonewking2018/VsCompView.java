/*
 * Runs a snakes-and-ladders game between a tapping player and the computer inside one custom
 * Android view. initialize lays out a 100-cell board from the screen size, marks the cells that
 * carry a curved path or a ladder, and starts a redraw loop; onDraw paints the board, paths,
 * pieces, dice and result box from the shared fields. A finished tap on the dice turns input off
 * and starts advanceTurn, an eight-state machine that reschedules itself through StepHandler to
 * roll, move the player one cell per step, and then play the computer's turn the same way. Input
 * comes back when the computer's turn ends or a piece reaches the last cell, and a tap after a
 * result puts both pieces back at the start.
 */
package com.valleria.ludonewking2018;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Geometry is kept in cell units: a PlayerPiece's X and Y are multiplied by cellWidth and
 * cellHeight, so the board covers columns 0 to 9 and rows 2 to 11, and the player panel covers
 * rows 12 to 14.
 */
public class VsCompView extends View {

    /**
     * Index into cells from 0 to 99, one less than the label drawn on the cell; 99 is the last
     * cell and means a win.
     */
    Integer playerPos = 0;
    /**
     * Position of the piece whose turn is running, taken at the start of the turn; turnStartPos +
     * diceValue is the target cell used both for the overshoot test and for the highlight in
     * onDraw.
     */
    Integer turnStartPos = 0;
    Integer cpuPos = 0;
    /**
     * Always 100 entries after initialize; index i holds the cell labelled i + 1.
     */
    public ArrayList<PlayerPiece> cells;
    /**
     * Set from the screen size in initialize, not from the view's measured size.
     */
    float cellWidth = 0.0f;
    float cellHeight = 0.0f;
    Paint outlinePaint;
    Paint snakeShadowPaint;
    Paint snakeOutlinePaint;
    Paint startLinePaint;
    Paint snakeBodyPaint;
    Paint panelPaint;
    Paint borderPaint;
    Paint resultBoxPaint;
    Paint nameTextPaint;
    Path snakePath;
    /**
     * Counts the single-cell moves already made in states 2 and 6, from 0 up to diceValue - 1.
     */
    Integer moveStep = 0;
    Integer pathIndex = 0;
    /**
     * Rolls shown so far in this turn; the turn moves once rollCount reaches rollLimit.
     */
    Integer rollCount = 0;
    Integer rollLimit = 0;
    Paint highlightPaint;
    Paint redHighlightPaint;
    Paint evenCellPaint;
    Paint oddCellPaint;
    Paint labelPaint;
    Paint playerPaint;
    Paint cpuPaint;
    Path snakeEdgePath;
    Paint snakeEdgePaint;
    Paint ladderRailPaint;
    Paint ladderShadowPaint;
    Paint diceBgPaint;
    /**
     * Path of the cell being landed on, or null when that cell has neither kind of path.
     */
    ArrayList<Integer> pathIndices;
    /**
     * Always 1 to 6, matching the keys of diceDrawables; starting at 1 lets onDraw find a face
     * before the first roll.
     */
    Integer diceValue = 1;
    /**
     * Delays in milliseconds handed to the two handlers: redraw tick, one-cell move, pause between
     * phases, pause between dice faces, and pause before the computer starts.
     */
    long tickDelay = 100;
    long stepDelay = 200;
    long turnDelay = 300;
    long rollDelay = 180;
    long cpuTurnDelay = 800;
    /**
     * Picks which panel marker gets the black ring in onDraw.
     */
    boolean isCpuTurn = false;
    /**
     * Flipped on each onDraw while input is on, so the dice background alternates colours on every
     * redraw.
     */
    int blinkState = 0;
    HashMap<Integer, Drawable> diceDrawables = new HashMap<Integer, Drawable>();
    /**
     * Touch gate: false from an accepted tap until the computer's turn ends or a result is shown.
     */
    Boolean inputEnabled = true;
    Boolean showResult = false;
    Boolean playerWon = false;
    private StepHandler stepHandler = new StepHandler();
    private TickHandler tickHandler = new TickHandler();
    /**
     * Current state of advanceTurn, 0 to 7.
     */
    public Integer turnState = 0;

    private Context context;

    public VsCompView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public VsCompView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initialize();
    }

    public VsCompView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        initialize();
    }

    /**
     * Queues one TickHandler message; each message redraws and calls this again, which keeps the
     * loop going.
     */
    private void startTicking() {
        tickHandler.scheduleTick(tickDelay);
    }

    // States 0-3 roll and move the player, states 4-7 do the same for the computer.
    private void advanceTurn() {
        // While the game is not shown the step is tried again tickDelay later, so the turn chain
        // carries on when the game resumes.
        if (!VsCompGameActivity.gameRunning) {
            stepHandler.scheduleStep(tickDelay);
            return;
        }
        switch (turnState) {
            case 0: {
                // The dice shows four faces per turn and the fourth one counts.
                rollLimit = 4;
                turnStartPos = playerPos;
                turnState = 1;
                rollCount = 0;
                isCpuTurn = false;
                stepHandler.scheduleStep(turnDelay);
                break;
            }
            case 1: {
                if (rollCount < rollLimit) {
                    rollCount++;
                    // The loop rolls again until the face differs from the one shown, so each of
                    // the four rolls visibly changes; with 3 showing, the next face is one of 1,
                    // 2, 4, 5 or 6.
                    Random rand = new Random();
                    Integer d = rand.nextInt(6) + 1;
                    while (d == diceValue) {
                        d = rand.nextInt(6) + 1;
                    }
                    diceValue = d;
                    if (rollCount == 1) {
                        SoundLoader.player.playSound(1, 1, false);
                    }
                    // Four rolls at rollDelay take about 720 ms before the move begins.
                    stepHandler.scheduleStep(rollDelay);
                } else {
                    if (rollCount == 1) {
                        SoundLoader.player.playSound(1, 1, false);
                    }
                    // Cleared here so the move in state 2 counts from zero.
                    moveStep = 0;
                    turnState = 2;
                    stepHandler.scheduleStep(turnDelay);
                }
                break;
            }
            case 2: {
                // An overshoot skips the move: from index 96 a roll of 5 gives 101, so the player
                // stays and the computer plays; landing exactly on 99 is allowed.
                if (turnStartPos + diceValue > 99) {
                    turnState = 4;
                    stepHandler.scheduleStep(stepDelay);
                    return;
                }
                // Each call moves one cell; with diceValue 3 the calls run with moveStep 0, 1 and
                // 2, the piece ends three cells on, and the third call switches to state 3.
                playerPos++;
                if (moveStep < diceValue - 1) {
                    moveStep++;
                    SoundLoader.player.playSound(3, 1, false);
                } else {
                    SoundLoader.player.playSound(3, 1, false);
                    turnState = 3;
                }
                stepHandler.scheduleStep(stepDelay);
                // Because overshoots never get here, this means the piece sits exactly on index
                // 99; the step just scheduled still runs state 3, which finds the last cell and
                // stops the chain.
                if (playerPos >= 99) {
                    showResult = true;
                    playerWon = true;
                    inputEnabled = true;
                }
                break;
            }
            case 3: {
                // A snake or ladder on the landing cell moves the piece to the last cell of its path.
                PlayerPiece dest = cells.get(playerPos);
                pathIndices = null;
                // Only cells.get(99) carries label 100, so returning here without scheduling ends
                // the chain after a win and leaves the result box up with input on.
                if (dest.getId() == 100) {
                    return;
                } else if (dest.getSelected()) {
                    pathIndices = dest.getPath();
                } else if (dest.getFinished()) {
                    pathIndices = dest.getHomePath();
                }
                if (pathIndices != null) {
                    // The piece jumps straight to the last index of the path, with no animation
                    // along it.
                    pathIndex = pathIndices.size() - 1;
                    playerPos = pathIndices.get(pathIndex);
                    if (pathIndex <= pathIndices.size() - 1) {
                        pathIndex++;
                        stepHandler.scheduleStep(stepDelay);
                    }
                    SoundLoader.player.playSound(4, 1, false);
                }
                turnState = 4;
                // scheduleStep drops any pending step, so only this turnDelay message survives and
                // the next run is the computer's state 4.
                stepHandler.scheduleStep(turnDelay);
                break;
            }
            case 4: {
                rollLimit = 4;
                turnStartPos = cpuPos;
                turnState = 5;
                rollCount = 0;
                isCpuTurn = true;
                // cpuTurnDelay is the longest pause, leaving the player's landing on screen before
                // the computer starts rolling.
                stepHandler.scheduleStep(cpuTurnDelay);
                break;
            }
            case 5: {
                if (rollCount < rollLimit) {
                    rollCount++;
                    Random rand = new Random();
                    Integer d = rand.nextInt(6) + 1;
                    while (d == diceValue) {
                        d = rand.nextInt(6) + 1;
                    }
                    diceValue = d;
                    if (rollCount == 1) {
                        SoundLoader.player.playSound(1, 1, false);
                    }
                    stepHandler.scheduleStep(rollDelay);
                } else {
                    if (rollCount == 1) {
                        SoundLoader.player.playSound(1, 1, false);
                    }
                    moveStep = 0;
                    turnState = 6;
                    stepHandler.scheduleStep(turnDelay);
                }
                break;
            }
            case 6: {
                // An overshooting computer roll ends the chain here. Input comes back and the
                // turn marker returns to the player; turnState stays 6 until the next accepted
                // tap starts state 0.
                if (turnStartPos + diceValue > 99) {
                    synchronized (inputEnabled) {
                        inputEnabled = true;
                    }
                    isCpuTurn = false;
                    return;
                }
                // Same one-cell stepping as state 2, moving the computer's piece.
                cpuPos++;
                if (moveStep < diceValue - 1) {
                    moveStep++;
                    SoundLoader.player.playSound(3, 1, false);
                } else {
                    SoundLoader.player.playSound(3, 1, false);
                    turnState = 7;
                }
                stepHandler.scheduleStep(stepDelay);
                // Reaching index 99 ends the game with the player losing; the scheduled step then
                // reaches state 7 on the last cell and stops.
                if (cpuPos >= 99) {
                    showResult = true;
                    playerWon = false;
                    inputEnabled = true;
                }
                break;
            }
            case 7: {
                // Computer's counterpart of state 3 on the cell it landed on.
                PlayerPiece dest = cells.get(cpuPos);
                pathIndices = null;
                if (dest.getId() == 100) {
                    return;
                } else if (dest.getSelected()) {
                    pathIndices = dest.getPath();
                } else if (dest.getFinished()) {
                    pathIndices = dest.getHomePath();
                }
                if (pathIndices != null) {
                    pathIndex = pathIndices.size() - 1;
                    cpuPos = pathIndices.get(pathIndex);
                    if (pathIndex <= pathIndices.size() - 1) {
                        pathIndex++;
                        // turnState stays 7, so this step runs the case again on the destination
                        // cell; when that cell has no path of its own, the else branch below turns
                        // input back on.
                        stepHandler.scheduleStep(stepDelay);
                    } else {
                        synchronized (inputEnabled) {
                            inputEnabled = true;
                        }
                        invalidate();
                    }
                    SoundLoader.player.playSound(4, 1, false);
                } else {
                    synchronized (inputEnabled) {
                        inputEnabled = true;
                    }
                }
                // Returns the panel ring to the player's marker.
                isCpuTurn = false;
                invalidate();
                break;
            }
        }
    }

    public void initialize() {
        // Screen size divided by fixed counts; for a 1080 by 1920 screen a cell is about 98.2 by
        // 106.7 pixels.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float height = metrics.heightPixels;
        float width = metrics.widthPixels;
        cellHeight = height / 18.0f;
        cellWidth = width / 11.0f;
        float strokeWidth = getResources().getDimension(R.dimen.snk_lad_stroke_width);
        int numberSize = getResources().getDimensionPixelSize(R.dimen.snk_lad_number_size);
        snakePath = new Path();
        snakeEdgePath = new Path();
        cells = new ArrayList<>();
        // Rows run in alternating directions, starting from the bottom row.
        Integer count = 1;
        // The bottom row sits at y 11 and holds labels 1 to 10 left to right, the next row holds
        // 11 to 20 right to left, and so on up to y 2, where 91 to 100 run right to left, leaving
        // label 100 at column 0.
        for (int i = 0; i < 10; i++) {
            float positionY = 11.0f;
            PlayerPiece cell = new PlayerPiece(i, positionY, count);
            cells.add(cell);
            count++;
        }
        for (int i = 9; i >= 0; i--) {
            float positionY = 10.0f;
            PlayerPiece cell = new PlayerPiece(i, positionY, count);
            cells.add(cell);
            count++;
        }
        for (int i = 0; i < 10; i++) {
            float positionY = 9.0f;
            PlayerPiece cell = new PlayerPiece(i, positionY, count);
            cells.add(cell);
            count++;
        }
        for (int i = 9; i >= 0; i--) {
            float positionY = 8.0f;
            PlayerPiece cell = new PlayerPiece(i, positionY, count);
            cells.add(cell);
            count++;
        }
        for (int i = 0; i < 10; i++) {
            float positionY = 7.0f;
            PlayerPiece cell = new PlayerPiece(i, positionY, count);
            cells.add(cell);
            count++;
        }
        for (int i = 9; i >= 0; i--) {
            float positionY = 6.0f;
            PlayerPiece cell = new PlayerPiece(i, positionY, count);
            cells.add(cell);
            count++;
        }
        for (int i = 0; i < 10; i++) {
            float positionY = 5.0f;
            PlayerPiece cell = new PlayerPiece(i, positionY, count);
            cells.add(cell);
            count++;
        }
        for (int i = 9; i >= 0; i--) {
            float positionY = 4.0f;
            PlayerPiece cell = new PlayerPiece(i, positionY, count);
            cells.add(cell);
            count++;
        }
        for (int i = 0; i < 10; i++) {
            float positionY = 3.0f;
            PlayerPiece cell = new PlayerPiece(i, positionY, count);
            cells.add(cell);
            count++;
        }
        for (int i = 9; i >= 0; i--) {
            float positionY = 2.0f;
            PlayerPiece cell = new PlayerPiece(i, positionY, count);
            cells.add(cell);
            count++;
        }
        // Cells are fetched by zero-based index, so get(98) is the cell labelled 99; selected
        // cells with setPath are drawn as curves in onDraw, while the finished cells further down
        // with setHomePath are drawn as ladders.
        PlayerPiece cell = cells.get(98);
        cell.setSelected(true);
        cell.setStep(11);
        cell.setPath(PathTables.track1);
        cell = cells.get(41);
        cell.setSelected(true);
        cell.setStep(20);
        cell.setPath(PathTables.track2);
        cell = cells.get(91);
        cell.setSelected(true);
        cell.setStep(52);
        cell.setPath(PathTables.track3);
        cell = cells.get(23);
        cell.setSelected(true);
        cell.setStep(1);
        cell.setPath(PathTables.track4);
        cell = cells.get(70);
        cell.setSelected(true);
        cell.setStep(48);
        cell.setPath(PathTables.track5);
        cell = cells.get(79);
        cell.setSelected(true);
        cell.setStep(44);
        cell.setPath(PathTables.track6);
        cell = cells.get(36);
        cell.setSelected(true);
        cell.setStep(14);
        cell.setPath(PathTables.track7);
        cell = cells.get(22);
        cell.setFinished(true);
        cell.setStep(76);
        cell.setHomePath(SnakeType.ladder1);
        cell = cells.get(66);
        cell.setFinished(true);
        cell.setStep(94);
        cell.setHomePath(SnakeType.ladder2);
        cell = cells.get(32);
        cell.setFinished(true);
        cell.setStep(53);
        cell.setHomePath(SnakeType.ladder3);
        cell = cells.get(6);
        cell.setFinished(true);
        cell.setStep(27);
        cell.setHomePath(SnakeType.ladder4);
        cell = cells.get(51);
        cell.setFinished(true);
        cell.setStep(87);
        cell.setHomePath(SnakeType.ladder5);
        // Each Paint is built once here and reused on every redraw.
        outlinePaint = new Paint();
        outlinePaint.setStrokeWidth(1);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        highlightPaint = new Paint();
        highlightPaint.setStrokeWidth(6);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setColor(Color.YELLOW);
        highlightPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        redHighlightPaint = new Paint();
        redHighlightPaint.setStrokeWidth(6);
        redHighlightPaint.setStyle(Paint.Style.STROKE);
        redHighlightPaint.setColor(Color.RED);
        redHighlightPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        evenCellPaint = new Paint();
        evenCellPaint.setStyle(Paint.Style.FILL);
        evenCellPaint.setColor(Color.parseColor("#FCE4EC"));
        evenCellPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        oddCellPaint = new Paint();
        oddCellPaint.setStyle(Paint.Style.FILL);
        oddCellPaint.setColor(Color.parseColor("#F48FB1"));
        oddCellPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        playerPaint = new Paint();
        playerPaint.setStrokeWidth(4);
        playerPaint.setColor(Color.YELLOW);
        playerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        playerPaint.setTextSize(24);
        playerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        cpuPaint = new Paint();
        cpuPaint.setStrokeWidth(4);
        cpuPaint.setColor(Color.RED);
        cpuPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        cpuPaint.setTextSize(24);
        cpuPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        labelPaint = new Paint();
        labelPaint.setStrokeWidth(strokeWidth);
        labelPaint.setColor(Color.parseColor("#424242"));
        labelPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setTextSize(numberSize);
        labelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        nameTextPaint = new Paint();
        nameTextPaint.setStrokeWidth(3);
        nameTextPaint.setColor(Color.BLACK);
        nameTextPaint.setStyle(Paint.Style.STROKE);
        nameTextPaint.setTextSize(20);
        nameTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        snakeBodyPaint = new Paint();
        snakeBodyPaint.setStrokeWidth(12);
        snakeBodyPaint.setColor(Color.parseColor("#8BC34A"));
        snakeBodyPaint.setStyle(Paint.Style.STROKE);
        snakeBodyPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        startLinePaint = new Paint();
        startLinePaint.setStrokeWidth(6);
        startLinePaint.setColor(Color.RED);
        startLinePaint.setStyle(Paint.Style.STROKE);
        startLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        snakeShadowPaint = new Paint();
        snakeShadowPaint.setStrokeWidth(2);
        snakeShadowPaint.setColor(Color.BLACK);
        snakeShadowPaint.setStyle(Paint.Style.STROKE);
        snakeShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        snakeEdgePaint = new Paint();
        snakeEdgePaint.setStrokeWidth(2);
        snakeEdgePaint.setColor(Color.parseColor("#fec611"));
        snakeEdgePaint.setStyle(Paint.Style.STROKE);
        snakeEdgePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        snakeOutlinePaint = new Paint();
        snakeOutlinePaint.setStrokeWidth(8);
        snakeOutlinePaint.setColor(Color.parseColor("#ff582d"));
        snakeOutlinePaint.setStyle(Paint.Style.STROKE);
        snakeOutlinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ladderRailPaint = new Paint();
        ladderRailPaint.setStrokeWidth(6);
        ladderRailPaint.setColor(Color.parseColor("#feca00"));
        ladderRailPaint.setStyle(Paint.Style.FILL);
        ladderRailPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ladderShadowPaint = new Paint();
        ladderShadowPaint.setStrokeWidth(8);
        ladderShadowPaint.setColor(Color.BLACK);
        ladderShadowPaint.setStyle(Paint.Style.FILL);
        ladderShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        resultBoxPaint = new Paint();
        resultBoxPaint.setStrokeWidth(6);
        resultBoxPaint.setColor(Color.YELLOW);
        resultBoxPaint.setStyle(Paint.Style.FILL);
        resultBoxPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint();
        borderPaint.setStrokeWidth(6);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        diceBgPaint = new Paint();
        diceBgPaint.setStrokeWidth(4);
        diceBgPaint.setColor(Color.parseColor("#feca00"));
        diceBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        diceBgPaint.setTextSize(24);
        diceBgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        panelPaint = new Paint();
        panelPaint.setStrokeWidth(4);
        panelPaint.setColor(Color.parseColor("#b6fcd5"));
        panelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        panelPaint.setTextSize(24);
        panelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The dice image box spans 0.7 cell on each side of panel point (5, 13), the same centre
        // onDraw uses for the dice circle and onTouchEvent uses for the hit test; with 100-pixel
        // cells it runs from 430 to 570 on both axes.
        int diceLeft = (int) ((cellWidth * 5f - ((cellWidth * 7f / 10f))));
        int diceTop = (int) ((cellHeight * 13f - ((cellHeight * 7f / 10f))));
        int diceRight = (int) ((cellWidth * 5f + ((cellWidth * 7f / 10f))));
        int diceBottom = (int) ((cellHeight * 13f + ((cellHeight * 7f / 10f))));
        Drawable bitmap1 = context.getResources().getDrawable(R.drawable.dice1);
        Drawable bitmap2 = context.getResources().getDrawable(R.drawable.dice2);
        Drawable bitmap3 = context.getResources().getDrawable(R.drawable.dice3);
        Drawable bitmap4 = context.getResources().getDrawable(R.drawable.dice4);
        Drawable bitmap5 = context.getResources().getDrawable(R.drawable.dice5);
        Drawable bitmap6 = context.getResources().getDrawable(R.drawable.dice6);
        bitmap1.setBounds(diceLeft, diceTop, diceRight, diceBottom);
        bitmap2.setBounds(diceLeft, diceTop, diceRight, diceBottom);
        bitmap3.setBounds(diceLeft, diceTop, diceRight, diceBottom);
        bitmap4.setBounds(diceLeft, diceTop, diceRight, diceBottom);
        bitmap5.setBounds(diceLeft, diceTop, diceRight, diceBottom);
        bitmap6.setBounds(diceLeft, diceTop, diceRight, diceBottom);
        // Keys 1 to 6 match the range of diceValue, so the lookup in onDraw always finds a face.
        diceDrawables.put(1, bitmap1);
        diceDrawables.put(2, bitmap2);
        diceDrawables.put(3, bitmap3);
        diceDrawables.put(4, bitmap4);
        diceDrawables.put(5, bitmap5);
        diceDrawables.put(6, bitmap6);
        // Only the redraw loop starts here; no turn runs until a tap is accepted.
        startTicking();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The panel fills rows 12 to 14 across the board's ten columns, below the board.
        canvas.drawRect(0, cellHeight * 12, 10 * cellWidth, cellHeight * 14, panelPaint);
        canvas.drawRect(0, cellHeight * 12, 10 * cellWidth, cellHeight * 14, outlinePaint);
        canvas.drawCircle(cellWidth * 2, cellHeight * 13, cellWidth / 2, playerPaint);
        canvas.drawCircle(cellWidth * 8, cellHeight * 13, cellWidth / 2, cpuPaint);
        // The black ring marks whose turn it is.
        canvas.drawCircle(isCpuTurn ? cellWidth * 8 : cellWidth * 2,
                cellHeight * 13, cellWidth / 2, borderPaint);
        canvas.drawText("you", cellWidth * 3, cellHeight * 13, nameTextPaint);
        canvas.drawText("com", cellWidth * 6 + cellWidth * 1 / 4, cellHeight * 13, nameTextPaint);
        for (Integer i = 0; i < cells.size(); i++) {
            PlayerPiece cell = cells.get(i);
            // Alternating by index gives a checkerboard, because a reversed row puts index 19 - x
            // above index x, which has the opposite parity.
            Paint paint = i % 2 == 0 ? evenCellPaint : oddCellPaint;
            canvas.drawRect(cell.getPositionX() * cellWidth, cell.getPositionY() * cellHeight,
                    cell.getPositionX() * cellWidth + cellWidth, cell.getPositionY() * cellHeight + cellHeight, paint);
            canvas.drawRect(cell.getPositionX() * cellWidth, cell.getPositionY() * cellHeight,
                    cell.getPositionX() * cellWidth + cellWidth, cell.getPositionY() * cellHeight + cellHeight, outlinePaint);
            // The label is the cell's id, one more than its index, inset a quarter cell.
            canvas.drawText(cell.getId().toString(), cell.getPositionX() * cellWidth + cellWidth / 4,
                    cell.getPositionY() * cellHeight + cellHeight / 2, labelPaint);
        }
        for (PlayerPiece cell : cells) {
            ArrayList<Integer> path = cell.getPath();
            if (path != null) {
                snakePath.reset();
                snakeEdgePath.reset();
                // Indices are taken three at a time as start, middle and end of one curve; i <
                // size - 2 keeps i + 2 in range, so with 7 indices only the first 6 are drawn.
                for (int i = 0; i < path.size() - 2; i += 3) {
                    PlayerPiece start = cells.get(path.get(i));
                    PlayerPiece mid = cells.get(path.get(i + 1));
                    PlayerPiece end = cells.get(path.get(i + 2));
                    // Curve points sit three quarters across and down each cell, leaving room for
                    // the label in its top left.
                    float startX = start.getPositionX() * cellWidth + cellWidth * 3 / 4;
                    float startY = start.getPositionY() * cellHeight + cellHeight * 3 / 4;
                    float midX = mid.getPositionX() * cellWidth + cellWidth * 3 / 4;
                    float midY = mid.getPositionY() * cellHeight + cellHeight * 3 / 4;
                    float endX = end.getPositionX() * cellWidth + cellWidth * 3 / 4;
                    float endY = end.getPositionY() * cellHeight + cellHeight * 3 / 4;
                    // The first group adds the head dot and a short red line leading into the
                    // start point.
                    if (i == 0) {
                        snakePath.moveTo(startX, startY);
                        snakeEdgePath.moveTo(startX, startY);
                        snakePath.addCircle(startX, startY, 8, Path.Direction.CW);
                        canvas.drawLine(startX - cellWidth * 1 / 4, startY - cellHeight * 1 / 4,
                                startX, startY, startLinePaint);
                    }
                    snakePath.cubicTo(startX, startY, midX, midY, endX, endY);
                    snakeEdgePath.cubicTo(startX, startY, midX, midY, endX, endY);
                    // The tail dot is added only when the path length is a multiple of three,
                    // since only then does the last group end on the final index.
                    if (i == path.size() - 3) {
                        snakePath.addCircle(endX, endY, 1, Path.Direction.CW);
                    }
                }
                // Layers go widest first, 15, 12 and 8, so each narrower stroke shows inside the
                // one below; the edge path then adds a thin line. Setting 15 here overrides the
                // width given in initialize.
                snakeShadowPaint.setStrokeWidth(15);
                canvas.drawPath(snakePath, snakeShadowPaint);
                canvas.drawPath(snakePath, snakeBodyPaint);
                canvas.drawPath(snakePath, snakeOutlinePaint);
                canvas.drawPath(snakeEdgePath, snakeEdgePaint);
            }
        }
        for (PlayerPiece cell : cells) {
            ArrayList<Integer> path = cell.getHomePath();
            if (path != null) {
                // Two passes draw the same lines, the wider dark shadow first and then the rail,
                // so a dark edge shows around each rail; drawLine strokes with the paint's width
                // whatever its style.
                for (int i = 0; i < 2; i++) {
                    Paint paint = null;
                    if (i == 0) paint = ladderShadowPaint;
                    else if (i == 1) paint = ladderRailPaint;
                    PlayerPiece start = cells.get(path.get(0));
                    PlayerPiece end = cells.get(path.get(path.size() - 1));
                    canvas.drawLine(start.getPositionX() * cellWidth + cellWidth * 3 / 4,
                            start.getPositionY() * cellHeight + cellHeight / 2,
                            end.getPositionX() * cellWidth + cellWidth * 3 / 4,
                            end.getPositionY() * cellHeight + cellHeight / 2, paint);
                    canvas.drawLine(start.getPositionX() * cellWidth + cellWidth / 4,
                            start.getPositionY() * cellHeight + cellHeight / 2,
                            end.getPositionX() * cellWidth + cellWidth / 4,
                            end.getPositionY() * cellHeight + cellHeight / 2, paint);
                    // Rungs are spaced by the start-to-end distance divided by path.size(), and j
                    // runs from 1 to size - 1; a path of 4 indices gets 3 rungs at one quarter,
                    // one half and three quarters of the way.
                    float heightDiff = (end.getPositionY() * cellHeight + cellHeight / 2) - (start.getPositionY() * cellHeight + cellHeight / 2);
                    float widthDiff = (end.getPositionX() * cellWidth + cellWidth * 3 / 4)
                            - (start.getPositionX() * cellWidth + cellWidth * 3 / 4);
                    Integer steps = path.size();
                    float heightStep = heightDiff / steps;
                    float widthStep = widthDiff / steps;
                    for (int j = 1; j < steps; j++) {
                        float offsetX = j * widthStep;
                        float offsetY = j * heightStep;
                        canvas.drawLine(offsetX + (start.getPositionX() * cellWidth + cellWidth / 4),
                                offsetY + (start.getPositionY() * cellHeight + cellHeight / 2), offsetX + (start.getPositionX() * cellWidth + cellWidth * 3 / 4),
                                offsetY + (start.getPositionY() * cellHeight + cellHeight / 2), paint);
                    }
                }
            }
        }
        // The player is shifted 5 pixels right and the computer 5 left, so both stay visible on a
        // shared cell.
        PlayerPiece cell = cells.get(playerPos);
        canvas.drawCircle(cell.getPositionX() * cellWidth + cellWidth / 2 + 5, cell.getPositionY() * cellHeight + cellHeight / 2,
                cellWidth / 4, playerPaint);
        canvas.drawCircle(cell.getPositionX() * cellWidth + cellWidth / 2 + 5, cell.getPositionY() * cellHeight + cellHeight / 2,
                cellWidth / 4, outlinePaint);
        cell = cells.get(cpuPos);
        canvas.drawCircle(cell.getPositionX() * cellWidth + cellWidth / 2 - 5, cell.getPositionY() * cellHeight + cellHeight / 2,
                cellWidth / 4, cpuPaint);
        canvas.drawCircle(cell.getPositionX() * cellWidth + cellWidth / 2 - 5, cell.getPositionY() * cellHeight + cellHeight / 2,
                cellWidth / 4, outlinePaint);
        float diceX = cellWidth * 5;
        float diceY = cellHeight * 13;
        // While waiting for a tap, the dice background flips between two colours on each redraw,
        // which the 100 ms tick turns into a blink.
        if (inputEnabled) {
            Paint paint = blinkState == 0 ? diceBgPaint : playerPaint;
            blinkState = (blinkState == 0 ? 1 : 0);
            canvas.drawCircle(diceX, diceY, cellWidth, paint);
            canvas.drawCircle(diceX, diceY, cellWidth, outlinePaint);
            diceDrawables.get(diceValue).draw(canvas);
        } else {
            canvas.drawCircle(diceX, diceY, cellWidth, diceBgPaint);
            canvas.drawCircle(diceX, diceY, cellWidth, outlinePaint);
            diceDrawables.get(diceValue).draw(canvas);
            // During a turn the target cell is outlined and moves with each roll; the bound keeps
            // the lookup within the 100 cells, so an overshooting roll shows no outline.
            if (turnStartPos + diceValue <= 99) {
                // Red from state 5 on, while the computer rolls and moves; yellow for the player.
                Paint paint = turnState >= 5 ? redHighlightPaint : highlightPaint;
                cell = cells.get(turnStartPos + diceValue);
                canvas.drawRect(cell.getPositionX() * cellWidth, cell.getPositionY() * cellHeight,
                        cell.getPositionX() * cellWidth + cellWidth, cell.getPositionY() * cellHeight + cellHeight, paint);
            }
        }
        // Stays up until the next accepted tap clears it.
        if (showResult) {
            canvas.drawRect(3 * cellWidth, 4 * cellHeight, 7 * cellWidth, 6 * cellHeight, resultBoxPaint);
            canvas.drawRect(3 * cellWidth, 4 * cellHeight, 7 * cellWidth, 6 * cellHeight, borderPaint);
            canvas.drawText(playerWon ? "You Win!!" : "You Lose!!", 4 * cellWidth + cellWidth / 4, 5 * cellHeight, labelPaint);
            canvas.drawText("Click to restart.", 4 * cellWidth, 5 * cellHeight + cellHeight / 2, labelPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float evtX = event.getX(),
                evtY = event.getY(),
                centerX = cellWidth * 5,
                centerY = cellHeight * 13,
                playerMarkerX = cellWidth * 2,
                playerMarkerY = cellHeight * 13;
        // Returning false while a turn runs means this view does not take the gesture.
        if (!inputEnabled) {
            return false;
        }
        // The reset happens on any touch that gets past the gate; if the same tap lands on the
        // dice it also starts a new turn, otherwise only the board resets.
        if (showResult) {
            showResult = false;
            playerPos = cpuPos = turnStartPos = 0;
            inputEnabled = true;
            playerWon = false;
        }
        // A tap counts only inside the dice circle, drawn with a radius of one cell width, or
        // inside the half-cell circle marking the player in the panel. Any other touch is
        // consumed and ignored.
        if (!((evtX - centerX) * (evtX - centerX) + (evtY - centerY) * (evtY - centerY) < cellWidth * cellWidth)) {
            if (!((evtX - playerMarkerX) * (evtX - playerMarkerX) + (evtY - playerMarkerY) * (evtY - playerMarkerY) < (cellWidth / 2) * (cellWidth / 2))) {
                return true;
            }
        }
        // DOWN and MOVE are consumed so the rest of the gesture reaches this view, and only the
        // release starts a turn.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                synchronized (inputEnabled) {
                    inputEnabled = false;
                }
                // Setting state 0 starts a fresh chain, whatever state the previous turn left
                // behind.
                turnState = 0;
                advanceTurn();
                return true;
        }
        return true;
    }

    /**
     * Uses a single message code 0; scheduleStep removes any pending one first, so at most one
     * step waits and the latest call sets the next run. The no-argument Handler binds to the
     * looper of the thread that built the view, so advanceTurn runs on that thread.
     */
    class StepHandler extends Handler {
        public void scheduleStep(long delayMillis) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }

        @Override
        public void handleMessage(Message message) {
            advanceTurn();
        }
    }

    /**
     * Redraws and reschedules itself on every message, so the view refreshes about every tickDelay
     * (100 ms) until the view is detached from its window. This is also what drives the dice
     * blink.
     */
    class TickHandler extends Handler {
        public void scheduleTick(long delayMillis) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }

        @Override
        public void handleMessage(Message message) {
            // Redraw first, then queue the next tick, so every tick produces one onDraw.
            invalidate();
            startTicking();
        }
    }

    /**
     * The view is gone with its game: the redraw ticks and any step still waiting stop here.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        tickHandler.removeMessages(0);
        stepHandler.removeMessages(0);
    }
}
