/*
 * Runs one unit download, or every incomplete unit before position, on whatever thread executes
 * it, and reports to JtbUnitActivity only through its handler. Message 13 carries position in arg1
 * and the batch flag in obj, and JtbUnitHandler reads both back to retry the same request after a
 * failure.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Message;

/**
 * Talks to the UI only by posting to handler: message 1 before the work, message 13 after.
 */
final class JtbDownloadTask implements Runnable {
	final JtbUnitActivity activity;
	private int position;
	private boolean downloadAll;
	private int bookIndex;
	private boolean forceRefresh;
	JtbDownloadTask(JtbUnitActivity activity,
			int position, int bookIndex, boolean downloadAll, boolean forceRefresh) {
		this.activity = activity;
		this.position = position;
		this.downloadAll = downloadAll;
		this.bookIndex = bookIndex;
		this.forceRefresh = forceRefresh;
	}
	@Override
	public final void run() {
		activity.resetFailedCount();
		Message msg = new Message();
		msg.what = 1;
		// In all mode, units 0 to position-1 that are incomplete are downloaded in order.
		if (downloadAll) {
			// In all mode the progress dialog's maximum is totalSize. In single mode it is this
			// unit's entry in unitSizes.
			msg.obj = activity.totalSize;
			activity.handler.sendMessage(msg);
			for (int i = 0; i < position; i++) {
				if (!activity.isTermDownloaded(bookIndex, i)) {
					// Always false, so batch downloads never force a refresh. forceRefresh applies
					// only to the single-unit branch.
					activity.downloadTermFiles(i, false);
				}
			}
		}
		else {
			msg.obj = activity.unitSizes[bookIndex][position];
			activity.handler.sendMessage(msg);
			activity.downloadTermFiles(position, forceRefresh);
		}
		// 结束之后返回消息。
		Message newMsg = new Message();
		newMsg.what = 13;
		newMsg.arg1 = position;
		// Boxed Boolean. The handler reads it back with Boolean.valueOf(obj.toString()).
		newMsg.obj = downloadAll;
		activity.handler.sendMessage(newMsg);
	}
}
