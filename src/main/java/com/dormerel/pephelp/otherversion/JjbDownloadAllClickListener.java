/*
 * Download-all button handler for JjbUnitActivity. After the network and storage checks it resets
 * the activity's download counters, computes the remaining size for the term and shows a confirm
 * dialog. That dialog's action lives in JjbDownloadAllConfirmDialog.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class JjbDownloadAllClickListener implements View.OnClickListener {
	
	final JjbUnitActivity activity;
	
	JjbDownloadAllClickListener(JjbUnitActivity activity) {
		
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		
		// The checks run in order: network first, then at least 30 MB free, before the confirm
		// dialog.
		if (!activity.isNetworkConnected()) {
			
			activity.showToast("网络连接失败");
			
		} else {
			
			if (!JjbUnitActivity.hasFreeSpaceMb(30)) {
				
				activity.showToast("存储卡空间不足");
				
			} else {
				
		        CommonDialogHelper dialog = new JjbDownloadAllConfirmDialog(this, activity.context);
		        // The counters are reset before the dialog appears, so they are cleared even if
		        // the user then cancels.
		        JjbUnitActivity.resetDownloadedBytes(activity);
		        JjbUnitActivity.resetFailedCount(activity);
		        // Remaining size is total minus downloaded, e.g. 800 minus 300 gives 500.
		        activity.totalSize = activity.getUnitTotalSize() - activity.getUnitDownloadedSize();
		        String message = "本册剩余单元文件总大小为：" + JjbUnitActivity.formatSize((int) activity.totalSize);
		        // The message ends with a wifi note or a mobile-data warning.
		        if (activity.isWifiConnected()) {
		        	
		        	message += "。当前为wifi网络。";
		        	
		        } else {
		        	
		        	message += "。请留意手机流量。";
		        }
		        // The button texts and both flags go to CommonDialogHelper unchanged.
		        dialog.showCommonDialog(message, "下载", "取消", false, true);
			}
		}
	}
}
