/*
 * Cross-fades two centred bitmaps on black, then opens SpeedActivity. _loop sets both alphas, 255
 * - _loop for the first image and _loop for the second; it rises by 16 per frame until flip turns
 * true, then falls by 16. The bitmaps and paint are made in onSizeChanged, so draw shows plain
 * black until then.
 */
package com.raltarex.speedsense;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class SplashView extends View {
	Context mContext = null;
	Paint mPaint;
	Bitmap mBackGround;
	Bitmap[] splash;
	int _loop = 0;
	boolean flip = false;
	boolean mDone = false;
	private final int M_DELAY=100;
	/**
	 * Constructor
	 * @param context
	 */
	public SplashView(Context context) {
		super(context);

		mContext = context;
		_loop = 0;
		
	}

	/**
	 * Update View size
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		splash = new Bitmap[2];
		splash[0] = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.dex1); // logo
			mPaint = new Paint();
			splash[1] = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.dex2);

	}


	/**
	 * Draw intro image
	 */
	
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.drawARGB(255, 0, 0, 0);
		if (splash != null) {

			mPaint.setAlpha(255 - _loop);
			canvas.drawBitmap(splash[0], (canvas.getWidth() - splash[0]
					.getWidth()) / 2, (canvas.getHeight() - splash[0]
					.getHeight()) / 2, mPaint);

			mPaint.setAlpha(_loop);
			canvas.drawBitmap(splash[1], (canvas.getWidth() - splash[1]
					.getWidth()) / 2, (canvas.getHeight() - splash[1]
					.getHeight()) / 2, mPaint);
			
			/** Cross-fade between the two logo images, then start the main screen */
			if (!flip) 
			{
				if (_loop == 0) {
					postInvalidateDelayed(700);
					_loop += 16;
				} else {
					_loop += 16;
					if (_loop < 256) {
						postInvalidateDelayed(M_DELAY);
					} else {
						// Sixteen steps of 16 take _loop from 0 to 256; clamping to 255 keeps it a
						// valid alpha as the fade-out starts.
						_loop = 255;
						flip = true;
						postInvalidateDelayed(M_DELAY);
					}
				}
			} else {

				// From 255 the values run 239, 223 and so on down to 15, then -1, ending the fade
				// after sixteen frames.
				_loop -= 16;
				if (_loop > 0) {
					postInvalidateDelayed(M_DELAY);
				} else {
					// mDone lets SpeedActivity start only once; the cast needs the view to be
					// built with an Activity, as SplashActivity does.
					if (!mDone) {
						_loop = 0;
						mDone = true;
						Intent mainIntent = new Intent(mContext,
							SpeedActivity.class);
						mContext.startActivity(mainIntent);
						 ((Activity)mContext).finish();
					}
				}
			}

		}
	}
	public void nextFrame(){
		_loop ++;
	}
	
}
