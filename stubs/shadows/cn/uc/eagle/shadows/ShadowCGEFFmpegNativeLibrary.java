package cn.uc.eagle.shadows;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import cn.uc.eagle.nativePort.CGECallBack;
import cn.uc.eagle.nativePort.CGEFFmpegNativeLibrary;
import cn.uc.eagle.nativePort.CGEFFmpegNativeLibrary.VideoShortcutInfo;
import cn.uc.eagle.nativePort.CGEFFmpegNativeLibrary.videoMetaInfo;

/**
 * Stand-in for the natives of CGEFFmpegNativeLibrary (the FFmpeg-based native video library, not in the project):
 * each does its work with Debian's ffmpeg/ffprobe and sends the CGECallBack codes its Java caller waits for,
 * from the calling (worker) thread as the native library does.
 */
@DoNotInstrument
@Implements(CGEFFmpegNativeLibrary.class)
public class ShadowCGEFFmpegNativeLibrary {

    /** ffmpeg's blend modes by TextureBlendMode ordinal; 0 is a plain alpha overlay. */
    private static final String[] BLEND_MODES = {"normal", "multiply", "screen", "overlay", "addition"};

    /**
     * Re-encodes the video with the overlay blended over it at the record speed, with the sound of audioSrcPath
     * (else its own); the original is kept either way (saveOrigin).
     */
    @Implementation
    protected static boolean nativeGenerateVideoWithFilter(String videoPathname, String audioSrcPath,
            String outputPathname, float recordSpeed, Bitmap config, int blendMode, float blendIntensity,
            boolean saveOrigin) {
        FFmpeg.Media video = FFmpeg.probe(videoPathname);
        if (video == null || !video.hasVideo) {
            return false;
        }
        float speed = recordSpeed > 0 ? recordSpeed : 1;
        List<String> args = new ArrayList<>(Arrays.asList("-i", videoPathname));
        String overlay = config != null ? FFmpeg.writePng(config) : null;
        String graph = "[0:v]";
        if (overlay != null) {
            args.addAll(Arrays.asList("-i", overlay));
            String scale = "[1:v]scale=" + video.width + ":" + video.height;
            String opacity = String.format(Locale.ROOT, "%.3f", Math.max(0f, Math.min(1f, blendIntensity)));
            graph = blendMode <= 0 || blendMode >= BLEND_MODES.length
                    ? scale + ",format=rgba,colorchannelmixer=aa=" + opacity + "[ov];[0:v][ov]overlay,"
                    : scale + ",format=gbrp[ov];[0:v]format=gbrp[bg];[bg][ov]blend=all_mode="
                            + BLEND_MODES[blendMode] + ":all_opacity=" + opacity + ",";
        }
        graph += "format=yuv420p,setpts=PTS/" + speed + "[v]";
        String audio = null;
        FFmpeg.Media audioSource = FFmpeg.probe(audioSrcPath);
        if (audioSource != null && audioSource.hasAudio) {
            args.addAll(Arrays.asList("-i", audioSrcPath));
            audio = (overlay != null ? 2 : 1) + ":a";
        } else if (video.hasAudio) {
            audio = "0:a";
        }
        if (audio != null) {
            graph += ";[" + audio + "]" + FFmpeg.atempo(speed) + "[a]";
        }
        args.addAll(Arrays.asList("-filter_complex", graph, "-map", "[v]"));
        if (audio != null) {
            args.addAll(Arrays.asList("-map", "[a]", "-c:a", "aac"));
        }
        args.addAll(Arrays.asList("-c:v", "libx264", "-preset", "veryfast", "-t",
                FFmpeg.seconds(video.durationMs / speed), outputPathname));
        return FFmpeg.run(null, 0, null, args.toArray(new String[0]));
    }

    @Implementation
    protected static boolean nativeMixVideoWithMP3(String videoPathname, String audioPathname, String outputPathname) {
        FFmpeg.Media video = FFmpeg.probe(videoPathname);
        FFmpeg.Media music = FFmpeg.probe(audioPathname);
        if (video == null || !video.hasVideo || music == null || !music.hasAudio) {
            return false;
        }
        List<String> args = new ArrayList<>(Arrays.asList("-i", videoPathname, "-stream_loop", "-1", "-i", audioPathname,
                "-map", "0:v"));
        if (video.hasAudio) {
            args.addAll(Arrays.asList("-filter_complex", "[0:a][1:a]amix=inputs=2:duration=first[a]", "-map", "[a]"));
        } else {
            args.addAll(Arrays.asList("-map", "1:a"));
        }
        args.addAll(Arrays.asList("-c:v", "copy", "-c:a", "aac", "-t", FFmpeg.seconds(video.durationMs), outputPathname));
        return FFmpeg.run(null, 0, null, args.toArray(new String[0]));
    }

    /** Runs the ffmpeg command line as given (argv[0] is the program name). */
    @Implementation
    public static void ffmpegMain(String[] ffmpegCmd) {
        List<String> command = new ArrayList<>(Arrays.asList(ffmpegCmd));
        command.set(0, "ffmpeg");
        try {
            Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            process.getOutputStream().close();
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            // the command did not run, as a failing ffmpeg main leaves no output
        }
    }

    /** The ffmpeg command line registers its codecs itself. */
    @Implementation
    public static void avRegisterAll() {
    }

    @Implementation
    public static void nativeCropMp4File(String input, String output, long start, long end) {
        FFmpeg.begin("crop");
        CGECallBack.nativeCallBack(1100, 0, 0);
        if (FFmpeg.probe(input) != null) {
            CGECallBack.nativeCallBack(1101, 0, 0);
            FFmpeg.run("crop", end - start, progress(1102), "-ss", FFmpeg.seconds(start), "-i", input,
                    "-t", FFmpeg.seconds(end - start), "-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p",
                    "-c:a", "aac", output);
        }
        if (!FFmpeg.cancelled("crop")) {
            CGECallBack.nativeCallBack(1103, 0, 0);
        }
    }

    @Implementation
    public static void nativeCropCancel() {
        FFmpeg.cancel("crop");
    }

    @Implementation
    protected static boolean nativeMergeRecordMp4Files(String[] files, String outputPathname, videoMetaInfo[] meta) {
        FFmpeg.begin("merge");
        CGECallBack.nativeCallBack(1000, 0, 0);
        boolean ok = nativeGetMp4FilesMeta(files, meta);
        if (ok) {
            CGECallBack.nativeCallBack(1001, 0, 0);
            long total = 0;
            boolean sameFormat = true;
            StringBuilder list = new StringBuilder();
            for (int i = 0; i < files.length; i++) {
                total += meta[i].duration;
                sameFormat &= meta[i].width == meta[0].width && meta[i].height == meta[0].height
                        && meta[i].frameRate == meta[0].frameRate;
                list.append("file '").append(new File(files[i]).getAbsolutePath().replace("'", "'\\''")).append("'\n");
            }
            if (sameFormat) {
                try {
                    File listFile = File.createTempFile("merge", ".txt");
                    Files.write(listFile.toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
                    ok = FFmpeg.run("merge", total, progress(1002), "-f", "concat", "-safe", "0", "-i",
                            listFile.getPath(), "-c", "copy", outputPathname);
                    listFile.delete();
                } catch (IOException e) {
                    ok = false;
                }
            } else {
                // the concat demuxer needs identical streams: re-encode to the first clip's size and rate
                List<String> args = new ArrayList<>();
                List<FFmpeg.Media> inputs = new ArrayList<>();
                for (String file : files) {
                    args.addAll(Arrays.asList("-i", file));
                    inputs.add(FFmpeg.probe(file));
                }
                args.addAll(Arrays.asList("-filter_complex",
                        FFmpeg.concat(inputs, meta[0].width, meta[0].height, meta[0].frameRate), "-map", "[cv]",
                        "-map", "[ca]", "-c:v", "libx264", "-preset", "veryfast", "-c:a", "aac", outputPathname));
                ok = FFmpeg.run("merge", total, progress(1002), args.toArray(new String[0]));
            }
        }
        if (!FFmpeg.cancelled("merge")) {
            CGECallBack.nativeCallBack(1003, 0, 0);
        }
        return ok;
    }

    @Implementation
    protected static void nativeMergeCancel() {
        FFmpeg.cancel("merge");
    }

    @Implementation
    public static void nativeReverseMp4File(String input, String output) {
        CGECallBack.nativeCallBack(2100, 0, 0);
        FFmpeg.Media media = FFmpeg.probe(input);
        if (media != null && media.hasVideo) {
            CGECallBack.nativeCallBack(2101, 0, 0);
            List<String> args = new ArrayList<>(Arrays.asList("-i", input, "-vf", "reverse", "-c:v", "libx264",
                    "-preset", "veryfast", "-pix_fmt", "yuv420p"));
            args.addAll(media.hasAudio ? Arrays.asList("-af", "areverse", "-c:a", "aac") : Arrays.asList("-an"));
            args.add(output);
            FFmpeg.run(null, media.durationMs, progress(2102), args.toArray(new String[0]));
        }
        // the caller only finishes on the end code, so it comes after a failure too
        CGECallBack.nativeCallBack(2103, 0, 0);
    }

    @Implementation
    public static void nativeDumpCancel() {
        FFmpeg.cancel("dump");
    }

    @Implementation
    protected static boolean nativeGetMp4FileMeta(String videoPathname, videoMetaInfo meta) {
        FFmpeg.Media media = FFmpeg.probe(videoPathname);
        if (media == null) {
            return false;
        }
        meta.width = media.width;
        meta.height = media.height;
        meta.duration = media.durationMs;
        meta.frameRate = media.frameRate;
        meta.totalFrameNum = media.frames;
        meta.lastPacktPts = media.frameRate > 0 && media.frames > 0 ? (media.frames - 1) / media.frameRate : 0;
        return true;
    }

    @Implementation
    protected static boolean nativeGetMp4FilesMeta(String[] paths, videoMetaInfo[] meta) {
        boolean ok = paths.length > 0;
        for (int i = 0; i < paths.length; i++) {
            ok &= nativeGetMp4FileMeta(paths[i], meta[i]);
        }
        return ok;
    }

    @Implementation
    protected static String nativeGetVersion() {
        // Reports the third word of the ffmpeg program's own version banner, or an empty string
        // when that program cannot run, rather than a version built into a native library.
        String out = FFmpeg.output("ffmpeg", "-version");
        String[] words = out == null ? new String[0] : out.split("\\s+");
        return words.length > 2 ? words[2] : "";
    }

    /**
     * Writes frames of the video as JPEGs outputPath + "eagle" + index + ".jpeg", sized width x height, one every
     * interval ms from startOffest over duration ms (as many as the video has frames at most).
     */
    @Implementation
    protected static int nativeDumpShortcuts(String filePath, String outputPath, int width, int height, float interval,
            long startOffest, long duration, VideoShortcutInfo info) {
        FFmpeg.begin("dump");
        CGECallBack.nativeCallBack(1200, 0, 0);
        FFmpeg.Media media = FFmpeg.probe(filePath);
        List<String> written = new ArrayList<>();
        if (media != null && media.hasVideo && duration > 0) {
            CGECallBack.nativeCallBack(1201, 0, 0);
            int count = (int) Math.max(1, interval > 0 ? duration / interval : 1);
            if (media.frames > 0) {
                count = Math.min(count, media.frames);
            }
            double step = (double) duration / count;
            String scale = "scale=" + (width > 0 ? width : -2) + ":" + (height > 0 ? height : -2);
            for (int i = 0; i < count && !FFmpeg.cancelled("dump"); i++) {
                String file = outputPath + "eagle" + i + ".jpeg";
                if (FFmpeg.run("dump", 0, null, "-ss", FFmpeg.seconds(startOffest + i * step), "-i", filePath,
                        "-frames:v", "1", "-vf", width > 0 || height > 0 ? scale : "null", "-update", "1", file)) {
                    written.add(file);
                    CGECallBack.nativeCallBack(1202, i, count);
                }
            }
            info.startOffest = startOffest;
            info.duration = duration;
            info.shortcutRate = (float) step;
            info.shortcutCount = written.size();
            info.outputPath = outputPath;
            info.filePaths = written.toArray(new String[0]);
        }
        if (!FFmpeg.cancelled("dump")) {
            CGECallBack.nativeCallBack(1203, 0, 0);
        }
        return written.size();
    }

    /** Progress as done/total ms under the given code. */
    private static FFmpeg.Progress progress(final int code) {
        return (doneMs, totalMs) -> CGECallBack.nativeCallBack(code, (int) doneMs, (int) totalMs);
    }
}
