/*
 * Stand-in for PagerSlidingTabStrip, with the selected/unselected title colours of the app's
 * fork: a scrolling row of tabs, one TextView per page title of a ViewPager's adapter, with an
 * indicator line under the current tab that follows the pager. The current tab's title has the
 * selected colour, the others the unselected one. A tap on a tab selects its page. The strip
 * listens to the pager itself and passes the events on to the listener set with
 * setOnPageChangeListener. No XML attributes are read.
 */
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * setViewPager builds one tab per adapter page and hooks the pager; the pager's callbacks then set
 * currentPosition, currentPositionOffset and selectedPosition, which scrollToTab, updateTabStyles
 * and onDraw read.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int indicatorHeight;
	private final int tabPadding;
	private final int scrollOffset;

	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegateListener;
	private int currentPosition;
	private float currentPositionOffset;
	private int selectedPosition;

	private float textSizePx;
	private int selectedTextColor = 0xFF000000;
	private int unselectedTextColor = 0xFF666666;
	private Typeface typeface;
	private int typefaceStyle = Typeface.NORMAL;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		float density = context.getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (3 * density + 0.5F);
		tabPadding = (int) (16 * density + 0.5F);
		scrollOffset = (int) (52 * density + 0.5F);
		textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics());
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		PagerAdapter adapter = pager.getAdapter();
		if (adapter == null)
			throw new IllegalStateException("The ViewPager has no adapter");
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				currentPositionOffset = positionOffset;
				scrollToTab(position, positionOffset);
				invalidate();
				if (delegateListener != null)
					delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				selectedPosition = position;
				updateTabStyles();
				if (delegateListener != null)
					delegateListener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE)
					scrollToTab(PagerSlidingTabStrip.this.pager.getCurrentItem(), 0);
				if (delegateListener != null)
					delegateListener.onPageScrollStateChanged(state);
			}
		});

		tabsContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setFocusable(true);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// Every tab gets weight 1, so tabs always stretch to fill a wide strip; the library
			// does so only when shouldExpand is set.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0F));
		}
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0;
		selectedPosition = currentPosition;
		updateTabStyles();
		post(new Runnable() {
			@Override
			public void run() {
				scrollToTab(currentPosition, 0);
			}
		});
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegateListener = listener;
	}

	public void setTextSize(int textSizePx) {
		this.textSizePx = textSizePx;
		updateTabStyles();
	}

	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
		updateTabStyles();
	}

	public void setUnselectedTextColor(int color) {
		unselectedTextColor = color;
		updateTabStyles();
	}

	public void setTypeface(Typeface typeface, int style) {
		this.typeface = typeface;
		typefaceStyle = style;
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
			tab.setTypeface(typeface, typefaceStyle);
			tab.setTextColor(i == selectedPosition ? selectedTextColor : unselectedTextColor);
		}
		invalidate();
	}

	private void scrollToTab(int position, float offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab == null)
			return;
		int x = tab.getLeft() + (int) (offset * tab.getWidth());
		if (position > 0 || offset > 0)
			x -= scrollOffset;
		scrollTo(x, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null)
			return;
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		if (next != null && currentPositionOffset > 0) {
			left += currentPositionOffset * (next.getLeft() - left);
			right += currentPositionOffset * (next.getRight() - right);
		}
		// The indicator uses the selected text colour, while the library has its own indicator
		// colour; the library also draws an underline and dividers, which this stub omits.
		indicatorPaint.setColor(selectedTextColor);
		int height = getHeight();
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}
}
