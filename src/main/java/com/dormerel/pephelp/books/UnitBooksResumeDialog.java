/*
 * The retry action for UnitBooksActivity. It remembers which position and mode failed and, when
 * confirmed, repeats that download with false in the last argument.
 */
package com.dormerel.pephelp.books;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;
import com.dormerel.pephelp.common.Constants;

/**
 * On confirm, builds the term URL from serverUrl, book2012Path and "/term" plus termIndex
 * (termIndex 2 ends in "/term2"). It then starts the download for the given position.
 */
final class UnitBooksResumeDialog extends CommonDialogHelper {
    UnitBooksResumeDialog(UnitBooksActivity activity, Context context,
            int position, boolean allUnits) {
        super(context);
        this.activity = activity;
        this.position = position;
        this.allUnits = allUnits;
    }

    public final void onDialogAction(Dialog dialog) {
        // The dialog is closed first, so it is gone before termUrl is rebuilt and the task starts.
        dialog.cancel();

        activity.termUrl = Constants.serverUrl + Constants.book2012Path
                + "/term" + activity.termIndex;
        // allUnits is forwarded unchanged, so a whole-term failure is retried as a whole-term
        // download.
        activity.startDownloadTask(activity.termUrl, position,
                activity.termIndex, allUnits, false);
    }

    final UnitBooksActivity activity;
    /**
     * Passed back as the second argument of startDownloadTask.
     */
    private final int position;
    private final boolean allUnits;
}
