/*
 * Shows the instructions screen and closes it on Home, Back2, Back or the hardware back key. The
 * buttons play bbuttons or topbuttons before finishing. A non-zero soundCombo in the shared
 * preferences mutes this screen's sound manager before reInit. The pool is released on destroy,
 * and earlier as well when back is pressed.
 */
package com.calvolix.blockdemo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class Instrucs extends Activity {
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Constructed with this activity as context before onCreate runs; muting is decided later from
	 * preferences.
	 */
	public SoundPoolSoundManager soundClass = new SoundPoolSoundManager(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN , 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.instrucs);
		
		Button homeButton = (Button)findViewById(R.id.Home);
		Button back2Button = (Button)findViewById(R.id.Back2);
		Button backButton = (Button)findViewById(R.id.Back);
		
		// Three separate listener instances, each with no state of its own.
		homeButton.setOnClickListener(new MyOnClickListener());   
		back2Button.setOnClickListener(new MyOnClickListener());
		backButton.setOnClickListener(new MyOnClickListener());
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Only a non-zero value sets pause; zero leaves the manager's starting setting unchanged.
		if (settings.getInt("soundCombo", 0) != 0) {
			soundClass.pause = true;
		}
		soundClass.reInit();
	}
	
	// Catch escape button
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
	// Back frees the sound pool and finishes, then still hands the key to the superclass.
	if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
		soundClass.release();
		clearScreen();
		}
	return( super.onKeyDown( keyCode, event ) );
	} 
	
	// Close activity
	public void clearScreen() {
	    finish();
	}
	
	// The on-screen buttons finish without releasing, so the pool goes here.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundClass.release();
	}
	
	// Changes onclick of buttons
	public class MyOnClickListener implements View.OnClickListener {
		
		public void onClick(View v) {
			switch(v.getId()) {
			
			    // Home and Back2 play bbuttons, Back plays topbuttons. All three only finish the
			    // activity.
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
			    
				default:
			} 
		}
	}
	
}
