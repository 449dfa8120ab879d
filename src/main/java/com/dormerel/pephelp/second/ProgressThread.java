/*
 * Polls AudioPlayer every 500 ms while it is prepared and, if the player is playing, reports the
 * position through sendProgress. It returns once prepared is false; exceptions from the player are
 * printed and polling continues.
 */
package com.dormerel.pephelp.second;

final class ProgressThread extends Thread {
    final AudioPlayer owner;

    ProgressThread(AudioPlayer owner) {
        this.owner = owner;
    }

    public final void run() {
        super.run();
        while (true) {
            if (this.owner.prepared) {
                try {
                    Thread.sleep(500L);
                    if (this.owner.prepared && this.owner.player != null && this.owner.player.isPlaying()) {
                        this.owner.sendProgress(this.owner.player.getCurrentPosition());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
    }
}
