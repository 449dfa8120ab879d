/*
 * Download-all button of YiqiWysUnitActivity. After the network and free-space checks pass, it
 * resets the activity's progress counters, works out the size still missing and asks for
 * confirmation in a dialog.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class YiqiWysDownloadAllClickListener implements View.OnClickListener {

	final YiqiWysUnitActivity activity;

	YiqiWysDownloadAllClickListener(YiqiWysUnitActivity unitActivity) {
		this.activity = unitActivity;
	}

	@Override
	public final void onClick(View view) {
		if (!activity.isNetworkConnected()) {
			activity.showToast("网络连接失败");
		} else if (!YiqiWysUnitActivity.hasFreeSpaceMb(30)) {
			activity.showToast("存储卡空间不足");
		} else {
			CommonDialogHelper tmpDialog = new YiqiWysDownloadAllConfirmDialog(this, activity.context);

			// The counters are reset before the dialog opens, so they are cleared even if the user
			// cancels.
			activity.resetDownloadedSize();
			activity.resetFailedCount();

			// totalSize is only what remains to fetch. For example, a total of 50,000,000 with
			// 20,000,000 already downloaded shows 30,000,000, formatted.
			activity.totalSize = activity.getTotalSize() - activity.getDownloadedTotal();
			String msg = ("本册剩余单元文件总大小为：" + YiqiWysUnitActivity.formatSize((int) activity.totalSize));
			if (activity.isWifiConnected()) {
				msg += "。当前为wifi网络。";
			} else {
				msg += "。请留意手机流量。";
			}
			tmpDialog.showCommonDialog(msg, "下载", "取消", false, true);
		}
	}
}
