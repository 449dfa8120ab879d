package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

/**
 * Confirm action for one unit. It closes the dialog, then starts that unit's download in the
 * current term with playAfter and the last flag false.
 */
final class JjbResumeDownloadDialog extends CommonDialogHelper {
	
	final JjbUnitActivity activity;
	
	private final int position;
	private final boolean playAfter;
	
	JjbResumeDownloadDialog(JjbUnitActivity activity, Context context, int position, boolean playAfter) {
		super(context);
		this.activity = activity;
		this.position = position;
		this.playAfter = playAfter;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		
		dialog.cancel();
		activity.startDownload(position, activity.termIndex, playAfter, false);
	}
}
