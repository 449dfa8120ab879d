/*
 * Broadcasts PlayerService's playback position about every 500 ms until the service's playing flag
 * is cleared. The flag is checked before each sleep and again after it. Unlike ProgressThread, it
 * also broadcasts while paused. Exceptions from a released or unprepared player are printed and
 * skipped.
 */
package com.dormerel.pephelp.second;

final class ServiceProgressTask implements Runnable {
    final PlayerService service;

    ServiceProgressTask(final PlayerService service) {

        this.service = service;
    }

    public final void run() {
        while (true) {
            while (true) {
                if (!this.service.playing) {
                    return;
                }

                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    if (this.service.playing && this.service.player != null) {
                        int position = this.service.player.getCurrentPosition();
                        this.service.broadcastPosition(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
