/*
 * Result screen for a mode 1 stage, built on top of Result's layout. It inflates result_mode1 into
 * Result's conditions area, then fills it from the launching Intent's extras. RESULT, SCORE, STAR
 * with STAR_TEXT, or SQUARE with one extra per goal square decide what is shown, and a success or
 * failure sound plays. The stage's required points come from stage_NEED_POINTS for Global.stage.
 */
package kandy.android.squareblock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * End screen of a mode 1 stage. Over Result's points, buttons and keys, it shows whether the stage
 * was cleared and each condition of the stage met or not.
 */
public class ResultMode1 extends Result implements Config
{
	/**
	 * g_sq and r_sq are parallel: index n pairs a goal square's image with its made/missed label.
	 * The sender keys each image extra by Integer.toString(g_sq[n]), so both sides must use the
	 * same ids.
	 */
	private static final int[] g_sq = {R.id.g_sq_0, R.id.g_sq_1, R.id.g_sq_2, R.id.g_sq_3, R.id.g_sq_4};
	private static final int[] r_sq = {R.id.r_sq_0, R.id.r_sq_1, R.id.r_sq_2, R.id.r_sq_3, R.id.r_sq_4};

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, because R.id.conditions only exists once Result has set its
        // content view.
        getLayoutInflater().inflate(R.layout.result_mode1, (ViewGroup)findViewById(R.id.conditions));
        Intent i = getIntent();
        // A missing extra counts as failed.
        boolean result = i.getBooleanExtra("RESULT", false);

        ((TextView)findViewById(R.id.result)).setText(result ? R.string.stage_clear : R.string.stage_failed);
        ((TextView)findViewById(R.id.clear_level)).setText(getResources().getStringArray(R.array.clear_levels)[Global.clear_level + 1]);
        // The points goal uses the first stage_NEED_POINTS entry of the current stage, put in
        // place of $POINTS$.
        setCondition(R.id.condition_points, getString(R.string.goal_point).replace("$POINTS$", "" + stage_NEED_POINTS[Global.stage][0]), i.getBooleanExtra("SCORE", false));

        // Only the presence of STAR picks the star goal; its value gives made or missed.
        if(i.hasExtra("STAR"))
        {
        	setCondition(R.id.condition_goal, getString(R.string.goal_star) + " " + i.getStringExtra("STAR_TEXT"), i.getBooleanExtra("STAR", false));
        	findViewById(R.id.goal_squares).setVisibility(View.GONE);
        }
        else
        {
        	setCondition(R.id.condition_goal, getString(R.string.goal_squares), i.getBooleanExtra("SQUARE", false));
        	for(int n = 0; n < g_sq.length; n++)
        	{
        		// A missing extra gives 0, and setBackgroundResource(0) leaves the square with no
        		// image.
        		int resId = i.getIntExtra(Integer.toString(g_sq[n]), 0);
        		findViewById(g_sq[n]).setBackgroundResource(resId);
        		// Only the goal squares that the stage has are marked.
        		if(resId != 0)
        			((TextView)findViewById(r_sq[n])).setText(i.getBooleanExtra("r_sq_" + n, false) ? R.string.made : R.string.missed);
        	}
        }

        Global.playSound(result ? sId_SUCCESS : sId_FAILED);
    }

    /**
     * Writes "text : " and then the made or missed string.
     */
    private void setCondition(int id, String text, boolean ok)
    {
    	((TextView)findViewById(id)).setText(text + " : " + getString(ok ? R.string.made : R.string.missed));
    }
}
