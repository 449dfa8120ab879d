/*
 * A Runnable that performs one Njb download job and reports to the UI only through progressHandler
 * messages. It first clears the activity's retry count. It then posts message 1 carrying the
 * expected byte total, which NjbUnitHandler uses as the progress dialog's maximum. Next it
 * downloads either the single unit at position or every incomplete unit below position. Finally it
 * posts message 13, which lets the handler choose between success, one retry and the resume
 * prompt.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Message;

/**
 * Talks to the UI only by posting to progressHandler: message 1 before the work, message 13 after.
 */
final class NjbDownloadTask implements Runnable {
	final NjbUnitActivity activity;
	private int position;
	private boolean downloadAll;
	private int bookIndex;
	/**
	 * Used only in single-unit mode, because the download-all loop always passes false to
	 * downloadUnit.
	 */
	private boolean forceRefresh;
	NjbDownloadTask(NjbUnitActivity activity,
			int position, int bookIndex, boolean downloadAll, boolean forceRefresh) {
		this.activity = activity;
		this.position = position;
		this.downloadAll = downloadAll;
		this.bookIndex = bookIndex;
		this.forceRefresh = forceRefresh;
	}
	@Override
	public final void run() {
		// Runs before any download, so the retryCount that NjbUnitHandler compares with 0 on
		// message 13 counts only failures from this run.
		NjbUnitActivity.resetRetryCount(activity);
		Message msg = new Message();
		msg.what = 1;
		// In download-all mode, units 0 to position-1 that are incomplete are downloaded in order.
		// position itself is excluded.
		if (downloadAll) {
			msg.obj = activity.totalLength;
			activity.progressHandler.sendMessage(msg);
			for (int i = 0; i < position; i++) {
				if (!activity.isUnitDownloaded(bookIndex, i)) {
					activity.downloadUnit(i, false);
				}
			}
		}
		else {
			// In single-unit mode the dialog maximum is this unit's own size, looked up in
			// fileSizes by book first and then by unit.
			msg.obj = activity.fileSizes[bookIndex][position];
			activity.progressHandler.sendMessage(msg);
			activity.downloadUnit(position, forceRefresh);
		}
		// 结束之后返回消息。
		Message newMsg = new Message();
		// Always sent, even on failure. NjbUnitHandler reads arg1 as the unit and parses obj back
		// with Boolean.valueOf.
		newMsg.what = 13;
		newMsg.arg1 = position;
		newMsg.obj = downloadAll;
		activity.progressHandler.sendMessage(newMsg);
	}
}
