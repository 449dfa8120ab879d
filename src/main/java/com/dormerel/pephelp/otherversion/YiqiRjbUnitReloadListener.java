/*
 * Holds a row position that is fixed at bind time and reaches the activity through the adapter
 * that created it.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;

/**
 * Reload icon click: shows the download prompt for this row's unit, passing true.
 */
final class YiqiRjbUnitReloadListener implements View.OnClickListener {

	private final int position;
	final YiqiRjbUnitAdapter owner;

	YiqiRjbUnitReloadListener(YiqiRjbUnitAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		owner.activity.showDownloadPrompt(position, true);
	}

}
