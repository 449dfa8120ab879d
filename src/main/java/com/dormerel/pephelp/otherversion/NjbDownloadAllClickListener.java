/*
 * Handles the whole-book download button in NjbUnitActivity. It checks network and free space,
 * works out the remaining download size and opens NjbDownloadAllConfirmDialog with that size and a
 * note on the connection type.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class NjbDownloadAllClickListener implements View.OnClickListener {
	final NjbUnitActivity activity;
	NjbDownloadAllClickListener(NjbUnitActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The network check comes first. Only if it passes is 30 MB of free space required.
		if (!activity.isNetworkConnected()) {
			activity.showToast("网络连接失败");
		}
		else if (!NjbUnitActivity.hasFreeSpaceMb(30)) {
			activity.showToast("存储空间不足");
		}
		else {
			// The dialog is built before totalLength is set. Its action reads activity state at
			// confirm time, not values captured here.
			CommonDialogHelper confirmDialog = new NjbDownloadAllConfirmDialog(this, activity.context);
			// State is reset and refreshed before totalLength is computed, so the remaining size
			// excludes parts already downloaded.
			NjbUnitActivity.resetDownloadedBytes(activity);
			NjbUnitActivity.resetRetryCount(activity);
			activity.totalLength = activity.getTotalSize() - activity.getDownloadedTotal();
			// totalLength is cast to int for formatSize.
			String msg = "本册剩余单元文件总大小为：" + NjbUnitActivity.formatSize((int)activity.totalLength);
			// The note only tells the user which network is in use. The download itself goes ahead
			// either way.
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
