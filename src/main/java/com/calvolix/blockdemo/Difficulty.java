/*
 * Lets the player pick a difficulty before the level list. Easy and average store 0 or 1 under
 * "diffs" in the shared preferences and open LevelList. GamePlay later reads the same key to
 * offset level ids. Home, Back2, Back and the hardware back key close the screen, with the buttons
 * playing a click sound first. A non-zero soundCombo mutes the sound manager before reInit. The
 * sound pool is released when the activity is destroyed.
 */
package com.calvolix.blockdemo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class Difficulty extends Activity {
	public static final String PREFS_NAME = "MyPrefsFile";
	public SoundPoolSoundManager soundClass = new SoundPoolSoundManager(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN , 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.diff);
		
		Button homeButton = (Button)findViewById(R.id.Home);
		Button back2Button = (Button)findViewById(R.id.Back2);
		Button easyButton = (Button)findViewById(R.id.easy);
		Button averageButton = (Button)findViewById(R.id.average);
		Button hardButton = (Button)findViewById(R.id.hard);
		Button ridicButton = (Button)findViewById(R.id.ridic);
		Button backButton = (Button)findViewById(R.id.Back);
		
		//Set listeners
		homeButton.setOnClickListener(new MyOnClickListener());   
		back2Button.setOnClickListener(new MyOnClickListener());
		easyButton.setOnClickListener(new MyOnClickListener());
		averageButton.setOnClickListener(new MyOnClickListener());
		hardButton.setOnClickListener(new MyOnClickListener());
		ridicButton.setOnClickListener(new MyOnClickListener());
		backButton.setOnClickListener(new MyOnClickListener());
		
		//Sounds
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Only a non-zero value sets pause; zero leaves the manager's starting setting unchanged.
		if (settings.getInt("soundCombo", 0) != 0) {
			soundClass.pause = true;
		}
		soundClass.reInit();
	}
	
	//Onclick override to make escape button go to main menu
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
	// Releases the pool before finishing; the key still reaches the superclass afterwards.
	if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
		soundClass.release();
		clearScreen();
		}
	return( super.onKeyDown( keyCode, event ) );
	} 
	
	//Finish activity
	public void clearScreen() {
	    finish();
	}
	
	// The on-screen buttons finish without releasing, so the pool goes here.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundClass.release();
	}
	
	//Store chosen difficulty and go to LevelList Activity
	public void toLevels(int diff) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// GamePlay reads this key with a default of 0, so it gets easy if nothing was ever stored.
		editor.putInt("diffs", diff);
		// commit runs before startActivity, so the value is written before the next screen starts.
		editor.commit();
		Intent intent = new Intent(this, LevelList.class);
		startActivity(intent);
	}
	
	// OnClick of buttons
	public class MyOnClickListener implements View.OnClickListener {
		
		public void onClick(View v) {
			switch(v.getId()) {
			
			    // Home and Back2 play bbuttons, Back plays topbuttons. All three only finish.
			    case(R.id.Home):
			    	soundClass.playSound(SoundPoolSoundManager.bbuttons);
			    	clearScreen();
			    break;
			
			    case(R.id.Back2):
			    	soundClass.playSound(SoundPoolSoundManager.bbuttons);
			    	clearScreen();
			    break;
			    
			    case(R.id.Back):
			    	soundClass.playSound(SoundPoolSoundManager.topbuttons);
			    	clearScreen();
			    break;
			    
			    // Values 0 and 1 index GamePlay's levelOffsets, which give offsets 0 and 25.
			    case(R.id.easy):
			    	soundClass.playSound(SoundPoolSoundManager.topbuttons);
			    	toLevels(0);
			    break;
			    
			    case(R.id.average):
			    	soundClass.playSound(SoundPoolSoundManager.topbuttons);
			    	toLevels(1);
			    break;
			    
				default:
			} 
		}
	}
}
