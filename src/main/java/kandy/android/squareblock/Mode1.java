/*
 * Runs one stage of the second game mode: it builds a GameViewMode1 field, a timer, clock items,
 * an optional star counter and a pause button in code, and offers setters for score, time, stars,
 * clocks and goals. Pause, Goals and result screens steer it through Global.back, Global.retry and
 * the local ready and display_result flags, which onResume reads to leave, restart, resume, start
 * play or show the goals. Goal squares and their pass marks are collected by setGoalSquare and
 * setResultSquare and passed on to Goals and ResultMode1.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.DecimalFormat;

public class Mode1 extends Activity implements Config
{
	/**
	 * Fade length in milliseconds for the collected-clock image in showClockImage.
	 */
	private final int ANIMATION_TIME_SHOW_CLOCK = 2000;
	private final int ANIMATION_DISAPPEAR_TIME_ITEM = 500;
	TextView timer_view, target_view, icon_target_view, pause_view, get_clock_view;
	TextView[] clocks_view;
	/**
	 * True once the Goals screen has been launched and play has not yet started; onResume then
	 * starts the game, and onPause skips pausing.
	 */
	private boolean ready = false;
	GameViewMode1 game_view;
	
	/**
	 * Resource ids of the goal square images in the order set by setGoalSquare; drawable_idx is
	 * the next free slot, and only five slots exist per round.
	 */
	private int[] drawable_resId = new int[5];
	private int drawable_idx; 
	
	/**
	 * Pass marks for the goal squares, filled in order by setResultSquare with
	 * result_square_ok_idx as the next slot, again five at most.
	 */
	private boolean[]  r_sq_ok = new boolean[5];
	private int result_square_ok_idx;
	
	private int per_unit_size;
	/**
	 * Set when the result screen is launched so that showResult runs once; onResume clears it, and
	 * onPause does not pause while it is set.
	 */
	private boolean display_result = false;
		
	/**
	 * Counter for ids given to views made in code; it is pre-incremented, so the first view gets
	 * 1001. RelativeLayout rules refer to siblings by id, so a view needs its id before a later
	 * rule uses it.
	 */
	private int id = 1000;
	
	private AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	// Clear the flags that the Pause and result screens set, so a new stage does not act on an
    	// earlier choice in onResume.
    	Global.retry= false;
    	Global.back = false;
    	
    	//FIELD SET
    	int w = getResources().getDisplayMetrics().widthPixels;
        // The field takes 90% of the screen width, and each grid unit is that width split into
        // X_SIZE parts; a 1080 px screen gives a 972 px field. Most sizes below are fractions of
        // per_unit_size.
        Global.FIELD_WIDTH = (int)(w * 0.9);
        per_unit_size = Global.FIELD_WIDTH / X_SIZE;
        setContentView(R.layout.main_mode1);

        // AdMob
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        // 取得Layout內的AdView object
        mAdView = (AdView) findViewById(R.id.adView);

        // 產生一個 AdRequest.Builder 來 "building" AdRequest object.

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        // 使用AdRequest object來開始讀取廣告
        mAdView.loadAd(adRequest);


        findViewById(R.id.g_sq_0).setBackgroundDrawable(null);
    	findViewById(R.id.g_sq_1).setBackgroundDrawable(null);
    	findViewById(R.id.g_sq_2).setBackgroundDrawable(null);
    	findViewById(R.id.g_sq_3).setBackgroundDrawable(null);
    	findViewById(R.id.g_sq_4).setBackgroundDrawable(null);
    	
    	drawable_idx = 0;
    	
        // Game Area
    	game_view = new GameViewMode1(this);
    	game_view.setId(++id);
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param1.addRule(RelativeLayout.BELOW, R.id.header);
    	RelativeLayout content = (RelativeLayout) findViewById(R.id.content);
		content.addView(game_view, param1);
		// The field height is 1.375 times its width, so a 972 px field is 1336 px tall.
		game_view.getLayoutParams().height = (int)(Global.FIELD_WIDTH * 1.375);

		// Timer
    	timer_view = new TextView(this);
    	RelativeLayout.LayoutParams timer_layout_param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	timer_layout_param.addRule(RelativeLayout.ALIGN_BOTTOM, game_view.getId());
    	timer_layout_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	content.addView(timer_view, timer_layout_param);
    	timer_view.setId(++id);
    	// setTime divides by 1000, so a limit of 60000 shows as 60.00.
    	setTime(Config.stage_TIME_LIMIT[Global.stage]);
    	timer_view.setTextColor(Color.WHITE);
    	timer_view.setGravity(Gravity.CENTER);
    	timer_view.getLayoutParams().width = per_unit_size * 2;
    	timer_view.getLayoutParams().height = per_unit_size;
    	// The text size works out to 0.384 of per_unit_size in pixels (2 x 0.16 x 1.2).
    	timer_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, per_unit_size * 2 * 0.16f * 1.2f);
    	
    	
    	// 時間まわりのアニメーション
    	get_clock_view = new TextView(this);
    	RelativeLayout.LayoutParams get_clock_view_layout_param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	get_clock_view_layout_param.addRule(RelativeLayout.ALIGN_BOTTOM, game_view.getId());
    	get_clock_view_layout_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	content.addView(get_clock_view, get_clock_view_layout_param);
    	get_clock_view.setVisibility(View.INVISIBLE);
    	get_clock_view.setBackgroundResource(R.drawable.clock);
    	get_clock_view.getLayoutParams().width = per_unit_size;
    	get_clock_view.getLayoutParams().height = per_unit_size;
    	
    	
		RelativeLayout.LayoutParams param2;
    	// Time up item
    	clocks_view = new TextView[NUMBER_ITEM_CLOCK];
    	// Clock items sit in a row aligned to the bottom of the timer: the first at the left edge
    	// with half a unit of margin, and each later one to the right of the one before. That is
    	// why each id is set inside the loop, before the next pass reads it.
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
        	clocks_view[i].getLayoutParams().width = (int)(0.6f * per_unit_size);
        	clocks_view[i].getLayoutParams().height = (int)(0.6f * per_unit_size);
        	clocks_view[i].setBackgroundResource(R.drawable.clock);
    	}
    	
    	
        // Target
    	if( Config.stage_NEED_STAR[Global.stage] > 0 )
    	{
    		RelativeLayout content2 = (RelativeLayout) findViewById(R.id.goal_info_area);
        	target_view = new TextView(this);
        	RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	param3.addRule(RelativeLayout.CENTER_IN_PARENT);
        	param3.setMargins((int)(per_unit_size * 0.2f), 0, 0, (int)(per_unit_size * 0.2f));
        	content2.addView(target_view, param3);
        	target_view.setId(++id);
    		target_view.setText("0/" + Config.stage_NEED_STAR[Global.stage]);
        	target_view.setTextColor(Color.WHITE);
        	target_view.setGravity(Gravity.LEFT);
        	target_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, per_unit_size * 2 * 0.16f * 1.2f);
        	
        	// Star Icon
        	icon_target_view = new TextView(this);
        	RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	param4.addRule(RelativeLayout.CENTER_VERTICAL);
        	param4.addRule(RelativeLayout.LEFT_OF, target_view.getId());
        	param4.setMargins((int)(per_unit_size * 0.2f), 0, 0, (int)(per_unit_size * 0.2f));
        	content2.addView(icon_target_view, param4);
        	icon_target_view.setId(++id);
        	icon_target_view.setBackgroundResource(R.drawable.star);
            icon_target_view.getLayoutParams().width = (int)(0.5f * per_unit_size);
            icon_target_view.getLayoutParams().height = (int)(0.5f * per_unit_size);
    	}
    	
    	
    	
    	pause_view = new TextView(this);
    	RelativeLayout.LayoutParams pause_view_layout_param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	pause_view_layout_param.addRule(RelativeLayout.ALIGN_BOTTOM, game_view.getId());
    	pause_view_layout_param.addRule(RelativeLayout.ALIGN_RIGHT, game_view.getId());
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
    	
    	
    	//Button Area
        findViewById(R.id.button).setVisibility(View.INVISIBLE);
        findViewById(R.id.footer).bringToFront();
        
        setScore(0);
        ((TextView)findViewById(R.id.stage)).setText("" + (Global.stage + 1));
    }
    
    
    /**
     * Handler for the completion button: it disables the button at once so a second tap cannot
     * repeat the call, then calls finishGame(true) on the game view.
     */
    public void Button_onClick(View view)
    {
    	Global.playSound(sId_BUTTON);
    	setEnabledButton(false);
    	game_view.finishGame(true);
    }
    
	/**
	 * Swaps the footer between the completion button and the stage number. Enabled shows the
	 * button and hides the stage label; disabled does the reverse and drops the button's
	 * background image.
	 */
	public void setEnabledButton(boolean enabled)
	{
		findViewById(R.id.button).setEnabled(enabled);
		
		if(enabled)
		{
	        findViewById(R.id.button).setBackgroundResource(R.drawable.completed);
	        findViewById(R.id.button).setVisibility(View.VISIBLE);
	        findViewById(R.id.label_stage).setVisibility(View.INVISIBLE);
	        findViewById(R.id.stage).setVisibility(View.INVISIBLE);
		}
		else
		{
			findViewById(R.id.button).setBackgroundDrawable(null);
			findViewById(R.id.button).setVisibility(View.INVISIBLE);
	        findViewById(R.id.label_stage).setVisibility(View.VISIBLE);
	        findViewById(R.id.stage).setVisibility(View.VISIBLE);
		}
	}
	
	public void setTarget(int newTarget)
	{
		target_view.setText(newTarget + "/" + Config.stage_NEED_STAR[Global.stage]);
	}
	
	public void setScore(int newScore)
    {
        ((TextView)findViewById(R.id.score)).setText("" + newScore);
    }
    
    /**
     * Takes milliseconds and shows seconds to two places, so 12340 becomes 12.34 and 500 becomes
     * 0.50.
     */
    public void setTime(double newTime)
    {
    	DecimalFormat dformat = new DecimalFormat("0.00");
    	double time = newTime / 1000.0;
    	
		timer_view.setText(dformat.format(time));
   }

    /**
     * Flashes the clock image, fading from half opacity to none over ANIMATION_TIME_SHOW_CLOCK.
     */
    public void showClockImage()
    {
    	get_clock_view.setVisibility(View.VISIBLE);
        AlphaAnimation myAnimation = new AlphaAnimation( 0.5f, 0.0f );
        myAnimation.setDuration( ANIMATION_TIME_SHOW_CLOCK );
        get_clock_view.startAnimation( myAnimation );
        get_clock_view.setVisibility(View.INVISIBLE);
        System.gc();
	}
    
    public void consumeItem(int cnt)
    {
    	clocks_view[cnt].setVisibility(View.INVISIBLE);
    }
    
    public void turnoffClock(int cnt)
    {
    	AlphaAnimation myAnimation = new AlphaAnimation( 1.0f, 0.0f );
    	myAnimation.setDuration( ANIMATION_DISAPPEAR_TIME_ITEM );
    	clocks_view[cnt].startAnimation( myAnimation );
    	clocks_view[cnt].setVisibility( View.INVISIBLE );
    }
    
    /**
     * Launches ResultMode1 once per round; the overall result is true only when the score, star
     * and square goals all pass. Stages with a star goal send the star outcome and counter text.
     * Other stages send the goal square images keyed by their view ids, plus each square's pass
     * mark.
     */
    public void showResult(boolean score, boolean star, boolean square)
    {

    	if (display_result)
    	{
    		return;
    	}
    	display_result = true;

    	boolean result = score && star && square;
    	
		Intent intent = new Intent(this, ResultMode1.class);
		intent.putExtra("RESULT", result);
    	intent.putExtra("SCORE", score);
    	if ( Config.stage_NEED_STAR[Global.stage] > 0)
    	{
    		intent.putExtra("STAR", star);
    		intent.putExtra("STAR_TEXT", "" + target_view.getText());
    	}
    	else
    	{
    		intent.putExtra("SQUARE", square);

        	intent.putExtra(Integer.toString(R.id.g_sq_0), drawable_resId[0]);
        	intent.putExtra(Integer.toString(R.id.g_sq_1), drawable_resId[1]);
        	intent.putExtra(Integer.toString(R.id.g_sq_2), drawable_resId[2]);
        	intent.putExtra(Integer.toString(R.id.g_sq_3), drawable_resId[3]);
        	intent.putExtra(Integer.toString(R.id.g_sq_4), drawable_resId[4]);
        	intent.putExtra("r_sq_0", r_sq_ok[0]);
        	intent.putExtra("r_sq_1", r_sq_ok[1]);
        	intent.putExtra("r_sq_2", r_sq_ok[2]);
        	intent.putExtra("r_sq_3", r_sq_ok[3]);
        	intent.putExtra("r_sq_4", r_sq_ok[4]);
    	}
    	
		startActivity(intent);
    }
    
	/**
	 * Releases the game view and clears background images as the activity goes away.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		if (game_view != null)
		{
			game_view.destroy();
			game_view = null;
		}
		findViewById(R.id.footer).setBackgroundDrawable(null);
		findViewById(R.id.button).setBackgroundDrawable(null);
		for (int i =0; i < NUMBER_ITEM_CLOCK; i++){
			clocks_view[i].setBackgroundDrawable(null);
		}


		System.gc();
	}
	
	/**
	 * Picks what to do on each return to this screen, checked in this order: leave if Global.back,
	 * restart if Global.retry, resume if paused, start play if the goals were just shown,
	 * otherwise show the goals. On first launch ready is false, so Goals opens; when Goals closes,
	 * ready is true and play starts.
	 */
	protected void onResume()
	{
		super.onResume();
		display_result = false;

		if(Global.back)
		{
			game_view.destroy();
			this.finish();
	        System.gc();
		}
		else if(Global.retry)
		{
			Global.retry = false;
	        setScore(0);
			if (target_view != null)
			{
				setTarget(0);
			}
	    	setEnabledButton(false);
			for (int i =0; i < NUMBER_ITEM_CLOCK; i++){
				clocks_view[i].setVisibility(View.VISIBLE);
			}
			
			// Goal and result slots restart from zero; drawable_resId keeps the last round's
			// images, which the Goals screen below receives.
			r_sq_ok  =  new boolean[5];
			drawable_idx = result_square_ok_idx = 0;
			
	        for (int i =0; i < NUMBER_ITEM_CLOCK; i++){
	        	clocks_view[i].setVisibility(View.VISIBLE);
	        }
	        game_view.retryGame();
	        // Resets the timer text from whole seconds, so 60 shows as 60.00.
	        timer_view.setText("" + stage_TIME_LIMIT_SEC[Global.stage] + ".00");
	        
			Intent intent = new Intent(this, Goals.class);
	    	intent.putExtra(Integer.toString(R.id.g_sq_0), drawable_resId[0]);
	    	intent.putExtra(Integer.toString(R.id.g_sq_1), drawable_resId[1]);
	    	intent.putExtra(Integer.toString(R.id.g_sq_2), drawable_resId[2]);
	    	intent.putExtra(Integer.toString(R.id.g_sq_3), drawable_resId[3]);
	    	intent.putExtra(Integer.toString(R.id.g_sq_4), drawable_resId[4]);
	    	
			startActivity(intent);
			ready = true;
		}
		else if(game_view.isPaused())
		{
			game_view.resume();
			if(game_view.isCompleted())
				setEnabledButton(false);
			game_view.startGame();
			ready = false;
		}
		else if(ready)
		{
	        game_view.startGame();
	        setEnabledButton(false);
			ready = false;
		}
		else
		{
			Intent intent = new Intent(this, Goals.class);
	    	intent.putExtra(Integer.toString(R.id.g_sq_0), drawable_resId[0]);
	    	intent.putExtra(Integer.toString(R.id.g_sq_1), drawable_resId[1]);
	    	intent.putExtra(Integer.toString(R.id.g_sq_2), drawable_resId[2]);
	    	intent.putExtra(Integer.toString(R.id.g_sq_3), drawable_resId[3]);
	    	intent.putExtra(Integer.toString(R.id.g_sq_4), drawable_resId[4]);
			startActivity(intent);
			ready = true;
		}
	}
	
    /**
     * Back opens the pause screen and returns false instead of reaching the default handling in
     * super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		this.Pause();
    		return false;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
	/**
	 * Leaving the screen pauses play, except when quitting or when the result or goals screen is
	 * what covers it.
	 */
	protected void onPause()
	{
		super.onPause();
		if(!Global.back && !display_result && !ready)
		this.Pause();
	}
	
	/**
	 * Pauses the game and opens the Pause screen. The isPaused check stops a second call: pressing
	 * back calls this, then the Pause screen covering this one triggers onPause, which calls it
	 * again and returns here.
	 */
	public void Pause()
	{
		if(game_view.isPaused())
			return;
		Global.playSound(sId_PAUSE);
		game_view.pause();
		Intent intent = new Intent(this, Pause.class);
		startActivity(intent);
	}
    
	/**
	 * Shows a goal image on view id and records its resource id for the Goals and result screens.
	 */
	public void setGoalSquare(int id, int resId)
	{
		findViewById(id).setBackgroundResource(resId);
		drawable_resId[drawable_idx++] = resId;
	}
	
	public void setResultSquare(boolean result)
	{
		r_sq_ok[result_square_ok_idx++] = result;
	}
}
