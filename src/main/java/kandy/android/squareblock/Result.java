/*
 * Shows the end-of-game breakdown from Global: block points, time bonus, total score and best
 * score, each followed by the points label. Global.back is set on creation, so any way of closing
 * counts as leaving, unless the retry button clears it and sets Global.retry instead.
 */
package kandy.android.squareblock;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class Result extends Activity
{
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.result);
        ((TextView)findViewById(R.id.block_points)).setText(Global.block_points + getString(R.string.label_points));
        ((TextView)findViewById(R.id.time_bonus)).setText(Global.time_bonus + getString(R.string.label_points));
        ((TextView)findViewById(R.id.score)).setText(Global.score + getString(R.string.label_points));
        ((TextView)findViewById(R.id.bestscore)).setText(Global.best_score + getString(R.string.label_points));

        Global.back = true;
        Global.playSound(Config.sId_RESULT);

    }

    public void onStart(){
        super.onStart();
    }
    
    /**
     * Touches outside the decor view's hit rectangle are dropped and reported as not handled.
     */
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        Rect rect = new Rect();
        getWindow().getDecorView().getHitRect(rect);
        if(rect.contains((int)ev.getX(), (int)ev.getY()))
            return super.dispatchTouchEvent(ev);
        return false;
    }

    public void Button_onClick(View view)
    {
    	Global.playSound(Config.sId_BUTTON);
    	switch (view.getId()){
    	case R.id.retry:
    		// back must be cleared here, because a screen that checks back before retry would
    		// otherwise leave rather than restart.
    		Global.back = false;
    		Global.retry = true;
    		finish();
    		break;

    	case R.id.back:
    		Global.back = true;
    		finish();
    		break;

    	default:
    		finish();
    		break;
     	}

    }
    
    /**
     * The back key is treated like the back button and sets Global.back before closing.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		Global.back = true;
    		finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
	protected void onDestroy()
	{
		super.onDestroy();
		findViewById(R.id.retry).setBackgroundDrawable(null);
		findViewById(R.id.back).setBackgroundDrawable(null);
	}
}
