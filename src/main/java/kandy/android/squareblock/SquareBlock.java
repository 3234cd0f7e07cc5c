/*
 * Screen for a mode 0 game. onCreate builds the views in code around a GameView placed below the
 * header: a timer, a clock flash, a row of clock item icons and a pause button, all sized from
 * per_unit_size. The public setters and animations update those views for the running game.
 * onResume works as a small state machine over Global.back, Global.retry, the board's paused state
 * and the ready flag. onPause and the back key turn any other leave into a pause. display_result
 * and ready let onPause tell a planned screen change apart from the user leaving.
 */
package kandy.android.squareblock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Game screen for mode 0, built as Mode1 builds mode 1's, without the stage, goal squares and
 * stars. It hands off to Ready, Pause and Result, and reads Global.back and Global.retry when it
 * resumes.
 */
public class SquareBlock extends Activity implements Config
{
	/**
	 * Length of the clock flash fade, in milliseconds.
	 */
	private final int ANIMATION_TIME_SHOW_CLOCK = 2000;
	private final int ANIMATION_DISAPPEAR_TIME_ITEM = 500;
	TextView timer_view, pause_view, get_clock_view;
	TextView[] clocks_view;
	/**
	 * True while Ready is in front. The resume after Ready closes starts the game, and onPause
	 * does not pause the game meanwhile.
	 */
	private boolean ready = false;
	GameView game_view;

	/**
	 * Pixel side of one board cell, FIELD_WIDTH / X_SIZE. Every size and margin below scales from
	 * it.
	 */
	private int per_unit_size;
	/**
	 * Set once showResult has opened its screens. It blocks a second opening and keeps onPause
	 * from opening Pause over the result. Each onResume clears it.
	 */
	private boolean display_result = false;

	/**
	 * Counter for ids given to views made in code. Each view referenced by a RelativeLayout rule
	 * needs an id; ++id gives 1001, 1002, and so on.
	 */
	private int id = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	// Both flags are cleared so values left by an earlier game cannot make the first onResume
    	// close the game or retry it.
    	Global.retry= false;
    	Global.back = false;

    	//FIELD SET
    	int w = getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080 px wide screen gives a field 972 px wide.
        Global.FIELD_WIDTH = (int)(w * 0.9);
        per_unit_size = Global.FIELD_WIDTH / X_SIZE;
        setContentView(R.layout.main);

        // Game Area
    	game_view = new GameView(this);
    	// The id must be set before the timer and pause rules below refer to it.
    	game_view.setId(++id);
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param1.addRule(RelativeLayout.BELOW, R.id.header);
    	RelativeLayout content = (RelativeLayout) findViewById(R.id.content);
		content.addView(game_view, param1);
		// The board is 1.375 field widths tall, for example 972 * 1.375 = 1336 px.
		game_view.getLayoutParams().height = (int)(Global.FIELD_WIDTH * 1.375);

		// Timer
    	timer_view = new TextView(this);
    	RelativeLayout.LayoutParams timer_layout_param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	timer_layout_param.addRule(RelativeLayout.ALIGN_BOTTOM, game_view.getId());
    	timer_layout_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	content.addView(timer_view, timer_layout_param);
    	// The clock icons align to this id, so it is set before the loop below.
    	timer_view.setId(++id);
    	setTime(TIME_LIMIT);
    	timer_view.setTextColor(Color.WHITE);
    	timer_view.setGravity(Gravity.CENTER);
    	timer_view.getLayoutParams().width = per_unit_size * 2;
    	timer_view.getLayoutParams().height = per_unit_size;
    	// The text is 0.384 cells high, for example 38.4 px when a cell is 100 px.
    	timer_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, per_unit_size * 2 * 0.16f * 1.2f);

    	// 時間まわりのアニメーション
    	get_clock_view = new TextView(this);
    	RelativeLayout.LayoutParams get_clock_view_layout_param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	get_clock_view_layout_param.addRule(RelativeLayout.ALIGN_BOTTOM, game_view.getId());
    	get_clock_view_layout_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	content.addView(get_clock_view, get_clock_view_layout_param);
    	// Hidden until showClockImage flashes it.
    	get_clock_view.setVisibility(View.INVISIBLE);
    	get_clock_view.setBackgroundResource(R.drawable.clock);
    	get_clock_view.getLayoutParams().width = per_unit_size;
    	get_clock_view.getLayoutParams().height = per_unit_size;

		RelativeLayout.LayoutParams param2;
    	// Time up item
    	clocks_view = new TextView[NUMBER_ITEM_CLOCK];
    	// The icons form a chain. The first sits half a cell from the left edge, and each later
    	// icon is RIGHT_OF the one before. That rule needs the previous icon's id, which is set at
    	// the end of each pass.
    	for (int i = 0; i < NUMBER_ITEM_CLOCK; i++)
    	{
        	clocks_view[i] = new TextView(this);
        	param2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	param2.addRule(RelativeLayout.ALIGN_BOTTOM, timer_view.getId());
        	if(i > 0)
        	{
        		param2.addRule(RelativeLayout.RIGHT_OF, clocks_view[i-1].getId());
        		param2.setMargins(0, 0, 0, (int)(0.2f * per_unit_size));
        	}
        	else
        	{
        		param2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        		param2.setMargins(per_unit_size/2, 0, 0, (int)(0.2f * per_unit_size));
        	}
        	content.addView(clocks_view[i], param2);
        	clocks_view[i].setId(++id);
        	// Each icon is 0.6 cells square, for example 60 px when a cell is 100 px.
        	clocks_view[i].getLayoutParams().width = (int)(0.6f * per_unit_size);
        	clocks_view[i].getLayoutParams().height = (int)(0.6f * per_unit_size);
        	clocks_view[i].setBackgroundResource(R.drawable.clock);
    	}

    	pause_view = new TextView(this);
    	RelativeLayout.LayoutParams pause_view_layout_param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	pause_view_layout_param.addRule(RelativeLayout.ALIGN_BOTTOM, game_view.getId());
    	pause_view_layout_param.addRule(RelativeLayout.ALIGN_RIGHT, game_view.getId());
    	// Half a cell in from the board's right edge.
    	pause_view_layout_param.setMargins(0, 0, per_unit_size/2, 0);
    	content.addView(pause_view, pause_view_layout_param);
    	pause_view.setBackgroundResource(R.drawable.pause);
    	pause_view.setText(R.string.pause);
    	pause_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, per_unit_size * 0.2f);
    	pause_view.getLayoutParams().width = (int)(0.8f * per_unit_size);
    	pause_view.getLayoutParams().height = (int)(0.8f * per_unit_size);
    	pause_view.setClickable(true);
    	pause_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Pause();
				}
			});

        // The finish button stays off until the resume after Ready enables it.
        setEnabledButton(false);
        setScore(0);
    }

    /**
     * The finish button disables itself against repeat taps, then finishes the game with the
     * clear bonus.
     */
    public void Button_onClick(View view)
    {
    	Global.playSound(sId_BUTTON);
    	// Disabled before finishGame, so a second tap cannot end the game twice.
    	setEnabledButton(false);
    	game_view.finishGame(true);
    }

	public void setEnabledButton(boolean enabled)
	{
		findViewById(R.id.button).setEnabled(enabled);
	}

	public void setScore(int newScore)
    {
        ((TextView)findViewById(R.id.score)).setText("" + newScore);
    }

    /**
     * newTime is in milliseconds. For example, 5000 is shown as "5.00".
     */
    public void setTime(double newTime)
    {
    	DecimalFormat dformat = new DecimalFormat("0.00");
		timer_view.setText(dformat.format(newTime / 1000.0));
   }

    public void showClockImage()
    {
    	get_clock_view.setVisibility(View.VISIBLE);
        AlphaAnimation myAnimation = new AlphaAnimation( 0.5f, 0.0f );
        myAnimation.setDuration( ANIMATION_TIME_SHOW_CLOCK );
        get_clock_view.startAnimation( myAnimation );
        get_clock_view.setVisibility(View.INVISIBLE);
	}

    public void consumeItem(int cnt)
    {
    	// Hides icon cnt at once, with no fade; cnt runs from 0 to NUMBER_ITEM_CLOCK - 1.
    	clocks_view[cnt].setVisibility(View.INVISIBLE);
    }

    public void turnoffClock(int cnt)
    {
    	// Fades from full to no opacity over 500 ms. The visibility is then set so the icon stays
    	// hidden after the animation ends.
    	AlphaAnimation myAnimation = new AlphaAnimation( 1.0f, 0.0f );
    	myAnimation.setDuration( ANIMATION_DISAPPEAR_TIME_ITEM );
    	clocks_view[cnt].startAnimation( myAnimation );
    	clocks_view[cnt].setVisibility( View.INVISIBLE );
    }

    /**
     * Opens Result once after each resume. With Config.ADMIN on, the scoring detail opens first.
     */
    public void showResult()
    {
    	if (display_result)
    		return;
    	display_result = true;

    	// Result is started after Detail, so it opens above it.
    	if (ADMIN)
    	{
    		Intent detail = new Intent(this, Detail.class);
    		detail.putExtra("DETAIL", game_view.getDetail());
    		startActivity(detail);
    	}
		startActivity(new Intent(this, Result.class));
    }

	protected void onDestroy()
	{
		super.onDestroy();
		// game_view is set to null after destroy, so a later pass skips it.
		if (game_view != null)
		{
			game_view.destroy();
			game_view = null;
		}
		for (int i =0; i < NUMBER_ITEM_CLOCK; i++){
			clocks_view[i].setBackgroundDrawable(null);
		}
	}

	/**
	 * Resume handling is checked in this order: back, retry, paused, ready, then first entry.
	 */
	protected void onResume()
	{
		super.onResume();
		// Each return to the front may open the result again, for example after a retry.
		display_result = false;

		// Another screen asked to leave the game, so the board is released and the screen closes.
		if(Global.back)
		{
			game_view.destroy();
			this.finish();
		}
		else if(Global.retry)
		{
			// Cleared first, so the next resume does not start a second retry.
			Global.retry = false;
	        setScore(0);
	    	setEnabledButton(false);
	        // All clock items come back for the new game.
	        for (int i =0; i < NUMBER_ITEM_CLOCK; i++){
	        	clocks_view[i].setVisibility(View.VISIBLE);
	        }
	        game_view.retryGame();
			// The game waits behind Ready; ready makes the resume after Ready closes start it.
			startActivity(new Intent(this, Ready.class));
			ready = true;
		}
		else if(game_view.isPaused())
		{
			// Coming back from a pause resumes the board. The finish button is kept off when the
			// board is already completed.
			game_view.resume();
			if(game_view.isCompleted())
				setEnabledButton(false);
			game_view.startGame();
			ready = false;
		}
		else if(ready)
		{
	        // Ready has just closed: the game starts and the finish button comes on.
	        game_view.startGame();
	        setEnabledButton(true);
			ready = false;
		}
		else
		{
			// Only the first resume after onCreate gets here, which opens Ready.
			startActivity(new Intent(this, Ready.class));
			ready = true;
		}
	}

    /**
     * Back opens the pause screen instead of closing the game.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// super is skipped for back, so the default back handling does not run and the game stays
    	// open behind Pause.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		this.Pause();
    		return false;
    	}
    	return super.onKeyDown(keyCode, event);
    }

	protected void onPause()
	{
		super.onPause();
		// Pauses only for an unplanned leave. Closing the game, the result screen and Ready are
		// each left alone.
		if(!Global.back && !display_result && !ready)
		this.Pause();
	}

	public void Pause()
	{
		// When Pause opens, onPause calls this again; the early return keeps a second Pause screen
		// from opening.
		if(game_view.isPaused())
			return;
		Global.playSound(sId_PAUSE);
		game_view.pause();
		startActivity(new Intent(this, Pause.class));
	}
}
