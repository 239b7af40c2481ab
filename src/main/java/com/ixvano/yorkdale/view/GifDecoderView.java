package com.ixvano.yorkdale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF, decoded with android.graphics.Movie, looping and scaled to fit the
 * view's bounds. The stream is read and closed by the constructor; a null stream, or one that
 * cannot be decoded, leaves the view empty.
 */
public class GifDecoderView extends View {
	/** Frame time used when the GIF reports no duration. */
	private static final int DEFAULT_DURATION = 1000;

	private Movie mMovie;
	private long mMovieStart;

	public GifDecoderView(Context context, InputStream stream) {
		super(context);
		// Movie does not draw on a hardware canvas on every release.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		if (stream != null) {
			try {
				InputStream in = stream.markSupported() ? stream : new BufferedInputStream(stream);
				mMovie = Movie.decodeStream(in);
			} catch (RuntimeException | LinkageError e) {
				mMovie = null;
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
			if (mMovie != null && (mMovie.width() <= 0 || mMovie.height() <= 0)) {
				mMovie = null;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		if (duration <= 0) {
			duration = DEFAULT_DURATION;
		}
		mMovie.setTime((int) ((now - mMovieStart) % duration));

		// Scale uniformly to fit, centred in the view.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float scale = Math.min((float) width / mMovie.width(), (float) height / mMovie.height());
		if (scale <= 0) {
			return;
		}
		canvas.save();
		canvas.translate(getPaddingLeft() + (width - mMovie.width() * scale) / 2f,
				getPaddingTop() + (height - mMovie.height() * scale) / 2f);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();

		// Keep the animation running.
		postInvalidateOnAnimation();
	}
}
