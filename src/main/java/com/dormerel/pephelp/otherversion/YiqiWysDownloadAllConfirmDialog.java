/*
 * Confirm action for downloading the whole current term in YiqiWysUnitActivity: it starts the book
 * download or posts message 5, and then closes the dialog.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class YiqiWysDownloadAllConfirmDialog extends CommonDialogHelper {

	final YiqiWysDownloadAllClickListener owner;

	YiqiWysDownloadAllConfirmDialog(YiqiWysDownloadAllClickListener owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		// The whole book needs twice pointsCost; below that the free-download rule applies.
		// termCounts[termIndex] is passed as the unit index and YiqiWysDownloadTask loops below it.
		YiqiWysUnitActivity activity = owner.activity;
		if (activity.getPoints2() < activity.pointsCost * 2) {
			// When points are short, the download still runs if the count stored under prefKey is
			// under pointsThreshold and isBookDataReady() is false. If either condition fails,
			// message 5 is sent to the handler.
			if (activity.prefs.getInt(activity.prefKey, 0) < activity.pointsThreshold
					&& !YiqiWysUnitActivity.isBookDataReady()) {
				activity.startDownload(activity.termCounts[activity.termIndex], activity.termIndex, true, false);
			} else {
				activity.handler.sendEmptyMessage(5);
			}
		} else {
			activity.startDownload(activity.termCounts[activity.termIndex], activity.termIndex, true, false);
		}
		dialog.cancel();
	}
}
