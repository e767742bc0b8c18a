/*
 * Shows the levels of the difficulty stored under "diffs" as a list, marks each one finished or
 * not, and passes a tapped level to GamePlay through the shared preferences. onCreate wires the
 * list and the two buttons and loads the click sounds. onResume rebuilds the labels and reloads
 * the finished levels each time the screen returns, so results and diff are set before the adapter
 * reads them. The chosen level is written as "levelID" before GamePlay starts, and the sound pool
 * is freed on the back key and again in onDestroy.
 */
package com.calvolix.blockdemo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.SQLException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class LevelList extends Activity implements AdapterView.OnItemClickListener{
	public static final String PREFS_NAME = "MyPrefsFile";
	public ArrayList<Integer> results;
private ArrayList<String> levels=new ArrayList<String>();
public ListView listview;
public int diff;
/**
 * Level counts indexed by the stored difficulty, so "diffs" must be 0 to 3; difficulties 2 and 3
 * give an empty list.
 */
public static int[] levelAmounts={25,25,0,0};
/**
 * Added to a row's one-based number to match it against the finished levels, so row 0 of
 * difficulty 1 is looked up as 26.
 */
public static int[] levelOffsets={0,25,0,0};
public  SoundPoolSoundManager soundClass=new SoundPoolSoundManager(this);
DataBaseHelper myDbHelper = new DataBaseHelper(this);
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//Prevents landscape movement;
	    	requestWindowFeature(Window.FEATURE_NO_TITLE); 
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setContentView(R.layout.levels);
	listview=(ListView)findViewById(R.id.levellist);
	listview.setOnItemClickListener(this);
	Button homeButton=(Button)findViewById(R.id.Home);
	Button back2Button=(Button)findViewById(R.id.Back2);
	homeButton.setOnClickListener(new MyOnClickListener());
	back2Button.setOnClickListener(new MyOnClickListener());
    
       SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
     //** Retrieve data for sounds **//
      int soundCombo = settings.getInt("soundCombo",0);
      // A stored 0 means sound on; any other value pauses playback before the pool is loaded.
      if(soundCombo!=0){
          soundClass.pause=true;
      }
      soundClass.reInit();


	}
	 @Override
	    public void onResume() {
	        super.onResume();
	    
	// Cleared first because the adapter is built on this same list and onResume runs again after
	// each return from a level; without it the labels would pile up.
	levels.clear();
	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE); 
	 diff = settings.getInt("diffs",0);
	// Difficulty 0 gives "level 1" to "level 25", one label per row.
	for(int i=0; i<levelAmounts[diff]; i++){
		levels.add("level "+(i+1));
		}
	 try{
	    	myDbHelper.openDataBase();
	    	}catch(SQLException sqle){
	    	throw sqle;
	    	}
	    // Read after the database is opened and before the adapter is set, because getView reads
	    // both results and diff.
	    results = myDbHelper.getCompleted(diff);
	 listview.setAdapter(new IconicAdapter());
	}
	
	 public void onItemClick(AdapterView<?> l, View v, int position, long id) { 
	    	soundClass.playSound(SoundPoolSoundManager.topbuttons);
SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE); 
SharedPreferences.Editor editor = settings.edit();
// For an ArrayAdapter the id equals the row position, so tapping the third row stores 3; the
// number counts within the difficulty and does not include levelOffsets.
editor.putInt("levelID",(int)  (id+1));
editor.commit();
	Intent intent = new Intent(LevelList.this, GamePlay.class);
			startActivity(intent);
	 }
	 
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	// Frees the pool early; the second release in onDestroy does nothing because release
	    	// skips a null pool.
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
		
       /**
        * Starts the main screen on top without finishing this one.
        */
       public void letsgohome() {
	    	Intent intent = new Intent(LevelList.this, BlockMain.class);
	    	startActivity(intent);

	   }
	
	class IconicAdapter extends ArrayAdapter<String>
	{
			IconicAdapter() {
			super(LevelList.this, R.layout.menu_item, levels);
		}
	/**
	 * Inflates a fresh row on every call instead of reusing convertView, and loads the font from
	 * assets each time as well.
	 */
	public View getView(int position, View convertView,
			ViewGroup parent) {
			LayoutInflater inflater=getLayoutInflater();
			View row=inflater.inflate(R.layout.menu_item, parent, false);
			TextView label=(TextView)row.findViewById(R.id.label);
			if(position==0){
			label.setText("level "+(position+1)+"           Scroll for more");
			}else{
			label.setText("level "+(position+1));
			}
			Typeface myTypeface = Typeface.createFromAsset(getAssets(),"fonts/mentone.ttf");
				 label.setTypeface(myTypeface);
			ImageView icon=(ImageView)row.findViewById(R.id.icon);
			Boolean wonLevel=false;
			// A row is marked won when any finished entry equals the offset plus the row number;
			// for difficulty 1, row 2 looks for 28, and an empty result list leaves every row
			// unticked.
			if(results.size()!=0){
				for( Iterator itr = results.iterator(); itr.hasNext(); ) {
					Object o = itr.next();
					if(((Integer)o).intValue()==(levelOffsets[diff]+(position+1))){
						wonLevel=true;
					}
				    }
			}
			if(wonLevel){
						icon.setImageResource(R.drawable.tick);
				}else{ 
						icon.setImageResource(R.drawable.tick2);
			}
		return(row);
		}
	}

	 
		/**** implementing onclicklistener ****/	
		 public class MyOnClickListener implements  View.OnClickListener {
		     /**
		      * Home only finishes this screen, returning to whatever started it, while Back2
		      * starts the main screen and leaves this one open beneath it.
		      */
		     @Override
		     public void onClick(View v) {
		       // define what each button does!
		       switch (v.getId()) {
		         // do something when the button is clicked
		         case  R.id.Home :   
		        	 soundClass.playSound(SoundPoolSoundManager.bbuttons);
		        	  clearScreen();
		         break;
		         case R.id.Back2 : 
		        	 soundClass.playSound(SoundPoolSoundManager.bbuttons);
		        	  letsgohome();
		         break;
		         
		       }
		     }
		   }
	
}
