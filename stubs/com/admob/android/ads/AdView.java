// Stand-in for the ad network's banner view: the network is not rebuilt here. It is a plain view
// that a layout can inflate and the game can show or hide; it fetches and shows no ads.
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
