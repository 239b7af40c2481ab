package com.ixvano.yorkdale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * An overlay that draws mSecondaryShadowDrawable as a vertical strip mShadowWidth pixels wide
 * along the right edge of mContent. It is laid over the content and lets every touch through.
 */
public class Shadow extends View {
	/** Width of the shadow strip, in pixels. */
	public int mShadowWidth;
	/** Drawable stretched over the strip. */
	public Drawable mSecondaryShadowDrawable;
	/** The view whose right edge gets the shadow. */
	public View mContent;

	public Shadow(Context context) {
		super(context);
		setClickable(false);
		setFocusable(false);
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mSecondaryShadowDrawable == null || mShadowWidth <= 0) {
			return;
		}
		int top = 0;
		int bottom = getHeight();
		int right = getWidth();
		if (mContent != null && mContent != this) {
			// Map the content's right edge into this view's coordinates. The content is usually
			// the parent this view fills.
			if (mContent == getParent()) {
				right = mContent.getWidth() - getLeft();
				top = -getTop();
				bottom = mContent.getHeight() - getTop();
			} else {
				right = mContent.getRight() - getLeft();
				top = mContent.getTop() - getTop();
				bottom = mContent.getBottom() - getTop();
			}
		}
		mSecondaryShadowDrawable.setBounds(right - mShadowWidth, top, right, bottom);
		mSecondaryShadowDrawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
