/*
 * Runs on the thread of the Looper it was created with. It applies download messages to the
 * activity's progress dialog, list and download-all button. Message 1 opens the dialog only if it
 * is not already showing. Message 13 chooses between success, one automatic retry and the resume
 * dialog.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Handler;
import android.os.Message;

import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.more.PointsActivity;

/**
 * Codes: 1 show progress, 2 update progress, 5 open the points page, 11 refresh the download-all
 * button, 13 download finished.
 */
final class JjbUnitHandler extends Handler {
	
	final JjbUnitActivity activity;
	
	JjbUnitHandler(JjbUnitActivity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		
		super.handleMessage(msg);
		switch (msg.what) {
			case 1: {
				
				if (!activity.progressHelper.isShowing()) {
					
					if (msg.obj != null) {
						
						// msg.obj holds a number as text. A non-numeric value throws when parsed.
						activity.progressHelper.setTotalSize(Integer.valueOf(msg.obj.toString()));
					}
					
					if (activity.progressHelper != null) {
						
						// In effect both branches pass downloadedBytes, so a resumed download with
						// 3000 bytes starts the bar at 3000.
						if (activity.downloadedBytes == 0) {
							
							activity.progressHelper.updateProgress(0);
						
						} else {
							
							activity.progressHelper.updateProgress(activity.downloadedBytes);
						}
						
						activity.progressHelper.setTipText("服务器连接中，请稍候...");
						activity.progressHelper.show();
					}
				}
				break;
			}
			case 2: {
				
				if (msg.obj != null) {
					
					// The value goes straight to updateProgress, so the sender must supply the
					// figure the bar should show.
					activity.progressHelper.updateProgress(Integer.valueOf(msg.obj.toString()));
					activity.progressHelper.setTipText("文件下载中，请稍候...");
				}
				break;
			}
			case 5: {
				
				activity.startPage(null, PointsActivity.class);
				break;
			}
			case 11: {
				
				activity.updateDownloadAllButton();
				break;
			}
			case 13: {
				
				// On failure, CommonUtils.toggleServerIp is called and the download retried once.
				// A second failure shows the failed dialog and resets the counter. arg1 is the
				// unit and obj the download-all flag as text.
				if (activity.failedCount == 0) {
					
					activity.refreshViews();
					activity.showToast("下载成功");
					activity.retryCount = 0;
				
				} else {
					
					activity.retryCount++;
					CommonUtils.toggleServerIp(activity.context);
					if (activity.retryCount > 1) {
						
						activity.refreshViews();
						JjbUnitActivity.showResumeDialog(activity, msg.arg1, Boolean.valueOf(msg.obj.toString()));
						activity.retryCount = 0;
					
					} else {
						
						activity.startDownload(msg.arg1, activity.termIndex, Boolean.valueOf(msg.obj.toString()), false);
					}
				}
				
				// These steps run on every outcome. The failure count is cleared here, and the
				// task clears it again when a retry starts.
				activity.updateDownloadAllButton();
				JjbUnitActivity.resetFailedCount(activity);
				break;
			}
			default: {
				
				break;
			}
		}
	}
}
