/*
 * Lets the player switch sound, vibration and the option stored as focusCombo, saving each as an
 * int under "MyPrefsFile", where 0 means checked and 1 unchecked. onCreate sets the boxes from the
 * stored values before registering the listener, so the startup state writes nothing and plays
 * nothing. Later changes go through onCheckedChanged, which commits the new value at once and
 * plays a click. The screen's own sound manager follows the stored sound value, and all three
 * buttons simply finish the screen.
 */
package com.calvolix.blockdemo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class Settings  extends Activity implements CompoundButton.OnCheckedChangeListener {
public static final String PREFS_NAME = "MyPrefsFile";
public  SoundPoolSoundManager soundClass=new SoundPoolSoundManager(this);
	 protected CheckBox soundBox;
	 protected CheckBox vibrateBox;
	 protected CheckBox focusBox;
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//Prevents landscape movement;
	    	requestWindowFeature(Window.FEATURE_NO_TITLE); 
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setContentView(R.layout.menu2);
        soundBox = (CheckBox) findViewById(R.id.sound);
        vibrateBox = (CheckBox) findViewById(R.id.vib);
        focusBox = (CheckBox) findViewById(R.id.focus);

SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
// Missing keys default to 0, so sound and vibration start checked on first run.
int soundCombo = settings.getInt("soundCombo",0);
if(soundCombo==0){
soundBox.setChecked(true);
}
int vibrateCombo = settings.getInt("vibrateCombo",0);
if(vibrateCombo==0){
vibrateBox.setChecked(true);
}
// This key defaults to 1, so the focus box starts unchecked until the player turns it on.
int focusCombo = settings.getInt("focusCombo",1);
if(focusCombo==0){
focusBox.setChecked(true);
}
    	// On DONUT and older the sound box is shown but disabled and never saves; on newer
    	// versions it gets the listener like the other two boxes.
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
        soundBox.setOnCheckedChangeListener(this);
    	} else {
    	soundBox.setEnabled(false);
    	}
        vibrateBox.setOnCheckedChangeListener(this);
        focusBox.setOnCheckedChangeListener(this);
        Button backButton=(Button)findViewById(R.id.Back);
		Button homeButton=(Button)findViewById(R.id.Home);
		Button back2Button=(Button)findViewById(R.id.Back2);
		backButton.setOnClickListener(new MyOnClickListener());
		homeButton.setOnClickListener(new MyOnClickListener());
		back2Button.setOnClickListener(new MyOnClickListener());
	      // Same stored value as above; pause blocks playback only, so reInit still loads the click
	      // sounds.
	      if(soundCombo!=0){
	          soundClass.pause=true;
	      }
	      soundClass.reInit();
	
}
	 
		/**** implementing onclicklistener ****/	
		 public class MyOnClickListener implements  View.OnClickListener {
		     /**
		      * Every button ends this screen; Back plays the top-button click and the other two
		      * play the bottom-button one.
		      */
		     @Override
		     public void onClick(View v) {
		       // define what each button does!
		       switch (v.getId()) {
		         // do something when the button is clicked
		         case R.id.Back :  
		        	 soundClass.playSound(SoundPoolSoundManager.topbuttons);
	        	  clearScreen();
		         break;
		         case R.id.Home :  
		        	 soundClass.playSound(SoundPoolSoundManager.bbuttons);
		        	  clearScreen();
		         break;
		         case  R.id.Back2 :   
		        	 soundClass.playSound(SoundPoolSoundManager.bbuttons);
		        	  clearScreen();
		         break;
		       }
		     }
		   }
	 /**
	  * Each branch commits at once rather than when the screen closes, so a change is stored even
	  * if the screen never finishes normally; buttonView.isChecked() holds the same value as
	  * isChecked.
	  */
	 public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
		    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
	        switch (buttonView.getId()) {
	         
	            case R.id.focus:
	            	if(buttonView.isChecked()){
	    		    	editor.putInt("focusCombo",0);
	    	    		editor.commit();
	    	    		soundClass.playSound(SoundPoolSoundManager.topbuttons);
	    		    	}else{
	    		    	editor.putInt("focusCombo", 1);
	    	    		editor.commit();
	    	    		soundClass.playSound(SoundPoolSoundManager.topbuttons);
	    		    	}
	            	
	                break;
	            case R.id.vib:
	            	if(buttonView.isChecked()){
	    		    	editor.putInt("vibrateCombo",0);
	    	    		editor.commit();
	    	    		soundClass.playSound(SoundPoolSoundManager.topbuttons);
	    		    	}else{
	    		    	editor.putInt("vibrateCombo", 1);
	    	    		editor.commit();
	    	    		soundClass.playSound(SoundPoolSoundManager.topbuttons);
	    		    	}
	            	
	            	break;
	             case R.id.sound:
	            	// Turning sound on clears pause before playing, so the confirming click is
	            	// heard; turning it off sets pause and plays nothing.
	            	if(buttonView.isChecked()){
	    		    	editor.putInt("soundCombo",0);
	    	    		editor.commit();
	    		    	soundClass.pause=false;
	    	    		soundClass.playSound(SoundPoolSoundManager.topbuttons);
	    		    	}else{
	    		    	editor.putInt("soundCombo", 1);
	    	    		editor.commit();
	    		    	soundClass.pause=true;
	    		    	}
	            	break;
	            
	    }
}
	    /**
	     * Releases and finishes here, then still passes the key on to super.
	     */
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    		soundClass.release();
	    		  	       clearScreen();
	        	  } 
	    	return super.onKeyDown(keyCode, event);
	    }  
	   	public void clearScreen(){
	this.finish();	
	}	
	    // The on-screen buttons finish without releasing, so the pool goes here.
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	soundClass.release();
	    }
}
