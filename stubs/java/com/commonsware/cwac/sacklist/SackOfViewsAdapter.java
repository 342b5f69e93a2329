/*
 * Stand-in for CWAC SackOfViewsAdapter (com.commonsware.cwac.sacklist), which is not served here:
 * a list adapter over views made beforehand, one row each; a missing (null) view is made by
 * newView the first time its row is shown.
 */
package com.commonsware.cwac.sacklist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SackOfViewsAdapter extends BaseAdapter {

	private final List<View> views;

	public SackOfViewsAdapter(List<View> views) {
		this.views = new ArrayList<View>(views);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return getCount() == 0 ? 1 : getCount();
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = views.get(position);
		if (view == null) {
			view = newView(position, parent);
			views.set(position, view);
		}
		return view;
	}

	protected View newView(int position, ViewGroup parent) {
		throw new IllegalStateException("No view for row " + position);
	}
}
