/*
 * Runs one stage of a sliding-block puzzle on an 8-column, 10-row board held in the data array,
 * where one cell is the gap and the others carry color indices plus clock and star flags.
 * initialize builds a random board, and startGame starts an 8 ms countdown timer. Touch drags or
 * keys then shift blocks into the gap through slidePiece, which collects item pairs and
 * re-evaluates squares and goals to enable the activity's complete button. finishGame, reached on
 * timeout or from outside, starts a 100 ms timer that scores one same-color area per tick, and
 * stopAnimationAtCalc totals the result. Timers and input all test the shared pause and completed
 * flags.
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

/**
 * The view implements Config, so the board constants, sound ids and per-stage tables used below
 * come from that interface. Cells are addressed as row * 8 + column throughout.
 */
public class GameViewMode1 extends View implements Config {
	/**
	 * Each strip bitmap holds tiles side by side, one BLOCK_WIDTH wide. Drawing picks a tile by
	 * multiplying its index by BLOCK_WIDTH; for the block strips that index is the cell's value in
	 * data.
	 */
	private Bitmap image;
	private Bitmap image_clock;
	private Bitmap image_get_clock;
	private Bitmap image_sq_bonus;
	private Bitmap image_star;
	private Bitmap image_block_pattern, image_empty, image_highlight, image_e_highlight, image_time_bonus;
	
	/**
	 * These sizes are set once in the constructor from Global.FIELD_WIDTH, before any bitmap is
	 * scaled.
	 */
	int FIELD_WIDTH;
	int FIELD_HEIGHT;
	int BLOCK_WIDTH;
	int BLOCK_HEIGHT;

	private Mode1 activity;
    private String detail = "";
    private int[] calc_square = {0, 0, 0, 0, 0, 0};
    private boolean click_bonus = false, result_star_ok, result_score_ok, result_square_ok, enable_complete;
    private int clock_rest;

    /**
     * This is the number of random cell swaps used to scatter the freshly filled board.
     */
    final int NUMBER_OF_SHUFFLE = 256;
	private Random random = new Random();
	/**
	 * Each cell holds a color index 0 to 4 or FREE_SPACE during play. During the final scoring
	 * pass it also holds the FLASH_BLOCK, SQUARE_BLOCK or LOCKED_BLOCK-based markers.
	 */
	private int[] data = new int[MAX_BLOCK];
	/**
	 * This marks cells already scored as part of a square pattern. Such cells draw from the empty
	 * strip, and they keep SquareAnim from scoring the same cells twice.
	 */
	private boolean[] data_empty = new boolean[MAX_BLOCK];
	private boolean[] item_clock = new boolean[MAX_BLOCK];
	/**
	 * slidePiece sets this flag when a clock pair is taken. GetClockAnim clears it when its sprite
	 * lands, so addBonusTime runs once per pair.
	 */
	private boolean get_clock = false;
	private int number_of_clock = 0;
	private boolean[] star = new boolean[MAX_BLOCK];
	private int number_of_star = 0;
	/**
	 * checkSquare rebuilds this array on each evaluation; it marks cells of areas that currently
	 * satisfy a goal square.
	 */
	private boolean[] data_highlight = new boolean[MAX_BLOCK];
	/**
	 * Goal k asks for a square of side g_sq_size[k] in color g_sq_color[k]. Five slots exist, so a
	 * stage may define at most five goals.
	 */
	int[] g_sq_color = new int[5];
	int[] g_sq_size = new int[5];
	boolean[] g_sq_ok_atLast;
	int g_sq_count;
	private boolean completed = false;
	private boolean pause = false;
	private int score = 0;
	/**
	 * These are working fields for the flood fills. They hold the current area's cell count, its
	 * points, and the side and top-left index of the largest square found inside it.
	 */
	private int area_block_count = 0;
	private int area_block_points = 0;
	private int area_square_bonus, area_square_bonus_idx;
	private int calc_block_idx;
	/**
	 * square[i] is the side of the largest same-colored square whose top-left cell is i; 1 means
	 * no square starts there.
	 */
	private int[] square = new int[MAX_BLOCK];
	private boolean exists_square = false;
	/**
	 * Slot 0 is the main countdown timer and slot 1 is the scoring timer. stopTimer leaves these
	 * flags set so that runTimer can restart exactly the timers that were running.
	 */
	private boolean[] running_timer = new boolean[2];
	private int touchX, touchY, freeX, freeY;
	int get_clock_idx;
	/**
	 * A value of 0 means the countdown has not started, and setTime then does nothing.
	 */
	private long game_start_time;
	private final long TIME_INTERVAL_COUNT_DOWN = 8;
	/**
	 * This holds the milliseconds left as measured from game_start_time. pause folds elapsed time
	 * into it, and addBonusTime extends it.
	 */
	private long remaining_time = stage_TIME_LIMIT[Global.stage];
	final int INTERVAL_CALC = 100;
	/**
	 * This counts the cells scored in square patterns during play; finishGame multiplies the time
	 * bonus by it.
	 */
	private int count_block_pattern = 0;
	int[] get_star_idx = new int[2];

    /* touch */
    private int s_touchX = 0, s_touchY = 0, e_touchX = 0, e_touchY = 0, slide_x, slide_y, slide_xsum = 0, slide_ysum = 0, mode = -1;
    /**
     * drawBlocks sets this flag after it commits a drag. It stays set until ACTION_UP, so the rest
     * of that gesture is ignored.
     */
    private boolean reach_flg = false;
    /* highlight */
    private int[] data_check = new int[MAX_BLOCK];
    /**
     * During scoring this holds the value written over the previous area's markers: that area's
     * color plus LOCKED_BLOCK, or -1 before the first area.
     */
    int locked_block;

    Timer timer_main, timer_calc;
	Handler handler_main, handler_calc;

    private GetClockAnim getClockAnim;
    private ArrayList<GetStarAnim> getStarAnim;
    private TimeBonusAnim timeBonusAnim;
    private ArrayList<SquareBonusAnim> sqBonusAnim = new ArrayList<SquareBonusAnim>();
    private ArrayList<SquareAnim> squareAnim = new ArrayList<SquareAnim>();

	/**
	 * Every strip is scaled so that its tiles are exactly one block in size, which keeps the
	 * tile-index arithmetic in the draw code valid. The method therefore needs BLOCK_WIDTH and
	 * BLOCK_HEIGHT set first.
	 */
	public void loadPicture(Context context) {
		Resources res = context.getResources();
		image = BitmapFactory.decodeResource(res, R.drawable.blocks);
		image = Bitmap.createScaledBitmap(image, BLOCK_WIDTH * BLOCKS, BLOCK_HEIGHT, true);
		image_clock = BitmapFactory.decodeResource(res, R.drawable.clock);
		image_clock = Bitmap.createScaledBitmap(image_clock, BLOCK_WIDTH, BLOCK_HEIGHT, true);
		image_get_clock = BitmapFactory.decodeResource(res, R.drawable.clock_anim);
		// This strip has four frames, matching GetClockAnim's image_x cycle of 0 to 3.
		image_get_clock = Bitmap.createScaledBitmap(image_get_clock, BLOCK_WIDTH * 4, BLOCK_HEIGHT, true);
		image_star = BitmapFactory.decodeResource(res, R.drawable.star);
		image_star = Bitmap.createScaledBitmap(image_star, BLOCK_WIDTH, BLOCK_HEIGHT, true);
		image_sq_bonus = BitmapFactory.decodeResource(res, R.drawable.bonus);
		// This strip has five frames. SquareBonusAnim reads frame (side - 2), so a 2x2 square uses
		// frame 0.
		image_sq_bonus = Bitmap.createScaledBitmap(image_sq_bonus, BLOCK_WIDTH * 5, BLOCK_HEIGHT, true);
		image_block_pattern = BitmapFactory.decodeResource(res, R.drawable.block_pattern);
		image_block_pattern = Bitmap.createScaledBitmap(image_block_pattern, BLOCK_WIDTH * 5, BLOCK_HEIGHT, true);
		image_empty = BitmapFactory.decodeResource(res, R.drawable.blocks_empty);
		image_empty = Bitmap.createScaledBitmap(image_empty, BLOCK_WIDTH * BLOCKS, BLOCK_HEIGHT, true);
		image_highlight = BitmapFactory.decodeResource(res, R.drawable.blocks_highlight);
		image_highlight = Bitmap.createScaledBitmap(image_highlight, BLOCK_WIDTH * 5, BLOCK_HEIGHT, true);
		image_e_highlight = BitmapFactory.decodeResource(res, R.drawable.blocks_highlight_empty);
		image_e_highlight = Bitmap.createScaledBitmap(image_e_highlight, BLOCK_WIDTH * 5, BLOCK_HEIGHT, true);
		image_time_bonus = BitmapFactory.decodeResource(res, R.drawable.time_bonus);
		image_time_bonus = Bitmap.createScaledBitmap(image_time_bonus, BLOCK_WIDTH * 5, BLOCK_HEIGHT, true);
	}
	
	/**
	 * The context must be a Mode1 activity, because the cast fails otherwise and many calls report
	 * back to it.
	 */
	public GameViewMode1(Context context) {
		super(context);
        activity = (Mode1)context;
		
		// initialize constant
		FIELD_WIDTH = Global.FIELD_WIDTH;
		// The field is 1.25 times as tall as it is wide; for example, a FIELD_WIDTH of 640 gives a
		// FIELD_HEIGHT of 800.
		FIELD_HEIGHT = (int)(FIELD_WIDTH * 1.25);
		BLOCK_WIDTH = FIELD_WIDTH / X_SIZE;
		BLOCK_HEIGHT = FIELD_HEIGHT / Y_SIZE;
		
		// load bitmap data
		loadPicture(getContext());
		initialize();
	}

	/**
	 * The XML constructors delegate to the single-argument one and ignore the attributes.
	 */
	public GameViewMode1(Context context, AttributeSet attrs) {
		this(context);
	}

	public GameViewMode1(Context context, AttributeSet attrs, int defStyle) {
		this(context);
	}

	/**
	 * This resets the score globals and all per-game state, then builds a random board. It is used
	 * both at construction and by retryGame. It does not start the countdown timer.
	 */
	protected void initialize() {
		// BGカラー（黒）
		setBackgroundColor(Color.BLACK);
		setFocusable(true);
		setFocusableInTouchMode(true);

        Global.score = 0;
        Global.remaining_time = 0;
        Global.time_bonus = 0;
        Global.block_points = 0;
        Global.clear_level = -1;

        Global.best_score = Global.score_mode1.getScore(Global.stage);
        activity.setScore(0);

        result_star_ok = false;
        result_score_ok = false;
        result_square_ok = false;
        enable_complete = false;
        completed = false;
        pause = false;
        get_clock = false;
        game_start_time = 0;
        remaining_time = stage_TIME_LIMIT[Global.stage];
        number_of_clock = 0;
        number_of_star = 0;
        count_block_pattern = 0;
        score = 0;
        getClockAnim = null;
        getStarAnim = new ArrayList<GetStarAnim>();
		
		for (int i = 0; i < running_timer.length; i++) {
			running_timer[i] = false;
		}

		// initialize data
		for (int i = 0; i < MAX_BLOCK; i++) {
			data[i] = FREE_SPACE;
			data_empty[i] = false;
            data_highlight[i] = false;
			item_clock[i] = false;
			star[i] = false;
		}

		// shuffle colors
		int[] g_color = {0, 1, 2, 3, 4};
		for (int i = 0; i < 99; i++) {
			int a = random.nextInt(5);
			int b = random.nextInt(5);
			int data_tmp;
			data_tmp = g_color[a];
			g_color[a] = g_color[b];
			g_color[b] = data_tmp;
		}

        // set goal squares by color
		int minimum_blocks[] = new int[5];
		int g = 0, count = 0;
		// Size k + 2 covers sides 2 to 5. Each goal takes the next color from the permutation and
		// raises that color's cell minimum by the square's area; for example, one 3x3 goal in
		// color 2 requires at least 9 cells of color 2.
		for (int k = 0; k < 4; k++) {
			for (int i = 0; i < stage_NEED_SQUARES[Global.stage][k]; i++) {
				g_sq_color[g] = g_color[count];
				g_sq_size[g] = k + 2;
				String id = "g_sq_" + g;
                String image_id = "sq" + (k + 2) + "_block" + g_sq_color[g];
				// The goal's view id "g_sq_<g>" and its drawable "sq<size>_block<color>" are both
				// looked up by name in defPackage.
				activity.setGoalSquare(getResources().getIdentifier(id, "id", defPackage),
                                       getResources().getIdentifier(image_id, "drawable", defPackage));
				minimum_blocks[g_sq_color[g]] += (k + 2) * (k + 2);
				g++;
				count++;
			}
		}
		g_sq_count = g;

        // results of goal squares
        if (g > 0) {
            // The array stays null when the stage has no goals, so every read of it is guarded by
            // g_sq_count > 0.
            g_sq_ok_atLast = new boolean[g];
        }
		for (int i = 0; i < 5; i++) {
			if (minimum_blocks[i] < MIN_BLOCKS_MODE1) {
				 minimum_blocks[i] = MIN_BLOCKS_MODE1;
			}
		}

		// create numbers to map color all clusters
		int[] a = new int[6];
        while (true) {
            int comp = 0;

			while (comp == 0) {
				// starting index, and ending index = 0, n
				a = new int[6];
				a[0] = 0;
				a[5] = 79;
				boolean[] check = new boolean[MAX_BLOCK];
				check[0] = true;
				check[79] = true;

                for (int i = 1; i < 5; i++) {
                    a[i] = random.nextInt(78) + 1;
                    while (check[a[i]]) a[i] = random.nextInt(78) + 1;
                    check[a[i]] = true;
                }

                // An exchange sort puts the four random cuts in ascending order, so that
                // neighboring differences give run lengths.
                for (int i = 1; i < 4; i++)
                    for (int j = i + 1; j < 5; j++)
                        if (a[i] > a[j]) {
                            int a_tmp;
                            a_tmp = a[i];
                            a[i] = a[j];
                            a[j] = a_tmp;
                        }
                comp = 1;

                for (int i = 0; i < 5; i++) {
                    if (a[i+1] - a[i] < minimum_blocks[i]) {
                        comp = 0;
                        break;
                    }
                }
            }

			// fill color to data
			data[79] = FREE_SPACE;
			for (int i = 0, count2 = 0; i < 5; i++) {
				for (int j = 0; j < a[i + 1] - a[i]; j++) {
					data[count2] = i;
					count2++;
				}
			}
	
			// block shuffle
			for (int k = 0; k < NUMBER_OF_SHUFFLE; k++) {
				int n1 = random.nextInt(MAX_BLOCK);
				int n2 = random.nextInt(MAX_BLOCK);
				int data_tmp;
				data_tmp = data[n1];
				data[n1] = data[n2];
				data[n2] = data_tmp;
			}
	
			// place item(clock); a pair restarts the placement
			for (int k = 0; k < 2; k++) {
				int p;
				while (true) {
					p = random.nextInt(MAX_BLOCK);
					if (!item_clock[p] && data[p] != FREE_SPACE) break;
				}
				item_clock[p] = true;
				if (existsPairClock()) {
					k = -1;
					continue;
				}
			}
	
			// place star; a pair takes back one count
			for (int k = 0; k < stage_NEED_STAR[Global.stage]; k++) {
				int p;
				while (true) {
					p = random.nextInt(MAX_BLOCK);
					if (!star[p] && data[p] != FREE_SPACE && !item_clock[p]) break;
				}
				star[p] = true;
				if (existsPairStar()) {
					k -= 2;
					continue;
				}
			}
            // The outer loop always runs once and breaks here.
            invalidate();
            break;
		}
	}
	
	/**
	 * The countdown starts here, and the opening board is evaluated so that squares already
	 * present are scored and highlighted. When the stage has no goal squares, enable_complete
	 * keeps its false value from initialize.
	 */
	public void startGame() {
		runMainTimer();
		game_start_time = System.currentTimeMillis();
		searchSquare();

        if (g_sq_count > 0) {
            if (exists_square) {
                checkSquare();
            } else {
                enable_complete = false;
            }
        }

        if (enable_complete) {
            Global.playSound(sId_CONDITION);
            activity.setEnabledButton(true);
        }
	}

	/**
	 * The TimerTask runs on a timer thread. Posting through a Handler created by the caller moves
	 * setTime and invalidate onto that caller's thread. Each tick also redraws, and that redraw
	 * drives every animation step.
	 */
	private void runMainTimer() {
		handler_main = new Handler();
		timer_main = new Timer(true);
		TimerTask task_main = new TimerTask() {
			public void run() {			
				handler_main.post(new Runnable() {
					public void run() {
						if (pause) return;
						if (!completed) setTime();
						invalidate();
					}
				});
			}
		};
		// The first run comes after 1 ms and the task then repeats every 8 ms.
		timer_main.scheduleAtFixedRate(task_main, 1, TIME_INTERVAL_COUNT_DOWN);
		running_timer[0] = true;
	}
	
	/**
	 * The board is drawn first, and a paused game shows only the board. Each draw call advances
	 * its animations by one step, so animation speed follows the redraw rate. Once the time-bonus
	 * animation ends, the result dialog is shown from here.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		drawBlocks(canvas);
		if (pause) return;
			
		if (completed) {
			// show square animation
			for (int i = 0; i < sqBonusAnim.size(); i++) {
				sqBonusAnim.get(i).draw(canvas);
				
				if (sqBonusAnim.get(i).isEnded())
					sqBonusAnim.remove(i);
			}
			
			// show bonus time
			if (timeBonusAnim != null) {
				if (timeBonusAnim.isEnded()) {
					timeBonusAnim = null;
					// show dialog
                    activity.showResult(result_score_ok, result_star_ok, result_square_ok);
				} else timeBonusAnim.draw(canvas);
			}
		} else {
			// show clock animation
			if (getClockAnim != null)
				getClockAnim.draw(canvas);
			
			// show star animation
			for (int i = 0; i < getStarAnim.size(); i++) {
				getStarAnim.get(i).draw(canvas);

				if (getStarAnim.get(i).isEnded())
					getStarAnim.remove(i);
			}

			// show rect animation
			for (int i = 0; i < squareAnim.size(); i++) {
				squareAnim.get(i).draw(canvas);

				if (squareAnim.get(i).isEnded())
					squareAnim.remove(i);
			}
		}
	}

	/**
	 * Touches are converted to cells using the same horizontal centering offset that drawBlocks
	 * applies. Every event triggers a redraw, because the drag itself is rendered and committed in
	 * drawBlocks.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
			if (!completed && !pause) {
                s_touchX = s_touchY = e_touchX = e_touchY = 0;
				s_touchX = (int) (event.getX());
				s_touchY = (int) (event.getY());
				// onDraw function considered offset
				touchX = (int)((event.getX() - ((getWidth() - FIELD_WIDTH) / 2)) / BLOCK_WIDTH);
				touchY = (int)(event.getY() / BLOCK_HEIGHT);
				// Touches outside the board are consumed without starting a drag.
				if (touchX < 0 || X_SIZE <= touchX) return true;
				if (touchY < 0 || Y_SIZE <= touchY) return true;

				freeX = 0;
				freeY = 0;
				for (int k = 0; k < MAX_BLOCK; k++) {
					if (data[k] == FREE_SPACE) {
						freeX = k % 8;
						freeY = k / 8;
						break;
					}
				}

				// A drag only starts when the touched cell shares a row or column with the gap.
				// Touching below the gap selects DPAD_UP, because the blocks between them move up
				// into the gap; a touch to the right selects DPAD_LEFT. Touching the gap itself
				// leaves mode unchanged.
				if (touchX == freeX) {
					if (freeY < touchY) mode = KeyEvent.KEYCODE_DPAD_UP;
					else if (freeY > touchY) mode = KeyEvent.KEYCODE_DPAD_DOWN;
				} else if (touchY == freeY) {
					if (freeX < touchX) mode = KeyEvent.KEYCODE_DPAD_LEFT;
					else if (freeX > touchX) mode = KeyEvent.KEYCODE_DPAD_RIGHT;
				}
			}
			break;

			// Lifting the finger cancels any partial drag and clears reach_flg, which allows the
			// next gesture.
			case MotionEvent.ACTION_UP :
			if (!completed) {
                s_touchX = s_touchY = e_touchX = e_touchY = 0;
                slide_x = slide_y = slide_xsum = slide_ysum = 0;
				mode = -1;
				reach_flg = false;
			}
			break;

			// The per-event delta is clamped to one block. It is then added to the running sum
			// only while that sum is within one block of zero, so the sum stops growing after it
			// passes a full block. For example, with 80-px blocks, moves of +30 and then +60 give
			// a sum of 90, which drawBlocks treats as a completed slide.
			case MotionEvent.ACTION_MOVE :
            if (!completed && !pause) {
				e_touchX = (int)(event.getX());
                e_touchY = (int)(event.getY());
                slide_x = e_touchX - s_touchX;
                slide_y = s_touchY - e_touchY;
				if(getslide_x() > BLOCK_WIDTH)  slide_x = BLOCK_WIDTH;
				if(getslide_x() < -BLOCK_WIDTH) slide_x = -BLOCK_WIDTH;
				if(getslide_y() > BLOCK_HEIGHT) slide_y = BLOCK_HEIGHT;
				if(getslide_y() < -BLOCK_HEIGHT) slide_y = -BLOCK_HEIGHT;
				if((getslide_xsum() <= BLOCK_WIDTH && getslide_xsum() >= 0) ||
						(getslide_xsum() <= 0 && getslide_xsum() >= -BLOCK_WIDTH))
						slide_xsum = getslide_xsum() + getslide_x();
				if((getslide_ysum() >= 0 && getslide_ysum() <= BLOCK_HEIGHT) ||
						(getslide_ysum() <= 0 && getslide_ysum() >= -BLOCK_HEIGHT))
						slide_ysum = getslide_ysum() + getslide_y();
				s_touchX = e_touchX;
				s_touchY = e_touchY;
				// After drawBlocks has committed a slide, each further move in the same gesture is
				// zeroed here until the finger lifts.
				if(getreach_flg()) {
                    s_touchX = s_touchY = e_touchX = e_touchY = 0;
                    slide_x = slide_y = slide_xsum = slide_ysum = 0;
					mode = -1;
				}
            }
			break;
		}
		invalidate();
		return true;
	}
    // key event
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (pause || completed) return false;
		
		// move flick block
		slidePiece(keyCode);
		
		invalidate();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The key names the direction a block moves into the gap. UP pulls the block below the gap up
	 * into it, and LEFT pulls the block on its right. The row and column checks drop moves that
	 * would leave the 8x10 board. A moved block carries its empty, clock and star flags, and the
	 * flags of the vacated cell are cleared.
	 */
	private void slidePiece(int keyCode) {
		// swap with blank (empty or free space)
		int p = 0;
		while (p < MAX_BLOCK && data[p] != FREE_SPACE) p++;
		
		int p_swap = -1;

		if (keyCode == KeyEvent.KEYCODE_DPAD_UP && p / 8 < 9) 			p_swap = p + 8;
		else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && p / 8 > 0) 	p_swap = p - 8;
		else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && p % 8 < 7) 	p_swap = p + 1;
		else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && p % 8 > 0) 	p_swap = p - 1;

		if (p_swap > -1) {
			data[p] = data[p_swap];
			data[p_swap] = FREE_SPACE;
			data_empty[p] = data_empty[p_swap];
			data_empty[p_swap] = false;
			item_clock[p] = item_clock[p_swap];
			item_clock[p_swap] = false;
			star[p] = star[p_swap];
			star[p_swap] = false;
        } 		

		// check get item(clock)
		if (existsPairClock()) {
			get_clock = true;
			number_of_clock++;
			getClockAnim = new GetClockAnim(get_clock_idx);
		}

        // enable_complete is recomputed on every move: it starts true, and unmet stars or unmet
        // goal squares clear it. The previous value is used only to play a sound when the state
        // flips.
        boolean enabled_before = enable_complete;
        enable_complete = true;
		// check get item(star)
		if (number_of_star < stage_NEED_STAR[Global.stage]) {
			if (existsPairStar()) {
				number_of_star += 2;
				activity.setTarget(number_of_star);
				GetStarAnim s_ani = new GetStarAnim(get_star_idx[0], get_star_idx[1]);
				getStarAnim.add(s_ani);
                if (number_of_star < stage_NEED_STAR[Global.stage]) enable_complete = false;
	   		} else enable_complete = false;
		}

        // search square
        searchSquare();
        if (g_sq_count > 0) {
            if (exists_square) {
                checkSquare();
            } else {
                enable_complete = false;
            }
        }

        if (!enabled_before && enable_complete) Global.playSound(sId_CONDITION);
        if (enabled_before && !enable_complete) Global.playSound(sId_CONDITION_NG);
        activity.setEnabledButton(enable_complete);
	}

	/**
	 * Each colored cell is drawn as a black outline plus its tile, with a clock or star overlaid.
	 * During a drag, cells on the line between the touched cell and the gap are drawn shifted by
	 * the drag sum. When that sum reaches a full block, the move is committed here by calling
	 * slidePiece once for each cell of distance. The sums are then zeroed, so later cells in this
	 * same loop do not commit again.
	 */
	public void drawBlocks(Canvas canvas) {
		if (image == null) return;
		if(image_empty == null) return;
			
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		final Rect rect1 = new Rect(0, 0, getWidth(), getHeight());
		canvas.drawRect(rect1, paint);

		// The board is centered horizontally, and onTouchEvent and the animations reuse the same
		// offset.
		final int offset = (getWidth() - FIELD_WIDTH) / 2;

		for (int i = 0; i < MAX_BLOCK; i++) {
			final int blocknumber = data[i];
			final int x = i % 8;
			final int y = i / 8;
			paint.setColor(Color.argb(255, 0, 0, 0));
			paint.setStyle(Paint.Style.STROKE);
			if (data[i] == FREE_SPACE) continue;

			// The index range limits the cells to those between the gap and the touched cell. The
			// listed +8 steps limit them to the gap's column, so only that column segment moves.
			if (getmode() == KeyEvent.KEYCODE_DPAD_UP) {											//下いき
				if (i <= gettouchY() * 8 + gettouchX() && i > getfreeY() * 8 + getfreeX()
					&& (i == getfreeY() * 8 + getfreeX() + 8 ||										//渡すブロック以外
					 i == getfreeY() * 8 + getfreeX() + 16 ||
					 i == getfreeY() * 8 + getfreeX() + 24 ||
					 i == getfreeY() * 8 + getfreeX() + 32 ||
					 i == getfreeY() * 8 + getfreeX() + 40 ||
					 i == getfreeY() * 8 + getfreeX() + 48 ||
					 i == getfreeY() * 8 + getfreeX() + 56 ||
					 i == getfreeY() * 8 + getfreeX() + 64 ||
					 i == getfreeY() * 8 + getfreeX() + 72) && getslide_ysum() <= BLOCK_HEIGHT && getslide_ysum() >= 0) {

                    Bitmap im = image;
                    // A highlight takes priority over the scored-empty look, and after completion
                    // the plain or empty strip is always used.
                    if(!completed && data_highlight[i]) {
                        if(data_empty[i]) im = image_e_highlight;
                        else im = image_highlight;
                    } else{
                        if(data_empty[i]) im = image_empty;
                    }
					canvas.drawRect(new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT - getslide_ysum(), (x + 1) * BLOCK_WIDTH + offset, (y + 1) * BLOCK_HEIGHT - getslide_ysum()), paint);
					canvas.drawBitmap(im, new Rect(blocknumber * BLOCK_WIDTH, 0 * BLOCK_HEIGHT, (blocknumber + 1) * BLOCK_WIDTH, (0 + 1) * BLOCK_HEIGHT),
							new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT - getslide_ysum(), (x + 1) * BLOCK_WIDTH + offset, (y + 1) * BLOCK_HEIGHT - getslide_ysum()), null);
					if (item_clock[i]) {
						canvas.drawBitmap(image_clock, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT),
								new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT - getslide_ysum(), (x + 1) * BLOCK_WIDTH + offset, (y + 1) * BLOCK_HEIGHT - getslide_ysum()), null);
					}
					if (star[i]) {
						canvas.drawBitmap(image_star, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT),
								new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT - getslide_ysum(), (x + 1) * BLOCK_WIDTH + offset, (y + 1) * BLOCK_HEIGHT - getslide_ysum()), null);
					}
                }
				else{
                    Bitmap im = image;
                    if(!completed && data_highlight[i]) {
                        if(data_empty[i]) im = image_e_highlight;
                        else im = image_highlight;
                    } else{
                        if(data_empty[i]) im = image_empty;
                    }
					canvas.drawRect(new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), paint);
					canvas.drawBitmap(im, new Rect(blocknumber * BLOCK_WIDTH, 0 * BLOCK_HEIGHT, blocknumber * BLOCK_WIDTH + BLOCK_WIDTH, 0 * BLOCK_HEIGHT + BLOCK_HEIGHT),
							new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
					if (item_clock[i]) {
						canvas.drawBitmap(image_clock, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT),
								new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
					}
					if (star[i]) {
						canvas.drawBitmap(image_star, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT),
								new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
					}
				}
				if (getslide_ysum() >= BLOCK_HEIGHT) {
					// For example, a gap at row 2 and a touch at row 5 call slidePiece three
					// times, shifting the whole segment up by one cell.
					for (int k = freeY; k < touchY; k++) {
						slidePiece(KeyEvent.KEYCODE_DPAD_UP);
					}
                    Global.playSound(sId_SLIDE);
                    s_touchX = s_touchY = e_touchX = e_touchY = 0;
                    slide_x = slide_y = slide_xsum = slide_ysum = 0;
					reach_flg = true;
                }
			}

			if (getmode() == KeyEvent.KEYCODE_DPAD_DOWN) {                      										//上行き
				if (i >= gettouchY() * 8 + gettouchX() && i < getfreeY() * 8 + getfreeX()
					&& (i == getfreeY() * 8 + getfreeX() - 8 ||												//渡すブロック以外
					 i == getfreeY() * 8 + getfreeX() - 16 ||
					 i == getfreeY() * 8 + getfreeX() - 24 ||
					 i == getfreeY() * 8 + getfreeX() - 32 ||
					 i == getfreeY() * 8 + getfreeX() - 40 ||
					 i == getfreeY() * 8 + getfreeX() - 48 ||
					 i == getfreeY() * 8 + getfreeX() - 56 ||
					 i == getfreeY() * 8 + getfreeX() - 64 ||
					 i == getfreeY() * 8 + getfreeX() - 72) && getslide_ysum() > -BLOCK_HEIGHT && getslide_ysum() < 0) {

                    Bitmap im = image;
                    if(!completed && data_highlight[i]) {
                        if(data_empty[i]) im = image_e_highlight;
                        else im = image_highlight;
                    } else{
                        if(data_empty[i]) im = image_empty;
                    }
					canvas.drawRect(new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT - getslide_ysum(), (x + 1) * BLOCK_WIDTH + offset, (y + 1) * BLOCK_HEIGHT - getslide_ysum()), paint);
					canvas.drawBitmap(im, new Rect(blocknumber * BLOCK_WIDTH, 0 * BLOCK_HEIGHT, (blocknumber + 1) * BLOCK_WIDTH, (0 + 1) * BLOCK_HEIGHT),
							new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT - getslide_ysum(), (x + 1) * BLOCK_WIDTH + offset, (y + 1) * BLOCK_HEIGHT - getslide_ysum()), null);
					if (item_clock[i]) {
						canvas.drawBitmap(image_clock, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT),
								new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT - getslide_ysum(), (x + 1) * BLOCK_WIDTH + offset, (y + 1) * BLOCK_HEIGHT - getslide_ysum()), null);
					}
					if (star[i]) {
						canvas.drawBitmap(image_star, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT),
								new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT - getslide_ysum(), (x + 1) * BLOCK_WIDTH + offset, (y + 1) * BLOCK_HEIGHT - getslide_ysum()), null);
					}
				}
				else{
                    Bitmap im = image;
                    if(!completed && data_highlight[i]) {
                        if(data_empty[i]) im = image_e_highlight;
                        else im = image_highlight;
                    } else{
                        if(data_empty[i]) im = image_empty;
                    }
					canvas.drawRect(new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), paint);
					canvas.drawBitmap(im, new Rect(blocknumber * BLOCK_WIDTH, 0 * BLOCK_HEIGHT, blocknumber * BLOCK_WIDTH + BLOCK_WIDTH, 0 * BLOCK_HEIGHT + BLOCK_HEIGHT),
							new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
					if (item_clock[i]) {
						canvas.drawBitmap(image_clock, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT),
								new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
					}
					if (star[i]) {
						canvas.drawBitmap(image_star, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT),
								new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
					}
				}

				if (getslide_ysum() <= -BLOCK_HEIGHT) {
					for (int k = freeY; k > touchY; k--) {
						slidePiece(KeyEvent.KEYCODE_DPAD_DOWN);
					}
                    Global.playSound(sId_SLIDE);
                    s_touchX = s_touchY = e_touchX = e_touchY = 0;
                    slide_x = slide_y = slide_xsum = slide_ysum = 0;
					reach_flg = true;
                }
			}

			if (getmode() == KeyEvent.KEYCODE_DPAD_RIGHT) {                      										//左行き
				// In a row the cells between the touched cell and the gap have contiguous indexes,
				// so a plain index range selects them.
				if (i < getfreeY() * 8 + getfreeX() && i >= gettouchY() * 8 + gettouchX()
					&& getslide_xsum() <= BLOCK_WIDTH && getslide_xsum() >= 0) {

                    Bitmap im = image;
                    if(!completed && data_highlight[i]) {
                        if(data_empty[i]) im = image_e_highlight;
                        else im = image_highlight;
                    } else{
                        if(data_empty[i]) im = image_empty;
                    }
					canvas.drawRect(new Rect(x * BLOCK_WIDTH + offset + getslide_xsum(), y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH + getslide_xsum(), y * BLOCK_HEIGHT + BLOCK_HEIGHT), paint);
					canvas.drawBitmap(im, new Rect(blocknumber * BLOCK_WIDTH, 0 * BLOCK_HEIGHT, blocknumber * BLOCK_WIDTH + BLOCK_WIDTH, 0 * BLOCK_HEIGHT + BLOCK_HEIGHT),
							new Rect(x * BLOCK_WIDTH + offset + getslide_xsum(), y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH + getslide_xsum(), y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
					if (item_clock[i]) {
						canvas.drawBitmap(image_clock, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT),
								new Rect(x * BLOCK_WIDTH + offset + getslide_xsum(), y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH + getslide_xsum(), y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
					}
					if (star[i]) {
						canvas.drawBitmap(image_star, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT),
								new Rect(x * BLOCK_WIDTH + offset + getslide_xsum(), y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH + getslide_xsum(), y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
					}
				}
				else{
                    Bitmap im = image;
                    if(!completed && data_highlight[i]) {
                        if(data_empty[i]) im = image_e_highlight;
                        else im = image_highlight;
                    } else{
                        if(data_empty[i]) im = image_empty;
                    }
					canvas.drawRect(new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), paint);
					canvas.drawBitmap(im, new Rect(blocknumber * BLOCK_WIDTH, 0 * BLOCK_HEIGHT, blocknumber * BLOCK_WIDTH + BLOCK_WIDTH, 0 * BLOCK_HEIGHT + BLOCK_HEIGHT),
							new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
					if (item_clock[i]) {
						canvas.drawBitmap(image_clock, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT),
								new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
					}
					if (star[i]) {
						canvas.drawBitmap(image_star, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT),
								new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
					}
				}

				if (getslide_xsum() >= BLOCK_WIDTH) {
					for (int k = freeX; k > touchX; k--) {
						slidePiece(KeyEvent.KEYCODE_DPAD_RIGHT);
					}
                    Global.playSound(sId_SLIDE);
                    s_touchX = s_touchY = e_touchX = e_touchY = 0;
                    slide_x = slide_y = slide_xsum = slide_ysum = 0;
					reach_flg = true;
                }
			}

			if (getmode() == KeyEvent.KEYCODE_DPAD_LEFT) {                      										//右行き
				if (i > getfreeY() * 8 + getfreeX() && i <= gettouchY() * 8 + gettouchX()
					&& getslide_xsum() >= -BLOCK_WIDTH && getslide_xsum() <= 0) {

                    Bitmap im = image;
                    if(!completed && data_highlight[i]) {
                        if(data_empty[i]) im = image_e_highlight;
                        else im = image_highlight;
                    } else{
                        if(data_empty[i]) im = image_empty;
                    }
					canvas.drawRect(new Rect(x * BLOCK_WIDTH + offset + getslide_xsum(), y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH + getslide_xsum(), y * BLOCK_HEIGHT + BLOCK_HEIGHT), paint);
					canvas.drawBitmap(im, new Rect(blocknumber * BLOCK_WIDTH, 0 * BLOCK_HEIGHT, blocknumber * BLOCK_WIDTH + BLOCK_WIDTH, 0 * BLOCK_HEIGHT + BLOCK_HEIGHT),
							new Rect(x * BLOCK_WIDTH + offset + getslide_xsum(), y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH + getslide_xsum(), y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
					if (item_clock[i]) {
						canvas.drawBitmap(image_clock, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT),
								new Rect(x * BLOCK_WIDTH + offset + getslide_xsum(), y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH + getslide_xsum(), y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
					}
					if (star[i]) {
						canvas.drawBitmap(image_star, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT),
								new Rect(x * BLOCK_WIDTH + offset + getslide_xsum(), y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH + getslide_xsum(), y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
					}
				}
				else{
                    Bitmap im = image;
                    if(!completed && data_highlight[i]) {
                        if(data_empty[i]) im = image_e_highlight;
                        else im = image_highlight;
                    } else{
                        if(data_empty[i]) im = image_empty;
                    }
					canvas.drawRect(new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), paint);
					canvas.drawBitmap(im, new Rect(blocknumber * BLOCK_WIDTH, 0 * BLOCK_HEIGHT, blocknumber * BLOCK_WIDTH + BLOCK_WIDTH, 0 * BLOCK_HEIGHT + BLOCK_HEIGHT),
							new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
					if (item_clock[i]) {
						canvas.drawBitmap(image_clock, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT),
								new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
					}
					if (star[i]) {
						canvas.drawBitmap(image_star, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT),
								new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
					}
				}

				if (getslide_xsum() <= -BLOCK_WIDTH) {
					for (int k = freeX; k < touchX; k++) {
						slidePiece(KeyEvent.KEYCODE_DPAD_LEFT);
					}
                    Global.playSound(sId_SLIDE);
                    s_touchX = s_touchY = e_touchX = e_touchY = 0;
                    slide_x = slide_y = slide_xsum = slide_ysum = 0;
					reach_flg = true;
                }
			}

			// With no drag active, or with the sum exactly at a full block, every cell is drawn at
			// rest. This keeps the board steady after the finger lifts.
			if (getmode() == -1 || getslide_ysum() == -BLOCK_HEIGHT || getslide_ysum() == BLOCK_HEIGHT || getslide_xsum() == -BLOCK_WIDTH || getslide_xsum() == BLOCK_WIDTH) {			//指を離したあとも維持
                Bitmap im = image;
                if(!completed && data_highlight[i]) {
                    if(data_empty[i]) im = image_e_highlight;
                    else im = image_highlight;
                } else{
                    if(data_empty[i]) im = image_empty;
                }
				canvas.drawRect(new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), paint);
				canvas.drawBitmap(im, new Rect(blocknumber * BLOCK_WIDTH, 0 * BLOCK_HEIGHT, blocknumber * BLOCK_WIDTH + BLOCK_WIDTH, 0 * BLOCK_HEIGHT + BLOCK_HEIGHT),
						new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
				if (item_clock[i]) {
					canvas.drawBitmap(image_clock, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT),
							new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
				}
				if (star[i]) {
					canvas.drawBitmap(image_star, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT),
							new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
				}
			}
			// Scoring markers are drawn again at rest, and the marker value itself selects the
			// source tile in the strip.
			if (data[i] >= LOCKED_BLOCK || data[i] == FLASH_BLOCK || data[i] == SQUARE_BLOCK){          //正方形解除ブロック維持
                Bitmap im = image;
                if(!completed && data_highlight[i]) {
                    if(data_empty[i]) im = image_e_highlight;
                    else im = image_highlight;
                } else{
                    if(data_empty[i]) im = image_empty;
                }
				canvas.drawBitmap(im, new Rect(blocknumber * BLOCK_WIDTH, 0 * BLOCK_HEIGHT, blocknumber * BLOCK_WIDTH + BLOCK_WIDTH, 0 * BLOCK_HEIGHT + BLOCK_HEIGHT),
						new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
				if (star[i]) {
					canvas.drawBitmap(image_star, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT),
							new Rect(x * BLOCK_WIDTH + offset, y * BLOCK_HEIGHT, x * BLOCK_WIDTH + offset + BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT), null);
				}
			}
		}
	}

    // slide flick block
	public int getmode() {return mode;}
	public int getslide_x() {return slide_x;}
	public int getslide_y() {return slide_y;}
	public int getslide_xsum() {return slide_xsum;}
	public int getslide_ysum() {return slide_ysum;}
	public int gettouchX() {return touchX;}
	public int gettouchY() {return touchY;}
	public int getfreeX() {return freeX;}
	public int getfreeY() {return freeY;}
	public boolean getreach_flg() {return reach_flg;}
	
	/**
	 * The scan covers indexes 0 to 78 and checks each clock's right neighbor (never wrapping past
	 * column 7) and its lower neighbor (rows 0 to 8). Only the first pair found is removed, and
	 * get_clock_idx records its first cell for the animation.
	 */
	protected boolean existsPairClock() {
		for (int i=0; i<79; i++) {
			if (item_clock[i]) {
				if (i % 8 != 7 && item_clock[i + 1]) {
					item_clock[i] = false;
					item_clock[i + 1] = false;
					get_clock_idx = i;
					return true;
				}
				if (i < 72 && item_clock[i + 8]) {
					item_clock[i] = false;
					item_clock[i + 8] = false;
					get_clock_idx = i;
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * This works like existsPairClock, but it also records both cells of the removed pair so that
	 * GetStarAnim can start from each one.
	 */
	protected boolean existsPairStar() {
		for (int i=0; i<79; i++) {
			if (star[i]) {
				if (i % 8 != 7 && star[i + 1]) {
					star[i] = false;
					star[i + 1] = false;
					get_star_idx[0] = i;
					get_star_idx[1] = i + 1;
					return true;
				}
				if (i < 72 && star[i + 8]) {
					star[i] = false;
					star[i + 8] = false;
					get_star_idx[0] = i;
					get_star_idx[1] = i + 8;
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The display receives the remaining time clamped at zero. Once elapsed time passes the
	 * budget, the game ends without the click bonus.
	 */
	private void setTime() {
		if (completed || pause) return;
		if (game_start_time == 0) return;
		
		long elapsed = System.currentTimeMillis() - game_start_time;

		double remaining = remaining_time - elapsed;
		if (remaining < 0) remaining = 0;
		activity.setTime(remaining);

        // time limit: end with all blocks closed
		if (elapsed > remaining_time) {
            activity.setEnabledButton(false);
			finishGame(false);
		}
	}
	
	/**
	 * The guard makes this method run once per game. Setting completed first stops the countdown
	 * and touch input.
	 */
	public void finishGame(boolean clear_at_last) {
		if (completed || pause) return;
		completed = true;  // stop the countdown

		long elapsed = System.currentTimeMillis() - game_start_time;
		long remaining = remaining_time - elapsed;
		if (remaining < 0) remaining = 0;
		long ten_seconds = 10 * 1000;

        // time limit: end to clear puzzle
		Global.time_bonus = (int)(remaining / ten_seconds) * count_block_pattern  + (clear_at_last ? CLICK_BONUS : 0) + (NUMBER_ITEM_CLOCK - number_of_clock) * TIME_ITEM_REST_BONUS;
		Global.remaining_time = remaining;
		activity.setTime(remaining);
		click_bonus = clear_at_last;
		clock_rest = NUMBER_ITEM_CLOCK - number_of_clock;
		
		// search star
		result_star_ok = !searchStar();
		
		// search square
		searchSquare();
		
		// run animation at calc
		calc_block_idx = 0;
        // The first scoring tick has no previous area to lock, so this value is never written
        // there.
        locked_block = -1;
		showAnimationAtCalc();
	}
	
	/**
	 * For each cell the search grows a square of the cell's color while the next border matches:
	 * column n for rows 0..n-1, row n for columns 0..n-1, and the corner. For example, with a 2x2
	 * block of one color at index 0, side 1 checks cells 1, 8 and 9, grows to side 2, and then
	 * stops at the next column. Growth also stops at the board edge.
	 */
	private void searchSquare() {
		square = new int[MAX_BLOCK];
        for (int i = 0; i < MAX_BLOCK; i++) {
			int number_of_square = 1;
			boolean flag = true;

            while (flag) {
				if (i % 8 + number_of_square >= 8 || i / 8 + number_of_square >= 10) break;
				
				for (int k = 0; k < number_of_square; k++) {
					if (data[i + number_of_square + k * 8] != data[i]) flag = false;
					if (data[i + k + number_of_square * 8] != data[i]) flag = false;
				}
				if (!flag) break;
				if (data[i + number_of_square + number_of_square * 8] != data[i]) break;
				
				number_of_square++;
			}
			square[i] = number_of_square;
			
			if (number_of_square > 1) {
				exists_square = true;
				SquareAnim s_anim = new SquareAnim(i, number_of_square);
				squareAnim.add(s_anim);
			}
		}
	}

	/**
	 * This flood fill joins four-way neighbors of the same color. Overwriting each visited cell
	 * with FLASH_BLOCK serves as the visited mark, and it also makes the area flash on screen.
	 * Recursion depth can reach the size of the area.
	 */
	private void findArea_atLast(int n) {
		if (data[n] == FREE_SPACE || data[n] >= LOCKED_BLOCK || data[n] == FLASH_BLOCK || data[n] == SQUARE_BLOCK) return;

		int color = data[n];
		data[n] = FLASH_BLOCK;
		area_block_count++;

		if (square[n] > area_square_bonus) {
			area_square_bonus = square[n];
			area_square_bonus_idx = n;
		}
		
		if (n % 8 < 7 && color == data[n + 1]) findArea_atLast(n + 1);
		if (n % 8 > 0 && color == data[n - 1]) findArea_atLast(n - 1);
		if (n + 8 < MAX_BLOCK && color == data[n + 8]) findArea_atLast(n + 8);
		if (n > 8 && color == data[n - 8]) findArea_atLast(n - 8);
	}

	/**
	 * Each 100 ms tick first turns the previous area's FLASH and SQUARE markers into locked_block.
	 * It then advances to the next cell that is neither the gap nor already processed and floods
	 * that cell's area. The score is added with the area's largest square side as a multiplier.
	 * Processing ends when the index passes the last cell.
	 */
	private void showAnimationAtCalc() {
		handler_calc = new Handler();
		timer_calc = new Timer(true);
		TimerTask task_main = new TimerTask() {
			public void run() {
				handler_calc.post(new Runnable() {
					public void run() {
						if (pause || !completed) return;

						int color;
						for (int k = 0; k < MAX_BLOCK; k++) {
							if (data[k] == FLASH_BLOCK || data[k] == SQUARE_BLOCK) {
								data[k] = locked_block;
							}
						}
						invalidate();

						// bottom of screen
						if (calc_block_idx >= MAX_BLOCK) {
							stopAnimationAtCalc();
							return;
						}
						
						// next block
						while (data[calc_block_idx] == FREE_SPACE || data[calc_block_idx] >= LOCKED_BLOCK || data[calc_block_idx] == FLASH_BLOCK || data[calc_block_idx] == SQUARE_BLOCK) {
							// The check on index 79 comes before the increment, so a final run of
							// processed cells stops the timer instead of reading past the board.
							if (calc_block_idx >= 79) {
								stopAnimationAtCalc();
								return;
							} else {
                                calc_block_idx++;
                            }
						}

                        // parameters to search areas
						area_square_bonus = 1;
						area_square_bonus_idx = -1;
						area_block_count = 0;
						area_block_points = 0;
						
						// The area's color is captured before the flood fill overwrites the cells
						// with markers.
						locked_block = data[calc_block_idx] + LOCKED_BLOCK;
						color = data[calc_block_idx];
						findArea_atLast(calc_block_idx);
						
						// check points of square
						if (area_block_count > 1) {
							area_block_points = area_block_count * BLOCK_POINTS;
							area_block_points *= (area_block_count * 0.1F + 1.0F);
						}
						
						data[calc_block_idx] = FLASH_BLOCK;

						// add points
						if (area_square_bonus > 1) {
	   						SquareBonusAnim sba = new SquareBonusAnim(area_square_bonus_idx, area_square_bonus);
							sqBonusAnim.add(sba);
							
							// goal square
							if (g_sq_count > 0) {
								for (int k = 0; k < g_sq_count; k++) {
									if (g_sq_size[k] == area_square_bonus && g_sq_color[k] == color) {
                                        g_sq_ok_atLast[k] = true;
										break;
									}
								}
							}
						} else {
							Global.playSound(sId_ADD_POINT);
                        }

						// For example, an area containing a 3x3 square gets three times its area
						// points.
						score += area_block_points * area_square_bonus;
						activity.setScore(score);

						invalidate();
					}
				});
			}
		};
		
		timer_calc.scheduleAtFixedRate(task_main, 1, INTERVAL_CALC);
		running_timer[1] = true;		
	}

	/**
	 * The final totals combine the area points accumulated in score with the time bonus.
	 * clear_level becomes the highest consecutive threshold the total reaches; for example,
	 * thresholds {a, b, c} with a score of at least b but below c give level 1. The score is
	 * stored only when the star, score and square results all hold.
	 */
	private void stopAnimationAtCalc() {
		if (timer_calc != null) {
			timer_calc.cancel();
			timer_calc.purge();
			timer_calc = null;
		}
		running_timer[1] = false;
		
		Global.block_points = score;
		Global.score = Global.block_points + Global.time_bonus;
        if (Global.score > Global.best_score) Global.best_score = Global.score;
		result_score_ok = Global.score >= stage_NEED_POINTS[Global.stage][0];

		// mark square
		result_square_ok = true;
		if (g_sq_count > 0) {
			for (int i = 0; i < g_sq_count; i++) {
				if (!g_sq_ok_atLast[i]) result_square_ok = false;
				activity.setResultSquare(g_sq_ok_atLast[i]);
			}
		}

		if (result_star_ok && result_score_ok && result_square_ok) {
            Global.score_mode1.setScore(Global.stage, Global.score, getContext());
			// clear
			Global.clear_level = -1;
			int k;
			for (k = 0; k < stage_NEED_POINTS[Global.stage].length; k++) {
				if (Global.score >= stage_NEED_POINTS[Global.stage][k]) Global.clear_level = k;
				else break;
			}
		}
		
		// show animation at completing
		activity.setScore(Global.block_points);
		for (int i = 0; i < sqBonusAnim.size(); i++) {
			if (sqBonusAnim.get(i).isEnded())
				sqBonusAnim.remove(i);
		}
		for (int i = 0; i < getStarAnim.size(); i++) {
			if (getStarAnim.get(i).isEnded())
				getStarAnim.remove(i);
		}

        // add time bonus points
		if (Global.time_bonus > 0) {
			timeBonusAnim = new TimeBonusAnim();
			Global.playSound(sId_TIME_BONUS);
		} else {
            activity.showResult(result_score_ok, result_star_ok, result_square_ok);
        }
	}
	
	/**
	 * Both timers are cancelled and the bitmaps are dropped before a garbage collection is
	 * requested.
	 */
	public void destroy() {
		stopTimer();
		running_timer[0] = running_timer[1] = false;

        image = null;
        image_clock = null;
        image_get_clock = null;
        image_sq_bonus = null;
        image_star = null;
        image_block_pattern = null;
        image_empty = null;

        System.gc();
	}

	/**
	 * Both timers are cancelled and the board is rebuilt. initialize does not start the countdown,
	 * so startGame is needed before play resumes.
	 */
	public void retryGame() {
		if (timer_main != null) {
			timer_main.cancel();
			timer_main.purge();
			timer_main = null;
		}
		if (timer_calc != null) {
			timer_calc.cancel();
			timer_calc.purge();
			timer_calc = null;
		}
        activity.setTime(stage_TIME_LIMIT[Global.stage]);
		initialize();
	}
	
	/**
	 * When the extended time would exceed the stage limit plus TIME_LIMIT_MAX_MODE1, the budget is
	 * set to that cap and the start time is moved to now, so exactly the cap remains. Otherwise
	 * the deadline moves later by TIME_ITEM_ADD_TIME. While clocks remain unused, two new ones are
	 * placed with the same pair-restart rule as in initialize, avoiding stars.
	 */
	private void addBonusTime() {
        activity.showClockImage();
        Global.playSound(sId_GET_ITEM);
		
		long elapsed = System.currentTimeMillis() - game_start_time;

        // extended to 20 sec per 1 clock
		if (remaining_time - elapsed + TIME_ITEM_ADD_TIME > stage_TIME_LIMIT[Global.stage] + TIME_LIMIT_MAX_MODE1) {
			remaining_time = stage_TIME_LIMIT[Global.stage] + TIME_LIMIT_MAX_MODE1;
			game_start_time = System.currentTimeMillis();
		} else {
			remaining_time += TIME_ITEM_ADD_TIME;
		}
		
		score += TIME_ITEM_BONUS;  // ! can add points by clock
		activity.setScore(score);

		// place item(clock); a pair restarts the placement
        if(number_of_clock < NUMBER_ITEM_CLOCK) {
		    for (int k = 0; k < 2; k++) {
			    int p;
			    while (true) {
				    p = random.nextInt(MAX_BLOCK);
				    if (data[p] != FREE_SPACE && !item_clock[p] && !star[p]) break;
			    }
			    item_clock[p] = true;
			    if (existsPairClock()) {
				    k = -1;
				    continue;
			    }
		    }
        }
		
        // NUMBER_ITEM_CLOCK - number_of_clock is the count of clocks not yet collected.
        activity.consumeItem(NUMBER_ITEM_CLOCK - number_of_clock);
    	// Clearing the animation here ends its repeated draws after the landing has been handled.
    	getClockAnim = null;
        invalidate();
	}
	
	/**
	 * resume relies on this method. The flags survive stopTimer, so only the timers that were
	 * running before a pause start again.
	 */
	public void runTimer() {
		if (running_timer[0]) {
			runMainTimer();
		}
		if (running_timer[1]) {
			showAnimationAtCalc();
		}
	}
	
	public void stopTimer() {
		if (running_timer[0]) {
			if (timer_main != null) {
				timer_main.cancel();
				timer_main.purge();
				timer_main = null;
			}
		}
		if (running_timer[1]) {
			if (timer_calc != null) {
				timer_calc.cancel();
				timer_calc.purge();
				timer_calc = null;
			}
		}
	}

    /**
     * The elapsed time is folded into the budget, and resume then resets the start time. For
     * example, a budget of 60,000 ms paused after 20,000 ms leaves 40,000 ms when play continues.
     */
    public void pause() {
        if (pause) return;
        stopTimer();
        if (!completed) {
            long elapsed = System.currentTimeMillis() - game_start_time;
            remaining_time -= elapsed;
        }
        pause = true;
    }
	
	public void resume() {
        if (!pause) return;
        runTimer();
        if (!completed) game_start_time = System.currentTimeMillis();
        pause = false;
        invalidate();
    }

	public boolean isPaused() {
		return pause;
	}
	
	public boolean isCompleted() {
        return completed;
    }
	
	/**
	 * The breakdown is appended to the detail field and returned as a text block for the result
	 * screen.
	 */
	public String getDetail() {
        for (int i = 0; i < calc_square.length; i++) {
            detail += " (square" + (i+1) + ": " + calc_square[i] + ")\n";
        }
        detail += "-- get pattern: " + count_block_pattern + " * 30 (+" + (count_block_pattern * SQUARE_POINT) + ")\n";
        detail += "block points: " + Global.block_points + "\n";

        detail += "\n";
        detail += "-- click: " + click_bonus + " (+" + (click_bonus ? CLICK_BONUS : 0) + ")\n";
        detail += "-- clock: " + clock_rest + " (+" + (clock_rest * TIME_ITEM_REST_BONUS) + ")\n";
        detail += "time bonus: " + Global.time_bonus + "\n";

        detail += "\n";
        detail += "score: " + Global.score + "\n";
        detail += "\n";
        return detail;
    }
	
	/**
	 * This flood fill is used during play. It marks the area in data_check and leaves data
	 * unchanged, so the board stays intact while areas are measured.
	 */
	private void findArea(int i) {
		if (data_check[i] > 0) return;

		int color = data[i];
		data_check[i] = 1;
		area_block_count++;

		if (square[i] > area_square_bonus) {
			area_square_bonus = square[i];
			area_square_bonus_idx = i;
		}
		
		if (i % 8 < 7 && color == data[i + 1]) findArea(i + 1);
		if (i % 8 > 0 && color == data[i - 1]) findArea(i - 1);
		if (i + 8 < MAX_BLOCK && color == data[i + 8]) findArea(i + 8);
		if (i > 8 && color == data[i - 8]) findArea(i - 8);
	}

    /**
     * Each unvisited colored cell starts a flood, and only areas of two or more cells are tested.
     * An area satisfies a goal when its largest square matches that goal's side and color. For
     * example, an area containing a 3x3 square does not meet a 2x2 goal of the same color.
     * Matching areas are highlighted, and turning data_check from 1 to 2 separates them from the
     * next area.
     */
    private void checkSquare() {
        data_highlight = new boolean[MAX_BLOCK];
        data_check = new int[MAX_BLOCK];
        boolean[] goalSquareOK = new boolean[g_sq_count];
        // The starting value reflects only the star requirement, and any unmet goal clears it at
        // the end.
        enable_complete = number_of_star >= stage_NEED_STAR[Global.stage];

        for (int i = 0; i < MAX_BLOCK; i++) {
            boolean flag;

            // search square
            area_square_bonus = 1;
            area_square_bonus_idx = -1;
            if (data_check[i] > 0) continue;
            if (data[i] == FREE_SPACE) continue;

            area_block_count = 0;

            findArea(i);

            if (area_block_count > 1) {
                // goal square
                flag = false;

                if (area_square_bonus > 1) {
                    if (g_sq_count > 0) {
                        for (int k = 0; k < g_sq_count; k++) {
                            if (g_sq_size[k] == area_square_bonus && g_sq_color[k] == data[i]) {
                                goalSquareOK[k] = true;
                                flag = true;
                                break;
                            }
                        }
                    }
                }

                if (flag) {
                    // highlight blocks
                    for (int k = 0; k < MAX_BLOCK; k++) {
                        if (data_check[k] == 1) {
                            data_highlight[k] = true;
                            data_check[k] = 2;
                        }
                    }
                } else {
                    for (int k = 0; k < MAX_BLOCK; k++) {
                        if (data_check[k] == 1) {
                            data_check[k] = 2;
                        }
                    }
                }
            } else {
                data_check[i] = 2;
            }

        }

        for (int i = 0; i < g_sq_count; i++) {
            if (!goalSquareOK[i]) {
                enable_complete = false;
                break;
            }
        }
    }
	
	/**
	 * This returns true only when the stage needs stars and at least one star is still on the
	 * board.
	 */
	private boolean searchStar() {
		if (stage_NEED_STAR[Global.stage] > 0) {
			for (int i = 0; i < MAX_BLOCK; i++) {
				if (star[i]) return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * This sprite flies from the collected cell to the bottom center of the view. It falls delta_y
	 * pixels per frame, from 22 px for row 0 down to 4 px for row 9. delta_x is recomputed each
	 * frame so that the path keeps heading for the target. Four frames cycle.
	 */
	private class GetClockAnim {
			int image_x;
			int dst_x = (getWidth() - BLOCK_WIDTH) / 2;
			int dst_y = getHeight() - BLOCK_HEIGHT;
			int x, y, delta_y, delta_x;
			
			GetClockAnim(int idx) {
				x = (getWidth() - FIELD_WIDTH) / 2 + (idx % 8) * BLOCK_WIDTH;
				y = (idx / 8) * BLOCK_HEIGHT;
				delta_y = (10 - idx / 8 + 1) * 2;
				delta_x = ((dst_x - x) * delta_y) / (dst_y - y);
				image_x = 0;
			}

			void draw(Canvas canvas) {
				canvas.drawBitmap(image_get_clock, new Rect(image_x * BLOCK_WIDTH, 0,
						image_x * BLOCK_WIDTH + BLOCK_WIDTH, BLOCK_HEIGHT),
						new Rect(x, y, x + BLOCK_WIDTH, y + BLOCK_HEIGHT), null);
				y += delta_y;
				x += delta_x;
				
				image_x++;
				if (image_x == 4) image_x = 0;
				
				// On landing the bonus is applied once, guarded by get_clock, and addBonusTime
				// then removes the animation.
				if (dst_y - y < 1) {
					if (get_clock) {
						get_clock = false;
						addBonusTime();
					}
				} else {
					delta_x = ((dst_x - x) * delta_y) / (dst_y - y);
				}
			}
	}
	
	/**
	 * Two stars rise 5 px per frame while fading 12 alpha steps per frame. After 20 frames alpha
	 * is down to 15, and the animation reports ended from the 21st draw.
	 */
	private class GetStarAnim {
			final int MAX_COUNT = 20;
		
			int[] x = new int[2];
			int[] y = new int[2];
			int delta_y = 5;
			int counter = 0;
			int alpha = 255;  // dry up step
			
			GetStarAnim(int p1, int p2) {
				x[0] = (getWidth() - FIELD_WIDTH) / 2 + (p1 % 8) * BLOCK_WIDTH;
				y[0] = (p1 / 8) * BLOCK_HEIGHT;
				x[1] = (getWidth() - FIELD_WIDTH) / 2 + (p2 % 8) * BLOCK_WIDTH;
				y[1] = (p2 / 8) * BLOCK_HEIGHT;
				Global.playSound(sId_GET_STAR);
			}

			void draw(Canvas canvas) {
                Paint paint = new Paint();
				paint.setAlpha(alpha);
				for (int i = 0; i < 2; i++) {
					canvas.drawBitmap(image_star, new Rect(0, 0, BLOCK_WIDTH, BLOCK_HEIGHT),
							new Rect(x[i], y[i], x[i] + BLOCK_WIDTH, y[i] + BLOCK_HEIGHT), paint);
					y[i] -= delta_y;
				}
				
				counter++;
				if (counter <= MAX_COUNT) {
					alpha -= 12;
					if (alpha < 0) alpha = 0;
				}
			}
			
			boolean isEnded() {
				return counter > MAX_COUNT;
			}
	}
	
	/**
	 * This sprite rises and fades by 5 alpha per frame while the counter runs from 70 down past 0.
	 * At counter values 56, 49, down to 0, one unused clock is switched off and the score preview
	 * adds TIME_ITEM_REST_BONUS. At 30 the final score and a zero time are shown.
	 */
	private class TimeBonusAnim {
		int alpha = 255;
		int x, y;
		final int delta_y = 1;
		int counter = 70;
		/**
		 * The clock count is captured at creation, so the preview adds only the clocks switched
		 * off by this animation.
		 */
		final int used_clock = number_of_clock;
		
		TimeBonusAnim() {
			x = (getWidth() - image_time_bonus.getWidth()) / 2;
			y = getHeight() / 2 - image_time_bonus.getHeight();
		}

		void draw(Canvas canvas) {
			Paint paint = new Paint();
			paint.setAlpha(alpha);
			canvas.drawBitmap(image_time_bonus,
					new Rect(0, 0, image_time_bonus.getWidth(), image_time_bonus.getHeight()),
					new Rect(x, y, image_time_bonus.getWidth() + x, y + image_time_bonus.getHeight()), paint);
				if (alpha > 0) {
					alpha -= 5;
					y--;
				}
				if (alpha < 0) alpha = 0;

			if (counter >= 0) {
				if (counter < 60 && counter % 7 == 0 && number_of_clock < NUMBER_ITEM_CLOCK) {
                    number_of_clock++;
                    activity.setScore(score + (number_of_clock - used_clock) * TIME_ITEM_REST_BONUS);
					Global.playSound(sId_TIME_ITEM);
                    activity.turnoffClock(NUMBER_ITEM_CLOCK - number_of_clock);
				}
				counter--;
				if (counter == 30) {
                    activity.setScore(Global.score);
					activity.setTime(0.0);
				}
			}
		}
		
		boolean isEnded() {
			return counter < 0;
		}
	}
	
	/**
	 * The constructor stamps the square's cells with SQUARE_BLOCK, so the next scoring tick locks
	 * them and the area search skips them. The sprite is drawn from the center of the top-left
	 * cell, spans side - 1 cells, and rises and fades for 20 frames.
	 */
	private class SquareBonusAnim {
		final int MAX_COUNT = 20;

		int bonus;
		int x, y;
		int src_x;
		int counter;
		int alpha;
		
		SquareBonusAnim(int idx, int bonus) {
			x = (getWidth() - FIELD_WIDTH) / 2 + (idx % 8) * BLOCK_WIDTH + BLOCK_WIDTH / 2;
			y = (idx / 8) * BLOCK_HEIGHT + BLOCK_HEIGHT / 2;
			src_x = (bonus - 2) * BLOCK_WIDTH;
			counter = 0;
			alpha = 255;
			this.bonus = bonus;
				
			for (int i = 0; i < bonus; i++) {
				for (int k = 0; k < bonus; k++) {
					data[idx + i + k * 8] = SQUARE_BLOCK;
				}
			}
			Global.playSound(sId_SQ_BONUS);
		}

		void draw(Canvas canvas) {
			if (counter > MAX_COUNT) return;

            Paint paint = new Paint();

            if (alpha < 0) alpha = 0;
            paint.setAlpha(alpha);

            alpha -= 12;	
			canvas.drawBitmap(image_sq_bonus, new Rect(src_x, 0, src_x + BLOCK_WIDTH, BLOCK_HEIGHT),
					new Rect(x, y, x + BLOCK_WIDTH * (bonus - 1), y + BLOCK_HEIGHT * (bonus - 1)), paint);
			y -= 5;
			counter++;
		}
		
		boolean isEnded() {
			return counter > MAX_COUNT;
		}
	}
	
	/**
	 * During play the constructor scores a square only when none of its cells is already marked
	 * empty. The cells are then marked, and SQUARE_POINT * side * side is added. For example, a
	 * 3x3 square adds 9 pattern cells. Because searchSquare works in index order, a 3x3 claims its
	 * cells before the 2x2 squares inside it, which then end at once.
	 */
	private class SquareAnim {
		final int MAX_COUNT = 20;
		
		int x, y;
		int type;
		int src_x;
		int counter;
		int alpha;
		int bonus;
		
		SquareAnim(int idx, int bonus) {
			x = (getWidth() - FIELD_WIDTH) / 2 + (idx % 8) * BLOCK_WIDTH;
			y = (idx / 8) * BLOCK_HEIGHT;
			type = data[idx];
			src_x = type * BLOCK_WIDTH;
			counter = 0;
			alpha = 255;
			this.bonus = bonus;
				
			boolean flag = true;
            for (int i = 0; i < bonus; i++) {
                for (int k = 0; k < bonus; k++) {
					if (data_empty[idx + i + k * 8]) flag = false;
				}
			}

			if (flag) {
				for (int i = 0; i < bonus; i++) {
					for (int k = 0; k < bonus; k++) {
						data_empty[idx + i + k * 8] = true;
					}
				}
				Global.playSound(sId_SQ_BONUS);
				score += SQUARE_POINT * bonus * bonus;
                activity.setScore(score);
				count_block_pattern += bonus * bonus;
			} else {
                // Pushing the counter past MAX_COUNT makes the animation report ended before it is
                // ever drawn.
                counter = MAX_COUNT + 1;
            }
		}

		void draw(Canvas canvas) {
			if (counter > MAX_COUNT) return;

            Paint paint = new Paint();

			if (alpha < 0) alpha = 0;
			paint.setAlpha(alpha);

			alpha -= 12;
			canvas.drawBitmap(image_block_pattern, new Rect(src_x, 0, src_x + BLOCK_WIDTH, BLOCK_HEIGHT),
					new Rect(x, y, x + BLOCK_WIDTH * bonus, y + BLOCK_HEIGHT * bonus), paint);
			y -= 5;
			counter++;
		}
		
		boolean isEnded() {
			return counter > MAX_COUNT;
		}
	}
}
