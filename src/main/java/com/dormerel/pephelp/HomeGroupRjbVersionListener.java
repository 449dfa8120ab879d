/*
 * Stores edition 0 under bookVersionKey when this popup entry is tapped, then relabels the header
 * from editionNames, closes the popup and reloads the main tab.
 */
package com.dormerel.pephelp;

import android.view.View;

import com.dormerel.pephelp.common.Constants;

final class HomeGroupRjbVersionListener implements View.OnClickListener {
	final HomeGroupActivity activity;

	HomeGroupRjbVersionListener(HomeGroupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		int currentVersion = this.activity.prefs.getInt(Constants.bookVersionKey, 0);
		// A missing key counts as edition 0, so this is a no-op then. A new choice is committed
		// before the reload.
		if (currentVersion != 0) {
			this.activity.prefs.edit().putInt(Constants.bookVersionKey, 0)
					.commit();
			this.activity.collectMiddleText
					.setText(this.activity.editionNames[0]);
			// While the key is still unset this entry leaves the popup open, because the branch is
			// skipped.
			this.activity.versionPopup.dismiss();
			this.activity.reloadMainTab();
		}
	}
}
