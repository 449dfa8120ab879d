/*
 * Confirm callback that restarts a Wys download through startDownload, using the stored unitIndex
 * and downloadAll flag.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

/**
 * On confirm, downloads unitIndex for the current term. downloadAll is passed through, and the last
 * flag is always false.
 */
final class WysResumeDownloadDialog extends CommonDialogHelper {

	final WysUnitActivity activity;
	private final int unitIndex;
	private final boolean downloadAll;
	WysResumeDownloadDialog(WysUnitActivity activity, Context context,
			int unitIndex, boolean downloadAll) {
		super(context);
		this.activity = activity;
		this.unitIndex = unitIndex;
		this.downloadAll = downloadAll;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		// The dialog is cancelled before the download starts.
		dialog.cancel();
		// termIndex is read when the user confirms, not when the dialog is built, so the download
		// uses whichever term the activity holds at that moment.
		activity.startDownload(unitIndex, activity.termIndex, downloadAll, false);
	}
}
