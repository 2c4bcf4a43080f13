/*
 * Runs the main screen: a GameView fills the untitled window, and the activity passes menu
 * choices, touches and lifecycle events on to it. Analytics is started at creation, dispatched
 * when exit is confirmed and stopped in onDestroy. The options menu opens the settings screen,
 * resets the view, or shows the about and help HTML in a WebView dialog. Back asks for
 * confirmation, and only the Yes branch calls the view's stoploclistener before finishing.
 */
package com.raltarex.speedsense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class SpeedActivity extends Activity {
	Intent mSettingScr;
	GameView mGameView;
	GoogleAnalyticsTracker tracker;
	/**
	 * Menu.FIRST is 1, so the four item IDs are 1 to 4; they must stay distinct because
	 * onOptionsItemSelected switches on them.
	 */
	static final int MENU_SETTINGS = Menu.FIRST;
	static final int MENU_ABOUT = 2;
	static final int MENU_RESET = 3;
	static final int MENU_HELP = 4;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		tracker = GoogleAnalyticsTracker.getInstance();
		// Start must come before trackPageView here and before any tracking in SettingScr, which
		// reuses this same instance through getInstance.
		tracker.start("UA-XXXXXXXX-X", this);
		tracker.trackPageView("/NavScreen");
		System.gc();
		mGameView = new GameView(this);
		setContentView(mGameView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Returning true for Back skips the default handling, which would finish at once;
		// setCancelable(false) means the dialog closes only through Yes or No.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to exit?").setCancelable(
					false).setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// These calls run before finish, while mGameView is still set;
							// onDestroy later calls speedDestroy and stops the tracker.
							mGameView.stoploclistener();
							tracker.dispatch();
							// Stop the activity
							finish();

						}
					}).setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Invoked during init to give the Activity a chance to set up its Menu.
	 * 
	 * @param menu
	 *            the Menu to which entries may be added
	 * @return true
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_SETTINGS, 0, "Settings").setIcon(R.drawable.options);
		menu.add(0, MENU_RESET, 0, "Reset").setIcon(R.drawable.flash);
		menu.add(0, MENU_ABOUT, 0, "About").setIcon(
				R.drawable.ic_menu_info_details);
		menu.add(0, MENU_HELP, 0, "Help").setIcon(R.drawable.ic_menu_help);
		return true;
	}

	/**
	 * Invoked when the user selects an item from the Menu.
	 * 
	 * @param item
	 *            the Menu entry which was selected
	 * @return true
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every path returns true, even for an ID no case matches, so such items are never handed
		// to the superclass.
		switch (item.getItemId()) {
		case MENU_SETTINGS:
			mSettingScr = new Intent(this, SettingScr.class);
			startActivity(mSettingScr);
			break;
		case MENU_ABOUT:
			String strAbout = "<center><font color='gray'><h3><font color='#ff0000' weight='lighter'>Speed</font><font weight='lighter' color='#ffc90e'>Sense</font>&trade;</h3>"
					+ "Designed and developed by<br/> "
					+ "<b>Northwind Apps&reg; Ltd.</b>"
					+ "<br/><a href='http://www.northwindapps.example'>www.northwindapps.example</a><br/><br/>"
					+ "Follow us <a href='http://www.twitter.com/northwindapps'>@northwindapps</a><br/><br/>"
					+ "Visit our <a href='http://www.facebook.com/northwindapps'>facebook page</a><br/><br/><br/>"
					+ "<img src='http://www.northwindapps.example/favicon.png'/>"
					+ "</center>";
			showWebAlert("About Us", strAbout, Color.WHITE);
			break;
		case MENU_RESET:
			mGameView.resetValues();
			break;
		case MENU_HELP:
			String strHelp = "<font color ='white'><h3>Welcome! </h3>Thanks for downloading <i>SpeedSense</i>.</br> "
					+ "<i>SpeedSense&trade;</i> literally turns your Android Phone into a dashboard. It gives you your current speed, average speed, distance covered, Altitude, direction and lot more."
					+ "</br>At the bottom you can also see your <i>Speed log</I> which also shows your average speed (yellow line) and the speed limit (Red line). "
					+ "</br>You can use the settings screen to enable <b>Speed Warnings</b> and set the limits for the warnings."
					+ "From there, you can also switch between <I>Imperial</I> and <i>Metric</i> units."
					+ "</br></br><h6><i>Note: SpeedSense&trade; requires GPS to get speed information.</i><h6>"
					+ "<h4>Thank You!</h4>We would like to thank you for using SpeedSense and would be very happy if you send us comments on our applications page in the Android market."
					+ "<br/><br/> <small>Note: SpeedSense collects anonymous usage data to make your experience better. "
					+ "Read our <a href='http://www.northwindapps.example/privacy.html'>Privacy Policy</a> for more details.</small></br></br> -Northwind Apps team</font>";
			showWebAlert("SpeedSense:Pocket dashboard", strHelp, Color.GRAY);
			break;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// handleClick is called for every motion event that reaches the activity, with no check of
		// its action, before the default handling.
		mGameView.handleClick();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		// speedDestroy runs while the reference is still held; clearing it afterwards drops the
		// activity's hold on the view.
		mGameView.speedDestroy();
		mGameView = null;
		tracker.stop();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {

		super.onLowMemory();

	}

	/**
	 * Builds a one-off Dialog around a WebView that renders content as UTF-8 HTML; with a null
	 * base URL the page loads as about:blank.
	 */
	void showWebAlert(String title, String content, int color) {
		WebView wv = new WebView(this);
		wv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

		wv.setBackgroundColor(color);

		Dialog dialog = new Dialog(this) {

			// Any key except D-pad left closes the dialog
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {

				if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
					dismiss();
				}
				// Returning true consumes every key, so even D-pad left does nothing else while
				// the dialog is open.
				return true;
			}

		};
		// Alpha 80 of 255 for the options-panel feature drawable; touching outside the dialog also
		// closes it.
		dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 80);
		dialog.setTitle(title);

		dialog.setCanceledOnTouchOutside(true);
		// content
		dialog.addContentView(wv, new LinearLayout.LayoutParams(300, 300));

		dialog.show();

	}

}
