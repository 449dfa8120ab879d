/*
 * Click listener fixed to one list position. A tap calls openUnit on the GroupUpExamActivity held
 * by the adapter.
 */
package com.dormerel.pephelp;

import android.view.View;

final class GroupUpExamItemClickListener implements View.OnClickListener {
	private final int position;
	final GroupUpExamAdapter owner;

	GroupUpExamItemClickListener(GroupUpExamAdapter adapter,
			int position) {
		this.owner = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		this.owner.activity.openUnit(this.position);
	}
}
