/*
 * On tap, asks the adapter's activity to open the unit at the position fixed when the cell was
 * bound.
 */
package com.dormerel.pephelp;

import android.view.View;

final class GridClickListener implements View.OnClickListener {
	final GroupGridAdapter adapter;
	private final int position;

	GridClickListener(GroupGridAdapter groupGridAdapter, int position) {
		this.adapter = groupGridAdapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		adapter.activity.openUnit(position);
	}
}
