package kandy.android.squareblock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Title screen, the app's start. It loads the settings, score records and sounds, opens mode 0,
 * the high scores and the info screen, and lists mode 1's stages with their best scores.
 */
public class Title extends Activity implements Config
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title);
        Global.initialize();
        Global.loadSetting(this);
        Global.loadSound(this);

        ((ListView)findViewById(R.id.stage_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Global.playSound(sId_BUTTON);
				Global.stage = position;
				startActivity(new Intent(Title.this, Mode1.class));
			}
		});
    }

	/** The stage list is built again each time, so scores made meanwhile show. */
	@Override
	protected void onResume()
	{
		super.onResume();
		ArrayList<ScoreListViewItem> items = new ArrayList<ScoreListViewItem>();
		ScoreListViewItem new_item;
		for (int i = 0; i < MAX_STAGE; i++)
		{
			new_item = new ScoreListViewItem();
			new_item.setStageNumber(i);
			new_item.setScore(Global.score_mode1.getScore(i));
			new_item.setClearDate(Global.score_mode1.getClearDate(i));
			items.add(new_item);
		}
		((ListView)findViewById(R.id.stage_list)).setAdapter(new ScoreListAdapter(this, R.layout.score_list_row, items));
	}

    public void Button_onClick(View view)
    {
    	Global.playSound(sId_BUTTON);
    	switch(view.getId())
    	{
    		case R.id.mode0:
    			startActivity(new Intent(this, SquareBlock.class));
    			break;

    		case R.id.highscore:
    			startActivity(new Intent(this, HighScore.class));
    			break;

    		case R.id.info:
    			startActivity(new Intent(this, KandyInfo.class));
    			break;
    	}
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Global.releaseSound();
	}
}
