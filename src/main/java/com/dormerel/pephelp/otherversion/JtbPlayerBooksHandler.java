/*
 * Handles the book player's UI changes on the thread it is bound to: playback progress, track end,
 * loaded text and delayed restarts. Loaders hand text in through 100 (Bundle keys datalist and
 * autoplay) or 200 (obj). 1000 carries a position in ms, 1001 marks a track end, and 1001 may post
 * 1002 back to this handler. The state it shares with the activity (sentenceIndex, textList,
 * timeList, lastPosition and autoPlay) is read on each bind by JtbPlayerBooksAdapter.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Handler;
import android.os.Message;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;

import java.util.ArrayList;

/**
 * UI-thread handler for the book player. 1000 is progress, 8 reloads font prefs, 1001 is end of
 * track, 100 is lines loaded, 200 replaces the text and 1002 resumes playback.
 */
final class JtbPlayerBooksHandler extends Handler {

    final JtbPlayerBooksActivity activity;

    JtbPlayerBooksHandler(JtbPlayerBooksActivity jtbPlayerBooksActivity) {
        activity = jtbPlayerBooksActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        // setting is reused in case 1001, first for the timer and then for the play style.
        int setting;
        ArrayList<String> datalist;
        boolean autoPlay;
        switch (message.what) {

	        case 1000: {
	            // A line is current when the position is 0 to 1000 ms past its start time. For
	            // example, position 5400 against a start of 5000 gives a diff of 400, so that line
	            // is highlighted. The loop does not break, so a later matching line wins.
	            int currentPosition = (Integer) message.obj;
	            // obj must be an Integer. The bar's maximum was set in case 100 to the last line's
	            // start time.
	            activity.seekBar.setProgress(currentPosition);
	            for (int i = 0; i < activity.timeList.size(); i++) {
	                int diffTime = currentPosition - (Integer) activity.timeList.get(i);
	                if (diffTime >= 0 && diffTime <= 1000) {
	                    activity.sentenceIndex = i;
	                    // The refresh runs once for each matching line, so overlapping windows
	                    // refresh more than once per message.
	                    activity.listAdapter.notifyDataSetChanged();
	                    if (activity.sentenceIndex == 0) {
	                        activity.listView.setSelection(0);
	                    }
	                    // When the highlighted line reaches the last visible row, the list scrolls
	                    // 3 rows ahead so the next lines stay in view.
	                    if (activity.listView != null && activity.sentenceIndex == activity.listView.getLastVisiblePosition()) {
	                        if (activity.listView != null) {
	                            activity.listView.smoothScrollToPosition(activity.sentenceIndex + 3);
	                        }
	                    }
	                }
	            }
	        }
        	return;
            case 8 :
            	activity.loadFontPrefs();
                break;
            case 1001:
                // setting holds the play_time setting in minutes; -1 means no timer. The timer
                // applies only when timeList has more than 2 entries.
                setting = activity.prefs.getInt("play_time", -1);
                if (activity.timeList.size() > 2 && setting != -1) {
                    // Each finished track adds its last line's start time plus 10 s. With
                    // play_time 20, playback stops once the total reaches 1,200,000 ms, and the
                    // count then restarts from 0.
                    activity.lastPosition += (Integer) activity.timeList.get(activity.timeList.size() - 1) + 10000;
                    // The threshold is int arithmetic in ms: 60 minutes gives 3,600,000.
                    if (activity.lastPosition >= (setting * 60) * 1000) {
                    	activity.showPlayButton();
                    	activity.showToast("定时停止");
                        activity.lastPosition = 0;
                        // Returning here skips the play-style branch, so a timer stop takes
                        // priority over looping or moving to the next tab.
                        return;
                    }
                }
                // 0 stops, 1 restarts the same track after 300 ms, and any other value plays the
                // next tab. After tab 3 it wraps back to tab 0.
                setting = activity.prefs.getInt(Constants.playStyleBookKey, 0);
	            if (setting == 0) {
	            	activity.showPlayButton();
	            } else if (setting == 1) {
	            	activity.listView.setSelection(0);
	            	activity.showToast("重新开始循环播放");
	                // The restart goes through message 1002 after 300 ms rather than calling
	                // resumePlayback directly.
	                activity.handler.sendEmptyMessageDelayed(1002, 300);
	            } else {
	                if (activity.tabIndex < 3) {
	                    activity.playNext(true);
	                } else {
	                    activity.selectTab(0, true);
	                }
	            }
                return;
            case 100:
            	activity.dismissLoading();
                // The tip shows only on the first load, and the flag is committed straight away.
                boolean isFirstTime = activity.prefs.getBoolean(Constants.firstOpenPlayBookKey, true);
                if (isFirstTime) {
                    activity.showAlert(activity.getResources().getString(R.string.playtip_books));
                    activity.prefs.edit().putBoolean(Constants.firstOpenPlayBookKey, false).commit();
                }
                // reset() is static and runs before the new text and seek range are installed.
                JtbPlayerBooksActivity.reset();
                // The seek bar's max is the last line's start time. With an empty timeList the bar
                // keeps its previous range.
                if (activity.timeList.size() > 0) {
                	activity.seekBar.setMax((Integer) activity.timeList.get(activity.timeList.size() - 1));
                	activity.seekBar.setProgress(0);
                }
                datalist = message.getData().getStringArrayList("datalist");
                // textList becomes the Bundle's list itself, which the adapter then reads.
                activity.textList = datalist;
                autoPlay = message.getData().getBoolean("autoplay");
                activity.autoPlay = autoPlay;
                // Divider and binding are redone on every load because JtbPlayerPageChangeListener
                // may have repointed listView at another page's list.
                activity.listView.setDivider(activity.backgroundLine);
                activity.listView.setDividerHeight(1);
                activity.bindListView(activity.listView);
                activity.listAdapter.notifyDataSetChanged();
                if (activity.autoPlay) {
                	activity.resumePlayback();
                } else {
                	activity.showPlayButton();
                }
                return;
            case 200:
                // textList ends up empty when obj is null.
                if (activity.textList.size() > 0) {
                    activity.textList.clear();
                }
                if (message.obj != null) {
                    // Raw cast. obj must hold Strings for the adapter's casts to succeed.
                    datalist = (ArrayList) message.obj;
                    activity.textList = datalist;
                }
                break;
            case 1002:
            	// Posted by the loop branch of case 1001.
            	activity.resumePlayback();
            	return;
            default:
                return;
        }
        // Only cases 8 and 200 reach this refresh; every other case returns early.
        activity.listAdapter.notifyDataSetChanged();
    }
}
