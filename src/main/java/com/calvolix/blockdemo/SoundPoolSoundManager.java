/*
 * Wraps a SoundPool that plays short effects by the int keys declared at the top, each mapped to
 * the sound ID that loading returned. Callers set pause and gameSounds, call reInit to build a
 * pool, then call playSound, and call release when done. Playback does nothing while the manager
 * is paused or released.
 */
package com.calvolix.blockdemo;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolSoundManager {
	public static final int wood = 1;
	public static final int topbuttons = 2;
	public static final int bbuttons = 3;
	public static final int winbeeps = 4;
	
    private static final String TAG = "SoundPoolSoundManager";
    /**
     * Chooses the set that init loads: false loads topbuttons and bbuttons, true loads wood,
     * bbuttons and winbeeps.
     */
    public boolean gameSounds = false;
    public boolean pause = false;
    private SoundPool soundPool;
    private Context context;
    private HashMap<Integer, Integer> soundPoolMap;
    private boolean enabled = true;

    public SoundPoolSoundManager(Context _context) {
        this.context = _context;
    }
    
    public void reInit() {
    	init();
    }
    
    public void init() {
    	// Releasing first keeps repeated reInit calls from leaving old pools allocated, and a
    	// disabled manager silent.
    	release();
    	if (enabled) {
			// At most four sounds play at once, on the music stream.
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            soundPoolMap = new HashMap<Integer, Integer>();
            if(!gameSounds){
            soundPoolMap.put(topbuttons, soundPool.load(context, R.raw.normclick, 1));
            soundPoolMap.put(bbuttons, soundPool.load(context, R.raw.bbutton, 1));
            }else{
			soundPoolMap.put(wood, soundPool.load(context, R.raw.wood, 1));
			soundPoolMap.put(bbuttons, soundPool.load(context, R.raw.bbutton, 1));
			soundPoolMap.put(winbeeps, soundPool.load(context, R.raw.winbeep, 1));
            }
		} 
    }
    
    public void release() {
    	if (soundPool != null) {
    		soundPool.release();
    		soundPool = null;
    	}
    }
    
    public void playSound(int index) {
    	if (!pause && soundPool !=null ) {
    		AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            int streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            // A key not loaded in the current set maps to null and is skipped, so topbuttons is
            // silent when gameSounds is true.
            Integer i = soundPoolMap.get(index);
            if (i !=null) {
            	soundPool.play(i, streamVolume, streamVolume, 1, 0, 1f);
            }
    	}
    }
    
    /**
     * Takes effect only at the next init.
     */
    public void setEnabled(boolean isSoundOn) {
    	enabled = isSoundOn;
    }
    
}
