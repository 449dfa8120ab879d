/*
 * Fixes the autoPlay choice at construction. When run, it pairs that choice with the list returned
 * by currentSentences in message 100, under the bundle keys that PlayerBooksNewHandler reads back.
 */
package com.dormerel.pephelp.books;

import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;

/**
 * Builds the playlist wherever it runs, then hands the result to the handler as message 100 so the
 * list is updated inside handleMessage.
 */
final class PlayerNewListLoader implements Runnable {
    final PlayerBooksActivityNew activity;

    PlayerNewListLoader(PlayerBooksActivityNew activity, boolean autoPlay) {
        this.activity = activity;
        this.autoPlay = autoPlay;
    }

    public final void run() {
        ArrayList<String> dataList = activity.currentSentences();
        Message msg = new Message();
        msg.what = 100;
        Bundle data = new Bundle();
        data.putStringArrayList("datalist", dataList);
        data.putBoolean("autoplay", autoPlay);
        msg.setData(data);
        activity.handler.sendMessage(msg);
    }

    /**
     * Copied into every message this loader sends, so one instance always requests the same start
     * behavior.
     */
    private final boolean autoPlay;
}
