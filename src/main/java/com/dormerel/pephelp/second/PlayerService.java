/*
 * Background service that owns one MediaPlayer and exchanges broadcasts with the rest of the app.
 * Each start intent replaces the player with one prepared from the intent's source path.
 * PlayerReceiver handles play, pause, seek and source-change actions, while
 * ServiceCompletionListener and ServiceProgressTask send completion and position broadcasts. The
 * playing flag gates the progress task: the first start sets it and starts the task, and onDestroy
 * clears it so the task returns.
 */
package com.dormerel.pephelp.second;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.dormerel.pephelp.common.Constants;

import java.io.IOException;

public class PlayerService extends Service {

    MediaPlayer player;
    /**
     * Set by the first onStart and cleared only in onDestroy; ServiceProgressTask reads it from
     * its own thread.
     */
    boolean playing;
    private PlayerReceiver receiver;

    public final void notifyComplete() {
        Intent intent = new Intent();
        intent.setAction(Constants.completeMediaPlayAction);
        sendBroadcast(intent);
    }

    /**
     * Called about every 500 ms from the progress task's thread with the position in milliseconds.
     */
    public final void broadcastPosition(int position) {
        Intent intent = new Intent();
        intent.putExtra(Constants.mediaCurPositionExtra, position);
        intent.setAction(Constants.mediaCurAction);
        sendBroadcast(intent);
    }

    public final void attachListener(MediaPlayer player) {
        player.setOnCompletionListener(new ServiceCompletionListener(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only by start intents
        // and broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // An initial player exists from creation so that the first onStart has one to release.
        player = new MediaPlayer();
        receiver = new PlayerReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.clickItemPlayerAction);
        filter.addAction(Constants.changeSourceAction);
        filter.addAction(Constants.clickPauseAction);
        filter.addAction(Constants.clickPlayerAction);
        Log.v("info", "start service");
        // Registered for the service's lifetime and unregistered in onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // Clearing playing first lets the progress task return at its next check.
        this.playing = false;
        if (this.player != null) {
            if (this.player.isPlaying()) {
                this.player.stop();
            }
            this.player.release();
            this.player = null;
        }
        unregisterReceiver(receiver);
        Log.v("info", "service stop");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        this.player.release();
        this.player = new MediaPlayer();
        // getExtras must return a bundle, so the start intent has to carry the source path.
        String source = intent.getExtras().getString(Constants.dataSourceExtra);
        this.attachListener(this.player);
        try {
            this.player.setDataSource(source);
            this.player.prepare();
        } catch (Exception e) {
            Log.v("info", "set data exception");
            // The retry uses the same path with a fresh player; if it fails too, the errors are
            // printed and the player stays unprepared.
            this.player.release();
            this.player = null;
            this.player = new MediaPlayer();
            this.attachListener(this.player);
            try {
                this.player.setDataSource(source);
                this.player.prepare();
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        // Set even when both prepare attempts fail. The progress task catches exceptions from the
        // player; the first start runs it, and it reads whichever player a later start made.
        if (!this.playing) {
            this.playing = true;
            new Thread(new ServiceProgressTask(this)).start();
        }
    }

}
