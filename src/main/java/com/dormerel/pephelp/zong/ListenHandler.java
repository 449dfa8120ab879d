/*
 * Handles the listening player's messages on the handler's thread: 100 builds the page adapter
 * once texts exist, 1000 moves the seek bar and the highlighted paragraph, and 1001 brings the
 * play button back.
 */
package com.dormerel.pephelp.zong;

import android.os.Handler;
import android.os.Message;

/**
 * Codes: 100 texts loaded, 1000 progress, 1001 playback finished.
 */
final class ListenHandler extends Handler {

	final ListenPlayerActivity activity;

	ListenHandler(ListenPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			activity.dismissLoading();
			activity.adapter = new ListenPageAdapter(activity);
			activity.setupPage();
			break;
		case 1000:
			// msg.obj must be an Integer; any other object throws ClassCastException here.
			int position = (Integer) msg.obj;
			activity.seekBar.setProgress(position);
			// The current paragraph is the last one whose start time has passed.
			for (int i = 0; i < activity.timeList.size(); i++) {
				// The loop never stops early, so with times 0, 5000, 9000 and position 6000
				// progress ends at 1; if no time has been reached, progress keeps its old value.
				if ((Integer) activity.timeList.get(i) <= position) {
					activity.progress = i;
				}
			}
			// adapter is null until message 100, so progress messages that come before loading
			// only move the seek bar.
			if (activity.adapter != null) {
				activity.adapter.notifyDataSetChanged();
			}
			break;
		case 1001:
			activity.showPlayButton();
			break;
		default:
			break;
		}
	}
}
