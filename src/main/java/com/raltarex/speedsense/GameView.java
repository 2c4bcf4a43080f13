/*
 * Renders a GPS speedometer dashboard as one custom View and raises an over-speed alarm with sound
 * and vibration. GPS fixes arrive in onLocationChanged, which updates current, top and average
 * speed, trip distance, altitude and a rolling speed log, then invalidates; orientation events
 * update the compass angle and also invalidate. Each draw pass rebuilds the dial bounds and
 * paints, draws bitmaps and rotated needles, starts or stops the alarm, and hands off to helpers
 * for the top bar, the speed graph and the altitude bar. Settings are reread from shared
 * preferences whenever the window gains focus. speedDestroy and release recycle every bitmap,
 * after which the view can no longer draw them.
 */
package com.raltarex.speedsense;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Implements both listener interfaces so the constructor and initResources can register the view
 * itself for GPS fixes and orientation events.
 */
public class GameView extends View implements LocationListener,
		SensorEventListener {

	// variables to hold display icon and other resources
	private Bitmap mTopView = null;
	/**
	 * The size of this bitmap places both the speed graph and the bottom edge of the altitude bar.
	 */
	private Bitmap mBottomGraph = null;
	private Bitmap mFacia = null;
	private Bitmap mNeedle = null;
	private Bitmap mCompass = null;
	private Bitmap mTopSpeedNeedle = null;
	private Bitmap mGlare = null;
	private Bitmap mBackground = null;
	private Bitmap mRedNeedle = null;
	private Bitmap mOverSpeedFacia = null;
	private Bitmap mKmphView = null;
	private Bitmap mMphView = null;

	/**
	 * All speeds are stored in metres per second; these factors convert them for display, and the
	 * two _TO_DEG factors turn a displayed speed into needle rotation in degrees.
	 */
	private final float MPS_TO_KMPH = 3.6F;
	private final float KMPH_TO_MPS = 0.27778F;
	private final float KMPH_TO_DEG = 0.89285F;
	private final float MPH_TO_DEG = 1.7857F;
	/**
	 * Kept as a double, so it is cast to float wherever it feeds canvas.rotate.
	 */
	private final double MPS_TO_MPH = 2.23693629;
	private final double M_TO_FT = 3.2808399;

	// variables for other counters and flags
	private int speedVilCount = 0, alarmFlag = 0, mLogIndex = 0;
	/**
	 * mKmph2Grf is the number of graph pixels per displayed speed unit and is rewritten on each
	 * frame by speedGraphs; mAlt2Pix is the number of pixels per altitude unit and is set by
	 * altitudeScale; mTotalDistance is in metres and mTotalTime in seconds.
	 */
	private float mKmph2Grf = 0.6F, mAlt2Pix = 1.26F, mCircleDia = 300F,
			mAzimuth = 0F, mTotalDistance = 0F, mTotalTime = 0F, mNewSpeed = 0F,
			mLastSpeed = 0F, mTopSpeed = 0F, mAvgSpeed = 0F;
	/**
	 * mMaxAlt keeps the altitude with the largest absolute value seen so far, which may be
	 * negative; mMpstoboth holds whichever m/s conversion factor the current unit needs.
	 */
	private double mAltitude = 0, mMaxAlt = 0, mMpstoboth = 0;
	/**
	 * mVibrating records that the repeating vibration was started, so draw does not restart it on
	 * every frame; mResetting stops draw while resetValues swaps the counters.
	 */
	boolean mFlag = false, mVibrating = false, mResetting = false;
	/**
	 * Speed limit in the displayed unit, read from preferences.
	 */
	int mSpeed = 0;
	/**
	 * Millisecond timestamps; mLastTap is the time of the previous accepted fix and is the start
	 * of the next distance interval.
	 */
	private long mNewTap = 0, mLastTap, mStartTap;
	/**
	 * Waits 0 ms, vibrates 500 ms, pauses 500 ms; the repeat index 1 passed to vibrate loops from
	 * the vibrate step on.
	 */
	private long mVibratePattern[] = { 0, 500, 500 };
	private Location curLoc = null;
	private LocationManager mLocationManager = null;
	/**
	 * One entry per graph pixel column, 180 wide, holding speeds in m/s with the oldest first.
	 */
	private float mSpeedArray[];
	/**
	 * Set by each accepted fix and cleared by speedGraphs, so a fix is logged once even though
	 * draw also runs on every sensor event.
	 */
	private boolean mDrawGraph = true; // semaphore

	// typeface

	private Typeface mTitle, mContent;

	// objects
	private Context mContext;
	/**
	 * These are recreated on every draw, and the helper methods rely on draw having set them
	 * before calling them.
	 */
	private RectF mRectF;
	private Paint mPaint, mPaint1, mSpLimitPaint;
	private SensorManager mSensorManager;
	private MediaPlayer mMediaPlayer;
	private Vibrator mVibrate;
	SharedPreferences mSettingScr;
	GoogleAnalyticsTracker tracker;
	PowerManager.WakeLock wl;

	/**
	 * mUnit true means km/h and false means mph.
	 */
	boolean mEnableSpeed, mEnableVibrator, mEnableSound, mUnit, mGpsEnable;

	// constants for shared preferences
	public static final String SHARED_NAME = "settingFile";

	// constructor
	public GameView(Context context) {
		super(context);
		mContext = context;
		// create new array to hold speed information of length 180
		mSpeedArray = new float[180];
		// start tap counters
		mLastTap = System.currentTimeMillis();
		// Both timestamps start when the view is built, so the first distance and time interval
		// runs from creation to the first accepted fix.
		mStartTap = System.currentTimeMillis();

		// track current activities
		tracker = GoogleAnalyticsTracker.getInstance();

		// create vibrator service
		mVibrate = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

		// initialise resources class
		initResources();
		
		// create location service
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// A minimum time of 0 and a minimum distance of 1 metre request a fix on almost every
		// movement.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0, 1, this);
		// This is only the starting state; onWindowFocusChanged checks the provider again and
		// prompts if it is off.
		mGpsEnable = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// set android power manager so that device never sleeps
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// A dim-screen wake lock keeps the display on while the gauge runs; it is held until
		// speedDestroy releases it.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wl.acquire();
	}

	// method for drawing/manipulating speed, trip, distance, top Speed info
	private void topAvgTrip(Canvas canvas, boolean bKmph) {

		if (mTopView != null)
			canvas.drawBitmap(mTopView, 0, 0, mPaint);

		if (bKmph) {
			mPaint.setColor(Color.WHITE);
			mPaint.setTypeface(mContent);
			mPaint.setTextSize(26);
			mPaint.setTextAlign(Paint.Align.CENTER);
			// Current speed, truncated to an integer, is centred horizontally on the dial (left +
			// 150).
			canvas.drawText(String.valueOf((int) (mNewSpeed * MPS_TO_KMPH)),
					(mRectF.left + 150), (mRectF.top + 255), mPaint);

			mPaint1.setColor(Color.RED);
			mPaint1.setTextAlign(Paint.Align.LEFT);
			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setColor(Color.YELLOW);
			mPaint.setTextSize(22);

			// Distance is truncated to one decimal, not rounded: 12345 m gives 12 and 345 / 100 =
			// 3, shown as "12.3 km".
			canvas.drawText((int) (mTotalDistance / 1000) + "."
					+ (int) ((mTotalDistance % 1000) / 100) + " km", 77, 68,
					mPaint);
			canvas.drawText(String.valueOf((int) (mTopSpeed * MPS_TO_KMPH)),
					150, 22, mPaint);
			canvas.drawText(String.valueOf((int) (mAvgSpeed * MPS_TO_KMPH)),
					150, 44, mPaint);
		} else {
			mPaint.setTypeface(mContent);
			mPaint.setTextSize(20);
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(String.valueOf((int) (mNewSpeed * MPS_TO_MPH)),
					(mRectF.left + 150), (mRectF.top + 255), mPaint);

			mPaint1.setColor(Color.RED);
			mPaint1.setTextAlign(Paint.Align.LEFT);
			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setColor(Color.YELLOW);
			mPaint.setTextSize(22);

			// Fraction of the current mile, used for the decimal digit: 2000 m gives 390.656 /
			// 1609.344 = 0.24, so digit 2, and whole miles are 2000 × 0.000621 = 1.24, truncated
			// to 1, giving "1.2 MI".
			float ftRemaining = (float) (mTotalDistance % 1609.34400000644 / 1609.34400000644);
			canvas.drawText((int) (mTotalDistance * .000621371192) + "."
					+ (int) (ftRemaining * 10) + " MI", 77, 68, mPaint);
			canvas.drawText(String.valueOf((int) (mTopSpeed * MPS_TO_MPH)), 150,
					22, mPaint);
			canvas.drawText(String.valueOf((int) (mAvgSpeed * MPS_TO_MPH)), 150,
					44, mPaint);
		}
	}

	// method to draw/create line graphs for Average and Top speed info
	void speedGraphs(Canvas canvas, boolean bKmph) {
		// Logs the newest speed only when a new fix has arrived since the last frame.
		if (mDrawGraph) {
			mDrawGraph = false;
			// Once the log is full, every entry shifts left by one and the oldest is dropped, so
			// the graph scrolls instead of growing.
			if (mLogIndex >= mSpeedArray.length) {
				for (int i = 0; i < mSpeedArray.length - 1; i++) {
					mSpeedArray[i] = mSpeedArray[i + 1];
				}
				mSpeedArray[mSpeedArray.length - 1] = mNewSpeed;
			} else {
				mSpeedArray[mLogIndex] = mNewSpeed;
				mLogIndex++;
			}
		}

		if (bKmph)
			mMpstoboth = MPS_TO_KMPH;
		else
			mMpstoboth = MPS_TO_MPH;

		mPaint.setTextSize(8f);
		mPaint.setColor(Color.WHITE);
		// Every graph coordinate is an offset from the bottom graph bitmap, which draw anchors to
		// the right edge, 20 px above the bottom.
		canvas.drawText("0", canvas.getWidth() - mBottomGraph.getWidth() + 242,
				canvas.getHeight() - 20 - mBottomGraph.getHeight() + 68, mPaint);

		// The vertical scale band follows the top speed in the display unit. For example, a top of
		// 120 km/h selects 0.3 px per unit with a top label of 200, so a 120 km/h sample rises 36
		// px.
		if ((mTopSpeed * mMpstoboth) >= 200) {
			// Y-axis alignment of the graph
			mKmph2Grf = 0.2F;
			canvas.drawText("300",
					canvas.getWidth() - mBottomGraph.getWidth() + 242,
					canvas.getHeight() - 20 - mBottomGraph.getHeight() + 14,
					mPaint);
			canvas.drawText("150",
					canvas.getWidth() - mBottomGraph.getWidth() + 242,
					canvas.getHeight() - 20 - mBottomGraph.getHeight() + 41,
					mPaint);
		} else if ((mTopSpeed * mMpstoboth) >= 100) {
			mKmph2Grf = 0.3F;
			canvas.drawText("200",
					canvas.getWidth() - mBottomGraph.getWidth() + 242,
					canvas.getHeight() - 20 - mBottomGraph.getHeight() + 14,
					mPaint);
			canvas.drawText("100",
					canvas.getWidth() - mBottomGraph.getWidth() + 242,
					canvas.getHeight() - 20 - mBottomGraph.getHeight() + 41,
					mPaint);
		} else if ((mTopSpeed * mMpstoboth) >= 50) {
			mKmph2Grf = 0.6F;
			mPaint.setTextSize(8f);
			canvas.drawText("100",
					canvas.getWidth() - mBottomGraph.getWidth() + 242,
					canvas.getHeight() - 20 - mBottomGraph.getHeight() + 14,
					mPaint);
			canvas.drawText("50",
					canvas.getWidth() - mBottomGraph.getWidth() + 242,
					canvas.getHeight() - 20 - mBottomGraph.getHeight() + 41,
					mPaint);
		} else if ((mTopSpeed * mMpstoboth) <= 50) {
			mKmph2Grf = 1.2F;
			canvas.drawText("50",
					canvas.getWidth() - mBottomGraph.getWidth() + 242,
					canvas.getHeight() - 20 - mBottomGraph.getHeight() + 14,
					mPaint);
			canvas.drawText("25",
					canvas.getWidth() - mBottomGraph.getWidth() + 242,
					canvas.getHeight() - 20 - mBottomGraph.getHeight() + 41,
					mPaint);
		}

		mPaint.setColor(Color.YELLOW);
		// Draws one vertical bar per logged sample at column 60 + i, rising from the baseline 70
		// px into the bitmap.
		for (int i = 0; i < mSpeedArray.length; i++) {
			canvas.drawLine(canvas.getWidth() - mBottomGraph.getWidth() + 60
					+ i, canvas.getHeight() - 20
					- mBottomGraph.getHeight() + 70, canvas.getWidth()
					- mBottomGraph.getWidth() + 60 + i, canvas.getHeight()
					- 20 - mBottomGraph.getHeight() + 70 - mSpeedArray[i]
					* (float) (mMpstoboth) * mKmph2Grf, mPaint);
		}

		// The horizontal average-speed line spans the same 180 columns (60 to 240) at the same
		// scale as the bars.
		canvas.drawLine(canvas.getWidth() - mBottomGraph.getWidth() + 60,
				(canvas.getHeight() - 20 - mBottomGraph.getHeight() + 70)
						- (mAvgSpeed * (float) (mMpstoboth) * mKmph2Grf),
				canvas.getWidth() - mBottomGraph.getWidth() + 240,
				(canvas.getHeight() - 20 - mBottomGraph.getHeight() + 70)
						- (mAvgSpeed * (float) (mMpstoboth) * mKmph2Grf),
				mPaint);

		// Speed Vilation Drawing
		if (mSpeed <= 50 && mTopSpeed * mMpstoboth <= 50 && mEnableSpeed) {
			// The red limit line is drawn only when the limit and the top speed fall in the same
			// band; each branch sets that band's factor again so the line lines up with the bars.
			mSpLimitPaint.setColor(Color.RED);
			mKmph2Grf = 1.2F;
			canvas.drawLine(
					canvas.getWidth() - mBottomGraph.getWidth() + 60,
					canvas.getHeight() - 20 - mBottomGraph.getHeight() + 70
							- (mSpeed * mKmph2Grf),
					canvas.getWidth() - mBottomGraph.getWidth() + 240,
					canvas.getHeight() - 20 - mBottomGraph.getHeight() + 70
							- (mSpeed * mKmph2Grf), mSpLimitPaint);
		} else if (mSpeed >= 50 && mSpeed <= 100 && mTopSpeed * mMpstoboth >= 50 && mTopSpeed
				* mMpstoboth <= 100 && mEnableSpeed) {
			mSpLimitPaint.setColor(Color.RED);
			mKmph2Grf = 0.6F;
			canvas.drawLine(
					canvas.getWidth() - mBottomGraph.getWidth() + 60,
					canvas.getHeight() - 20 - mBottomGraph.getHeight() + 70
							- (mSpeed * mKmph2Grf),
					canvas.getWidth() - mBottomGraph.getWidth() + 240,
					canvas.getHeight() - 20 - mBottomGraph.getHeight() + 70
							- (mSpeed * mKmph2Grf), mSpLimitPaint);
		} else if (mSpeed >= 100 && mSpeed <= 200 && mTopSpeed * mMpstoboth >= 100 && mTopSpeed
				* mMpstoboth <= 200 && mEnableSpeed) {
			mKmph2Grf = 0.3F;
			mSpLimitPaint.setColor(Color.RED);
			canvas.drawLine(
					canvas.getWidth() - mBottomGraph.getWidth() + 60,
					canvas.getHeight() - 20 - mBottomGraph.getHeight() + 70
							- (mSpeed * mKmph2Grf),
					canvas.getWidth() - mBottomGraph.getWidth() + 240,
					canvas.getHeight() - 20 - mBottomGraph.getHeight() + 70
							- (mSpeed * mKmph2Grf), mSpLimitPaint);
		} else if (mSpeed >= 200 && mSpeed <= 300 && mTopSpeed * mMpstoboth >= 200 && mTopSpeed
				* mMpstoboth <= 300 && mEnableSpeed) {
			mKmph2Grf = 0.2F;
			mSpLimitPaint.setColor(Color.RED);
			canvas.drawLine(
					canvas.getWidth() - mBottomGraph.getWidth() + 60,
					canvas.getHeight() - 20 - mBottomGraph.getHeight() + 70
							- (mSpeed * mKmph2Grf),
					canvas.getWidth() - mBottomGraph.getWidth() + 240,
					canvas.getHeight() - 20 - mBottomGraph.getHeight() + 70
							- (mSpeed * mKmph2Grf), mSpLimitPaint);
		}
	}

	// method to plot altitude scale and display altitude
	void altitudeScale(Canvas canvas, boolean unit) {
		// The altitude bar is split into 20 tick intervals between the bottom of the top bitmap
		// and the top of the bottom graph, each with a 20 px margin.
		int numb = 20;
		int altitudeTop = mTopView.getHeight() + 20;
		int altitudeBottom = canvas.getHeight() - 20
				- (mBottomGraph.getHeight() + 20);
		mPaint.setColor(Color.RED);

		canvas.drawLine(0, altitudeTop, 0, altitudeBottom, mPaint);

		float pixDiff = (altitudeBottom - altitudeTop) / (float) numb;
		int smDiv = 7, midPix = altitudeTop
				+ (int) ((altitudeBottom - altitudeTop) / 2F);
		int bigDiv = 11;
		mPaint.setColor(Color.LTGRAY);
		// Odd ticks are 7 px long and even ticks are 11 px long, so every second tick is the
		// longer one.
		for (int j = 0; j <= numb; j++)
			if (j % 2 != 0)
				canvas.drawLine(0, altitudeTop + (j * pixDiff), smDiv, altitudeTop
						+ (j * pixDiff), mPaint);
			else
				canvas.drawLine(0, altitudeTop + (j * pixDiff), bigDiv, altitudeTop
						+ (j * pixDiff), mPaint);

		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(8F);
		if (unit) {
			canvas.drawText("0 m", 12, midPix, mPaint);
			// Beyond 200 m the scale grows to |mMaxAlt| + 50 so the bar stays in range. With a
			// half-height of 150 px and mMaxAlt of -300, the scale is 150 / 350 = 0.43 px/m. The
			// height difference is halved with integer division.
			if (Math.abs(mMaxAlt) > 200) {
				mAlt2Pix = (((altitudeBottom - altitudeTop) / 2) / (float) (Math
						.abs(mMaxAlt) + 50.0));
				canvas.drawText((int) Math.abs(mMaxAlt) + 50 + " m", 12, altitudeTop + 4,
						mPaint);
				canvas.drawText("-" + ((int) Math.abs(mMaxAlt) + 50) + " m",
						12, altitudeBottom, mPaint);
			} else {
				// With a half-height of 150 px this gives 0.75 px per metre.
				mAlt2Pix = ((altitudeBottom - altitudeTop) / 2 / 200F);
				canvas.drawText("200 m", 12, altitudeTop + 4, mPaint);
				canvas.drawText("-200 m", 12, altitudeBottom, mPaint);
			}
			mPaint.setColor(Color.YELLOW);
			canvas.drawText(((int) mAltitude) + " ", 12, midPix
					- (int) (mAltitude * mAlt2Pix), mPaint);
			mPaint.setStrokeWidth(7F);
			// A negative altitude turns the bar blue, and midPix minus a negative value makes it
			// extend downward.
			if (mAltitude < 0)
				mPaint.setColor(Color.BLUE);

			canvas.drawLine(0, midPix, 0, midPix - (int) (mAltitude * mAlt2Pix),
					mPaint);
			mPaint.setTextSize(22F);
			canvas.drawText(((int) mAltitude) + " m", 2, altitudeBottom + 20,
					mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(16F);
			canvas.drawText("ALT", 5, altitudeBottom + 40, mPaint);
		} else {
			canvas.drawText("0 Ft", 12, midPix, mPaint);
			// In feet the fixed scale covers ±500 ft and grows to |max| + 50 ft beyond that.
			if (Math.abs(mMaxAlt * M_TO_FT) > 500) {
				mAlt2Pix = ((altitudeBottom - altitudeTop) / 2) / (float) (Math
						.abs(mMaxAlt * M_TO_FT) + 50);
				canvas.drawText((int) Math.abs(mMaxAlt * M_TO_FT) + 50 + " Ft",
						12, altitudeTop + 4, mPaint);
				canvas.drawText("-" + ((int) Math.abs(mMaxAlt * M_TO_FT) + 50)
						+ " Ft", 12, altitudeBottom, mPaint);
			} else {
				mAlt2Pix = (altitudeBottom - altitudeTop) / 2 / 500F;
				canvas.drawText("500 Ft", 12, altitudeTop + 4, mPaint);
				canvas.drawText("-500 Ft", 12, altitudeBottom, mPaint);
			}
			mPaint.setColor(Color.YELLOW);
			canvas.drawText(((int) (mAltitude * M_TO_FT)) + " ", 12, midPix
					- (int) (mAltitude * M_TO_FT * mAlt2Pix), mPaint);
			mPaint.setStrokeWidth(7F);
			if (mAltitude * M_TO_FT < 0)
				mPaint.setColor(Color.BLUE);
			canvas.drawLine(0, midPix, 0, midPix
					- (int) ((mAltitude * M_TO_FT) * mAlt2Pix), mPaint);
			mPaint.setTextSize(22F);
			canvas.drawText(((int) (mAltitude * M_TO_FT)) + " Ft", 2, altitudeBottom + 20, mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(16F);
			canvas.drawText("ALT", 5, altitudeBottom + 40, mPaint);
		}
	}

	/**
	 * Counts an alarm as acknowledged only if the sound was playing, then stops the alarm;
	 * alarmFlag = 1 keeps draw silent until speed falls back under the limit.
	 */
	public void handleClick() {
		if (mMediaPlayer.isPlaying())
			speedVilCount++;

		if (mMediaPlayer != null)
			mMediaPlayer.stop();

		if (mVibrate != null)
			mVibrate.cancel();

		alarmFlag = 1;
	}

	// method to initialise resources such as background,needle etc
	private void initResources() {
		// create sound
		mMediaPlayer = MediaPlayer.create(mContext, R.raw.sound_file_1);
		// create listner for sensor
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

		// create an event handler for the sensor manager service
		mSensorManager.registerListener(this, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_FASTEST);

		// decode bitmap resources using factory
		mBackground = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg);
		// decodeResource returns null when decoding fails. draw null-checks each bitmap before
		// drawing it, but the graph and altitude helpers read the sizes of the top and bottom
		// bitmaps directly.
		mFacia = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.faciawithout);
		mOverSpeedFacia = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.faciagray);
		mGlare = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.iconwithout);
		mCompass = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.compass);
		mNeedle = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.needlestat);
		mTopSpeedNeedle = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.speedtrail);
		mTopView = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.head1);
		mBottomGraph = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tail1);
		mKmphView = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.kmph);
		mMphView = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mph);
		mRedNeedle = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.glowneedle);

		// get typeface resources
		mTitle = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/font1.ttf");
		// mTitle is used for the unit label and mContent for the numeric readouts.
		mContent = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/font2.ttf");
	}

	// override draw method
	@Override
	public void draw(Canvas canvas) {
		// Skips the frame while resetValues is replacing the log array and counters.
		if (canvas != null && !mResetting) {

			// compute the bounds of the dial
			mRectF = new RectF();
			// The dial sits against the right edge and is centred vertically in the height minus
			// 20 px. Only left and top are read later: all dial art is drawn at that corner and
			// rotated about (left + 150, top + 150), the centre of the 300 px dial.
			mRectF.left = (canvas.getWidth() - mCircleDia);
			mRectF.top = (canvas.getHeight() - 20 - mCircleDia) / 2;
			mRectF.right = (canvas.getWidth() - mRectF.left);
			mRectF.bottom = (canvas.getHeight() - mRectF.top);

			// init Paint object
			mPaint = new Paint();
			mPaint.setAntiAlias(true);

			mSpLimitPaint = new Paint();
			mSpLimitPaint.setAntiAlias(true);

			mPaint1 = new Paint();
			mPaint1.setColor(Color.WHITE);
			mPaint1.setAntiAlias(true);
			mPaint1.setTextSize(26);

			// draw image based on graphics loaded from resource folder
			if (mBackground != null)
				canvas.drawBitmap(mBackground, 0, 0, mPaint);

			// The grey facia replaces the normal one while the current speed in the display unit
			// is at or above the limit, the limit alert is enabled, and the alarm has not been
			// acknowledged.
			if (((mNewSpeed) * (mUnit ? MPS_TO_KMPH : MPS_TO_MPH)) >= mSpeed
					&& mEnableSpeed && alarmFlag == 0) {
				if (mOverSpeedFacia != null)
					canvas.drawBitmap(mOverSpeedFacia, mRectF.left,
							mRectF.top, mPaint);
			} else {
				if (mFacia != null)
					canvas.drawBitmap(mFacia, mRectF.left, mRectF.top, mPaint);
			}

			if (mUnit) {
				if (mKmphView != null)
					canvas.drawBitmap(mKmphView, mRectF.left, mRectF.top,
							mPaint);
			} else if (mMphView != null)
				canvas.drawBitmap(mMphView, mRectF.left, mRectF.top, mPaint);

			// save current work space
			canvas.save();
			// rotate current workspace
			canvas.rotate(mAzimuth, (mRectF.left + 150),
					(mRectF.top + 150));
			// Drawn under a rotation by mAzimuth, which is 360 minus the heading, so the compass
			// card turns opposite to the device; save and restore keep the rotation from affecting
			// later drawing.
			if (mCompass != null)
				canvas.drawBitmap(mCompass, mRectF.left, mRectF.top, mPaint);
			// restore canvas
			canvas.restore();

			// save current work space
			canvas.save();

			// The needle turns 0.89285 degrees per km/h, so 77.7784 m/s (280 km/h) gives 249.998
			// degrees, the clamp used below. In mph, 1.7857 degrees per mph puts 140 mph at 250
			// degrees, where the needle is held too.
			if (mTopSpeed <= 77.7784F) {
				// The mph path needs Math.min even below the m/s cutoff: 70 m/s is 156.6 mph,
				// giving 279.6 degrees, which is clamped to 249.998.
				if (mUnit)
					canvas.rotate(mTopSpeed * MPS_TO_KMPH * KMPH_TO_DEG,
							(mRectF.left + 150),
							(mRectF.top + 150));
				else
					canvas.rotate(Math.min(mTopSpeed * (float) MPS_TO_MPH * MPH_TO_DEG, 249.998F),
							(mRectF.left + 150),
							(mRectF.top + 150));
			} else {
				if (mUnit)
					canvas.rotate(249.998F, (mRectF.left + 150),
							(mRectF.top + 150));
				else
					canvas.rotate(249.998F, (mRectF.left + 150),
							(mRectF.top + 150));
			}

			if (mTopSpeedNeedle != null)
				canvas.drawBitmap(mTopSpeedNeedle, mRectF.left, mRectF.top,
						mPaint);

			// The trail's rotation is discarded before the current-speed needle is rotated from
			// zero.
			canvas.restore();
			canvas.save();
			// rotate current workspace
			if (mNewSpeed <= 77.7784F) {
				if (mUnit)
					canvas.rotate(mNewSpeed * MPS_TO_KMPH * KMPH_TO_DEG,
							(mRectF.left + 150), (mRectF.top + 150));
				else
					canvas.rotate(Math.min(mNewSpeed * (float) MPS_TO_MPH * MPH_TO_DEG, 249.998F),
							(mRectF.left + 150), (mRectF.top + 150));
			} else {
				if (mUnit)
					canvas.rotate(249.998F, (mRectF.left + 150),
							(mRectF.top + 150));
				else
					canvas.rotate(249.998F, (mRectF.left + 150),
							(mRectF.top + 150));
			}

			if (mNeedle != null)
				canvas.drawBitmap(mNeedle, mRectF.left, mRectF.top, mPaint);

			{
				// Alarm state machine: while over the limit and unacknowledged, it starts
				// whichever outputs are enabled; otherwise it stops anything still running. Both
				// unit branches follow the same steps.
				if (mUnit) {
					if (((mNewSpeed) * MPS_TO_KMPH) >= mSpeed
							&& (alarmFlag == 0)) {
						if (mEnableSpeed) {
							if (mRedNeedle != null)
								canvas.drawBitmap(mRedNeedle, mRectF.left,
										mRectF.top, mPaint);

							// A stopped MediaPlayer cannot start again without being prepared, so
							// the old player is released and a new looping one is created.
							if (!mMediaPlayer.isPlaying() && mEnableSound) {
								mMediaPlayer.release();
								mMediaPlayer = MediaPlayer.create(mContext,
										R.raw.sound_file_1);
								if (mMediaPlayer != null) {
									mMediaPlayer.setLooping(true);
									mMediaPlayer.start();
								}
							} else if (mMediaPlayer.isPlaying()
									&& !mEnableSound && mMediaPlayer != null)
								mMediaPlayer.stop();

							// The repeating vibration is started once per over-speed episode;
							// mVibrating prevents a new vibrate call on every frame.
							if (mEnableVibrator && !mVibrating) {
								mVibrate = (Vibrator) mContext
										.getSystemService(Context.VIBRATOR_SERVICE);
								mVibrate.vibrate(mVibratePattern, 1);
								mVibrating = true;
							} else if (!mEnableVibrator) {
								if (mVibrate != null)
									mVibrate.cancel();
								mVibrating = false;
							}
						} else if (!mEnableSpeed && (mMediaPlayer.isPlaying() || mVibrating)) {
							if (mMediaPlayer != null)
								mMediaPlayer.stop();

							if (mVibrate != null)
								mVibrate.cancel();
							mVibrating = false;
						}
					} else if (mMediaPlayer.isPlaying() || mVibrating) {
						if (mMediaPlayer != null)
							mMediaPlayer.stop();

						if (mVibrate != null)
							mVibrate.cancel();
						mVibrating = false;
					}
				} else {
					if ((mNewSpeed) * MPS_TO_MPH >= mSpeed && alarmFlag == 0) {
						if (mEnableSpeed) {
							if (mRedNeedle != null)
								canvas.drawBitmap(mRedNeedle, mRectF.left,
										mRectF.top, mPaint);
							if (!mMediaPlayer.isPlaying() && mEnableSound) {
								mMediaPlayer.release();
								mMediaPlayer = MediaPlayer.create(mContext,
										R.raw.sound_file_1);
								if (mMediaPlayer != null) {
									mMediaPlayer.setLooping(true);
									mMediaPlayer.start();
								}
							} else if (mMediaPlayer.isPlaying()
									&& !mEnableSound && mMediaPlayer != null)
								mMediaPlayer.stop();
							if (mEnableVibrator && !mVibrating) {
								mVibrate = (Vibrator) mContext
										.getSystemService(Context.VIBRATOR_SERVICE);
								mVibrate.vibrate(mVibratePattern, 1);
								mVibrating = true;
							} else if (!mEnableVibrator) {
								if (mVibrate != null)
									mVibrate.cancel();
								mVibrating = false;
							}
						} else if (!mEnableSpeed && (mMediaPlayer.isPlaying() || mVibrating)) {
							if (mMediaPlayer != null)
								mMediaPlayer.stop();
							if (mVibrate != null)
								mVibrate.cancel();
							mVibrating = false;
						}
					} else if (mMediaPlayer.isPlaying() || mVibrating) {
						if (mMediaPlayer != null)
							mMediaPlayer.stop();
						if (mVibrate != null)
							mVibrate.cancel();
						mVibrating = false;
					}
				}
				// The acknowledgement lasts only until speed drops under the limit, so the next
				// crossing raises the alarm again.
				if (alarmFlag == 1) {
					if (mNewSpeed * MPS_TO_KMPH < mSpeed && mUnit)
						alarmFlag = 0;
					else if ((mNewSpeed * MPS_TO_MPH < mSpeed && !mUnit))
						alarmFlag = 0;
				}
			}

			// restore canvas
			canvas.restore();

			// Write "Kmph" - this value is dependent on the unit
			mPaint1.setTypeface(mTitle);
			mPaint1.setTextSize(18);
			mPaint1.setTextAlign(Paint.Align.CENTER);
			mPaint1.setColor(Color.YELLOW);

			// The unit label is drawn after the final restore, so it stays upright.
			if (mUnit)
				canvas.drawText("Kmph", (mRectF.left + 150),
						(mRectF.top + 110), mPaint1);
			else
				canvas.drawText("Mph", (mRectF.left + 150),
						(mRectF.top + 110), mPaint1);

			// top bar information
			topAvgTrip(canvas, mUnit);

			// draw bottom graph
			if (mBottomGraph != null)
				canvas.drawBitmap(mBottomGraph, canvas.getWidth()
						- mBottomGraph.getWidth(), canvas.getHeight() - 20
						- mBottomGraph.getHeight(), mPaint);

			// draw a line graph based on tapped time
			speedGraphs(canvas, mUnit);

			// draw altitude scale
			altitudeScale(canvas, mUnit);

			// Glare is drawn last so it overlays the dial, the needles and the labels.
			if (mGlare != null)
				canvas.drawBitmap(mGlare, mRectF.left, mRectF.top, mPaint);
		}
	}

	// show a dialog asking the user to turn GPS on
	public void gpson() {
		// mFlag marks that the GPS prompt has been shown; provider callbacks clear it.
		mFlag = true;
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setTitle("GPS info");
		alertDialog.setIcon(R.drawable.icon);
		alertDialog
				.setMessage("Do you want to set GPS ON");
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Setting",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system security settings screen, where the user can turn on
						// location.
						Intent myIntent = new Intent(
								android.provider.Settings.ACTION_SECURITY_SETTINGS);
						mContext.startActivity(myIntent);
					}
				});
		// Exit casts the context to Activity, so this view must be created with an Activity
		// context.
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Exit",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((Activity) mContext).finish();
					}
				});
		alertDialog.show();
	}

	// implement all the event listkners here
	public void onLocationChanged(Location location) {
		if (mLocationManager != null) {
			// Reads the last known GPS location from the manager rather than the location passed
			// in.
			curLoc = mLocationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// Fixes with an accuracy radius of 30 m or more are dropped and clear mDrawGraph, so
			// nothing is logged for them.
			if (curLoc.hasAccuracy() && curLoc.getAccuracy() >= 30) {
				mDrawGraph = false;
			} else {
				// Speed stays 0 when the fix carries no speed.
				float tmpSpeed = 0F;
				if (curLoc.hasSpeed())
					tmpSpeed = curLoc.getSpeed();
				// ignore implausible jumps in speed
				if (Math.abs(tmpSpeed - mLastSpeed) > 40) {
				} else {
					// Only fixes whose speed is within 40 m/s of the previous accepted speed reach
					// this point.
					mNewSpeed = tmpSpeed;
					if (curLoc.hasAltitude())
						mAltitude = curLoc.getAltitude();
					if (Math.abs(mAltitude) > Math.abs(mMaxAlt))
						mMaxAlt = mAltitude;
					if (mNewSpeed > mTopSpeed) {
						mTopSpeed = mNewSpeed;
					}
					mNewTap = System.currentTimeMillis();
					// Interval in seconds since the previous accepted fix, added to the trip time.
					mTotalTime = mTotalTime + (mNewTap - mLastTap) / 1000F;
					// Distance uses the trapezoid rule on the two speeds: with a previous speed of
					// 10 m/s, a new speed of 14 m/s and 2000 ms between fixes, this adds 12 × 2 =
					// 24 m.
					mTotalDistance = mTotalDistance
							+ ((mNewSpeed + mLastSpeed) / 2F)
							* (mNewTap - mLastTap) / 1000F;
					// Updated only after the distance step, because that step needs the old time
					// and the old speed.
					mLastTap = mNewTap;
					mLastSpeed = mNewSpeed;
					// Guards against division by zero when two fixes share a timestamp and no time
					// has built up yet.
					if (mTotalTime != 0) {
						mAvgSpeed = mTotalDistance / mTotalTime;
					}
					mDrawGraph = true;
					invalidate();
				}
			}
		}
	}

	public void onSensorChanged(SensorEvent event) {
		// For the orientation sensor, values[0] is the heading in degrees; subtracting it from 360
		// turns the compass card the opposite way.
		mAzimuth = 360F - event.values[0];
		// Sensor events invalidate at the fastest rate, so draw runs far more often than fixes
		// arrive.
		invalidate();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
		// A status or enabled event clears the prompt marker set by gpson.
		mFlag = false;
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		mFlag = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Losing focus stops the sound only; vibration keeps its state until draw or speedDestroy
		// changes it.
		if (!hasWindowFocus && mMediaPlayer != null)
			// stop sound
			mMediaPlayer.stop();

		if (hasWindowFocus) {
			// read setting contents to update display
			mSettingScr = mContext.getSharedPreferences(SHARED_NAME,
					Context.MODE_PRIVATE);
			// Defaults are km/h with a limit of 290, or 180 in mph; the sound, alert and vibration
			// options default to off.
			mUnit = mSettingScr.getBoolean("unitSelector", true);
			if (mUnit)
				mSpeed = mSettingScr.getInt("speedLim", 290);
			else
				mSpeed = mSettingScr.getInt("speedLim", 180);
			mEnableSound = mSettingScr.getBoolean("Sound", false);
			mEnableSpeed = mSettingScr.getBoolean("speedEnable", false);
			mEnableVibrator = mSettingScr.getBoolean("Vibrate", false);

			// Check for GPS Provider
			mGpsEnable = mLocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// The GPS prompt appears on every focus gain while the provider is off.
			if (!mGpsEnable)
				gpson();
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}

	// Release all pointer references on destroy
	public void speedDestroy() {
		// Teardown order: stop outputs, release the player, unregister both listeners, recycle the
		// bitmaps, then release the wake lock.
		if (mMediaPlayer != null)
			mMediaPlayer.stop();
		if (mVibrate != null)
			mVibrate.cancel();
		mMediaPlayer.release();
		mSensorManager.unregisterListener(this);
		// The manager is null after stoploclistener, which has already removed the updates.
		if (mLocationManager != null)
			mLocationManager.removeUpdates(this);

		// Recycle Bitmaps on Destruction
		mTopView.recycle();
		mBottomGraph.recycle();
		mFacia.recycle();
		mNeedle.recycle();
		mCompass.recycle();
		mTopSpeedNeedle.recycle();
		mGlare.recycle();
		mBackground.recycle();
		mRedNeedle.recycle();
		mOverSpeedFacia.recycle();
		mKmphView.recycle();
		mMphView.recycle();

		wl.release();
	}

	/**
	 * Recycles the bitmaps only; the listeners, player and wake lock are left as they are.
	 */
	public void release() {
		// Recycle Bitmaps on Destruction
		mTopView.recycle();
		mBottomGraph.recycle();
		mFacia.recycle();
		mNeedle.recycle();
		mCompass.recycle();
		mTopSpeedNeedle.recycle();
		mGlare.recycle();
		mBackground.recycle();
		mRedNeedle.recycle();
		mOverSpeedFacia.recycle();
		mKmphView.recycle();
		mMphView.recycle();
	}

	/**
	 * mLastSpeed, mLastTap, mNewSpeed and the altitude values are kept, so the first interval
	 * after a reset runs from the last accepted fix.
	 */
	public void resetValues() {
		mResetting = true;
		mSpeedArray = new float[180];
		mTotalDistance = 0;
		mAvgSpeed = 0;
		mTopSpeed = 0;
		speedVilCount = 0;
		alarmFlag = 0;
		mLogIndex = 0;
		mTotalTime = 0;
		mResetting = false;
	}

	/**
	 * Setting the field to null makes onLocationChanged ignore any further callbacks and lets
	 * speedDestroy skip removeUpdates.
	 */
	public void stoploclistener() {
		mLocationManager.removeUpdates(this);
		mLocationManager = null;
	}

}
