/*
 * Shows a SplashView as the whole untitled content and swallows Back so the splash cannot be left
 * with it; SplashView itself starts the next screen and finishes this activity.
 */
package com.raltarex.speedsense;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

	public class SplashActivity extends Activity {
		SplashView splashview;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			splashview=new SplashView(this);
			setContentView(splashview);
		}
		/**
		 * Catch back button and don't allow app to goto previous screen using it
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean handled = false;
			if(keyCode==KeyEvent.KEYCODE_BACK){
				handled = true;
			}
			else
				handled = super.onKeyDown(keyCode, event);
			return handled;
		}
	}
