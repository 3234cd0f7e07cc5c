/*
 * Opens the high-score screen as two tabs, one per game mode, each hosting a HighScoreTab activity
 * that receives its own mode and the level passed in. The MODE extra of the launching intent picks
 * which tab starts selected.
 */
package kandy.android.squareblock;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class HighScore extends TabActivity
{
	private int mode, level;
	private TabHost tabs = null;
	
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.highscore);
        
		Intent args = getIntent();
		mode = args.getIntExtra("MODE", 0);
        level = args.getIntExtra("LEVEL", 0);
		
        setTab();
    }
    
	private void setTab()
	{
		tabs = getTabHost();
		
		// Mode 0
		Intent intent1= new Intent(this, HighScoreTab.class);
		intent1.putExtra("MODE", 0);
		intent1.putExtra("LEVEL", level);
		TabHost.TabSpec spec1 = tabs.newTabSpec("tab1");
		spec1.setIndicator(getText(R.string.mode0), null);
		spec1.setContent(intent1);
		tabs.addTab(spec1);
		
		// Mode 1
		Intent intent2= new Intent(this, HighScoreTab.class);
		intent2.putExtra("MODE", 1);
		intent2.putExtra("LEVEL", level);
		TabHost.TabSpec spec2 = tabs.newTabSpec("tab2");
		spec2.setIndicator(getText(R.string.mode1), null);
		spec2.setContent(intent2);
		tabs.addTab(spec2);

		// Any mode other than 1 opens the first tab, including a missing extra, which defaults to
		// 0; for example MODE 5 selects tab 0.
		switch(mode)
		{
			case 0:
			{
				tabs.setCurrentTab(0);
				break;
			}
			case 1:
			{
				tabs.setCurrentTab(1);
				break;
			}
			default:
			{
				tabs.setCurrentTab(0);
				break;
			}
		}
	}

}
