/*
 * Repeats a Runnable on the main looper: start posts loop after 500 ms, and loop runs the tick
 * then posts itself again, so ticks go on until stop removes the pending post. start and stop may
 * be called from any thread, but the tick always runs on the main thread.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick on the main thread every half second from start() until stop().
 */
final class BlinkTimer {
    private static final long PERIOD_MS = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            tick.run();
            // Reposted only after the tick returns, so a slow tick delays later ones rather than
            // letting them pile up.
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    BlinkTimer(Runnable tick) {
        this.tick = tick;
    }

    /**
     * Starts the ticks; starting again while running restarts them rather than adding a second loop.
     */
    void start() {
        handler.removeCallbacks(loop);
        handler.postDelayed(loop, PERIOD_MS);
    }

    void stop() {
        handler.removeCallbacks(loop);
    }
}
