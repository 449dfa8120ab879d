/*
 * Runs the confirm action for the whole-book download offered by NjbDownloadAllClickListener,
 * reaching the activity through that listener.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class NjbDownloadAllConfirmDialog extends CommonDialogHelper{
	final NjbDownloadAllClickListener owner;
	NjbDownloadAllConfirmDialog(NjbDownloadAllClickListener owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		// A whole-book download needs at least twice pointsCost. Otherwise message 5 makes
		// NjbUnitHandler open PointsActivity.
		if (owner.activity.getPoints2() >= 2 * owner.activity.pointsCost) {
			// Starts from the playTag entry for the current unitIndex, with the batch flag true
			// and no forced refresh.
			owner.activity.startDownload(owner.activity.playTag[owner.activity.unitIndex], 
					owner.activity.unitIndex, true, false);
		}
		else {
			owner.activity.progressHandler.sendEmptyMessage(5);
		}
		// Cancelled on both branches, after the action.
		dialog.cancel();
	}
}
