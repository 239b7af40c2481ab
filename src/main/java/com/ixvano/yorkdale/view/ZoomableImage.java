/*
 * Full-screen image viewer: onCreate builds a black ImageView, loads the image with Picasso and
 * sends every touch to handleTouch, which feeds the ScaleGestureDetector and pans on one-finger
 * moves. The first pinch calls zoomBy, which copies the view's fitted image matrix into mMatrix
 * and switches the view to MATRIX scale type; from then on mMatrix is the image's transform.
 * Zooming and panning both end in applyMatrix, which shifts the image so it covers the view, or is
 * centred on any axis where it is smaller. mZoom is the total zoom over the fitted image and stays
 * between 1 and MAX_ZOOM.
 */
package com.ixvano.yorkdale.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Full-screen activity showing the image at the URL of the "promo_image_url" extra. The image
 * starts fitted to the screen; it can be zoomed by pinching (up to MAX_ZOOM times) and dragged
 * while zoomed.
 */
public class ZoomableImage extends Activity {
	/**
	 * Upper bound for mZoom: a pinch that would take mZoom from 3 to 6 stops at 4.
	 */
	private static final float MAX_ZOOM = 4f;

	private ImageView mImageView;
	/**
	 * Built from the view's fitted matrix on the first pinch, then changed only through postScale
	 * and postTranslate.
	 */
	private final Matrix mMatrix = new Matrix();
	/** Zoom relative to the fitted image; 1 is fitted. */
	private float mZoom = 1f;
	/**
	 * False until the first pinch; while false the view is still FIT_CENTER and one-finger drags
	 * do not pan.
	 */
	private boolean mMatrixMode;
	/**
	 * Position of the tracked pointer in view coordinates; the next one-finger move pans by its
	 * difference from this.
	 */
	private float mLastX;
	private float mLastY;
	private ScaleGestureDetector mScaleDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mImageView = new ImageView(this);
		mImageView.setBackgroundColor(Color.BLACK);
		// zoomBy reads this fitted, centred matrix back when the first pinch starts, so zooming
		// begins from what is on screen.
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(mImageView);

		mScaleDetector = new ScaleGestureDetector(this,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// The scale factor is the change since the last onScale, so zoomBy
						// multiplies it into mZoom instead of using it as the total.
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		mImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return handleTouch(event);
			}
		});

		String url = getIntent().getStringExtra("promo_image_url");
		if (url != null && url.length() > 0) {
			// With no extra, or an empty one, the view has no drawable, and zoomBy and applyMatrix
			// then return at once.
			Picasso.with(this).load(url).into(mImageView);
		}
	}

	private boolean handleTouch(MotionEvent event) {
		// Every event goes to the detector first, so isInProgress is already current when
		// ACTION_MOVE is checked below.
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// On ACTION_DOWN nothing is skipped and pointer 0 is tracked. On ACTION_POINTER_UP the
			// lifted pointer is skipped, so the remaining finger becomes the reference and the
			// next move does not jump.
			rememberPointer(event, event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
					? event.getActionIndex() : -1);
			break;
		case MotionEvent.ACTION_MOVE:
			// Pans only outside a pinch, with exactly one finger, and once a pinch has switched
			// the view to matrix mode.
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1 && mMatrixMode) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				applyMatrix();
			}
			// Updated on every move, even during a pinch, so panning later starts from where the
			// finger is now.
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		default:
			break;
		}
		return true;
	}

	/** Tracks the first pointer that stays down, skipping the one at skipIndex. */
	private void rememberPointer(MotionEvent event, int skipIndex) {
		// Pointer 1 is taken when pointer 0 is the one lifting, otherwise pointer 0.
		int index = skipIndex == 0 ? 1 : 0;
		// An event with one pointer and skipIndex 0 gives index 1, which is out of range, so the
		// last position stays as it was.
		if (index < event.getPointerCount()) {
			mLastX = event.getX(index);
			mLastY = event.getY(index);
		}
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		Drawable drawable = mImageView.getDrawable();
		if (drawable == null) {
			return;
		}
		if (!mMatrixMode) {
			// Start from the fitted image the view shows now.
			mMatrix.set(mImageView.getImageMatrix());
			mImageView.setScaleType(ImageView.ScaleType.MATRIX);
			mMatrixMode = true;
		}
		// Example: mZoom 3.5 with factor 1.5 would give 5.25, which is clamped to 4, so factor
		// becomes 4 / 3.5, about 1.14. At mZoom 1 a factor of 0.8 leaves zoom at 1 and factor at
		// 1, so nothing changes.
		float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
		factor = zoom / mZoom;
		mZoom = zoom;
		// Scaling about the pinch focus keeps the point under the fingers in place, before
		// applyMatrix shifts the image back into bounds.
		mMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	/** Keeps the image over the screen (centred where it is smaller) and shows the matrix. */
	private void applyMatrix() {
		Drawable drawable = mImageView.getDrawable();
		if (drawable == null) {
			return;
		}
		// The drawable's intrinsic bounds mapped through mMatrix give where the image now lies in
		// the view.
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		float width = mImageView.getWidth();
		float height = mImageView.getHeight();
		float dx;
		// Example: in a view 1080 wide, an image 800 wide with left 100 moves by 40 so it is
		// centred. A wider image with left 50 moves by -50, and one whose right edge is at 1000
		// moves by 80, so no gap shows.
		if (rect.width() <= width) {
			dx = (width - rect.width()) / 2f - rect.left;
		} else {
			dx = rect.left > 0 ? -rect.left : (rect.right < width ? width - rect.right : 0);
		}
		float dy;
		if (rect.height() <= height) {
			dy = (height - rect.height()) / 2f - rect.top;
		} else {
			dy = rect.top > 0 ? -rect.top : (rect.bottom < height ? height - rect.bottom : 0);
		}
		// The shift goes into mMatrix itself, so the next gesture starts from the corrected
		// position.
		mMatrix.postTranslate(dx, dy);
		mImageView.setImageMatrix(mMatrix);
	}
}
