/*
 * Confirm action of the dialog that resumes a failed download in YiqiRjbUnitActivity. It closes
 * the dialog and then restarts the task.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

/**
 * Offered after an interrupted download. Confirming continues that unit, or the whole book, in the
 * current term, passing wholeBook through.
 */
final class YiqiRjbResumeDownloadDialog extends CommonDialogHelper {

	private final int unitIndex;
	private final boolean wholeBook;
	final YiqiRjbUnitActivity activity;

	YiqiRjbResumeDownloadDialog(YiqiRjbUnitActivity unitActivity, Context context, int unitIndex, boolean wholeBook) {
		super(context);
		this.activity = unitActivity;
		this.unitIndex = unitIndex;
		this.wholeBook = wholeBook;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		dialog.cancel();
		// No points check is made here, and the last argument is always false, unlike the
		// single-unit confirm dialog, which passes its own flag.
		activity.startDownloadTask(unitIndex, activity.termIndex, wholeBook, false);
	}

}
