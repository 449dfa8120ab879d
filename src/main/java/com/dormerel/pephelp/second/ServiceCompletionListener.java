/*
 * Turns a MediaPlayer completion into PlayerService's completion broadcast; attachListener adds it
 * to the players built in onStart and on a source change.
 */
package com.dormerel.pephelp.second;

import android.media.MediaPlayer;
import android.util.Log;

final class ServiceCompletionListener implements MediaPlayer.OnCompletionListener {
    final PlayerService service;

    ServiceCompletionListener(final PlayerService service) {
        this.service = service;
    }

    public final void onCompletion(MediaPlayer player) {
        Log.v("info", "send complete play msg");
        this.service.notifyComplete();
    }
}
