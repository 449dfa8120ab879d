package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

/**
 * Confirmation dialog for one unit. Confirming starts that unit's download in the current term and
 * passes autoStart through.
 */
final class YiqiRjbResumeDownloadDialog extends CommonDialogHelper {

	private final int unitIndex;
	private final boolean autoStart;
	final YiqiRjbUnitActivity activity;

	YiqiRjbResumeDownloadDialog(YiqiRjbUnitActivity unitActivity, Context context, int unitIndex, boolean nextPlay) {
		super(context);
		this.activity = unitActivity;
		this.unitIndex = unitIndex;
		this.autoStart = nextPlay;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		dialog.cancel();
		activity.startDownloadTask(unitIndex, activity.termIndex, autoStart, false);
	}

}
