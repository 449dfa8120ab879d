/*
 * Click listener bound to one row's reload icon; it keeps the position given at bind time and
 * opens ZongUnitActivity's download prompt for it.
 */
package com.dormerel.pephelp.zong;

import android.view.View;

final class ZongUnitReloadListener implements View.OnClickListener {

	final ZongUnitAdapter owner;
	private final int position;

	ZongUnitReloadListener(ZongUnitAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		// Passes true, whereas a plain row tap passes false.
		owner.activity.showDownloadDialog(position, true);
	}
}
