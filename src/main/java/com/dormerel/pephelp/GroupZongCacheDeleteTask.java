package com.dormerel.pephelp;

import java.io.File;

import com.dormerel.pephelp.common.Constants;

final class GroupZongCacheDeleteTask implements Runnable {
	private final int index;
	final GroupZongCacheDeleteDialog owner;

	GroupZongCacheDeleteTask(GroupZongCacheDeleteDialog dialog,
			int index) {
		this.owner = dialog;
		this.index = index;
	}

	@Override
	public final void run() {

		// This index is offset by 6: index 6 clears reviewCounts[0]. Each entry removes the
		// mp3Extension path and the Constants.emptyString path.
		int i = this.index - 6;
		int speakNo = 0;
		for (; speakNo < owner.owner.reviewCounts[i]; speakNo++) {

			{
				String wysCachePath = Constants.speakCacheDir + i + "_" + speakNo
						+ Constants.mp3Extension;
				File wysCacheFile = new File(wysCachePath);
				if (wysCacheFile.exists())
					wysCacheFile.delete();
				String wysMsPath = Constants.speakCacheDir + i + "_" + speakNo
						+ Constants.emptyString;
				File wysMsFile = new File(wysMsPath);
				if (wysMsFile.exists())
					wysMsFile.delete();
			}

		}

		// Message 2 is always sent once the loop ends.
		owner.owner.handler.sendEmptyMessage(2);
	}
}
