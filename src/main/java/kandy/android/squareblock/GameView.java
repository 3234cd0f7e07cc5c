/*
 * Runs a sliding-block puzzle on an 8-column, 10-row board kept in flat arrays, where a single
 * hole is moved by drags or D-pad keys and same-coloured squares and connected areas score points.
 * initialize deals a shuffled board with two clock items, and startGame starts a repeating timer
 * that counts the time down and redraws. Touch or key input slides blocks through slidePiece,
 * which also collects adjacent clock pairs and rescans for squares. When time runs out, finishGame
 * starts a second timer that sweeps the board one connected area per tick, locking each area and
 * adding its points. Inner animation classes advance once per onDraw and pass score, time and
 * clock counts back to the hosting activity and the shared Global state, while pause, resume,
 * stopTimer and runTimer keep both timers and the countdown in step.
 */
package kandy.android.squareblock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameView extends View implements Config {
	
	/**
	 * Hosting activity. The constructor casts the context to it, so this view works only inside
	 * that activity, and all score, time, clock-icon and result display goes through it.
	 */
	private SquareBlock activity;
	
	private int[] calc_square = new int[6];
	private boolean click_bonus = false;
	/**
	 * Clocks left uncollected at finish, kept for the breakdown in getDetail.
	 */
	private int clock_rest;
	/**
	 * Number of random cell swaps used to scramble a freshly dealt board.
	 */
	final int NUMBER_OF_SHUFFLE = 256;
	private Random random = new Random();
	/**
	 * Cell values indexed as row * 8 + column. During play a cell holds a colour 0 to 4, or
	 * FREE_SPACE for the single hole. During final scoring it can hold FLASH_BLOCK, SQUARE_BLOCK
	 * or a value from LOCKED_BLOCK up. When drawing, the value is also the frame index into the
	 * block sprite sheet.
	 */
	private int[] data = new int[MAX_BLOCK];
	/**
	 * True for cells that have already earned a square bonus. These cells are drawn from the empty
	 * sheet and cannot score a square again, and the flag travels with its block in slidePiece.
	 */
	private boolean[] data_empty = new boolean[MAX_BLOCK];
	/**
	 * Clock item flags, one per cell. A flag is carried along when its block slides, and
	 * existsPairClock clears flags in adjacent pairs.
	 */
	private boolean[] item_clock = new boolean[MAX_BLOCK];
	/**
	 * Set when a pair is collected. GetClockAnim clears it on landing, so addBonusTime runs once
	 * per pair.
	 */
	private boolean get_clock = false;
	/**
	 * Pairs collected so far. NUMBER_ITEM_CLOCK minus this value is the count of unused clocks,
	 * which feeds the finish bonus and the activity's clock icons.
	 */
	private int number_of_clock = 0;
	private boolean completed = false;
	private boolean pause = false;
	private int score = 0;
	private int area_block_count = 0;
	private int area_block_points = 0;
	/**
	 * Largest square side found inside the area being scored, and the cell where that square
	 * starts. The sweep resets both before each area and findArea_atLast raises them.
	 */
	private int area_square_bonus;
	private int area_square_bonus_idx;
	/**
	 * square[i] is the side of the largest single-colour square whose top-left corner is cell i,
	 * or 1 when there is none. Each searchSquare call rebuilds it.
	 */
	private int[] square = new int[MAX_BLOCK];	

	private boolean exists_square = false;
	/**
	 * Index 0 flags the countdown timer and index 1 the final scoring timer. stopTimer leaves
	 * these flags set, so runTimer can restart exactly the timers that were running before a
	 * pause.
	 */
	private boolean[] running_timer = new boolean[2];
	/**
	 * game_start_time and remaining_time together define the deadline: time left is remaining_time
	 * minus the milliseconds since game_start_time. A start time of 0 means the game has not
	 * started.
	 */
	private long game_start_time;
	/**
	 * Countdown timer period in milliseconds. Each tick updates the shown time and redraws.
	 */
	private final long TIME_INTERVAL_COUNT_DOWN = 8;
	private long remaining_time = TIME_LIMIT;
	Timer timer_main;
	Handler handler_main;
	/**
	 * Milliseconds between final scoring steps. Each step scores one connected area.
	 */
	final int INTERVAL_CALC = 100;
	Timer timer_calc;
	Handler handler_calc;
	/**
	 * Scan position of the final scoring sweep. It only moves forward, stepping past the hole and
	 * cells already scored.
	 */
	private int calc_block_idx;
	private ArrayList<SquareBonusAnim> sqBonusAnim = new ArrayList<SquareBonusAnim>();
	private ArrayList<SquareAnim> squareAnim = new ArrayList<SquareAnim>();
	private TimeBonusAnim timeBonusAnim;
	private Bitmap image;
	private Bitmap image_clock;
	private Bitmap image_get_clock;	
	private Bitmap image_sq_bonus;
	private Bitmap image_block_pattern;
	private Bitmap image_empty;
	private Bitmap image_time_bonus;
	/**
	 * Total cells covered by squares that earned a bonus. It multiplies the whole 10-second units
	 * of time left in the finish bonus.
	 */
	private int count_block_pattern = 0;	
	/**
	 * Drag direction chosen on touch-down. It is -1 for none, or else the D-pad key code that
	 * slidePiece would use for the same move.
	 */
	private int mode = -1;
	/**
	 * Pixel positions of the previous and current touch samples. slide_x and slide_y hold the
	 * clamped step between them, and slide_xsum and slide_ysum hold the drag offset so far, kept
	 * near one cell either way.
	 */
	private int s_touchX = 0, s_touchY = 0;	
	private int e_touchX = 0, e_touchY = 0;	
	private int slide_x, slide_y, slide_xsum = 0, slide_ysum = 0;	
	/**
	 * Set by drawBlocks once a drag has been committed. Until the finger lifts, each move event
	 * then wipes the drag state, so a gesture commits only once.
	 */
	private boolean reach_flg = false;
	private GetClockAnim getClockAnim;
	/**
	 * Grid cell under the touch-down point, and grid cell of the hole at that time.
	 */
	private int touchX, touchY, freeX, freeY;
    /**
     * Pixel size of the board and of one cell. The board is centred horizontally and starts at the
     * top edge.
     */
    int FIELD_WIDTH, FIELD_HEIGHT, BLOCK_WIDTH, BLOCK_HEIGHT;
    /**
     * Value that the cells of the area scored in the previous tick turn into, or -1 before the
     * first area.
     */
    int locked_block;
    /**
     * First cell of the last clock pair found by existsPairClock. GetClockAnim starts its flight
     * from there.
     */
    int get_clock_idx;
    /**
     * Text built by getDetail. Because it is a field, it keeps whatever earlier calls appended.
     */
    private String detail = "";
    
    /**
     * These inflation constructors ignore the attributes and style and build the view exactly as
     * the plain constructor does.
     */
    public GameView(Context context, AttributeSet attrs, int defStyle) {
		this(context);	
	}
    
	public GameView(Context context, AttributeSet attrs) {
		this(context);
	 }
	
	/**
	 * Sizes are worked out from Global.FIELD_WIDTH before loadPicture runs, because every bitmap
	 * is scaled to the cell size. The board is 1.25 times as tall as it is wide, so with X_SIZE 8
	 * and Y_SIZE 10 a width of 480 gives a height of 600 and cells of 60 by 60 pixels.
	 */
	public GameView(Context context) {
		super(context);
	
		activity = (SquareBlock) context;
		
		FIELD_WIDTH = Global.FIELD_WIDTH;
		FIELD_HEIGHT = (int)(FIELD_WIDTH * 1.25);
		BLOCK_WIDTH = FIELD_WIDTH / X_SIZE;
		BLOCK_HEIGHT = FIELD_HEIGHT / Y_SIZE;
		loadPicture(getContext());
		initialize();	
	}
	
    /**
     * Resets the shared Global totals and all game state, then deals a new board. Five colours get
     * random-length runs that together fill 79 cells with the hole last, the array is shuffled,
     * and two clocks are placed on non-hole cells. No timing starts here, since game_start_time
     * stays 0 until startGame.
     */
    protected void initialize() {
        setBackgroundColor(Color.BLACK);
        setFocusable(true);
        setFocusableInTouchMode(true);

        Global.score = 0;
        Global.remaining_time = 0;
        Global.time_bonus = 0;
        Global.block_points = 0;
        Global.clear_level = -1;
        activity.setScore(0);        
        completed = false;
        pause = false;
        get_clock = false;
        game_start_time = 0;
        remaining_time = TIME_LIMIT;
        number_of_clock = 0;
        count_block_pattern = 0;
        score = 0;
        getClockAnim = null;
        
        for(int t = 0; t < running_timer.length; t++){
        	running_timer[t] = false;
        }
        
        int[] border = new int[6];
        for(int i = 0; i < MAX_BLOCK; i++){
        	data[i] = FREE_SPACE;
        	data_empty[i] = false;
        	item_clock[i] = false;
        }
        
        boolean success = false;
        boolean[] used;
        
        // Cuts the 0..79 range at four distinct random points, so border[i+1] - border[i] is the
        // number of cells of colour i. The loop repeats until every colour has at least
        // MIN_BLOCKS_MODE0 cells.
        while(!success){
        	success = true;
            border = new int[6];
            used = new boolean[MAX_BLOCK];
            
            /* 境界線 */
            border[0] = 0;
            border[5] = 79;
            used[0] = true;
            used[79] = true;
            
            // nextInt(78)+1 yields 1..78, so cuts never land on the fixed ends 0 and 79, and
            // used[] keeps the cuts distinct.
            for(int i = 1; i < 5; i++){
                border[i] = random.nextInt(78)+1;
                while(used[border[i]]){
                	border[i] = random.nextInt(78)+1;
                }
                used[border[i]] = true;
            }
            
            /* 昇順ソート */
            int tmp;
            // Only entries 1 to 4 need sorting, because 0 and 79 are already fixed at the ends.
            for(int i = 1; i < 4; i++){
                for(int j = i+1; j < 5; j++){
                    if(border[i] > border[j]){
                        tmp = border[i];
                        border[i] = border[j];
                        border[j] = tmp;
                    }
                }
            }
            
            // For example, borders 0, 12, 30, 47, 66, 79 give colour counts 12, 18, 17, 19 and 13.
            // Any gap below MIN_BLOCKS_MODE0 rejects the whole set of cuts.
            for(int i = 0; i < 5; i++){
                if(border[i+1] - border[i] < MIN_BLOCKS_MODE0){
                	success = false;
                	break;
                }
            }
        }
        
        int index = 0;
        // The counts add up to 79, so the fill below covers cells 0..78 and leaves the last cell
        // as the hole.
        data[79] = FREE_SPACE;
        
        for(int i = 0; i < 5; i++){
        	for(int j = 0; j < border[i+1] - border[i]; j++){
            	data[index] = i;
            	index++;
            }
        }
        
        // Makes 256 swaps of random cell pairs, hole included, so the hole can end up anywhere.
        // When both picks are the same cell, that swap changes nothing.
        for(int i = 0; i < NUMBER_OF_SHUFFLE; i++){
        	int a = random.nextInt(MAX_BLOCK);
        	int b = random.nextInt(MAX_BLOCK);
        	int tm = data[a];
        	data[a] = data[b];
        	data[b] = tm;
        }
        
        //時計を配置
        int p;
        // When the pick is the hole or already holds a clock, i is stepped back so the same slot
        // is drawn again.
        for(int i = 0; i < 2; i++){
        	p = random.nextInt(MAX_BLOCK);
        	if(item_clock[p] || data[p] == FREE_SPACE){
        		i--;
        		continue;
        	}else{
        		item_clock[p] = true;
        		// Only the second clock can complete a pair. Both clocks are then cleared, leaving
        		// none on the board, which is why placing restarts from zero.
        		if(existsPairClock()){
        			// a pair was collected, so start placing again
        			i = -1;
        		}
        	}
        }
        invalidate();
    }

	/**
	 * Starts the countdown timer and stamps the start time so setTime begins counting. It then
	 * scans the dealt board for squares that already score.
	 */
	public void startGame(){
		runMainTimer();
		
		game_start_time = System.currentTimeMillis();
		
		searchSquare();
	}
	
	/**
	 * A daemon Timer fires every 8 ms, but its work is posted through a Handler created on the
	 * calling thread. setTime, drawing and state changes therefore run on that thread, which needs
	 * a Looper. The timer keeps firing after the game completes, and those redraws are what
	 * advance the finish animations.
	 */
	private void runMainTimer(){
	    boolean is_background = true;
		
        handler_main = new Handler();
        timer_main = new Timer(is_background);
        TimerTask task = new TimerTask(){
            @Override
            public void run() {
                handler_main.post(new Runnable() {
                    @Override
                    public void run() {
                    	if(pause) return;
                    	if(!completed) setTime();
                    	invalidate();
                    }
                });                               
            }
        };
        
        timer_main.scheduleAtFixedRate(task, 1, TIME_INTERVAL_COUNT_DOWN);
 
        running_timer[0] = true;
	}
	
	/**
	 * Each image is scaled to a strip one cell high. The block and empty sheets hold BLOCKS frames
	 * side by side, the clock flight holds four frames, and the square bonus, block pattern and
	 * time bonus images span five cell widths. BLOCK_WIDTH and BLOCK_HEIGHT must already be set.
	 */
	public void loadPicture(Context context){
		Resources res = context.getResources();

		image = BitmapFactory.decodeResource(res, R.drawable.blocks);
		image = Bitmap.createScaledBitmap(image, BLOCK_WIDTH * BLOCKS, BLOCK_HEIGHT, true);
		image_clock = BitmapFactory.decodeResource(res, R.drawable.clock);
		image_clock = Bitmap.createScaledBitmap(image_clock, BLOCK_WIDTH, BLOCK_HEIGHT, true);
		image_get_clock = BitmapFactory.decodeResource(res, R.drawable.clock_anim);
		image_get_clock = Bitmap.createScaledBitmap(image_get_clock, BLOCK_WIDTH * 4, BLOCK_HEIGHT, true);
		image_sq_bonus = BitmapFactory.decodeResource(res, R.drawable.bonus);
		image_sq_bonus = Bitmap.createScaledBitmap(image_sq_bonus, BLOCK_WIDTH * 5, BLOCK_HEIGHT, true);
		image_block_pattern = BitmapFactory.decodeResource(res, R.drawable.block_pattern);
		image_block_pattern = Bitmap.createScaledBitmap(image_block_pattern, BLOCK_WIDTH * 5, BLOCK_HEIGHT, true);
		image_empty = BitmapFactory.decodeResource(res, R.drawable.blocks_empty);
		image_empty = Bitmap.createScaledBitmap(image_empty, BLOCK_WIDTH * BLOCKS, BLOCK_HEIGHT, true);
		image_time_bonus = BitmapFactory.decodeResource(res, R.drawable.time_bonus);
		image_time_bonus = Bitmap.createScaledBitmap(image_time_bonus, BLOCK_WIDTH * 5, BLOCK_HEIGHT, true);
	}

	/**
	 * Moves one block into the hole from the side the key names: UP takes the block below, DOWN
	 * the block above, LEFT the block to the right and RIGHT the block to the left. The colour,
	 * scored flag and clock flag move together. Other key codes and moves past the board edge
	 * change nothing, but clock pairing and the square scan still run.
	 */
	private void slidePiece(int move_method){		
		int idx = MAX_BLOCK;
		
		for(int i = 0; i < MAX_BLOCK; i++){
			if(data[i] == FREE_SPACE){
				idx = i;
				break;
			}
		}
		
		// idx/8 < 9 means the hole is not in the bottom row, so idx + 8 is on the board. The other
		// three tests guard the top row, the right column and the left column the same way.
		if(move_method == KeyEvent.KEYCODE_DPAD_UP && (idx/8) < 9){
			data[idx] = data[idx + 8];
        	data[idx + 8] = FREE_SPACE;
        	data_empty[idx] = data_empty[idx + 8];
        	data_empty[idx + 8] = false;
        	item_clock[idx] = item_clock[idx + 8];
        	item_clock[idx + 8] = false;
		}else if(move_method == KeyEvent.KEYCODE_DPAD_DOWN && (idx/8) > 0){
			data[idx] = data[idx - 8];
        	data[idx - 8] = FREE_SPACE;
        	data_empty[idx] = data_empty[idx - 8];
        	data_empty[idx - 8] = false;
        	item_clock[idx] = item_clock[idx - 8];
        	item_clock[idx - 8] = false;
		}else if(move_method == KeyEvent.KEYCODE_DPAD_LEFT && (idx%8) < 7){
			data[idx] = data[idx + 1];
        	data[idx + 1] = FREE_SPACE;
        	data_empty[idx] = data_empty[idx + 1];
        	data_empty[idx + 1] = false;
        	item_clock[idx] = item_clock[idx + 1];
        	item_clock[idx + 1] = false;
		}else if(move_method == KeyEvent.KEYCODE_DPAD_RIGHT && (idx%8) > 0){
			data[idx] = data[idx - 1];
        	data[idx - 1] = FREE_SPACE;
        	data_empty[idx] = data_empty[idx - 1];
        	data_empty[idx - 1] = false;
        	item_clock[idx] = item_clock[idx - 1];
        	item_clock[idx - 1] = false;
		}	
		
		// At most one pair is taken per move, because existsPairClock returns at the first pair it
		// finds.
		if(existsPairClock()){
			get_clock = true;
			number_of_clock++;
			getClockAnim = new GetClockAnim(get_clock_idx);
		}

		searchSquare();
	}

	/**
	 * Paints each non-hole cell as an outline, its colour frame from the block or empty sheet, and
	 * a clock overlay. During a drag, the cells between the hole and the touched cell are drawn
	 * shifted by the drag offset. Once the offset reaches a full cell, the move is committed here
	 * by replaying slidePiece.
	 */
	public void drawBlocks(Canvas canvas) {
        if(image == null || image_empty == null) return;
        
		Paint paint = new Paint();
		paint.setAntiAlias(true);        
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);        
		// startX centres the board horizontally. There is no vertical offset, which matches the
		// cell mapping in onTouchEvent.
		int startX = (this.getWidth() - FIELD_WIDTH) / 2;
		for (int idx = 0; idx < MAX_BLOCK; idx++) {
			int i = data[idx];
			int x = idx % 8;
			int y = idx / 8;
			paint.setColor(Color.argb(255, 0, 0, 0));
			paint.setStyle(Paint.Style.STROKE);
			
			if(data[idx] != FREE_SPACE){
				// The mode is a D-pad key code, so a finished drag can be replayed through
				// slidePiece with the same value. UP means the touched cell is below the hole, and
				// blocks move up.
				if(getmode() == KeyEvent.KEYCODE_DPAD_UP){
					// The long test selects cells in the hole's column below it (hole plus 8, 16
					// ... 72) and no lower than the touched cell. These cells follow the finger
					// while slide_ysum is between 0 and one cell height.
					if((idx <= (gettouchY() * 8 + gettouchX()))&&(idx > (getfreeY() * 8 + getfreeX()))&&((idx == (getfreeY() * 8 + getfreeX() + 8))||(idx == (getfreeY() * 8 + getfreeX() + 16))||(idx == (getfreeY() * 8 + getfreeX() + 24))||(idx == (getfreeY() * 8 + getfreeX() + 32))||(idx == (getfreeY() * 8 + getfreeX() + 40))||(idx == (getfreeY() * 8 + getfreeX() + 48))||(idx == (getfreeY() * 8 + getfreeX() + 56))||(idx == (getfreeY() * 8 + getfreeX() + 64))||(idx == (getfreeY() * 8 + getfreeX() + 72)))&&((getslide_ysum() <= BLOCK_HEIGHT)&&(getslide_ysum() >= 0))){
						canvas.drawRect(new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y -getslide_ysum(), startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y + BLOCK_HEIGHT -getslide_ysum()), paint);
						canvas.drawBitmap(data_empty[idx] ? image_empty : image, new Rect(BLOCK_WIDTH * i, BLOCK_HEIGHT * 0, BLOCK_WIDTH * i + BLOCK_WIDTH, BLOCK_HEIGHT * 0 + BLOCK_HEIGHT), new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y - getslide_ysum(), startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y + BLOCK_HEIGHT -getslide_ysum()), null);
						if(item_clock[idx]) canvas.drawBitmap(image_clock, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT), new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y - getslide_ysum(), startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y + BLOCK_HEIGHT -getslide_ysum()), null);						
					}else{
						canvas.drawRect(new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y + BLOCK_HEIGHT), paint);
						canvas.drawBitmap(data_empty[idx] ? image_empty : image, new Rect(BLOCK_WIDTH * i, BLOCK_HEIGHT * 0, BLOCK_WIDTH * i + BLOCK_WIDTH, BLOCK_HEIGHT * 0 + BLOCK_HEIGHT), new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y + BLOCK_HEIGHT), null);
						if(item_clock[idx]) canvas.drawBitmap(image_clock, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT), new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y + BLOCK_HEIGHT), null);						
					}
					// At a full cell the whole run moves, with one slidePiece UP per row between
					// hole and touch; for example, the hole in row 2 and a touch in row 5 make
					// three calls. Setting slide_ysum to 0 stops later cells in this loop from
					// repeating the move, and the remaining cells are drawn from the updated
					// board.
					if(getslide_ysum() >= BLOCK_HEIGHT){
						for(int s = freeY;s < touchY;s++){
							slidePiece(KeyEvent.KEYCODE_DPAD_UP);
						}
						Global.playSound(sId_SLIDE);
						s_touchX = 0;
						s_touchY = 0;
						e_touchX = 0;
						e_touchY = 0;
						slide_x = 0;
						slide_y = 0;
						slide_xsum = 0;
						slide_ysum = 0;
						reach_flg = true;
					}
				}
				
				// Mirrors the UP case for a hole below the touched cell, where the blocks above
				// the hole move down. slide_ysum is positive when the finger moves up, so a
				// downward drag makes it negative, and the shifted range is strictly between minus
				// one cell and 0.
				if(getmode() == KeyEvent.KEYCODE_DPAD_DOWN){
					if((idx >= (gettouchY() * 8 + gettouchX()))&&(idx < (getfreeY() * 8 + getfreeX()))&&((idx == (getfreeY() * 8 + getfreeX() - 8))||(idx == (getfreeY() * 8 + getfreeX() - 16))||(idx == (getfreeY() * 8 + getfreeX() - 24))||(idx == (getfreeY() * 8 + getfreeX() - 32))||(idx == (getfreeY() * 8 + getfreeX() - 40))||(idx == (getfreeY() * 8 + getfreeX() - 48))||(idx == (getfreeY() * 8 + getfreeX() - 56))||(idx == (getfreeY() * 8 + getfreeX() - 64))||(idx == (getfreeY() * 8 + getfreeX() - 72)))&&((getslide_ysum() > -BLOCK_HEIGHT)&&(getslide_ysum() < 0))){
						canvas.drawRect(new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y - getslide_ysum(), startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y + BLOCK_HEIGHT -getslide_ysum()), paint);
						canvas.drawBitmap(data_empty[idx] ? image_empty : image, new Rect(BLOCK_WIDTH * i, BLOCK_HEIGHT * 0, BLOCK_WIDTH * i + BLOCK_WIDTH, BLOCK_HEIGHT * 0 + BLOCK_HEIGHT), new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y - getslide_ysum(), startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y + BLOCK_HEIGHT -getslide_ysum()), null);
						if(item_clock[idx]) canvas.drawBitmap(image_clock, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT), new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y - getslide_ysum(), startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y + BLOCK_HEIGHT -getslide_ysum()), null);						
					}else{
						canvas.drawRect(new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y + BLOCK_HEIGHT), paint);
						canvas.drawBitmap(data_empty[idx] ? image_empty : image, new Rect(BLOCK_WIDTH * i, BLOCK_HEIGHT * 0, BLOCK_WIDTH * i + BLOCK_WIDTH, BLOCK_HEIGHT * 0 + BLOCK_HEIGHT), new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y + BLOCK_HEIGHT), null);
						if(item_clock[idx]) canvas.drawBitmap(image_clock, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT), new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y + BLOCK_HEIGHT), null);						
					}
					// Commits the same way as UP, with one DOWN step per row, moving the hole up
					// to the touched row.
					if(getslide_ysum() <= -BLOCK_HEIGHT){
						for(int s = freeY;s > touchY;s--){
							slidePiece(KeyEvent.KEYCODE_DPAD_DOWN);
						}
						Global.playSound(sId_SLIDE);
						s_touchX = 0;
						s_touchY = 0;
						e_touchX = 0;
						e_touchY = 0;
						slide_x = 0;
						slide_y = 0;
						slide_xsum = 0;
						slide_ysum = 0;
						reach_flg = true;
					}
				}
				
				// Hole to the right of the touch in the same row: cells from the touched cell up
				// to, but not including, the hole shift right with slide_xsum. The commit then
				// moves the hole left one column per RIGHT step.
				if(getmode() == KeyEvent.KEYCODE_DPAD_RIGHT){
					if((idx < (getfreeY() * 8 + getfreeX()))&&(idx >= (gettouchY() * 8 + gettouchX()))&&((getslide_xsum() <= BLOCK_WIDTH)&&(getslide_xsum() >= 0))){
						canvas.drawRect(new Rect(startX + BLOCK_WIDTH * x + getslide_xsum(), BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH + getslide_xsum(), BLOCK_HEIGHT * y + BLOCK_HEIGHT), paint);
						canvas.drawBitmap(data_empty[idx] ? image_empty : image, new Rect(BLOCK_WIDTH * i, BLOCK_HEIGHT * 0, BLOCK_WIDTH * i + BLOCK_WIDTH, BLOCK_HEIGHT * 0 + BLOCK_HEIGHT), new Rect(startX + BLOCK_WIDTH * x + getslide_xsum(), BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH + getslide_xsum(), BLOCK_HEIGHT * y + BLOCK_HEIGHT), null);
						if(item_clock[idx]) canvas.drawBitmap(image_clock, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT), new Rect(startX + BLOCK_WIDTH * x + getslide_xsum(), BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH + getslide_xsum(), BLOCK_HEIGHT * y + BLOCK_HEIGHT), null);						
					}else{
						canvas.drawRect(new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y+ BLOCK_HEIGHT), paint);
						canvas.drawBitmap(data_empty[idx] ? image_empty : image, new Rect(BLOCK_WIDTH * i, BLOCK_HEIGHT * 0, BLOCK_WIDTH * i + BLOCK_WIDTH, BLOCK_HEIGHT * 0 + BLOCK_HEIGHT), new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y + BLOCK_HEIGHT), null);
						if(item_clock[idx]) canvas.drawBitmap(image_clock, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT), new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y + BLOCK_HEIGHT), null);						
					}
					if(getslide_xsum() >= BLOCK_WIDTH){
						for(int s = freeX;s > touchX;s--){
							slidePiece(KeyEvent.KEYCODE_DPAD_RIGHT);
						}
						Global.playSound(sId_SLIDE);
						s_touchX = 0;
						s_touchY = 0;
						e_touchX = 0;
						e_touchY = 0;
						slide_x = 0;
						slide_y = 0;
						slide_xsum = 0;
						slide_ysum = 0;
						reach_flg = true;
					}
				}			
				
				// Hole to the left: cells after the hole, up to and including the touched cell,
				// shift left with a negative slide_xsum. The commit moves the hole right one
				// column per LEFT step.
				if(getmode() == KeyEvent.KEYCODE_DPAD_LEFT){
					if((idx > (getfreeY() * 8 + getfreeX()))&&(idx <= (gettouchY() * 8 + gettouchX()))&&(getslide_xsum() >= -BLOCK_WIDTH)&&(getslide_xsum() <= 0)){
						canvas.drawRect(new Rect(startX + BLOCK_WIDTH * x + getslide_xsum(), BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH + getslide_xsum(), BLOCK_HEIGHT * y + BLOCK_HEIGHT), paint);
						canvas.drawBitmap(data_empty[idx] ? image_empty : image, new Rect(BLOCK_WIDTH * i, BLOCK_HEIGHT * 0, BLOCK_WIDTH * i + BLOCK_WIDTH, BLOCK_HEIGHT * 0 + BLOCK_HEIGHT), new Rect(startX + BLOCK_WIDTH * x + getslide_xsum(), BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH + getslide_xsum(), BLOCK_HEIGHT * y + BLOCK_HEIGHT), null);
						if(item_clock[idx]) canvas.drawBitmap(image_clock, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT), new Rect(startX + BLOCK_WIDTH * x + getslide_xsum(), BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH + getslide_xsum(), BLOCK_HEIGHT * y + BLOCK_HEIGHT), null);						
					}else{
						canvas.drawRect(new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y+ BLOCK_HEIGHT), paint);
						canvas.drawBitmap(data_empty[idx] ? image_empty : image, new Rect(BLOCK_WIDTH * i, BLOCK_HEIGHT * 0, BLOCK_WIDTH * i + BLOCK_WIDTH, BLOCK_HEIGHT * 0 + BLOCK_HEIGHT), new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y + BLOCK_HEIGHT), null);
						if(item_clock[idx]) canvas.drawBitmap(image_clock, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT), new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y + BLOCK_HEIGHT), null);						
					}
					if(getslide_xsum() <= -BLOCK_WIDTH){
						for(int s = freeX;s < touchX;s++){
							slidePiece(KeyEvent.KEYCODE_DPAD_LEFT);
						}
						Global.playSound(sId_SLIDE);
						s_touchX = 0;
						s_touchY = 0;
						e_touchX = 0;
						e_touchY = 0;
						slide_x = 0;
						slide_y = 0;
						slide_xsum = 0;
						slide_ysum = 0;
						reach_flg = true;
					}
				}				
				
				// With no drag, or with an offset of exactly one cell, the cell is drawn again at
				// rest over any shifted drawing.
				if((getmode() == -1)||getslide_ysum() == -BLOCK_HEIGHT||getslide_ysum() == BLOCK_HEIGHT||getslide_xsum() == -BLOCK_WIDTH||getslide_xsum() == BLOCK_WIDTH){
					canvas.drawRect(new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y + BLOCK_HEIGHT), paint);
					canvas.drawBitmap(data_empty[idx] ? image_empty : image, new Rect(BLOCK_WIDTH * i, BLOCK_HEIGHT * 0, BLOCK_WIDTH * i + BLOCK_WIDTH, BLOCK_HEIGHT * 0 + BLOCK_HEIGHT), new Rect(startX + BLOCK_WIDTH * x, 0 + BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH, 0 + BLOCK_HEIGHT * y + BLOCK_HEIGHT), null);
					if(item_clock[idx]) canvas.drawBitmap(image_clock, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT), new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y + BLOCK_HEIGHT), null);
				}
				
				// Scoring markers (flashing, square bonus and locked) are drawn at rest on top, so
				// they never appear shifted.
				if((data[idx] >= LOCKED_BLOCK)||(data[idx] == FLASH_BLOCK)||(data[idx] == SQUARE_BLOCK)){
					canvas.drawBitmap(data_empty[idx] ? image_empty : image, new Rect(BLOCK_WIDTH * i, BLOCK_HEIGHT * 0, BLOCK_WIDTH * i + BLOCK_WIDTH, BLOCK_HEIGHT * 0 + BLOCK_HEIGHT), new Rect(startX + BLOCK_WIDTH * x, BLOCK_HEIGHT * y, startX + BLOCK_WIDTH * x + BLOCK_WIDTH, BLOCK_HEIGHT * y + BLOCK_HEIGHT), null);
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawBlocks(canvas);
		
        if(pause) return;
		if(completed){
            for(int i=0; i<sqBonusAnim.size(); i++){
                sqBonusAnim.get(i).draw(canvas);
                if(sqBonusAnim.get(i).isEnded()) sqBonusAnim.remove(i);
            }
            if(timeBonusAnim != null){
            	// timeBonusAnim is cleared before showResult, so the result is requested only
            	// once.
            	if(timeBonusAnim.isEnded()){
            		timeBonusAnim = null;
                    activity.showResult();
            	}else{
            		timeBonusAnim.draw(canvas);
            	}
            }
		}else{                        
            if(getClockAnim != null) getClockAnim.draw(canvas);
	        for(int i=0; i<squareAnim.size(); i++){
	        	squareAnim.get(i).draw(canvas);
                if(squareAnim.get(i).isEnded()) squareAnim.remove(i);
	        }
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(completed || pause) break;

                s_touchX = 0;
                s_touchY = 0;
                e_touchX = 0;
                e_touchY = 0;
                s_touchX = (int) event.getX();
                s_touchY = (int) event.getY();

                // Converts pixels to a cell, with x taken relative to the centred board. y needs
                // no offset because the board is drawn from the top edge.
                touchX = (int) ((event.getX() - (getWidth() - FIELD_WIDTH) / 2) / BLOCK_WIDTH);
                touchY = (int) (event.getY() / BLOCK_HEIGHT);

                // Touches outside the board return early, keeping any earlier mode and skipping
                // the redraw.
                if(touchX < 0 || X_SIZE <= touchX) return true;
                if(touchY < 0 || Y_SIZE <= touchY) return true;

                freeX = 0;
                freeY = 0;
                for(int i = 0; i < MAX_BLOCK; i++){
                    if(data[i] == FREE_SPACE){
                        freeX = i % 8;
                        freeY = i / 8;
                        break;
                    }
                }

                // For example, the hole at column 3 row 2 and a touch at column 3 row 6 give UP,
                // with the blocks below the hole moving up. A touch on the hole, or off its row
                // and column, leaves mode as it was, which is -1 after a lift.
                if(touchX == freeX){
                    if(freeY < touchY){
                        mode = KeyEvent.KEYCODE_DPAD_UP;
                    }else if(freeY > touchY){
                    	mode = KeyEvent.KEYCODE_DPAD_DOWN;
                    }
                }else if(touchY == freeY){
                    if(freeX < touchX){
                    	mode = KeyEvent.KEYCODE_DPAD_LEFT;
                    }else if(freeX > touchX){
                    	mode = KeyEvent.KEYCODE_DPAD_RIGHT;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if(completed || pause) break;

                e_touchX = (int)event.getX();
                e_touchY = (int)event.getY();

                // slide_y is flipped so that moving the finger up gives a positive value, matching
                // UP mode. Each step is then clamped to one cell.
                slide_x = e_touchX - s_touchX;
                slide_y = s_touchY - e_touchY;

                if(getslide_x() > BLOCK_WIDTH) slide_x = BLOCK_WIDTH;
                if(getslide_x() < -BLOCK_WIDTH) slide_x = -BLOCK_WIDTH;
                if(getslide_y() > BLOCK_HEIGHT) slide_y = BLOCK_HEIGHT;
                if(getslide_y() < -BLOCK_HEIGHT) slide_y = -BLOCK_HEIGHT;

                // The sum grows only while it is still within one cell either side, so it
                // overshoots by at most one clamped step. For example, with 60-pixel cells, upward
                // steps of 25 and then 40 give 25 and then 65, and drawBlocks commits at 65.
                if((getslide_xsum() <= BLOCK_WIDTH && getslide_xsum() >= 0) || (getslide_xsum() <= 0 && getslide_xsum() >= -BLOCK_WIDTH)) slide_xsum = getslide_xsum() + getslide_x();
                if((getslide_ysum() >= 0 && getslide_ysum() <= BLOCK_HEIGHT) || (getslide_ysum() <= 0 && getslide_ysum() >= -BLOCK_HEIGHT)) slide_ysum = getslide_ysum() + getslide_y();

                // Stores the current point so the next move event measures only new motion.
                s_touchX = e_touchX;
                s_touchY = e_touchY;

                // After a commit, the rest of the gesture is dropped, and mode -1 stops further
                // moves until a new touch-down.
                if(getreach_flg()){
                    s_touchX = 0;
                    s_touchY = 0;
                    e_touchX = 0;
                    e_touchY = 0;
                    slide_x = 0;
                    slide_y = 0;
                    slide_xsum = 0;
                    slide_ysum = 0;
                    mode = -1;
                }
                break;

            case MotionEvent.ACTION_UP:
                // A lift is handled even while paused, so drag state never survives a pause. Only
                // a finished game skips it.
                if(completed) break;

                s_touchX = 0;
                s_touchY = 0;
                e_touchX = 0;
                e_touchY = 0;
                slide_x = 0;
                slide_y = 0;
                slide_xsum = 0;
                slide_ysum = 0;
                mode = -1;
                reach_flg = false;
                break;
        }

        invalidate();

		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        if(pause || completed) return false;

        slidePiece(keyCode);

        invalidate();

        return super.onKeyDown(keyCode, event);
	}
	
    public int getmode(){return mode;}
    
    public int getslide_x(){return slide_x;}
    
    public int getslide_y(){return slide_y;}
     
    public int getslide_xsum(){return slide_xsum;}
    
    public int getslide_ysum(){return slide_ysum;}
    
    public int gettouchX(){return touchX;}
    
    public int gettouchY(){return touchY;}
    
    public int getfreeX(){return freeX;}
    
    public int getfreeY(){return freeY;}
    
    public boolean getreach_flg(){return reach_flg;}
	
	/**
	 * Scans cells 0 to 78 for a clock that has a clock to its right (outside the last column) or
	 * below it (outside the last row). The first pair found is cleared, its first cell is stored
	 * in get_clock_idx, and true is returned. Cell 79 has neither neighbour, so it is never the
	 * first cell of a pair.
	 */
	protected boolean existsPairClock(){
		for(int i = 0; i < 79; i++){
			if(!item_clock[i]) continue;
            if(i%8 != 7 && item_clock[i + 1]){
                item_clock[i] = false;
                item_clock[i + 1] = false;
                get_clock_idx = i;
                return true;
            }else if(i < 72 && item_clock[i + 8]){
                item_clock[i] = false;
                item_clock[i + 8] = false;
                get_clock_idx = i;
                return true;
            }
		}
		return false;
	}
	
	/**
	 * Time left is remaining_time minus the time since game_start_time, shown clamped at 0. For
	 * example, remaining_time 60000 with 61000 ms elapsed shows 0 and ends the game as not
	 * cleared. Before startGame the start time is 0, so nothing happens.
	 */
	private void setTime(){
		if(completed || pause || game_start_time == 0) return;
		
		long time = System.currentTimeMillis() - game_start_time;
		long r_time = remaining_time - time;

		if(r_time < 0) r_time = 0;
		activity.setTime(r_time);

		if(time > remaining_time){
			activity.setEnabledButton(false);
			finishGame(false);
		}
	}

	/**
	 * Freezes the game, computes the time bonus from the time left, and starts the sweep that
	 * scores connected areas. It acts only once: a later call, or a call while paused, returns at
	 * once.
	 */
	public void finishGame(boolean clear){
		if(completed || pause) return;

		completed = true;
		
		long time = System.currentTimeMillis() - game_start_time;
		long r_time = remaining_time - time;
		if(r_time < 0){
			r_time = 0;
		}

		// The bonus is the whole 10-second units left times the pattern cells, plus CLICK_BONUS
		// when cleared, plus TIME_ITEM_REST_BONUS per unused clock. For example, 35000 ms left and
		// 8 pattern cells give 3 * 8 = 24 before the other parts.
		Global.time_bonus  = ((int)(r_time / 10000))*count_block_pattern + (clear ? CLICK_BONUS : 0)+TIME_ITEM_REST_BONUS*(NUMBER_ITEM_CLOCK - number_of_clock);
		Global.remaining_time = r_time;
		activity.setTime(r_time);
		click_bonus = clear;
		clock_rest = NUMBER_ITEM_CLOCK - number_of_clock;
		
		// Refreshes square[] so that findArea_atLast sees the square sizes of the final board.
		searchSquare();
		
		// No cell is flashing before the first area is scored, so the initial -1 for locked_block
		// is never written to the board.
		calc_block_idx = 0;
		locked_block = -1;
		showAnimationAtCalc();
	}
	
	/**
	 * For each cell, c grows while the next column to the right, the next row down and their
	 * corner all match data[i], so c ends as the side of the largest same-value square anchored
	 * there. For example, at cell 0 with c = 1 it checks cells 1, 8 and 9; if all match, c becomes
	 * 2 and it checks 2, 10, 16, 17 and 18.
	 */
	private void searchSquare(){
		square = new int[MAX_BLOCK];
		for(int i = 0; i < MAX_BLOCK; i++){
			int c = 1;
			boolean match = true;

			while(match){
				// Stops growing when the next ring would leave the 8 by 10 board.
				if((i%8+c < 8)&&((i/8)+c < 10)){
					for(int j = 0; j < c; j++){
                        if(data[i+c+j*8] != data[i]) match = false;
                        if(data[i+c*8+j] != data[i]) match = false;
					}
					if(match){
						if(data[i+c*8+c] == data[i]){
							c++;
						}else{
                            match = false;
						}
					}
				}else{
                    match = false;
				}
			}
			
			square[i] = c;
			
			// Cells are visited in order, so a larger square is scored from its top-left before
			// the smaller squares inside it. Those smaller squares then find their cells already
			// scored and add nothing.
			if(c > 1){
				exists_square = true;
				SquareAnim sq = new SquareAnim(i, c);
				squareAnim.add(sq);
			}			
		}
	}

	/**
	 * Flood-fills from idx over orthogonal neighbours of the same colour. Each cell becomes
	 * FLASH_BLOCK as it is counted, which also keeps it from being visited again, while
	 * area_block_count and the largest square side accumulate in fields the caller has reset.
	 * Recursion depth can reach the size of the area.
	 */
	private void findArea_atLast(int idx){
		if(data[idx] == FREE_SPACE || data[idx] >= LOCKED_BLOCK || data[idx] == FLASH_BLOCK || data[idx] == SQUARE_BLOCK) return;

		int b_type = data[idx];
		
		data[idx] = FLASH_BLOCK;
		
		area_block_count++;
		if(square[idx] > area_square_bonus){
			area_square_bonus = square[idx];
            area_square_bonus_idx = idx;
		}

		// x < 7 and x > 0 keep the side neighbours in the same row, and idx + 8 < MAX_BLOCK keeps
		// the lower neighbour on the board.
		int x = idx % 8;

		if(x < 7 && b_type == data[idx+1]) findArea_atLast(idx+1);
		if(x > 0 && b_type == data[idx-1]) findArea_atLast(idx-1);
		if(idx+8 < MAX_BLOCK && b_type == data[idx+8]) findArea_atLast(idx+8);
		if(idx > 8 && b_type == data[idx-8]) findArea_atLast(idx-8);		
	}
	
	/**
	 * Each tick, on the Handler's thread, turns the cells flashed in the last tick into
	 * locked_block, moves to the next unscored cell, and flashes and scores that cell's whole
	 * area. A tick does nothing unless the game is completed and not paused, and the sweep stops
	 * when no unscored cell remains.
	 */
	private void showAnimationAtCalc(){
		boolean is_background = true;

        handler_calc = new Handler();
        timer_calc = new Timer(is_background);
        TimerTask task = new TimerTask(){
            @Override
            public void run() {
                handler_calc.post(new Runnable() {
                    @Override
                    public void run() {
                    	if(pause || !completed) return;

                    	// Locks the previous area. locked_block was set to its colour plus
                    	// LOCKED_BLOCK, so each colour gets its own locked value.
                    	for(int i = 0; i < MAX_BLOCK; i++){
                    		if(data[i] == FLASH_BLOCK || data[i] == SQUARE_BLOCK){
                    			data[i] = locked_block;
                    		}
                    	}
                    	
                    	invalidate();

                        if(calc_block_idx >= MAX_BLOCK){
                        	stopAnimationAtCalc();
                            return;
	                    }
                        
                        // Skips the hole and cells already scored. calc_block_idx is not advanced
                        // past the cell just scored; on the next tick that cell is locked, and
                        // this loop steps over it.
                        while(data[calc_block_idx] == FREE_SPACE || data[calc_block_idx] >= LOCKED_BLOCK || data[calc_block_idx] == FLASH_BLOCK || data[calc_block_idx] == SQUARE_BLOCK){
                            if(calc_block_idx >= 79){
        	                	stopAnimationAtCalc();
        	                    return;
                            }else{
	                            calc_block_idx++;
                            }
                        }
                        
                        area_square_bonus = 1;
                        area_square_bonus_idx = -1;
                        area_block_count = 0;
                        area_block_points = 0;
                        
                        locked_block = data[calc_block_idx] + LOCKED_BLOCK;

                        findArea_atLast(calc_block_idx);
                        // A single cell scores nothing. An area of n cells gives n * BLOCK_POINTS
                        // * (1 + n/10), truncated, so 5 cells give 7.5 times BLOCK_POINTS.
                        if(area_block_count > 1){
                        	area_block_points = area_block_count * BLOCK_POINTS;
                        	area_block_points = (int) (area_block_points*(1 + area_block_count*0.1f));
                        }
                        
                        data[calc_block_idx] = FLASH_BLOCK;
                        
                        // When the area contains a square of side 2 or more, the area points are
                        // multiplied by that side and the square bonus effect starts; otherwise
                        // only the point sound plays. For example, a 10-cell area containing a 3
                        // by 3 square scores 3 times its area points.
                        if(area_square_bonus > 1){
                            SquareBonusAnim sq = new SquareBonusAnim(area_square_bonus_idx, area_square_bonus);
                            sqBonusAnim.add(sq);
                        }else{
                        	Global.playSound(sId_ADD_POINT);
                        }                        
                        
                        score = score + area_block_points*area_square_bonus;
                        activity.setScore(score);
                        
                        invalidate();
                    }
                });                               
            }
        };

        timer_calc.scheduleAtFixedRate(task, 1, INTERVAL_CALC);
        
        running_timer[1] = true;
	}
	
	/**
	 * Ends the sweep and totals the game. block_points is the whole running score from areas,
	 * squares and clock items, and the final score adds the time bonus. The total is saved to the
	 * mode's score table, whose top entry becomes best_score. A time bonus then plays its
	 * animation before the result; otherwise the result is shown at once.
	 */
	private void stopAnimationAtCalc(){
        if(timer_calc != null){
            timer_calc.cancel();
            timer_calc.purge();
            timer_calc = null;
        }

        running_timer[1] = false;

        Global.block_points = score;
        Global.score = Global.block_points + Global.time_bonus;
        Global.score_mode0.setScore(Global.score, getContext());
        Global.best_score = Global.score_mode0.getScore(0);

        for(int i=0; i<sqBonusAnim.size(); i++){
            if(sqBonusAnim.get(i).isEnded()) sqBonusAnim.remove(i);
        }

        if(Global.time_bonus > 0){
            timeBonusAnim = new TimeBonusAnim();
            Global.playSound(sId_TIME_BONUS);
        }else{
            activity.showResult();
        }
	}

	/**
	 * Stops both timers and drops the bitmap references. drawBlocks returns early once image is
	 * null.
	 */
	public void destroy(){
		stopTimer();

		running_timer[0] = false;
		running_timer[1] = false;
        image = null;
        image_clock = null;
        image_get_clock = null;
        image_sq_bonus = null;
        image_block_pattern = null;
        image_empty = null;
        System.gc();
	}

	/**
	 * Stops the timers and deals a new board. initialize leaves game_start_time at 0 with no timer
	 * running, so play starts only on the next startGame.
	 */
	public void retryGame(){
		stopTimer();
		
		running_timer[0] = false;
        running_timer[1] = false;
		
		activity.setTime(TIME_LIMIT);
		
		initialize();
	}

	/**
	 * Runs when a collected clock's flight lands. It adds TIME_ITEM_ADD_TIME to the time left,
	 * capped at TIME_LIMIT_MAX_MODE0, adds TIME_ITEM_BONUS points, and may lay two new clocks.
	 */
	private void addBonusTime(){
		activity.showClockImage();
		
        Global.playSound(sId_GET_ITEM);
        
        long time = System.currentTimeMillis() - game_start_time;
        // At the cap, resetting both remaining_time and game_start_time makes the time left
        // exactly the maximum, measured from now.
        if(remaining_time - time + TIME_ITEM_ADD_TIME > TIME_LIMIT_MAX_MODE0){
        	 remaining_time = TIME_LIMIT_MAX_MODE0;
        	 game_start_time = System.currentTimeMillis();
        }else{
        	 remaining_time += TIME_ITEM_ADD_TIME;
        }     
        score = score + TIME_ITEM_BONUS;
        activity.setScore(score);
        
        // New clocks appear only while fewer than four have been taken. At most four can be
        // collected, which keeps NUMBER_ITEM_CLOCK - number_of_clock from going negative.
        if(number_of_clock < NUMBER_ITEM_CLOCK){
        	for(int i = 0; i < 2; i++){
            	int p = random.nextInt(MAX_BLOCK);
            	if(item_clock[p] || data[p] == FREE_SPACE){
            		i--;
            		continue;
            	}else{
            		item_clock[p] = true;
            		if(existsPairClock()){
            			// a pair was collected, so start placing again
            			i = -1;
            		}
            	}
            }
        }

        // Tells the activity how many clocks are still unused. Clearing getClockAnim stops the
        // flight from being drawn.
        activity.consumeItem(NUMBER_ITEM_CLOCK - number_of_clock);
        getClockAnim = null;
        
        invalidate();  
	}
	
	/**
	 * Created by searchSquare for each square of side 2 or more. The constructor scores the square
	 * only when none of its cells has scored before, marking all of them in data_empty. A square
	 * that has already scored gets a counter past MAX_COUNT, so it ends at once. Each draw raises
	 * the image 5 pixels and fades it.
	 */
	private class SquareAnim{
	    int x;
	    int y;
	    int type;
	    int src_x;
	    int counter;
	    final int MAX_COUNT = 20;
	    int alpha;
	    int bonus;

	    SquareAnim(int idx, int val){
            x = (getWidth() - FIELD_WIDTH) / 2 + idx % 8 * BLOCK_WIDTH;
            y = idx / 8 * BLOCK_HEIGHT;
            type = data[idx];
            src_x = type * BLOCK_WIDTH;
            counter = 0;
            alpha = 255;
	        bonus = val;
            boolean flg = true;
	    	
            for(int j = 0; j < val; j++){
                for(int i = 0; i < val; i++){
                    // idx + i + j * 8 walks val columns by val rows starting from the square's
                    // top-left cell.
                    if(data_empty[idx + i + j * 8]) flg = false;
                }
            }            

            if(flg){        	
        		for(int j = 0; j < val; j++){
        			for(int i = 0; i < val; i++){            		
		        		data_empty[idx + i + j * 8] = true;		        		
        			}
        		}
        		
        		Global.playSound(sId_SQ_BONUS);
        		// For example, a 3 by 3 square adds 9 * SQUARE_POINT to the score and 9 to the
        		// pattern cell count.
        		score = score + SQUARE_POINT*val*val;
        		activity.setScore(score);
        		count_block_pattern += val*val;
        	}else{
        		counter = MAX_COUNT + 1;
        	}
        }

        void draw(Canvas canvas){
            if(counter > MAX_COUNT) return;

            Paint mPaint = new Paint();

            if(alpha < 0) alpha = 0;
            mPaint.setAlpha(alpha);
            // 255/20 is 12 in integer division, so alpha is 15 on the last of the 21 frames drawn
            // before isEnded turns true.
            alpha-= 255/MAX_COUNT;

            canvas.drawBitmap(image_block_pattern, new Rect(src_x, 0, src_x + BLOCK_WIDTH, BLOCK_HEIGHT), new Rect(x, y, x + BLOCK_WIDTH * bonus, y + BLOCK_HEIGHT * bonus), mPaint);
            y -= 5;

            counter++;
        }
        
        boolean isEnded(){
        	return counter > MAX_COUNT;
        }

	}

    /**
     * Created during the final sweep. The constructor marks the square's val by val cells as
     * SQUARE_BLOCK, so the next tick locks them along with the rest of the area. The frame is
     * chosen by size, with side 2 using the first of the five frames.
     */
    private class SquareBonusAnim{
        int x;
        int y;
        int src_x;
        int counter;
        final int MAX_COUNT = 20;
        int alpha;
        int bonus;

        SquareBonusAnim(int idx, int val){
            // Starts at the middle of the square's top-left cell and is drawn val - 1 cells wide.
            x = (getWidth() - FIELD_WIDTH) / 2 + idx % 8 * BLOCK_WIDTH + BLOCK_WIDTH /2;
            y = idx / 8 * BLOCK_HEIGHT + BLOCK_HEIGHT /2;            
            src_x = (val-2)*BLOCK_WIDTH;
            counter = 0;
            alpha = 255;
            bonus = val;
            
    		for(int j = 0; j < val; j++){
    			for(int i = 0; i < val; i++){            		
	        		data[idx + j + i * 8] = SQUARE_BLOCK;		        		
    			}
    		}
            
            Global.playSound(sId_SQ_BONUS);
        }

        void draw(Canvas canvas){
            if(counter > MAX_COUNT) return;

            Paint mPaint = new Paint();

            if(alpha < 0) alpha = 0;
            mPaint.setAlpha(alpha);
            alpha-= 255/MAX_COUNT;

            canvas.drawBitmap(image_sq_bonus, new Rect(src_x, 0, src_x + BLOCK_WIDTH, BLOCK_HEIGHT), new Rect(x, y, x + BLOCK_WIDTH*(bonus-1), y + BLOCK_HEIGHT*(bonus-1)), mPaint);
            y -= 5;

            counter++;
        }
        
        boolean isEnded(){
        	return counter > MAX_COUNT;
        }
    }
    
    /**
     * Shown once after the sweep when there is a time bonus. counter starts at 70 and drops once
     * per draw, ending after 71 draws. Below 60, each multiple of 7 (56, 49 ... 0) counts one more
     * unused clock into the shown score and switches off its icon, until NUMBER_ITEM_CLOCK is
     * reached. When counter reaches 30, the shown score is set to the final total and the shown
     * time to 0.
     */
    private class TimeBonusAnim{
        int x;
        int y;
        final int delta_y = 1;
        int counter;
        int alpha;
        /**
         * Clocks collected during play, captured at creation, so the shown score adds only the
         * clocks this animation counts.
         */
        final int used_clock = number_of_clock;

        TimeBonusAnim(){        	
            alpha = 255;
            counter = 70;
	        x = (getWidth() - image_time_bonus.getWidth()) / 2;
            y = getHeight() / 2 - image_time_bonus.getHeight();
        }

        void draw(Canvas canvas){            
            Paint mPaint = new Paint();
            
            mPaint.setAlpha(alpha);
            
            canvas.drawBitmap(image_time_bonus, new Rect(0, 0, image_time_bonus.getWidth(), image_time_bonus.getHeight()), new Rect(x, y, x + image_time_bonus.getWidth(), y + image_time_bonus.getHeight()), mPaint);
            
            // Alpha drops by 5 and the image rises 1 pixel per draw, reaching full transparency
            // after 51 draws.
            if(alpha > 0){
            	alpha -= 5;
            	y -= delta_y;
            }
            if(alpha < 0) alpha = 0;
            
            if(counter >= 0){
            	if((counter < 60)&&(counter%7 == 0)&&number_of_clock < NUMBER_ITEM_CLOCK){
            		number_of_clock++;
                    activity.setScore(score+TIME_ITEM_REST_BONUS*(number_of_clock - used_clock));
            		Global.playSound(sId_TIME_ITEM);
            		activity.turnoffClock(NUMBER_ITEM_CLOCK - number_of_clock);
            	}
            	counter--;
            	if(counter == 30){
            		activity.setScore(Global.score);
            		activity.setTime(0);
            	}
            }
        }
        
        boolean isEnded(){
        	return counter < 0;
        }
    }
    
    /**
     * Flight of a collected clock pair from its cell to the bottom centre of the view, cycling
     * through four frames. delta_y is fixed by the start row: 22 pixels per frame from row 0, down
     * to 4 from row 9. delta_x is re-aimed each frame so that x approaches dst_x as y reaches
     * dst_y, using integer pixel steps.
     */
    private class GetClockAnim{
        int dst_x;
        int dst_y;
        int x;
        int y;
        int delta_x;
        int delta_y;
        int image_x;
        
        GetClockAnim(int idx){
        	dst_x = (getWidth() - BLOCK_WIDTH) / 2;
        	dst_y = getHeight() - BLOCK_HEIGHT;
        	
        	x = (getWidth() - FIELD_WIDTH) / 2 + idx%8*BLOCK_WIDTH;
        	y = idx/8*BLOCK_HEIGHT;
        	
        	delta_y = (10 - idx/8+1)*2;
        	delta_x = (dst_x - x)*delta_y/(dst_y - y);
        	image_x = 0;
        }
        
        void draw(Canvas canvas){
        	canvas.drawBitmap(image_get_clock, new Rect(image_x*BLOCK_WIDTH, 0, image_x*BLOCK_WIDTH + BLOCK_WIDTH, BLOCK_HEIGHT), new Rect(x, y, x + BLOCK_WIDTH, y + BLOCK_HEIGHT), null);
        	
            y += delta_y;
            x += delta_x;
            
        	image_x++;
        	if(image_x == 4) image_x = 0;
        	
        	// Arrival means y has reached dst_y. get_clock prevents a second call, and
        	// addBonusTime drops this object.
        	if(dst_y - y < 1){
        		if(get_clock){
                	get_clock = false;
                    addBonusTime();
                }
        	}else{
        		delta_x = (dst_x - x)*delta_y/(dst_y - y);
        	}
        }
    }
    
    /**
     * Restarts the timers whose flags are still set after stopTimer, creating new Timer and
     * Handler objects.
     */
    public void runTimer(){
    	if(running_timer[0]) runMainTimer();
    	if(running_timer[1]) showAnimationAtCalc();
    }
    
    /**
     * Cancels each timer flagged as running but leaves the flags set, so that runTimer can bring
     * the timers back.
     */
    public void stopTimer(){
    	if(running_timer[0]){
	        if(timer_main != null){
	            timer_main.cancel();
                timer_main.purge();
                timer_main = null;
	        }            
    	}
    	if(running_timer[1]){
	        if(timer_calc != null){
	            timer_calc.cancel();
                timer_calc.purge();
                timer_calc = null;
	        }
    	}
    }

	/**
	 * Banks the time used so far. For example, remaining_time 60000 and a pause 20000 ms after
	 * game_start_time leave 40000. A second call does nothing.
	 */
	public void pause(){
		if(pause) return;
		pause = true;
		stopTimer();
		if(!completed){
			remaining_time -= (System.currentTimeMillis() - game_start_time);
		}
	}
	
	/**
	 * Restarts the countdown from now so paused time is not charged, then restarts the timers that
	 * were running.
	 */
	public void resume(){
		if(!pause) return;
		if(!completed){
			game_start_time = System.currentTimeMillis();
		}
		pause = false;
		runTimer();
		invalidate();
	}

	public boolean isPaused(){
		return pause;
	}

	public boolean isCompleted(){
		return completed;
	}

	/**
	 * Builds a text breakdown of the score from the values stored at finish and the Global totals.
	 * Because detail is a field, each call appends to the text left by earlier calls.
	 */
	public String getDetail(){
		for(int i = 0; i < calc_square.length; i++){
			detail = detail + " (square" + (i+1) + ": " + calc_square[i] + ")\n";
		}
		detail = detail + "-- get pattern:" + count_block_pattern + " * 30" + " (+" + (count_block_pattern * SQUARE_POINT) + ")\n";
		detail = detail + "block_points: " + Global.block_points + "\n";
		detail = detail + "\n";
		detail = detail + "-- click: " + click_bonus + " (+" + (click_bonus ? CLICK_BONUS : 0) + ")\n";
		detail = detail + "-- clock: " + clock_rest + " (+" + (clock_rest * TIME_ITEM_REST_BONUS) + ")\n";
		detail = detail + "time bonus: " + Global.time_bonus + "\n";
		detail = detail + "\n";
		detail = detail + "score: " + Global.score + "\n";
		detail = detail + "\n";

		return detail;
	}

}
