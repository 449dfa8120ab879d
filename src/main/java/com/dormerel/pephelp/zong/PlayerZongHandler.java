/*
 * Drives the main player's UI from messages. 100 takes the flipper child at flipIndex as the list,
 * styles it and sizes the seek bar. 1000 moves the seek bar, highlights the current line and
 * scrolls to it. 1001 applies the sleep timer and the play style at the end of each pass. 8
 * reapplies font and size after the settings dialog.
 */
package com.dormerel.pephelp.zong;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.dormerel.pephelp.common.Constants;

/**
 * Codes: 8 reload text style, 100 lines loaded, 1000 progress, 1001 playback finished.
 */
final class PlayerZongHandler extends Handler {

	final PlayerZongActivity activity;

	PlayerZongHandler(PlayerZongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 8:
			activity.loadTextStyle();
			activity.wordAdapter.notifyDataSetChanged();
			break;
		case 100:
			// listView is only set here; progress messages that arrive before 100 skip scrolling
			// because of the null check.
			activity.listView = (ListView) activity.flipper.getChildAt(activity.flipIndex);
			activity.listView.setDivider(activity.lineDrawable);
			activity.listView.setDividerHeight(1);
			activity.setupListView(activity.listView);
			// The seek bar max is the last line's time, which assumes the times ascend.
			if (activity.sentenceList.size() > 0) {
				activity.seekBar.setMax((Integer) activity.sentenceList.get(activity.sentenceList.size() - 1));
				activity.seekBar.setProgress(0);
			}
			activity.wordAdapter.notifyDataSetChanged();
			break;
		case 1000:
			int position = (Integer) msg.obj;
			activity.seekBar.setProgress(position);
			for (int i = 0; i < activity.sentenceList.size(); i++) {
				// A line is current when playback is 0 to 1000 ms past its time.
				int interval = position - (Integer) activity.sentenceList.get(i);
				// Example: times 0, 3000, 3500 and position 3600 give intervals 3600, 600 and 100,
				// so progress ends at 2 and the adapter is notified twice.
				if (interval >= 0 && interval <= 1000) {
					activity.progress = i;
					activity.wordAdapter.notifyDataSetChanged();
					// The list scrolls only when the current line is the last visible row. It then
					// moves three rows past that line, so the following lines come into view.
					if (activity.listView != null && activity.progress == activity.listView.getLastVisiblePosition()) {
						activity.listView.smoothScrollToPosition(activity.progress + 3);
					}
				}
			}
			break;
		case 1001:
			int playTime = activity.prefs.getInt("play_time", -1);
			// play_time is in minutes and -1 means no timer. Each pass adds the last line's time
			// plus 10000 ms.
			if (activity.sentenceList.size() > 2 && playTime != -1) {
				activity.playedTime += (Integer) activity.sentenceList.get(activity.sentenceList.size() - 1) + 10000;
				if (activity.playedTime >= playTime * 60 * 1000) {
					activity.pausePlayback();
					activity.showToast("定时停止");
					activity.playedTime = 0;
					// The break leaves the switch, so the play-style check below is skipped once
					// the timer has paused playback.
					break;
				}
			}
			// With style 0 the play button is shown again; with style 1 it is left as it is.
			if (activity.prefs.getInt(Constants.playStyleWordKey, 0) == 0) {
				activity.showPlayButton();
			}
			break;
		default:
			break;
		}
	}
}
