package com.ixvano.yorkdale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the group at the top of the list drawn pinned
 * above the rows. When the next group's header scrolls up to it, it pushes the pinned header out.
 * The header view is set with setPinnedHeaderView and filled by the adapter through
 * PinnedHeaderAdapter. The list does not listen to scrolling itself: whoever holds the
 * OnScrollListener calls configureHeaderView with the first visible position.
 */
public class PinnedHeaderExpListView extends ExpandableListView {

	/** Implemented by the list's adapter to fill the pinned header for a group. */
	public interface PinnedHeaderAdapter {
		void configurePinnedHeader(View header, int groupPosition, int alpha);
	}

	private static final int MAX_ALPHA = 255;

	private View mHeaderView;
	private boolean mHeaderVisible;

	public PinnedHeaderExpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the view drawn as the pinned header; null removes it. */
	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		mHeaderVisible = false;
		if (mHeaderView != null) {
			// A fading edge would show through under the pinned header.
			setFadingEdgeLength(0);
		}
		requestLayout();
		invalidate();
	}

	private void measureHeader() {
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY);
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderView.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureHeader();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(getPaddingLeft(), getPaddingTop(),
					getPaddingLeft() + mHeaderView.getMeasuredWidth(),
					getPaddingTop() + mHeaderView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Updates the pinned header for the given first visible flat list position: fills it for
	 * that position's group and moves it up when the next group's header reaches it.
	 */
	public void configureHeaderView(int firstVisibleFlatPosition) {
		if (mHeaderView == null) {
			return;
		}
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (!(adapter instanceof PinnedHeaderAdapter) || adapter.getGroupCount() == 0
				|| getChildCount() == 0) {
			mHeaderVisible = false;
			return;
		}
		int group = getPackedPositionGroup(getExpandableListPosition(firstVisibleFlatPosition));
		if (group < 0 || group >= adapter.getGroupCount()) {
			mHeaderVisible = false;
			return;
		}
		if (mHeaderView.getMeasuredHeight() == 0 && mHeaderView.getMeasuredWidth() == 0) {
			measureHeader();
		}
		int headerHeight = mHeaderView.getMeasuredHeight();

		// The next group's header pushes the pinned one up once it overlaps it.
		int y = 0;
		int alpha = MAX_ALPHA;
		if (group + 1 < adapter.getGroupCount() && headerHeight > 0) {
			int nextFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
			View next = getChildAt(nextFlat - getFirstVisiblePosition());
			if (next != null) {
				int nextTop = next.getTop() - getPaddingTop();
				if (nextTop < headerHeight) {
					y = Math.max(nextTop, 0) - headerHeight;
					alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
				}
			}
		}

		((PinnedHeaderAdapter) adapter).configurePinnedHeader(mHeaderView, group, alpha);
		// The adapter may have changed the header's content, so lay it out again at its place.
		measureHeader();
		int top = getPaddingTop() + y;
		mHeaderView.layout(getPaddingLeft(), top, getPaddingLeft() + mHeaderView.getMeasuredWidth(),
				top + mHeaderView.getMeasuredHeight());
		mHeaderVisible = true;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible && mHeaderView != null) {
			canvas.save();
			canvas.translate(mHeaderView.getLeft(), mHeaderView.getTop());
			mHeaderView.draw(canvas);
			canvas.restore();
		}
	}
}
