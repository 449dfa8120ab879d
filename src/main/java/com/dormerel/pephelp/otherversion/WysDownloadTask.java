/*
 * A Runnable that performs one Wys download job and reports to the UI only through downloadHandler
 * messages. It first clears failCount. It then posts message 1 carrying the expected byte total,
 * which WysUnitHandler uses as the progress dialog's maximum. Next it downloads either the single
 * part at position or every incomplete part below position. Finally it posts message 13, which
 * lets the handler choose between success, one retry and the resume prompt.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Message;

/**
 * Talks to the UI only by posting to downloadHandler: message 1 before the work, message 13 after.
 */
final class WysDownloadTask implements Runnable {
	final WysUnitActivity activity;
	private int position;
	private boolean downloadAll;
	private int bookIndex;
	/**
	 * Used only in single-unit mode, because the download-all loop always passes false to
	 * downloadPart.
	 */
	private boolean forceRefresh;
	public WysDownloadTask(WysUnitActivity activity,
			int position, int bookIndex, boolean downloadAll, boolean forceRefresh) {
		this.activity = activity;
		this.position = position;
		this.downloadAll = downloadAll;
		this.bookIndex = bookIndex;
		this.forceRefresh = forceRefresh;
	}
	@Override
	public final void run() {
		// Runs before any download, so the failCount that WysUnitHandler compares with 0 on
		// message 13 counts only failures from this run.
		WysUnitActivity.resetFailCount(activity);
		Message msg = new Message();
		msg.what = 1;
		// In download-all mode, units 0 to position-1 that are incomplete are downloaded in order.
		// position itself is excluded.
		if (downloadAll) {
			msg.obj = activity.totalSize;
			activity.downloadHandler.sendMessage(msg);
			for (int i = 0; i < position; i++) {
				if (!activity.isPartComplete(bookIndex, i)) {
					activity.downloadPart(i, false);
				}
			}
		}
		else {
			// In single-unit mode the dialog maximum is this unit's own size, looked up in
			// unitSizes by book first and then by unit.
			msg.obj = activity.unitSizes[bookIndex][position];
			activity.downloadHandler.sendMessage(msg);
			activity.downloadPart(position, forceRefresh);
		}
		// 结束之后返回消息。
		Message newMsg = new Message();
		// Always sent, even on failure. WysUnitHandler reads arg1 as the unit and parses obj back
		// with Boolean.valueOf.
		newMsg.what = 13;
		newMsg.arg1 = position;
		newMsg.obj = downloadAll;
		activity.downloadHandler.sendMessage(newMsg);
	}
}
