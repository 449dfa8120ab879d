/*
 * Runs the activity's loadLyrics and hands the resulting list, together with the autoPlay choice,
 * to the book player handler in a single message.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;

/**
 * Loads lyrics, then posts message 100. The "datalist" and "autoplay" keys must match those read
 * in YiqiRjbPlayerBooksHandler.
 */
final class YiqiRjbPlayerBooksLoadTask implements Runnable {

	final YiqiRjbPlayerBooksActivity activity;
	private final boolean autoPlay;
	YiqiRjbPlayerBooksLoadTask(YiqiRjbPlayerBooksActivity activity, boolean autoPlay) {
		this.activity = activity;
		this.autoPlay = autoPlay;
	}

	@Override
	public final void run() {
		// A null result is still sent. The handler then installs a null wordList, which the
		// adapter counts as zero rows.
		ArrayList<String> ret = activity.loadLyrics();
		Message msg = new Message();
		msg.what = 100;
		Bundle data = new Bundle();
		data.putStringArrayList("datalist", ret);
		data.putBoolean("autoplay", autoPlay);
		msg.setData(data);
		activity.handler.sendMessage(msg);
	}
}
