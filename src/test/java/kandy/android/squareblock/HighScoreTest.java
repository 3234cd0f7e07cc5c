/*
 * Checks the high score screens against the shared score records. It stores a ranking score of 700
 * and a score of 3000 for stage index 2 through Global's records. It opens HighScore from Title,
 * then builds HighScoreTab directly for MODE 0 and MODE 1. Each tab's rows are expected to show
 * those records.
 */
package kandy.android.squareblock;

import static kandy.android.squareblock.GameTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HighScoreTest {

	@Test
	public void tabsListTheRankingAndTheStages() {
		Title title = startTitle().get();
		Global.score_mode0.setScore(700, title);
		Global.score_mode1.setScore(2, 3000, title);

		title.findViewById(R.id.highscore).performClick();
		HighScore high = next(title, HighScore.class).setup().get();
		// HighScore is expected to open on its first tab.
		assertEquals("tab1", high.getTabHost().getCurrentTabTag());

		Intent mode0 = new Intent(title, HighScoreTab.class).putExtra("MODE", 0);
		HighScoreTab ranking = Robolectric.buildActivity(HighScoreTab.class, mode0).setup().get();
		assertEquals("700", ((TextView) ranking.findViewById(R.id.points0)).getText().toString());
		assertEquals(Global.score_mode0.getClearDate(0), ((TextView) ranking.findViewById(R.id.date0)).getText().toString());
		// With one ranking score stored, the second rank row is expected to be hidden.
		assertEquals(View.INVISIBLE, ranking.findViewById(R.id.rank1).getVisibility());

		Intent mode1 = new Intent(title, HighScoreTab.class).putExtra("MODE", 1);
		HighScoreTab stages = Robolectric.buildActivity(HighScoreTab.class, mode1).setup().get();
		ListView list = (ListView) stages.findViewById(R.id.score_list);
		assertEquals(Config.MAX_STAGE, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		// Index 2 reads "3" because ScoreListAdapter shows stages from 1.
		assertEquals("3", ((TextView) row.findViewById(R.id.list_stage)).getText().toString());
		assertEquals("3000", ((TextView) row.findViewById(R.id.list_score)).getText().toString());
		assertEquals(Global.score_mode1.getClearDate(2), ((TextView) row.findViewById(R.id.list_date)).getText().toString());
	}
}
