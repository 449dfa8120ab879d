/*
 * Drives JtbUnitActivity's downloadHelper dialog from message codes sent by JtbDownloadTask and
 * others, and decides what follows a finished download. failedRuns lives on the activity and
 * survives between messages, so a failed download gets one automatic retry on the other server IP
 * before the continue dialog is offered.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Handler;
import android.os.Message;

import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.more.PointsActivity;

/**
 * UI-thread handler for unit downloads. 1 opens the progress dialog with a max, 2 updates
 * progress, 5 opens the points page, 11 refreshes the download button and 13 finishes a download.
 */
final class JtbUnitHandler extends Handler {
	
	final JtbUnitActivity activity;

	JtbUnitHandler(JtbUnitActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 1:
				// Skipped while the dialog is already showing, so a retry's message 1 does not
				// reset the maximum or the progress.
				if (!activity.downloadHelper.isShowing()) {
					if (msg.obj != null) {
						activity.downloadHelper.setTotalSize(Integer.valueOf(msg.obj.toString()).intValue());
					}
					if (activity.downloadHelper != null) {
						// Progress starts from downloadedBytes, so a resumed download shows the
						// bytes that already arrived.
						if (activity.downloadedBytes == 0) {
							activity.downloadHelper.updateProgress(0);
						} else {
							activity.downloadHelper.updateProgress(activity.downloadedBytes);
						}
						activity.downloadHelper.setTipText("服务器连接中，请稍候...");
						activity.downloadHelper.show();
					}
				}
				break;
			case 2:
				if (msg.obj != null) {
					// obj is parsed through toString, so either an Integer or a numeric String
					// works.
					activity.downloadHelper.updateProgress(Integer.valueOf(msg.obj.toString()).intValue());
					activity.downloadHelper.setTipText("文件下载中，请稍候...");
				}
				break;
			case 5:
			    activity.startPage(null, PointsActivity.class);
			    break;
			case 11:
				activity.updateDownloadButton();
				break;
			case 13:
				// A failed count of 0 for the run means success.
				if (activity.failedCount == 0) {
					activity.refreshList();
					activity.showToast("下载成功");
					activity.failedRuns = 0;
				} else {
					// failedRuns counts failed attempts. The first failure switches server IP
					// and retries with the same index and batch flag. The second reports the
					// failure and resets the count to 0.
					activity.failedRuns++;
					// The server IP is toggled on every failure, the second one included.
					CommonUtils.toggleServerIp(activity.context);
					if (activity.failedRuns > 1) {
						activity.refreshList();
						// obj carries the batch flag and arg1 carries the index.
						activity.showContinueDownloadDialog(msg.arg1, Boolean.valueOf(msg.obj.toString()));
						activity.failedRuns = 0;
					} else {
						activity.startDownload(msg.arg1, activity.unitIndex, Boolean.valueOf(msg.obj.toString()).booleanValue(),false);
					}
				}
				// Both outcomes end by refreshing the download button and resetting the failed
				// count.
				activity.updateDownloadButton();
				activity.resetFailedCount();
				break;
		}
	}
}
