/*
 * The confirm action for downloading one unit in UnitBooksActivity. It rebuilds termUrl for the
 * current term, then either starts the unit's download task in single-unit mode or posts message
 * 5.
 */
package com.dormerel.pephelp.books;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;
import com.dormerel.pephelp.common.Constants;

final class UnitBooksUnitDownloadDialog extends CommonDialogHelper {
	final UnitBooksActivity activity;
	/**
	 * Forwarded as the last argument of startDownloadTask. When it is true, the points check is
	 * bypassed.
	 */
	private final boolean redownload;
	private final int unitIndex;

	UnitBooksUnitDownloadDialog(UnitBooksActivity activity, Context context,
			boolean redownload, int unitIndex) {
		super(context);
		this.activity = activity;
		this.redownload = redownload;
		this.unitIndex = unitIndex;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		// activity.termIndex fills the term segment of the download base URL.
		activity.termUrl = Constants.serverUrl + Constants.book2012Path + "/term" + activity.termIndex;
		// 如果不是重新下载 && 金币不足&下载次数超限
		if (!redownload) {
			// Message 5 is sent when both conditions hold: points below the cost and the counter
			// at requiredCount or more. A redownload skips this check.
			if (activity.getPoints2() < activity.pointCost
					&& activity.prefs.getInt(activity.progressKey, 0) >= activity.requiredCount) {
				// Example: with pointCost 10, 8 points, requiredCount 3 and a stored count of 3,
				// the points page opens. A count of 2 would download anyway.
				activity.downloadHandler.sendEmptyMessage(5);
			} else {
				// redownload is always false here, so this call and the one below differ only in
				// that value.
				activity.startDownloadTask(activity.termUrl,
						unitIndex, activity.termIndex, false, redownload);
			}
		} else {
			activity.startDownloadTask(activity.termUrl, unitIndex,
					activity.termIndex, false, redownload);
		}
		dialog.cancel();
	}
}
