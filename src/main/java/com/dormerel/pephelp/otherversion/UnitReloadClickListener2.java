package com.dormerel.pephelp.otherversion;

import android.view.View;

/**
 * Reload icon click: shows the download prompt for this row's unit, passing true.
 */
final class UnitReloadClickListener2 implements View.OnClickListener {

	private final int position;
	final UnitListAdapter3 owner;

	UnitReloadClickListener2(UnitListAdapter3 owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		owner.activity.showDownloadPrompt(position, true);
	}

}
