/*
 * Confirm action of the download prompt in YiqiWysUnitActivity. It either starts downloading one
 * unit of the activity's current term, or it posts message 5, which YiqiWysUnitHandler handles by
 * opening PointsActivity. In both cases the dialog closes afterwards.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class YiqiWysDownloadConfirmDialog extends CommonDialogHelper {

	private final boolean isReDownload;
	private final int unitIndex;
	final YiqiWysUnitActivity activity;

	YiqiWysDownloadConfirmDialog(YiqiWysUnitActivity unitActivity, Context context, boolean isReDownload, int unitIndex) {
		super(context);
		this.activity = unitActivity;
		this.isReDownload = isReDownload;
		this.unitIndex = unitIndex;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		// A re-download is never charged, so points are checked only for a first download.
		if (!isReDownload && activity.getPoints2() < activity.pointsCost) {
			// A user who is short on points still gets the download when the stored count under
			// prefKey is below pointsThreshold and isBookDataReady() is false. Otherwise the
			// handler sends the user to the points page.
			if (activity.prefs.getInt(activity.prefKey, 0) < activity.pointsThreshold
					&& !YiqiWysUnitActivity.isBookDataReady()) {
				activity.startDownload(unitIndex, activity.termIndex, false, isReDownload);
			} else {
				activity.handler.sendEmptyMessage(5);
			}
		} else {
			activity.startDownload(unitIndex, activity.termIndex, false, isReDownload);
		}
		dialog.cancel();
	}
}
