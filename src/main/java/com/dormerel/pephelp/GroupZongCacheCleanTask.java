package com.dormerel.pephelp;

import java.io.File;

import com.dormerel.pephelp.common.Constants;

final class GroupZongCacheCleanTask implements Runnable {
	private final int index;
	final DeleteZongDialog owner;

	GroupZongCacheCleanTask(DeleteZongDialog dialog, int index) {
		this.owner = dialog;
		this.index = index;
	}

	@Override
	public final void run() {

		// The index is one-based here: index 1 clears unitCounts[0] and its files 0_0, 0_1 and so
		// on.
		int i = this.index - 1;
		int unitNo = 0;
		for (; unitNo < owner.activity.unitCounts[i]; unitNo++) {
			{
				String njbPath = Constants.njbCacheDir + i + "_" + unitNo
						+ Constants.mp3Extension;
				File file = new File(njbPath);
				if (file.exists())
					file.delete();
				String msPath = Constants.njbCacheDir + i + "_" + unitNo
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
