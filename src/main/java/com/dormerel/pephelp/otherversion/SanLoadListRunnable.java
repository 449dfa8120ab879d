/*
 * Fetches the lyric list from the activity and posts it to the activity's handler as message 100.
 * The list goes in a Bundle under "datalist" and the autoPlay flag under "autoplay", the keys
 * SanPlayerHandler reads back.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;

final class SanLoadListRunnable implements Runnable {
    final HjbPlayerBooksActivity_san activity;
    private final boolean autoPlay;

    SanLoadListRunnable(HjbPlayerBooksActivity_san activity, boolean autoPlay) {
        this.activity = activity;
        this.autoPlay = autoPlay;
    }

    public final void run() {
        ArrayList data = this.activity.getLyrics();
        Message msg = new Message();
        msg.what = 100;
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("datalist", data);
        bundle.putBoolean("autoplay", this.autoPlay);
        msg.setData(bundle);
        // The result reaches the activity through its handler, which applies it on the handler's
        // own thread.
        this.activity.handler.sendMessage(msg);
    }
}
