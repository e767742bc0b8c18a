package com.calvolix.blockdemo;

import android.graphics.Bitmap;

/**
 * Mutable block state. The bitmap can be swapped later through setGraphic. blockLength starts
 * at 2.
 */
public class GameObject {
	private Bitmap _bitmap; 
	public float startX;
	public float startY;
	public float x;
	public float y;
	public int Type;
	public int blockLength = 2;
	public int needMove = 0;
	public int journey = 0;
	public int blockNext = 0;
	public int winningBlock = 0;
	public int needSound = 0;
	
    public GameObject(Bitmap bitmap) { 
        _bitmap = bitmap; 
    }

    public void setGraphic(Bitmap bitmap) {
    	_bitmap = bitmap;
    }
    
    public Bitmap getGraphic() { 
        return _bitmap; 
    } 
}
