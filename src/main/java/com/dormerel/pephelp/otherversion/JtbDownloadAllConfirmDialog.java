/*
 * Confirm action of the download-all dialog. It uses the activity's points, a stored count and the
 * book data state to decide whether to start downloading the whole set or send the user to the
 * points page.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class JtbDownloadAllConfirmDialog extends CommonDialogHelper {

	/**
	 * Reached through owner.activity, so this dialog acts on the same JtbUnitActivity as the
	 * button that opened it.
	 */
	final JtbDownloadAllClickListener owner;

    JtbDownloadAllConfirmDialog(JtbDownloadAllClickListener unitDownloadClickListener, Context context) {
        super(context);
        owner = unitDownloadClickListener;
    }

    @Override
    public final void onDialogAction(Dialog dialog) {
        // The download starts when points are at least twice pointsCost. Otherwise it starts only
        // if the stored count is below threshold and book data is not ready. Every other case
        // sends message 5, which opens the points page.
        if (owner.activity.getPoints2() < owner.activity.pointsCost * 2) {
            // A missing preference reads as 0, so on first use, with requiredCount above 0, this
            // test passes.
            if(owner.activity.prefs.getInt(owner.activity.prefKey, 0) < owner.activity.requiredCount) {
                if (!JtbUnitActivity.isBookDataReady()) {
                	// termCounts[unitIndex] is passed as the first argument with the flag set to
                	// true.
                	owner.activity.startDownload(owner.activity.termCounts[owner.activity.unitIndex], owner.activity.unitIndex, true,false);
                } else {
                    owner.activity.handler.sendEmptyMessage(5);
                }
            } else {
                owner.activity.handler.sendEmptyMessage(5);
            }
        } else {
        	owner.activity.startDownload(owner.activity.termCounts[owner.activity.unitIndex], owner.activity.unitIndex, true,false);
        }
        // The dialog is cancelled on every path, after either the download starts or message 5 is
        // sent.
        dialog.cancel();
    }
}
