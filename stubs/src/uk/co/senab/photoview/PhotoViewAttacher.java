/*
 * Stand-in for PhotoView's PhotoViewAttacher as the app's own fork extends it with map pins: it
 * makes an ImageView zoomable (pinch, double-tap) and pannable (drag) through its image matrix,
 * fitted and centred at first, and keeps pin views (PinDetail) on their points of the image as the
 * matrix changes. Pin coordinates are given in a reference space (refWidth x refHeight) that
 * stands for the whole image, whatever the drawable's real size; with no drawable the content is
 * taken to be of the reference size. Each pin view is centred horizontally on its point, with its
 * bottom edge on the point (its top edge when flipped), placed by setX/setY in its own parent.
 * Only the ImageView's touches are handled, so the pin views keep their own clicks. A new
 * attacher on the same ImageView takes over from the earlier one.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class PhotoViewAttacher {

	public interface OnMatrixChangedListener {
		void onMatrixChanged(RectF rect);
	}

	public interface OnPhotoTapListener {
		/** x and y are fractions (0..1) of the image's width and height. */
		void onPhotoTap(View view, float x, float y);
	}

	public interface OnViewTapListener {
		/** x and y are in the ImageView's pixels. */
		void onViewTap(View view, float x, float y);
	}

	public interface OnPageTabListener {
		/** Called on every single tap, x and y in the ImageView's pixels. */
		void onPageTab(View view, float x, float y);
	}

	/**
	 * One pin: its view (already added to a container over the image by the caller) and its point
	 * in the reference space.
	 */
	public class PinDetail {
		public View pinImage;
		public String storeName;
		public int xCoordinate;
		public int yCoordinate;
		public int pinHeight;
		public boolean isWhereAmIPin;
		public boolean flipped;

		public PinDetail() { }
	}

	private static final float MIN_SCALE = 1.0F;
	private static final float MID_SCALE = 2.0F;
	private static final float MAX_SCALE = 4.0F;

	/** The attacher in charge of each ImageView: the one made last. */
	private static final Map<ImageView, WeakReference<PhotoViewAttacher>> ATTACHED = new WeakHashMap<ImageView, WeakReference<PhotoViewAttacher>>();

	private ImageView imageView;
	private final List<PinDetail> pins;
	private final float refWidth;
	private final float refHeight;
	private boolean zoomToLastPin;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];

	private float viewWidth;
	private float viewHeight;
	private float contentWidth;
	private float contentHeight;
	private Drawable lastDrawable;

	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	private OnMatrixChangedListener matrixChangeListener;
	private OnPhotoTapListener photoTapListener;
	private OnViewTapListener viewTapListener;
	private OnPageTabListener pageTabListener;

	private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			refresh();
			placePins();
		}
	};

	private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			refresh();
			return true;
		}
	};

	private final View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getScale() > MIN_SCALE) {
				ViewParent parent = v.getParent();
				if (parent != null)
					parent.requestDisallowInterceptTouchEvent(true);
			}
			scaleDetector.onTouchEvent(event);
			gestureDetector.onTouchEvent(event);
			return true;
		}
	};

	public PhotoViewAttacher(ImageView imageView, List<PinDetail> pins, float refWidth, float refHeight, boolean zoomToLastPin) {
		this.imageView = imageView;
		this.pins = pins;
		this.refWidth = refWidth;
		this.refHeight = refHeight;
		this.zoomToLastPin = zoomToLastPin;

		scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				zoomBy(target / scale, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scaleDetector.isInProgress())
					return false;
				suppMatrix.postTranslate(-dx, -dy);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				zoomBy((scale < MID_SCALE ? MID_SCALE : MIN_SCALE) / scale, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				onSingleTap(e.getX(), e.getY());
				return true;
			}
		});

		synchronized (ATTACHED) {
			WeakReference<PhotoViewAttacher> earlier = ATTACHED.get(imageView);
			if (earlier != null && earlier.get() != null)
				earlier.get().detach();
			ATTACHED.put(imageView, new WeakReference<PhotoViewAttacher>(this));
		}
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(touchListener);
		ViewTreeObserver observer = imageView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(layoutListener);
		observer.addOnPreDrawListener(preDrawListener);
		update();
	}

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		matrixChangeListener = listener;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	public void setOnPageTabListener(OnPageTabListener listener) {
		pageTabListener = listener;
	}

	/**
	 * Takes in a changed drawable or view size and lays the pins again, e.g. after pins were
	 * added to the list.
	 */
	public void update() {
		refresh();
		placePins();
	}

	/**
	 * Lets go of the ImageView. The pin views stay where they are.
	 */
	public void cleanup() {
		ImageView view = imageView;
		if (view == null)
			return;
		detach();
		synchronized (ATTACHED) {
			WeakReference<PhotoViewAttacher> current = ATTACHED.get(view);
			if (current != null && current.get() == this) {
				ATTACHED.remove(view);
				view.setOnTouchListener(null);
			}
		}
	}

	private void detach() {
		if (imageView == null)
			return;
		ViewTreeObserver observer = imageView.getViewTreeObserver();
		if (observer.isAlive()) {
			observer.removeOnGlobalLayoutListener(layoutListener);
			observer.removeOnPreDrawListener(preDrawListener);
		}
		imageView = null;
	}

	/**
	 * Fits the content into the view again when the view's or the content's size has changed, or
	 * the drawable was replaced; the user's zoom and pan are kept. Zooms once to the last pin, the
	 * one the app added last, when asked to and there is one.
	 */
	private void refresh() {
		ImageView view = imageView;
		if (view == null)
			return;
		float width = Math.max(view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(), 0);
		float height = Math.max(view.getHeight() - view.getPaddingTop() - view.getPaddingBottom(), 0);
		Drawable drawable = view.getDrawable();
		float cw = refWidth;
		float ch = refHeight;
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			cw = drawable.getIntrinsicWidth();
			ch = drawable.getIntrinsicHeight();
		}
		boolean changed = width != viewWidth || height != viewHeight || cw != contentWidth || ch != contentHeight || drawable != lastDrawable;
		viewWidth = width;
		viewHeight = height;
		contentWidth = cw;
		contentHeight = ch;
		lastDrawable = drawable;
		if (width <= 0 || height <= 0)
			return;
		if (changed)
			baseMatrix.setRectToRect(new RectF(0, 0, cw, ch), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		if (zoomToLastPin && !pins.isEmpty() && pins.get(pins.size() - 1) != null) {
			zoomToLastPin = false;
			float[] point = contentPoint(pins.get(pins.size() - 1));
			baseMatrix.mapPoints(point);
			suppMatrix.reset();
			suppMatrix.postScale(MID_SCALE, MID_SCALE, point[0], point[1]);
			suppMatrix.postTranslate(width / 2 - point[0], height / 2 - point[1]);
			applyMatrix();
		} else if (changed) {
			applyMatrix();
		}
	}

	private float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Scales about a point given in the ImageView's pixels. */
	private void zoomBy(float factor, float x, float y) {
		ImageView view = imageView;
		if (view == null)
			return;
		suppMatrix.postScale(factor, factor, x - view.getPaddingLeft(), y - view.getPaddingTop());
		applyMatrix();
	}

	private Matrix getDrawMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	/** The content's rectangle in the view's content area (inside the padding). */
	private RectF getDisplayRect() {
		RectF rect = new RectF(0, 0, contentWidth, contentHeight);
		getDrawMatrix().mapRect(rect);
		return rect;
	}

	/**
	 * Keeps the content over the view (centred where it is smaller), then shows the matrix, lays
	 * the pins and tells the listener.
	 */
	private void applyMatrix() {
		ImageView view = imageView;
		if (view == null || viewWidth <= 0 || viewHeight <= 0)
			return;
		RectF rect = getDisplayRect();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= viewWidth)
			dx = (viewWidth - rect.width()) / 2 - rect.left;
		else if (rect.left > 0)
			dx = -rect.left;
		else if (rect.right < viewWidth)
			dx = viewWidth - rect.right;
		if (rect.height() <= viewHeight)
			dy = (viewHeight - rect.height()) / 2 - rect.top;
		else if (rect.top > 0)
			dy = -rect.top;
		else if (rect.bottom < viewHeight)
			dy = viewHeight - rect.bottom;
		suppMatrix.postTranslate(dx, dy);
		view.setImageMatrix(getDrawMatrix());
		placePins();
		if (matrixChangeListener != null)
			matrixChangeListener.onMatrixChanged(getDisplayRect());
	}

	/** A pin's point in the content's own pixels. */
	private float[] contentPoint(PinDetail pin) {
		return new float[] { pin.xCoordinate * contentWidth / refWidth, pin.yCoordinate * contentHeight / refHeight };
	}

	private void placePins() {
		ImageView view = imageView;
		if (view == null || viewWidth <= 0 || viewHeight <= 0)
			return;
		Matrix matrix = getDrawMatrix();
		int[] imageLocation = new int[2];
		int[] parentLocation = new int[2];
		view.getLocationInWindow(imageLocation);
		for (int i = 0; i < pins.size(); i++) {
			PinDetail pin = pins.get(i);
			View pinView = pin == null ? null : pin.pinImage;
			if (pinView == null || !(pinView.getParent() instanceof ViewGroup))
				continue;
			((View) pinView.getParent()).getLocationInWindow(parentLocation);
			float[] point = contentPoint(pin);
			matrix.mapPoints(point);
			float x = point[0] + view.getPaddingLeft() + imageLocation[0] - parentLocation[0];
			float y = point[1] + view.getPaddingTop() + imageLocation[1] - parentLocation[1];
			float height = pin.pinHeight > 0 ? pin.pinHeight : pinSize(pinView, false);
			pinView.setX(x - pinSize(pinView, true) / 2);
			pinView.setY(pin.flipped ? y : y - height);
		}
	}

	private static float pinSize(View pinView, boolean width) {
		int size = width ? pinView.getWidth() : pinView.getHeight();
		if (size > 0)
			return size;
		ViewGroup.LayoutParams params = pinView.getLayoutParams();
		size = params == null ? 0 : (width ? params.width : params.height);
		if (size > 0)
			return size;
		if ((width ? pinView.getMeasuredWidth() : pinView.getMeasuredHeight()) <= 0)
			pinView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return width ? pinView.getMeasuredWidth() : pinView.getMeasuredHeight();
	}

	private void onSingleTap(float x, float y) {
		ImageView view = imageView;
		if (view == null)
			return;
		RectF rect = getDisplayRect();
		float cx = x - view.getPaddingLeft();
		float cy = y - view.getPaddingTop();
		if (photoTapListener != null && viewWidth > 0 && rect.contains(cx, cy))
			photoTapListener.onPhotoTap(view, (cx - rect.left) / rect.width(), (cy - rect.top) / rect.height());
		if (viewTapListener != null)
			viewTapListener.onViewTap(view, x, y);
		if (pageTabListener != null)
			pageTabListener.onPageTab(view, x, y);
	}
}
