package com.ixvano.yorkdale;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES10;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.Button;

import com.ixvano.mfmall.utility.Utility;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Helpers of the app's screens: the menu's blurred background, map pins and textures, favourites'
 * analytics.
 */
public class Util {

	/** The texture edge assumed when no GL context can be had to ask. */
	private static final int DEFAULT_MAX_TEXTURE_SIZE = 2048;
	private static int maxTextureSize;

	/**
	 * A blurred copy of the bitmap (a box blur of the given radius on a quarter-size copy, scaled
	 * back); null for a null bitmap. The bitmap given is left as it is.
	 */
	public static Bitmap getBlurredImage(Context context, Bitmap bitmap, int radius) {
		if (bitmap == null)
			return null;
		int width = Math.max(1, bitmap.getWidth() / 4);
		int height = Math.max(1, bitmap.getHeight() / 4);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
		int[] pixels = new int[width * height];
		small.getPixels(pixels, 0, width, 0, 0, width, height);
		int r = Math.max(1, radius / 4);
		boxBlur(pixels, width, height, r, true);
		boxBlur(pixels, width, height, r, false);
		Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		return Bitmap.createScaledBitmap(blurred, bitmap.getWidth(), bitmap.getHeight(), true);
	}

	/** Averages each pixel with its neighbours within r along rows, or along columns. */
	private static void boxBlur(int[] pixels, int width, int height, int r, boolean rows) {
		int lines = rows ? height : width, length = rows ? width : height;
		int[] out = new int[length];
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int a = 0, red = 0, green = 0, blue = 0, n = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
					int p = pixels[rows ? line * width + k : k * width + line];
					a += p >>> 24;
					red += (p >> 16) & 0xff;
					green += (p >> 8) & 0xff;
					blue += p & 0xff;
					n++;
				}
				out[i] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | blue / n;
			}
			for (int i = 0; i < length; i++)
				pixels[rows ? line * width + i : i * width + line] = out[i];
		}
	}

	public static String getEncodedString(String text) {
		return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
	}

	public static int getDisplayHeightInPx(Activity activity) {
		return Utility.getDisplayHeightInPx(activity);
	}

	public static int getDisplayWidthInPx(Activity activity) {
		return Utility.getDisplayWidthInPx(activity);
	}

	/**
	 * The GPU's largest texture edge, asked once of a small off-screen GL context (none is current
	 * on the UI thread); DEFAULT_MAX_TEXTURE_SIZE when that can't be done.
	 */
	public static synchronized int getMaxTextureSize() {
		if (maxTextureSize == 0) {
			maxTextureSize = DEFAULT_MAX_TEXTURE_SIZE;
			try {
				EGL10 egl = (EGL10) EGLContext.getEGL();
				EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
				egl.eglInitialize(display, new int[2]);
				EGLConfig[] configs = new EGLConfig[1];
				int[] count = new int[1];
				egl.eglChooseConfig(display, new int[] {EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE}, configs, 1, count);
				EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0], new int[] {EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE});
				EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
				egl.eglMakeCurrent(display, surface, surface, context);
				int[] size = new int[1];
				GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, size, 0);
				if (size[0] > 0)
					maxTextureSize = size[0];
				egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				egl.eglDestroySurface(display, surface);
				egl.eglDestroyContext(display, context);
				egl.eglTerminate(display);
			} catch (Throwable t) {
				// no GL here: keep the default
			}
		}
		return maxTextureSize;
	}

	/**
	 * A new store pin; the caller gives it its text, colours, typeface and background.
	 */
	public static Button getDefaultMapPin(Activity activity) {
		Button pin = new Button(activity);
		pin.setPadding(0, 0, 0, 0);
		pin.setMinWidth(0);
		pin.setMinHeight(0);
		pin.setMinimumWidth(0);
		pin.setMinimumHeight(0);
		pin.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.MAP_STORE_PIN_TEXT_SIZE);
		return pin;
	}

	/**
	 * The pin width in px for the store's name: the label at the pin's text size and in its
	 * typeface, with a margin of half the pin height on each side.
	 */
	public static int getMapPinLength(Activity activity, String storeName) {
		Paint paint = new Paint();
		paint.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/perpetuaStd.otf"));
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, Constants.MAP_STORE_PIN_TEXT_SIZE,
				activity.getResources().getDisplayMetrics()));
		Rect bounds = new Rect();
		paint.getTextBounds(storeName, 0, storeName.length(), bounds);
		return bounds.width() + Utility.dpToPx(activity, Constants.MAP_STORE_PIN_HEIGHT);
	}

	/**
	 * Records a favourite through analytics: "Favourite" when the id is among the saved favourites
	 * under favPrefsKey, else "Unfavourite".
	 */
	public static void recordFavouriteWithCategory(AppDelegate appDelegate, String category, String label, int id,
			Activity activity, String favPrefsKey) {
		boolean favourite = false;
		for (int favouriteID : Utility.loadFavouriteFromSharedPreferences(activity, favPrefsKey, 0))
			favourite |= favouriteID == id;
		appDelegate.mDataManager.recordEventWithCategory(category, favourite ? "Favourite" : "Unfavourite", label, id);
	}
}
