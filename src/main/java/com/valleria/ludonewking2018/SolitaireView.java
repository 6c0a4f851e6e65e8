/*
 * Runs a one-player snakes and ladders game on a custom view. init lays out 100 squares on a grid
 * sized from the screen, gives seven squares snake paths and five ladder paths, builds the paints
 * and dice images, and starts a redraw loop that invalidates about every 100 ms. A tap on the dice
 * circle while idle clears idle and starts a chain of delayed Handler messages: rollDice ticks
 * five times, then step walks the piece one square per message, then prepareMove and movePiece
 * follow any snake or ladder path, and the chain normally ends by setting idle again. onDraw
 * paints each state from the shared fields currentIndex, moveBase, diceValue, idle and won, and
 * onDetachedFromWindow drops every pending message.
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
 * View that draws the snakes and ladders board and the dice, and runs the turns.
 */
public class SolitaireView extends View {
    /**
     * Index into squares, 0 to 99, of the square the piece is drawn on; the square's number is the
     * index plus one.
     */
    Integer currentIndex = 0;
    Paint blackOutline;
    Paint highlightStroke;
    Paint yellowFill;
    Paint blackStroke;
    Paint textPaint;
    Paint greenPathPaint;
    Paint redPathPaint;
    Paint pathOutlinePaint;
    Paint yellowPathPaint;
    Paint yellowLinePaint;
    Paint lightSquarePaint;
    Paint darkSquarePaint;
    Paint pieceFillPaint;
    Paint diceFillPaint;
    Paint blackLinePaint;
    Paint orangePathPaint;
    Paint bandPaint;
    Path mainPath;
    Path guidePath;
    /**
     * Snake or ladder path that movePiece follows, or null when the landed square has none;
     * entries are indices into squares.
     */
    ArrayList<Integer> currentList;
    /**
     * Copy of currentIndex taken on every dice tick; moveBase + diceValue is the turn's target
     * index, used by the overshoot test in step and by the target highlight in onDraw.
     */
    Integer moveBase = 0;
    /**
     * Cell size in pixels, set once in init from the display size rather than the view size; every
     * coordinate drawn or hit-tested is a multiple of these.
     */
    float cellHeight = 0;
    float cellWidth = 0;
    /**
     * Steps already taken this turn beyond the first; step stops walking when this reaches
     * diceValue - 1.
     */
    Integer rollCount = 0;
    Integer listIndex = 0;
    /**
     * Dice ticks done so far this turn, counted against maxRolls; startRoll sets them to 0 and 4,
     * which gives five rollDice calls per turn.
     */
    Integer rollsDone = 0;
    Integer maxRolls = 0;
    /**
     * Face showing, always 1 to 6, and also the key used to fetch the image from diceDrawables.
     */
    Integer diceValue = 1;
    /**
     * Delays in ms: after the last dice tick, between redraws, between steps and path moves, and
     * between dice ticks.
     */
    long rollDelay = 600;
    long redrawDelay = 100;
    long stepDelay = 200;
    long rollTickDelay = 160;
    /**
     * Flipped by onDraw only while idle, so the dice fill and the snake colour alternate on each
     * redraw between turns.
     */
    int pathToggle = 0;
    HashMap<Integer, Drawable> diceDrawables = new HashMap<>();
    /**
     * True while a tap on the dice is awaited; onTouchEvent declines gestures while it is false.
     */
    Boolean idle = true;
    /**
     * Set when the piece reaches index 99; shows the win banner and makes the next touch reset the
     * game.
     */
    Boolean won = false;
    private Context context;
    /**
     * These handlers use the no-argument Handler constructor, so they deliver on the looper of the
     * thread that builds the view, and every part of a turn runs there one message at a time.
     */
    private StepHandler stepHandler = new StepHandler();
    private PieceHandler pieceHandler = new PieceHandler();
    private DiceHandler diceHandler = new DiceHandler();
    private AdvanceHandler advanceHandler = new AdvanceHandler();
    private RedrawHandler redrawHandler = new RedrawHandler();
    public ArrayList<Square> squares;

    /**
     * Instantiates a new Solitaire view.
     *
     * @param context the context; this is a custom view that can be instantiated programmatically
     */
    public SolitaireView(Context context) {
        super(context);
        this.context = context;
        // The context is stored before init because init reads display metrics, dimensions and
        // drawables through it.
        init();
    }

    /**
     * Instantiates a new Solitaire view.
     *
     * @param context the context
     * @param attrs   the attribute set; this is a custom view that can be used in xml
     */
    public SolitaireView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Instantiates a new Solitaire view.
     *
     * @param context  the context
     * @param attrs    the attributes
     * @param defStyle the def style
     */
    public SolitaireView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Schedules board redraws
     */
    private void scheduleRedraw() {
        redrawHandler.schedule(redrawDelay);
    }

    /**
     * Starts the next roll
     */
    private void startRoll() {
        // This call is the first of five ticks, each 160 ms apart; the last one hands over to step
        // through advanceHandler.
        rollsDone = 0;
        maxRolls = 4;
        rollDice();
    }

    /**
     * Prepares the move along a ladder or snake from the current square
     */
    private void prepareMove() {
        if (!GameActivity.gameRunning) {
            return;
        }
        // Called after the last step of a move, so currentIndex is the square just landed on.
        Square currentSquare = squares.get(currentIndex);
        currentList = null;
        // Landing on square 100 (index 99) ends here with no path; step then sets won and idle.
        if(currentSquare.getNumber()==100){
            return;
        }
        // Get the collection of squares that we can use to generate animations
        ArrayList<Integer> list;
        // A square is checked as a snake before a ladder, so a square flagged as both would follow
        // its snake path.
        if (currentSquare.isSnake()) {
            list = currentSquare.getSnakePath();
            currentList = list;
        } else if (currentSquare.isLadder()) {
            list = currentSquare.getLadderPath();
            currentList = list;
        }
        if (currentList != null) {
            // movePiece starts from the first entry of the path.
            listIndex = 0;
            movePiece();
        } else {
            // Can't do anything now, so allow another roll
            synchronized (idle) {
                idle = true;
            }
        }
    }

    /**
     * Sets up the board, the paints and the dice images and starts the redraw loop
     */
    public void init() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float height = displayMetrics.heightPixels;
        float width = displayMetrics.widthPixels;
        // The display is split into 18 rows and 11 columns: the board uses rows 2 to 11 and
        // columns 0 to 9, and the dice band uses rows 12 to 14. On a 1080 by 1920 screen each cell
        // is about 98.2 px wide and 106.7 px high.
        cellHeight = height / 18;
        cellWidth = width / 11;
        float numberStroke = getResources().getDimension(R.dimen.snk_lad_stroke_width);
        int numberFont = getResources().getDimensionPixelSize(R.dimen.snk_lad_number_size);
        mainPath = new Path();
        guidePath = new Path();
        // Build the 100 squares of the board, numbered from 1
        squares = new ArrayList<>();
        // Each loop adds ten squares, with i running 0 to 9 or 9 down to 0 in turn, so the
        // numbering zigzags: 1 to 10 on row 11, 11 to 20 back along row 10, and so on up to 100 on
        // row 2.
        Integer counter = 1;
        for (int i = 0; i < 10; i++) {
            squares.add(new Square(i, 11, counter));
            counter++;
        }
        for (int i = 9; i >= 0; i--) {
            squares.add(new Square(i, 10, counter));
            counter++;
        }

        for (int i = 0; i < 10; i++) {
            squares.add(new Square(i, 9, counter));
            counter++;
        }

        for (int i = 9; i >= 0; i--) {
            squares.add(new Square(i, 8, counter));
            counter++;
        }

        for (int i = 0; i < 10; i++) {
            squares.add(new Square(i, 7, counter));
            counter++;
        }

        for (int i = 9; i >= 0; i--) {
            squares.add(new Square(i, 6, counter));
            counter++;
        }

        for (int i = 0; i < 10; i++) {
            squares.add(new Square(i, 5, counter));
            counter++;
        }

        for (int i = 9; i >= 0; i--) {
            squares.add(new Square(i, 4, counter));
            counter++;
        }

        for (int i = 0; i < 10; i++) {
            squares.add(new Square(i, 3, counter));
            counter++;
        }

        for (int i = 9; i >= 0; i--) {
            squares.add(new Square(i, 2, counter));
            counter++;
        }

        // Add Moves to the Squares where Necessary
        Square snake1 = squares.get(98);
        // squares.get(n) holds square number n + 1, so this is square 99; the moves and drawings
        // in this view are driven by the paths set here, from PathTables for snakes and SnakeType
        // for ladders.
        snake1.setSnake(true);
        snake1.setTarget(11);
        snake1.setSnakePath(PathTables.track1);
        Square snake2 = squares.get(41);
        snake2.setSnake(true);
        snake2.setTarget(20);
        snake2.setSnakePath(PathTables.track2);
        Square snake3 = squares.get(91);
        snake3.setSnake(true);
        snake3.setTarget(52);
        snake3.setSnakePath(PathTables.track3);
        Square snake4 = squares.get(23);
        snake4.setSnake(true);
        snake4.setTarget(1);
        snake4.setSnakePath(PathTables.track4);
        Square snake5 = squares.get(70);
        snake5.setSnake(true);
        snake5.setTarget(48);
        snake5.setSnakePath(PathTables.track5);
        Square snake6 = squares.get(79);
        snake6.setSnake(true);
        snake6.setTarget(44);
        snake6.setSnakePath(PathTables.track6);
        Square snake7 = squares.get(36);
        snake7.setSnake(true);
        snake7.setTarget(14);
        snake7.setSnakePath(PathTables.track7);

        // Index 22 is square 23; ladders use the same index-to-number offset as the snakes above.
        Square ladder1 = squares.get(22);
        ladder1.setLadder(true);
        ladder1.setTarget(76);
        ladder1.setLadderPath(SnakeType.ladder1);
        Square ladder2 = squares.get(66);
        ladder2.setLadder(true);
        ladder2.setTarget(94);
        ladder2.setLadderPath(SnakeType.ladder2);
        Square ladder3 = squares.get(32);
        ladder3.setLadder(true);
        ladder3.setTarget(53);
        ladder3.setLadderPath(SnakeType.ladder3);
        Square ladder4 = squares.get(6);
        ladder4.setLadder(true);
        ladder4.setTarget(27);
        ladder4.setLadderPath(SnakeType.ladder4);
        Square ladder5 = squares.get(51);
        ladder5.setLadder(true);
        ladder5.setTarget(87);
        ladder5.setLadderPath(SnakeType.ladder5);

        // Paints are built once and shared by every onDraw call; only pathOutlinePaint has its
        // width changed while drawing, and onDraw restores it.
        blackOutline = new Paint();
        blackOutline.setStrokeWidth(2);
        blackOutline.setStyle(Paint.Style.STROKE);
        blackOutline.setColor(Color.BLACK);
        blackOutline.setFlags(Paint.ANTI_ALIAS_FLAG);

        highlightStroke = new Paint();
        highlightStroke.setStrokeWidth(6);
        highlightStroke.setStyle(Paint.Style.STROKE);
        highlightStroke.setColor(Color.YELLOW);
        highlightStroke.setFlags(Paint.ANTI_ALIAS_FLAG);

        lightSquarePaint = new Paint();
        lightSquarePaint.setStyle(Paint.Style.FILL);
        lightSquarePaint.setColor(Color.parseColor("#FCE4EC"));
        lightSquarePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        darkSquarePaint = new Paint();
        darkSquarePaint.setStyle(Paint.Style.FILL);
        darkSquarePaint.setColor(Color.parseColor("#F48FB1"));
        darkSquarePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        pieceFillPaint = new Paint();
        pieceFillPaint.setStrokeWidth(4);
        pieceFillPaint.setColor(Color.YELLOW);
        pieceFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pieceFillPaint.setTextSize(24);
        pieceFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        textPaint = new Paint();
        textPaint.setStrokeWidth(numberStroke);
        textPaint.setColor(Color.parseColor("#424242"));
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(numberFont);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        greenPathPaint = new Paint();
        greenPathPaint.setStrokeWidth(12);
        greenPathPaint.setColor(Color.parseColor("#8BC34A"));
        greenPathPaint.setStyle(Paint.Style.STROKE);
        greenPathPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        redPathPaint = new Paint();
        redPathPaint.setStrokeWidth(6);
        redPathPaint.setColor(Color.RED);
        redPathPaint.setStyle(Paint.Style.STROKE);
        redPathPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        pathOutlinePaint = new Paint();
        pathOutlinePaint.setStrokeWidth(2);
        pathOutlinePaint.setColor(Color.BLACK);
        pathOutlinePaint.setStyle(Paint.Style.STROKE);
        pathOutlinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        yellowPathPaint = new Paint();
        yellowPathPaint.setStrokeWidth(8);
        yellowPathPaint.setColor(Color.parseColor("#feca00"));
        yellowPathPaint.setStyle(Paint.Style.STROKE);
        yellowPathPaint.setTextSize(24);
        yellowPathPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        orangePathPaint = new Paint();
        orangePathPaint.setStrokeWidth(8);
        orangePathPaint.setColor(Color.parseColor("#ff582d"));
        orangePathPaint.setStyle(Paint.Style.STROKE);
        orangePathPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        yellowLinePaint = new Paint();
        yellowLinePaint.setStrokeWidth(6);
        yellowLinePaint.setColor(Color.parseColor("#feca00"));
        yellowLinePaint.setStyle(Paint.Style.FILL);
        yellowLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        blackLinePaint = new Paint();
        blackLinePaint.setStrokeWidth(8);
        blackLinePaint.setColor(Color.BLACK);
        blackLinePaint.setStyle(Paint.Style.FILL);
        blackLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        yellowFill = new Paint();
        yellowFill.setStrokeWidth(6);
        yellowFill.setColor(Color.YELLOW);
        yellowFill.setStyle(Paint.Style.FILL);
        yellowFill.setFlags(Paint.ANTI_ALIAS_FLAG);

        blackStroke = new Paint();
        blackStroke.setStrokeWidth(6);
        blackStroke.setColor(Color.BLACK);
        blackStroke.setStyle(Paint.Style.STROKE);
        blackStroke.setFlags(Paint.ANTI_ALIAS_FLAG);

        diceFillPaint = new Paint();
        diceFillPaint.setStrokeWidth(4);
        diceFillPaint.setColor(Color.parseColor("#feca00"));
        diceFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        diceFillPaint.setTextSize(24);
        diceFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        bandPaint = new Paint();
        bandPaint.setStrokeWidth(4);
        bandPaint.setColor(Color.parseColor("#b6fcd5"));
        bandPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bandPaint.setTextSize(24);
        bandPaint.setFlags(Paint.ANTI_ALIAS_FLAG);


        // Dice image bounds: a square 1.4 cells wide and high centred at column 5, row 13, the
        // same centre onDraw and onTouchEvent use for the dice circle. With 98.2 px cells the left
        // edge is (int)(490.9 - 68.7) = 422.
        int diceLeft = (int) (5 * cellWidth - cellWidth * 7 / 10);
        int diceTop = (int) (13 * cellHeight - cellHeight * 7 / 10);
        int diceRight = (int) (5 * cellWidth + cellWidth * 7 / 10);
        int diceBottom = (int) (13 * cellHeight + cellHeight * 7 / 10);

        Drawable dice1 = context.getResources().getDrawable(R.drawable.dice1);
        Drawable dice2 = context.getResources().getDrawable(R.drawable.dice2);
        Drawable dice3 = context.getResources().getDrawable(R.drawable.dice3);
        Drawable dice4 = context.getResources().getDrawable(R.drawable.dice4);
        Drawable dice5 = context.getResources().getDrawable(R.drawable.dice5);
        Drawable dice6 = context.getResources().getDrawable(R.drawable.dice6);
        dice1.setBounds(diceLeft, diceTop, diceRight, diceBottom);
        dice2.setBounds(diceLeft, diceTop, diceRight, diceBottom);
        dice3.setBounds(diceLeft, diceTop, diceRight, diceBottom);
        dice4.setBounds(diceLeft, diceTop, diceRight, diceBottom);
        dice5.setBounds(diceLeft, diceTop, diceRight, diceBottom);
        dice6.setBounds(diceLeft, diceTop, diceRight, diceBottom);
        // Keys 1 to 6 cover every value diceValue can take, so the lookup in onDraw always finds
        // an image.
        diceDrawables.put(1, dice1);
        diceDrawables.put(2, dice2);
        diceDrawables.put(3, dice3);
        diceDrawables.put(4, dice4);
        diceDrawables.put(5, dice5);
        diceDrawables.put(6, dice6);

        // Starts the redraw loop, which reschedules itself until the view is detached.
        scheduleRedraw();
    }

    /**
     * Advance one square on the board
     */
    public void step() {
        // While the game is not shown each part of a turn is tried again a little later, so the
        // turn carries on once the game is shown again.
        if (!GameActivity.gameRunning) {
            stepHandler.schedule(stepDelay);
            return;
        }
        // Overshoot rule: moveBase is the index before the roll, so from index 97 (square 98) a 3
        // gives 100, past the last index, and the turn ends with no move, while a 2 gives 99 and
        // lands on square 100.
        if (((moveBase + diceValue) > 99)) {
            synchronized (idle) {
                idle = true;
            }
            return;
        }
        // One square per call; the first call comes from advanceHandler after the dice, the rest
        // from stepHandler.
        currentIndex++;
        // rollCount starts at 0, so a roll of 3 takes three calls: the first two raise rollCount
        // to 1 and 2 and reschedule, and the third goes to prepareMove.
        if (rollCount < diceValue - 1) {
            rollCount++;
            SoundLoader.player.playSound(3, 1, false);
            stepHandler.schedule(stepDelay);
        } else {
            // Check snake and ladder
            SoundLoader.player.playSound(3, 1, false);
            prepareMove();
        }
        // Reaching index 99 ends the game; idle is set so the next touch is accepted and resets
        // the board.
        if (currentIndex >= 99) {
            won = true;
            idle = true;
        }
    }

    /**
     * Move piece.
     */
    public void movePiece() {
       if (!GameActivity.gameRunning) {
            pieceHandler.schedule(stepDelay);
            return;
        }
        // The piece is first placed on the path's first entry; listIndex is then moved straight to
        // the last entry, so after stepDelay the second call places it on the path's end and
        // finishes the move.
        currentIndex = currentList.get(listIndex);
        if (listIndex < currentList.size() - 1) {
            // More moves to go, schedule the next animation
            listIndex = currentList.size() - 1;
            pieceHandler.schedule(stepDelay);
        } else {
            // The move is over: sound 4 plays and a new roll is allowed.
            SoundLoader.player.playSound(4, 1, false);

            synchronized (idle) {
                idle = true;
            }
        }
    }

    /**
     * Roll a dice.
     */
    public void rollDice() {
        if (!GameActivity.gameRunning) {
            diceHandler.schedule(rollTickDelay);
            return;
        }
        Random rand = new Random();
        int randomNum = rand.nextInt(6);
        // The face is drawn again until it differs from the one showing, so every tick visibly
        // changes the dice; a 4 showing can only become 1, 2, 3, 5 or 6.
        if ((randomNum + 1) != diceValue) {
            diceValue = randomNum + 1;
        } else {
            while ((randomNum + 1) == diceValue) {
                randomNum = rand.nextInt(6);
            }
            diceValue = randomNum + 1;
        }
        // Refreshed on every tick so the target highlight in onDraw follows each face as it is
        // shown.
        moveBase = currentIndex;
        // After startRoll, calls one to four raise rollsDone to 4 and schedule another tick; the
        // fifth call finds rollsDone equal to maxRolls and keeps its face as the result. The roll
        // sound plays on the first tick.
        if (rollsDone < maxRolls) {
            rollsDone++;
            if (rollsDone == 1) {
                SoundLoader.player.playSound(1, 1, false);
            }
            diceHandler.schedule(rollTickDelay);
        } else {
            if (rollsDone == 1) {
                SoundLoader.player.playSound(1, 1, false);
            }

            // Resets the step counter before step runs the first of diceValue steps after
            // rollDelay.
            rollCount = 0;
            advanceHandler.schedule(rollDelay);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Green Background
        canvas.drawRect(0, 12 * cellHeight, 10 * cellWidth, 14 * cellHeight, bandPaint);
        canvas.drawRect(0, 12 * cellHeight, 10 * cellWidth, 14 * cellHeight, blackOutline);

        // Board
        for (Integer i = 0; i < squares.size(); i++) {
            Square s = squares.get(i);
            Paint p;
            // Alternating by list index gives a checkerboard because the zigzag puts indices 9 and
            // 10, of opposite parity, one above the other, and likewise at every row end.
            if (i % 2 == 0) {
                p = lightSquarePaint;
            } else {
                p = darkSquarePaint;
            }
            canvas.drawRect(s.getColumn() * cellWidth, s.getRow() * cellHeight, s.getColumn() * cellWidth + cellWidth, s.getRow() * cellHeight + cellHeight, p);
            canvas.drawRect(s.getColumn() * cellWidth, s.getRow() * cellHeight, s.getColumn() * cellWidth + cellWidth, s.getRow() * cellHeight + cellHeight, blackOutline);
            // The number is drawn a quarter cell in from the left and half a cell down inside its
            // square.
            canvas.drawText(s.getNumber().toString(), s.getColumn() * cellWidth + cellWidth / 4, s.getRow() * cellHeight + cellHeight / 2, textPaint);
        }

        // Snakes
        for (Square s : squares) {
            ArrayList<Integer> moves = s.getSnakePath();
            if (moves != null) {
                mainPath.reset();
                guidePath.reset();
                // Snake paths are read in threes: start, curve control, end. Each triple is one
                // cubic segment whose first control point equals its start. Trailing entries that
                // don't fill a triple are skipped, and the end dot is added only when the size is
                // a multiple of three.
                for (int moveIndex = 0; moveIndex < moves.size() - 2; moveIndex += 3) {
                    Square sS = squares.get(moves.get(moveIndex));
                    Square eS = squares.get(moves.get(moveIndex + 1));
                    Square cP2 = squares.get(moves.get(moveIndex + 2));
                    // Snake points sit three quarters of a cell across and down inside their
                    // squares.
                    float s_x = sS.getColumn() * cellWidth + cellWidth * 3 / 4;
                    float s_y = sS.getRow() * cellHeight + cellHeight * 3 / 4;
                    float e_x = eS.getColumn() * cellWidth + cellWidth * 3 / 4;
                    float e_y = eS.getRow() * cellHeight + cellHeight * 3 / 4;
                    float c_x = cP2.getColumn() * cellWidth + cellWidth * 3 / 4;
                    float c_y = cP2.getRow() * cellHeight + cellHeight * 3 / 4;
                    if (moveIndex == 0) {
                        // Red Line
                        mainPath.moveTo(s_x, s_y);
                        guidePath.moveTo(s_x, s_y);
                        mainPath.addCircle(s_x, s_y, 8, Path.Direction.CW);
                        // A short red stroke runs from a quarter cell up and left of the first
                        // point and ends on it.
                        canvas.drawLine(s_x - cellWidth * 1 / 4, s_y - (cellHeight * 1 / 4), s_x, s_y, redPathPaint);
                    }
                    mainPath.cubicTo(s_x, s_y, e_x, e_y, c_x, c_y);

                    // guidePath follows the same curves without the circles and is drawn last as a
                    // thin black line along the middle of the snake.
                    guidePath.cubicTo(s_x, s_y, e_x, e_y, c_x, c_y);
                    if (moveIndex == moves.size() - 3) {
                        mainPath.addCircle(c_x, c_y, 1, Path.Direction.CW);
                    }
                }
                // The same path is stroked three times, black at width 15, green at 12, then
                // yellow or orange at 8, so the wider strokes show as edges.
                pathOutlinePaint.setStrokeWidth(15);
                canvas.drawPath(mainPath, pathOutlinePaint);
                canvas.drawPath(mainPath, greenPathPaint);
                // pathToggle flips only in onDraw and only while idle, so snakes alternate yellow
                // and orange on each redraw between turns and keep one colour during a turn.
                if (pathToggle == 0) {
                    canvas.drawPath(mainPath, yellowPathPaint);
                } else {
                    canvas.drawPath(mainPath, orangePathPaint);

                }
                // Set back to 2 because the same paint draws the thin guide line and the board's
                // next snake.
                pathOutlinePaint.setStrokeWidth(2);
                canvas.drawPath(guidePath, pathOutlinePaint);
            }
        }

        // Ladders
        for (Square s : squares) {
            ArrayList<Integer> moves = s.getLadderPath();
            if (moves != null) {
                // Each ladder is drawn twice, black at width 8 then yellow at width 6, so the black
                // shows as an edge.
                for (int i = 0; i < 2; i++) {
                    Paint ladderPaint = null;
                    if (i == 0) {
                        ladderPaint = blackLinePaint;
                    } else if (i == 1) {
                        ladderPaint = yellowLinePaint;
                    }
                    // Right Line
                    Square sS = squares.get(moves.get(0));
                    // Only the first and last path entries place the two rails; the number of
                    // entries sets how many rungs are drawn.
                    Square eS = squares.get(moves.get(moves.size() - 1));
                    float s_x = sS.getColumn() * cellWidth + cellWidth * 3 / 4;
                    float s_y = sS.getRow() * cellHeight + cellHeight / 2;
                    float e_x = eS.getColumn() * cellWidth + cellWidth * 3 / 4;
                    float e_y = eS.getRow() * cellHeight + cellHeight / 2;
                    canvas.drawLine(s_x, s_y, e_x, e_y, ladderPaint);

                    // Left Line
                    float s_x_r = sS.getColumn() * cellWidth + cellWidth / 4;
                    float s_y_r = sS.getRow() * cellHeight + cellHeight / 2;
                    float e_x_r = eS.getColumn() * cellWidth + cellWidth / 4;
                    float e_y_r = eS.getRow() * cellHeight + cellHeight / 2;
                    canvas.drawLine(s_x_r, s_y_r, e_x_r, e_y_r, ladderPaint);


                    // Other lines
                    float dy = (e_y - s_y);
                    float dx = (e_x - s_x);

                    Integer length = moves.size();
                    // The rail span is split into moves.size() equal parts and rungs are drawn at
                    // parts 1 to size - 1; a path of 4 entries gives 3 rungs, at a quarter, half
                    // and three quarters of the way.
                    float gap = (dy / length);
                    float hor_gap = (dx / length);

                    for (int j = 1; j < length; j++) {
                        // Every rung starts from the start square's rail positions shifted by j
                        // parts, so all rungs keep the same half-cell horizontal width.
                        float s_p_x = (sS.getColumn() * cellWidth + cellWidth / 4);
                        float e_p_x = (sS.getColumn() * cellWidth + cellWidth * 3 / 4);
                        float mul_j = hor_gap * j;


                        float s_p_y = (sS.getRow() * cellHeight + cellHeight / 2);
                        float e_p_y = (sS.getRow() * cellHeight + cellHeight / 2);
                        float mul_y = gap * j;
                        canvas.drawLine(s_p_x + mul_j, s_p_y + mul_y, e_p_x + mul_j, e_p_y + mul_y, ladderPaint);

                    }
                }
            }
        }

        // Current Position
        Square currentSquare = squares.get(currentIndex);
        // The piece is a yellow disc with radius a quarter of the cell width, centred in
        // currentIndex's square.
        canvas.drawCircle(currentSquare.getColumn() * cellWidth + cellWidth / 2, currentSquare.getRow() * cellHeight + cellHeight / 2, cellWidth / 4, pieceFillPaint);
        canvas.drawCircle(currentSquare.getColumn() * cellWidth + cellWidth / 2, currentSquare.getRow() * cellHeight + cellHeight / 2, cellWidth / 4, blackOutline);


        // Dice
        float centerX = 5 * cellWidth;
        float centerY = 13 * cellHeight;
        // While idle the dice fill switches and pathToggle flips on every onDraw call, so the dice
        // blinks at the redraw rate to show a tap is awaited.
        if (idle) {
            Paint fill;

            if (pathToggle == 0) {
                fill = diceFillPaint;
                pathToggle = 1;
                canvas.drawCircle(centerX, centerY, cellWidth, fill);
            } else {
                fill = pieceFillPaint;
                pathToggle = 0;
                canvas.drawCircle(centerX, centerY, cellWidth, fill);
            }

            canvas.drawCircle(centerX, centerY, cellWidth, blackOutline);
            diceDrawables.get(diceValue).draw(canvas);
        } else {
            canvas.drawCircle(centerX, centerY, cellWidth, diceFillPaint);
            canvas.drawCircle(centerX, centerY, cellWidth, blackOutline);
            diceDrawables.get(diceValue).draw(canvas);
            // During a turn the target square is outlined in yellow; nothing is outlined when the
            // target would pass index 99, matching the overshoot rule in step.
            Integer moveTarget = moveBase + diceValue;
            if (moveTarget <= 99) {
                Square targetSquare = squares.get(moveTarget);
                float adjustedX = targetSquare.getColumn() * cellWidth;
                float adjustedY = targetSquare.getRow() * cellHeight;
                canvas.drawRect(adjustedX, adjustedY, targetSquare.getColumn() * cellWidth + cellWidth, targetSquare.getRow() * cellHeight + cellHeight, highlightStroke);
            }
        }
        // The win banner covers columns 3 to 7 and rows 4 to 6 on top of the board.
        if (won) {
            canvas.drawRect(3 * cellWidth, 4 * cellHeight, 7 * cellWidth, 6 * cellHeight, yellowFill);
            canvas.drawRect(3 * cellWidth, 4 * cellHeight, 7 * cellWidth, 6 * cellHeight, blackStroke);

            canvas.drawText("You Win!!", 4 * cellWidth + cellWidth / 4, 5 * cellHeight, textPaint);
            canvas.drawText("Click to restart.", 4 * cellWidth, 5 * cellHeight + cellHeight / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float evX = event.getX();
        float evY = event.getY();
        float centerX = 5 * cellWidth;
        float centerY = 13 * cellHeight;
        // Returning false while a turn runs declines the gesture, so none of its later events
        // reach this view.
        if (!idle) {
            return false;
        }
        // Any touch after a win resets the piece to square 1; if the same gesture then lifts on
        // the dice, a new turn starts at once.
        if (won) {
            won = false;
            currentIndex = 0;
            moveBase = 0;
            idle = true;
        }
        float distance = ((evX - centerX) * (evX - centerX) + (evY - centerY) * (evY - centerY));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // distance is squared, so this accepts taps anywhere on the dice circle, drawn
                // with a radius of one cell width.
                if (distance < cellWidth * cellWidth) {
                    // idle is cleared before startRoll so further taps are declined until the
                    // turn's chain sets it again.
                    synchronized (idle) {
                        idle = false;
                    }
                    startRoll();
                }
                break;
        }
        return true;
    }

    /**
     * Runs the first step once rollDelay has passed after the last dice tick; it shares step with
     * StepHandler but has its own queue.
     */
    class AdvanceHandler extends Handler {
        public void schedule(long delay) {
            // Removing message 0 first keeps at most one pending message per handler, so
            // scheduling again replaces the earlier message rather than adding a second.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);

        }

        @Override
        public void handleMessage(Message msg) {
            step();
        }
    }

    /**
     * Drives the dice ticks: each message calls rollDice, which schedules the next one until the
     * fifth.
     */
    class DiceHandler extends Handler {
        public void schedule(long delay) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);

        }

        @Override
        public void handleMessage(Message msg) {
            rollDice();
        }
    }

    /**
     * Carries a snake or ladder move from its first path entry to its last, and retries while the
     * game is not shown.
     */
    class PieceHandler extends Handler {
        public void schedule(long delay) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);

        }

        @Override
        public void handleMessage(Message msg) {
            movePiece();
        }
    }

    /**
     * To Make Step By Step Movement of the pieces
     */
    class StepHandler extends Handler {
        public void schedule(long delay) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);

        }

        @Override
        public void handleMessage(Message msg) {
            // step reschedules itself through this handler until the last square of the roll is
            // reached.
            step();
        }
    }

    /**
     * Redraws the board every interval of time
     */
    class RedrawHandler extends Handler {
        /**
         * invalidate followed by rescheduling redraws every 100 ms; init starts the loop, and
         * onDetachedFromWindow stops it.
         */
        public void schedule(long delay) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }

        @Override
        public void handleMessage(Message msg) {
            // invalidate requests an onDraw pass, and the reschedule keeps the loop going, which
            // is what makes the idle dice blink.
            invalidate();
            scheduleRedraw();
        }
    }

    /**
     * The view is gone with its game: the redraws and any part of a turn still waiting stop here.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each handler only ever sends message 0, so these calls empty every queue and nothing
        // runs against the detached view.
        redrawHandler.removeMessages(0);
        stepHandler.removeMessages(0);
        pieceHandler.removeMessages(0);
        diceHandler.removeMessages(0);
        advanceHandler.removeMessages(0);
    }
}
