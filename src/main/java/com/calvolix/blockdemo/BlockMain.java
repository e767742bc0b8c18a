/*
 * Runs the main menu of the game. On create it fixes portrait fullscreen, records display size,
 * vertical pixel density and API level in the shared preferences file, wires five buttons to this
 * activity's onClick and copies the bundled level database into place. GamePlay later reads the
 * stored width and height. When the splash is visible, MyCount timers hide the first splash image
 * after three seconds and a second one three seconds after that. Until the first splash is gone, a
 * button press only plays its click sound. Muting follows the soundCombo preference, which is
 * re-read on every resume.
 */
package com.calvolix.blockdemo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;

public class BlockMain extends Activity implements OnClickListener {
	int beenPaused = 0;
	public static final String PREFS_NAME = "MyPrefsFile";
	public Boolean playGame = false;
	public Boolean fromList = false;
	static ArrayList<Array> _level = new ArrayList<Array>();
	/**
	 * Created when the activity object is built, before onCreate; the database file is only copied
	 * once onCreate calls createDataBase.
	 */
	DataBaseHelper myDbHelper = new DataBaseHelper(this);
	/**
	 * Splash stage shared with MyCount: 0 while the first splash image is up, 1 once it has been
	 * hidden and the second timer is running.
	 */
	public int menuNum = 0;
	public ImageView b8;
	public SoundPoolSoundManager soundClass = new SoundPoolSoundManager(this);
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		// Window features must be requested before setContentView, so these calls have to keep
		// this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN , 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.menu1);
		//Start splash timer if splash is showing
		ImageView splashView = (ImageView)findViewById(R.id.splash);
		// If the layout starts with the splash already hidden, no timer runs and menuNum stays 0.
		if (splashView.getVisibility() != View.GONE) {
			// Total and interval are both 3000 ms, so onFinish runs once after three seconds;
			// onTick is empty.
			MyCount counter = new MyCount(3000, 3000);
			counter.start();
		}
		
		//Store prefs data
		DisplayMetrics outMetrics = new DisplayMetrics ();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("appWidth", outMetrics.widthPixels);
		editor.putInt("appHeight", outMetrics.heightPixels);
		// Only the vertical dpi is stored, truncated to an int; for example, 240.7 is saved as
		// 240.
		editor.putInt ( "pixelDens", (int) outMetrics.ydpi);
		editor.putInt ("apiVersion", android.os.Build.VERSION.SDK_INT);
		// On API levels below ECLAIR, sound is forced off both in the stored preference and in
		// this screen's manager.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR) {
			editor.putInt("soundCombo", 1);
			soundClass.pause = true;
		}
		// commit writes synchronously, so the values are on disk before any later screen reads the
		// file.
		editor.commit();
		
		//Set listeners
		Button startButtonView = (Button)findViewById(R.id.startButton);
		Button settingsButtonView = (Button)findViewById(R.id.settingsButton);
		Button instrucButtonView = (Button)findViewById(R.id.instrucButton);
		Button creditsButtonView = (Button)findViewById(R.id.creditsButton);
		Button buyButtonView = (Button)findViewById(R.id.buyButton);
		
		startButtonView.setOnClickListener(this);
		settingsButtonView.setOnClickListener(this);
		instrucButtonView.setOnClickListener(this);
		creditsButtonView.setOnClickListener(this);
		buyButtonView.setOnClickListener(this);
		
		//Prep database
		try {
			// Copies the asset only if no readable database exists yet; a copy failure ends up as
			// an Error that stops the activity.
			myDbHelper.createDataBase();
	 	} catch (IOException ioe) {
	 		throw new Error("Unable to create database");
	 	}
	 
	}
    
    //Open web URL for buy button
    public void openWebURL( String inURL ) {
    	Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( inURL ) );
		startActivity( browse );
	}
    
    //Check settings
    @Override
    public void onResume() { 
    	super.onResume(); 
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Any non-zero soundCombo means muted; it is read again on each resume so a value written
		// while another screen was on top takes effect here.
		if (settings.getInt("soundCombo", 0) != 0) {
			soundClass.pause = true;
		}
		else {
			soundClass.pause = false;
		}
    	soundClass.reInit();
    }
    
    
    //Move page onClick of each of the five main buttons
    public void onClick(View v) {
    	// The click sound plays even while the splash is showing; only the navigation waits until
    	// it is gone.
    	soundClass.playSound(SoundPoolSoundManager.topbuttons);
    	ImageView splashView = (ImageView)findViewById(R.id.splash);
    	if (splashView.getVisibility() == View.GONE) {
	    	switch(v.getId()) {
	    		// Start leads to the difficulty picker rather than straight into a level.
	    		case(R.id.startButton):
	    			playGame = false;
	    			fromList = true;
	    			Intent intent = new Intent(this, Difficulty.class);
	    			startActivity(intent);
	    		break; 	
	    		case(R.id.settingsButton):
	    			playGame = false;
	    			startActivity(new Intent(this, Settings.class));
	    		break;
	    		case(R.id.instrucButton):
	    			playGame = false;
	    			startActivity(new Intent(this, Instrucs.class));
	    		break;
	    		case(R.id.creditsButton):
	    			playGame = false;
	    			startActivity(new Intent(this, Credits.class));
	    		break;
	    		case(R.id.buyButton):
	    			openWebURL("http://www.studio.example/droid/");
	    		break;
	    		default:
	    	}
    	}
    }
	
    //Splash screen timer
    public class MyCount extends CountDownTimer {
    	/**
    	 * Looked up when each timer is constructed, which happens after setContentView, so the
    	 * views already exist.
    	 */
    	ImageView splashView = (ImageView)findViewById(R.id.splash);
    	ImageView splash2View = (ImageView)findViewById(R.id.splash2);
    	int alpha = 100;

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
 
        @Override
        public void onFinish() {
        	// The first expiry hides splash, moves to stage 1 and starts another 3000 ms timer;
        	// the second expiry hides splash2, six seconds after the first timer started.
        	if (menuNum == 0) {
	        	splashView.setVisibility(View.GONE);
	        	menuNum = 1;
	        	MyCount counter = new MyCount(3000, 3000);
				counter.start();
			}
			else {
				splash2View.setVisibility(View.GONE);
			}
        }
 
        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
