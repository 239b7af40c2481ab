/*
 * Stand-in for ListViewAnimations' AlphaInAnimationAdapter, with the app's section-indexer hook:
 * it shows the wrapped adapter's rows, each fading in the first time its position is shown, and
 * answers as a SectionIndexer from the callback given by setSectionIndexerCallback.
 */
package com.haarman.listviewanimations.swinginadapters.prepared;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.haarman.listviewanimations.BaseAdapterDecorator;

public class AlphaInAnimationAdapter extends BaseAdapterDecorator implements SectionIndexer {

	public interface SectionIndexerCallback {
		int getPositionForSection(int section);

		Object[] getSection();
	}

	private static final long FADE_MS = 300;

	private final SparseBooleanArray shown = new SparseBooleanArray();
	private SectionIndexerCallback sectionIndexerCallback;

	public AlphaInAnimationAdapter(BaseAdapter adapter) {
		super(adapter);
	}

	/** The list the rows are shown in; the fade needs nothing from it. */
	public void setAbsListView(AbsListView listView) {
	}

	public void setSectionIndexerCallback(SectionIndexerCallback callback) {
		sectionIndexerCallback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = adapter.getView(position, convertView, parent);
		if (view != null && !shown.get(position)) {
			shown.put(position, true);
			AlphaAnimation fade = new AlphaAnimation(0.0F, 1.0F);
			fade.setDuration(FADE_MS);
			view.startAnimation(fade);
		}
		return view;
	}

	@Override
	public Object[] getSections() {
		if (sectionIndexerCallback != null)
			return sectionIndexerCallback.getSection();
		return adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : new Object[0];
	}

	@Override
	public int getPositionForSection(int section) {
		if (sectionIndexerCallback != null)
			return sectionIndexerCallback.getPositionForSection(section);
		return adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getPositionForSection(section) : 0;
	}

	/** The last section whose first position is at or before position. */
	@Override
	public int getSectionForPosition(int position) {
		Object[] sections = getSections();
		int result = 0;
		for (int i = 0; sections != null && i < sections.length; i++) {
			if (getPositionForSection(i) <= position)
				result = i;
		}
		return result;
	}
}
