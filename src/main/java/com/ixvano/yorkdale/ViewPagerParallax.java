package com.ixvano.yorkdale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager whose background is one wide raw image that scrolls slower than the pages: over all
 * the pages it moves by the part of the image wider than the screen.
 */
public class ViewPagerParallax extends ViewPager {

	private int mBackgroundId = -1;
	private int mMaxPages = 0;
	private Bitmap mBackground;
	private int mPosition;
	private float mOffset;
	private final Rect mSrc = new Rect();
	private final Rect mDst = new Rect();

	public ViewPagerParallax(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void set_max_pages(int maxPages) {
		mMaxPages = maxPages;
	}

	public void setBackgroundAsset(int rawResId) {
		mBackgroundId = rawResId;
		mBackground = null;
		invalidate();
	}

	/** Decodes the image scaled down to about the view's height, once it is laid out. */
	private void loadBackground() {
		if (mBackground != null || mBackgroundId == -1 || getHeight() == 0)
			return;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), mBackgroundId, options);
		options.inSampleSize = Math.max(1, options.outHeight / getHeight());
		options.inJustDecodeBounds = false;
		mBackground = BitmapFactory.decodeResource(getResources(), mBackgroundId, options);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		mPosition = position;
		mOffset = offset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		loadBackground();
		if (mBackground != null) {
			float zoom = (float) mBackground.getHeight() / getHeight();
			float visibleWidth = getWidth() * zoom;
			float step = mMaxPages > 1 ? Math.max(0, mBackground.getWidth() - visibleWidth) / (mMaxPages - 1) : 0;
			int left = (int) (step * (mPosition + mOffset));
			mSrc.set(left, 0, left + (int) visibleWidth, mBackground.getHeight());
			mDst.set(getScrollX(), 0, getScrollX() + getWidth(), getHeight());
			canvas.drawBitmap(mBackground, mSrc, mDst, null);
		}
		super.onDraw(canvas);
	}
}
