/*
 * Prepares the download-all confirmation for UnitBooksActivityNew. It checks the network and
 * storage, resets the activity's download counters and stores the still-missing byte count in
 * totalBytes. It then shows a UnitBooksNewDownloadAllDialog that reports that size. In
 * download-all mode UnitBooksNewDownloadRunnable sends totalBytes as its message-1 total, so the
 * figure set here becomes the progress total.
 */
package com.dormerel.pephelp.books;

import android.view.View;

import com.dormerel.pephelp.common.CommonDialogHelper;

/**
 * Download-all button. It needs a network connection and at least 30 MB free before it offers the
 * confirm dialog.
 */
final class UnitBooksNewDownloadAllListener implements View.OnClickListener {
    final UnitBooksActivityNew activity;

    UnitBooksNewDownloadAllListener(UnitBooksActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!this.activity.isNetworkConnected()) {
            this.activity.showToast("网络连接失败");
        } else if (!UnitBooksActivityNew.hasFreeSpaceMb(30)) {
            this.activity.showToast("存储卡空间不足");
        } else {
            // The dialog is created before the counters are reset, but it is shown only after
            // totalBytes has been set.
            CommonDialogHelper dialog = new UnitBooksNewDownloadAllDialog(this, this.activity.context);
            // Both counters are reset before sizing, so totalBytes counts only what is still missing.
            // For example, 5000 total minus 2000 downloaded gives 3000.
            this.activity.resetDownloadState();
            this.activity.resetFailureCount();
            this.activity.totalBytes = this.activity.getTotalSize() - this.activity.getTotalDownloadedSize();

            String message;
            // totalBytes is cast to int for formatSize. Only the suffix that follows depends on
            // the connection.
            String sizeText = "本册剩余单元文件总大小为：" + UnitBooksActivityNew.formatSize((int) this.activity.totalBytes);
            // The message ends with a wifi note or a mobile-data warning, depending on the
            // connection.
            if (this.activity.isWifiConnected()) {
                message = (new StringBuilder(String.valueOf(sizeText))).append("。当前为wifi网络。").toString();
            } else {
                message = (new StringBuilder(String.valueOf(sizeText))).append("。请留意手机流量。").toString();
            }
            // Only the confirm button starts a download. If the user cancels, the counters stay
            // reset and totalBytes keeps this value.
            dialog.showCommonDialog(message, "下载", "取消", false, true);
        }
    }
}
