/*
 * Tests for mode 1 stages, driven from Title. openStage taps a stage row, builds Mode1, checks
 * that Goals opens, and then stands for Goals closing with a pause and resume. runOutOfTime leaves
 * 1 ms on the clock and runs the board until it sends its result. The intent the game sent is then
 * used to build ResultMode1, so the result shows the game's real extras.
 */
package kandy.android.squareblock;

import static kandy.android.squareblock.GameTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Mode1Test {
	private Title title;
	private ActivityController<Mode1> controller;
	private Mode1 game;

	/** Taps the stage's row on Title, checks that Goals opens over Mode1, and closes Goals. */
	private Goals openStage(int stage) {
		title = startTitle().get();
		ListView stages = (ListView) title.findViewById(R.id.stage_list);
		// The position is passed as the third argument, and Title's listener copies it into
		// Global.stage.
		stages.performItemClick(null, stage, stage);
		assertEquals(stage, Global.stage);
		controller = next(title, Mode1.class).setup();
		game = controller.get();
		Goals goals = next(game, Goals.class).setup().get();
		// Pausing and resuming stands for Goals closing, which takes Mode1 to its next start.
		controller.pause().resume();
		return goals;
	}

	private ResultMode1 runOutOfTime() throws Exception {
		// With 1 ms left, the next timer tick ends the game.
		setField(game.game_view, "remaining_time", 1L);
		Intent intent = runUntilNextScreen(game, game.game_view);
		return org.robolectric.Robolectric.buildActivity(ResultMode1.class, intent).setup().get();
	}

	@Test
	public void starStageEndsWithItsStarConditionAndRetriesBehindGoals() throws Exception {
		Goals goals = openStage(0);
		// Stage 0 is expected to ask for 10 stars, with none taken yet.
		assertEquals("10", text(goals, R.id.goal_star_number));
		assertEquals("0/10", game.target_view.getText().toString());

		ResultMode1 result = runOutOfTime();
		assertEquals(result.getString(R.string.stage_failed), text(result, R.id.result));
		assertEquals(result.getString(R.string.goal_star) + " 0/10 : NG", text(result, R.id.condition_goal));
		assertEquals(View.GONE, result.findViewById(R.id.goal_squares).getVisibility());
		// A failed stage leaves its record at 0.
		assertEquals(0, Global.score_mode1.getScore(0));

		// Retry and then a resume are expected to bring Goals back over a new board.
		result.findViewById(R.id.retry).performClick();
		controller.resume();
		next(game, Goals.class);
		assertFalse(game.game_view.isCompleted());
	}

	@Test
	public void squareStageShowsItsGoalSquaresAndBackClosesTheStage() throws Exception {
		Goals goals = openStage(4);
		// Stage 4 asks for two 2x2 squares.
		assertNotNull(goals.findViewById(R.id.g_sq_1).getBackground());
		// Stage 4 has no third goal, so its image stays empty.
		assertNull(goals.findViewById(R.id.g_sq_2).getBackground());
		// A board with no square: colour (x + 2y) % 5.
		int[] data = (int[]) field(game.game_view, "data");
		// Cells 0, 1, 8 and 9 get colours 0, 1, 2 and 3, so no 2x2 block matches. The last cell is
		// then made the hole.
		for (int i = 0; i < 79; i++) data[i] = (i % 8 + 2 * (i / 8)) % 5;
		data[79] = -1;

		// A key while the board is being scored moves nothing.
		setField(game.game_view, "remaining_time", 1L);
		// Waits up to 500 ticks of 10 ms for the board to finish scoring.
		for (int i = 0; i < 500 && !game.game_view.isCompleted(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		// The hole is still at 79, so the key moved nothing.
		assertEquals(-1, data[79]);

		ResultMode1 result = runOutOfTime();
		assertTrue(text(result, R.id.condition_goal).startsWith(result.getString(R.string.goal_squares)));
		assertNotNull(result.findViewById(R.id.g_sq_0).getBackground());
		assertEquals("NG", text(result, R.id.r_sq_0));
		// The stage has no goal 2, so ResultMode1 skips its label and the text stays empty.
		assertEquals("", text(result, R.id.r_sq_2));

		result.findViewById(R.id.back).performClick();
		controller.resume();
		assertTrue(game.isFinishing());
	}

	@Test
	public void goalSquaresDoNotOpenTheFinishWhileStarsAreMissing() throws Exception {
		// Stage 4's two 2x2 goals, with two stars asked as well.
		Config.stage_NEED_STAR[4] = 2;
		try {
			openStage(4);
			int[] data = (int[]) field(game.game_view, "data");
			boolean[] star = (boolean[]) field(game.game_view, "star");
			for (int i = 0; i < 79; i++) {
				data[i] = (i % 8 + 2 * (i / 8)) % 5;
				star[i] = false;
			}
			data[79] = -1;
			// Cells 0, 1, 8 and 9 make a 2x2 block at the top left, and adding 4 moves it to
			// columns 4 and 5. The two blocks take the colours of goals 0 and 1.
			for (int i : new int[] {0, 1, 8, 9}) {
				data[i] = game.game_view.g_sq_color[0];
				data[i + 4] = game.game_view.g_sq_color[1];
			}
			game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
			// Both goal squares are on the board, yet the finish button is expected to stay off
			// while no star is left to reach the two asked.
			assertFalse(game.findViewById(R.id.button).isEnabled());
		} finally {
			Config.stage_NEED_STAR[4] = 0;
		}
	}

	@Test
	public void clearedStageStoresItsScoreAndClearLevel() throws Exception {
		openStage(1);
		int[] data = (int[]) field(game.game_view, "data");
		boolean[] star = (boolean[]) field(game.game_view, "star");
		// Two colours in halves of four columns, and no star left to take.
		for (int i = 0; i < 80; i++) {
			// Columns 0 to 3 get colour 0 and columns 4 to 7 get colour 1. For example, i = 13 is
			// column 5, which gives 1.
			data[i] = i % 8 / 4;
			star[i] = false;
		}
		data[79] = -1;

		ResultMode1 result = runOutOfTime();
		assertEquals(result.getString(R.string.stage_clear), text(result, R.id.result));
		// Clear level 2 shows entry 3 of clear_levels, expected to be "***".
		assertEquals(2, Global.clear_level);
		assertEquals("***", text(result, R.id.clear_level));
		assertEquals(Global.score, Global.score_mode1.getScore(1));

		// Title lists the stage's new best when it comes back to the front.
		title.onResume();
		ListView stages = (ListView) title.findViewById(R.id.stage_list);
		assertEquals(Global.score, ((ScoreListViewItem) stages.getAdapter().getItem(1)).getScore());
	}
}
