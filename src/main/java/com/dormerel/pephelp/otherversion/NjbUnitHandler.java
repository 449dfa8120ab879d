/*
 * Handles the numbered messages of the Njb download flow on the handler's thread, and updates the
 * activity's progress dialog, list and buttons. NjbDownloadTask posts 1 before its work and 13
 * after it. Code 2 carries bytes so far, 5 opens PointsActivity and 11 refreshes the download-all
 * button. On 13 the handler reads retryCount and failedRuns, which it shares with the activity, to
 * pick success, one automatic retry or the resume prompt.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Handler;
import android.os.Message;

import com.dormerel.pephelp.more.PointsActivity;

/**
 * Receives progress and completion messages from the download tasks and updates the views.
 */
final class NjbUnitHandler extends Handler {
	final NjbUnitActivity activity;
	NjbUnitHandler(NjbUnitActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			// Message 1 only sets up the dialog when it is not already showing. A non-null obj
			// gives the max.
			if (!activity.helper.isShowing()) {
				if (msg.obj != null) {
					activity.helper.setTotalSize(Integer.valueOf(msg.obj.toString()));
				}
				if (activity.helper != null) {
					// The bar starts from activity.downloadedBytes rather than from zero.
					activity.helper.updateProgress(activity.downloadedBytes);
					activity.helper.setTipText("服务器连接中，请稍候...");
					activity.helper.show();
				}
			}
			break;
		case 2:
			if (msg.obj != null) {
				// obj is parsed from toString(), so it must hold an integer.
				activity.helper.updateProgress(Integer.valueOf(msg.obj.toString()));
				activity.helper.setTipText("文件下载中，请稍候...");
			}
			break;
		case 5:
			activity.startPage(null, PointsActivity.class);
			break;
		case 11:
			activity.updateDownloadAllButton();
			break;
		case 13:
			// On failure, failedRuns counts attempts. The first retries with startDownload; the
			// second resets it to 0 and calls showResumeDialog. msg.obj must be non-null.
			if (activity.retryCount == 0) {
				activity.refreshList();
				activity.showToast("下载成功");
				activity.failedRuns = 0;
			}
			else {
				// Example: a first failing run raises failedRuns to 1 and retries at once. If the
				// retry also fails, failedRuns reaches 2, is reset to 0 and the resume dialog
				// appears.
				activity.failedRuns++;
				if (activity.failedRuns > 1) {
					// 重新刷新Unit List
					activity.failedRuns = 0;
					activity.refreshList();
					NjbUnitActivity.showResumeDialog(activity, msg.arg1, 
							Boolean.valueOf(msg.obj.toString()));
				}
				else {
					activity.startDownload(
							msg.arg1, activity.unitIndex, Boolean.valueOf(msg.obj.toString()), false);
				}
			}
			// Runs after both the success and the failure paths.
			activity.updateDownloadAllButton();
			// Cleared here so that the next message 13 is judged only on failures recorded after
			// this point.
			NjbUnitActivity.resetRetryCount(activity);
			break;
		default:
			break;
		}
	}
}
