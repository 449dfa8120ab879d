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
		adapter.activity.showDeleteDialog(position);
		// Returning true consumes the long press, so the click listener does not also open the unit.
		return true;
	}
}
