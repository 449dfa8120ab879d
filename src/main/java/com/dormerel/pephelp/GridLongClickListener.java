package com.dormerel.pephelp;

import android.view.View;

final class GridLongClickListener implements View.OnLongClickListener {
	final GroupGridAdapter adapter;
	private final int position;

	GridLongClickListener(GroupGridAdapter groupGridAdapter, int position) {
		this.adapter = groupGridAdapter;
		this.position = position;
	}

	@Override
	public boolean onLongClick(View v) {
		adapter.activity.confirmDelete(position);
		// Returning false leaves the long press unconsumed, so the view does not count it as
		// handled.
		return false;
	}
}
