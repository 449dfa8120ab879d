package com.dormerel.pephelp;

import android.view.View;

final class HomeGroupVersionPopupListener implements View.OnClickListener {
	final HomeGroupActivity activity;

	HomeGroupVersionPopupListener(HomeGroupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Only opens the popup; the edition (Version) listeners handle the choices.
		this.activity.showVersionPopup();
	}
}
