/*
 * Drives the real path from BlockMain's menu into a game under Robolectric and checks the board's
 * rules through Panel's fields. play walks BlockMain, Difficulty, LevelList and GamePlay through
 * the intents each screen starts and keeps the resulting panel, so every test begins with play and
 * the fields point at the last game opened. touch, drag, slide and solve feed synthetic
 * MotionEvents straight to that panel, and frames calls onDraw on one shared off-screen canvas so
 * motion and animations advance in step with the test. Helpers from ScreensTest (prefs, fromMenu,
 * open, played, icon) are statically imported.
 */
package com.calvolix.blockdemo;

import static com.calvolix.blockdemo.ScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

/** The board, as the level list opens it, and the rules it plays by. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/** Easy level 1 and its shortest solution: block index, then its new column or row. */
	static final String LEVEL_1 = "11:3 5:4 7:0 0:2 3:2 2:1 9:3 0:4";
	/**
	 * Moves for easy level 25, the last easy level, in the same index:cell format.
	 */
	static final String LEVEL_25 = "1:3 2:0 3:4 8:1 7:0 6:2 8:2 2:3 8:0 0:1 7:1 9:0 0:0 5:0 7:0 8:3 1:1 2:2 6:0 0:4";

	/**
	 * Kept so the win test can pause and resume the list and see its tick change.
	 */
	ActivityController<LevelList> list;
	ActivityController<GamePlay> game;
	Panel panel;
	/**
	 * The 320 by 470 size matches the display size BlockMain stores under the test runner; drawn
	 * inspects this same canvas, so it sees every frame drawn since the test began.
	 */
	Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));

	/** Opens the game from BlockMain: Start, a difficulty, then the level's row in the list. */
	void play(int difficulty, int level) {
		// fromMenu waits out the first splash and clicks Start; open asserts that the intent
		// targets Difficulty before building it.
		Difficulty choose = open(Difficulty.class, fromMenu(R.id.startButton));
		choose.findViewById(difficulty).performClick();
		Intent toList = shadowOf(choose).getNextStartedActivity();
		list = Robolectric.buildActivity(LevelList.class, toList).setup();
		ListView rows = list.get().findViewById(R.id.levellist);
		// Position and id are both level - 1, so level 1 is the first row.
		rows.performItemClick(null, level - 1, level - 1);
		// Building GamePlay from the intent LevelList started carries the chosen level into the
		// game.
		game = Robolectric.buildActivity(GamePlay.class, shadowOf(list.get()).getNextStartedActivity()).setup();
		panel = game.get().panelView;
	}

	/**
	 * Down time and event time are both now and there is no meta state; the event goes to
	 * onTouchEvent directly, not through view dispatch.
	 */
	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		panel.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void frames(int count) {
		// Each call is one frame; drag uses 60 so the block has finished moving before positions
		// are read.
		for (int i = 0; i < count; i++) panel.onDraw(canvas);
	}

	/** Drags block k by (dx, dy) from the middle of its first cell, lets go and lets it settle. */
	GameObject drag(int k, float dx, float dy) {
		GameObject block = panel._graphics.get(k);
		// Pressing the middle of the block's first cell makes the down land on this block rather
		// than a neighbour.
		float x = block.x + panel.blockSize / 2, y = block.y + panel.blockSize / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Four evenly spaced moves: for dx = 200 they reach x + 50, x + 100, x + 150 and x + 200.
		for (int step = 1; step <= 4; step++) touch(MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4);
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
		frames(60);
		return block;
	}

	/** Slides block k to the given column (horizontal) or row (vertical). */
	void slide(int k, int cell) {
		GameObject block = panel._graphics.get(k);
		// Blocks with Type below 2 move vertically: the drag is the target row's top, holderHeight
		// + cell * blockSize, minus the current y. slide(11, 3), the first move of LEVEL_1, drags
		// block 11 down to row(3).
		if (block.Type < 2) drag(k, 0, panel.holderHeight + cell * panel.blockSize - block.y);
		else drag(k, panel.holderWidth + cell * panel.blockSize - block.x, 0);
	}

	void solve(String moves) {
		// Moves must be separated by single spaces; an extra space yields an empty move and
		// parseInt throws NumberFormatException.
		for (String move : moves.split(" ")) {
			slide(Integer.parseInt(move.split(":")[0]), Integer.parseInt(move.split(":")[1]));
		}
	}

	/**
	 * Top edge of row r on the board; row(0) is holderHeight.
	 */
	float row(int r) {
		return panel.holderHeight + r * panel.blockSize;
	}

	/** Whether a frame drawn so far showed the image. */
	boolean drawn(String image) {
		// visualize lists the canvas's drawing calls, which name the drawable resources drawn.
		return ShadowCanvas.visualize(canvas).contains(image);
	}

	boolean vibrated() {
		// Read from the shadow of the game's vibrator service, so it reports the vibrate call
		// without hardware.
		return shadowOf((Vibrator) game.get().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	@Test
	public void blocksSlideAlongTheirAxisStopAtBlocksAndHitWithSoundAndVibration() throws Exception {
		play(R.id.easy, 1);
		assertEquals(1, panel.myLevel);
		assertEquals(12, panel._graphics.size());
		GameObject block = panel._graphics.get(11);
		float x = block.x + 10, y = block.y + 10;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + 30, y + 20);
		assertEquals(row(0) + 20, block.y, 0.01);
		assertEquals(panel.holderWidth + 5 * panel.blockSize, block.x, 0.01);
		touch(MotionEvent.ACTION_MOVE, x, y + 200);
		assertEquals(row(3), block.y, 0.01);
		touch(MotionEvent.ACTION_UP, x, y + 200);
		assertTrue(vibrated());
		assertTrue(played(game.get().soundClass, R.raw.wood));
		frames(1);
		assertTrue(drawn("drawable/b1"));
		assertFalse(drawn("drawable/top_skin"));
	}

	@Test
	public void hitsAreSilentAndStillAndFocusModeDrawsTheTopSkinAsTheSettingsSay() throws Exception {
		// Combo value 1 turns sound and vibration off and focus value 0 turns the top skin on, as
		// the asserts below show.
		prefs().edit().putInt("soundCombo", 1).putInt("vibrateCombo", 1).putInt("focusCombo", 0).commit();
		play(R.id.easy, 1);
		frames(1);
		assertTrue(drawn("drawable/top_skin"));
		assertEquals(row(3), drag(11, 0, 200).y, 0.01);
		assertFalse(vibrated());
		assertFalse(played(game.get().soundClass, R.raw.wood));
	}

	@Test
	public void blocksStopAtTheEdgeAndSnapToTheNearerCell() {
		play(R.id.easy, 1);
		float left = panel.holderWidth, cell = panel.blockSize;
		// Block 4 pushed 60 left stops at column 0, the left edge; block 2 pushed 200 right stops
		// at column 3.
		assertEquals(left, drag(4, -60, 0).x, 0.01);
		assertEquals(left + 3 * cell, drag(2, 200, 0).x, 0.01);
		// Drags add up on block 11: +0.4 cell snaps back to row 0, +0.6 reaches row 1, -0.6 from
		// row 1 leaves it 0.4 below row 0 so it snaps up, and +1.4 rounds to row 1.
		assertEquals(row(0), drag(11, 0, 0.4f * cell).y, 0.01);
		assertEquals(row(1), drag(11, 0, 0.6f * cell).y, 0.01);
		assertEquals(row(0), drag(11, 0, -0.6f * cell).y, 0.01);
		assertEquals(row(1), drag(11, 0, 1.4f * cell).y, 0.01);
	}

	@Test
	public void theWinningBlockLeavesThroughTheExitAndATapLoadsTheNextLevel() throws Exception {
		play(R.id.easy, 1);
		String[] moves = LEVEL_1.split(" ");
		// After only the first two moves block 5 sits at column 4 and the game is not yet won.
		solve(moves[0] + " " + moves[1]);
		GameObject other = panel._graphics.get(5);
		assertEquals(panel.holderWidth + 4 * panel.blockSize, other.x, 0.01);
		assertFalse(panel.wonGame);
		// indexOf finds the first occurrence of the third move's text, which resumes the list at
		// the third move because that text does not occur earlier in LEVEL_1.
		solve(LEVEL_1.substring(LEVEL_1.indexOf(moves[2])));
		// Extra frames let the winning block slide out through the exit.
		frames(100);
		assertTrue(panel.youhavewon);
		assertTrue(drawn("drawable/level_cleared"));
		// Block 0 ends beyond the sixth column, off the board's right edge.
		assertTrue(panel._graphics.get(0).x > panel.holderWidth + 6 * panel.blockSize);
		assertTrue(played(game.get().soundClass, R.raw.winbeep));
		// Pausing and resuming makes the list reload completion, so row 0, level 1, shows the
		// tick.
		list.pause().resume();
		assertEquals(R.drawable.tick, icon(list.get().findViewById(R.id.levellist), 0));

		// Once won, a tap anywhere loads level 2, with 9 blocks and block 0 back at the left edge.
		tap(100, 100);
		assertFalse(panel.youhavewon);
		assertEquals(2, panel.myLevel);
		assertEquals(9, panel._graphics.size());
		assertEquals(panel.holderWidth, panel._graphics.get(0).x, 0.01);
	}

	@Test
	public void aTapAfterTheLastLevelOfTheDifficultyClosesTheGame() {
		// Level 25 is the last easy level, so the tap after winning finishes the activity instead
		// of loading another level.
		play(R.id.easy, 25);
		solve(LEVEL_25);
		frames(100);
		assertTrue(panel.youhavewon);
		assertFalse(game.get().isFinishing());
		tap(100, 100);
		assertTrue(game.get().isFinishing());
	}

	@Test
	public void theDifficultyBarFollowsTheLevelsMoves() {
		play(R.id.easy, 1);
		assertEquals(1, Panel.theDifficulty);
		// Level 1 has difficulty 1 and a fill 2 wide; average row 21 is level 46 (21 + 25 easy
		// levels) with difficulty 10 and a fill 27 wide.
		assertEquals(2, panel.difficultyFill.width(), 0.01);
		play(R.id.average, 21);
		assertEquals(46, panel.myLevel);
		assertEquals(10, Panel.theDifficulty);
		assertEquals(27, panel.difficultyFill.width(), 0.01);
	}

	/** Presses the in-game button whose left edge is at x. */
	void press(float x) {
		// The in-game buttons share a row whose top is at y 397; the tap lands 20 px right of and
		// below a button's left edge.
		tap(x + 20, 397 + 20);
	}

	@Test
	public void homeRestartAndBackButtonsAndTheBackKey() {
		play(R.id.easy, 1);
		drag(11, 0, 200);
		drag(4, 200, 0);
		// Restart, at x 131, puts every block back at its startX and startY without closing the
		// game.
		press(131);
		for (GameObject block : panel._graphics) {
			assertEquals(block.startX, block.x, 0.01);
			assertEquals(block.startY, block.y, 0.01);
		}
		assertFalse(game.get().isFinishing());
		// Home, at x 60, starts BlockMain; back, at x 201, finishes the game.
		press(60);
		assertEquals(BlockMain.class.getName(), shadowOf(game.get()).getNextStartedActivity().getComponent().getClassName());
		press(201);
		assertTrue(game.get().isFinishing());

		play(R.id.easy, 1);
		game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(game.get().isFinishing());
	}

	@Test
	public void afterPauseAndResumeTheLevelStartsAfresh() {
		play(R.id.average, 3);
		assertEquals(28, panel.myLevel);
		Panel before = panel;
		GameObject moved = panel._graphics.get(7);
		slide(7, 1);
		assertEquals(row(1), moved.y, 0.01);
		// The host makes the surface again when the hidden game shows, which may come before onResume.
		before.surfaceCreated(before.getHolder());
		// The game goes through pause, stop, surface loss, restart and a new surface before
		// onResume; the old panel's thread runs again, yet resume swaps in a new Panel.
		game.pause().stop();
		before.surfaceDestroyed(before.getHolder());
		game.restart();
		before.surfaceCreated(before.getHolder());
		assertTrue(before._thread.isAlive());
		game.resume();
		before.surfaceDestroyed(before.getHolder());
		panel = game.get().panelView;
		assertNotSame(before, panel);
		// Average row 3 is level 28, and the new panel shows it from the start, block 7 back at
		// row 0, so the earlier slide is lost.
		assertEquals(28, panel.myLevel);
		assertEquals(row(0), panel._graphics.get(7).y, 0.01);
	}
}
