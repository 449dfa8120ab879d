/*
 * Forwards MediaPlayer playback completion to its AudioPlayer, which posts a completion message to
 * the owner's handler.
 */
package com.dormerel.pephelp.second;

import android.media.MediaPlayer;

final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayer owner;

    AudioCompletionListener(AudioPlayer owner) {
        this.owner = owner;
    }

    public final void onCompletion(MediaPlayer player) {
        this.owner.sendCompletion();
    }
}
