/*
 * Switches the stored book edition to 2 when this popup entry is tapped, showing editionNames[2]
 * as the header, closing the popup and reloading the main tab.
 */
package com.dormerel.pephelp;

import android.view.View;

import com.dormerel.pephelp.common.Constants;

final class HomeGroupWysVersionListener implements View.OnClickListener {
	final HomeGroupActivity activity;

	HomeGroupWysVersionListener(HomeGroupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		int currentVersion = this.activity.prefs.getInt(Constants.bookVersionKey, 0);
		// Picking the stored edition again does nothing. A new choice is committed, labelled, and
		// then the tab reloads.
		if (currentVersion != 2) {
			// commit() is synchronous, so reloadMainTab runs after the value 2 has been written.
			this.activity.prefs.edit().putInt(Constants.bookVersionKey, 2)
					.commit();
			this.activity.collectMiddleText
					.setText(this.activity.editionNames[2]);
			this.activity.versionPopup.dismiss();
			this.activity.reloadMainTab();
		}
	}
}
