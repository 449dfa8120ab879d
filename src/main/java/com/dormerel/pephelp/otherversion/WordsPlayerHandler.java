/*
 * Message loop for the word player. It shares state with PlayerWordsActivity: timeList holds each
 * word's start time in ms, and currentIndex, lastPosition and listView are also shared. The timer
 * and play style come from prefs written by WordsPlayDialogConfirmListener. Word loading sets up
 * the list and seek bar, progress updates move the highlight and scroll, and end of playback
 * applies the sleep timer and the play-once style.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.dormerel.pephelp.common.Constants;

/**
 * Codes: 8 reload text style, 100 words loaded, 1000 progress, 1001 playback finished.
 */
final class WordsPlayerHandler extends Handler {

	final PlayerWordsActivity activity;

	WordsPlayerHandler(PlayerWordsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 8:
			activity.loadFontSettings();
			activity.adapter.notifyDataSetChanged();
			break;
		case 100:
			activity.loadFontSettings();
			// The list is the flipper child at flipperIndex. It is cached in activity.listView for
			// the progress case, which checks for null until this has run.
			activity.listView = (ListView) activity.flipper.getChildAt(activity.flipperIndex);
			activity.listView.setDivider(activity.lineDrawable);
			activity.listView.setDividerHeight(1);
			activity.setupListView(activity.listView);
			// The seek bar max is the last word's time, which assumes the times ascend.
			if (activity.timeList.size() > 0) {
				activity.seekBar.setMax((Integer) activity.timeList.get(activity.timeList.size() - 1));
				activity.seekBar.setProgress(0);
			}
			activity.adapter.notifyDataSetChanged();
			break;
		case 1000:
			// obj must be an Integer here, or the unboxing cast throws.
			int position = (Integer) msg.obj;
			activity.seekBar.setProgress(position);
			for (int i = 0; i < activity.timeList.size(); i++) {
				// A word is current when playback is 0 to 1000 ms past its time.
				int interval = position - (Integer) activity.timeList.get(i);
				// Example: with times 0, 3000 and 6500 and position 3400, the intervals are 3400,
				// 400 and -3100, so only index 1 matches. If several words start within 1000 ms of
				// each other, each match is applied in turn and the last one wins.
				if (interval >= 0 && interval <= 1000) {
					activity.currentIndex = i;
					if (activity.adapter != null) {
						activity.adapter.notifyDataSetChanged();
					}
					if (activity.listView != null && activity.currentIndex == 0) {
						activity.listView.setSelection(0);
					}
					// When the current word reaches the last visible row, scrolling to three rows
					// past it keeps the upcoming words in view.
					if (activity.listView != null && activity.currentIndex == activity.listView.getLastVisiblePosition()) {
						activity.listView.smoothScrollToPosition(activity.currentIndex + 3);
					}
				}
			}
			break;
		case 1001:
			int playTime = activity.prefs.getInt("play_time", -1);
			// play_time is in minutes and -1 means no timer. Each pass adds the last word's time
			// plus 10000 ms.
			if (activity.timeList.size() > 2 && playTime != -1) {
				// Example: if the last word is at 50000 ms, each pass adds 60000. With a 20-minute
				// timer (1,200,000 ms), playback stops on the 20th pass.
				activity.lastPosition += (Integer) activity.timeList.get(activity.timeList.size() - 1) + 10000;
				if (activity.lastPosition >= playTime * 60 * 1000) {
					activity.updatePlayIcon();
					activity.showToast("定时停止");
					activity.lastPosition = 0;
					// Leaving the switch here skips the play-style check below, so the icon is
					// updated only once.
					break;
				}
			}
			if (activity.prefs.getInt(Constants.playStyleWordKey, 0) == 0) {
				activity.updatePlayIcon();
			}
			break;
		default:
			break;
		}
	}
}
