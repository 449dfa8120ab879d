/*
 * Runnable that gets the activity's current lines and posts them, with the autoplay flag, to the
 * activity's handler as message 100.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;

final class HjbPlayerBooksLoadTask implements Runnable {

    final HjbPlayerBooksActivity activity;
    private final boolean autoPlay;

    HjbPlayerBooksLoadTask(HjbPlayerBooksActivity activity, boolean autoPlay) {
        this.activity = activity;
        this.autoPlay = autoPlay;
    }

    @Override
    public final void run() {
        ArrayList<String> stringList = activity.loadCurrentLines();
        Message message = new Message();
        message.what = 100;
        Bundle bundle = new Bundle();
        // The handler has to read the list and the flag back under these same keys.
        bundle.putStringArrayList("datalist", stringList);
        bundle.putBoolean("autoplay", autoPlay);
        message.setData(bundle);
        // sendMessage queues the message, so the handler uses the list on its own thread.
        activity.handler.sendMessage(message);
    }
}
