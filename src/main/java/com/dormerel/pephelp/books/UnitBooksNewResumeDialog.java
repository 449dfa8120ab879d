/*
 * Holds the position and mode of a failed run and, when confirmed, starts that same download
 * again.
 */
package com.dormerel.pephelp.books;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

/**
 * Confirm action of the resume dialog (showResumeDialog) for one unit or the whole term. The
 * stored flag is the failed run's downloadAll and goes in the third argument of startDownload, the
 * slot the retry in UnitBooksNewHandler fills with downloadAll.
 */
final class UnitBooksNewResumeDialog extends CommonDialogHelper {
    final UnitBooksActivityNew activity;
    /**
     * True when the failed run covered the whole term. In that case position is the unit count,
     * not a unit index.
     */
    private final boolean allUnits;
    private final int position;

    UnitBooksNewResumeDialog(UnitBooksActivityNew activity, Context context, int position, boolean allUnits) {
        super(context);
        this.activity = activity;
        this.position = position;
        this.allUnits = allUnits;
    }

    @Override
    public void onDialogAction(Dialog dialog) {
        // The dialog is cancelled before the download starts.
        dialog.cancel();
        // termIndex is read at confirm time rather than stored, so the retry uses the activity's
        // current term.
        this.activity.startDownload(this.position, this.activity.termIndex, this.allUnits, false);
    }
}
