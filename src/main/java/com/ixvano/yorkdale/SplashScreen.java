package com.ixvano.yorkdale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.ixvano.mfmall.utility.Utility;
import com.ixvano.yorkdale.tutorial.TutorialActivity;

public class SplashScreen extends Activity {

	public Thread mSplashThread;
	public boolean mIsRunning = false;
	AppDelegate mSOAppDelegate;
	Handler mMallDataHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash_layout);
		// set the app delegates associated Splash Screen
		mSOAppDelegate = (AppDelegate) getApplicationContext();
		mSOAppDelegate.mSplashScreen = this;

		// thread for displaying the SplashScreen
		mSplashThread = new Thread() {
			@Override
			public void run() {
				try {
					synchronized (this) {
						// Wait given period of time or exit on touch
						wait(2000);
					}
				} catch (InterruptedException ex) {
				}
				
				/*
				 * Code for Tutorials
				 */
				if (0 == Utility.loadFromSharedPreferences(SplashScreen.this, "tutorial_home_read", 0)) {

					Utility.saveToSharedPreferences(SplashScreen.this,"tutorial_home_read" , 1);
					
					Intent tutorialIntent = new Intent(SplashScreen.this,
							TutorialActivity.class);
					startActivity(tutorialIntent);
					
				} 
								
				// The fade applies to this activity's exit and to whatever was just started.
				SplashScreen.this
						.overridePendingTransition(
								android.R.anim.fade_in,
								android.R.anim.fade_out);
				finish();

			}
		};
		mSplashThread.start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsRunning = true;
	}

	// Method to notify the timer started on the splash thread that the screen
	// was touched. Splash Thread will be dismissed asap
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// Only the initial touch cuts the wait short; every later event is consumed with no
		// effect.
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			notifySplashThread();
		}
		return true;
	}

	public void notifySplashThread() {
		synchronized (mSplashThread) {
			mSplashThread.notifyAll();
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		mIsRunning = false;
	}
}
