/*
 * Wraps a MediaPlayer that plays one local audio file at a time and reports to a caller-supplied
 * Handler. Message 1000 carries the current position in milliseconds while playing, and message
 * 1001 signals that playback ended. loadFile or switchFile gives the player a source, and play,
 * pause and seekTo then act on it. When preparing from a file descriptor fails, the player is
 * discarded and rebuilt from a path, possibly after renaming the file to carry the mp3 extension.
 * The prepared flag keeps ProgressThread polling, and release clears it to end that thread.
 */
package com.dormerel.pephelp.second;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.common.Constants;

import java.io.File;
import java.io.FileInputStream;

public final class AudioPlayer {
    /**
     * Created once per AudioPlayer and set to null by release, which stops later loads from
     * starting it.
     */
    private ProgressThread progressThread;
    private Handler callbackHandler;
    /**
     * player and prepared are package-visible so ProgressThread can read them from its own thread;
     * the recovery paths below may replace player.
     */
    MediaPlayer player;
    boolean prepared;
    private String filePath;
    private Context appContext;
    private boolean looping;

    public AudioPlayer(Context context, Handler handler) {
        this.callbackHandler = handler;
        this.appContext = context;
        player = new MediaPlayer();
        // Each player built in this class needs this listener. Every rebuild below therefore calls
        // attachCompletionListener again; without it, message 1001 would stop after a rebuild.
        attachCompletionListener(player);
        progressThread = new ProgressThread(this);
    }

    private void attachCompletionListener(MediaPlayer player) {
        player.setOnCompletionListener(new AudioCompletionListener(this));
    }

    private void startProgressThread() {
        if (progressThread != null) {
            progressThread.start();
        }
    }

    /**
     * Pauses only while playing. Exceptions from a player in an invalid state are swallowed, so
     * callers need no state checks.
     */
    public final void pause() {
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Seeking also resumes playback: a player that is not playing is seeked and then started,
     * while a playing one only jumps. Exceptions, including those from a null player after
     * release, are ignored.
     */
    public final void seekTo(int position) {
        try {
            if (!player.isPlaying()) {
                player.seekTo(position);
                player.start();
            } else {
                player.seekTo(position);
            }
        } catch (Exception e) {
        }
    }

    /**
     * First sets the source from an open file descriptor, and on any failure falls back to a fresh
     * player given a path string. The stream is closed in finally on both paths, after prepare has
     * used the descriptor.
     */
    public final void loadFile(String filePath) {
        this.filePath = filePath;
        File file = new File(this.filePath);
        FileInputStream fs = null;

        try {
            fs = new FileInputStream(file);
            player.setDataSource(fs.getFD());
            player.prepare();
            // prepared is set before the thread starts because ProgressThread returns at once when
            // it sees prepared false.
            this.prepared = true;
            startProgressThread();
        } catch (Exception e) {

            // Retry with the extension appended, renaming the file when needed
            try {
                // The failed player is released and replaced, so the retry starts from a new idle
                // player; the looping setting is copied onto it.
                if (this.player != null) {
                    this.player.release();
                }
                this.player = null;
                this.player = new MediaPlayer();
                this.attachCompletionListener(this.player);
                this.player.setLooping(this.looping);
                String filePathMp3 = this.filePath;
                // indexOf matches the extension anywhere in the path, not only at its end.
                // Example: for a path p that lacks it, the retry uses p plus the extension, first
                // renaming p to that name if only p exists. A path already containing the
                // extension is used unchanged.
                if (this.filePath.indexOf(Constants.mp3Extension) == -1) {
                    String newPath = new StringBuilder(String.valueOf(this.filePath)).append(Constants.mp3Extension).toString();
                    File newFile = new File(newPath);
                    // The rename runs only when the target name is free and the original exists,
                    // so an existing extended file is not overwritten.
                    if (!newFile.exists() && file.exists()) {
                        file.renameTo(newFile);
                    }
                    // The extended path is used whether or not the rename ran.
                    filePathMp3 = newPath;
                }
                this.player.setDataSource(filePathMp3);
                this.player.prepare();
                this.prepared = true;
                this.startProgressThread();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            CommonUtils.close(fs);
        }
    }

    /**
     * Stored so that the players rebuilt in play(), loadFile() and switchFile() keep this
     * setting.
     */
    public final void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /**
     * Starts the current player if it is not already playing. If start throws, it rebuilds the
     * player from filePath, first through a file descriptor and then by path, and starts it. The
     * path fallback here does not add the extension. The descriptor route leaves prepared as it
     * was and does not start the progress thread.
     */
    public final void play() {
        try {
            if (player != null && !player.isPlaying()) {
                player.start();
            }
        } catch (Exception e) {
            try {
                this.player.release();
                this.player = new MediaPlayer();
                this.attachCompletionListener(this.player);
                FileInputStream fs = null;
                try {
                    File file = new File(this.filePath);
                    fs = new FileInputStream(file);
                    this.player.setDataSource(fs.getFD());
                    this.player.setLooping(this.looping);
                    this.player.prepare();
                } catch (Exception e1) {
                    try {
                        this.player.release();
                        this.player = new MediaPlayer();
                        this.attachCompletionListener(this.player);
                        this.player.setLooping(this.looping);
                        this.player.setDataSource(this.filePath);
                        this.player.prepare();
                        this.prepared = true;
                        this.startProgressThread();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } finally {
                    CommonUtils.close(fs);
                }

                // Reached after either rebuild attempt; if both failed, start throws and the outer
                // catch ignores it.
                this.player.start();

            } catch (Exception e1) {
            }
        }
    }

    /**
     * Runs on ProgressThread; the message carries what 1000 and the boxed position as obj, handing
     * the value to the handler's thread.
     */
    public final void sendProgress(int position) {
        this.callbackHandler.obtainMessage(1000, position).sendToTarget();
    }

    /**
     * Reuses the current player by stopping and resetting it before giving it the new source, so a
     * new player is built only if that fails. The fallback handles the extension the same way
     * loadFile does. On the first route, prepared is not changed and the progress thread is not
     * started, so progress continues only if an earlier load left the thread running.
     */
    public final void switchFile(String filePath) {
        this.filePath = filePath;
        File file = new File(this.filePath);
        FileInputStream fs = null;

        try {
            if (this.player.isPlaying()) {
                this.player.stop();
            }
            // reset returns the player to its idle state, which setDataSource requires for a
            // player that already had a source.
            this.player.reset();
            fs = new FileInputStream(file);
            this.player.setDataSource(fs.getFD());
            this.player.setLooping(this.looping);
            this.player.prepare();
        } catch (Exception e) {

            try {
                if (this.player != null) {
                    this.player.release();
                }
                this.player = null;
                this.player = new MediaPlayer();
                this.attachCompletionListener(this.player);
                this.player.setLooping(this.looping);
                String newFilePath = this.filePath;
                if (this.filePath.indexOf(Constants.mp3Extension) == -1) {
                    String filePathMp3 = new StringBuilder(String.valueOf(this.filePath)).append(Constants.mp3Extension).toString();
                    File fileMp3 = new File(filePathMp3);
                    if (!fileMp3.exists() && file.exists()) {
                        file.renameTo(fileMp3);
                    }
                    newFilePath = filePathMp3;
                }
                this.player.setDataSource(newFilePath);
                this.player.prepare();
                this.prepared = true;
                this.startProgressThread();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            CommonUtils.close(fs);
        }
    }

    /**
     * Called from AudioCompletionListener; message 1001 carries no payload.
     */
    public final void sendCompletion() {
        this.callbackHandler.obtainMessage(1001).sendToTarget();
    }

    public final void release() {
        try {
            // Clearing prepared first makes ProgressThread return at its next check, before the
            // player it reads is released.
            this.prepared = false;
            this.progressThread = null;
            if (this.player != null) {
                if (this.player.isPlaying()) {
                    this.player.stop();
                }
                this.player.release();
            }
            this.player = null;
        } catch (Exception e) {
        }

    }

}
