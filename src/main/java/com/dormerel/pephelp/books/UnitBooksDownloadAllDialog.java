/*
 * The confirm action for the download-all dialog of UnitBooksActivity. It rebuilds the activity's
 * termUrl for the current term, then either posts message 5 to downloadHandler or starts a
 * whole-term download task. It reads and writes all of its state on the activity, which it reaches
 * through the listener that created it.
 */
package com.dormerel.pephelp.books;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;
import com.dormerel.pephelp.common.Constants;

final class UnitBooksDownloadAllDialog extends CommonDialogHelper {
    UnitBooksDownloadAllDialog(UnitBooksDownloadAllListener listener,
            Context context) {
        super(context);
        owner = listener;
    }

    public final void onDialogAction(Dialog dialog) {
        // termUrl is rebuilt on every confirm, so it follows the current termIndex. For example,
        // termIndex 1 makes the URL end in "/term1".
        owner.activity.termUrl = Constants.serverUrl
                + Constants.book2012Path + "/term"
                + owner.activity.termIndex;

        // Opens the points screen only when points are below twice pointCost and the saved
        // progress count has reached requiredCount. Otherwise it downloads this unit's termCounts
        // entry with auto-play on.
        if (owner.activity.getPoints2() < owner.activity.pointCost * 2
                && owner.activity.prefs.getInt(owner.activity.progressKey, 0) >= owner.activity.requiredCount) {
            owner.activity.downloadHandler.sendEmptyMessage(5);
        } else {
            // This makes the same call as UnitBooksUnitDownloadDialog, but passes
            // termCounts[termIndex] and true where that dialog passes a unit index and false.
            owner.activity.startDownloadTask(owner.activity.termUrl,
                    owner.activity.termCounts[owner.activity.termIndex],
                    owner.activity.termIndex, true, false);
        }

        // The dialog is closed only after the download or message has been dispatched.
        dialog.cancel();
    }

    /**
     * The listener gives access to the activity's points, prefs, handler and download entry point.
     */
    final UnitBooksDownloadAllListener owner;
}
