/*
 * Applies the service's control broadcasts to PlayerService.player according to the intent action.
 * An item click seeks to a given time and starts playback first if stopped. A source change
 * releases the player and builds a newly prepared one from the given path. Pause and play toggle
 * playback. Each action is compared separately, so an intent runs only the branch matching its
 * action.
 */
package com.dormerel.pephelp.second;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import com.dormerel.pephelp.common.Constants;

import java.io.IOException;

final class PlayerReceiver extends BroadcastReceiver {
    final PlayerService service;

    PlayerReceiver(final PlayerService service) {
        this.service = service;
    }

    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Constants.clickItemPlayerAction)) {
            // getInt gives 0 when the extra is absent; the logs before and after record the
            // position change.
            int playTime = intent.getExtras().getInt(Constants.clickPlayTimeExtra);
            Log.e("click_value_start:", String.valueOf(this.service.player.getCurrentPosition()));

            if (!this.service.player.isPlaying()) {
                try {
                    // Start runs before seekTo here, the reverse of AudioPlayer.seekTo; either way
                    // a stopped player ends up playing from playTime.
                    this.service.player.start();
                    this.service.player.seekTo(playTime);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {
                this.service.player.seekTo(playTime);
            }

            Log.e("click_value_end:", String.valueOf(this.service.player.getCurrentPosition()));
        }

        if (intent.getAction().equals(Constants.changeSourceAction)) {
            try {
                if (this.service.player.isPlaying()) {
                    this.service.player.stop();
                }

                this.service.player.release();
                this.service.player = null;
                this.service.player = new MediaPlayer();
                // The new player needs the service's completion listener again, or completion
                // broadcasts would stop after a source change.
                this.service.attachListener(this.service.player);
                Log.v("info", new StringBuilder("player source:").append(intent.getExtras().getString(Constants.dataSourceExtra)).toString());
                this.service.player.setDataSource(intent.getExtras().getString(Constants.dataSourceExtra));
                // prepare blocks the receiver until the file is ready; the new player is not
                // started here, so playback waits for a play broadcast.
                this.service.player.prepare();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (intent.getAction().equals(Constants.clickPauseAction)) {
            // Unlike the seek and source branches, pause and play check for a null player first.
            if (this.service.player != null && this.service.player.isPlaying()) {
                this.service.player.pause();
            }
        }

        if (intent.getAction().equals(Constants.clickPlayerAction)) {
            Log.v("info", "start play");
            if (this.service.player != null && !this.service.player.isPlaying()) {
                this.service.player.start();
            }
        }
    }
}
