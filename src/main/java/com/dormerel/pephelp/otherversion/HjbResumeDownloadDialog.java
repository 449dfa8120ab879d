/*
 * Confirmation dialog that stores a unit index and a download mode when it is built. When its
 * action fires, it passes them on to HjbUnitActivity.startDownload.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

/**
 * Prompt that closes itself and starts downloading unitIndex in the activity's current termIndex.
 * downloadAll goes through as the third argument, and the last argument is always false.
 */
final class HjbResumeDownloadDialog extends CommonDialogHelper {
    final HjbUnitActivity activity;
    private final boolean downloadAll;
    private final int unitIndex;

    HjbResumeDownloadDialog(HjbUnitActivity activity, Context context, int unitIndex, boolean downloadAll) {
        super(context);
        this.activity = activity;
        this.unitIndex = unitIndex;
        this.downloadAll = downloadAll;
    }

    @Override
    public final void onDialogAction(Dialog dialog) {
        dialog.cancel();
        // termIndex is read when the action fires, not when the dialog was built, so a term change
        // in between changes the target.
        this.activity.startDownload(this.unitIndex, this.activity.termIndex, this.downloadAll, false);
    }
}
