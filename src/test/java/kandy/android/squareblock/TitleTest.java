/*
 * Robolectric tests, drawn with native graphics, for the Title activity. The first test resolves
 * the launcher entry, starts Title from it and draws its window to a bitmap. It then prints the
 * visible texts, checks the stage list, saves a PNG and opens KandyInfo through the info button.
 * The second test turns sound off in Pause and shows that the next Title start reads the saved
 * switch back into the static Global.sound_on.
 */
package kandy.android.squareblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleTest {

	/** The app's start: the manifest's launcher entry opens Title, whose first screen is printed and saved. */
	@Test
	public void startsFromLauncher() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("kandy.android.squareblock");
		// setPackage limits the query to this app; get(0) throws if no launcher activity resolves.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		assertEquals(Title.class.getName(), info.activityInfo.name);

		// The intent is made explicit with the resolved class, so Title gets the same action and
		// category the launcher would send.
		Title title = Robolectric.buildActivity(Title.class, launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
		View root = title.getWindow().getDecorView();
		// The decor view is laid out by setup(); a zero width or height would make createBitmap
		// throw.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("Title screen:\n" + texts);
		assertTrue(texts.toString().contains(title.getString(R.string.mode0)));

		ListView stages = (ListView) title.findViewById(R.id.stage_list);
		assertEquals(Config.MAX_STAGE, stages.getAdapter().getCount());
		// The relative target directory must already exist; PNG is lossless, so the quality of 100
		// is ignored.
		try (FileOutputStream out = new FileOutputStream("target/title.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		title.findViewById(R.id.info).performClick();
		KandyInfo kandyInfo = GameTestSupport.next(title, KandyInfo.class).setup().get();
		assertEquals(kandyInfo.getString(R.string.app_full_name), kandyInfo.getTitle().toString());
	}

	@Test
	public void pauseSoundSwitchIsReadBackAtTheNextStart() {
		Title title = GameTestSupport.startTitle().get();
		title.findViewById(R.id.mode0).performClick();
		SquareBlock game = GameTestSupport.next(title, SquareBlock.class).setup().get();
		game.Pause();
		Pause pause = GameTestSupport.next(game, Pause.class).setup().get();
		ToggleButton sound = (ToggleButton) pause.findViewById(R.id.sound);
		assertTrue(sound.isChecked());
		sound.performClick();
		assertFalse(Global.sound_on);

		// A new process starts with the default, and Title reads the saved switch.
		Global.sound_on = true;
		title = GameTestSupport.startTitle().get();
		assertFalse(Global.sound_on);
	}

	/**
	 * Walks depth-first in child order, keeping only shown TextViews, which include buttons and
	 * toggles.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (view instanceof TextView && view.isShown()) texts.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
