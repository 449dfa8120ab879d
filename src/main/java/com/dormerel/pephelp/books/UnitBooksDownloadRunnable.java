/*
 * The background job for UnitBooksActivity downloads. It clears the run's byte and failure
 * counters and posts message 1 with the size total to downloadHandler. It then fetches one unit,
 * or every undownloaded unit, through downloadUnitParts, and finally posts message 13. Message 1
 * always comes before any download work and 13 always after it, so the receiver sees start and end
 * in order.
 */
package com.dormerel.pephelp.books;

import android.os.Message;

final class UnitBooksDownloadRunnable implements Runnable {
	final UnitBooksActivity activity;
	private String basePath;
	/**
	 * This is a single unit index, except in all-units mode.
	 */
	private int unitIndex;
	private int termIndex;
	private boolean allUnits;
	private boolean resume;

	public UnitBooksDownloadRunnable(UnitBooksActivity activity, String basePath,
			int unitIndex, int termIndex, boolean allUnits, boolean resume) {
		this.activity = activity;
		this.basePath = basePath;
		this.unitIndex = unitIndex;
		this.allUnits = allUnits;
		this.termIndex = termIndex;
		this.resume = resume;
	}

	@Override
	public final void run() {
		// The counters are reset so the progress and failure tallies cover only this run.
		activity.downloadedBytes = 0;
		activity.failedCount = 0;
		Message msg = new Message();
		// Message 1 carries the size total in obj.
		msg.what = 1;
		// 如果要下载之前未下载的单元
		if (allUnits) {
			// In all-units mode the total shown is the remaining size, and unitIndex acts as the
			// number of units to scan.
			msg.obj = activity.getRemainingSize();
			activity.downloadHandler.sendMessage(msg);

			// 如果未下载过，则进行下载
			for (int i = 0; i < unitIndex; i++) {
				if (activity.isUnitDownloaded(termIndex, i) == false) {
					// Units already complete are skipped, and resume is always false here.
					activity.downloadUnitParts(basePath, i, false);
				}
			}
		} else {
			// The single-unit size is indexed by term, then unit. For example, term 1, unit 3
			// reads fileSizes[1][3].
			msg.obj = activity.fileSizes[termIndex][unitIndex];
			activity.downloadHandler.sendMessage(msg);

			activity.downloadUnitParts(basePath, unitIndex, resume);
		}

		// Message 13 is always sent at the end, whether or not parts failed.
		Message doneMsg = new Message();
		doneMsg.what = 13;
		// arg1 and obj tell the receiver which unit and mode just finished. In all-units mode arg1
		// is the scanned count, not one unit.
		doneMsg.arg1 = unitIndex;
		doneMsg.obj = allUnits;
		activity.downloadHandler.sendMessage(doneMsg);
	}
}
