/*
 * Applies playback events to the player screen on the thread that owns this handler's Looper.
 * Message 100 finishes loading and sets up the list, seek bar and first play. Message 1000 moves
 * the seek bar and highlights the current sentence, and 1001 decides what follows the end of a
 * track. Message 1002 starts playback again, 200 replaces the title list and 8 reloads fonts. All
 * of this goes through the fields and methods of the PlayerBooksActivity it holds.
 */
package com.dormerel.pephelp.books;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;

import java.util.ArrayList;

// 处理播放界面的异步消息
final class PlayerBooksHandler extends Handler {
	final PlayerBooksActivity activity;

	PlayerBooksHandler(PlayerBooksActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			activity.dismissLoading();
			// 首次打开，弹出播放提示
			if (activity.prefs.getBoolean(
					Constants.firstOpenPlayBookKey, true)) {
				activity.showAlert(activity.getResources().getString(R.string.playtip_books));
				activity.prefs.edit()
						.putBoolean(Constants.firstOpenPlayBookKey, false)
						.commit();
			}

			PlayerBooksActivity.doNothing();

			// 改变seek bar最大数值
			if (activity.timeStamps.size() > 0) {
				activity.seekBar
						.setMax(activity.timeStamps
								.get(activity.timeStamps
										.size() - 1));
				activity.seekBar.setProgress(0);
			}

			Bundle data = msg.getData();
			activity.titles = data
					.getStringArrayList("datalist");
			activity.autoPlay = data.getBoolean(
					"autoplay");
			activity.listView
					.setDivider(activity.lineDrawable);
			activity.listView.setDividerHeight(1);
			activity.setupListView(activity.listView);
			activity.listAdapter
					.notifyDataSetChanged();

			// 能够播放时，默认自动播放
			if (activity.autoPlay) {
				activity.startPlayback();
			} else {
				activity.showPlayIcon();
			}
			break;
		case 1000:
			// msg.obj must be an Integer in the same units as timeStamps. A sentence is current
			// when its stamp lies 0 to 1000 behind it, e.g. stamps [0, 2500, 5200] and currTime
			// 2900 pick index 1. The loop does not stop at a match, so when two stamps fall in
			// that window the later one wins.
			int currTime = (Integer) msg.obj;
			activity.seekBar.setProgress(currTime);

			for (int i = 0; i < activity.timeStamps
					.size(); i++) {
				int diffMs = currTime - activity.timeStamps.get(i);
				if (diffMs >= 0 && diffMs <= 1000) {
					activity.sentenceIndex = i;
					activity.listAdapter
							.notifyDataSetChanged();

					// 第一句时列表回到顶部
					if (activity.sentenceIndex == 0) {
						activity.listView
								.setSelection(0);
					}

					// When the highlighted row is the last visible one, scroll three rows past it
					// so the following sentences come into view.
					if (activity.listView != null) {
						if (activity.sentenceIndex == activity.listView.getLastVisiblePosition()) {
							if (activity.listView != null) {
								activity.listView.smoothScrollToPosition(activity.sentenceIndex + 3);
							}
						}
					}
				}
			}

			break;
		case 1001:
			// 定时播放逻辑
			int min = activity.prefs.getInt("play_time",
					-1);
			// Each finished track adds the last stamp plus 10000 to savedTime, which is compared
			// with play_time minutes in ms. With a last stamp of 90000 and 5 minutes, each track
			// adds 100000 and playback stops after the third. This applies only with more than two
			// stamps and a stored play_time.
			if (activity.timeStamps.size() > 2 && min != -1) {
				activity.savedTime += (activity.timeStamps
						.get(activity.timeStamps
								.size() - 1) + 10000);
				if (activity.savedTime >= min * 60 * 1000) {
					activity.showPlayIcon();
					activity.showToast("定时停止");
					activity.savedTime = 0;
					return;
				}
			}

			// Style 0 stops, and 1 rewinds the list and sends 1002 after 300 ms to play again. Any
			// other value moves to the next tab, wrapping from tab 3 back to 0.
			int style = activity.prefs.getInt(
					Constants.playStyleBookKey, 0);
			if (style == 0) {
				activity.showPlayIcon();
			} else if (style == 1) {
				activity.listView.setSelection(0);
				activity.showToast("重新开始循环播放");
				activity.handler.sendEmptyMessageDelayed(
						1002, 300);
			} else {
				if (activity.currentTab < 3) {
					activity.nextTab(true);
				} else {
					activity.switchToTab(0, true);
				}
			}
			break;
		case 1002:
			activity.startPlayback();
			break;
		case 200:
			// Titles are cleared first, so a null msg.obj leaves an empty list rather than the old
			// titles.
			if (activity.titles.size() > 0) {
				activity.titles.clear();
			}
			if (msg.obj != null) {
				activity.titles = (ArrayList<String>) msg.obj;
			}
			activity.listAdapter.notifyDataSetChanged();
			break;
		case 8:
			activity.loadFontSettings();
			activity.listAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
