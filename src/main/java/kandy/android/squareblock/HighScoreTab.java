/*
 * Fills one high-score tab from the shared score tables in Global, choosing the layout and data by
 * the MODE extra. Mode 0 shows a fixed ranking of SAVE_RANKING rows found by resource name, and
 * mode 1 shows a list with one row per stage built through ScoreListAdapter. The ad banner is
 * loaded after showScoreList, because the AdView can only be found once a layout has been set.
 */
package kandy.android.squareblock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

public class HighScoreTab extends Activity implements Config
{
	private AdView mAdView;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        showScoreList();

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
    }
    
    private void showScoreList()
    {
		Intent args = getIntent();
		int mode = args.getIntExtra("MODE", 0);
		
		switch(mode)
		{
			case 0: // Mode 0
			{
				ScoreClass score = Global.score_mode0;
				
				setContentView(R.layout.highscore_mode0);
				
				// Row views are looked up by name, so row i needs ids points i, date i and rank i
				// in defPackage; for i = 2 these are points2, date2 and rank2.
				for(int i = 0; i < SAVE_RANKING; i++)
				{
					if(score.getScore(i) > 0)
					{
						TextView v = (TextView)findViewById(getResources().getIdentifier("points" + i, "id", defPackage));
						v.setText("" + score.getScore(i));
						TextView v2 = (TextView)findViewById(getResources().getIdentifier("date" + i, "id", defPackage));
						v2.setText(score.getClearDate(i));
					}
					else
					{
						// A score of 0 or less counts as an empty slot; INVISIBLE hides the row
						// but keeps its space, so lower rows do not move up.
						findViewById(getResources().getIdentifier("rank" + i, "id", defPackage)).setVisibility(View.INVISIBLE);
					}
				}

				break;
			}
			case 1: // Mode 1
			{
				setContentView(R.layout.highscore_mode1);
				this.Initialize_ScoreList();
				break;
			}
			default:
			{
				break;
			}
		}
    }
    
    @Override
    public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	//Initialize Score List
	private void Initialize_ScoreList()
	{
		
        ArrayList<ScoreListViewItem> items = new ArrayList<ScoreListViewItem>();//ListViewItemArrayList宣言 
		ListView listview = (ListView) findViewById(R.id.score_list); 
		ScoreListAdapter adapter = new ScoreListAdapter(this, R.layout.score_list_row, items);
		
        ScoreListViewItem new_item;
		// Stage i is passed as the zero-based index, and every stage gets a row whether or not it
		// has a score.
		for (int i = 0 ; i < MAX_STAGE; i++){
			
			new_item = new ScoreListViewItem();
			new_item.setStageNumber(i);
			new_item.setScore(Global.score_mode1.getScore(i));
			new_item.setClearDate(Global.score_mode1.getClearDate(i));
			
			adapter.add(new_item);
			
		}
		listview.setAdapter(adapter);

	}

}
