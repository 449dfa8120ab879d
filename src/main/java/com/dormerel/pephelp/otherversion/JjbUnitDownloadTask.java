/*
 * Runs one download request off the main thread. The request is either a single unit, optionally
 * re-downloaded, or every unit of a term. The activity's failure count is reset first, so the
 * count seen with the final message covers only this run. Progress and completion reach the UI
 * only through messages posted to the activity's handler.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Message;

/**
 * Downloads units on a background thread and reports through the activity's handler. It first
 * sends what=1 with the expected size, then what=13 when the work is done.
 */
final class JjbUnitDownloadTask implements Runnable {

    final JjbUnitActivity activity;
    private int index;
    private boolean batch;
    private int termIndex;
    private boolean redownload;

    public JjbUnitDownloadTask(JjbUnitActivity activity, int unitIndex, int termIndex, boolean wholeTerm, boolean redownload) {
        this.activity = activity;
        this.index = unitIndex;
        this.batch = wholeTerm;
        this.termIndex = termIndex;
        this.redownload = redownload;
    }

    @Override
    public final void run() {
        JjbUnitActivity.resetFailedCount(activity);
        Message progressMessage = new Message();
        progressMessage.what = 1;
        if (this.batch) {
            // Batch mode reports activity.totalSize. Single mode reports that unit's entry in
            // unitSizes, indexed by term and then by unit.
            progressMessage.obj = activity.totalSize;
            activity.messageHandler.sendMessage(progressMessage);
            // In batch mode, index is the number of units to go through. Units already on disk for
            // this term are skipped, so a rerun fetches only the rest.
            for(int i = 0; i < this.index; ++i) {
                if(!activity.isUnitDownloaded(this.termIndex, i)) {
                    // Batch downloads pass false, so no unit is forced to download again here.
                    activity.downloadUnit(i, false);
                }
            }
        } else {
            progressMessage.obj = activity.unitSizes[this.termIndex][this.index];
            activity.messageHandler.sendMessage(progressMessage);
            activity.downloadUnit(this.index, this.redownload);
        }
        Message messageComplete = new Message();
        messageComplete.what = 13;
        // Sends back the same index and mode so the receiver can act on this exact request.
        messageComplete.arg1 = this.index;
        messageComplete.obj = this.batch;
        activity.messageHandler.sendMessage(messageComplete);
    }
}
