/*
 * Handles the confirm action of the unlock dialog for one unit of WysUnitActivity. It either
 * starts that unit's download for the activity's current term or sends message 5 to the activity's
 * download handler, and cancels the dialog in both cases.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class UnlockUnitDialog extends CommonDialogHelper {
	final WysUnitActivity activity;
	private final boolean skipCheck;
	private final int unitIndex;
	UnlockUnitDialog(WysUnitActivity activity, Context context, 
			boolean skipCheck, int unitIndex) {
		super(context);
		this.activity = activity;
		this.skipCheck = skipCheck;
		this.unitIndex = unitIndex;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		if (skipCheck || activity.getPoints2() >= activity.pointsCost) {
			activity.startDownload(unitIndex, activity.termIndex, false, skipCheck);
		}
		else {
			// This branch runs only when the points check failed; a stored value below
			// pointsThreshold while book data is not ready still starts the download.
			if (activity.prefs.getInt(activity.pointsKey, 0) < activity.pointsThreshold && 
					!WysUnitActivity.isBookDataReady()) {
				activity.startDownload(unitIndex, activity.termIndex, false, skipCheck);
			}
			else {
				activity.downloadHandler.sendEmptyMessage(5);
			}
		}
		dialog.cancel();
	}
}
