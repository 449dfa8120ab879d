/*
 * Drives the JjbPlayerBooksActivity screen from queued messages: line loading, sentence
 * replacement, progress highlighting, end-of-pass timer and play-style choices, and delayed
 * resume. It reads and writes the activity's fields directly, mainly sentences, timestamps,
 * progress and playedTime, and refreshes listAdapter after changing them.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;

import java.util.ArrayList;

/**
 * Codes: 8 reload text prefs, 100 lines loaded, 200 replace sentences, 1000 progress, 1001 timer
 * and play style, 1002 resume.
 */
final class JjbPlayerHandler extends Handler {

	final JjbPlayerBooksActivity activity;

	JjbPlayerHandler(JjbPlayerBooksActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void handleMessage(Message msg) {

		switch (msg.what) {

			case 8: {

				activity.loadTextPrefs();
				// The adapter redraw picks up the text prefs just reloaded.
				activity.listAdapter.notifyDataSetChanged();
				break;
			}
			case 100: {

				activity.dismissLoading();
				// The tip shows only once, since the flag defaults to true and is then stored
				// false.
				if (activity.prefs.getBoolean(Constants.firstOpenPlayBookKey, true)) {
					
					activity.showAlert(activity.getResources().getString(R.string.playtip_books));
					activity.prefs.edit().putBoolean(Constants.firstOpenPlayBookKey, false).commit();
				}

				JjbPlayerBooksActivity.doNothing();
				// The seek bar max is the last timestamp, which assumes timestamps ascend.
				if (activity.timestamps.size() > 0) {
					
					activity.seekBar.setMax((Integer)activity.timestamps.get(activity.timestamps.size() - 1));
					activity.seekBar.setProgress(0);
				}
				
				Bundle data = msg.getData();
				// sentences is replaced only after the seek bar is set from timestamps, so
				// timestamps must already be filled when message 100 arrives.
				activity.sentences = data.getStringArrayList("datalist");
				activity.autoPlay = data.getBoolean("autoplay");
				activity.listView.setDivider(activity.lineDrawable);
				activity.listView.setDividerHeight(1);
				activity.setupListView(activity.listView);
				activity.listAdapter.notifyDataSetChanged();
				
				if (activity.autoPlay) {
					
					activity.resumeAudio();

				} else {
					
					// Without autoplay the audio is paused explicitly rather than left as it was.
					activity.pauseAudio();
				}
				
				break;
			}
			case 200: {

				// The old list is cleared before a non-null obj replaces it; with a null obj the
				// list is left empty.
				if (activity.sentences.size() > 0) {
					
					activity.sentences.clear();
				}

				if (msg.obj != null) {
					
					activity.sentences = (ArrayList<String>)msg.obj;
				}

				activity.listAdapter.notifyDataSetChanged();
				break;
			}
			case 1000: {

				// msg.obj must be an Integer in the same units as timestamps.
				int progress = (Integer)msg.obj;

				activity.seekBar.setProgress(progress);

				for (int i = 0; i < activity.timestamps.size(); i++) {

					// A line is current when progress is 0 to 1000 past its timestamp. For
					// example, timestamp 5000 matches progress 5000 to 6000. If several match, the
					// last one wins.
					int interval = progress - (Integer)activity.timestamps.get(i);
					if (interval >= 0 && interval <= 1000) {

						activity.progress = i;
						// The adapter is notified once for each matching timestamp.
						activity.listAdapter.notifyDataSetChanged();
						
						if (activity.progress == 0) {
							
							activity.listView.setSelection(0);
						}
						
						// Once the current line is the last visible row, scroll three rows ahead
						// so upcoming lines show.
						if (activity.listView != null && activity.progress == activity.listView.getLastVisiblePosition()) {
							
							if (activity.listView != null) {
								
								activity.listView.smoothScrollToPosition(activity.progress + 3);
							}
						}
					}
				}
				break;
			}
			case 1001: {
				
				int playTime = activity.prefs.getInt("play_time", -1);
				// play_time is in minutes and -1 means no timer. Each pass adds the last timestamp
				// plus 10000, e.g. 50000 adds 60000. With play_time 20 the limit is 1200000.
				if (activity.timestamps.size() > 2 && playTime != -1) {
					
					activity.playedTime += (Integer)activity.timestamps.get((activity.timestamps.size() - 1)) + 10000;
					int totalTime = playTime * 60 * 1000;
					if (activity.playedTime >= totalTime) {
						
						activity.pauseAudio();
						activity.showToast("定时停止");
						// playedTime goes back to zero, so a later timer counts afresh.
						activity.playedTime = 0;
						// The break skips play-style handling once the timer stops audio.
						break;
					}
				}

				int playStyle = activity.prefs.getInt(Constants.playStyleBookKey, 0);
				// Style 0 pauses, 1 restarts the tab after 300 ms via 1002, and any other style
				// goes to the next tab, wrapping from 3 to 0.
				if (playStyle == 0) {

					activity.pauseAudio();

				} else if (playStyle == 1) {
					
					activity.listView.setSelection(0);
					activity.showToast("重新开始循环播放");
					// Playback resumes through message 1002 after the delay rather than by a
					// direct call here.
					activity.handler.sendEmptyMessageDelayed(1002, 300);

				} else {

					// The wrap check assumes tabs 0 to 3.
					if (activity.currentTab < 3) {
						
						activity.nextTab(true);
						
					} else {
						
						activity.switchTab(0, true);
					}
				}
				break;
			}
			case 1002: {

				activity.resumeAudio();
				break;
			}
			default: {

				break;
			}
		}
	}
}
