/*
 * Runs the app end to end under Robolectric with native graphics, so drawing yields real pixels.
 * The splash is stepped in 100 ms ticks until it finishes, the dashboard is built from the intent
 * the splash started and fed 40 fixes one second apart, then settings is opened from the
 * dashboard's menu. Each activity comes from the intent its predecessor started, so the chain
 * follows the app's own navigation. draw() renders an activity's decor view into a bitmap and
 * save() writes it as a PNG.
 */
package com.raltarex.speedsense;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts SpeedSense as the launcher would, with Robolectric as its host, and saves each screen as
 * a PNG file under target/screens/. Not a test: the default test run leaves it out; run it with
 * mvn test -Dtest=SpeedSenseStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.raltarex.speedsense")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeedSenseStart {
	@Test
	public void start() throws Exception {
		// The device's parts that Robolectric lacks: media info for the alarm and a compass.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash moves on only when drawn, so each 100 ms step draws a frame; the loop ends
		// when the splash finishes itself.
		for (int frame = 0; !splash.isFinishing(); frame++) {
			Bitmap shown = draw(splash);
			// Frame 12 is saved, 1.2 s of looper time in.
			if (frame == 12)
				save(shown, "splash");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}

		SpeedActivity speed = Robolectric.buildActivity(SpeedActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().windowFocusChanged(true).get();
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// A short drive, a fix a second, as the GPS would give it.
		for (int i = 0; i < 40; i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			// 0.0002° of latitude is about 22 m per fix.
			fix.setLatitude(48.0 + i * 0.0002);
			fix.setLongitude(11.0);
			fix.setAccuracy(5);
			// Speeds run 0 to 24 m/s, then 25 and back down to 11; steps of 1 m/s stay well under
			// the 40 m/s jump that the dashboard drops.
			fix.setSpeed(i < 25 ? i : 50 - i);
			fix.setAltitude(120 + i);
			fix.setTime(System.currentTimeMillis());
			// The clock moves a second before each fix, so the gaps are one second.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			shadowOf(locationManager).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
			// A frame is drawn after each fix, as on a device; only the last is saved.
			draw(speed);
		}
		save(draw(speed), "dashboard");

		shadowOf(speed).clickMenuItem(SpeedActivity.MENU_SETTINGS);
		Activity settings = Robolectric.buildActivity(SettingScr.class,
				shadowOf(speed).getNextStartedActivity()).setup().get();
		save(draw(settings), "settings");
	}

	private static Bitmap draw(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// The size comes from the Robolectric display; with native graphics, draw() fills real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void save(Bitmap bitmap, String name) throws Exception {
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens on first use.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
