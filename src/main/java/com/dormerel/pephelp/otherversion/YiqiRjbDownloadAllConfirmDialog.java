/*
 * Confirm callback of the YiqiRjb download-all dialog. It starts a whole-term download through
 * startDownloadTask or posts message 5 to downloadHandler, based on the user's points, a stored
 * count and whether book data is ready.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class YiqiRjbDownloadAllConfirmDialog extends CommonDialogHelper {

	final YiqiRjbDownloadAllClickListener owner;

	YiqiRjbDownloadAllConfirmDialog(YiqiRjbDownloadAllClickListener owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		// Downloading the whole book needs at least twice spendCost in points. Below that, the
		// download still starts only while the prefKey count is under showThreshold and book data
		// isn't ready. Otherwise message 5 opens PointsActivity.
		if (owner.activity.getPoints2() < owner.activity.spendCost * 2) {
			// Example: with spendCost 10 and 15 points, 15 is below 20, so the count stored under
			// prefKey and isBookDataReady decide the outcome.
			if (owner.activity.prefs.getInt(owner.activity.prefKey, 0) < owner.activity.showThreshold) {
				// termUnitCounts[termIndex] is passed as the unit index, and YiqiRjbDownloadTask loops
				// over every unit below it.
				if (!YiqiRjbUnitActivity.isBookDataReady())
					owner.activity.startDownloadTask(owner.activity.termUnitCounts[owner.activity.termIndex],
							owner.activity.termIndex, true, false);
				else
					owner.activity.downloadHandler.sendEmptyMessage(5);
			} else {
				owner.activity.downloadHandler.sendEmptyMessage(5);
			}
		} else {
			// With enough points the download starts straight away, with no threshold or
			// data-ready check.
			owner.activity.startDownloadTask(owner.activity.termUnitCounts[owner.activity.termIndex],
					owner.activity.termIndex, true, false);
		}
		// The dialog is cancelled after the action on every branch.
		dialog.cancel();
	}
}
