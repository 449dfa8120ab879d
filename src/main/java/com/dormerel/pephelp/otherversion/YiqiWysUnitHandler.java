/*
 * Receives messages from YiqiWysDownloadTask and the confirm dialog and turns them into UI changes
 * on YiqiWysUnitActivity: the progress dialog in helper, navigation, list refreshes and retries.
 * failedAttempts lives in the activity and counts consecutive failed runs, so the retry rule spans
 * more than one task.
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
final class YiqiWysUnitHandler extends Handler {

	final YiqiWysUnitActivity activity;

	YiqiWysUnitHandler(YiqiWysUnitActivity unitActivity) {
		this.activity = unitActivity;
	}

	@Override
	public final void handleMessage(Message msg) {

		super.handleMessage(msg);

		switch (msg.what) {

		case 1:
			if (!activity.helper.isShowing()) {
				// obj is parsed from its string form, so any numeric type works. A null obj keeps
				// the helper's previous total.
				if (msg.obj != null) {
					activity.helper.setTotalSize(Integer.valueOf(msg.obj.toString()));
				}
				if (activity.helper != null) {
					if (activity.downloadedSize == 0) {
						activity.helper.updateProgress(0);
					} else {
						activity.helper.updateProgress(activity.downloadedSize);
					}
					activity.helper.setTipText("服务器连接中，请稍候...");
					activity.helper.show();
				}
			}
			break;
		case 2:
			if (msg.obj != null) {
				activity.helper.updateProgress(Integer.valueOf(msg.obj.toString()));
				activity.helper.setTipText("文件下载中，请稍候...");
			}
			break;
		case 5:
			activity.startPage(null, PointsActivity.class);
			break;
		case 11:
			activity.updateDownloadButton();
			break;
		case 13:
			// failCount 0 means success. Otherwise the download switches server and retries once
			// with the same unit and all-mode flag; a second failure offers to resume.
			if (activity.failCount == 0) {
				activity.refreshList();
				activity.showToast("下载成功");
				activity.failedAttempts = 0;
			} else {
				// The first failure sets failedAttempts to 1 and retries. A second failure sets it
				// to 2, offers to resume and resets it to 0.
				activity.failedAttempts++;
				CommonUtils.toggleServerIp(activity.context);
				if (activity.failedAttempts > 1) {
					activity.refreshList();
					// obj carries the all-mode Boolean set by YiqiWysDownloadTask and is read back
					// through its string form.
					activity.showResumeDialog(msg.arg1, Boolean.valueOf(msg.obj.toString()));
					activity.failedAttempts = 0;
				} else {
					activity.startDownload(msg.arg1, activity.termIndex, Boolean.valueOf(msg.obj.toString()),
							false);
				}
			}
			activity.updateDownloadButton();
			activity.resetFailedCount();
			break;
		default:
			break;
		}
	}

}
