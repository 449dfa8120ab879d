/*
 * Handles taps on ZongUnitActivity's units. A complete unit gets a Bundle with term, unit index
 * and name and opens a player; an incomplete unit opens the download prompt.
 */
package com.dormerel.pephelp.zong;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dormerel.pephelp.common.Constants;

import java.io.File;

final class ZongUnitClickListener implements AdapterView.OnItemClickListener {

	final ZongUnitActivity activity;

	ZongUnitClickListener(ZongUnitActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// Only complete units open a player; listening units open ListenPlayerActivity, the others
		// PlayerZongActivity. Incomplete ones show the download prompt with false.
		if (activity.isUnitDownloaded(activity.termIndex, position)) {
			Bundle data = new Bundle();
			data.putInt(Constants.termIndexExtra, activity.termIndex);
			data.putInt(Constants.unitIndexExtra, position);
			data.putString(Constants.unitNameExtra, activity.titles[position]);
			// Book type 500 returns here, so the listening player gets no termTagExtra, rawIdExtra
			// or filePathExtra.
			if (activity.bookType == 500) {
				activity.startPage(data, ListenPlayerActivity.class);
				return;
			}
			data.putInt(Constants.termTagExtra, activity.bookType);
			data.putInt(Constants.rawIdExtra, activity.getRawResId(position));
			// The name built with emptyString is tried first. Only if no file exists there does
			// the path switch to the mp3Extension name, and that second path is passed even if it
			// is missing too.
			String filePath = activity.filePrefix + activity.termIndex
					+ "_" + position + Constants.emptyString;
			if (!(new File(filePath).exists())) {
				filePath = activity.filePrefix + activity.termIndex + "_" + position + Constants.mp3Extension;
			}
			data.putString(Constants.filePathExtra, filePath);
			activity.startPage(data, PlayerZongActivity.class);
		} else {
			activity.showDownloadDialog(position, false);
		}
	}
}
