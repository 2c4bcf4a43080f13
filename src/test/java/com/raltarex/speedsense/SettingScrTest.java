/*
 * Drives the settings screen through its own views and checks both what it shows and what it has
 * stored in the "settingFile" preferences. Each test builds a fresh activity with start(), and
 * saved() opens the same file, so a stored value can be checked right after the view changes, with
 * no save step. The last test writes the preferences before start(), so it shows how the screen
 * loads them.
 */
package com.raltarex.speedsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.admob.android.ads.AdView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen: SettingScr and the "settingFile" preferences that it writes. */
@RunWith(RobolectricTestRunner.class)
public class SettingScrTest {
	/**
	 * Null until start(); every view helper reads from it, so start() must come first.
	 */
	private SettingScr settings;

	private SharedPreferences saved() {
		// Mode 0 is MODE_PRIVATE; the name must match the file SettingScr writes, or each read
		// returns the default given to it.
		return RuntimeEnvironment.getApplication().getSharedPreferences("settingFile", 0);
	}

	private void start() {
		settings = Robolectric.buildActivity(SettingScr.class).setup().get();
	}

	private CompoundButton button(int id) {
		return (CompoundButton) settings.findViewById(id);
	}

	private SeekBar bar() {
		return (SeekBar) settings.findViewById(R.id.speedLim);
	}

	private String label() {
		return ((TextView) settings.findViewById(R.id.txtSpeedLim)).getText().toString().trim();
	}

	@Test
	public void eachChangeIsSavedAtOnce() {
		start();
		// With nothing stored: km/h, a maximum of 290, a limit at that maximum, and the bar off
		// until the checkbox is ticked.
		assertTrue(button(R.id.radio_Kmph).isChecked());
		assertEquals(290, bar().getMax());
		assertEquals("290 Kmph", label());
		assertFalse(bar().isEnabled());
		assertTrue(settings.findViewById(R.id.adnew) instanceof AdView);
		assertTrue(settings.findViewById(R.id.adnew).isShown());

		button(R.id.checkbox).performClick();
		assertTrue(bar().isEnabled());
		bar().setProgress(100);
		button(R.id.togSound).performClick();
		button(R.id.togVibrate).performClick();
		assertEquals("100 Kmph", label());
		assertTrue(saved().getBoolean("speedEnable", false));
		assertEquals(100, saved().getInt("speedLim", 0));
		assertTrue(saved().getBoolean("Sound", false));
		assertTrue(saved().getBoolean("Vibrate", false));
	}

	@Test
	public void unitSwitchConvertsTheLimit() {
		start();
		bar().setProgress(100);
		// 100 km/h is about 62.1 mph, so the label and stored limit become 62 and the bar's
		// maximum drops to 180.
		button(R.id.radio_Mph).performClick();
		assertFalse(button(R.id.radio_Kmph).isChecked());
		assertEquals(180, bar().getMax());
		assertEquals("62 Mph", label());
		assertFalse(saved().getBoolean("unitSelector", true));
		assertEquals(62, saved().getInt("speedLim", 0));

		// 62 mph is about 99.8 km/h; the test expects 100 back, not 99.
		button(R.id.radio_Kmph).performClick();
		assertEquals("100 Kmph", label());
		assertTrue(saved().getBoolean("unitSelector", false));
		assertEquals(100, saved().getInt("speedLim", 0));
	}

	@Test
	public void savedSettingsShowWhenReopened() {
		// Written before start() and with commit() rather than apply(), so the values are in the
		// file when the screen reads it.
		saved().edit().putBoolean("unitSelector", false).putInt("speedLim", 62)
				.putBoolean("speedEnable", true).putBoolean("Sound", true).putBoolean("Vibrate", true)
				.commit();
		start();
		assertTrue(button(R.id.radio_Mph).isChecked());
		assertFalse(button(R.id.radio_Kmph).isChecked());
		assertEquals(180, bar().getMax());
		assertEquals(62, bar().getProgress());
		assertTrue(bar().isEnabled());
		assertEquals("62 Mph", label());
		assertTrue(button(R.id.checkbox).isChecked());
		assertTrue(button(R.id.togSound).isChecked());
		assertTrue(button(R.id.togVibrate).isChecked());
		// Loading the views must not store changed values, such as a limit altered when the
		// maximum is set to 180.
		assertFalse(saved().getBoolean("unitSelector", true));
		assertEquals(62, saved().getInt("speedLim", 0));
	}
}
