/*
 * Holds a bitmap fixed at construction together with a mutable x and y position.
 */
package com.calvolix.blockdemo;

import android.graphics.Bitmap;

public class GraphicObject {
	
	private Bitmap _bitmap; 
	public float x;
	public float y;
	
    public GraphicObject(Bitmap bitmap) { 
        _bitmap = bitmap; 
    }
	
    public Bitmap getGraphic() { 
        return _bitmap; 
    } 
}
