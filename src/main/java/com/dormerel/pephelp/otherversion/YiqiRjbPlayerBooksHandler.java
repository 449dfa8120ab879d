/*
 * Drives the book player screen from messages: 8 reapplies text prefs, 100 installs freshly loaded
 * lines, 200 swaps wordList, 1000 follows playback time, 1001 handles the end of a track and 1002
 * restarts playback. It reads and writes the activity's shared fields directly, namely wordList,
 * progress, lastTime, timeList and currentTab. The list shows these changes only after
 * notifyDataSetChanged is called.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;

import java.util.ArrayList;

/**
 * Applies book-player results on the handler's thread. Message 100 comes from
 * YiqiRjbPlayerBooksLoadTask with "datalist" and "autoplay".
 */
final class YiqiRjbPlayerBooksHandler extends Handler {

	final YiqiRjbPlayerBooksActivity activity;
	YiqiRjbPlayerBooksHandler(YiqiRjbPlayerBooksActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		case 8:
			activity.loadTextPrefs();
			activity.listAdapter.notifyDataSetChanged();
			break;
		case 100:
			activity.dismissLoading();
			// The first-open tip shows once: the flag defaults to true and is committed as false
			// straight after.
			if (activity.prefs.getBoolean(Constants.firstOpenPlayBookKey, true)) {
				activity.showAlert(activity.getResources().getString(R.string.playtip_books));
				activity.prefs.edit().putBoolean(Constants.firstOpenPlayBookKey, false).commit();
			}
			YiqiRjbPlayerBooksActivity.doNothing();
			// The seek bar's max is the last timestamp. An empty timeList leaves the bar
			// untouched.
			if (activity.timeList.size() > 0) {
				// timeList is used here before this message's datalist is installed, so it must
				// already hold the loaded track's timestamps.
				activity.seekBar.setMax(activity.timeList.get(activity.timeList.size() - 1));
				activity.seekBar.setProgress(0);
			}
			Bundle data = msg.getData();
			activity.wordList = data.getStringArrayList("datalist");
			activity.playOnLoad = data.getBoolean("autoplay");
			// The divider and bindListView are applied on every load because the page-change
			// listener points listView at a different page's list.
			activity.listView.setDivider(activity.lineDrawable);
			activity.listView.setDividerHeight(1);
			activity.bindListView(activity.listView);
			activity.listAdapter.notifyDataSetChanged();
			// "autoplay" true calls startPlayback(); false only shows the play icon.
			if (activity.playOnLoad) {
				activity.startPlayback();
			}
			else {
				activity.showPlayIcon();
			}
			break;
		case 200:
			// wordList must be non-null. A null obj leaves it cleared.
			if (activity.wordList.size() > 0) {
				activity.wordList.clear();
			}
			if (msg.obj != null) {
				activity.wordList = (ArrayList<String>)msg.obj;
			}
			activity.listAdapter.notifyDataSetChanged();	
			break;
		case 1000:
			// obj must be a boxed Integer holding milliseconds, the same unit as the timeList
			// values used for the seek bar's max.
			int currentTime = (Integer)msg.obj;
			activity.seekBar.setProgress(currentTime);
			// A line matches when playback is 0 to 1000 ms past its timestamp. At 5400 ms, a line
			// at 5000 matches and one at 4300 doesn't. When the match is the last visible row, the
			// list scrolls 3 rows ahead.
			for (int i = 0; i < activity.timeList.size(); i++) {
				// The loop does not stop at the first match. When several timestamps fall within
				// the window, the last one wins, and the list is notified once for each match.
				int dif = currentTime - activity.timeList.get(i);
				if (dif >= 0 && dif <= 1000) {
					activity.progress = i;
					activity.listAdapter.notifyDataSetChanged();
					if (activity.progress == 0) {
						activity.listView.setSelection(0);
					}
					if (activity.listView != null) {
						if (activity.progress == activity.listView.getLastVisiblePosition()) {
							if (activity.listView != null) {
								activity.listView.smoothScrollToPosition(activity.progress + 3);
							}
						}
					}
				}
			}
			break;
		case 1001:
			// 判断目前播放的时间有没有达到指定时间
			// 如果达到指定时间，那么关闭播放。
			int setTime = activity.prefs.getInt("play_time", -1);
			// Needs more than two lines and play_time not -1. Each pass adds the last timestamp
			// plus 10000 ms. With play_time 20 the limit is 1,200,000 ms, so a track ending at
			// 50,000 ms stops after 20 passes. The return skips the play-style handling.
			if (activity.timeList.size() > 2 && setTime != -1) {
				activity.lastTime += activity.timeList.get(activity.timeList.size() - 1) + 10000;
				if (activity.lastTime >= setTime * 60 * 1000) {
					activity.showPlayIcon();
					activity.showToast("定时停止");
					activity.lastTime = 0;
					return;
				}
			}
			// Style 0 stops. Style 1 restarts via 1002 after 300 ms. Any other style moves to the
			// next tab, wrapping from the last tab to 0.
			if (0 == activity.prefs.getInt(Constants.playStyleBookKey, 0)) {
				activity.showPlayIcon();
			}
			else if (1 == activity.prefs.getInt(Constants.playStyleBookKey, 0)) {
				activity.listView.setSelection(0);
				activity.showToast("重新开始循环播放");
				activity.handler.sendEmptyMessageDelayed(1002, 300);
			}
			else {
				if (activity.currentTab < activity.tabViews.length - 1) {
					activity.nextTab(true);
				}
				else {
					activity.switchTab(0, true);
				}
			}
			break;
		case 1002:
			// The loop branch of 1001 posts this message 300 ms after jumping back to row 0.
			activity.startPlayback();
			break;
		default:
			break;
		}
	}
}
