/*
 * Turns download and navigation messages into UI work on UnitBooksActivityNew. It shows and
 * updates progressTracker, opens the points page, and refreshes the list and the download-all
 * button. After a run it decides whether to report success, retry once, or offer a resume dialog.
 * It shares downloadedBytes, failureCount and failedRuns with the download code, so the worker
 * must update those fields before it sends the matching message.
 */
package com.dormerel.pephelp.books;

import android.os.Handler;
import android.os.Message;

import com.dormerel.pephelp.more.PointsActivity;

/**
 * Message codes: 1 download start, 2 size known, 5 open points page, 11 refresh the download-all
 * button, 13 download finished. UnitBooksNewDownloadRunnable sends 1 and 13.
 */
final class UnitBooksNewHandler extends Handler {
    final UnitBooksActivityNew activity;

    UnitBooksNewHandler(UnitBooksActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1:
                // Message 1 is ignored while the tracker is already showing, so a repeated start
                // message leaves the current total and progress untouched.
                if (!this.activity.progressTracker.isShowing()) {
                    if (message.obj != null) {
                        // obj is parsed from its text as an int, so the value sent must fit int
                        // range.
                        this.activity.progressTracker.setTotalSize(Integer.valueOf(message.obj.toString()).intValue());
                    }
                    if (this.activity.progressTracker == null) {
                        return;
                    }
                    // Progress starts at downloadedBytes, or 0 when nothing has been counted yet.
                    if (this.activity.downloadedBytes == 0) {
                        this.activity.progressTracker.updateProgress(0);
                    } else {
                        this.activity.progressTracker.updateProgress(this.activity.downloadedBytes);
                    }
                    // The tip is set before show(), so the tracker opens with the connecting text.
                    this.activity.progressTracker.setTipText("服务器连接中，请稍候...");
                    this.activity.progressTracker.show();
                    return;
                }
                return;
            case 2:
                // A message 2 with a null obj changes nothing.
                if (message.obj != null) {
                    // obj holds the bytes downloaded so far as text and becomes the progress.
                    this.activity.progressTracker.updateProgress(Integer.valueOf(message.obj.toString()).intValue());
                    // The tip changes from the connecting text to the downloading text on the
                    // first size update.
                    this.activity.progressTracker.setTipText("文件下载中，请稍候...");
                    return;
                }
                return;
            case 5:
                // The points page is opened without a bundle.
                this.activity.startPage(null, PointsActivity.class);
                return;
            case 11:
                // Message 11 only refreshes the button, which the end of every message 13 also
                // does.
                this.activity.updateDownloadAllButton();
                return;
            // arg1 is the position and obj the downloadAll flag, both set by
            // UnitBooksNewDownloadRunnable.
            case 13:
                // failureCount is read here, after the worker has finished, so it covers every
                // part of the run.
                if (this.activity.failureCount == 0) {
                    this.activity.refreshList();
                    this.activity.showToast("下载成功");
                } else {
                    this.activity.failedRuns++;
                    // A failure is retried once with the same arguments. The first failure takes
                    // failedRuns from 0 to 1 and retries. The second takes it to 2, shows the
                    // failure dialog and resets it to 0.
                    if (this.activity.failedRuns > 1) {
                        this.activity.refreshList();
                        // The resume dialog gets the same position and flag, so confirming it
                        // repeats the failed request with false as the fourth argument.
                        this.activity.showResumeDialog(message.arg1, Boolean.valueOf(message.obj.toString()).booleanValue());
                        this.activity.failedRuns = 0;
                    } else {
                        // The retry reuses arg1 and the downloadAll flag, and always passes false
                        // as the fourth argument.
                        this.activity.startDownload(message.arg1, this.activity.termIndex, Boolean.valueOf(message.obj.toString()).booleanValue(), false);
                    }
                }
                // These two run for every outcome, after any retry or dialog has been requested.
                this.activity.updateDownloadAllButton();
                this.activity.resetFailureCount();
                return;
            default:
                return;
        }
    }
}
