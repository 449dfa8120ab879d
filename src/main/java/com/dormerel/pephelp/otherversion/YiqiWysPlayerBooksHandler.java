/*
 * Does all UI work for YiqiWysPlayerBooksActivity in response to messages from loaders, the player
 * and dialogs. Message 100 installs freshly loaded lines and either starts playback or shows the
 * play button. Message 1000 tracks the playback position to highlight and scroll the current line,
 * 1001 decides what happens when a pass ends, and 1002 resumes after the loop delay. Messages 8
 * and 200 change settings or contents and fall through to one shared adapter refresh.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;

import java.util.ArrayList;

final class YiqiWysPlayerBooksHandler extends Handler {

	final YiqiWysPlayerBooksActivity activity;

	YiqiWysPlayerBooksHandler(YiqiWysPlayerBooksActivity playerWysBooksActivity) {
		this.activity = playerWysBooksActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 8:
			activity.loadFontSettings();
			break;
		case 100:
			activity.dismissLoading();
			// The first-open tip is shown once. After that the flag is committed as false.
			if (activity.prefs.getBoolean(Constants.firstOpenPlayBookKey, true)) {
				activity.showAlert(activity.getResources().getString(R.string.playtip_books));
				activity.prefs.edit().putBoolean(Constants.firstOpenPlayBookKey, false).commit();
			}
			YiqiWysPlayerBooksActivity.isBookDataReady();

			// The seek bar's max is the last timestamp. This is skipped when there are no
			// timestamps.
			if (activity.timeStamps.size() > 0) {
				activity.seekBar.setMax(activity.timeStamps.get(activity.timeStamps.size() - 1));
				activity.seekBar.setProgress(0);
			}

			// The new list comes from the bundle built by YiqiWysPlayerBooksLoadTask. It replaces
			// contents before the adapter is bound, so getCount already sees it.
			Bundle bundle = msg.getData();
			activity.contents = bundle.getStringArrayList("datalist");
			activity.playOnLoad = bundle.getBoolean("autoplay");

			activity.listView.setDivider(activity.lineDrawable);
			activity.listView.setDividerHeight(1);
			activity.bindListView(activity.listView);
			activity.listAdapter.notifyDataSetChanged();

			if (activity.playOnLoad) {
				activity.resumePlayback();
			} else {
				activity.showPlayButton();
			}
			// Returning skips the shared notify at the end, since the adapter was already
			// notified.
			return;
		case 200:
			// The old list is emptied before the swap. When obj is null, the cleared list stays in
			// place and the view shows no rows.
			if (activity.contents.size() > 0) {
				activity.contents.clear();
			}
			if (msg.obj != null) {
				activity.contents = (ArrayList<String>) msg.obj;
			}
			break;
		case 1000:
			int i = 0;
			// obj must be an Integer playback position in milliseconds. The same value drives the
			// seek bar, whose max was set to the last timestamp in message 100.
			int currentProgress = (Integer) msg.obj;
			activity.seekBar.setProgress(currentProgress);
			// 找到当前播放进度所在的行
			for (i = 0; i < activity.timeStamps.size(); i++) {
				int dif = currentProgress - activity.timeStamps.get(i);
				// A row matches when playback is 0–1000 ms past its start. Every row is checked
				// and the last match wins; e.g. with stamps 0, 500 and 3000 at 800 ms, progress
				// ends at 1.
				if (dif >= 0 && dif <= 1000) {
					activity.progress = i;
					activity.listAdapter.notifyDataSetChanged();
					// Reaching row 0 returns the list to the top.
					if (activity.progress == 0) {
						activity.listView.setSelection(0);
					}
					if (activity.listView != null && activity.progress == activity.listView.getLastVisiblePosition()
							&& activity.listView != null) {
						// When the playing row reaches the last visible one, the list scrolls
						// three rows past it.
						activity.listView.smoothScrollToPosition(activity.progress + 3);
					}
				}
			}
			return;
		case 1001:
			int time = activity.prefs.getInt("play_time", -1);
			// The timer applies only with more than two timestamps and a time set. Each finished
			// pass adds the last stamp plus 10,000 ms, so a 50,000 ms track adds 60,000 ms and 20
			// minutes stops after 20 passes.
			if (activity.timeStamps.size() > 2 && time != -1) {
				activity.lastSeekTime += (activity.timeStamps.get(activity.timeStamps.size() - 1) + 10000);
				if (activity.lastSeekTime >= time * 60 * 1000) {
					activity.showPlayButton();
					activity.showToast("定时停止");
					activity.lastSeekTime = 0;
					return;
				}
			}
			int style = activity.prefs.getInt(Constants.playStyleBookKey, 0);
			// Style 0 stops. Style 1 restarts from the top after 300 ms via message 1002. Any
			// other style plays the next tab, or goes back to tab 0 from the last tab.
			if (style == 0) {
				activity.showPlayButton();
			} else if (style == 1) {
				activity.listView.setSelection(0);
				activity.showToast("重新开始循环播放");
				activity.handler.sendEmptyMessageDelayed(1002, 300);
			} else {
				// With three tabs, for example, tabs 0 and 1 advance and tab 2 wraps to tab 0.
				// Both calls pass true.
				if (activity.currentTab < activity.tabViews.length - 1) {
					activity.nextTab(true);
				} else {
					activity.switchTab(0, true);
				}
			}
			return;
		case 1002:
			activity.resumePlayback();
			return;
		default:
			return;
		}
		// Only cases 8 and 200 reach this notify. Every other case returns first.
		activity.listAdapter.notifyDataSetChanged();
	}

}
