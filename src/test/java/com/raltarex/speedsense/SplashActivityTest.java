/*
 * Steps the splash in 100 ms looper ticks, drawing its window each tick onto a Canvas that records
 * each logo's resource name and paint alpha instead of painting. The frames show the two logos
 * cross-fading, and once the splash finishes it has started SpeedActivity.
 */
package com.raltarex.speedsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash: SplashActivity and SplashView, as the launcher starts them. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Test
	public void logosCrossFadeThenTheDashboardStarts() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A full back press, down then up, must not end the splash early.
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(splash.isFinishing());

		// Each frame, the logos drawn with their alphas; the splash moves on only when drawn.
		List<String> frames = new ArrayList<>();
		// Capped at 100 frames, so a splash that never finishes fails the asserts instead of
		// looping forever.
		while (!splash.isFinishing() && frames.size() < 100) {
			StringBuilder frame = new StringBuilder();
			splash.getWindow().getDecorView().draw(
					new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
						@Override
						public void drawBitmap(Bitmap logo, float left, float top, Paint paint) {
							frame.append(splash.getResources().getResourceEntryName(
									shadowOf(logo).getCreatedFromResId()) + " " + paint.getAlpha() + " ");
						}
					});
			frames.add(frame.toString());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Alpha 255 is opaque, 0 transparent: the fade runs from dex1 alone to dex2 alone.
		assertEquals("dex1 255 dex2 0 ", frames.get(0));
		assertTrue(frames.contains("dex1 0 dex2 255 "));
		assertTrue(splash.isFinishing());
		assertEquals(SpeedActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
