package com.dormerel.pephelp.zong;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {

	final UnitAdapter owner;
	private final int position;

	ReloadClickListener(UnitAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		// Passes true, whereas a plain row tap passes false.
		owner.activity.showDownloadDialog(position, true);
	}
}
