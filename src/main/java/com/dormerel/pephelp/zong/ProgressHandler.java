/*
 * Handles the unit list's download messages on the handler's thread. 1 opens the progress dialog,
 * 2 updates its progress, 5 opens the points page, 11 refreshes the download-all button, and 13
 * reports the end of a download, retrying once before offering to resume.
 */
package com.dormerel.pephelp.zong;

import android.os.Handler;
import android.os.Message;

import com.dormerel.pephelp.more.PointsActivity;

/**
 * Receives progress and completion messages from the download task and updates the views.
 */
final class ProgressHandler extends Handler {

	final ZongUnitActivity activity;

	ProgressHandler(ZongUnitActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			// Sets up the dialog only when it is not already showing. obj is the total size.
			if (!activity.downloader.isShowing()) {
				if (msg.obj != null) {
					// obj is parsed through toString, so an Integer or a numeric String both work;
					// other text throws NumberFormatException.
					activity.downloader.setTotalSize(Integer.valueOf(msg.obj.toString()));
				}
				// Starting the bar at downloadedBytes shows what has already been counted, not
				// zero.
				activity.downloader.updateProgress(activity.downloadedBytes);
				activity.downloader.setTipText("服务器连接中，请稍候...");
				activity.downloader.show();
			}
			break;
		case 2:
			// A progress message without a value leaves the dialog unchanged.
			if (msg.obj != null) {
				activity.downloader.updateProgress(Integer.valueOf(msg.obj.toString()));
				activity.downloader.setTipText("文件下载中，请稍候...");
			}
			break;
		case 5:
			activity.startPage(null, PointsActivity.class);
			break;
		case 11:
			activity.updateDownloadAllButton();
			break;
		case 13:
			// On failure, retryCount counts attempts. The first retries with startDownload;
			// the second resets it to 0 and offers to resume.
			if (activity.failCount == 0) {
				activity.refreshList();
				activity.showToast("下载成功");
			} else {
				activity.retryCount++;
				if (activity.retryCount > 1) {
					activity.retryCount = 0;
					activity.refreshList();
					// arg1 carries the unit and obj the all flag as text that Boolean.valueOf
					// parses; any text other than "true" becomes false.
					ZongUnitActivity.showResumeDialog(activity, msg.arg1,
							Boolean.valueOf(msg.obj.toString()));
				} else {
					activity.startDownload(msg.arg1, activity.termIndex,
							Boolean.valueOf(msg.obj.toString()), false);
				}
			}
			activity.updateDownloadAllButton();
			break;
		default:
			break;
		}
	}
}
