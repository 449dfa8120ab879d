/*
 * Click handler for the YiqiRjb download-all button. After the network and space checks, it resets
 * the downloaded-size and failure counters and computes the bytes still to fetch. It then shows a
 * confirmation dialog giving that size and whether the connection is wifi.
 * YiqiRjbDownloadAllConfirmDialog decides, from points, whether the download starts.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class YiqiRjbDownloadAllClickListener implements View.OnClickListener {

	final YiqiRjbUnitActivity activity;

	YiqiRjbDownloadAllClickListener(YiqiRjbUnitActivity unitActivity) {
		this.activity = unitActivity;
	}

	@Override
	public final void onClick(View view) {
		// The checks run in order: network first, then at least 30 MB of free space. Only after
		// both is the size dialog built.
		if (!activity.isNetworkConnected()) {
			activity.showToast("网络连接失败");
		} else if (!YiqiRjbUnitActivity.hasFreeSpaceMb(30)) {
			activity.showToast("存储卡空间不足");
		} else {
			CommonDialogHelper tmpDialog = new YiqiRjbDownloadAllConfirmDialog(this, activity.context);

			// The counters are reset before the dialog shows, so a download started from it begins
			// with clean progress and failure counts.
			activity.resetDownloadedSize();
			activity.resetFailedCount();

			// Remaining bytes are the total minus what is already downloaded. Both are summed from
			// the files here, and the result is cast to int for formatSize.
			activity.totalBytes = activity.getTotalSize() - activity.getTotalDownloadedSize();
			String msg = ("本册剩余单元文件总大小为：" + YiqiRjbUnitActivity.formatSize((int) activity.totalBytes));
			// The wifi check only chooses the message wording and doesn't stop a download on
			// mobile data.
			if (activity.isWifiConnected()) {
				msg += "。当前为wifi网络。";
			} else {
				msg += "。请留意手机流量。";
			}
			tmpDialog.showCommonDialog(msg, "下载", "取消", false, true);
		}
	}
}
