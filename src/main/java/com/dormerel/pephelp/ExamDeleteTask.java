/*
 * Removes the cached files of one GroupUpExamActivity position on a worker thread, two files per
 * unit, then sends message 2 to the activity's handler to report that it has finished.
 */
package com.dormerel.pephelp;

import java.io.File;

import com.dormerel.pephelp.common.Constants;

final class ExamDeleteTask implements Runnable {
	final ExamDeleteDialog owner;
	private final int position;

	ExamDeleteTask(ExamDeleteDialog dialog, int position) {
		this.owner = dialog;
		this.position = position;
	}

	@Override
	public void run() {
		for (int unitNo = 0; unitNo < owner.activity.unitCounts[position]; unitNo++) {
			// Paths are wysCacheDir, then position, an underscore and the unit number. Position 1
			// and unit 2 give wysCacheDir + "1_2" + mp3Extension, and a second path ends in
			// Constants.emptyString instead.
			File file = new File(Constants.wysCacheDir + position + "_" + unitNo
					+ Constants.mp3Extension);
			if (file.exists())
				file.delete();
			File msFile = new File(Constants.wysCacheDir + position + "_" + unitNo
					+ Constants.emptyString);
			if (msFile.exists())
				msFile.delete();
		}

		owner.activity.handler.sendEmptyMessage(2);
	}
}
