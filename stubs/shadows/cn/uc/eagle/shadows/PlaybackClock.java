package cn.uc.eagle.shadows;

import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * Stand-in for the playback clock of the native player and renderer (not in the project): the position in a
 * loaded file of known length, running in real time at a speed while playing, looping over a range, and ticking
 * progress from its own thread as the native decoder thread does.
 */
@DoNotInstrument
public class PlaybackClock {

    public interface Listener {
        void onTick(long positionMs, long totalMs);
    }

    private static final long TICK_MS = 40;

    private final Listener listener;
    private long totalMs;
    private double positionMs;
    private long lastNanos;
    private boolean playing;
    private Thread ticker;
    boolean loop;
    long loopStartMs;
    long loopEndMs;
    float speed = 1;

    PlaybackClock(Listener listener) {
        this.listener = listener;
    }

    synchronized void open(long totalMs) {
        this.totalMs = totalMs;
        playing = false;
        positionMs = 0;
    }

    synchronized void play() {
        advance();
        playing = totalMs > 0;
        if (playing && ticker == null) {
            ticker = new Thread(this::tick, "PlaybackClock");
            ticker.setDaemon(true);
            ticker.start();
        }
    }

    synchronized void pause() {
        advance();
        playing = false;
    }

    synchronized void stop() {
        pause();
        positionMs = 0;
    }

    synchronized void seek(long ms) {
        advance();
        positionMs = Math.max(0, Math.min(ms, totalMs));
    }

    synchronized long position() {
        advance();
        return (long) positionMs;
    }

    synchronized boolean isPlaying() {
        advance();
        return playing;
    }

    synchronized long total() {
        return totalMs;
    }

    private void advance() {
        long now = System.nanoTime();
        if (playing) {
            positionMs += (now - lastNanos) / 1e6 * speed;
            long end = loop && loopEndMs > loopStartMs ? Math.min(loopEndMs, totalMs) : totalMs;
            if (positionMs >= end) {
                if (loop) {
                    positionMs = Math.min(loopStartMs, end);
                } else {
                    positionMs = totalMs;
                    playing = false;
                }
            }
        }
        lastNanos = now;
    }

    /** Ticks progress while playing; the last tick reports where playback stopped. */
    private void tick() {
        while (true) {
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
                return;
            }
            long position;
            boolean more;
            synchronized (this) {
                advance();
                position = (long) positionMs;
                more = playing;
                if (!more) {
                    ticker = null;
                }
            }
            listener.onTick(position, totalMs);
            if (!more) {
                return;
            }
        }
    }
}
