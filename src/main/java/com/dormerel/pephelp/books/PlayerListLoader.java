/*
 * Runnable that fetches the current lines from the activity and hands them to the activity's
 * handler as message 100, with the list under "datalist" and the autoplay flag under "autoplay".
 */
package com.dormerel.pephelp.books;

import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;

final class PlayerListLoader implements Runnable {
    final PlayerBooksActivity activity;
    private final boolean autoPlay;

    PlayerListLoader(PlayerBooksActivity activity, boolean autoPlay) {
        this.activity = activity;
        this.autoPlay = autoPlay;
    }

    @Override
    public void run() {
        // This runs on whatever thread executes the Runnable; the result reaches the handler only
        // through the message.
        ArrayList<String> lines = this.activity.getCurrentLines();
        Message message = new Message();
        message.what = 100;
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("datalist", lines);
        bundle.putBoolean("autoplay", this.autoPlay);
        message.setData(bundle);
        this.activity.handler.sendMessage(message);
    }
}
