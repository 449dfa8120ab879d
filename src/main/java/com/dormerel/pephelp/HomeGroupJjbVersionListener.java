/*
 * Switches the stored book edition to 6 when this entry of the edition popup is tapped, updating
 * the header text, closing the popup and reloading the main tab.
 */
package com.dormerel.pephelp;

import android.view.View;

import com.dormerel.pephelp.common.Constants;

final class HomeGroupJjbVersionListener implements View.OnClickListener {
	final HomeGroupActivity activity;

	HomeGroupJjbVersionListener(HomeGroupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		int currentVersion = this.activity.prefs.getInt(Constants.bookVersionKey, 0);
		// Picking the stored edition again does nothing. A new choice is committed, labelled, and
		// then the tab reloads.
		if (currentVersion != 6) {
			// commit() writes synchronously, so the new value is already stored when reloadMainTab
			// runs.
			this.activity.prefs.edit().putInt(Constants.bookVersionKey, 6)
					.commit();
			this.activity.collectMiddleText
					.setText(this.activity.editionNames[6]);
			this.activity.versionPopup.dismiss();
			this.activity.reloadMainTab();
		}
	}
}
