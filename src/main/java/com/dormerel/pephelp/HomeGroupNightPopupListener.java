/*
 * Click listener that only asks HomeGroupActivity to show its night-mode popup, ignoring which
 * view was clicked.
 */
package com.dormerel.pephelp;

import android.view.View;

final class HomeGroupNightPopupListener implements View.OnClickListener {
	final HomeGroupActivity activity;

	HomeGroupNightPopupListener(HomeGroupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.showNightPopup();
	}
}
