/*
 * Runs a single-unit or whole-book download on whatever thread executes it and talks back to
 * YiqiWysUnitActivity only through its handler. YiqiWysUnitHandler first sees message 1, which
 * opens the progress dialog with a total size, and later message 13. Message 13 carries unitIndex
 * in arg1 and the all-mode flag in obj, and the handler reads them back to retry the same request.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Message;

/**
 * Downloads one unit or the whole book, reporting through handler with message 1 before and
 * message 13 after.
 */
final class YiqiWysDownloadTask implements Runnable {

	final YiqiWysUnitActivity activity;

	private int termIndex;
	private boolean isAllMode;
	private boolean isReDownload;
	private int unitIndex;

	YiqiWysDownloadTask(YiqiWysUnitActivity activity, int unitIndex, int termIndex, boolean isAllMode,
			boolean isReDownload) {
		this.activity = activity;
		this.unitIndex = unitIndex;
		this.termIndex = termIndex;
		this.isAllMode = isAllMode;
		this.isReDownload = isReDownload;
	}

	@Override
	public final void run() {
		activity.resetFailedCount();
		Message msg = new Message();
		msg.what = 1;
		// For the whole book, unitIndex is the unit count and every incomplete unit below it is
		// fetched without reload.
		if (isAllMode) {
			msg.obj = activity.totalSize;
			activity.handler.sendMessage(msg);

			for (int i = 0; i < unitIndex; i++) {
				if (!activity.isUnitDownloaded(termIndex, i)) {
					activity.downloadUnit(i, false);
				}
			}
		} else {
			msg.obj = activity.fileSizes[termIndex][unitIndex];
			activity.handler.sendMessage(msg);
			activity.downloadUnit(unitIndex, isReDownload);
		}
		// A second Message is created because msg was already handed to the handler, which may
		// recycle it after dispatch.
		Message message = new Message();
		message.what = 13;
		message.arg1 = unitIndex;
		message.obj = isAllMode;
		activity.handler.sendMessage(message);
	}
}
