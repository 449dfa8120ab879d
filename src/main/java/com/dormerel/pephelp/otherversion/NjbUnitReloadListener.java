/*
 * Click handler for a row's reload icon that asks the Njb activity to confirm a download of the
 * bound position.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;

final class NjbUnitReloadListener implements View.OnClickListener {

	final NjbUnitAdapter owner;
	private final int position;
	NjbUnitReloadListener(NjbUnitAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		// Passes true, whereas a plain row tap passes false.
		owner.activity.confirmDownload(position, true);
	}
}
