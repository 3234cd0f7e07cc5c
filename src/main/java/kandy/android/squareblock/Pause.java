/*
 * Pause screen shown over a running stage: its buttons record the player's choice in Global.back
 * or Global.retry and then close, and the stage screen acts on those flags when it resumes.
 * Resume, the back key and unknown buttons just close it, leaving the stage screen to resume the
 * paused game. The sound toggle starts from Global.sound_on and applies changes through
 * Global.setSound.
 */
package kandy.android.squareblock;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ToggleButton;

public class Pause extends Activity
{
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pause);
        ((ToggleButton)findViewById(R.id.sound)).setChecked(Global.sound_on);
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
    	switch(view.getId())
    	{
    		case R.id.back:
    			Global.back = true;
    			finish();
    			break;

    		case R.id.retry:
    			Global.retry = true;
    			finish();
    			break;
    			
    		case R.id.resume:
    			finish();
    			break;
    			
    		case R.id.sound:
    			Global.setSound(((ToggleButton) view).isChecked(), this);
    			break;
    			
    		default:
    			finish();
    			break;
    	}
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		finish();
    		return false;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
	/**
	 * Drops the button backgrounds as the screen closes.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		findViewById(R.id.resume).setBackgroundDrawable(null);
		findViewById(R.id.retry).setBackgroundDrawable(null);
		findViewById(R.id.back).setBackgroundDrawable(null);
	}
}
