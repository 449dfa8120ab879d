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
		GroupZongActivity.access$800(owner.activity, position);
		// Returning false leaves the long press unconsumed, so the row's click listener can also
		// fire on release.
		return false;
	}
}
