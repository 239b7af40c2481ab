package com.ixvano.yorkdale.tutorial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A tooltip: a short text in a dark rounded box, shown in a PopupWindow centred below or above an
 * anchor view. It closes when it is tapped, when the user touches outside it, or on dismiss().
 */
public class ChromeHelpPopup {
	private final PopupWindow mWindow;
	private final TextView mTextView;

	public ChromeHelpPopup(Context context, String text) {
		float density = context.getResources().getDisplayMetrics().density;
		mTextView = new TextView(context);
		mTextView.setText(text);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setGravity(Gravity.CENTER);
		int padding = (int) (8 * density);
		mTextView.setPadding(2 * padding, padding, 2 * padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xE0333333);
		background.setCornerRadius(6 * density);
		mTextView.setBackground(background);
		mTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mWindow = new PopupWindow(mTextView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is needed for outside touches to dismiss the window.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	/**
	 * Shows the tooltip centred on the anchor: above it when above is true, below it otherwise.
	 * Nothing is shown when the anchor is missing or not attached to a window.
	 */
	public void show(View anchor, boolean above) {
		if (anchor == null || anchor.getWindowToken() == null) {
			return;
		}
		mTextView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int xOffset = (anchor.getWidth() - mTextView.getMeasuredWidth()) / 2;
		int yOffset = above ? -(anchor.getHeight() + mTextView.getMeasuredHeight()) : 0;
		mWindow.showAsDropDown(anchor, xOffset, yOffset);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}
}
