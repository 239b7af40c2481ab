/*
 * Draws a two-layer parallax background behind the pager's pages. set_new_background decodes a
 * sharp and a blurred bitmap from raw resources, scaled to the view height. onDraw cuts a source
 * window from them that slides with the scroll position recorded by onPageScrolled and
 * setCurrentItem, clips the canvas to this view's page shape, and paints the sharp layer over the
 * blurred one with a stepped alpha. onLayout compares mPosition with the social fragment's current
 * page to choose whether the sharp layer fades out or back in, and reloads the bitmaps when size,
 * resource or page count change.
 */
package com.ixvano.yorkdale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ViewPagerParallaxForSocial extends ViewPager {
	private static final String TAG = "ViewPagerParallax"; // Debugging

	// Bitmap stuff
	private int imageHeight;
	private int imageWidth;
	private Bitmap saved_bitmap;
	private Bitmap saved_bitmap_blurred;
	/**
	 * -1 means no resource is set, and set_new_background does nothing while it stays -1. A failed
	 * decode puts it back to -1.
	 */
	private int background_id = -1;
	private int background_id_blurred = -1;
	/**
	 * Together with saved_width, saved_height and saved_max_num_pages, this is the key of the last
	 * completed load. The four are written only after both bitmaps have decoded.
	 */
	private int background_saved_id = -1;
	private int saved_width = -1;
	private int saved_height = -1;
	private int saved_max_num_pages = -1;
	private float zoom_level;
	private float overlap_level;
	/**
	 * Once set to true it is never cleared in this class, so onDraw and onLayout skip all parallax
	 * work from then on.
	 */
	private boolean insufficientMemory = false;

	// Page info
	private int max_num_pages = 0;
	private int mPosition;
	/**
	 * Only drawCanvas reads this, to pick the last-page clip shape; max_num_pages drives the
	 * overlap and the reload instead.
	 */
	private int NUMBER_OF_PAGES = 0;
	
	// Drawing stuff
	private Rect src = new Rect();
	private Rect dst = new Rect();

	private boolean pagingEnabled = true;
	private boolean parallaxEnabled = true;
	private boolean loggable = true;

	// The swiping animation can be counterinuative to "natural" horizontal scrolling, like iOS
	// By default it is reversed.
	private boolean mSwipingAnimationReversed = true;

	/**
	 * This view's own page index, supplied by the caller. It shifts the clip path and the reversed
	 * source window, and onLayout compares it with the fragment's current page; it is separate
	 * from getCurrentItem().
	 */
	public void setPosition(int position) {
		mPosition = position;
	}

	public void setNumberOfPages(int numbOfPages) {
		NUMBER_OF_PAGES = numbOfPages;
	}

	/**
	 * Reversed mode shifts the source window right by this much per page plus one, e.g. 130 * (2 +
	 * 1) = 390 image pixels for mPosition 2.
	 */
	private int mLeftScreenOffset = 130; // in pixels
	private boolean mIsDiagonalCanvasPossible = true;
	
	//Blur
	private Thread mSplashThread;
	private Thread mBlurToSharpThread;
	private Handler mBlurHandler;
	private boolean mShouldBlur = false;
	
	// Canvas
	private Canvas mCanvas;
	private Canvas mCanvasBehind;

	public ViewPagerParallaxForSocial(Context context) {
		this(context, null);
	}
	
	/**
	 * Both casts require an Activity context whose application object is an AppDelegate; any other
	 * context throws ClassCastException. The clip offset is 20% of the display width, e.g. 216 px
	 * on a 1080 px display.
	 */
	public ViewPagerParallaxForSocial(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAppDelegate = (AppDelegate) mContext.getApplicationContext();
		mActivity = (Activity) mContext;
		mBlurredBitmapList = new ArrayList<Bitmap>();
		mScreenHeight = Util.getDisplayHeightInPx((Activity) mContext);
		mScreenWidth = Util.getDisplayWidthInPx((Activity) mContext);
		mOffsetWidth = mScreenWidth * 0.2f;
	}

	@SuppressLint("NewApi")
	private int sizeOf(Bitmap data) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
		return data.getRowBytes() * data.getHeight();
		} else {
		return data.getByteCount();
		}
	}

	/**
	 * Returns early unless a resource, a page count and a laid-out size all exist. It also returns
	 * when the four cached key values match the current ones, so repeated layouts do not decode
	 * again.
	 */
	private void set_new_background() {
		if ((background_id != -1) && (max_num_pages != 0) && (getWidth() != 0)
				&& (getHeight() != 0)) {
			if ((saved_height == getHeight()) && (saved_width == getWidth())
					&& (background_saved_id == background_id)
					&& (saved_max_num_pages == max_num_pages)) {
				return;
			}

			InputStream is;

			try {
				is = getContext().getResources().openRawResource(background_id);
				final BitmapFactory.Options options = new BitmapFactory.Options();

				// The first decode reads only the bounds; the stream is later rewound and decoded
				// again for pixels at the chosen sample size.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, options);
				imageHeight = options.outHeight;
				imageWidth = options.outWidth;
				if (loggable) {
					Log.v(TAG, "imageHeight=" + imageHeight + ", imageWidth=" + imageWidth);
				}

				zoom_level = (float) imageHeight / getHeight();
				options.inJustDecodeBounds = false;
				// The sample size is the ratio of image height to view height, rounded down to a
				// power of two as the decoder does. Example: a 2400 px tall image in an 800 px view
				// gives 3, so 2.
				options.inSampleSize = Integer.highestOneBit(Math.round(zoom_level));

				if (options.inSampleSize > 1) {
					imageHeight = imageHeight / options.inSampleSize;
					imageWidth = imageWidth / options.inSampleSize;
				}

				if (loggable) {
					Log.v(TAG, "imageHeight=" + imageHeight + ", imageWidth=" + imageWidth);
				}
				// Free memory is the heap limit minus the heap in use and the native heap
				// allocated, in KB.
				double max_memory = (double) Runtime.getRuntime().maxMemory();
				double total_memory = (double) Runtime.getRuntime().totalMemory();
				double free_memory = (double) Runtime.getRuntime().freeMemory();
				double native_heap = (double) Debug.getNativeHeapAllocatedSize();
				double free = (max_memory - (total_memory - free_memory) - native_heap) / 1024.0;
				int free_memory_in_kb = (int) free;

				int bitmap_size_calculated = ((imageHeight * imageWidth * 4) / 1024);

				if (loggable) {
					Log.v(TAG, "freeMemory = " + free_memory_in_kb);
				}
				if (loggable) {
					Log.v(TAG, "calculated bitmap size = " + bitmap_size_calculated);
				}

				// The estimate assumes 4 bytes per pixel, e.g. 1200x1800 gives 8437 KB, which
				// needs more than 42185 KB free to pass.
				if (bitmap_size_calculated > (free_memory_in_kb / 5)) {
					insufficientMemory = true;
					return;
				}

				// Recomputed after sampling, so it is the decoded height over the view height
				// (1200/800 = 1.5 in the example above).
				zoom_level = (float) imageHeight / getHeight();
				// Overlap is the image's spare width in view pixels spread over the page gaps,
				// capped at half the view width, then scaled back to image pixels. Example:
				// 3000x1200 decoded, view 480x800, 5 pages gives zoom 1.5, min(1520/4, 240) = 240,
				// times 1.5 = 360, negated here to -360.
				if (mSwipingAnimationReversed) {
					overlap_level = -(zoom_level * Math.min(Math.max((imageWidth / zoom_level) - getWidth(),
							0) / (max_num_pages - 1), (getWidth() / 2)));
				} else {
					overlap_level = zoom_level * Math.min(Math.max((imageWidth / zoom_level) - getWidth(),
							0) / (max_num_pages - 1), (getWidth() / 2));
				}

				// Rewinds the same raw resource stream so the pixel decode starts from the first
				// byte.
				is.reset();
				saved_bitmap = BitmapFactory.decodeStream(is, null, options);

				if (loggable) {
					Log.i(TAG, "real bitmap size = " + (sizeOf(saved_bitmap) / 1024));
				}
				if (loggable) {
					Log.v(TAG, "saved_bitmap.getHeight()=" + saved_bitmap.getHeight() + ", saved_bitmap.getWidth()="
							+ saved_bitmap.getWidth());
				}

				is.close();
			} catch (IOException e) {
				if (loggable) {
					Log.e(TAG, "Cannot decode: " + e.getMessage());
				}
				// Clearing the id makes later calls return at the first check until a new resource
				// is set.
				background_id = -1;
				return;
			}
			
			/// Bitmap blurred

			try {
				is = getContext().getResources().openRawResource(background_id_blurred);
				// Repeats the load for the blurred resource and overwrites imageHeight,
				// imageWidth, zoom_level and overlap_level. onDraw therefore uses the blurred
				// image's figures for the source window of both bitmaps.
				final BitmapFactory.Options options = new BitmapFactory.Options();

				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, options);
				imageHeight = options.outHeight;
				imageWidth = options.outWidth;
				if (loggable) {
					Log.v(TAG, "imageHeight=" + imageHeight + ", imageWidth=" + imageWidth);
				}

				zoom_level = (float) imageHeight / getHeight();
				options.inJustDecodeBounds = false;
				options.inSampleSize = Integer.highestOneBit(Math.round(zoom_level));

				if (options.inSampleSize > 1) {
					imageHeight = imageHeight / options.inSampleSize;
					imageWidth = imageWidth / options.inSampleSize;
				}

				if (loggable) {
					Log.v(TAG, "imageHeight=" + imageHeight + ", imageWidth=" + imageWidth);
				}
				double max_memory = (double) Runtime.getRuntime().maxMemory();
				double total_memory = (double) Runtime.getRuntime().totalMemory();
				double free_memory = (double) Runtime.getRuntime().freeMemory();
				double native_heap = (double) Debug.getNativeHeapAllocatedSize();
				double free = (max_memory - (total_memory - free_memory) - native_heap) / 1024.0;
				int free_memory_in_kb = (int) free;

				int bitmap_size_calculated = ((imageHeight * imageWidth * 4) / 1024);

				if (loggable) {
					Log.v(TAG, "freeMemory = " + free_memory_in_kb);
				}
				if (loggable) {
					Log.v(TAG, "calculated bitmap size = " + bitmap_size_calculated);
				}

				if (bitmap_size_calculated > (free_memory_in_kb / 5)) {
					insufficientMemory = true;
					return;
				}

				zoom_level = (float) imageHeight / getHeight();
				if (mSwipingAnimationReversed) {
					overlap_level = -(zoom_level * Math.min(Math.max((imageWidth / zoom_level) - getWidth(),
							0) / (max_num_pages - 1), (getWidth() / 2)));
				} else {
					overlap_level = zoom_level * Math.min(Math.max((imageWidth / zoom_level) - getWidth(),
							0) / (max_num_pages - 1), (getWidth() / 2));
				}

				is.reset();
				saved_bitmap_blurred = BitmapFactory.decodeStream(is, null, options);
				is.close();
			} catch (IOException e) {
				if (loggable) {
					Log.e(TAG, "Cannot decode: " + e.getMessage());
				}
				background_id = -1;
				return;
			}
			saved_height = getHeight();
			saved_width = getWidth();
			background_saved_id = background_id;
			saved_max_num_pages = max_num_pages;
		}
	}

	/**
	 * -1 until the first scroll callback or setCurrentItem; onDraw then falls back to
	 * getCurrentItem().
	 */
	int current_position = -1;
	float current_offset = 0;
	private Paint mAlphaPaint;
	/**
	 * Alpha of the sharp layer, from 0 (only the blurred layer visible) to 255 (fully sharp).
	 */
	private int mAlpha = 255;
	private Context mContext;

	@Override
	protected void onPageScrolled(int position, float offset,
			int offsetPixels) {
		// position is the leftmost visible page and offset its fraction scrolled, in [0, 1).
		super.onPageScrolled(position, offset, offsetPixels);
		if (mSwipingAnimationReversed) {
			current_position = position;
		} else {
			current_position = position;
		}
		current_offset = offset;
	}

	public int mAnimationCounter = 1;
	public AppDelegate mAppDelegate;
	private Activity mActivity;
	private ArrayList<Bitmap> mBlurredBitmapList;
	int mScreenHeight;
	int mScreenWidth;
	float mOffsetWidth;
	public float mAlphaMin = 1;
	public float mAlphaMax = 220;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mCanvas = canvas;
		if (!insufficientMemory) {
			if (parallaxEnabled) {
				if (current_position == -1) {
					if (mSwipingAnimationReversed) {
						current_position = getCurrentItem();
					} else {
						current_position = getCurrentItem();
					}
				}
				// Example with mPosition 2, overlap -360, position 0, offset 0.5 and a 480 px view
				// at zoom 1.5: left = 390 - 180 = 210, right = 210 + 720 = 930.
				if (mSwipingAnimationReversed) {  			
					src.set((int) (mLeftScreenOffset * mPosition + mLeftScreenOffset + overlap_level * ((current_position + current_offset))),
							0, (int) (mLeftScreenOffset * mPosition + mLeftScreenOffset + overlap_level * (current_position + current_offset) + getWidth() * zoom_level),
							imageHeight);
				} else {
					src.set((int) (overlap_level * (current_position + current_offset)),
							0, (int) (overlap_level * (current_position + current_offset)
									+ getWidth() * zoom_level),
							imageHeight);

				}

				// The destination starts at the current scroll offset, so the background stays
				// fixed under the visible area while the pages scroll.
				dst.set(getScrollX(), 0,
						getScrollX() + canvas.getWidth(),
						canvas.getHeight());

				Util.getDisplayHeightInPx((Activity) mContext);
				float offsetWidth = 0.2f * Util.getDisplayWidthInPx((Activity) mContext);
				
				// Placing the front
				drawCanvas(mCanvas);
					
				// The clip set by drawCanvas stays on the canvas, so both bitmap draws below are
				// limited to this page's shape.
				try {
					mAlphaPaint = new Paint();

						// Each draw moves alpha by 10, so a full fade from 255 to 0 takes 26
						// redraws; it advances only when the view is redrawn.
						if (mShouldBlur) {
							if (mAlpha > 0) {
								mAlpha -= 10;
								if (mAlpha <= 0) {
									mAlpha = 0;
								}
							}
						} else  {
							if (mAlpha < 255) {
								mAlpha += 10;
								if (mAlpha >= 255) {
									mAlpha = 255;
								}
							}
						}
					
					if (current_position == 0) {
					}

				
					mAlphaPaint.setAlpha(mAlpha);
					mCanvasBehind = new Canvas();
					mCanvasBehind = canvas;
					// mCanvasBehind is the same canvas, so the opaque blurred layer goes down
					// first and the sharp layer is blended on top with mAlpha.
					mCanvasBehind.drawBitmap(saved_bitmap_blurred, src, dst, null);
					canvas.drawBitmap(saved_bitmap, src, dst, mAlphaPaint);

				} catch (Exception e) {
					e.printStackTrace();
				}
									
			}
		}
	}

	/**
	 * Builds a closed polygon in the pager's content coordinates and clips the canvas to it. It
	 * uses display sizes and mOffsetWidth, not the view's own size.
	 */
	public void drawCanvas(Canvas canvas) {
		Path path = new Path();
		float x = 0;
		float y = 0;
		int width = mScreenWidth;
		int height = mScreenHeight;
		// The first page has a straight left edge and a slanted right edge, e.g. width 1080 and
		// offset 216 put the top right at 1296 and the bottom right at 864.
		if (mIsDiagonalCanvasPossible) {
			if (mPosition == 0) {	
				// P1
				x = 0;
				y = 0;
				path.moveTo(x, y);
				// P2
				x = 0;
				y = height;
				path.lineTo(x, y);
				// P3
				x =  width - mOffsetWidth;
				y = height;			
				path.lineTo(x, y);
				// P4
				x = width + mOffsetWidth;
				y = 0;
				path.lineTo(x, y);
				// P1
				x = 0;
				y = 0;
				path.lineTo(x, y);
			} else if (mPosition == (NUMBER_OF_PAGES - 1)) {
				// P1
				x = (mPosition) * width + mOffsetWidth;
				y = 0;
				path.moveTo(x, y);
				// P2
				x = (mPosition) * width  - mOffsetWidth;
				y = height;
				path.lineTo(x, y);
				// P3
				x = (mPosition + 1) * width ;
				y = height;			
				path.lineTo(x, y);
				// P4
				x = (mPosition + 1) * width ;
				y = 0;
				path.lineTo(x, y);
				// P1
				x = (mPosition) * width  + mOffsetWidth;
				y = 0;
				path.lineTo(x, y);
			} else {
				// P1
				x = (mPosition) * width + mOffsetWidth;
				y = 0;
				path.moveTo(x, y);
				// P2
				x = (mPosition) * width  - mOffsetWidth;
				y = height;
				path.lineTo(x, y);
				// P3
				x = (mPosition + 1) * width  - mOffsetWidth;
				y = height;			
				path.lineTo(x, y);
				// P4
				x = (mPosition + 1) * width  + mOffsetWidth;
				y = 0;
				path.lineTo(x, y);
				// P1
				x = (mPosition) * width + mOffsetWidth;
				y = 0;
				path.lineTo(x, y);
			}

		} else {
			// P1
			x = (mPosition) * width;
			y = (mPosition) * height;
			path.moveTo(x, y);
			// P2
			y = height;
			path.lineTo(x, y);
			// P3
			x = width + x;
			y = height;
			path.lineTo(x, y);
			// P4
			y = 0;
			path.lineTo(x, y);
			// P1
			x = (mPosition) * width;
			y = (mPosition) * height;
			path.lineTo(x, y);
		}
		// clipPath intersects with any clip already on the canvas.
		canvas.clipPath(path);
	}

	/**
	 * Triggers a load right away, so the blurred resource id needs to be set before this or
	 * setBackgroundAsset is called.
	 */
	public void set_max_pages(int num_max_pages) {
		max_num_pages = num_max_pages;
		set_new_background();
	}

	public void setBackgroundAsset(int res_id) {
		background_id = res_id;
		set_new_background();
	}
	
	/**
	 * Does not start a load; it is read by the next set_new_background pass.
	 */
	public void setBackgroundAssetBlurred(int res_id) {
		background_id_blurred = res_id;
	}
	
	/**
	 * The page matching the fragment's current page fades its sharp layer out to the blurred one.
	 * The pages directly beside it fade back to sharp.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		synchronized (this) {
			if (mPosition == mAppDelegate.mSocialFragment.mCurrentViewPage) {
				mShouldBlur = true;
				invalidate();
			} 
			
		}

		if (mPosition == mAppDelegate.mSocialFragment.mCurrentViewPage + 1 ||
				mPosition == mAppDelegate.mSocialFragment.mCurrentViewPage - 1) {
			mShouldBlur = false;
		
		} 

		// Layout is the usual point where a usable width and height first exist, so the load is
		// retried here.
		if (!insufficientMemory) {
			if (parallaxEnabled) {
				set_new_background();
			}
		}
		
	}
	
	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
		if (mSwipingAnimationReversed) {
			// The same unmirrored position as onPageScrolled records in either mode.
			current_position = item;
		} else {
			current_position = item;
		}
	}

	/**
	 * With paging disabled, touches are not consumed. Exceptions thrown by the pager's own
	 * handling are swallowed and reported as not handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			if (pagingEnabled) {
				return super.onTouchEvent(ev);
			} else {
				return false;
			}
		} catch (Exception t) { // Exceptions from the pager are ignored
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a fake drag, touches are left to the children instead of being intercepted.
		if (isFakeDragging()) {
			return false;
		}
		if (pagingEnabled) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}

	public boolean isPagingEnabled() {
		return pagingEnabled;
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

	public boolean isParallaxEnabled() {
		return parallaxEnabled;
	}

	public void setParallaxEnabled(boolean parallaxEnabled) {
		this.parallaxEnabled = parallaxEnabled;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

}
