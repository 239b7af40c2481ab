/*
 * Stand-in for the backported on/off Switch widget (de.ankri.views.Switch): a CompoundButton that
 * draws its track drawable (given the checked state) over its whole size and a round thumb at the
 * left when off, at the right when on. A tap toggles it. setSwitchSize sets its size; without it
 * the track's own size is used, or 52 x 28 dp. The button's text is not drawn.
 */
package de.ankri.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class Switch extends CompoundButton {

	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable trackDrawable;
	private int switchWidth;
	private int switchHeight;

	public Switch(Context context) {
		this(context, null);
	}

	/**
	 * Only CompoundButton reads attrs here. The backported Switch, like Android's, also takes its
	 * track, thumb and on/off text from them.
	 */
	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(true);
		thumbPaint.setColor(0xFFFFFFFF);
		thumbEdgePaint.setColor(0x40000000);
		thumbEdgePaint.setStyle(Paint.Style.STROKE);
		thumbEdgePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	public void setTrackDrawable(Drawable track) {
		if (trackDrawable != null)
			trackDrawable.setCallback(null);
		trackDrawable = track;
		if (track != null) {
			track.setCallback(this);
			track.setState(getDrawableState());
		}
		requestLayout();
		invalidate();
	}

	public void setSwitchSize(int width, int height) {
		switchWidth = width;
		switchHeight = height;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = switchWidth;
		int height = switchHeight;
		if (width <= 0)
			width = trackDrawable != null && trackDrawable.getIntrinsicWidth() > 0 ? trackDrawable.getIntrinsicWidth() : (int) (52 * density + 0.5F);
		if (height <= 0)
			height = trackDrawable != null && trackDrawable.getIntrinsicHeight() > 0 ? trackDrawable.getIntrinsicHeight() : (int) (28 * density + 0.5F);
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	/**
	 * The thumb here is a painted white circle that only jumps on a tap. The backported Switch,
	 * like Android's, draws a thumb drawable that the user can drag.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getWidth() - getPaddingRight();
		int bottom = getHeight() - getPaddingBottom();
		if (right <= left || bottom <= top)
			return;
		if (trackDrawable != null) {
			trackDrawable.setBounds(left, top, right, bottom);
			trackDrawable.draw(canvas);
		}
		float diameter = Math.min(bottom - top, (right - left) / 2.0F) * 0.8F;
		float inset = (bottom - top - diameter) / 2;
		float cx = isChecked() ? right - inset - diameter / 2 : left + inset + diameter / 2;
		float cy = (top + bottom) / 2.0F;
		canvas.drawCircle(cx, cy, diameter / 2, thumbPaint);
		canvas.drawCircle(cx, cy, diameter / 2, thumbEdgePaint);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (trackDrawable != null && trackDrawable.isStateful())
			trackDrawable.setState(getDrawableState());
		invalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == trackDrawable || super.verifyDrawable(who);
	}
}
