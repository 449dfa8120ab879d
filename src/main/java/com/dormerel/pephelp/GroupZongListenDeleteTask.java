/*
 * Deletes the njbCacheDir files of one term on a worker thread. For each unit of that term it
 * removes the mp3Extension path and the Constants.emptyString path if present, then posts message
 * 2.
 */
package com.dormerel.pephelp;

import java.io.File;

import com.dormerel.pephelp.common.Constants;

final class GroupZongListenDeleteTask implements Runnable {
	private final int index;
	final GroupZongListenDeleteDialog owner;

	GroupZongListenDeleteTask(GroupZongListenDeleteDialog dialog, int index) {
		this.owner = dialog;
		this.index = index;
	}

	@Override
	public final void run() {

		// The index is one-based here: index 1 clears unitCounts[0] and its files 0_0, 0_1 and so
		// on.
		int termIndex = this.index - 1;
		int unitNo = 0;
		// An index of 0 makes termIndex -1, so this access would throw
		// ArrayIndexOutOfBoundsException and message 2 would never be sent.
		for (; unitNo < owner.activity.unitCounts[termIndex]; unitNo++) {
			{
				// With index 3 and unitNo 4 the path is njbCacheDir + "2_4" + mp3Extension. Since
				// njbCacheDir has no trailing slash, the file sits beside the "listen" prefix
				// rather than inside a folder.
				String njbPath = Constants.njbCacheDir + termIndex + "_" + unitNo
						+ Constants.mp3Extension;
				File file = new File(njbPath);
				if (file.exists())
					file.delete();
				String msPath = Constants.njbCacheDir + termIndex + "_" + unitNo
						+ Constants.emptyString;
				File msFile = new File(msPath);
				if (msFile.exists())
					msFile.delete();
			}
		}

		// Message 2 is sent after the loop, even when no file existed.
		owner.activity.handler.sendEmptyMessage(2);
	}
}
