/*
 * Draws a two-player snakes-and-ladders board, a player panel with a dice, and runs the game as an
 * eight-state turn machine, states 0 to 3 for Player 1 and 4 to 7 for Player 2. A tap released on
 * the dice turns off input and calls advanceTurn, and each step then queues the next one through
 * StepHandler until the turn hands input back. DrawHandler repaints the view every frameDelay ms,
 * and onDraw reads the shared positions, state, dice value and flags that the step logic changes.
 * Both handlers are created on the thread that builds the view, so steps, touches and drawing all
 * run on that thread's looper.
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
 * Two player Snakes and Ladders view
 * */
public class TwoPlayerView extends View {
	
	/**
	 * Board cells in play order: a player position is an index into this list, and the cell at
	 * index n carries id n + 1, so index 99 is cell 100.
	 */
	public ArrayList<PlayerPiece> cells;
	/**
	 * Cell size in pixels, taken from the display size rather than the view size. All board, panel
	 * and dice geometry is given in cell units and multiplied by these values.
	 */
	float cellHeight = 0.0f;
	float cellWidth = 0.0f;
	
	private Context context;
	Paint gridPaint;
	Paint yellowStrokePaint;
	Paint redStrokePaint;
	Paint blackStrokePaint;
	/**
	 * Reused for every link drawn in onDraw and reset before each one. The glow path traces the
	 * same curves without the end circles.
	 */
	Path linkPath;
    Path linkGlowPath;
	Paint numberPaint;
	Paint labelPaint;
	Paint greenPaint;
	Paint orangePaint;
	Paint tipPaint;
	Paint goldPaint;
	Paint mintPaint;
	Paint pathShadowPaint;
	Paint pathHighlightPaint;
	Paint yellowDotPaint;
	Paint ladderPaint;
	Paint darkCellPaint;
	Paint lightCellPaint;
	Paint yellowFillPaint;
	
	Paint player1Paint;
	Paint player2Paint;
	/**
	 * Positions are cell indexes from 0 to 99, and index 99 is the winning cell.
	 */
	Integer player1Position = 0;
	/**
	 * The mover's position when the turn began. The overshoot test and the target highlight both
	 * use turnStartPosition + diceValue, which stays fixed while the piece walks.
	 */
	Integer turnStartPosition = 0;
	Integer player2Position = 0;
	
	/**
	 * Link path of the cell the mover landed on, or null when that cell has no link.
	 */
	ArrayList<Integer> path;
	/**
	 * Forward steps already made this turn. It is compared with diceValue - 1 to find the last
	 * step.
	 */
	Integer stepsTaken = 0;
	Integer pathIndex = 0;
	/**
	 * rollCount counts the dice faces shown so far in the rolling animation, and rollsTotal is how
	 * many faces are shown before the last one counts as the throw.
	 */
	Integer rollCount = 0;
	Integer rollsTotal = 0;
	/**
	 * Face from 1 to 6. It is also the key used to fetch the dice image in onDraw, so it must
	 * never leave that range.
	 */
	Integer diceValue = 1;
	
	long frameDelay = 100;	//delay between screen refreshes
	long moveDelay = 200;	//delay between player moves along link path
	long pauseDelay = 300;	//short delay between state / turn changes
	long rollDelay = 180;	//delay between displaying dice roll values
	long winDelay = 1200;
	/**
	 * Only decides which panel marker gets the black ring.
	 */
	boolean secondPlayerTurn = false;
	/**
	 * Flips on every draw while input is on, so the dice circle swaps colour once per frame.
	 */
	int blinkState = 0;
	
	/**
	 * One image per face, keyed 1 to 6. All six images share the same bounds.
	 */
	HashMap<Integer, Drawable> diceDrawables = new HashMap<Integer, Drawable>();
	/**
	 * When true, a tap on the dice is accepted. It is set to false for the length of an animated
	 * turn, and the states that hand the turn over set it back to true.
	 */
	Boolean inputEnabled = true;
	Boolean gameOver = false;
	Boolean player1Won = false;
	
	private StepHandler stepHandler = new StepHandler();  //handles move sequence and turn logic
	private DrawHandler drawHandler = new DrawHandler();  //handles screen refresh
	
	/**
	 * Current step of the turn machine, from 0 to 7. onDraw treats 5 and above as Player 2 moving.
	 */
	public Integer state = 0;
	
	/**
	 * Handler posts delayed message to execute next step of move sequence
	 * */
	class StepHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			advanceTurn();
		}
		/**
		 * Drops any step still waiting before queuing the new one, so at most one step is ever
		 * pending and the latest call decides the delay.
		 */
		public void schedule(long delay){
			this.removeMessages(0);
			this.sendMessageDelayed(this.obtainMessage(0), delay);
		}
	};
	
	/**
	 * Handler posts delayed message to redraw 
	 * */
	class DrawHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Each redraw queues the next, so once initBoard starts it the view repaints every
			// frameDelay ms until the view is detached from its window.
			invalidate();
			scheduleFrame();
		}
		/**
		 * Same single-pending-message rule as StepHandler, so repeated calls never stack up extra
		 * redraws.
		 */
		public void schedule(long delay){
			this.removeMessages(0);
			this.sendMessageDelayed(this.obtainMessage(0), delay);
		}
	};
	
	/**
	 * The first call comes from initBoard, and every later call comes from DrawHandler itself.
	 */
	private void scheduleFrame(){
		drawHandler.schedule(frameDelay);
	}
	
	/**
	 * Game logic -
	 * generate random dice values
	 * evaluate moves and trigger board animations
	 * */
	private void advanceTurn() {
		
		// While the game is not shown the step is tried again frameDelay later, so the turn
		// carries on once it is shown again.
		if (!TwoPlayerGameActivity.gameRunning) {
			stepHandler.schedule(frameDelay);
			return;
		}
		
		// A Player 1 turn starts at state 0 from a tap, then runs 1, 2 and 3 on its own and stops
		// in state 4. A Player 2 turn starts at state 5 from the next tap, then runs 6 and 7 on
		// its own and ends back in state 0, waiting for a tap.
		switch(state){
		
		//case states 0 - 3 for Player 1
		case 0:
			//start Player 1 turn
			rollsTotal = 4;
			// The turn's origin is saved before any step moves the piece. rollCount is cleared so
			// that case 1 shows four faces.
			turnStartPosition = player1Position;
			state = 1;
			rollCount = 0;
			secondPlayerTurn = false;
			// Nothing moves yet: the rolling starts after a short pause.
			stepHandler.schedule(pauseDelay);
			break;
		case 1:
			//simulate random dice rolls
			if (rollCount < rollsTotal) {
				// Each call shows one more face. With rollsTotal of 4, four faces are shown
				// rollDelay ms apart, and the fourth face becomes the throw.
				rollCount++;
				Random rand = new Random();
				Integer newValue;
				// A new face is drawn until it differs from the face on screen, so the dice
				// visibly changes on every roll. For example, with 3 showing, a drawn 3 is thrown
				// away and drawn again.
				do {newValue = rand.nextInt(6) + 1;}while (newValue == diceValue);
				diceValue = newValue;
				// The roll sound plays only once per throw, on the first face.
				if (rollCount == 1) SoundLoader.player.playSound(1, 1, false);
				stepHandler.schedule(rollDelay);
				break;
			}
			if (rollCount == 1) SoundLoader.player.playSound(1, 1, false);
			//finish rolling, pause, set final dice value, schedule forward moves
			stepsTaken = 0;
			// The moves start from zero steps taken, after a pause so the final face can be seen.
			state = 2;
			stepHandler.schedule(pauseDelay);
			break;
		case 2:
			//schedule single move forward, delay before next
			if(turnStartPosition + diceValue > 99) {
				state = 4;						//skip forward moves past game end, prepare to roll for Player 2
				// An overshooting throw leaves Player 1 where it is and goes straight to the setup
				// of Player 2's turn.
				stepHandler.schedule(moveDelay);
				break;
			}
			//lands exactly on finish? Win immediately
			player1Position ++;
			// Each call moves one cell, and the call that finds stepsTaken equal to diceValue - 1
			// is the last one. For a throw of 3: the first call moves and sets stepsTaken to 1,
			// the second moves and sets it to 2, and the third moves and switches to state 3, so
			// the piece moves three cells.
			if (stepsTaken < diceValue - 1) {
				stepsTaken ++;
				SoundLoader.player.playSound(3, 1, false);
			}else{
				SoundLoader.player.playSound(3, 1, false);
				state = 3;
			}
			stepHandler.schedule(moveDelay);
			// Index 99 can only be reached on the last step, because of the overshoot test above.
			// State 3 then finds cell id 100 and queues nothing, so the game stops with input on,
			// ready for the restart tap.
			if (player1Position >= 99){
				gameOver = true;
				player1Won = true;
				inputEnabled = true;
			}
			break;
		case 3:
			//move to link path destination
			PlayerPiece position = cells.get(player1Position);
			// Cleared first so a cell without a link leaves no earlier path behind.
			path = null;
			// The winning cell ends the sequence here. No further step is scheduled.
			if (position.getId() == 100) break;
			// A cell given a path in initBoard uses that path, and a cell given a home path uses
			// the home path. The piece jumps straight to the last entry of the chosen list.
			if (position.getSelected()) {
				path = position.getPath();
			}else if (position.getFinished()){
				path = position.getHomePath();
			}
			if (path != null) {
				pathIndex = path.size() - 1;
				// For example, landing on the cell at index 41 moves the piece to the last index
				// listed in that cell's path table.
				player1Position = path.get(pathIndex);
				if (pathIndex <= path.size() - 1) {
					pathIndex ++;
					stepHandler.schedule(moveDelay);
				}
				SoundLoader.player.playSound(4, 1, false);
			}
			state = 4;
			// Because schedule drops any step still pending, this pause replaces the move step
			// queued just above. The next call runs case 4.
			stepHandler.schedule(pauseDelay);
			break;
			
		//case states 4 - 7 for Player 2	
		case 4:
			//start Player 2 turn
			rollsTotal = 4;
			// Player 2's turn is only prepared here. No step is scheduled, so nothing happens
			// until a tap on the dice calls advanceTurn in state 5.
			turnStartPosition = player2Position;
			state = 5;
			rollCount = 0;
			secondPlayerTurn = true;
			// The lock is released so the next tap can start Player 2's roll.
			synchronized (inputEnabled) {
				inputEnabled = true;		//release touch lock
			}
			break;
		case 5:
			//simulate random dice rolls
			if (rollCount < rollsTotal) {
				// Same rolling as case 1, done for Player 2.
				rollCount++;
				Random rand = new Random();
				Integer newValue;
				do {newValue = rand.nextInt(6) + 1;}while (newValue == diceValue);
				diceValue = newValue;
				if (rollCount == 1) SoundLoader.player.playSound(1, 1, false);
				stepHandler.schedule(rollDelay);
				break;
			}	
			if (rollCount == 1) SoundLoader.player.playSound(1, 1, false);
			//finish rolling, pause, set final dice value, schedule forward moves
			stepsTaken = 0;
			state = 6;
			stepHandler.schedule(pauseDelay);
			break;
		case 6:
			//schedule single move forward, delay before next
			if(turnStartPosition + diceValue > 99) {
				// An overshooting throw leaves Player 2 in place and hands the next turn to Player
				// 1 without scheduling anything. Player 1 must then tap the dice.
				state = 0;
				secondPlayerTurn = false;
				synchronized (inputEnabled) {
					inputEnabled = true;
				}
				break;
			}
			//lands exactly on finish? Win immediately
			player2Position ++;
			// Same step counting as case 2: a throw of n takes n calls, and the last call switches
			// to state 7.
			if (stepsTaken < diceValue - 1) {
				stepsTaken ++;
				SoundLoader.player.playSound(3, 1, false);
			}else{
				SoundLoader.player.playSound(3, 1, false);
				state = 7;
			}
			stepHandler.schedule(moveDelay);
			// A Player 2 win stops the same way as a Player 1 win, because case 7 finds cell id
			// 100 and schedules nothing.
			if (player2Position >= 99){
				gameOver = true;
				player1Won = false;
				inputEnabled = true;
			}
			break;
		case 7:
			//move to link path destination
			PlayerPiece position2 = cells.get(player2Position);
			path = null;
			// The winning cell ends the sequence without handing the turn back. Only the restart
			// tap goes on from here.
			if (position2.getId() == 100) {
				break;
			}
			if (position2.getSelected()) {
				path = position2.getPath();
			}else if (position2.getFinished()){
				path = position2.getHomePath();
			}
			if (path != null){
				// The piece jumps to the last entry of the link, the same way as in case 3.
				pathIndex = path.size() - 1;
				player2Position = path.get(pathIndex);
				if (pathIndex <= path.size() - 1) {
					pathIndex ++;
					stepHandler.schedule(moveDelay);
				}else{
					synchronized (inputEnabled) {
						inputEnabled = true;
					}
					secondPlayerTurn = false;
					state = 0;
				}
				SoundLoader.player.playSound(4, 1, false);
			}else{
				// With no link on the landing cell, the turn goes back to Player 1 and waits for a
				// tap.
				synchronized (inputEnabled) {
					inputEnabled = true;
				}
				secondPlayerTurn = false;
				state = 0;
			}
			break;
			
		}
	}
	
	/**
	 * Every constructor saves the context before initBoard runs, because initBoard reads resources
	 * through it.
	 */
	public TwoPlayerView(Context context) {
		super(context);
		this.context = context;
		initBoard();
	}

	public TwoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initBoard();
	}

	public TwoPlayerView(Context context, AttributeSet attrs, int defStyle){
	    super(context, attrs, defStyle);
	    this.context = context;
		initBoard();
	}
	
	public void  initBoard(){
		
		// The cell size comes from the whole screen. For example, a 1080 by 1920 display gives
		// cells about 98.2 px wide and 106.7 px tall.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float screenHeight = dm.heightPixels;
	    float screenWidth = dm.widthPixels;
	    cellHeight = screenHeight / 18;
		cellWidth = screenWidth / 11;
		float strokeWidth = getResources().getDimension(R.dimen.snk_lad_stroke_width);
		int numberSize = getResources().getDimensionPixelSize(R.dimen.snk_lad_number_size);
		
		linkPath = new Path();
        linkGlowPath = new Path();
        
        //build grid for number display
        Integer index = 1;
        // Ten rows are built from row 11 up to row 2, going left to right and then right to left
        // in turn, so the numbers snake up the board. Ids 1 to 10 fill row 11 from column 0 to
        // column 9, ids 11 to 20 fill row 10 from column 9 back to 0, and id 100 ends up at column
        // 0 of row 2.
        cells = new ArrayList<PlayerPiece>();
        
        for (int i = 0; i < 10; i ++){
        	cells.add(new PlayerPiece(i, 11, index));
        	index++;
        }
        
        for (int i = 9; i >= 0; i --){
        	cells.add(new PlayerPiece(i, 10, index));
        	index++;
        }
        
        for (int i = 0; i < 10; i ++){
        	cells.add(new PlayerPiece(i, 9, index));
        	index++;
        }
        
        for (int i = 9; i >= 0; i --){
        	cells.add(new PlayerPiece(i, 8, index));
        	index++;
        }
        
        for (int i = 0; i < 10; i ++){
        	cells.add(new PlayerPiece(i, 7, index));
        	index++;
        }
        
        for (int i = 9; i >= 0; i --){
        	cells.add(new PlayerPiece(i, 6, index));
        	index++;
        }
        
        for (int i = 0; i < 10; i ++){
        	cells.add(new PlayerPiece(i, 5, index));
        	index++;
        }
        
        for (int i = 9; i >= 0; i --){
        	cells.add(new PlayerPiece(i, 4, index));
        	index++;
        }
        
        for (int i = 0; i < 10; i ++){
        	cells.add(new PlayerPiece(i, 3, index));
        	index++;
        }
        
        for (int i = 9; i >= 0; i --){
        	cells.add(new PlayerPiece(i, 2, index));
        	index++;
        }
        
        //select snakes and ladders
        
		PlayerPiece piece = cells.get(98);
		// Seven cells are given a path with setSelected and setPath, and five cells are given a
		// home path with setFinished and setHomePath. Both the move logic and onDraw read these
		// settings.
		piece.setSelected(true);
		piece.setStep(11);
		piece.setPath(PathTables.track1);
		
		PlayerPiece piece2 = cells.get(41);
		piece2.setSelected(true);
		piece2.setStep(20);
		piece2.setPath(PathTables.track2);
			
	    PlayerPiece piece3 = cells.get(91);
		piece3.setSelected(true);
		piece3.setStep(52);
		piece3.setPath(PathTables.track3);
		
		PlayerPiece piece4 = cells.get(23);
		piece4.setSelected(true);
		piece4.setStep(1);
		piece4.setPath(PathTables.track4);
		
		PlayerPiece piece5 = cells.get(70);
		piece5.setSelected(true);
		piece5.setStep(48);
		piece5.setPath(PathTables.track5);
		
		PlayerPiece piece6 = cells.get(79);
		piece6.setSelected(true);
		piece6.setStep(44);
		piece6.setPath(PathTables.track6);
		
		PlayerPiece piece7 = cells.get(36);
		piece7.setSelected(true);
		piece7.setStep(14);
		piece7.setPath(PathTables.track7);
		
		PlayerPiece pieceA = cells.get(22);
		pieceA.setFinished(true);
		pieceA.setStep(76);
		pieceA.setHomePath(SnakeType.ladder1);
		
		PlayerPiece pieceB = cells.get(66);
		pieceB.setFinished(true);
		pieceB.setStep(94);
		pieceB.setHomePath(SnakeType.ladder2);
		
		PlayerPiece pieceC = cells.get(32);
		pieceC.setFinished(true);
		pieceC.setStep(53);
		pieceC.setHomePath(SnakeType.ladder3);
		
		PlayerPiece pieceD = cells.get(6);
		pieceD.setFinished(true);
		pieceD.setStep(27);
		pieceD.setHomePath(SnakeType.ladder4);
		
		PlayerPiece pieceE = cells.get(51);
		pieceE.setFinished(true);
		pieceE.setStep(87);
		pieceE.setHomePath(SnakeType.ladder5);
		
		//create and configure paints
		gridPaint = new Paint();
		// All paints are built once here and reused on every frame, so onDraw allocates no paints.
		gridPaint.setStrokeWidth(1);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.BLACK);
		gridPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		yellowStrokePaint = new Paint();
		yellowStrokePaint.setStrokeWidth(6);
		yellowStrokePaint.setStyle(Paint.Style.STROKE);
		yellowStrokePaint.setColor(Color.YELLOW);
		yellowStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		redStrokePaint = new Paint();
		redStrokePaint.setStrokeWidth(6);
		redStrokePaint.setStyle(Paint.Style.STROKE);
		redStrokePaint.setColor(Color.RED);
		redStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		lightCellPaint = new Paint();
		lightCellPaint.setStyle(Paint.Style.FILL);
		lightCellPaint.setColor(Color.parseColor("#FCE4EC"));
		lightCellPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		darkCellPaint = new Paint();
		darkCellPaint.setStyle(Paint.Style.FILL);
		darkCellPaint.setColor(Color.parseColor("#F48FB1"));
		darkCellPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		player1Paint = new Paint();
        player1Paint.setStrokeWidth(4);
        player1Paint.setColor(Color.YELLOW);
        player1Paint.setStyle(Paint.Style.FILL_AND_STROKE);
        player1Paint.setTextSize(24);
        player1Paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        player2Paint = new Paint();
        player2Paint.setStrokeWidth(4);
        player2Paint.setColor(Color.RED);
        player2Paint.setStyle(Paint.Style.FILL_AND_STROKE);
        player2Paint.setTextSize(24);
        player2Paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        numberPaint = new Paint();
        numberPaint.setStrokeWidth(strokeWidth);
        numberPaint.setColor(Color.parseColor("#424242"));
        numberPaint.setStyle(Paint.Style.STROKE);
        numberPaint.setTextSize(numberSize);
        numberPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        labelPaint = new Paint();
        labelPaint.setStrokeWidth(3);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setTextSize(20);
        labelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
      //default link path colour
		greenPaint = new Paint();
		greenPaint.setStrokeWidth(12);
		greenPaint.setColor(Color.parseColor("#8BC34A"));
		greenPaint.setStyle(Paint.Style.STROKE);
		greenPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		tipPaint = new Paint();
		tipPaint.setStrokeWidth(6);
		tipPaint.setColor(Color.RED);
		tipPaint.setStyle(Paint.Style.STROKE);
		tipPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
        pathShadowPaint = new Paint();
        pathShadowPaint.setStrokeWidth(2);
        pathShadowPaint.setColor(Color.BLACK);
        pathShadowPaint.setStyle(Paint.Style.STROKE);
        pathShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        pathHighlightPaint = new Paint();
        pathHighlightPaint.setStrokeWidth(2);
        pathHighlightPaint.setColor(Color.parseColor("#fec611"));
        pathHighlightPaint.setStyle(Paint.Style.STROKE);
        pathHighlightPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		orangePaint = new Paint();
		orangePaint.setStrokeWidth(8);
		orangePaint.setColor(Color.parseColor("#ff582d"));
		orangePaint.setStyle(Paint.Style.STROKE);
		orangePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		yellowDotPaint = new Paint();
		yellowDotPaint.setStrokeWidth(6);
		yellowDotPaint.setColor(Color.parseColor("#feca00"));
		yellowDotPaint.setStyle(Paint.Style.FILL);
		yellowDotPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		ladderPaint = new Paint();
		ladderPaint.setStrokeWidth(8);
		ladderPaint.setColor(Color.BLACK);
		ladderPaint.setStyle(Paint.Style.FILL);
		ladderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		yellowFillPaint = new Paint();
		yellowFillPaint.setStrokeWidth(6);
		yellowFillPaint.setColor(Color.YELLOW);
		yellowFillPaint.setStyle(Paint.Style.FILL);
		yellowFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		blackStrokePaint = new Paint();
		blackStrokePaint.setStrokeWidth(6);
		blackStrokePaint.setColor(Color.BLACK);
		blackStrokePaint.setStyle(Paint.Style.STROKE);
		blackStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        goldPaint = new Paint();
        goldPaint.setStrokeWidth(4);
        goldPaint.setColor(Color.parseColor("#feca00"));
        goldPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        goldPaint.setTextSize(24);
        goldPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        mintPaint = new Paint();
        mintPaint.setStrokeWidth(4);
        mintPaint.setColor(Color.parseColor("#b6fcd5"));
        mintPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mintPaint.setTextSize(24);
        mintPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
        //position and scale dice rectangle
        int diceLeft = (int) (5 * cellWidth - (cellWidth * 7.0f/10.0f));
        // The dice image covers 0.7 cell on each side of the point (5, 13) in cell units. For
        // example, with 100 px cells its left edge is 430 px and its right edge is 570 px.
        int diceTop = (int) (13 * cellHeight - (cellHeight * 7.0f/10.0f));
        int diceRight = (int) (5 * cellWidth + (cellWidth * 7.0f/10.0f));
        int diceBottom = (int) (13 * cellHeight + (cellHeight * 7.0f/10.0f));
        
        Drawable image1 = context.getResources().getDrawable(R.drawable.dice1);
        Drawable image2 = context.getResources().getDrawable(R.drawable.dice2);
        Drawable image3 = context.getResources().getDrawable(R.drawable.dice3);
        Drawable image4 = context.getResources().getDrawable(R.drawable.dice4);
        Drawable image5 = context.getResources().getDrawable(R.drawable.dice5);
        Drawable image6 = context.getResources().getDrawable(R.drawable.dice6);
        
        // Each face gets the same bounds, so onDraw only needs to pick an image by diceValue.
        image1.setBounds(diceLeft, diceTop, diceRight, diceBottom);
        image2.setBounds(diceLeft, diceTop, diceRight, diceBottom);
        image3.setBounds(diceLeft, diceTop, diceRight, diceBottom);
        image4.setBounds(diceLeft, diceTop, diceRight, diceBottom);
        image5.setBounds(diceLeft, diceTop, diceRight, diceBottom);
        image6.setBounds(diceLeft, diceTop, diceRight, diceBottom);
        
        diceDrawables.put(1, image1);
        diceDrawables.put(2, image2);
        diceDrawables.put(3, image3);
        diceDrawables.put(4, image4);
        diceDrawables.put(5, image5);
        diceDrawables.put(6, image6);
        
        // Starts the repaint loop that runs until the view is detached.
        scheduleFrame();
	}
	
	@Override
	protected void onDraw(Canvas canvas){
	    super.onDraw(canvas);
	    
	    // The player panel fills rows 12 to 14, below the board.
	    canvas.drawRect(0, 12 * cellHeight, 10*cellWidth, 14 * cellHeight, mintPaint);  //player panel background
	    canvas.drawRect(0, 12 * cellHeight, 10*cellWidth, 14 * cellHeight, gridPaint);
	    
	    canvas.drawCircle(cellWidth * 2, cellHeight * 13, cellWidth/2, player1Paint);  //player markers
	    canvas.drawCircle(cellWidth * 8, cellHeight * 13, cellWidth/2, player2Paint);
	    
	    // A black ring marks the player whose turn it is.
	    if (secondPlayerTurn) {
	    	canvas.drawCircle(cellWidth * 8, cellHeight * 13, cellWidth/2, blackStrokePaint);
	    }else{
	    	canvas.drawCircle(cellWidth * 2, cellHeight * 13, cellWidth/2, blackStrokePaint);
	    }
	    
	    canvas.drawText("P1", (cellWidth * 3), cellHeight * 13, labelPaint);
        canvas.drawText("P2", (cellWidth * 6) + cellWidth / 4, cellHeight * 13, labelPaint);
 
	    Paint currentPaint;
	    // Fill colours alternate by list index, which gives the checkered look because the rows
	    // snake.
	    for (Integer i = 0; i < cells.size(); i ++){  //draw background grid
	    	PlayerPiece pos = cells.get(i);
	    	currentPaint = darkCellPaint;
	    	if (i % 2 == 0) currentPaint = lightCellPaint;
	    	canvas.drawRect(pos.getPositionX() * cellWidth, pos.getPositionY() * cellHeight, (pos.getPositionX() * cellWidth) + cellWidth, (pos.getPositionY() * cellHeight) + cellHeight, currentPaint);
	    	canvas.drawRect(pos.getPositionX() * cellWidth, pos.getPositionY() * cellHeight, (pos.getPositionX() * cellWidth) + cellWidth, (pos.getPositionY() * cellHeight) + cellHeight, gridPaint);
	    	canvas.drawText(pos.getId().toString(), (pos.getPositionX() * cellWidth) + (cellWidth / 4), (pos.getPositionY() * cellHeight) + (cellHeight / 2), numberPaint);
	    }
	    
	    // Every cell that has a link path gets a curve drawn from the cells listed in that path.
	    for (PlayerPiece piece : cells){    //draw link paths
    		ArrayList<Integer> path = piece.getPath();
    		if (path != null){
    			linkPath.reset();
    			linkGlowPath.reset();
		    	// The entries are taken three at a time, and any one or two left over are ignored.
		    	// For example, seven entries give triples starting at 0 and 3, and entry 6 is
		    	// never drawn.
		    	for(int i = 0; i < path.size()-2; i = i + 3){
		    		PlayerPiece pk = cells.get(path.get(i));
		    		PlayerPiece pk1 = cells.get(path.get(i+1));
		    		PlayerPiece pk2 = cells.get(path.get(i+2));
		    		
		    		float p1x = pk.getPositionX() * cellWidth + (cellWidth * 3/4);		    		
		    		float p1y = pk.getPositionY() * cellHeight + (cellHeight * 3/4);		    			    		
		    		float p2x = pk1.getPositionX() * cellWidth + (cellWidth * 3/4);		    		
		    		float p2y = pk1.getPositionY() * cellHeight + (cellHeight * 3/4);		    		
		    		float p3x = pk2.getPositionX() * cellWidth + (cellWidth * 3/4);		    		
		    		float p3y = pk2.getPositionY() * cellHeight + (cellHeight * 3/4);
		    		
		    		// Only the first triple moves the pen. It marks the start with a circle and a
		    		// short tip line running in from a quarter cell up and to the left.
		    		if(i == 0) {
		    			linkPath.moveTo(p1x, p1y);
		    			linkGlowPath.moveTo(p1x, p1y);
			    		linkPath.addCircle(p1x, p1y, 8.0f, Path.Direction.CW);
						canvas.drawLine(p1x - (cellWidth * 1/4), p1y - (cellHeight * 1/4), p1x, p1y, tipPaint);
		    		}
		    		// cubicTo starts at the pen's current point and uses the triple's first two
		    		// points as controls, so the triples join into one continuous curve.
		    		linkPath.cubicTo(p1x, p1y, p2x, p2y, p3x, p3y);
		    		linkGlowPath.cubicTo(p1x, p1y, p2x, p2y, p3x, p3y);
		    		
		    		// This end dot is added only when the entry count is a multiple of three,
		    		// because only then does i reach size minus 3.
		    		if (i == path.size() - 3) linkPath.addCircle(p3x, p3y, 1.0f, Path.Direction.CW);
		    	}
		    	// The strokes are layered from widest to narrowest: a 15 px black shadow, a 12 px
		    	// green line, an 8 px orange line, and a 2 px highlight through the centre.
		    	pathShadowPaint.setStrokeWidth(15);
		    	canvas.drawPath(linkPath, pathShadowPaint);
		    	canvas.drawPath(linkPath, greenPaint);
		    	canvas.drawPath(linkPath, orangePaint);
		    	canvas.drawPath(linkGlowPath, pathHighlightPaint);  //yellow line glow through centre
    		}
    	}
	    
	    // Home paths are drawn as two rails with rungs. Only the first and last cells set where
	    // they sit, and the list length sets how many rungs there are.
	    for (PlayerPiece piece : cells){   //draw home paths
	    	ArrayList<Integer> path = piece.getHomePath();
    		if (path != null){
    			// The first pass draws in 8 px black and the second in 6 px yellow on top, which
    			// leaves a black outline around yellow rails.
    			for (int i = 0; i < 2; i++){
    				Paint elementPaint = null;
    				if (i == 0) elementPaint = ladderPaint;
    				if (i == 1) elementPaint = yellowDotPaint;
    				
    				PlayerPiece start = cells.get(path.get(0));
    	    		PlayerPiece end = cells.get(path.get(path.size()-1));
    	    		canvas.drawLine(start.getPositionX() * cellWidth + (cellWidth * 3/4), start.getPositionY() 
    	    				* cellHeight + cellHeight/2, end.getPositionX() * cellWidth
    	    				+ (cellWidth * 3/4), end.getPositionY() * cellHeight + cellHeight/2, elementPaint);
    	    		
    	    		canvas.drawLine(start.getPositionX() * cellWidth + (cellWidth/4), start.getPositionY() 
    	    				* cellHeight + cellHeight/2, end.getPositionX() * cellWidth
    	    				+ (cellWidth/4), end.getPositionY() * cellHeight + cellHeight/2, elementPaint);
    	    		
    	    		float sp1y = (start.getPositionY() * cellHeight) + (cellHeight / 2);
    	    		float sp2y = (end.getPositionY() * cellHeight) + (cellHeight / 2);
    	    		float sp1x = (start.getPositionX() * cellWidth) + (3*cellWidth/4);
    	    		float sp2x = (end.getPositionX() * cellWidth) + (3*cellWidth/4);
    	    		
    	    		// The rungs split the rail span into path.size() parts, and one rung is drawn
    	    		// at each inner mark. For example, a list of four entries gives rungs at 1/4,
    	    		// 2/4 and 3/4 of the way.
    	    		float yi = (sp2y - sp1y) / path.size();
    	    		float xi = (sp2x - sp1x) / path.size();
    	    		for (int j = 1; j < path.size(); j ++){
    	    			canvas.drawLine((start.getPositionX() * cellWidth) + (cellWidth / 4) + (xi * j), sp1y + (yi * j), sp1x + (xi * j), sp1y + (yi * j), elementPaint);
    	    		}
    			}
    			
    		}
	    }
	   
    	// The two pieces are shifted 5 px right and 5 px left of the cell centre, so both stay
    	// visible when they share a cell.
    	PlayerPiece position = cells.get(player1Position);  //draw player positions 
    	canvas.drawCircle(position.getPositionX() * cellWidth + (cellWidth / 2) + 5, (position.getPositionY() * cellHeight) + (cellHeight / 2), cellWidth / 4, player1Paint);
    	canvas.drawCircle(position.getPositionX() * cellWidth + (cellWidth / 2) + 5, (position.getPositionY() * cellHeight) + (cellHeight / 2), cellWidth / 4, gridPaint);
    	position = cells.get(player2Position);
    	canvas.drawCircle(position.getPositionX() * cellWidth + (cellWidth / 2) - 5, (position.getPositionY() * cellHeight) + (cellHeight / 2), cellWidth / 4, player2Paint);
    	canvas.drawCircle(position.getPositionX() * cellWidth + (cellWidth / 2) - 5, (position.getPositionY() * cellHeight) + (cellHeight / 2), cellWidth / 4, gridPaint);
	    
	    //draw dice
    	float diceX = 5 * cellWidth;
    	float diceY = 13 * cellHeight;
    	// While a tap is awaited, the dice circle switches between gold and yellow on each frame.
    	// During a turn it stays gold.
    	if (inputEnabled){
    		Paint blinkPaint;
    		if (blinkState == 0) {
    			blinkState = 1;
    			blinkPaint = goldPaint;
    		}else{
    			blinkState = 0;
    			blinkPaint = player1Paint;
    		}
    		canvas.drawCircle(diceX, diceY, cellWidth, blinkPaint);
    	}else{
    		canvas.drawCircle(diceX, diceY, cellWidth, goldPaint);
    	}
    	
    	// The outline and the face image are drawn after the circle, so they sit on top of it.
    	canvas.drawCircle(diceX, diceY, cellWidth, gridPaint);
	    //draw current dice face
	    diceDrawables.get(diceValue).draw(canvas);
	    
	    //target highlight
	    if (!inputEnabled){
	    	// During a turn, the cell the throw leads to is outlined. The bound check keeps the
	    	// index at 99 or lower when the throw would overshoot.
	    	if (turnStartPosition + diceValue <= 99){ //prevent overshoot
	    		Paint selectionPaint;
	    		// States 5 and above belong to Player 2, so its target is outlined in red. Player
	    		// 1's target is outlined in yellow.
	    		if (state >= 5){
	        		selectionPaint = redStrokePaint;
	        	}else{
	        		selectionPaint = yellowStrokePaint;
	        	}
	    		
	    		PlayerPiece target = cells.get(turnStartPosition + diceValue);
	    		canvas.drawRect(target.getPositionX() * cellWidth, target.getPositionY() * cellHeight, (target.getPositionX() * cellWidth) + cellWidth, (target.getPositionY() * cellHeight) + cellHeight, selectionPaint);
	    	}
	    }
	    
	    //win banner
	    if (gameOver){
	    	// The win banner is drawn last, so it covers the board beneath it.
	    	canvas.drawRect(3 * cellWidth, 4 * cellHeight, 7 * cellWidth, 6 * cellHeight, yellowFillPaint);
	    	canvas.drawRect(3 * cellWidth, 4 * cellHeight, 7 * cellWidth, 6 * cellHeight, blackStrokePaint);
	    	String message;
	    	if (player1Won) message = "Player 1 wins!!";
	    	else message = "Player 2 wins!!";
	    	
	    	canvas.drawText(message, (4 * cellWidth) - (cellWidth / 4), 5 * cellHeight, numberPaint);
	    	canvas.drawText("Click to restart.", 4 * cellWidth, (5 * cellHeight) + (cellHeight / 2), numberPaint);
	    }
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float touchX = event.getX();
		float touchY = event.getY();
		
		float diceX = 5 * cellWidth;
		float diceY = 13 * cellHeight;
		
		// Returning false while a turn runs means this view does not take the gesture, so its
		// later events are not sent here.
		if(!inputEnabled){
			return false;
		}
		// The positions, win flags and turn are reset here, and a step left from the won game is
		// dropped, so the new game starts with Player 1. The same tap then falls through to the
		// dice hit test below.
		if (gameOver){
			gameOver = false;  //restart game
			stepHandler.removeMessages(0);
			state = 0;
			secondPlayerTurn = false;
			player1Position = 0;
			player2Position = 0;
			turnStartPosition = 0;
			inputEnabled = true;
			player1Won = false;
		}
		
		//circular hit test around the dice
		float i = touchX - diceX;
		float j = touchY - diceY;
		// Comparing the squared distance with the squared radius avoids a square root. Touches
		// anywhere on the dice, drawn with a radius of one cell width, count.
		if (i * i + j * j < cellWidth * cellWidth){
			// Only a release inside the dice starts a step. Returning true for the down event lets
			// the rest of the gesture, including the release, reach this view.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					// Input is turned off before the step runs, so further taps are ignored until
					// the state machine hands the turn back.
					synchronized (inputEnabled) {
						inputEnabled = false;
					}
					advanceTurn();
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				default:
					break;
			}
			return true;
		}
		// Touches outside the dice are taken as well, so a tap that starts off the dice still
		// reaches this view.
		return true;
	}
	
	/**
	 * The view is gone with its game: the redraw loop and any step still waiting stop here.
	 * */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Both handlers can still hold queued messages that would touch this view, so both queues
		// are cleared here.
		drawHandler.removeMessages(0);
		stepHandler.removeMessages(0);
	}
}
