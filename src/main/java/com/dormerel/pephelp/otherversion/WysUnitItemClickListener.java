/*
 * Handles taps on Wys unit rows. A complete part opens PlayerWordsActivity with a Bundle holding
 * the term, unit, name, a fixed add value, the raw resource id and the audio path. Any other unit
 * goes to showDownloadPrompt.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dormerel.pephelp.common.Constants;

import java.io.File;

final class WysUnitItemClickListener implements AdapterView.OnItemClickListener {

	final WysUnitActivity activity;
	WysUnitItemClickListener(WysUnitActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// Only complete units open the player. Incomplete ones show the download prompt with
		// false.
		if (activity.isPartComplete(activity.termIndex, position)) {
			Bundle data = new Bundle();
			// The activity's termIndex travels as termIndexExtra, while the tapped row position
			// travels as unitIndexExtra.
			data.putInt(Constants.termIndexExtra, activity.termIndex);
			data.putInt(Constants.unitIndexExtra, position);
			data.putString(Constants.unitNameExtra, activity.unitNames[position]);
			// This screen always sends 300, whereas the Njb screen sends 200 under the same key.
			data.putInt(Constants.termAddValueExtra, 300);
			data.putInt(Constants.rawIdExtra, activity.getRawResId(position));
			// First tries the path with Constants.emptyString as suffix. If no file is there, it
			// uses the mp3 path without checking it exists. For example, term 1 and unit 3 give
			// storageDir + "1_3" + mp3Extension.
			String filePath = activity.storageDir + activity.termIndex + 
					"_" + position + Constants.emptyString;
			if (!(new File(filePath).exists())) {
				filePath = activity.storageDir + activity.termIndex + "_" + position + Constants.mp3Extension;
			}
			data.putString(Constants.filePathExtra, filePath);
			activity.startPage(data, PlayerWordsActivity.class);
		}
		else {
			activity.showDownloadPrompt(position, false);
		}
	}

	
}
