/*
 * Confirm action for downloading or re-downloading one item in JtbUnitActivity. It applies the
 * same points rules as the download-all dialog, but with a single cost instead of twice it.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class JtbDownloadConfirmDialog extends CommonDialogHelper {
	final JtbUnitActivity activity;
	private final boolean skipCheck;
	private final int item;
	JtbDownloadConfirmDialog(JtbUnitActivity activity, Context context, 
			boolean skipCheck, int item) {
		super(context);
		this.activity = activity;
		this.skipCheck = skipCheck;
		this.item = item;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		// skipCheck (a re-download) bypasses every points test. Otherwise a download needs enough
		// points, or a download count below requiredCount while book data is not ready. Anything
		// else opens the points page via message 5.
		if (skipCheck || activity.getPoints2() >= activity.pointsCost) {
			// skipCheck is also passed on to startDownload, so the re-download flag reaches the
			// download itself.
			activity.startDownload(item, activity.unitIndex, false, skipCheck);
		}
		else {
			if (activity.prefs.getInt(activity.prefKey, 0) < activity.requiredCount && 
					!JtbUnitActivity.isBookDataReady()) {
				activity.startDownload(item, activity.unitIndex, false, skipCheck);
			}
			else {
				activity.handler.sendEmptyMessage(5);
			}
		}
		// Cancelled on every branch once the action is chosen.
		dialog.cancel();
	}
}
