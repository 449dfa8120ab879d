/*
 * Deletes the cached story files of one group on a worker thread, reading storyCounts and the
 * handler through owner.owner, which is the activity. Up to two files are removed per entry, then
 * message 2 is posted.
 */
package com.dormerel.pephelp;

import java.io.File;

import com.dormerel.pephelp.common.Constants;

final class GroupZongStoryDeleteTask implements Runnable {
	private final int index;
	final GroupZongStoryDeleteDialog owner;

	GroupZongStoryDeleteTask(GroupZongStoryDeleteDialog dialog,
			int index) {
		this.owner = dialog;
		this.index = index;
	}

	@Override
	public final void run() {

		// This index is offset by 11: index 11 clears storyCounts[0]. Each entry removes the
		// mp3Extension path and the Constants.emptyString path.
		int termIndex = this.index - 11;
		int storyNo = 0;
		// Indexes below 11 make termIndex negative and throw here before anything is deleted. An
		// index past the array also throws.
		for (; storyNo < owner.owner.storyCounts[termIndex]; storyNo++) {

			{
				// With index 12 and storyNo 3, termIndex is 1 and the path is bookCacheDir + "1_3"
				// + mp3Extension, that is unsetPath + "/book2012/story1_3" plus the extension.
				String storyMp3Path = Constants.bookCacheDir + termIndex + "_" + storyNo
						+ Constants.mp3Extension;
				File storyMp3File = new File(storyMp3Path);
				if (storyMp3File.exists())
					storyMp3File.delete();
				String storyMsPath = Constants.bookCacheDir + termIndex + "_" + storyNo
						+ Constants.emptyString;

				File storyMsFile = new File(storyMsPath);
				if (storyMsFile.exists())
					storyMsFile.delete();
			}

		}

		// Message 2 is always sent once the loop ends.
		owner.owner.handler.sendEmptyMessage(2);
	}
}
