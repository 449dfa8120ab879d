/*
 * Runs YiqiRjbUnitActivity's download events on the handler's thread. The outcome of message 13
 * depends on the activity's failCount, which each task resets before it downloads and which this
 * handler resets again after reporting. failedAttempts is the handler's count of consecutive
 * failed tasks.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Handler;
import android.os.Message;

import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.more.PointsActivity;

/**
 * Handles download messages on the handler's thread. 1 opens the progress dialog, 2 updates it, 5
 * opens PointsActivity, 11 refreshes the download-all button and 13 reports that a task finished.
 */
final class YiqiRjbUnitHandler extends Handler {

	final YiqiRjbUnitActivity activity;

	YiqiRjbUnitHandler(YiqiRjbUnitActivity unitActivity) {
		this.activity = unitActivity;
	}

	@Override
	public final void handleMessage(Message msg) {

		super.handleMessage(msg);

		switch (msg.what) {
		
		case 1:
			// A 1 message that arrives while the dialog is already showing changes nothing, so the
			// max and progress are not reset.
			if (!activity.progressHelper.isShowing()) {
				if (msg.obj != null) {
					// The size arrives as any object and is parsed from its text, so it must fit
					// in an int.
					final int totalSize = Integer.valueOf(msg.obj.toString());
					activity.progressHelper.setTotalSize(totalSize);
				}
				if (activity.progressHelper != null) {
					if (activity.downloadedSize == 0) {
						activity.progressHelper.updateProgress(0);
					} else {
						// Starting the bar at downloadedSize lets a continued download show the
						// bytes it had already fetched.
						activity.progressHelper.updateProgress(activity.downloadedSize);
					}
					activity.progressHelper.setTipText("服务器连接中，请稍候...");
					activity.progressHelper.show();
				}
			}
			break;
		case 2:
			if (msg.obj != null) {
				// Message 2's obj is the running byte count, parsed from its text the same way as
				// message 1's size.
				activity.progressHelper.updateProgress(Integer.valueOf(msg.obj.toString()));
				activity.progressHelper.setTipText("文件下载中，请稍候...");
			}
			break;
		case 5:
			activity.startPage(null, PointsActivity.class);
			break;
		case 11:
			activity.updateDownloadAllButton();
			break;
		case 13:
			// failCount 0 means success. Otherwise the download switches server and retries once
			// with the same unit and wholeBook flag.
			if (activity.failCount == 0) {
				activity.refreshViews();
				activity.showToast("下载成功");
				activity.failedAttempts = 0;
			} else {
				// With two servers, the first failure retries on the other one, and a second
				// failure in a row opens the resume dialog.
				activity.failedAttempts++;
				CommonUtils.toggleServerIp(activity.context);
				/**
				 * ---两次服务器均尝试过---
				 */
				if (activity.failedAttempts > 1) {
					activity.refreshViews();
					// obj is the wholeBook flag boxed by YiqiRjbDownloadTask. The count resets so the
					// next download starts again at the first server.
					YiqiRjbUnitActivity.showResumeDialog(activity, msg.arg1, Boolean.valueOf(msg.obj.toString()));
					activity.failedAttempts = 0;
				} else {
					activity.startDownloadTask(msg.arg1, activity.termIndex, Boolean.valueOf(msg.obj.toString()),
							false);
				}
			}
			// The button refresh and the failCount reset happen after every task, whether it
			// succeeded or failed.
			activity.updateDownloadAllButton();
			activity.resetFailedCount();
			break;
		default:
			break;
		}
	}

}
