/*
 * Confirm dialog built on CommonDialogHelper. Its action restarts a download for index with the
 * batch flag given at construction, and always with forceRefresh false.
 */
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
    private final boolean downloadAll;
	final JtbUnitActivity activity;

    JtbResumeDownloadDialog(JtbUnitActivity activity, Context context, int index, boolean downloadAll) {
        super(context);
        this.activity = activity;
        this.index = index;
        this.downloadAll = downloadAll;
    }

    @Override
    public final void onDialogAction(Dialog dialog) {
        dialog.cancel();
        // unitIndex is read at confirm time and not stored, so the download uses whichever term is
        // current when the user confirms.
        activity.startDownload(this.index, activity.unitIndex, this.downloadAll, false);
    }
}
