/*
 * Shows the ready layout without a title bar; any touch closes it, and the touch is not passed on
 * to the views.
 */
package kandy.android.squareblock;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

public class Ready extends Activity
{
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ready);
    }
    
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
    	this.finish();
    	return false;
    }
}
