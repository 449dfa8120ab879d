/*
 * Handles taps on a unit row's reload icon, using the row position that JtbUnitAdapter bound at
 * display time.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;

final class JtbUnitReloadListener implements View.OnClickListener {

	final JtbUnitAdapter owner;
	private final int position;
	JtbUnitReloadListener(JtbUnitAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		// Passes true, whereas a plain row tap passes false.
		owner.activity.showDownloadDialog(position, true);
	}
}
