/*
 * Click handler for the Wys download-all button. After the network and space checks, it resets the
 * activity's download counters and computes the bytes still to fetch. It then shows a confirmation
 * dialog giving that size and saying whether the connection is wifi. WysDownloadAllConfirmDialog
 * starts the job if the user confirms.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class WysDownloadAllClickListener implements View.OnClickListener {
	final WysUnitActivity activity;
	WysDownloadAllClickListener(WysUnitActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The network check comes first. Only if it passes is 30 MB of free space required.
		if (!activity.isNetworkConnected()) {
			activity.showToast("网络连接失败");
		}
		else if (!WysUnitActivity.hasFreeSpaceMb(30)) {
			activity.showToast("存储空间不足");
		}
		else {
			CommonDialogHelper confirmDialog = new WysDownloadAllConfirmDialog(this, activity.context);
			// State is reset and refreshed before totalSize is computed, so the remaining size
			// excludes parts already downloaded.
			WysUnitActivity.resetDownloadedBytes(activity);
			WysUnitActivity.resetFailCount(activity);
			activity.totalSize = activity.getTotalSize() - activity.getDownloadedTotal();
			// totalSize is cast to int for formatSize.
			String msg = "本册剩余单元文件总大小为：" + WysUnitActivity.formatSize((int)activity.totalSize);
			// The wifi check only chooses the message wording and doesn't stop a download on
			// mobile data.
			if (activity.isWifiConnected()) {
				msg += "。" + "当前为wifi网络。";
			}
			else {
				msg += "。" + "请留意手机流量。";
			}
			confirmDialog.showCommonDialog(msg, "下载", "取消", false, true);
		}
	}
	
}
