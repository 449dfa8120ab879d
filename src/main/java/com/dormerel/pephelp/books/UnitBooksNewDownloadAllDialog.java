/*
 * Decides on confirm whether a whole-term download of UnitBooksActivityNew may start. With at
 * least twice pointsCost it downloads at once. Below that, a saved unitPrefKey count under
 * freeLimit still downloads when isBookDataReady returns false. Every other case posts message 5.
 * Each branch cancels the dialog before it leaves.
 */
package com.dormerel.pephelp.books;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

/**
 * Confirm action for downloading every unit of the current term.
 */
final class UnitBooksNewDownloadAllDialog extends CommonDialogHelper {
    /**
     * The listener that opened the dialog. Its activity field holds the points, prefs, handler and
     * term data.
     */
    final UnitBooksNewDownloadAllListener listener;

    UnitBooksNewDownloadAllDialog(UnitBooksNewDownloadAllListener listener, Context context) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onDialogAction(Dialog dialog) {
        // bookflag is assigned only on the free-limit path. The other two cases return early, so
        // it is always set by the time it is read below.
        boolean bookflag;
        // with too few points only a limited number of downloads is allowed, otherwise the points page opens
        if (this.listener.activity.getPoints2() < this.listener.activity.pointsCost * 2) {
            // Example: with freeLimit 3, a stored count of 2 goes on to the isBookDataReady check,
            // while a count of 3 sends message 5.
            if (this.listener.activity.prefs.getInt(this.listener.activity.unitPrefKey, 0) < this.listener.activity.freeLimit) {
                // The download starts only when isBookDataReady returns false. True sends message
                // 5, which opens the points page.
                bookflag = UnitBooksActivityNew.isBookDataReady();
            } else {
                this.listener.activity.handler.sendEmptyMessage(5);
                // The dialog is cancelled before the early return, so the points path does not
                // leave it open.
                dialog.cancel();
                return;
            }
        } else {
            // termCounts[termIndex] is the first argument. In download-all mode
            // UnitBooksNewDownloadRunnable loops over every position below it.
            this.listener.activity.startDownload(this.listener.activity.termCounts[this.listener.activity.termIndex], this.listener.activity.termIndex, true, false);
            dialog.cancel();
            return;
        }

        if (!bookflag) {
            // This is the same call as on the points path, so a free download-all covers exactly
            // the same units.
            this.listener.activity.startDownload(this.listener.activity.termCounts[this.listener.activity.termIndex], this.listener.activity.termIndex, true, false);
        } else {
            this.listener.activity.handler.sendEmptyMessage(5);
        }

        dialog.cancel();

    }
}
