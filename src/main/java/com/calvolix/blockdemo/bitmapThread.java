package com.calvolix.blockdemo;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Panel's drawing thread: while running it locks the holder's canvas, lets the panel draw on it
 * and posts it.
 */
class bitmapThread extends Thread {
	private SurfaceHolder _surfaceHolder;
	private Panel _panel;
	private volatile boolean _run = false;

	public bitmapThread(SurfaceHolder surfaceHolder, Panel panel) {
		_surfaceHolder = surfaceHolder;
		_panel = panel;
	}

	public void setRunning(boolean run) {
		_run = run;
	}

	@Override
	public void run() {
		while (_run) {
			Canvas c = _surfaceHolder.lockCanvas(null);
			if (c != null) {
				try {
					synchronized (_surfaceHolder) {
						_panel.onDraw(c);
					}
				} finally {
					_surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}
}
