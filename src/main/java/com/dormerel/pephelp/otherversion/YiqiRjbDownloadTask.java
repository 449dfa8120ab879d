/*
 * Runs one download job for YiqiRjbUnitActivity. It works on the activity's shared counters and
 * files, and it reports to the UI only through downloadHandler messages, which YiqiRjbUnitHandler
 * turns into the progress dialog and the success or retry logic.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Message;

/**
 * Downloads one unit or the whole book, reporting through downloadHandler with message 1 before
 * and message 13 after.
 */
final class YiqiRjbDownloadTask implements Runnable {

	final YiqiRjbUnitActivity activity;

	private int termIndex;
	private boolean wholeBook;
	private boolean overwrite;
	private int unitIndex;

	public YiqiRjbDownloadTask(YiqiRjbUnitActivity activity, int unitIndex, int termIndex, boolean wholeBook,
			boolean overwrite) {
		this.activity = activity;
		this.unitIndex = unitIndex;
		this.wholeBook = wholeBook;
		this.termIndex = termIndex;
		this.overwrite = overwrite;
	}

	@Override
	public final void run() {
		// The failure count is reset first so that the failCount read when message 13 is handled
		// covers only the files fetched in this run.
		activity.resetFailedCount();
		Message msg = new Message();
		msg.what = 1;
		// For a whole book, unitIndex is the unit count. Every unit below it that isn't downloaded
		// is fetched without overwrite.
		if (wholeBook) {
			// Message 1's obj becomes the progress dialog's total size. It is totalBytes for a
			// whole book.
			msg.obj = activity.totalBytes;
			activity.downloadHandler.sendMessage(msg);

			for (int i = 0; i < unitIndex; i++) {
				if (!activity.isUnitDownloaded(termIndex, i)) {
					activity.downloadUnitFiles(i, false);
				}
			}
		} else {
			// For a single unit, the total comes from unitSizes indexed by term, then by unit.
			msg.obj = activity.unitSizes[termIndex][unitIndex];
			activity.downloadHandler.sendMessage(msg);
			activity.downloadUnitFiles(unitIndex, overwrite);
		}
		Message message = new Message();
		message.what = 13;
		// arg1 keeps unitIndex, which is the unit count for a whole book, so a retry gets the same
		// loop bound.
		message.arg1 = unitIndex;
		// obj carries wholeBook so that a retry on message 13 repeats the same kind of download.
		message.obj = wholeBook;
		activity.downloadHandler.sendMessage(message);
	}
}
