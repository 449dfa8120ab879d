/*
 * Confirm callback that restarts an Njb download through startDownload, using the stored unit and
 * downloadAll flag.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

/**
 * On confirm, downloads unit for the current term. downloadAll is passed through, and the last
 * flag is always false.
 */
final class NjbResumeDownloadDialog extends CommonDialogHelper {

	final NjbUnitActivity activity;
	private final int unit;
	private final boolean downloadAll;
	NjbResumeDownloadDialog(NjbUnitActivity activity, Context context,
			int unit, boolean downloadAll) {
		super(context);
		this.activity = activity;
		this.unit = unit;
		this.downloadAll = downloadAll;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		// The dialog is cancelled before the download starts.
		dialog.cancel();
		// unitIndex is read when the user confirms, not when the dialog is built, so the term is
		// whichever one the activity holds at that moment.
		activity.startDownload(unit, activity.unitIndex, downloadAll, false);
	}
}
