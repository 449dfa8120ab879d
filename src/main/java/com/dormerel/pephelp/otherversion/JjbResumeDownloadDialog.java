/*
 * Provides the confirm action of a CommonDialogHelper dialog that restarts one unit's download in
 * JjbUnitActivity.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

/**
 * Confirm action for one unit. It closes the dialog, then starts that unit's download in the
 * current term with downloadAll and the last flag false.
 */
final class JjbResumeDownloadDialog extends CommonDialogHelper {
	
	final JjbUnitActivity activity;
	
	private final int unitIndex;
	private final boolean downloadAll;
	
	JjbResumeDownloadDialog(JjbUnitActivity activity, Context context, int unitIndex, boolean downloadAll) {
		super(context);
		this.activity = activity;
		this.unitIndex = unitIndex;
		this.downloadAll = downloadAll;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		
		dialog.cancel();
		// termIndex is read from the activity when the user confirms, not when the dialog was
		// built. If the term changes in between, the download uses the new term.
		activity.startDownload(unitIndex, activity.termIndex, downloadAll, false);
	}
}
