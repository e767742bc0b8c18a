/*
 * Runs one level inside a Panel view. startGame inflates the game layout and loads the level's
 * block data and move count from the database into the panel. It also copies sound, vibration,
 * focus and screen-size settings from preferences, attaches the ad view and starts the panel. The
 * level and difficulty come from the levelID and diffs preferences. Pausing stops the panel thread
 * and drops its objects, and every later resume rebuilds the game through startGame. The back key
 * additionally releases sound and finishes the activity.
 */
package com.calvolix.blockdemo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.admob.android.ads.AdView;

import java.util.ArrayList;

public class GamePlay extends Activity {
	public Panel panelView;
	public static final String PREFS_NAME = "MyPrefsFile";
	SharedPreferences settings;
	Vibrator vibrator;
	DataBaseHelper myDbHelper = new DataBaseHelper(this);
	/**
	 * Indexed by difficulty, 0 to 3. levelOffsets is {0, 25, 0, 0} and lastLevelIds is {25, 50,
	 * 0, 0}.
	 */
	public static int[] levelOffsets = new int[4];
	public static int[] lastLevelIds = new int[4];
	/**
	 * Stays false until the first onResume, which follows onCreate; that first resume skips
	 * startGame because onCreate has just run it.
	 */
	Boolean gotIn = false;
	public SoundPoolSoundManager soundClass = new SoundPoolSoundManager(this);
	
	static {
		levelOffsets[1] = 25;
		lastLevelIds[0] = 25;
		lastLevelIds[1] = 50;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN , 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE); 
		// Both keys default to 0 when nothing has been stored.
		startGame(settings.getInt("levelID", 0), settings.getInt("diffs", 0));
		//Enable game sounds
		soundClass.gameSounds = true;
		soundClass.reInit();
	} 
	
	void vibratePhone(long milliseconds) {
		vibrator.vibrate(milliseconds);
	}

	@Override
    protected void onPause() {
        super.onPause();
        // Passing true only stops the panel thread and drops its objects; the sound pool stays
        // allocated and the activity stays open.
        removeGame(true);
    }

	@Override
    protected void onResume() {
        super.onResume();
        if (gotIn) {
        	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            startGame(settings.getInt("levelID", 0), settings.getInt("diffs", 0));
        }
        gotIn = true;
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        removeGame(true);
    }
	
	//After level selected, start panel
	void startGame(int levelID, int diff) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// The layout is set again on every call, so a resumed game gets a new Panel instead of the
		// stopped one.
		setContentView(R.layout.gamelayout); 
		
		panelView = (Panel)findViewById(R.id.lunar);
		
		// Fills levelArray, myLevel and Moves so they are set by the time PanelStart runs.
		getLevel(levelID, diff);
		
		panelView.vibrateOption = settings.getInt("vibrateCombo", 0);
		panelView.soundOption = settings.getInt("soundCombo", 0); 
		// focusCombo defaults to 1, while the other options default to 0.
		panelView.focusOption = settings.getInt("focusCombo", 1);
		panelView.appWidth = settings.getInt("appWidth", 0);
		panelView.appHeight = settings.getInt("appHeight", 0);
		panelView.theDiffs = diff;
		
		//Pass ad view to panel
		AdView ad = (AdView) findViewById(R.id.ad);
    	panelView.setAdView(ad);
		
		panelView.PanelStart(this);
	}
	
	//End panel
	void removeGame(Boolean closeType) {
		panelView._graphics = new ArrayList<GameObject>();
		panelView._thread.setRunning(false);
		// Passing false also frees the sound pool and finishes; onPause and onDestroy both pass
		// true.
		if (closeType == false) {
			soundClass.release();
			finish();
		}
	}
	
	//Escape button
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
	if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
		removeGame(false);
		}
	return( super.onKeyDown( keyCode, event ) );
	} 
	

	//Back to menu
	void backToMenu() {
		panelView._graphics = new ArrayList<GameObject>();
		panelView._thread.setRunning(false);
	}
	
	//Return to main menu
	void menuPlease() {
		soundClass.release();
		Intent intent = new Intent(this, BlockMain.class);
		startActivity(intent);
	}
	
	//Mark level as completed in database
	void wonLevel(int levelID) {
		try {
			// updateContent closes the helper, so each win reopens it in write mode.
			myDbHelper.openDataBaseWriteable();
	 	}catch(SQLException sqle){
	 		throw sqle;
	 	}
		myDbHelper.updateContent(levelID);
	}
	
	//Load level, offset by difficulty
	protected void getLevel(int levelID, int diff) {
		try {
			myDbHelper.openDataBase();
	 	}catch(SQLException sqle){
	 		throw sqle;
	 	}
		// Shifts the id by the difficulty's offset: level 3 on difficulty 1 becomes database id
		// 28, while on difficulty 0 it stays 3; myLevel keeps the shifted id.
		levelID += levelOffsets[diff];
		
		ArrayList<String> results = myDbHelper.getContent(levelID);
		panelView.levelArray = results;
		panelView.myLevel = levelID;
		panelView.Moves = myDbHelper.moves;
	}
	
	//Load level by its database id
	protected void getLevelById(int levelID, int diff) {
		try {
			myDbHelper.openDataBase();
	 	}catch(SQLException sqle){
	 		throw sqle;
	 	}
		// Uses levelID as the database id directly, with no difficulty offset.
		ArrayList<String> results = myDbHelper.getContent(levelID);
		panelView.levelArray = results;
		panelView.myLevel = levelID;
		panelView.Moves = myDbHelper.moves;
	}
	
}
