/*
 * Round-trip tests for the two score files. Each test writes through one record object and reads
 * the result through a fresh one built on the Robolectric application context. That checks the
 * save format as well as the ordering rules.
 */
package kandy.android.squareblock;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void rankingKeepsTheTenBestHighestFirstAcrossRestarts() {
		Score ranking = new Score(context);
		assertEquals(0, ranking.getScore(0));
		assertEquals("", ranking.getClearDate(0));
		for (int s = 100; s <= 1000; s += 100) ranking.setScore(s, context);
		// After ten scores the list is 1000 down to 100. 550 enters at rank 5 and pushes 100 out.
		// 50 is below all ten and is dropped. MAX_SCORE_VALUE + 5 is capped and takes rank 0,
		// which pushes 200 out.
		ranking.setScore(550, context);
		ranking.setScore(50, context);
		ranking.setScore(Config.MAX_SCORE_VALUE + 5, context);

		Score reread = new Score(context);
		int[] expected = {Config.MAX_SCORE_VALUE, 1000, 900, 800, 700, 600, 550, 500, 400, 300};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], reread.getScore(i));
			assertEquals(ranking.getClearDate(i), reread.getClearDate(i));
		}
		assertTrue(reread.getClearDate(0).matches("\\d{4}/\\d{2}/\\d{2}"));
	}

	@Test
	public void stageRecordKeepsOnlyAHigherScore() {
		ScoreMode1 stages = new ScoreMode1(context);
		stages.setScore(3, 4000, context);
		// 3000 is not above 4000, so stage 3 keeps 4000.
		stages.setScore(3, 3000, context);
		stages.setScore(19, 2600, context);

		ScoreMode1 reread = new ScoreMode1(context);
		assertEquals(4000, reread.getScore(3));
		assertEquals(2600, reread.getScore(19));
		// A stage never scored reads 0 with an empty date.
		assertEquals(0, reread.getScore(4));
		assertEquals("", reread.getClearDate(4));
		assertFalse(reread.getClearDate(3).isEmpty());
	}
}
