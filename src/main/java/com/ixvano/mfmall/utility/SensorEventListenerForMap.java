package com.ixvano.mfmall.utility;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.RelativeLayout;

/**
 * Turns a view with the device's compass heading: the view is rotated by minus the heading, so
 * it keeps pointing the same way while the device turns. The heading comes from the rotation
 * vector sensor, or the orientation sensor where that is missing; without either nothing happens.
 * start() registers the listener, onPause() unregisters it and onResume() registers it again.
 */
public class SensorEventListenerForMap {
	private final RelativeLayout mView;
	private final SensorManager mSensorManager;
	private Sensor mSensor;
	private boolean mStarted;
	private boolean mRegistered;
	private final float[] mRotationMatrix = new float[9];
	private final float[] mOrientation = new float[3];

	private final SensorEventListener mListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (mView == null || mSensor == null || event.values == null || event.values.length == 0) {
				return;
			}
			float heading;
			if (mSensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
				SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
				SensorManager.getOrientation(mRotationMatrix, mOrientation);
				heading = (float) Math.toDegrees(mOrientation[0]);
			} else {
				// The orientation sensor gives the azimuth in degrees directly.
				heading = event.values[0];
			}
			mView.setRotation(-heading);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public SensorEventListenerForMap(Activity activity, RelativeLayout view) {
		mView = view;
		mSensorManager = activity == null ? null
				: (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	}

	/** Finds the heading sensor and starts listening to it. */
	public void start() {
		if (mSensorManager != null && mSensor == null) {
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
			if (mSensor == null) {
				mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			}
		}
		mStarted = true;
		register();
	}

	public void onResume() {
		if (mStarted) {
			register();
		}
	}

	public void onPause() {
		if (mRegistered) {
			mSensorManager.unregisterListener(mListener);
			mRegistered = false;
		}
	}

	private void register() {
		if (!mRegistered && mSensorManager != null && mSensor != null) {
			mRegistered = mSensorManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_UI);
		}
	}
}
