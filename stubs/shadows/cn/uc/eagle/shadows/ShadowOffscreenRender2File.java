/*
 * Setters only record settings in fields, and nativeProcess reads them all in one pass to build a
 * single ffmpeg command. Each input is probed first; if any input lacks video or the summed length
 * is not positive, it reports finish with 0 and returns false. Speed and record speed are
 * multiplied, with non-positive values taken as 1, and the summed length is divided by that rate,
 * so 10000 ms at speeds 2 and 1 gives 5000 ms. nativeRelease and nativeIntercept both pass this
 * instance's job name to FFmpeg.cancel.
 */
package cn.uc.eagle.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import cn.uc.eagle.nativePort.OffscreenRender2File;

/**
 * Stand-in for the native offscreen renderer behind OffscreenRender2File (not in the project): process() joins
 * the input videos at the encode size with ffmpeg, applies the speed, the timed filters and the background music
 * with its volumes, and sends progress (2: done/total ms) and finish (3: 1 on success) from the calling thread.
 * The natives not written here (sticker, GIF, time effect, camera face) draw pictures the stand-in has not:
 * Robolectric runs them as no-ops.
 */
@DoNotInstrument
@Implements(OffscreenRender2File.class)
public class ShadowOffscreenRender2File {

    @RealObject
    private OffscreenRender2File realRender;

    private final List<FFmpeg.TimedFilter> filters = new ArrayList<>();
    private final String job = "render" + FFmpeg.newHandle();
    private int encodeWidth;
    private int encodeHeight;
    private float speed = 1;
    private float recordSpeed = 1;
    private String music;
    private double musicStartMs;
    private double musicDurationMs;
    private float musicVolume = 1;
    private float videoVolume = 1;
    private float musicVolumeFactor = 1;
    private boolean audioAroundOff;

    public List<FFmpeg.TimedFilter> getFilters() {
        return filters;
    }

    public float getSpeed() {
        return speed;
    }

    public String getMusic() {
        return music;
    }

    @Implementation
    protected long nativeCreateRenderer() {
        return FFmpeg.newHandle();
    }

    @Implementation
    protected boolean nativeInit(long nativePtr, int videoWidth, int videoHeight, int encodeWidth, int encodeHeight) {
        this.encodeWidth = encodeWidth;
        this.encodeHeight = encodeHeight;
        return encodeWidth > 0 && encodeHeight > 0;
    }

    @Implementation
    protected void nativeAddFilterWithConfig(long nativePtr, String filterPath, double start, double end,
            int filterTimeType) {
        filters.add(new FFmpeg.TimedFilter(filterPath, start, end, filterTimeType));
    }

    @Implementation
    protected void nativeRelease(long nativePtr) {
        FFmpeg.cancel(job);
    }

    @Implementation
    protected boolean nativeSetVideoRecordSpeed(long nativePtr, float speed) {
        recordSpeed = speed;
        return speed > 0;
    }

    @Implementation
    protected void setBackgroundMp3(long nativePtr, String mp3path, double start, double duration) {
        music = mp3path;
        musicStartMs = start;
        musicDurationMs = duration;
    }

    @Implementation
    protected boolean nativeProcess(long nativePtr, String[] videoPaths, String outputPath) {
        FFmpeg.begin(job);
        double rate = (speed > 0 ? speed : 1) * (recordSpeed > 0 ? recordSpeed : 1);
        List<String> args = new ArrayList<>();
        List<FFmpeg.Media> inputs = new ArrayList<>();
        long totalMs = 0;
        for (int i = 0; videoPaths != null && i < videoPaths.length; i++) {
            FFmpeg.Media media = FFmpeg.probe(videoPaths[i]);
            if (media == null || !media.hasVideo) {
                return finish(false);
            }
            totalMs += media.durationMs;
            args.addAll(Arrays.asList("-i", videoPaths[i]));
            inputs.add(media);
        }
        if (totalMs <= 0) {
            return finish(false);
        }
        long outMs = (long) (totalMs / rate);
        StringBuilder graph = new StringBuilder(FFmpeg.concat(inputs, encodeWidth, encodeHeight, 30))
                .append(";[cv]setpts=PTS/").append(String.format(Locale.ROOT, "%.4f", rate));
        for (FFmpeg.TimedFilter filter : filters) {
            String chain = FFmpeg.filters(filter.config, FFmpeg.between(filter));
            if (chain != null) {
                graph.append(',').append(chain);
            }
        }
        graph.append("[v];[ca]").append(FFmpeg.atempo(rate)).append(",volume=")
                .append(String.format(Locale.ROOT, "%.3f", audioAroundOff ? 0 : videoVolume));
        FFmpeg.Media musicMedia = FFmpeg.probe(music);
        if (musicMedia != null && musicMedia.hasAudio) {
            args.addAll(Arrays.asList("-ss", FFmpeg.seconds(musicStartMs), "-stream_loop", "-1"));
            if (musicDurationMs > 0) {
                args.addAll(Arrays.asList("-t", FFmpeg.seconds(musicDurationMs)));
            }
            args.addAll(Arrays.asList("-i", music));
            graph.append(String.format(Locale.ROOT,
                    "[va];[%d:a]volume=%.3f[ma];[va][ma]amix=inputs=2:duration=first:normalize=0",
                    videoPaths.length, musicVolume * musicVolumeFactor));
        }
        graph.append("[a]");
        args.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", "[v]", "-map", "[a]", "-c:v", "libx264",
                "-preset", "veryfast", "-c:a", "aac", "-t", FFmpeg.seconds(outMs), outputPath));
        boolean ok = FFmpeg.run(job, outMs, (doneMs, allMs) ->
                FFmpeg.callback(realRender, 2, (int) doneMs, (int) allMs, null), args.toArray(new String[0]));
        return finish(ok);
    }

    private boolean finish(boolean ok) {
        FFmpeg.callback(realRender, 3, ok ? 1 : 0, 0, null);
        return ok;
    }

    @Implementation
    protected void nativeSetMp3MixParm(long nativePtr, float mp3volume, float videoVolume) {
        musicVolume = mp3volume;
        this.videoVolume = videoVolume;
    }

    @Implementation
    protected void nativeSetMusicVolumeFactor(long nativeAddress, float volume) {
        musicVolumeFactor = volume;
    }

    @Implementation
    protected void nativeIntercept(long nativeAddress) {
        FFmpeg.cancel(job);
    }

    @Implementation
    protected void nativeSetVideoSpeed(long nativeAddress, float speed) {
        this.speed = speed;
    }

    @Implementation
    protected void nativeTurnOffAudioArround(long nativeAddress, boolean isClose) {
        audioAroundOff = isClose;
    }
}
