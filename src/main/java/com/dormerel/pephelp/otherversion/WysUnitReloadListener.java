/*
 * Click handler for a row's reload icon that asks the Wys activity to show the download prompt for
 * the bound position.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;

final class WysUnitReloadListener implements View.OnClickListener {

	final WysUnitAdapter owner;
	private final int position;
	WysUnitReloadListener(WysUnitAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		// Passes true, whereas a plain row tap passes false.
		owner.activity.showDownloadPrompt(position, true);
	}
}
