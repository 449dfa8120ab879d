/*
 * Runnable that collects the activity's lines and hands them, together with the auto-play choice,
 * to the activity's handler in a single message.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;

/**
 * Posts message 100 with the keys "datalist" and "autoplay", which must match what
 * JjbPlayerHandler reads.
 */
final class JjbPlayerBooksLoadTask implements Runnable {
	
	final JjbPlayerBooksActivity activity;
	private final boolean autoPlay;
	
	JjbPlayerBooksLoadTask(JjbPlayerBooksActivity activity, boolean autoPlay) {
		
		this.activity = activity;
		this.autoPlay = autoPlay;
	}

	@Override
	public final void run() {
		
		// getLines runs inside run(), on whatever thread executes this task; only its result
		// crosses to the handler.
		ArrayList<String> lines = activity.getLines();
		final Message message = new Message();
		message.what = 100;
		final Bundle bundle = new Bundle();
		bundle.putStringArrayList("datalist", lines);
		bundle.putBoolean("autoplay", autoPlay);
		message.setData(bundle);
		activity.handler.sendMessage(message);
	}
}
