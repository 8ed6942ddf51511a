package cn.uc.eagle.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

import cn.uc.eagle.audio.AudioPlayer;

/**
 * Stand-in for the native MP3 player behind AudioPlayer (not in the project): it opens the file with ffprobe and
 * plays it silently on a real-time clock (pause, resume, stop, loop period, speed, seek), sending the prepared
 * event and progress ticks (current and total ms) from its own thread.
 */
@DoNotInstrument
@Implements(AudioPlayer.class)
public class ShadowAudioPlayer {

    @RealObject
    private AudioPlayer realPlayer;

    private final PlaybackClock clock = new PlaybackClock(
            (positionMs, totalMs) -> FFmpeg.callback(realPlayer, 2, (int) positionMs, (int) totalMs, null));

    @Implementation
    protected long nativeNewInstance() {
        return FFmpeg.newHandle();
    }

    /** Opens the file and starts playing it: the player has no other start. */
    @Implementation
    protected void nativeOpenMp3(long address, String mp3FilePath) {
        FFmpeg.Media media = FFmpeg.probe(mp3FilePath);
        if (media != null && media.hasAudio) {
            clock.open(media.durationMs);
            FFmpeg.callback(realPlayer, 0, 0, 0, null);
            clock.play();
        }
    }

    @Implementation
    protected void nativePause(long address) {
        clock.pause();
    }

    @Implementation
    protected void nativeResume(long address) {
        clock.play();
    }

    @Implementation
    protected void nativeStop(long address) {
        clock.stop();
    }

    @Implementation
    protected void nativeSetLoop(long address, boolean loop) {
        clock.loop = loop;
    }

    @Implementation
    protected void nativeSetLoopPeriod(long address, double startPosition, double endPosition) {
        clock.loopStartMs = (long) (startPosition * 1000);
        clock.loopEndMs = (long) (endPosition * 1000);
    }

    @Implementation
    protected void nativeSetSpeed(long address, float speed) {
        clock.speed = speed;
    }

    @Implementation
    protected void nativeSeek(long address, double seconds) {
        clock.seek((long) (seconds * 1000));
    }

    @Implementation
    protected int nativeGetTotalTime(long address) {
        return (int) clock.total();
    }

    @Implementation
    protected boolean nativeIsPlaying(long address) {
        return clock.isPlaying();
    }

    @Implementation
    protected boolean nativeRelease(long address) {
        clock.stop();
        return true;
    }
}
