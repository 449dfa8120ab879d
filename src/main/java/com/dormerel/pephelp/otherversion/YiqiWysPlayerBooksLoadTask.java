/*
 * Background step of the player's loading path. It calls loadBookItems off the UI thread and
 * passes the result to the handler, which installs it in case 100 and starts playback when
 * autoPlay is set.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;

/**
 * Parses the current tab's text, then posts message 100. The "datalist" and "autoplay" keys must
 * match those read in YiqiWysPlayerBooksHandler.
 */
final class YiqiWysPlayerBooksLoadTask implements Runnable {

	final YiqiWysPlayerBooksActivity activity;
	private final boolean autoPlay;

	YiqiWysPlayerBooksLoadTask(YiqiWysPlayerBooksActivity activity, boolean autoPlay) {
		this.activity = activity;
		this.autoPlay = autoPlay;
	}

	@Override
	public final void run() {
		ArrayList<String> ret = activity.loadBookItems();
		Message msg = new Message();
		msg.what = 100;
		Bundle data = new Bundle();
		data.putStringArrayList("datalist", ret);
		data.putBoolean("autoplay", autoPlay);
		msg.setData(data);
		activity.handler.sendMessage(msg);
	}
}
