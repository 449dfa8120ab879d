/*
 * The worker body for UnitBooksActivityNew downloads. It clears failureCount, posts message 1 with
 * the size total to the activity's handler, and downloads through downloadUnitFiles. It then posts
 * message 13 so the handler can judge the run by failureCount. The reset comes first so that the
 * handler's check after 13 covers only this run.
 */
package com.dormerel.pephelp.books;

import android.os.Message;

/**
 * Background download run. It sends code 1 before downloading, then code 13 carrying position and
 * downloadAll.
 */
final class UnitBooksNewDownloadRunnable implements Runnable {
    final UnitBooksActivityNew activity;
    /**
     * force is read only in single-unit mode.
     */
    private boolean force;
    private boolean downloadAll;
    private int position;
    private int termIndex;

    public UnitBooksNewDownloadRunnable(UnitBooksActivityNew activity, int position, int termIndex, boolean downloadAll, boolean force) {
        this.activity = activity;
        this.position = position;
        this.downloadAll = downloadAll;
        this.termIndex = termIndex;
        this.force = force;
    }

    @Override
    public void run() {
        this.activity.resetFailureCount();
        Message message = new Message();
        message.what = 1;
        // In download-all mode, position is an exclusive upper bound, and each unit below it not
        // yet downloaded is fetched with force off. Otherwise only position is fetched, sized
        // from unitSizes[termIndex][position].
        if (this.downloadAll) {
            // The total is not measured here. It is whatever value UnitBooksNewDownloadAllListener
            // last stored in totalBytes.
            message.obj = this.activity.totalBytes;
            this.activity.handler.sendMessage(message);
            for (int i = 0; i < this.position; i++) {
                // Example: with position 4 and units 0 and 2 already done, only units 1 and 3 are
                // fetched.
                if (!this.activity.isUnitDownloaded(this.termIndex, i)) {
                    this.activity.downloadUnitFiles(i, false);
                }
            }
        } else {
            message.obj = this.activity.unitSizes[this.termIndex][this.position];
            this.activity.handler.sendMessage(message);
            this.activity.downloadUnitFiles(this.position, this.force);
        }
        // Sent once the downloads return. The handler checks failureCount to tell success from
        // failure.
        Message doneMessage = new Message();
        doneMessage.what = 13;
        // The retry in UnitBooksNewHandler passes arg1 back to startDownload. In download-all mode
        // arg1 must therefore stay the unit count, not a unit index.
        doneMessage.arg1 = this.position;
        doneMessage.obj = this.downloadAll;
        this.activity.handler.sendMessage(doneMessage);
    }
}
