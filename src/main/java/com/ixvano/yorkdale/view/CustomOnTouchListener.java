package com.ixvano.yorkdale.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Touch listener for a scrolling view nested in another scrolling container (such as a pager):
 * it asks the parents not to intercept the gesture, so the view keeps its own scrolling. It never
 * consumes the event.
 */
public class CustomOnTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ViewParent parent = v.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		return false;
	}
}
