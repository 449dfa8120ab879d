/*
 * Handles taps on the unit list. A unit whose files are complete opens in PlayerBooksActivity with
 * its term index, unit index and name; otherwise the activity shows the download dialog for it.
 */
package com.dormerel.pephelp.books;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dormerel.pephelp.common.Constants;

final class UnitBooksItemClickListener implements AdapterView.OnItemClickListener {
	final UnitBooksActivity activity;

	UnitBooksItemClickListener(UnitBooksActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int unitIndex, long id) {
		// 如果选择的单元已经下载，则直接打开单元
		if (activity.isUnitDownloaded(activity.termIndex, unitIndex)) {
			Bundle bundle = new Bundle();
			bundle.putInt(Constants.termIndexExtra, activity.termIndex);
			bundle.putInt(Constants.unitIndexExtra, unitIndex);
			bundle.putString(Constants.unitNameExtra,
					activity.unitNames[unitIndex]);
			activity.startPage(bundle, PlayerBooksActivity.class);
		} else {
			activity.showDownloadDialog(unitIndex, false);
		}
	}
}
