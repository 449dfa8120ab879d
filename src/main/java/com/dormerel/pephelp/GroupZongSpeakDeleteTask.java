/*
 * Deletes the cached speaking files of one group on a worker thread, reading reviewCounts and the
 * handler through owner.owner, which is the activity. Up to two files are removed per entry, then
 * message 2 is posted.
 */
package com.dormerel.pephelp;

import java.io.File;

import com.dormerel.pephelp.common.Constants;

final class GroupZongSpeakDeleteTask implements Runnable {
	private final int index;
	final GroupZongSpeakDeleteDialog owner;

	GroupZongSpeakDeleteTask(GroupZongSpeakDeleteDialog dialog,
			int index) {
		this.owner = dialog;
		this.index = index;
	}

	@Override
	public final void run() {

		// This index is offset by 6: index 6 clears reviewCounts[0]. Each entry removes the
		// mp3Extension path and the Constants.emptyString path.
		int termIndex = this.index - 6;
		int speakNo = 0;
		// Indexes below 6 make termIndex negative and throw here before anything is deleted. An
		// index past the array also throws.
		for (; speakNo < owner.owner.reviewCounts[termIndex]; speakNo++) {

			{
				// With index 7 and speakNo 2, termIndex is 1 and the path is speakCacheDir + "1_2"
				// + mp3Extension, for example unsetPath + "/book2012/speak1_2" plus the extension.
				String speakMp3Path = Constants.speakCacheDir + termIndex + "_" + speakNo
						+ Constants.mp3Extension;
				File speakMp3File = new File(speakMp3Path);
				if (speakMp3File.exists())
					speakMp3File.delete();
				String speakMsPath = Constants.speakCacheDir + termIndex + "_" + speakNo
						+ Constants.emptyString;
				File speakMsFile = new File(speakMsPath);
				if (speakMsFile.exists())
					speakMsFile.delete();
			}

		}

		// Message 2 is always sent once the loop ends.
		owner.owner.handler.sendEmptyMessage(2);
	}
}
