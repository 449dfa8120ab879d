/*
 * Bound to one row's reload icon; the position is captured at bind time, so a click always targets
 * the unit the row showed when it was bound.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;

/**
 * Reload-icon click that asks the activity to confirm the bound unit's download with the flag
 * true.
 */
final class HjbUnitReloadListener implements android.view.View.OnClickListener {
	
	final HjbUnitAdapter adapter;
	private final int position;

	HjbUnitReloadListener(HjbUnitAdapter adapter, int unitIndex) {
		
		this.adapter = adapter;
		this.position = unitIndex;
	}

	@Override
	public final void onClick(View view) {
		
		adapter.activity.confirmDownload(position, true);
	}
	
}
