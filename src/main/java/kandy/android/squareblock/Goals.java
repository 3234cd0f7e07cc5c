/*
 * Shows the goals of the current stage before play, based on Global.stage. Stages 0 to 3 use a
 * layout with a required star count. Later stages use a layout whose five goal pictures come from
 * drawable ids passed as intent extras. Both layouts show the first point threshold and the time
 * limit in seconds, filled into string templates. Any touch closes the screen.
 */
package kandy.android.squareblock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

//Goalsクラス　ステージ目標画面

public class Goals extends Activity implements Config {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// For example, stage index 2 takes this branch and needs 6 stars, while stage index 4
		// takes the picture branch.
		if(Global.stage < 4) {
	        setContentView(R.layout.goals_star);
	       
	        //ステージ目標表
							
			//獲得すべき得点
			String str_point = getString(R.string.goal_point).replace("$POINTS$",""+stage_NEED_POINTS[Global.stage][0]);
			// Only the first of the stage's three point thresholds is shown. For stage 0 that is
			// 2500, which replaces $POINTS$ in the template.
			TextView result_condition_points = (TextView)findViewById(R.id.goal_point);
			result_condition_points.setText(str_point);

			//獲得すべき星の数
			TextView result_condition_star = (TextView)findViewById(R.id.goal_star_number);
			// Stage 0 needs 10 stars and stage 3 needs 4.
			result_condition_star.setText(""+stage_NEED_STAR[Global.stage]);

			//制限時間
			String str_limit = getString(R.string.goal_time_limit).replace("$TIME_LIMIT$",""+stage_TIME_LIMIT_SEC[Global.stage]);
			// The limit is shown in seconds, for example 180 for stage 0 in place of $TIME_LIMIT$.
			TextView result_limit = (TextView)findViewById(R.id.goal_time_limit);
			result_limit.setText(str_limit);
			
		} else {
			setContentView(R.layout.goals);

			//ステージ目標図
			Intent i = getIntent();
			
			// Each extra's key is the view id written as a decimal string. A missing extra gives
			// 0, and setBackgroundResource(0) clears the background.
			findViewById(R.id.g_sq_0).setBackgroundResource(i.getIntExtra(Integer.toString(R.id.g_sq_0), 0));
			findViewById(R.id.g_sq_1).setBackgroundResource(i.getIntExtra(Integer.toString(R.id.g_sq_1), 0));
			findViewById(R.id.g_sq_2).setBackgroundResource(i.getIntExtra(Integer.toString(R.id.g_sq_2), 0));
			findViewById(R.id.g_sq_3).setBackgroundResource(i.getIntExtra(Integer.toString(R.id.g_sq_3), 0));
			findViewById(R.id.g_sq_4).setBackgroundResource(i.getIntExtra(Integer.toString(R.id.g_sq_4), 0));
			
			//獲得すべき得点
			String str_point = getString(R.string.goal_point).replace("$POINTS$",""+stage_NEED_POINTS[Global.stage][0]);
			// Only the first point threshold is shown here too, for example 2500 for stage 4.
			TextView result_condition_points = (TextView)findViewById(R.id.goal_point);
			result_condition_points.setText(str_point);

			//制限時間
			String str_limit = getString(R.string.goal_time_limit).replace("$TIME_LIMIT$",""+stage_TIME_LIMIT_SEC[Global.stage]);
			TextView result_limit = (TextView)findViewById(R.id.goal_time_limit);
			result_limit.setText(str_limit);
	
		}
    }
    
	//画面タッチで終了
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// finish only schedules the close, so the event is still passed on to the views below.
		this.finish();
		return super.dispatchTouchEvent(event);
	}  

}
