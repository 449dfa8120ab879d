/*
 * Receives HjbUnitActivity's download messages on the handler's thread. Message 1 opens the
 * progress dialog, 2 updates it, 5 opens the points page, 11 refreshes the download-all button and
 * 13 closes out a download attempt. Download tasks post these codes, so all progress and result
 * handling happens here rather than in the task.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Handler;
import android.os.Message;

import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.more.PointsActivity;

final class HjbUnitHandler extends Handler {
    final HjbUnitActivity activity;

    HjbUnitHandler(HjbUnitActivity activity) {
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Message 1 opens the progress dialog only if it is not already showing. obj, when
            // present, is the total as a decimal string. A nonzero downloadedBytes starts the bar
            // there instead of at 0.
            case 1:
                if (!this.activity.progressHelper.isShowing()) {
                    if (msg.obj != null) {
                        // Integer.valueOf on the string form needs a plain integer; a non-numeric
                        // value or one past Integer.MAX_VALUE throws.
                        this.activity.progressHelper.setTotalSize(Integer.valueOf(msg.obj.toString()).intValue());
                    }
                    if (this.activity.progressHelper != null) {
                        if (this.activity.downloadedBytes == 0) {
                            this.activity.progressHelper.updateProgress(0);
                        } else {
                            this.activity.progressHelper.updateProgress(this.activity.downloadedBytes);
                        }
                        this.activity.progressHelper.setTipText("服务器连接中，请稍候...");
                        this.activity.progressHelper.show();
                    }
                }
                break;
            case 2:
                // obj is the current progress as a decimal string; without it nothing changes.
                if (msg.obj != null) {
                    this.activity.progressHelper.updateProgress(Integer.valueOf(msg.obj.toString()).intValue());
                    this.activity.progressHelper.setTipText("文件下载中，请稍候...");
                }
                break;
            case 5:
                // Opens the points page with no extras.
                this.activity.startPage(null, PointsActivity.class);
                break;
            case 11:
                this.activity.updateDownloadAllButton();
                break;
            case 13:
                // Message 13 ends a download attempt. On failure, retryCount counts retries: from 0
                // to 1 it switches the server IP and retries the unit in msg.arg1. From 1 to 2 it
                // shows the failure dialog and resets to 0. msg.obj is read as a "true"/"false"
                // string.
                if (this.activity.failedCount == 0) {
                    this.activity.refreshList();
                    this.activity.showToast("下载成功");
                    this.activity.retryCount = 0;
                } else {
                    this.activity.retryCount = this.activity.retryCount + 1;
                    // The server IP is toggled on every failure, including the one that gives up,
                    // so the next attempt starts from the toggled address.
                    CommonUtils.toggleServerIp(this.activity.context);
                    if (this.activity.retryCount > 1) {
                        this.activity.refreshList();
                        this.activity.showResumeDialog(msg.arg1, Boolean.valueOf(msg.obj.toString()));
                        this.activity.retryCount = 0;
                    } else {
                        // The retry always passes false as the last argument, even when the failed
                        // run was a re-download.
                        this.activity.startDownload(msg.arg1, this.activity.termIndex, Boolean.valueOf(msg.obj.toString()).booleanValue(), false);
                    }
                }
                // Runs after success and failure alike.
                this.activity.updateDownloadAllButton();
                // Clearing failedCount here and again at task start keeps one attempt's failures
                // from counting against the next.
                this.activity.resetFailedCount();
                break;
            default:
                break;
        }
    }
}
