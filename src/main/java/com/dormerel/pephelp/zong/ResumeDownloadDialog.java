/*
 * Confirm action that closes the dialog and then calls startDownload for the stored unit and all
 * flag on the current termIndex, always with false as the last argument.
 */
package com.dormerel.pephelp.zong;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

/**
 * On confirm, resumes the download of unit (or of the whole term when all is set).
 */
final class ResumeDownloadDialog extends CommonDialogHelper {

	final ZongUnitActivity activity;
	private final int unit;
	private final boolean all;

	ResumeDownloadDialog(ZongUnitActivity activity, Context context, int unit, boolean all) {
		super(context);
		this.activity = activity;
		this.unit = unit;
		this.all = all;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		dialog.cancel();
		activity.startDownload(unit, activity.termIndex, all, false);
	}
}
