/*
 * Confirm action of the download-all dialog: with at least twice pointsCost in points it starts a
 * download of the current term with the all flag set, otherwise it posts message 5 to the
 * activity's handler; the dialog closes either way.
 */
package com.dormerel.pephelp.zong;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class DownloadConfirmDialog extends CommonDialogHelper {

	final DownloadAllClickListener parent;

	DownloadConfirmDialog(DownloadAllClickListener listener, Context context) {
		super(context);
		parent = listener;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		int availablePoints = parent.activity.getPoints2();

		if (availablePoints >= 2 * parent.activity.pointsCost) {
			parent.activity.startDownload(parent.activity.termCounts[parent.activity.termIndex], parent.activity.termIndex,
					true, false);
		} else {
			parent.activity.handler.sendEmptyMessage(5);
		}

		dialog.cancel();

	}
}
