/*
 * Confirm action of the single-unit download dialog in YiqiRjbUnitActivity. On confirm it either
 * calls startDownloadTask for the chosen unit in the activity's current term or posts message 5 to
 * downloadHandler, and then it closes the dialog.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class YiqiRjbDownloadConfirmDialog extends CommonDialogHelper {

	private final boolean autoPlay;
	private final int unitIndex;
	final YiqiRjbUnitActivity activity;

	YiqiRjbDownloadConfirmDialog(YiqiRjbUnitActivity unitActivity, Context context, boolean overwrite, int unitIndex) {
		super(context);
		this.activity = unitActivity;
		// The constructor's overwrite argument is stored as autoPlay and is passed on as the last
		// argument of startDownloadTask.
		this.autoPlay = overwrite;
		this.unitIndex = unitIndex;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		// Points are checked only when autoPlay is false, so an auto-play request always starts
		// the download. A single unit needs spendCost, not twice it.
		if (!autoPlay && activity.getPoints2() < activity.spendCost) {
			// When points are short, the download still starts if the count stored under prefKey
			// is below showThreshold and isBookDataReady() is false. Otherwise message 5 is sent.
			if (activity.prefs.getInt(activity.prefKey, 0) < activity.showThreshold) {
				if (!YiqiRjbUnitActivity.isBookDataReady())
					activity.startDownloadTask(unitIndex, activity.termIndex, false, autoPlay);
				else
					activity.downloadHandler.sendEmptyMessage(5);
			} else {
				activity.downloadHandler.sendEmptyMessage(5);
			}
		} else {
			activity.startDownloadTask(unitIndex, activity.termIndex, false, autoPlay);
		}
		dialog.cancel();
	}
}
