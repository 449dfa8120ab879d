/*
 * Handles the download-all button of HjbUnitActivity. After checking the network and 30 MB of free
 * space, it resets downloadedBytes and the failure count and stores the still-missing size in
 * totalSize. It then shows an HjbDownloadAllConfirmDialog whose message gives that size and adds a
 * wifi or mobile-data note.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class HjbDownloadAllClickListener implements View.OnClickListener {
	
	final HjbUnitActivity activity;
	
	HjbDownloadAllClickListener(HjbUnitActivity activity) {
		
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		
		if (!activity.isNetworkConnected()) {
			
			activity.showToast("网络连接失败");
			
		} else {
			
			if (!HjbUnitActivity.hasFreeSpaceMb(30)) {
				
				activity.showToast("存储卡空间不足");
				
			} else {
				
		        CommonDialogHelper dialog = new HjbDownloadAllConfirmDialog(this, activity.context);
		        activity.downloadedBytes = 0;
		        activity.resetFailedCount();
		        // Example: 8000 total bytes with 3000 already downloaded leaves a totalSize of
		        // 5000, the figure shown in the message.
		        activity.totalSize = activity.getTotalSize() - activity.getTotalDownloadedBytes();
		        String message = "本册剩余单元文件总大小为：" + HjbUnitActivity.formatSize((int) activity.totalSize);
		        if (activity.isWifiConnected()) {
		        	
		        	message += "。当前为wifi网络。";
		        	
		        } else {
		        	
		        	message += "。请留意手机流量。";
		        }
		        // The download starts only from the dialog's confirm action.
		        dialog.showCommonDialog(message, "下载", "取消", false, true);
			}
		}
	}
}
