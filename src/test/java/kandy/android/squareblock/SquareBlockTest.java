/*
 * Tests for the mode 0 screen. Before each test, Title opens SquareBlock and its first resume
 * opens Ready. A pause and resume then stand for Ready closing, which starts the game and enables
 * the finish button. The tests reach into the board's private arrays to set up exact positions,
 * send keys and touches, and run the timers until a screen opens.
 */
package kandy.android.squareblock;

import static kandy.android.squareblock.GameTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SquareBlockTest {
	private ActivityController<SquareBlock> controller;
	private SquareBlock game;

	/** Title opens mode 0 over Ready; Ready's closing starts the game. */
	@Before
	public void startGame() {
		Title title = startTitle().get();
		title.findViewById(R.id.mode0).performClick();
		controller = next(title, SquareBlock.class).setup();
		game = controller.get();
		next(game, Ready.class);
		// The finish button is off while Ready is in front.
		assertFalse(game.findViewById(R.id.button).isEnabled());
		// This resume takes the ready branch, which starts the game.
		controller.pause().resume();
	}

	@Test
	public void finishButtonScoresTheBoardAndStoresTheScore() throws Exception {
		assertTrue(game.findViewById(R.id.button).isEnabled());
		game.findViewById(R.id.button).performClick();
		// Button_onClick turns the button off before finishing.
		assertFalse(game.findViewById(R.id.button).isEnabled());
		// A key while the board is being scored moves nothing.
		int[] data = (int[]) field(game.game_view, "data");
		int hole = 0;
		while (data[hole] != -1) hole++;
		// A hole in the top row takes the block below it with up; any other hole takes the block
		// above with down.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, hole < 8 ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(-1, data[hole]);

		Intent result = runUntilNextScreen(game, game.game_view);
		assertEquals(Result.class.getName(), result.getComponent().getClassName());
		// The finish is expected to add a time bonus of at least 100.
		assertTrue(Global.time_bonus >= 100);
		assertEquals(Global.block_points + Global.time_bonus, Global.score);
		// The score also lands at rank 0 of the ranking and becomes the best score.
		assertEquals(Global.score, Global.score_mode0.getScore(0));
		assertEquals(Global.score, Global.best_score);

		Result screen = Robolectric.buildActivity(Result.class, result).setup().get();
		assertEquals(Global.score + screen.getString(R.string.label_points), text(screen, R.id.score));
		assertEquals(Global.best_score + screen.getString(R.string.label_points), text(screen, R.id.bestscore));

		// Retry starts a new game behind Ready.
		screen.findViewById(R.id.retry).performClick();
		// This resume takes the retry branch, which resets the score and timer and opens Ready.
		controller.resume();
		next(game, Ready.class);
		assertEquals("0", text(game, R.id.score));
		// setTime shows TIME_LIMIT in seconds, which the test expects to be 180.00.
		assertEquals("180.00", game.timer_view.getText().toString());
		assertFalse(game.game_view.isCompleted());
	}

	@Test
	public void runningOutOfTimeEndsTheGameWithoutTheClearBonus() throws Exception {
		// With 1 ms left, the next tick runs out the clock.
		GameTestSupport.setField(game.game_view, "remaining_time", 1L);
		Intent result = runUntilNextScreen(game, game.game_view);
		assertEquals(Result.class.getName(), result.getComponent().getClassName());
		assertFalse(game.findViewById(R.id.button).isEnabled());
		assertEquals("0.00", game.timer_view.getText().toString());
		// No time left, no clear bonus: only the four unused clocks count.
		assertEquals(200, Global.time_bonus);
	}

	@Test
	public void keysAndDragsSlideBlocksIntoTheHoleAndSquaresScore() throws Exception {
		int[] data = (int[]) field(game.game_view, "data");
		boolean[] used = (boolean[]) field(game.game_view, "data_empty");
		// A board with no square: colour (x + 2y) % 5, the hole at (1,1), and (0,0), (1,0), (0,1)
		// and (1,2) of colour 0.
		for (int i = 0; i < 80; i++) {
			data[i] = (i % 8 + 2 * (i / 8)) % 5;
			used[i] = false;
		}
		// The hole is cell 9, at (1,1). Cells 0, 1 and 8 are colour 0, and so is cell 17 at (1,2),
		// since (1 + 4) % 5 = 0.
		data[1] = data[8] = 0;
		data[9] = -1;
		int before = Integer.parseInt(text(game, R.id.score));

		// D-pad up takes the block below the hole: a 2x2 square scores 30 * 4.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		// Cell 17 moved up into the hole, so cells 0, 1, 8 and 9 now form a colour 0 square.
		assertEquals(-1, data[17]);
		assertEquals(0, data[9]);
		assertEquals(before + 120, Integer.parseInt(text(game, R.id.score)));

		// Dragging the block right of the hole one block leftward moves it into the hole.
		GameView board = game.game_view;
		// The middle of cell (2,2), which is cell 18, sits right of the new hole at 17. x adds the
		// board's side margin when the field is centred.
		int x = (board.getWidth() - board.FIELD_WIDTH) / 2 + board.BLOCK_WIDTH * 2 + board.BLOCK_WIDTH / 2;
		int y = board.BLOCK_HEIGHT * 2 + board.BLOCK_HEIGHT / 2;
		int moved = data[18];
		// Not while the game is paused.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		drag(board, x, y);
		assertEquals(-1, data[17]);
		// Resuming takes the paused branch, which restarts the board.
		controller.pause().resume();
		drag(board, x, y);
		assertEquals(moved, data[17]);
		assertEquals(-1, data[18]);
	}

	@Test
	public void backPausesAndPauseBackClosesTheGame() {
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(game.game_view.isPaused());
		Pause pause = next(game, Pause.class).setup().get();
		pause.findViewById(R.id.back).performClick();
		assertTrue(pause.isFinishing());
		controller.resume();
		assertTrue(game.isFinishing());
	}

	private static void drag(GameView board, int x, int y) {
		touch(board, MotionEvent.ACTION_DOWN, x, y);
		// Moves one block width to the left and draws a frame before lifting the finger.
		touch(board, MotionEvent.ACTION_MOVE, x - board.BLOCK_WIDTH, y);
		drawFrame(board);
		touch(board, MotionEvent.ACTION_UP, x - board.BLOCK_WIDTH, y);
	}

	private static void touch(GameView board, int action, int x, int y) {
		// The down time and event time are both now.
		long now = SystemClock.uptimeMillis();
		board.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
