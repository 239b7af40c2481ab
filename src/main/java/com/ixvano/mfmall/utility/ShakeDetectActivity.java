package com.ixvano.mfmall.utility;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Accelerometer listener that detects shaking (not an Activity): when SHAKE_COUNT readings
 * stronger than SHAKE_THRESHOLD_GRAVITY come within SHAKE_WINDOW_MS of the first of them, the
 * OnShakeListener is told and counting starts over.
 */
public class ShakeDetectActivity implements SensorEventListener {

	/** Told when a shake is detected. */
	public interface OnShakeListener {
		void onShake();
	}

	/** Acceleration, in multiples of standard gravity, that counts as a shake reading. */
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
	private static final int SHAKE_COUNT = 3;
	private static final long SHAKE_WINDOW_MS = 1000;

	private OnShakeListener mListener;
	private int mCount;
	private long mWindowStart;

	public ShakeDetectActivity() {
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.values == null || event.values.length < 3) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (gForce <= SHAKE_THRESHOLD_GRAVITY) {
			return;
		}
		long now = SystemClock.elapsedRealtime();
		if (mCount == 0 || now - mWindowStart > SHAKE_WINDOW_MS) {
			mCount = 0;
			mWindowStart = now;
		}
		mCount++;
		if (mCount >= SHAKE_COUNT) {
			mCount = 0;
			if (mListener != null) {
				mListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
