package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

/**
 * Confirm dialog for one unit. On confirm it closes itself and downloads index in the current
 * unitIndex.
 */
final class JtbResumeDownloadDialog extends CommonDialogHelper {

    private final int index;
    private final boolean autoStart;
	final JtbUnitActivity activity;

    JtbResumeDownloadDialog(JtbUnitActivity unitActivity, Context context, int newIndex, boolean autoStart) {
        super(context);
        this.activity = unitActivity;
        this.index = newIndex;
        this.autoStart = autoStart;
    }

    @Override
    public final void onDialogAction(Dialog dialog) {
        dialog.cancel();
        activity.startDownload(this.index, activity.unitIndex, this.autoStart, false);
    }
}
