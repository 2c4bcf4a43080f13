/*
 * Stand-in for the ad service's banner view: the settings layout holds it and SettingScr gives it
 * a listener. No ad service is reached, so it fetches and shows no ads.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// No ads come, so the listener is never called.
	public void setAdListener(SimpleAdListener listener) {
	}
}
