/*
 * Per-row click listener made by GroupZongListAdapter that keeps the row position it was bound to
 * and passes it to the adapter activity's openUnit.
 */
package com.dormerel.pephelp;

import android.view.View;

final class GroupZongItemClickListener implements View.OnClickListener {
	private final int position;
	final GroupZongListAdapter owner;

	GroupZongItemClickListener(GroupZongListAdapter adapter,
			int position) {
		this.owner = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		this.owner.activity.openUnit(this.position);
	}
}
