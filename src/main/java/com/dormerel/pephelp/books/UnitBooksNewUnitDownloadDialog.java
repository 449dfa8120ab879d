/*
 * Gates a single-unit download on UnitBooksActivityNew. When autoPlay is true or points reach
 * pointsCost, the unit downloads at once. Otherwise a stored count below freeLimit still allows it
 * if isBookDataReady returns false, and every remaining case posts message 5. The dialog is
 * cancelled on every path.
 */
package com.dormerel.pephelp.books;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

/**
 * Confirm action for one unit. Unlike UnitBooksNewResumeDialog, the constructor takes the flag
 * before the position.
 */
final class UnitBooksNewUnitDownloadDialog extends CommonDialogHelper {
    final UnitBooksActivityNew activity;
    /**
     * Filled from the constructor's force argument. When it is true, the points check is skipped
     * entirely.
     */
    private final boolean autoPlay;
    private final int position;

    UnitBooksNewUnitDownloadDialog(UnitBooksActivityNew activity, Context context, boolean force, int position) {
        super(context);
        this.activity = activity;
        this.autoPlay = force;
        this.position = position;
    }

    @Override
    public void onDialogAction(Dialog dialog) {
        // One unit needs only pointsCost, not twice it. For example, with pointsCost 10, 10 points
        // downloads directly while 9 falls through to the count check.
        boolean bookflag;
        // with too few points only a limited number of downloads is allowed, otherwise the points page opens
        if (!this.autoPlay && this.activity.getPoints2() < this.activity.pointsCost) {
            // A stored count of freeLimit or more sends message 5 without consulting
            // isBookDataReady.
            if (this.activity.prefs.getInt(this.activity.unitPrefKey, 0) < this.activity.freeLimit) {
                // Below the free limit, the download starts only if isBookDataReady is false. If
                // it is true, message 5 opens the points page.
                bookflag = UnitBooksActivityNew.isBookDataReady();
            } else {
                this.activity.handler.sendEmptyMessage(5);
                dialog.cancel();
                return;
            }
        } else {
            // false goes in the third argument and autoPlay in the fourth.
            this.activity.startDownload(this.position, this.activity.termIndex, false, this.autoPlay);
            dialog.cancel();
            return;
        }

        if (!bookflag) {
            // autoPlay is always false on this path, because a true value took the direct branch
            // above.
            this.activity.startDownload(this.position, this.activity.termIndex, false, this.autoPlay);
        } else {
            this.activity.handler.sendEmptyMessage(5);
        }
        dialog.cancel();

    }
}
