/*
 * Tests Settings, Difficulty, Instrucs, Credits and LevelList, each reached as a user would,
 * through fromMenu and open. The static helpers are shared with GameTest: prefs opens the same
 * "MyPrefsFile" store the app writes, played checks the manager's private SoundPool through
 * reflection and clears its record, and icon renders one list row to read its drawable. Settings
 * are read back from that store after each click.
 */
package com.calvolix.blockdemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

/** The screens that BlockMain's menu opens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
	}

	/** Starts BlockMain, waits out the first splash and taps one of its buttons. */
	static Intent fromMenu(int button) {
		// Each call builds a new BlockMain, so every screen opened through it starts from a fresh
		// menu.
		BlockMain main = Robolectric.buildActivity(BlockMain.class).setup().get();
		MenuTest.idle(3000);
		main.findViewById(button).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails at once if the menu button started a different activity than the caller expects.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Whether the manager's pool played the sound resource since the last call. */
	static boolean played(SoundPoolSoundManager sounds, int res) throws Exception {
		// The field is read by name through reflection, so renaming soundPool breaks this helper.
		Field pool = SoundPoolSoundManager.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		ShadowSoundPool shadow = shadowOf((SoundPool) pool.get(sounds));
		boolean played = shadow.wasResourcePlayed(res);
		// Clearing means the next call reports only plays after this one; the settings test relies
		// on that to see no click from later boxes.
		shadow.clearPlayed();
		return played;
	}

	@Test
	public void settingsRestoreTheBoxesAndWriteEachChangeAtOnce() throws Exception {
		// Checked boxes write 0 and unchecked write 1: with soundCombo 1 the sound box starts
		// unchecked, the others start in their default state, and each click writes the new value
		// at once.
		prefs().edit().putInt("soundCombo", 1).commit();
		Settings settings = open(Settings.class, fromMenu(R.id.settingsButton));
		CheckBox sound = settings.findViewById(R.id.sound), vib = settings.findViewById(R.id.vib),
				focus = settings.findViewById(R.id.focus);
		assertFalse(sound.isChecked());
		assertTrue(vib.isChecked());
		assertFalse(focus.isChecked());

		sound.performClick();
		assertEquals(0, prefs().getInt("soundCombo", -1));
		assertTrue(played(settings.soundClass, R.raw.normclick));
		sound.performClick();
		assertEquals(1, prefs().getInt("soundCombo", -1));
		vib.performClick();
		assertEquals(1, prefs().getInt("vibrateCombo", -1));
		// The click sound plays only while sound is on; after the second click turns it off, the
		// vibrate box plays nothing.
		assertFalse(played(settings.soundClass, R.raw.normclick));
		focus.performClick();
		assertEquals(0, prefs().getInt("focusCombo", -1));
	}

	static void closesOnEachButtonAndBackKey(Class<? extends Activity> type, int menuButton) {
		// The 0 entry marks the pass that sends the back key instead of clicking a view; each pass
		// opens a fresh screen.
		for (int button : new int[] {R.id.Home, R.id.Back2, R.id.Back, 0}) {
			Activity screen = open(type, fromMenu(menuButton));
			if (button == 0) {
				screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else {
				screen.findViewById(button).performClick();
			}
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void settingsInstructionsCreditsAndDifficultyCloseOnEachButtonAndTheBackKey() {
		closesOnEachButtonAndBackKey(Settings.class, R.id.settingsButton);
		closesOnEachButtonAndBackKey(Difficulty.class, R.id.startButton);
		closesOnEachButtonAndBackKey(Instrucs.class, R.id.instrucButton);
		closesOnEachButtonAndBackKey(Credits.class, R.id.creditsButton);
	}

	@Test
	public void difficultyStoresTheChoiceAndOpensTheListButHardAndRidiculousDoNothing() {
		// Average writes diffs 1 and opens LevelList, easy writes 0, and hard and ridic start
		// nothing and leave diffs at 0.
		Difficulty difficulty = open(Difficulty.class, fromMenu(R.id.startButton));
		difficulty.findViewById(R.id.average).performClick();
		assertEquals(1, prefs().getInt("diffs", -1));
		assertEquals(LevelList.class.getName(), shadowOf(difficulty).getNextStartedActivity().getComponent().getClassName());
		difficulty.findViewById(R.id.easy).performClick();
		assertEquals(0, prefs().getInt("diffs", -1));
		assertNotNull(shadowOf(difficulty).getNextStartedActivity());
		difficulty.findViewById(R.id.hard).performClick();
		difficulty.findViewById(R.id.ridic).performClick();
		assertNull(shadowOf(difficulty).getNextStartedActivity());
		assertEquals(0, prefs().getInt("diffs", -1));
		assertFalse(difficulty.isFinishing());
	}

	static int icon(ListView list, int position) {
		// A null convertView makes the adapter inflate a fresh row; getCreatedFromResId gives the
		// drawable resource the icon was made from.
		ImageView icon = list.getAdapter().getView(position, null, list).findViewById(R.id.icon);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void levelListTicksSolvedLevelsAndOpensTheTappedOne() {
		Difficulty difficulty = open(Difficulty.class, fromMenu(R.id.startButton));
		difficulty.findViewById(R.id.average).performClick();
		Intent toList = shadowOf(difficulty).getNextStartedActivity();
		DataBaseHelper helper = new DataBaseHelper(difficulty);
		helper.openDataBaseWriteable();
		// Level 28 is average row 3, index 2, since the average list follows the 25 easy levels.
		helper.updateContent(28);

		LevelList list = open(LevelList.class, toList);
		ListView rows = list.findViewById(R.id.levellist);
		ListAdapter adapter = rows.getAdapter();
		assertEquals(25, adapter.getCount());
		assertEquals(R.drawable.tick, icon(rows, 2));
		assertEquals(R.drawable.tick2, icon(rows, 0));
		assertEquals(R.drawable.tick2, icon(rows, 24));

		rows.performItemClick(adapter.getView(2, null, rows), 2, adapter.getItemId(2));
		// levelID holds the level number within the difficulty, 3, not the overall 28.
		assertEquals(3, prefs().getInt("levelID", -1));
		assertEquals(GamePlay.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// Back2 starts BlockMain without finishing the list; only Home finishes it.
		list.findViewById(R.id.Back2).performClick();
		assertEquals(BlockMain.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertFalse(list.isFinishing());
		list.findViewById(R.id.Home).performClick();
		assertTrue(list.isFinishing());
	}
}
