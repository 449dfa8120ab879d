/*
 * Runs the confirm action for one unit's download in NjbUnitActivity. skipCheck both bypasses the
 * points tests and goes to startDownload as its last argument.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class NjbDownloadConfirmDialog extends CommonDialogHelper {
	final NjbUnitActivity activity;
	private final boolean skipCheck;
	private final int unit;
	NjbDownloadConfirmDialog(NjbUnitActivity activity, Context context, 
			boolean skipCheck, int unit) {
		super(context);
		this.activity = activity;
		this.skipCheck = skipCheck;
		this.unit = unit;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		// skipCheck bypasses every points test. Otherwise a download needs enough points, or
		// stored points below pointsThreshold while downloads are not locked. Anything else opens
		// the points page via message 5.
		if (skipCheck || activity.getPoints2() >= activity.pointsCost) {
			// The batch flag is false here, unlike in NjbDownloadAllConfirmDialog.
			activity.startDownload(unit, activity.unitIndex, false, skipCheck);
		}
		else {
			if (activity.prefs.getInt(activity.pointsKey, 0) < activity.pointsThreshold && 
					!NjbUnitActivity.isBookDataReady()) {
				// The same call as the first branch, so this path also passes skipCheck, which is
				// false here.
				activity.startDownload(unit, activity.unitIndex, false, skipCheck);
			}
			else {
				activity.progressHandler.sendEmptyMessage(5);
			}
		}
		dialog.cancel();
	}
}
