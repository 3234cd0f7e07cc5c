package kandy.android.squareblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Starts screens as the app joins them, and runs a board's timers and frames until a screen opens. */
class GameTestSupport {

	/** Title, the launcher, as a fresh start of the app. */
	static ActivityController<Title> startTitle() {
		return Robolectric.buildActivity(Title.class).setup();
	}

	/** Builds the screen that the given activity last opened, checking that it is the expected one. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing opened from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent);
	}

	/** Lets the board's timers tick and draws its frames until the activity opens another screen. */
	static Intent runUntilNextScreen(Activity activity, View board) throws InterruptedException {
		for (int i = 0; i < 2000; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			drawFrame(board);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) return intent;
		}
		throw new AssertionError("no screen opened");
	}

	/** One frame of the board, as the screen would draw it. */
	static void drawFrame(View board) {
		board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static void setField(Object owner, String name, Object value) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}
}
