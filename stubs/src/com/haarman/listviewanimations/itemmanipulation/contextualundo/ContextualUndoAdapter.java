/*
 * Stand-in for ListViewAnimations' ContextualUndoAdapter as the app's fork uses it: a swipe
 * reveals two buttons instead of undoing a delete. Each row of the wrapped adapter is put in a
 * frame over the inflated button layout (layoutRes); a horizontal swipe on a row slides the row
 * aside by up to revealWidth pixels, showing the buttons, and a tap on a button calls its callback
 * with the row's position. A plain tap on a row still goes to the list's OnItemClickListener.
 * Nothing is deleted.
 */
package com.haarman.listviewanimations.itemmanipulation.contextualundo;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.haarman.listviewanimations.BaseAdapterDecorator;

public class ContextualUndoAdapter extends BaseAdapterDecorator {

	public interface FirstButtonCallback {
		void firstButtonClicked(int position);
	}

	public interface SecondButtonCallback {
		void secondButtonClicked(int position);
	}

	private static final long SLIDE_MS = 150;

	private final int layoutRes;
	private final int firstButtonId;
	private final int secondButtonId;
	private final int revealWidth;
	private FirstButtonCallback firstButtonCallback;
	private SecondButtonCallback secondButtonCallback;
	/** The position whose row is slid open, or -1. */
	private int openPosition = -1;
	private float openOffset;

	public ContextualUndoAdapter(BaseAdapter adapter, int layoutRes, int firstButtonId, int secondButtonId, int revealWidth) {
		super(adapter);
		this.layoutRes = layoutRes;
		this.firstButtonId = firstButtonId;
		this.secondButtonId = secondButtonId;
		this.revealWidth = revealWidth;
	}

	public void setAbsListView(AbsListView listView) {
		listView.setOnTouchListener(new SwipeListener(listView));
	}

	public void setFirstButtonCallback(FirstButtonCallback callback) {
		firstButtonCallback = callback;
	}

	public void setSecondButtonCallback(SecondButtonCallback callback) {
		secondButtonCallback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowFrame row = convertView instanceof RowFrame ? (RowFrame) convertView : new RowFrame(parent);
		View content = adapter.getView(position, row.content, row);
		if (content != row.content) {
			if (row.content != null)
				row.removeView(row.content);
			if (content.getParent() instanceof ViewGroup)
				((ViewGroup) content.getParent()).removeView(content);
			row.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			row.content = content;
		}
		row.position = position;
		content.animate().cancel();
		row.setOffset(position == openPosition ? openOffset : 0);
		return row;
	}

	/** A row: the button layout underneath, the wrapped adapter's row view on top. */
	private class RowFrame extends FrameLayout {
		final FrameLayout buttons;
		View content;
		int position;

		RowFrame(ViewGroup parent) {
			super(parent.getContext());
			buttons = new FrameLayout(parent.getContext()) {
				/** Touches over the row view, where it does not take them itself, are not for the buttons. */
				@Override
				public boolean dispatchTouchEvent(MotionEvent event) {
					if (event.getActionMasked() == MotionEvent.ACTION_DOWN && content != null) {
						float x = event.getX() + getLeft();
						float left = content.getLeft() + content.getTranslationX();
						if (x >= left && x < left + content.getWidth())
							return false;
					}
					return super.dispatchTouchEvent(event);
				}
			};
			View layout = LayoutInflater.from(parent.getContext()).inflate(layoutRes, buttons, false);
			buttons.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			addView(buttons, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			buttons.setVisibility(View.INVISIBLE);
			View first = layout.findViewById(firstButtonId);
			if (first != null) {
				first.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						close(RowFrame.this);
						if (firstButtonCallback != null)
							firstButtonCallback.firstButtonClicked(position);
					}
				});
			}
			View second = layout.findViewById(secondButtonId);
			if (second != null) {
				second.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						close(RowFrame.this);
						if (secondButtonCallback != null)
							secondButtonCallback.secondButtonClicked(position);
					}
				});
			}
		}

		/** Slides the row view; the buttons can be touched only while it is slid aside. */
		void setOffset(float offset) {
			if (content != null)
				content.setTranslationX(offset);
			buttons.setVisibility(offset == 0 ? View.INVISIBLE : View.VISIBLE);
		}

		void slideTo(final float offset) {
			if (content == null)
				return;
			if (offset != 0)
				buttons.setVisibility(View.VISIBLE);
			content.animate().translationX(offset).setDuration(SLIDE_MS).withEndAction(new Runnable() {
				@Override
				public void run() {
					setOffset(offset);
				}
			});
		}
	}

	private void close(RowFrame row) {
		if (row.position == openPosition)
			openPosition = -1;
		row.slideTo(0);
	}

	/** Watches the list's touches for horizontal swipes on rows; others go on to the list. */
	private class SwipeListener implements View.OnTouchListener {
		private final AbsListView listView;
		private final int touchSlop;
		private RowFrame row;
		private float downX;
		private float downY;
		private float startOffset;
		private boolean swiping;
		private boolean scrolling;

		SwipeListener(AbsListView listView) {
			this.listView = listView;
			touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				row = rowAt(event.getX(), event.getY());
				downX = event.getX();
				downY = event.getY();
				startOffset = row == null || row.content == null ? 0 : row.content.getTranslationX();
				swiping = false;
				scrolling = false;
				return false;
			case MotionEvent.ACTION_MOVE:
				if (row == null || row.content == null || scrolling)
					return false;
				float dx = event.getX() - downX;
				float dy = event.getY() - downY;
				if (!swiping) {
					if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
						scrolling = true;
						return false;
					}
					if (Math.abs(dx) <= touchSlop)
						return false;
					swiping = true;
					listView.requestDisallowInterceptTouchEvent(true);
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					listView.onTouchEvent(cancel);
					cancel.recycle();
					if (openPosition != -1 && openPosition != row.position)
						closeOpenRow();
				}
				float offset = Math.max(-revealWidth, Math.min(revealWidth, startOffset + dx));
				row.content.animate().cancel();
				row.setOffset(offset);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!swiping)
					return false;
				swiping = false;
				float current = row.content.getTranslationX();
				if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(current) > revealWidth / 2.0F) {
					openPosition = row.position;
					openOffset = current > 0 ? revealWidth : -revealWidth;
					row.slideTo(openOffset);
				} else {
					close(row);
				}
				return true;
			default:
				return swiping;
			}
		}

		private RowFrame rowAt(float x, float y) {
			int position = listView.pointToPosition((int) x, (int) y);
			if (position == AbsListView.INVALID_POSITION)
				return null;
			View child = listView.getChildAt(position - listView.getFirstVisiblePosition());
			return child instanceof RowFrame ? (RowFrame) child : null;
		}

		private void closeOpenRow() {
			for (int i = 0; i < listView.getChildCount(); i++) {
				View child = listView.getChildAt(i);
				if (child instanceof RowFrame && ((RowFrame) child).position == openPosition) {
					close((RowFrame) child);
					return;
				}
			}
			openPosition = -1;
		}
	}
}
