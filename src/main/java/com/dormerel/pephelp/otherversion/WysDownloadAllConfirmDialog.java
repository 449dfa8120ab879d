/*
 * Confirm callback of the Wys download-all dialog, which either starts a whole-term download or
 * sends the user to earn points.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class WysDownloadAllConfirmDialog extends CommonDialogHelper{
	final WysDownloadAllClickListener owner;
	WysDownloadAllConfirmDialog(WysDownloadAllClickListener owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		// A whole-book download needs at least twice pointsCost. Otherwise message 5 makes
		// WysUnitHandler open PointsActivity.
		if (owner.activity.getPoints2() >= 2 * owner.activity.pointsCost) {
			// unitCounts[termIndex] becomes the position in WysDownloadTask, which downloads every
			// incomplete unit below it, so the whole term is covered.
			owner.activity.startDownload(owner.activity.unitCounts[owner.activity.termIndex], 
					owner.activity.termIndex, true, false);
		}
		else {
			owner.activity.downloadHandler.sendEmptyMessage(5);
		}
		// Cancelled on both branches, after the action.
		dialog.cancel();
	}
}
