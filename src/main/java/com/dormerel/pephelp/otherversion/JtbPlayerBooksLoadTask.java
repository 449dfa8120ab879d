/*
 * Runnable that gets the activity's content lines through loadContent, then posts them with the
 * autoplay flag to the activity's handler as message 100.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;

final class JtbPlayerBooksLoadTask implements Runnable {

    final JtbPlayerBooksActivity activity;
    private final boolean autoPlay;

    JtbPlayerBooksLoadTask(JtbPlayerBooksActivity activity, boolean autoPlay) {
        this.activity = activity;
        this.autoPlay = autoPlay;
    }

    @Override
    public final void run() {
        ArrayList<String> stringList = activity.loadContent();
        Message message = new Message();
        message.what = 100;
        Bundle bundle = new Bundle();
        // Code 100 and these keys must match what the receiving handler reads.
        bundle.putStringArrayList("datalist", stringList);
        bundle.putBoolean("autoplay", autoPlay);
        message.setData(bundle);
        activity.handler.sendMessage(message);
    }
}
