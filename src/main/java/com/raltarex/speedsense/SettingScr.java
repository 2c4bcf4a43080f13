package com.raltarex.speedsense;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Settings screen. Every control writes its value to the "settingFile" preferences as soon as it
 * changes, with one synchronous commit per change.
 */
public class SettingScr extends Activity {
	Activity m_context;
	// Used for file storing
	public static final String SHARED_NAME = "settingFile";

	// Related to settings storage
	private SharedPreferences settingScr;
	private ToggleButton togSound; // Used for sound
	private ToggleButton togVib; // Used for vibrate
	private RadioButton radKmph; // Used for Kmph unit selection
	private RadioButton radMph; // Used for Mph unit selection
	private TextView speedLimtxt; // Used to show the speed limit
	private boolean soundBol; // Used for storing flag
	private boolean vibBol; // Used for storing flag
	/**
	 * True means Kmph and false means Mph, which matches the default of the "unitSelector" key.
	 */
	private boolean unitSel; // Unit selector storing flag
	private boolean enableSpeed; // Used for storing speed warning flag
	private SeekBar speedBar; /* Used to select speed limit */
	private int prog; // Used for Speed limit
	private CheckBox chekBox; // used for speedLimit enable
	private RelativeLayout mRelLayout;
	/**
	 * The two maxima describe the same top speed: 180 Mph * 1.609344 + 0.5 truncates to 290 Kmph,
	 * and 290 Kmph * 0.6213712 + 0.5 truncates to 180 Mph.
	 */
	private final float MPH_TO_KMPH = 1.609344F;
	private final float KMPH_TO_MPH = 0.6213712F;
	private static final int KMPH_MAX = 290;
	private static final int MPH_MAX = 180;
	GoogleAnalyticsTracker tracker;

	// Called at settings screen startup
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize the tracker
		tracker = GoogleAnalyticsTracker.getInstance();

		// remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		tracker.trackPageView("/SettingsScreen");
		setContentView(R.layout.settings);
		m_context = this;
		// creObj attaches all listeners first. So the setChecked and setProgress calls in
		// initSettingScr run the same save handlers as user input whenever a state actually
		// changes.
		creObj(); // creates all the objects

		// retrieve boolean from preference
		settingScr = getSharedPreferences(SHARED_NAME, MODE_PRIVATE);
		unitSel = settingScr.getBoolean("unitSelector", true);
		soundBol = settingScr.getBoolean("Sound", false);
		vibBol = settingScr.getBoolean("Vibrate", false);
		// This value is in whichever unit was selected when it was saved. The default 300 is above
		// both maxima, so setProgress clamps it to the bar's max.
		prog = settingScr.getInt("speedLim", 300);
		enableSpeed = settingScr.getBoolean("speedEnable", false);

		// Find the ad view
		AdView ad = (AdView) findViewById(R.id.adnew);
		// Set its ad listener
		ad.setAdListener(new SpeedAdListener());

		// Draw the values
		initSettingScr();
	}

	// Draws the less elements when screen started
	private void initSettingScr() {
		radKmph.setSelected(unitSel);
		radKmph.setChecked(unitSel);
		radMph.setChecked(!unitSel);
		radMph.setSelected(!unitSel);

		// The max must be set before setProgress, because progress is clamped to the max in force
		// at that moment.
		if (radKmph.isChecked())
			speedBar.setMax(KMPH_MAX);
		else
			speedBar.setMax(MPH_MAX);

		// This fires onProgressChanged, which draws the label and saves the value again.
		speedBar.setProgress(prog);

		togSound.setChecked(soundBol);
		togSound.setSelected(soundBol); /* Sets the value of toggle button on load */

		togVib.setChecked(vibBol);
		togVib.setSelected(vibBol); /* Sets the value of toggle button on load */

		chekBox.setSelected(enableSpeed);
		chekBox.setChecked(enableSpeed);

		speedBar.setEnabled(enableSpeed); /*
										 * seek Bar is enabled only if check box
										 * is selected
										 */
	}

	// save the unit selector state in share preference
	private void saveUnitShare(boolean unitCheck) {
		// retrieve boolean from preference
		settingScr = getSharedPreferences(SHARED_NAME, MODE_PRIVATE);
		SharedPreferences.Editor edSetting = settingScr.edit();
		edSetting.putBoolean("unitSelector", unitCheck);

		edSetting.commit();

		/*
		 * Convert the whole value into it's equivalent value and resets the
		 * seekbar to maximum limit
		 */
		if (unitCheck) {
			// Rounds to the nearest whole number: 100 Mph * 1.609344 + 0.5 = 161.4, stored as 161
			// Kmph.
			int prog = (int) (speedBar.getProgress() * MPH_TO_KMPH + 0.5);
			// unitSel must change before setProgress, because the progress listener picks the unit
			// label from it when it saves the converted value.
			unitSel = true;
			// Raising the max first keeps a converted value above 180 from being clamped to the
			// old Mph max.
			speedBar.setMax(KMPH_MAX);
			speedBar.setProgress(prog);
			speedLimtxt.setText(prog + " Kmph");
		} else {
			// 100 Kmph * 0.6213712 + 0.5 = 62.6, stored as 62 Mph.
			int prog = (int) (speedBar.getProgress() * KMPH_TO_MPH + 0.5);
			unitSel = false;
			speedBar.setMax(MPH_MAX);
			speedBar.setProgress(prog);
			speedLimtxt.setText(prog + " Mph");
		}
	}

	// Save speed limit value to shared preference
	private void saveProgShare(int progress) {
		// sets a progress
		settingScr = getSharedPreferences(SHARED_NAME, MODE_PRIVATE);
		SharedPreferences.Editor edSetting = settingScr.edit();
		edSetting.putInt("speedLim", progress);
		// Track seekbar change events when they occur.
		tracker.trackEvent(
				"SpeedLimit", // Category
				"SeekBar", // Action
				"Change", // Label
				progress); // Value
		edSetting.commit();

	}

	// Save the state of sound in shared preference
	private void saveSoundShare() {
		settingScr = getSharedPreferences(SHARED_NAME, MODE_PRIVATE);
		SharedPreferences.Editor edSetting = settingScr.edit();
		edSetting.putBoolean("Sound", togSound.isChecked());
		int sou = 0;
		if (togSound.isChecked())
			sou = 1;
		// Track ToggleButton events when they occur.
		tracker.trackEvent(
				"Sound", // Category
				"Toggle", // Action
				"1 for enabled and 0 for disabled :", // Label
				sou); // Value
		edSetting.commit();

	}

	// Save the state of vibration in shared preference
	private void saveVibShare() {
		settingScr = getSharedPreferences(SHARED_NAME, MODE_PRIVATE);
		SharedPreferences.Editor edSetting = settingScr.edit();
		edSetting.putBoolean("Vibrate", togVib.isChecked());
		int vib = 0;
		if (togVib.isChecked())
			vib = 1;
		// Track ToggleButton events when they occur.
		tracker.trackEvent(
				"Vibration", // Category
				"Toggle", // Action
				"1 for enabled and 0 for disabled :", // Label
				vib); // Value
		edSetting.commit();

	}

	// Save the state of speed Limit Enable
	private void saveSpeedEnable() {
		settingScr = getSharedPreferences(SHARED_NAME, MODE_PRIVATE);
		SharedPreferences.Editor edSetting = settingScr.edit();
		edSetting.putBoolean("speedEnable", chekBox.isChecked());
		int splimitenabled = 0;
		if (chekBox.isChecked())
			splimitenabled = 1;
		// Track CheckBox events when they occur.
		tracker.trackEvent(
				"SpeedLimit", // Category
				"Toggle", // Action
				"1 for enabled and 0 for disabled :", // Label
				splimitenabled); // Value
		edSetting.commit();

	}

	// Creates all the object
	private void creObj() {

		radKmph = (RadioButton) findViewById(R.id.radio_Kmph);
		radMph = (RadioButton) findViewById(R.id.radio_Mph);
		chekBox = (CheckBox) findViewById(R.id.checkbox);
		speedBar = (SeekBar) findViewById(R.id.speedLim);
		speedLimtxt = (TextView) findViewById(R.id.txtSpeedLim);
		togSound = (ToggleButton) findViewById(R.id.togSound);
		togVib = (ToggleButton) findViewById(R.id.togVibrate);
		// Draw background
		mRelLayout = (RelativeLayout) findViewById(R.id.settingScree);
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();
		Bitmap bitmap1 = Bitmap.createScaledBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.bg), width, height,
				false);
		mRelLayout.setBackgroundDrawable(new BitmapDrawable(bitmap1));
		// sets the listeners on all the views
		togSound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveSoundShare(); // calls the function for Sound for editing
				// the
				// shared preferences
			}
		});
		togVib.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveVibShare(); // calls the function for Vibrate for editing
				// the
				// shared preferences
			}
		});

		radKmph
				.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Switching between the radio buttons fires both listeners. Only the newly
						// checked one acts, so the unit is converted once.
						if (isChecked) {
							saveUnitShare(isChecked);
						}
					}
				});
		radMph
				.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// isChecked is true here, so this passes false, which means Mph.
							saveUnitShare(!isChecked);
						}
					}
				});
		speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// fromUser is not checked, so programmatic changes such as a unit conversion are also
			// labelled, saved and tracked.
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (unitSel)
					speedLimtxt.setText(" " + progress + " Kmph");
				else
					speedLimtxt.setText(" " + progress + " Mph");
				saveProgShare(progress);
			}
		});

		chekBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The seek bar and label follow the check box, matching initSettingScr,
						// where the bar is enabled only when the limit is on.
						if (isChecked) {
							speedBar.setEnabled(true);
							saveSpeedEnable();
							speedLimtxt.setEnabled(true);

						} else {
							speedBar.setEnabled(false);
							saveSpeedEnable();
							speedLimtxt.setEnabled(false);
						}
					}
				});
	}

	private class SpeedAdListener extends SimpleAdListener {
		@Override
		public void onFailedToReceiveAd(AdView adView) {
			super.onFailedToReceiveAd(adView);

		}

		@Override
		public void onFailedToReceiveRefreshedAd(AdView adView) {
			super.onFailedToReceiveRefreshedAd(adView);
		}

		@Override
		public void onReceiveAd(AdView adView) {
			super.onReceiveAd(adView);
		}

		@Override
		public void onReceiveRefreshedAd(AdView adView) {
			super.onReceiveRefreshedAd(adView);
		}

	}
}
