/*
 * Click listener for the unit list of YiqiWysUnitActivity. The row position is used directly as
 * the unit index, both for the downloaded check and for unitNames, so rows must follow unit order.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dormerel.pephelp.common.Constants;

final class YiqiWysUnitItemClickListener implements AdapterView.OnItemClickListener {

	final YiqiWysUnitActivity activity;

	YiqiWysUnitItemClickListener(YiqiWysUnitActivity unitActivity) {
		this.activity = unitActivity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Downloaded units open the player with the term, unit and title; others ask to download.
		if (activity.isUnitDownloaded(activity.termIndex, position)) {
			Bundle bundle = new Bundle();
			bundle.putInt(Constants.termIndexExtra, activity.termIndex);
			bundle.putInt(Constants.unitIndexExtra, position);
			bundle.putString(Constants.unitNameExtra, activity.unitNames[position]);

			activity.startPage(bundle, YiqiWysPlayerBooksActivity.class);
		} else {
			// false is passed as isReDownload, so the confirm dialog checks points for this
			// download.
			activity.confirmDownload(position, false);
		}
	}

}
