/*
 * Tap handler for the unit list. It chooses between playing a unit and prompting for its download
 * by calling isUnitDownloaded for the current term.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dormerel.pephelp.common.Constants;

final class YiqiRjbUnitItemClickListener implements AdapterView.OnItemClickListener {

	final YiqiRjbUnitActivity activity;

	YiqiRjbUnitItemClickListener(YiqiRjbUnitActivity unitActivity) {
		this.activity = unitActivity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Downloaded units open the player with the term, unit and title. Other units show the
		// download prompt with false; reload icons pass true.
		if (activity.isUnitDownloaded(activity.termIndex, position)) {
			Bundle bundle = new Bundle();
			bundle.putInt(Constants.termIndexExtra, activity.termIndex);
			bundle.putInt(Constants.unitIndexExtra, position);
			bundle.putString(Constants.unitNameExtra, activity.unitTitles[position]);
			// This listener always passes 500 as termAddValueExtra.
			bundle.putInt(Constants.termAddValueExtra, 500);

			activity.startPage(bundle, YiqiRjbPlayerBooksActivity.class);
		} else {
			// The false marks an ordinary row tap, while the reload icon's listener calls the same
			// prompt with true.
			activity.showDownloadPrompt(position, false);
		}
	}

}
