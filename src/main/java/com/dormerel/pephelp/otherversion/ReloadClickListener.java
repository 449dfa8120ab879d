package com.dormerel.pephelp.otherversion;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {

	final UnitListAdapter2 owner;
	private final int position;
	ReloadClickListener(UnitListAdapter2 owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		// Passes true, whereas a plain row tap passes false.
		owner.activity.showDownloadPrompt(position, true);
	}
}
