package com.dormerel.pephelp;

import android.view.View;

final class GroupZongItemLongClickListener implements
		View.OnLongClickListener {
	private final int position;
	final GroupZongListAdapter owner;

	GroupZongItemLongClickListener(GroupZongListAdapter adapter,
			int position) {
		this.owner = adapter;
		this.position = position;
	}

	@Override
	public final boolean onLongClick(View view) {
		GroupZongActivity.confirmDelete(owner.activity, position);
		// Returning true consumes the long press, so the row's click listener does not also fire on
		// release.
		return true;
	}
}
