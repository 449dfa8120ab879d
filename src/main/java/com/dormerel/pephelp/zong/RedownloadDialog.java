/*
 * Confirm action of the download prompt for one unit. It either starts the download or sends
 * message 5 to open the points page, and always closes the dialog afterwards.
 */
package com.dormerel.pephelp.zong;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class RedownloadDialog extends CommonDialogHelper {

	final ZongUnitActivity activity;
	private final boolean redownload;
	private final int unit;

	RedownloadDialog(ZongUnitActivity activity, Context context, boolean redownload, int unit) {
		super(context);
		this.activity = activity;
		this.redownload = redownload;
		this.unit = unit;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		// A redownload skips the points check; otherwise one unit needs pointsCost points, and
		// short points open the points page. The dialog always closes.
		if (redownload || activity.getPoints2() >= activity.pointsCost) {
			activity.startDownload(unit, activity.termIndex, false, redownload);
		} else if (activity.prefs.getInt(activity.pointsKey, 0) >= activity.threshold) {
			activity.handler.sendEmptyMessage(5);
		} else if (ZongUnitActivity.isBookDataReady()) {
			activity.handler.sendEmptyMessage(5);
		} else {
			activity.startDownload(unit, activity.termIndex, false, redownload);
		}
		dialog.cancel();
	}
}
