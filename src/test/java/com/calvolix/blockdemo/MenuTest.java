/*
 * Checks BlockMain's start under Robolectric: two splash views shown in turn for 3000 ms each, the
 * display size and API level stored in preferences, and the level database copied to the app's
 * database path. It also checks that a second start keeps the copied database with its progress,
 * and that Buy opens nothing until the first splash is gone. idle advances the main looper's clock
 * so delayed work posted by the activity runs; ScreensTest and GameTest reuse it.
 */
package com.calvolix.blockdemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start with its splashes, and the Buy button. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Runs every task on the main looper that falls due within millis, advancing its clock.
	 */
	static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void startShowsSplashesStoresDisplayAndCopiesDatabase() {
		BlockMain main = Robolectric.buildActivity(BlockMain.class).setup().get();
		View splash = main.findViewById(R.id.splash), splash2 = main.findViewById(R.id.splash2);
		assertEquals(View.VISIBLE, splash.getVisibility());
		idle(3000);
		assertEquals(View.GONE, splash.getVisibility());
		assertEquals(View.VISIBLE, splash2.getVisibility());
		idle(3000);
		assertEquals(View.GONE, splash2.getVisibility());

		SharedPreferences prefs = main.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		assertEquals(320, prefs.getInt("appWidth", 0));
		assertEquals(470, prefs.getInt("appHeight", 0));
		assertEquals(35, prefs.getInt("apiVersion", 0));
		assertTrue(main.getDatabasePath("SlidingBlock").isFile());

		DataBaseHelper helper = new DataBaseHelper(main);
		helper.openDataBase();
		// getContent(1) returns the row for level 1 as strings; only its first four values are
		// checked.
		assertEquals(Arrays.asList("2", "1", "2", "1"), helper.getContent(1).subList(0, 4));

		helper.openDataBaseWriteable();
		// Level 1 is marked completed; starting BlockMain again must leave the database in place,
		// so getCompleted(0) still returns it.
		helper.updateContent(1);
		Robolectric.buildActivity(BlockMain.class).setup();
		helper.openDataBase();
		assertEquals(Arrays.asList(1), helper.getCompleted(0));
	}

	@Test
	public void buyOpensTheShopOnlyAfterTheSplash() {
		BlockMain main = Robolectric.buildActivity(BlockMain.class).setup().get();
		main.findViewById(R.id.buyButton).performClick();
		// During the first splash Buy starts nothing; after 3000 ms it starts an ACTION_VIEW
		// intent.
		assertNull(shadowOf(main).getNextStartedActivity());
		idle(3000);
		main.findViewById(R.id.buyButton).performClick();
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals(Uri.parse("http://www.studio.example/droid/"), shop.getData());
	}
}
