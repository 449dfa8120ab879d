/*
 * On a download-all tap, checks the network and free storage first. It then prepares the
 * activity's counters and total size and shows a confirmation dialog, whose confirm action is
 * handled by JtbDownloadAllConfirmDialog.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;

import com.dormerel.pephelp.common.CommonDialogHelper;

/**
 * Download-all button. It needs a network connection and at least 30 MB free before asking.
 */
final class JtbDownloadAllClickListener implements View.OnClickListener {

    final JtbUnitActivity activity;

    JtbDownloadAllClickListener(JtbUnitActivity activity) {
    	this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The checks run in order, so without a network the storage check is never reached and
        // only the first failing reason is shown.
        if (!activity.isNetworkConnected()) {
            activity.showToast("网络连接失败");
        } else if (!JtbUnitActivity.hasFreeSpaceMb(30)) {
            activity.showToast("存储卡空间不足");
        } else {
            CommonDialogHelper dialog = new JtbDownloadAllConfirmDialog(this, activity.context);
            // The counters are cleared before the dialog appears, so they stay reset even if the
            // user then cancels.
            activity.resetDownloadedBytes();
            activity.resetFailedCount();
            // The remaining size, total minus already downloaded, is recomputed on each click. It
            // is shown in the dialog, and the warning wording depends on whether wifi is
            // connected.
            activity.totalSize = activity.getTotalSize() - activity.getDownloadedTotal();
            String warning = "本册剩余单元文件总大小为："
            		+ JtbUnitActivity.formatSize((int) activity.totalSize);
            dialog.showCommonDialog(activity.isWifiConnected() ? warning + "。当前为wifi网络。" : warning + "。请留意手机流量。", "下载", "取消", false, true);
        }
    }
}
