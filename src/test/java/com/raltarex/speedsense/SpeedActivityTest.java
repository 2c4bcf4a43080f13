/*
 * Robolectric tests for the speed dashboard: each test may seed the "settingFile" preferences,
 * then starts SpeedActivity with window focus and feeds it GPS fixes, compass events, keys, menu
 * clicks and touches. After each input the GameView is drawn onto Screen, a Canvas that records
 * texts, lines, bitmaps and rotations instead of pixels, so assertions read speeds, log columns
 * and needle angles from what was drawn. fix() advances the main looper's clock before each fix,
 * so the seconds given are the gap that trip and average are computed over. Alarm, wake lock and
 * listener checks go through Robolectric's shadows of MediaPlayer, Vibrator, PowerManager,
 * SensorManager and LocationManager.
 */
package com.raltarex.speedsense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

/** The dashboard: SpeedActivity and its GameView, with GPS fixes, compass events, keys and touches. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.raltarex.speedsense")
public class SpeedActivityTest {
	// The speed log's baseline and its first column on the 320x470 screen (tail1 is 260x76).
	private static final float LOG_BASE = 470 - 20 - 76 + 70, LOG_LEFT = 320 - 260 + 60;

	/**
	 * The application context: preferences, system services and resource names are all read
	 * through it.
	 */
	private Context context;
	private LocationManager locationManager;
	private ActivityController<SpeedActivity> controller;
	private SpeedActivity speed;
	/**
	 * Counts fixes so each one lands 0.001° of latitude, about 111 m, north of the last.
	 */
	private int fixes;
	/**
	 * Reported accuracy of each fix; a test raises it to 30 to see a fix rejected, then sets it
	 * back.
	 */
	private float accuracy = 5;

	@Before
	public void setUp() {
		// The device's parts that Robolectric lacks: media info for the alarm and a compass.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		context = RuntimeEnvironment.getApplication();
		// Registered so the compass test can send orientation events through SensorManager to the
		// dashboard's listener.
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private void settings(boolean kmph, int limit, boolean sound, boolean vibrate) {
		// unitSelector true means km/h; speedEnable is set in every call, so the limit is active
		// wherever this is used.
		context.getSharedPreferences("settingFile", 0).edit().putBoolean("unitSelector", kmph)
				.putInt("speedLim", limit).putBoolean("speedEnable", true)
				.putBoolean("Sound", sound).putBoolean("Vibrate", vibrate).commit();
	}

	private void start() {
		// Focus matters: on gaining it the dashboard asks about GPS again and applies changed
		// settings, as the GPS and settings tests show.
		controller = Robolectric.buildActivity(SpeedActivity.class).setup().windowFocusChanged(true);
		speed = controller.get();
	}

	/** A GPS fix after the given seconds, a little further on; the dashboard is then redrawn. */
	private Screen fix(float metresPerSecond, double altitude, int seconds) {
		// Advancing the clock first makes the given seconds the gap between this fix and the last;
		// trip and average are computed over it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// Pre-increment, so the first fix is at 48.001.
		location.setLatitude(48 + ++fixes * 0.001);
		location.setLongitude(11);
		location.setAccuracy(accuracy);
		location.setSpeed(metresPerSecond);
		location.setAltitude(altitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager).simulateLocation(location);
		// Runs the work the location callback queued, so the frame drawn next reflects this fix.
		shadowOf(Looper.getMainLooper()).idle();
		return shown();
	}

	private Screen shown() {
		Screen screen = new Screen();
		// Each call records into a fresh Screen, so its lists hold exactly one frame.
		speed.mGameView.draw(screen);
		return screen;
	}

	private void touch() {
		// Any ACTION_DOWN on the activity silences a sounding alarm, as the alarm tests show; the
		// point 100,100 is arbitrary.
		speed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
	}

	private MediaPlayer player() {
		// A private field; after the alarm re-arms it holds a new player, so tests call this again
		// rather than keep the old one.
		return ReflectionHelpers.getField(speed.mGameView, "mMediaPlayer");
	}

	private Vibrator vibrator() {
		return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	private AlertDialog pressBack() {
		// Only the key-down is sent; that alone brings up the exit dialog.
		speed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** What the analytics tracker was given. */
	private List<String> tracked() {
		// The tracker writes each call to the log under its tag; this reads back the messages.
		return ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream().map(log -> log.msg)
				.collect(Collectors.toList());
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idles the looper so the button's effects have happened before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fixesUpdateSpeedsTripLogAndAltitude() {
		start();
		fix(12, 120, 100);
		// Trip adds the mean of consecutive speeds times the gap, starting from 0: (0+12)/2×100 =
		// 600 m, (12+20)/2×100 = 1600 m. Top and current are 20 m/s = 72 km/h; average is 2200 m /
		// 200 s = 11 m/s = 39.6 km/h, shown as 39.
		Screen screen = fix(20, 120, 100);
		// Current, trip, top and average: 600 m then 1600 m in 200 s.
		assertEquals(Arrays.asList("Kmph", "72", "2.2 km", "72", "39"), screen.texts.subList(0, 5));
		// The needle turns about 0.893° per km/h: 72 km/h gives 64.285°.
		assertEquals(64.285F, screen.turn("needlestat"), 0.01F);
		// With a top of 72 km/h the log scale is 100 km/h over 60 px: column 0 is 12 m/s = 43.2
		// km/h × 0.6 = 25.92 px, column 1 is 72 × 0.6 = 43.2 px, and column 2 exists with zero
		// height.
		assertEquals(25.92F, screen.column(0), 0.01F);
		assertEquals(43.2F, screen.column(1), 0.01F);
		assertEquals(0F, screen.column(2), 0F);
		// The yellow line marks the unrounded average: 39.6 km/h × 0.6 = 23.76 px above the
		// baseline.
		assertEquals(LOG_BASE - 23.76F, screen.horizontalAt(LOG_LEFT, Color.YELLOW), 0.01F);
		// 120 m shows above the zero line; below sea level the bar turns blue below it.
		assertTrue(screen.y("120 ") < screen.y("0 m"));
		assertEquals(Color.YELLOW, screen.color("120 m"));
		// A jump of over 40 m/s from the last accepted speed is dropped whole.
		screen = fix(61, 500, 1);
		assertEquals(Arrays.asList("Kmph", "72", "2.2 km", "72", "39"), screen.texts.subList(0, 5));
		assertEquals(0F, screen.column(2), 0F);
		assertTrue(screen.texts.contains("120 m"));
		// So is a fix that reports an accuracy of 30 m or worse.
		accuracy = 30;
		assertEquals(Arrays.asList("Kmph", "72", "2.2 km", "72", "39"), fix(30, 500, 1).texts.subList(0, 5));
		accuracy = 5;
		// The next good fix takes column 2, at 20 m/s = 43.2 px, so the rejected fixes took no
		// column.
		screen = fix(20, -20, 1);
		assertEquals(43.2F, screen.column(2), 0.01F);
		assertTrue(screen.y("-20 ") > screen.y("0 m"));
		assertEquals(Color.BLUE, screen.color("-20 m"));
	}

	@Test
	public void mphShowsMilesMphAndFeet() {
		settings(false, 180, false, false);
		start();
		fix(10, 300, 100);
		Screen screen = fix(20, 300, 100);
		// Trip is (0+10)/2×100 + (10+20)/2×100 = 2000 m ≈ 1.24 mi, shown as 1.2; 20 m/s ≈ 44.7 mph
		// shows as 44; the average 10 m/s ≈ 22.4 mph shows as 22.
		assertEquals(Arrays.asList("Mph", "44", "1.2 MI", "44", "22"), screen.texts.subList(0, 5));
		assertEquals(Arrays.asList("0", "50", "25"), screen.logLabels());
		// 300 m is about 984 ft.
		assertEquals(Arrays.asList("0 Ft", "1034 Ft", "-1034 Ft", "984 ", "984 Ft", "ALT"),
				screen.texts.subList(8, 14));
		// The needle uses the unrounded 44.74 mph at twice the km/h rate, about 1.786° each:
		// 79.89°.
		assertEquals(79.89F, screen.turn("needlestat"), 0.01F);
	}

	@Test
	public void logScaleFollowsTheTopSpeed() {
		start();
		// Top speeds of 36, 72, 108 and 216 km/h give scales of 50, 100, 200 and 300; the middle
		// label is half the scale.
		assertEquals(Arrays.asList("0", "50", "25"), fix(10, 0, 1).logLabels());
		assertEquals(Arrays.asList("0", "100", "50"), fix(20, 0, 1).logLabels());
		assertEquals(Arrays.asList("0", "200", "100"), fix(30, 0, 1).logLabels());
		Screen screen = fix(60, 0, 1);
		assertEquals(Arrays.asList("0", "300", "150"), screen.logLabels());
		// 60 m/s is 216 km/h: 216 * 0.2 px above the baseline.
		assertEquals(43.2F, screen.column(3), 0.01F);
	}

	@Test
	public void limitLineShowsWhenLimitAndTopSpeedShareABand() {
		settings(true, 50, false, false);
		start();
		// Limit 50 on a scale of 50 sits at the full 60 px; on a scale of 100 (top 72 km/h) at 30
		// px; at a top of 108 km/h the scale is 200 and no red line is drawn.
		assertEquals(LOG_BASE - 60, fix(10, 0, 1).horizontalAt(LOG_LEFT, Color.RED), 0.01F);
		assertEquals(LOG_BASE - 30, fix(20, 0, 1).horizontalAt(LOG_LEFT, Color.RED), 0.01F);
		assertTrue(Float.isNaN(fix(30, 0, 1).horizontalAt(LOG_LEFT, Color.RED)));
	}

	@Test
	public void compassCardTurnsWithTheHeading() {
		start();
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION))
				.setValues(new float[] { 90, 0, 0 }).build());
		// A heading of 90 turns the card by 270, which is 360 minus the heading.
		assertEquals(270F, shown().turn("compass"), 0F);
	}

	@Test
	public void alarmAtTheLimitUntilTouchedThenAgainAfterFallingBelow() {
		settings(true, 50, true, true);
		start();
		// 14 m/s is 50.4 km/h, just over the limit of 50: the face turns gray, the needle glows,
		// the sound loops and the vibrator runs 500 ms on, 500 ms off, with no delay first.
		Screen screen = fix(14, 0, 1);
		assertTrue(screen.images.contains("faciagray"));
		assertTrue(screen.images.contains("glowneedle"));
		assertEquals(LOG_BASE - 30, screen.horizontalAt(LOG_LEFT, Color.RED), 0.01F);
		assertTrue(player().isPlaying());
		assertTrue(player().isLooping());
		assertArrayEquals(new long[] { 0, 500, 500 }, shadowOf(vibrator()).getPattern());
		shown();
		assertTrue(shadowOf(vibrator()).isVibrating());

		// Touching silences both; at 15 m/s (54 km/h), still over the limit, the alarm stays off
		// and the plain face shows without the glow.
		touch();
		assertFalse(player().isPlaying());
		assertFalse(shadowOf(vibrator()).isVibrating());
		screen = fix(15, 0, 1);
		assertTrue(screen.images.contains("faciawithout"));
		assertFalse(screen.images.contains("glowneedle"));
		assertFalse(player().isPlaying());

		MediaPlayer stopped = player();
		// 10 m/s (36 km/h) is below the limit and re-arms the alarm; at 14 m/s it sounds again
		// with a new player, and the first one has been released.
		fix(10, 0, 1);
		screen = fix(14, 0, 1);
		assertTrue(screen.images.contains("faciagray"));
		assertTrue(player().isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
	}

	@Test
	public void vibrationAloneLastsUntilBelowTheLimit() {
		settings(true, 50, false, true);
		start();
		fix(14, 0, 1);
		shown();
		assertTrue(shadowOf(vibrator()).isVibrating());
		// With sound off, vibration keeps on until a fix at 36 km/h falls below the limit.
		fix(10, 0, 1);
		assertFalse(shadowOf(vibrator()).isVibrating());
	}

	@Test
	public void alarmStaysQuietWithSoundAndVibrateOff() {
		settings(true, 50, false, false);
		start();
		// Over the limit the needle still glows, but neither the player nor the vibrator starts.
		Screen screen = fix(14, 0, 1);
		assertTrue(screen.images.contains("glowneedle"));
		assertFalse(player().isPlaying());
		assertFalse(shadowOf(vibrator()).isVibrating());
	}

	@Test
	public void gpsOffOffersSettingOrExit() {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to set GPS ON", shadowOf(dialog).getMessage().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_SECURITY_SETTINGS,
				shadowOf(speed).getNextStartedActivity().getAction());

		// Losing and regaining focus asks again, since GPS is still off; No then finishes the
		// dashboard.
		controller.windowFocusChanged(false).windowFocusChanged(true);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(speed.isFinishing());
	}

	@Test
	public void menuOpensSettingsAndShowsAboutAndHelp() {
		start();
		shadowOf(speed).clickMenuItem(SpeedActivity.MENU_SETTINGS);
		assertEquals(SettingScr.class.getName(),
				shadowOf(speed).getNextStartedActivity().getComponent().getClassName());

		shadowOf(speed).clickMenuItem(SpeedActivity.MENU_ABOUT);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("About Us", shadowOf(about).getTitle().toString());
		// The markup's '#' colours reach the page whole: it is not read as a data URL.
		WebView page = (WebView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("color='#ffc90e'"));
		shadowOf(speed).clickMenuItem(SpeedActivity.MENU_HELP);
		assertEquals("SpeedSense:Pocket dashboard", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void resetClearsTheTripAndRearmsTheAlarm() {
		settings(true, 50, false, false);
		start();
		// A top of 72 km/h is over the limit of 50; the touch silences the alarm before the reset.
		fix(10, 0, 100);
		fix(20, 0, 100);
		touch();
		shadowOf(speed).clickMenuItem(SpeedActivity.MENU_RESET);
		Screen screen = shown();
		// Reset clears trip, top, average and the log but keeps the current speed; 72 km/h is
		// still over the limit, and the gray face shows again, so the alarm is re-armed.
		assertEquals(Arrays.asList("Kmph", "72", "0.0 km", "0", "0"), screen.texts.subList(0, 5));
		assertEquals(0F, screen.column(0), 0F);
		assertEquals(Arrays.asList("0", "50", "25"), screen.logLabels());
		assertTrue(screen.images.contains("faciagray"));
	}

	@Test
	public void backAsksBeforeExiting() {
		start();
		AlertDialog dialog = pressBack();
		assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage().toString());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(speed.isFinishing());

		// Yes finishes the dashboard, stops its location updates and makes the tracker dispatch.
		click(pressBack(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(speed.isFinishing());
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		assertTrue(tracked().contains("dispatch"));
	}

	@Test
	public void pageViewsAndSettingsEventsReachTheTracker() {
		start();
		shadowOf(speed).clickMenuItem(SpeedActivity.MENU_SETTINGS);
		// Built from the intent the menu started; turning Sound on reports the value 1.
		Robolectric.buildActivity(SettingScr.class, shadowOf(speed).getNextStartedActivity()).setup()
				.get().findViewById(R.id.togSound).performClick();
		assertTrue(tracked().contains("page view /NavScreen"));
		assertTrue(tracked().contains("page view /SettingsScreen"));
		assertTrue(tracked().contains("event Sound Toggle 1 for enabled and 0 for disabled : 1"));
	}

	@Test
	public void settingsApplyWhenTheDashboardRegainsFocus() {
		start();
		assertEquals("Kmph", shown().texts.get(0));
		// Settings change while the dashboard lacks focus; it picks them up on regaining focus.
		controller.windowFocusChanged(false);
		Robolectric.buildActivity(SettingScr.class).setup().get().findViewById(R.id.radio_Mph)
				.performClick();
		controller.windowFocusChanged(true);
		assertEquals("Mph", shown().texts.get(0));
	}

	@Test
	public void screenStaysOnUntilDestroyedWhichStopsTheAlarm() {
		settings(true, 50, true, true);
		start();
		// Taken on start to keep the screen on.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		// An alarm is raised first, so destroy has a sounding player, a running vibration and the
		// face bitmap to release.
		fix(14, 0, 1);
		MediaPlayer player = player();
		Bitmap face = ReflectionHelpers.getField(speed.mGameView, "mFacia");
		GameView view = speed.mGameView;

		controller.destroy();
		assertFalse(wakeLock.isHeld());
		assertFalse(shadowOf(vibrator()).isVibrating());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(face.isRecycled());
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// The GameView itself is the sensor listener, so it must be unregistered on destroy.
		assertFalse(shadowOf(sensors).hasListener(view));
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	/** A Canvas that records what GameView draws: its texts, lines and images. */
	private class Screen extends Canvas {
		/**
		 * Parallel lists: texts, textX, textY and textColors share indices, as do images and
		 * turns.
		 */
		final List<String> texts = new ArrayList<>(), images = new ArrayList<>();
		final List<Float> textX = new ArrayList<>(), textY = new ArrayList<>(), turns = new ArrayList<>();
		final List<Integer> textColors = new ArrayList<>();
		final List<float[]> lines = new ArrayList<>();
		/**
		 * Mirrors the Canvas save stack, so each restore() brings back the turn of its matching
		 * save().
		 */
		private final Deque<Float> saved = new ArrayDeque<>();
		/**
		 * Total rotation in degrees now in effect; drawBitmap stores it with each image.
		 */
		private float turn;

		Screen() {
			// 320x470 matches the screen that LOG_BASE and LOG_LEFT are computed for.
			super(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		}

		@Override
		public int save() {
			saved.push(turn);
			return super.save();
		}

		@Override
		public void restore() {
			turn = saved.pop();
			super.restore();
		}

		@Override
		public void rotate(float degrees) {
			turn += degrees;
			super.rotate(degrees);
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			// super is not called, so nothing is painted: only the image's resource name and its
			// turn are kept.
			images.add(context.getResources().getResourceEntryName(
					shadowOf(bitmap).getCreatedFromResId()));
			turns.add(turn);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			textX.add(x);
			textY.add(y);
			textColors.add(paint.getColor());
		}

		@Override
		public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
			// The paint colour is kept as the fifth float so horizontalAt can match it.
			lines.add(new float[] { startX, startY, stopX, stopY, paint.getColor() });
		}

		float turn(String image) {
			// The turn of the first time that image was drawn.
			return turns.get(images.indexOf(image));
		}

		float y(String text) {
			return textY.get(texts.indexOf(text));
		}

		int color(String text) {
			return textColors.get(texts.indexOf(text));
		}

		/** The labels at the speed log's right edge. */
		List<String> logLabels() {
			// Log labels are drawn at x = 320 − 260 + 242 = 302.
			List<String> labels = new ArrayList<>();
			for (int i = 0; i < texts.size(); i++)
				if (textX.get(i) == 320 - 260 + 242)
					labels.add(texts.get(i));
			return labels;
		}

		/** The height of the speed log's column i. */
		float column(int i) {
			for (float[] line : lines)
				if (line[0] == LOG_LEFT + i && line[2] == line[0] && line[1] == LOG_BASE)
					return line[1] - line[3];
			// NaN when no such column was drawn.
			return Float.NaN;
		}

		/** The y of the horizontal line from x in the given colour, or NaN. */
		float horizontalAt(float x, int color) {
			for (float[] line : lines)
				if (line[0] == x && line[1] == line[3] && line[2] > x && (int) line[4] == color)
					return line[1];
			return Float.NaN;
		}
	}
}
