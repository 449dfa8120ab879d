package com.dormerel.pephelp;

import java.io.File;

import com.dormerel.pephelp.common.Constants;

final class GroupZongCacheClearTask implements Runnable {
	private final int index;
	final GroupZongCacheClearDialog owner;

	GroupZongCacheClearTask(GroupZongCacheClearDialog dialog,
			int index) {
		this.owner = dialog;
		this.index = index;
	}

	@Override
	public final void run() {

		// This index is offset by 11: index 11 clears storyCounts[0]. Each entry removes the
		// mp3Extension path and the Constants.emptyString path.
		int i = this.index - 11;
		int storyNo = 0;
		for (; storyNo < owner.owner.storyCounts[i]; storyNo++) {

			{
				String jtbPath = Constants.bookCacheDir + i + "_" + storyNo
						+ Constants.mp3Extension;
				File jtbCacheFile = new File(jtbPath);
				if (jtbCacheFile.exists())
					jtbCacheFile.delete();
				String jtbMsPath = Constants.bookCacheDir + i + "_" + storyNo
						+ Constants.emptyString;

				File jtbMsFile = new File(jtbMsPath);
				if (jtbMsFile.exists())
					jtbMsFile.delete();
			}

		}

		// Message 2 is always sent once the loop ends.
		owner.owner.handler.sendEmptyMessage(2);
	}
}
