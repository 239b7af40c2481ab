/*
 * Tests two list widgets on their own, with small hand-made adapters. In PinnedHeaderExpListView,
 * asking for the header at a flat position must fill the pinned header for the group containing
 * that row. In IndexableListView, a touch on the index strip at the right edge must scroll to the
 * touched section, while a touch on a row must not. Rows are 50 pixels high, and each list is
 * measured and laid out at an exact size, so positions, section heights and the strip's area
 * follow from fixed numbers.
 */
package com.ixvano.yorkdale.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixvano.mfmall.utility.IndexableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list views' own index logic: the pinned header's group and the A–Z strip's sections. */
@RunWith(RobolectricTestRunner.class)
public class ListIndexTest {

	/**
	 * The test application's context, used to build the lists and the header.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Every row is exactly 50 pixels high, so the layouts below have known row positions.
	 */
	private static TextView row(Context context, String text) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
		return row;
	}

	private static void layout(View view, int width, int height) {
		// Exact measure specs, then layout, fix the view's size. Without this the list would have
		// no size and would lay out no rows.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	/** Three groups of three children; remembers the group the header was last filled for. */
	private static class Groups extends BaseExpandableListAdapter implements PinnedHeaderExpListView.PinnedHeaderAdapter {
		/**
		 * -1 means the header has not been filled yet.
		 */
		int pinnedGroup = -1;

		@Override public int getGroupCount() { return 3; }
		@Override public int getChildrenCount(int group) { return 3; }
		@Override public Object getGroup(int group) { return "Group " + group; }
		@Override public Object getChild(int group, int child) { return group + "." + child; }
		@Override public long getGroupId(int group) { return group; }
		@Override public long getChildId(int group, int child) { return child; }
		@Override public boolean hasStableIds() { return false; }
		@Override public boolean isChildSelectable(int group, int child) { return true; }
		@Override public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) {
			return row(parent.getContext(), (String) getGroup(group));
		}
		@Override public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) {
			return row(parent.getContext(), (String) getChild(group, child));
		}
		@Override public void configurePinnedHeader(View header, int groupPosition, int alpha) {
			// Records which group the list asked for, so the test can check it separately from the
			// header text.
			pinnedGroup = groupPosition;
			((TextView) header).setText((String) getGroup(groupPosition));
		}
	}

	@Test
	public void pinnedHeaderShowsTheGroupOfTheFirstVisibleRow() {
		PinnedHeaderExpListView list = new PinnedHeaderExpListView(context, null);
		Groups groups = new Groups();
		list.setAdapter(groups);
		// All three groups are expanded, so every child takes a flat position.
		for (int i = 0; i < 3; i++)
			list.expandGroup(i);
		TextView header = row(context, "");
		list.setPinnedHeaderView(header);
		layout(list, 480, 800);

		// flat positions: group 0 at 0, its children 1-3, group 1 at 4, its children 5-7, group 2 at 8
		list.configureHeaderView(6);
		assertEquals(1, groups.pinnedGroup);
		assertEquals("Group 1", header.getText().toString());
		// Position 3 is the last child of group 0.
		list.configureHeaderView(3);
		assertEquals(0, groups.pinnedGroup);
	}

	/** 100 rows in sections A (0-39), B (40-79), C (80-99). */
	private static class Rows extends ArrayAdapter<String> implements SectionIndexer {
		Rows(Context context) {
			super(context, 0);
			for (int i = 0; i < 100; i++)
				add((i < 40 ? "A" : i < 80 ? "B" : "C") + i);
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			return row(parent.getContext(), getItem(position));
		}
		@Override public Object[] getSections() { return new String[] {"A", "B", "C"}; }
		@Override public int getPositionForSection(int section) { return section * 40; }
		/**
		 * The min caps the section at 2; position 99 gives 99 / 40 = 2.
		 */
		@Override public int getSectionForPosition(int position) { return Math.min(2, position / 40); }
	}

	@Test
	public void touchingALetterOnTheIndexStripScrollsToItsSection() {
		IndexableListView list = new IndexableListView(context, null);
		// Fast scrolling is enabled before the adapter is set, so the list has the strip and its
		// section indexer.
		list.setFastScrollEnabled(true);
		list.setAdapter(new Rows(context));
		layout(list, 480, 600);

		// the strip is at the right edge, one third of the height per section: C is drawn at 400-600
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 475, 500, 0);
		list.dispatchTouchEvent(down);
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 475, 500, 0));
		// The list is laid out again so the jump takes effect before the first visible position is
		// read.
		layout(list, 480, 600);
		// Position 80 is C's getPositionForSection(2) = 2 * 40.
		assertEquals(80, list.getFirstVisiblePosition());

		// a touch on a row, left of the strip, does not jump
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
		layout(list, 480, 600);
		assertEquals(80, list.getFirstVisiblePosition());
	}
}
