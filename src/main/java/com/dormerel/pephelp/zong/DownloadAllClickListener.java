/*
 * Handles a tap on the download-all button: without network or with less than 30 MB free it only
 * shows a toast; otherwise it shows a confirmation dialog whose confirm action is
 * DownloadConfirmDialog.
 */
package com.dormerel.pephelp.zong;

import android.view.View;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class DownloadAllClickListener implements View.OnClickListener {

	final ZongUnitActivity activity;

	DownloadAllClickListener(ZongUnitActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {

		if (!activity.isNetworkConnected()) {
			activity.showToast("网络连接失败");
			return;
		}
		if (!ZongUnitActivity.hasFreeSpaceMb(30)) {
			activity.showToast("存储空间不足");
			return;
		}
		CommonDialogHelper commonDialogHelper = new DownloadConfirmDialog(DownloadAllClickListener.this, activity.context);

		// Counters start from zero here, before confirmation, because progress for the whole term
		// is measured against remainingSize, the term's expected total minus what is already on
		// disk.
		activity.downloadedBytes = 0;
		activity.failCount = 0;
		activity.remainingSize = activity.getTotalSize() - activity.getDownloadedTotal();

		String promptTxt = "本册剩余单元文件总大小为："
				+ ZongUnitActivity.formatSize((int) activity.remainingSize);
		if (activity.isWifiConnected()) {
			promptTxt += "。当前为wifi网络。";
		} else {
			promptTxt += "。请留意手机流量。";
		}

		commonDialogHelper.showCommonDialog(promptTxt, "下载", "取消", false, true);

	}
}
