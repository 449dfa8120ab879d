/*
 * Long-press listener fixed to one list position. It asks the activity to confirm deletion and
 * returns true, which consumes the event so no ordinary click follows.
 */
package com.dormerel.pephelp;

import android.view.View;

final class GroupUpExamItemLongClickListener implements
		View.OnLongClickListener {
	private final int position;
	final GroupUpExamAdapter owner;

	GroupUpExamItemLongClickListener(GroupUpExamAdapter adapter,
			int position) {
		this.owner = adapter;
		this.position = position;
	}

	@Override
	public final boolean onLongClick(View view) {
		this.owner.activity.confirmDelete(position);
		return true;
	}
}
