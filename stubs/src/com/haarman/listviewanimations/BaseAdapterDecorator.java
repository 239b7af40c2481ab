/*
 * Stand-in for ListViewAnimations' BaseAdapterDecorator: an adapter that shows a wrapped adapter's
 * data, forwarding its questions and change notices; the two adapters below build on it.
 */
package com.haarman.listviewanimations;

import android.database.DataSetObserver;
import android.widget.BaseAdapter;

public abstract class BaseAdapterDecorator extends BaseAdapter {

	protected final BaseAdapter adapter;

	public BaseAdapterDecorator(BaseAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				BaseAdapterDecorator.super.notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				BaseAdapterDecorator.super.notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	/** Tells the wrapped adapter, whose observers (this adapter among them) then tell the list. */
	@Override
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}
}
