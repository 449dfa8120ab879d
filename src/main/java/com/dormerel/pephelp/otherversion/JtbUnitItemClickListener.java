/*
 * Handles taps in the unit list. A downloaded unit opens JtbPlayerBooksActivity with term index,
 * unit index and unit name in the Bundle. Any other unit shows the download dialog with false, so
 * the unit is fetched first.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dormerel.pephelp.common.Constants;

final class JtbUnitItemClickListener implements AdapterView.OnItemClickListener {
	final JtbUnitActivity activity;

	JtbUnitItemClickListener(JtbUnitActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// 如果选择的单元已经下载，则直接打开单元
		if (activity.isTermDownloaded(activity.unitIndex, position)) {
			Bundle bundle = new Bundle();
			// The activity's unitIndex goes in as the term index, and the tapped position as the
			// unit index.
			bundle.putInt(Constants.termIndexExtra, activity.unitIndex);
			bundle.putInt(Constants.unitIndexExtra, position);
			bundle.putString(Constants.unitNameExtra,
					activity.unitNames[position]);
			activity.startPage(bundle, JtbPlayerBooksActivity.class);
		} else {
			activity.showDownloadDialog(position, false);
		}
	}
}
