/*
 * Applies messages posted to the player screen's handler to state it shares with
 * PlayerBooksActivityNew: the texts list, timeStamps, sentenceIndex, elapsedTime, the seek bar and
 * the list view. Message 100 from PlayerNewListLoader installs a page's sentences and then either
 * resumes playback or sets the play icon. Message 1000 carries progress and moves the highlighted
 * row, 1001 applies the sleep timer and play style, and 1002 resumes playback. Message 8 restyles
 * the list after the settings change, and 200 swaps in a replacement list.
 */
package com.dormerel.pephelp.books;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;

import java.util.ArrayList;

/**
 * Drives the player screen from messages and changes the activity's list, progress bar and play
 * state directly. It is built with the no-argument Handler constructor, so messages run on the
 * thread that created it.
 */
final class PlayerBooksNewHandler extends Handler {
    /**
     * Stores the activity whose views and fields each message updates.
     */
    PlayerBooksNewHandler(PlayerBooksActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        Bundle data = null;
        int progress = 0;
        int past = 0;
        // There is no default, so any other what value is ignored.
        switch (msg.what) {
            // Sent by PlayerNewDialogConfirmListener after new settings are saved, so the list is
            // rebuilt with the new preferences before it is redrawn.
            case 8:
                activity.loadTextStyle();
                activity.listAdapter.notifyDataSetChanged();
                break;
            // Posted by PlayerNewListLoader; its bundle keys "datalist" and "autoplay" must match
            // the ones read below.
            case 100:
                activity.dismissLoading();

                // The flag defaults to true and is cleared right after the tip is shown, so the
                // tip appears only once.
                if (activity.prefs.getBoolean(Constants.firstOpenPlayBookKey, true)) {
                    String tip = activity.getResources()
                            .getString(R.string.playtip_books);
                    activity.showAlert(tip);
                    activity.prefs.edit()
                            .putBoolean(Constants.firstOpenPlayBookKey, false)
                            .commit();
                }

                PlayerBooksActivityNew.reserved();

                // The bar's maximum is the last entry of timeStamps; if timeStamps is empty the
                // bar is left as it was.
                if (activity.timeStamps.size() > 0) {
                    activity.seekBar.setMax(activity.timeStamps.get(
                            activity.timeStamps.size() - 1));
                    activity.seekBar.setProgress(0);
                }

                data = msg.getData();
                // The adapter reads activity.texts on every call, so replacing the reference here
                // and notifying below is enough to show the new rows.
                activity.texts = data.getStringArrayList("datalist");
                activity.autoPlay = data.getBoolean("autoplay");

                // setDividerHeight takes pixels, so the divider is one pixel tall whatever the
                // screen density.
                activity.listView.setDivider(activity.lineBackground);
                activity.listView.setDividerHeight(1);

                activity.bindListView(activity.listView);

                activity.listAdapter.notifyDataSetChanged();

                if (activity.autoPlay) {
                    activity.resumePlayback();
                } else {
                    activity.setPlayIcon();
                }

                break;
            case 200:
                // texts must already be non-null here, unlike in the adapter, which treats null as
                // no rows. The old list is emptied in place before the reference is swapped, so a
                // null obj leaves an empty list.
                if (activity.texts.size() > 0) {
                    activity.texts.clear();
                }

                if (msg.obj != null) {
                    // obj must be an ArrayList<String>. The cast is unchecked, so a wrong element
                    // type fails only when the adapter reads a row.
                    activity.texts = (ArrayList<String>) msg.obj;
                }

                activity.listAdapter.notifyDataSetChanged();
                break;
            // obj must be an Integer holding the current progress. A row counts as current when
            // progress is 0 to 1000 past its start. For example, progress 5300 and a start of 4800
            // give 500, so that row is selected. The loop does not stop at the first match, so a
            // later matching row wins.
            case 1000:
                progress = (Integer) msg.obj;
                activity.seekBar.setProgress(progress);

                for (int i = 0; i < activity.timeStamps.size(); i++) {
                    past = progress - activity.timeStamps.get(i);
                    if (past >= 0 && past <= 1000) {
                        activity.sentenceIndex = i;
                        activity.listAdapter.notifyDataSetChanged();
                        // Reaching row 0 jumps straight to the top, for example when playback
                        // restarts from the beginning.
                        if (activity.sentenceIndex == 0) {
                            activity.listView.setSelection(0);
                        }

                        // The list scrolls only when the highlighted row is the last visible one.
                        // For example, with rows 0 to 6 visible and sentenceIndex 6, it scrolls
                        // toward row 9.
                        if (activity.listView != null
                                && activity.sentenceIndex == activity.listView.getLastVisiblePosition()
                                && activity.listView != null) {
                            // Scrolls three rows past the last visible row so the next rows come
                            // into view.
                            activity.listView.smoothScrollToPosition(activity.sentenceIndex + 3);
                        }

                    }
                }
                break;
            case 1001:
                // 获取设置的播放时间
                int time = activity.prefs.getInt("play_time", -1);
                // 如果设置了播放时间，判断是否超时
                if (activity.timeStamps.size() > 2 && time != -1) {
                    // Each pass adds 10000 plus the last time stamp. The limit is play_time minutes
                    // times 60000, so 20 gives 1,200,000. The check runs only when there are more
                    // than two time stamps and a timer is set.
                    activity.elapsedTime += (10000 + activity.timeStamps.get(activity.timeStamps
                            .size() - 1));
                    // For example, a 20-minute timer with a last time stamp of 50000 adds 60000
                    // per pass, so the stop comes on the twentieth pass.
                    if (activity.elapsedTime >= time * 60 * 1000) {
                        activity.setPlayIcon();
                        activity.showToast("定时停止");
                        activity.elapsedTime = 0;
                        // After a timed stop the counter is reset and the play-style handling
                        // below is skipped.
                        break;
                    }
                }

                // Style 0 stops, style 1 restarts from the top through message 1002 after 300 ms,
                // and any other value moves to the next page, wrapping to page 0 once pageIndex
                // reaches 3.
                int playStyle = activity.prefs.getInt(Constants.playStyleBookKey, 0);
                if (playStyle == 0) {
                    activity.setPlayIcon();
                } else if (playStyle == 1) {
                    activity.listView.setSelection(0);
                    activity.showToast("重新开始循环播放");
                    activity.handler.sendEmptyMessageDelayed(1002, 300);
                } else {
                    if (activity.currentTab < 3) {
                        activity.nextTab(true);
                    } else {
                        activity.selectTab(0, true);
                    }
                }
                break;
            // Queued 300 ms after the loop restart in message 1001, once the list has been moved
            // back to row 0.
            case 1002:
                activity.resumePlayback();
                break;
        }
    }

    /**
     * The only state the handler holds; every case works through this activity's fields.
     */
    final PlayerBooksActivityNew activity;
}
