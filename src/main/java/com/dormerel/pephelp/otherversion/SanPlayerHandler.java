/*
 * Message loop for the book player, which applies loaded data and timed events to the activity's
 * shared state. Message 100 installs a loaded sentence list, 1000 moves the seek bar and highlight
 * to a playback position, 1001 decides what happens when a book ends, and 1002 resumes playback.
 * Message 200 swaps in a new word list and 8 reloads font settings. Only 200 and 8 reach the
 * shared list refresh at the end; every other case returns early.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;

import java.util.ArrayList;

final class SanPlayerHandler extends Handler {
    final HjbPlayerBooksActivity_san activity;

    SanPlayerHandler(HjbPlayerBooksActivity_san activity) {
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                // msg.obj must carry the playback position as an Integer on the same scale as
                // timesMs.
                int position = ((Integer) msg.obj).intValue();
                this.activity.seekBar.setProgress(position);
                // Every timestamp up to 1000 ms behind the position matches, and the last match
                // wins. With timestamps 0 and 800 and position 900, both match and sentenceIndex
                // ends at 1.
                for (int i = 0; i < this.activity.timesMs.size(); i++) {
                    int diff = position - ((Integer) this.activity.timesMs.get(i)).intValue();
                    if (diff >= 0 && diff <= 1000) {
                        this.activity.sentenceIndex = i;
                        this.activity.sentenceAdapter.notifyDataSetChanged();
                        if (this.activity.sentenceIndex == 0) {
                            this.activity.sentenceListView.setSelection(0);
                        }
                        // When the highlighted row is the last visible one, the list scrolls
                        // toward three rows further on, bringing the next sentences into view.
                        if (!(this.activity.sentenceListView == null || this.activity.sentenceIndex != this.activity.sentenceListView.getLastVisiblePosition() || this.activity.sentenceListView == null)) {
                            this.activity.sentenceListView.smoothScrollToPosition(this.activity.sentenceIndex + 3);
                        }
                    }
                }
                return;
            case 1001:
                // -1 means no sleep timer is set.
                int playTime = this.activity.prefs.getInt("play_time", -1);
                if (this.activity.timesMs.size() > 2 && playTime != -1) {
                    // Each pass adds the last timestamp plus 10 s to playedTime. For example, a 50000
                    // ms last timestamp adds 60000 per pass, so play_time 20 (1200000 ms) stops
                    // after 20 passes.
                    this.activity.playedTime += ((long) (((Integer) this.activity.timesMs.get(this.activity.timesMs.size() - 1)).intValue() + 10000));
                    if (this.activity.playedTime >= ((long) ((playTime * 60) * 1000))) {
                        this.activity.showPlayIcon();
                        this.activity.showToast("定时停止");
                        // Resetting lets the next timed session count from zero.
                        this.activity.playedTime = 0;
                        return;
                    }
                }
                // Style 0 stops, and style 1 loops the same book after 300 ms. Any other style
                // moves to the next tab, going back to tab 0 once tabIndex is 2 or more.
                int playStyle = this.activity.prefs.getInt(Constants.playStyleBookKey, 0);
                if (playStyle == 0) {
                    this.activity.showPlayIcon();
                    return;
                } else if (playStyle == 1) {
                    this.activity.sentenceListView.setSelection(0);
                    this.activity.showToast("重新开始循环播放");
                    // The delayed 1002 comes back to this handler and resumes playback.
                    this.activity.handler.sendEmptyMessageDelayed(1002, 300);
                    return;
                } else if (this.activity.tabIndex < 2) {
                    this.activity.nextTab(true);
                    return;
                } else {
                    this.activity.selectTab(0, true);
                    return;
                }
            case 1002:
                this.activity.resumePlayback();
                return;
            case 100:
                this.activity.dismissLoading();
                // The playing tip is shown only on the first open; the flag is then stored as
                // false.
                if (this.activity.prefs.getBoolean(Constants.firstOpenPlayBookKey, true)) {
                    this.activity.showAlert(this.activity.getResources().getString(R.string.playtip_books));
                    this.activity.prefs.edit().putBoolean(Constants.firstOpenPlayBookKey, false).commit();
                }
                HjbPlayerBooksActivity_san.noOp();
                if (this.activity.timesMs.size() > 0) {
                    // The seek bar's maximum becomes the last sentence timestamp, so the progress
                    // set in case 1000 uses the same scale.
                    this.activity.seekBar.setMax(((Integer) this.activity.timesMs.get(this.activity.timesMs.size() - 1)).intValue());
                    this.activity.seekBar.setProgress(0);
                }
                Bundle bundle = msg.getData();
                // The new list is assigned before binding, so the adapter counts and draws the new
                // words.
                this.activity.words = bundle.getStringArrayList("datalist");
                this.activity.autoPlay = bundle.getBoolean("autoplay");
                this.activity.sentenceListView.setDivider(this.activity.lineDrawable);
                this.activity.sentenceListView.setDividerHeight(1);
                this.activity.bindListView(this.activity.sentenceListView);
                this.activity.sentenceAdapter.notifyDataSetChanged();
                if (this.activity.autoPlay) {
                    this.activity.resumePlayback();
                    return;
                } else {
                    this.activity.showPlayIcon();
                    return;
                }
            case 200:
                // The old list is emptied first; if msg.obj is null, words stays that emptied
                // list.
                if (this.activity.words.size() > 0) {
                    this.activity.words.clear();
                }
                if (msg.obj != null) {
                    this.activity.words = (ArrayList) msg.obj;
                    break;
                }
                break;
            case 8:
                // The settings dialog sends 8 after saving new font and size preferences, and the
                // refresh below redraws rows with them.
                this.activity.loadFontSettings();
                break;
            default:
                return;
        }
        this.activity.sentenceAdapter.notifyDataSetChanged();
    }
}
