package cn.uc.eagle.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.List;

import cn.uc.eagle.nativePort.FFMPEGFrameRender;
import cn.uc.eagle.nativePort.bean.MediaPlayerInfo;

/**
 * Stand-in for the native video player and renderer behind FFMPEGFrameRender (not in the project): it opens the
 * file with ffprobe, keeps the player's state (file, play, pause, loop, seek, speed, filters, music) on a
 * real-time clock, sends the prepared event and progress ticks (ms) from its own thread, and draws nothing.
 * Timestamps are in microseconds. The natives not written here (background video, music name and loop range, time
 * effect, camera face, surround sound) only change sound or pictures, which it has not: Robolectric runs them as no-ops.
 */
@DoNotInstrument
@Implements(FFMPEGFrameRender.class)
public class ShadowFFMPEGFrameRender {

    @RealObject
    private FFMPEGFrameRender realRender;

    private final PlaybackClock clock = new PlaybackClock(
            (positionMs, totalMs) -> FFmpeg.callback(realRender, 2, (int) positionMs, (int) totalMs, null));
    private final List<FFmpeg.TimedFilter> filters = new ArrayList<>();
    private FFmpeg.Media media;
    private String path;
    private String music;
    private float musicVolume = 1;

    public String getPath() {
        return path;
    }

    public boolean isPlaying() {
        return clock.isPlaying();
    }

    public boolean isLooping() {
        return clock.loop;
    }

    public float getSpeed() {
        return clock.speed;
    }

    public List<FFmpeg.TimedFilter> getFilters() {
        return filters;
    }

    public String getMusic() {
        return music;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    @Implementation
    protected long nativeCreateRecorder() {
        // a new native renderer starts without the filters and music of a released one
        filters.clear();
        music = null;
        return FFmpeg.newHandle();
    }

    @Implementation
    protected boolean nativeInit(long recordAddress, String path, int w, int h) {
        media = FFmpeg.probe(path);
        if (media == null || !media.hasVideo) {
            return false;
        }
        this.path = path;
        clock.open(media.durationMs);
        FFmpeg.callback(realRender, 0, 0, 0, new MediaPlayerInfo());
        return true;
    }

    @Implementation
    protected void nativeStart(long recordAddress) {
        clock.play();
    }

    @Implementation
    protected void nativePause(long recordAddress) {
        clock.pause();
    }

    @Implementation
    protected void nativeStop(long recordAddress) {
        clock.stop();
    }

    /** There is no screen to draw on: true while a frame is there to draw. */
    @Implementation
    protected boolean nativeRender(long recordAddress, int outputWidth, int outputHeight, boolean needReverseTimestamp) {
        return path != null;
    }

    @Implementation
    protected void nativeSetLoop(long recordAddress, boolean loop) {
        clock.loop = loop;
    }

    @Implementation
    protected void nativeSetLoopBegin(long recordAddress, long micros) {
        clock.loopStartMs = micros / 1000;
    }

    @Implementation
    protected void nativeSetLoopEnd(long recordAddress, long micros) {
        clock.loopEndMs = micros / 1000;
    }

    @Implementation
    protected void nativeSeek(long recordAddress, long micros) {
        clock.seek(micros / 1000);
    }

    @Implementation
    protected long nativeGetCurrentTimestamp(long recordAddress) {
        return clock.position() * 1000;
    }

    @Implementation
    protected long nativeGetVideoWidth(long recordAddress) {
        return media != null ? media.width : 0;
    }

    @Implementation
    protected long nativeGetVideoHeight(long recordAddress) {
        return media != null ? media.height : 0;
    }

    @Implementation
    protected boolean nativeIsPause(long recordAddress) {
        return !clock.isPlaying();
    }

    @Implementation
    protected void nativeSetBackgroundMp3(long recordAddress, String path, double backgroundScale, double forgroundScale) {
        music = path;
    }

    @Implementation
    protected void nativeSetMp3MixParm(long recordAddress, float mp3volume, float videoVolume) {
        musicVolume = mp3volume;
    }

    @Implementation
    protected long nativeGetTotalTime(long recordAddress) {
        return clock.total() * 1000;
    }

    @Implementation
    protected void nativeAddFilterWithConfig(long recordAddress, String filterText, double start, double end,
            int applyType) {
        filters.add(new FFmpeg.TimedFilter(filterText, start, end, applyType));
    }

    @Implementation
    protected void nativeRelease(long recordAddress) {
        clock.stop();
    }

    @Implementation
    protected void nativeClearFilterList(long recordAddress) {
        filters.clear();
    }

    @Implementation
    protected void nativeSetMusicVolume(long recordAddress, float volume) {
        musicVolume = volume;
    }

    @Implementation
    protected void nativeSetVideoSpeed(long recordAddress, float speed) {
        clock.speed = speed;
    }

}
