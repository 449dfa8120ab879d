/*
 * Confirm action that closes the dialog and then calls startDownload. It passes the stored unit
 * index (or unit count), the activity's current term, the stored all-mode flag, and false for the
 * last argument.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

/**
 * Offered after an interrupted download. Confirming continues that unit, or the whole book, in the
 * current term.
 */
final class YiqiWysResumeDownloadDialog extends CommonDialogHelper {

	private final int unitIndex;
	private final boolean isAllMode;
	final YiqiWysUnitActivity activity;

	YiqiWysResumeDownloadDialog(YiqiWysUnitActivity unitActivity, Context context, int unitIndex, boolean isAllMode) {
		super(context);
		this.activity = unitActivity;
		this.unitIndex = unitIndex;
		this.isAllMode = isAllMode;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		dialog.cancel();
		activity.startDownload(unitIndex, activity.termIndex, isAllMode, false);
	}

}
