package cn.uc.eagle.shadows;

import android.graphics.Bitmap;

import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * Stand-in for the codec core of the native video library (not in the project): the shadows of
 * cn.uc.eagle's natives hand their work to Debian's ffmpeg and ffprobe (package ffmpeg) through this class.
 */
@DoNotInstrument
public final class FFmpeg {

    /** What ffprobe reads from a media file. */
    @DoNotInstrument
    public static final class Media {
        public int width;
        public int height;
        public long durationMs;
        public double frameRate;
        public int frames;
        public boolean hasVideo;
        public boolean hasAudio;
    }

    /** A filter config applied between start and end, in ms or frames (FilterTimeApplyType's number). */
    @DoNotInstrument
    public static final class TimedFilter {
        public final String config;
        public final double start;
        public final double end;
        public final int type;

        TimedFilter(String config, double start, double end, int type) {
            this.config = config;
            this.start = start;
            this.end = end;
            this.type = type;
        }
    }

    public interface Progress {
        void onProgress(long doneMs, long totalMs);
    }

    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Map<String, Process> RUNNING = new ConcurrentHashMap<>();
    private static final Set<String> CANCELLED = ConcurrentHashMap.newKeySet();

    private FFmpeg() {
    }

    /** A new native handle: never 0, which the Java side reads as a failed creation. */
    static long newHandle() {
        return HANDLES.incrementAndGet();
    }

    /** Calls the private nativeCallback(msg, p1, p2, obj) of a native player or renderer, as native code does. */
    static void callback(Object target, int msg, int p1, int p2, Object obj) {
        ReflectionHelpers.callInstanceMethod(target, "nativeCallback", ClassParameter.from(int.class, msg),
                ClassParameter.from(int.class, p1), ClassParameter.from(int.class, p2), ClassParameter.from(Object.class, obj));
    }

    static void begin(String job) {
        CANCELLED.remove(job);
    }

    static boolean cancelled(String job) {
        return job != null && CANCELLED.contains(job);
    }

    static void cancel(String job) {
        CANCELLED.add(job);
        Process process = RUNNING.get(job);
        if (process != null) {
            process.destroy();
        }
    }

    /** Seconds for ffmpeg's time options. */
    static String seconds(double ms) {
        return String.format(Locale.ROOT, "%.3f", ms / 1000.0);
    }

    /**
     * Runs ffmpeg (overwriting the output) as job, reporting its progress against totalMs; false when it fails or
     * the job was cancelled.
     */
    static boolean run(String job, long totalMs, Progress progress, String... args) {
        if (cancelled(job)) {
            return false;
        }
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin", "-y",
                "-loglevel", "error", "-progress", "pipe:1"));
        command.addAll(Arrays.asList(args));
        Process process = null;
        try {
            process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            if (job != null) {
                RUNNING.put(job, process);
                if (cancelled(job)) {
                    process.destroy();
                }
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                if (progress != null && line.startsWith("out_time_us=") && !line.endsWith("N/A")) {
                    long doneMs = Long.parseLong(line.substring(12)) / 1000;
                    progress.onProgress(Math.max(0, Math.min(doneMs, totalMs)), totalMs);
                }
            }
            return process.waitFor() == 0 && !cancelled(job);
        } catch (IOException | InterruptedException e) {
            return false;
        } finally {
            if (job != null && process != null) {
                RUNNING.remove(job, process);
            }
        }
    }

    /** Runs a command to its end and returns its standard output, or null when it fails. */
    static String output(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            process.getOutputStream().close();
            StringBuilder out = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                out.append(line).append('\n');
            }
            return process.waitFor() == 0 ? out.toString() : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    /** The streams and length of a media file, or null when ffprobe cannot read it. */
    public static Media probe(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        String out = output("ffprobe", "-v", "error", "-show_entries",
                "format=duration:stream=codec_type,width,height,avg_frame_rate,nb_frames", "-of", "compact=p=0", path);
        if (out == null) {
            return null;
        }
        Media media = new Media();
        for (String line : out.split("\n")) {
            Map<String, String> values = new HashMap<>();
            for (String pair : line.split("\\|")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            String type = values.get("codec_type");
            if ("video".equals(type) && !media.hasVideo) {
                media.hasVideo = true;
                media.width = (int) number(values.get("width"));
                media.height = (int) number(values.get("height"));
                String[] rate = values.getOrDefault("avg_frame_rate", "0/0").split("/");
                double den = rate.length > 1 ? number(rate[1]) : 1;
                media.frameRate = den > 0 ? number(rate[0]) / den : 0;
                media.frames = (int) number(values.get("nb_frames"));
            } else if ("audio".equals(type)) {
                media.hasAudio = true;
            } else if (type == null && values.containsKey("duration")) {
                media.durationMs = Math.round(number(values.get("duration")) * 1000);
            }
        }
        return media.hasVideo || media.hasAudio ? media : null;
    }

    private static double number(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The ffmpeg filters of a CGE-style config ("@adjust saturation 0 @adjust contrast 1.4"), each limited by the
     * timeline expression enable (null: always); null when the config holds none.
     */
    static String filters(String config, String enable) {
        StringBuilder chain = new StringBuilder();
        for (String entry : config == null ? new String[0] : config.split("@")) {
            String[] words = entry.trim().split("\\s+");
            if (words.length == 3 && words[0].equals("adjust")
                    && Arrays.asList("brightness", "contrast", "saturation").contains(words[1])) {
                chain.append(chain.length() > 0 ? "," : "").append("eq=").append(words[1]).append('=')
                        .append(String.format(Locale.ROOT, "%.3f", number(words[2])))
                        .append(enable != null ? ":enable='" + enable + "'" : "");
            }
        }
        return chain.length() > 0 ? chain.toString() : null;
    }

    /** The timeline expression of a timed filter: between its start and end, in seconds or frames. */
    static String between(TimedFilter filter) {
        double end = Math.min(filter.end, 1e9);
        return filter.type == 1
                ? String.format(Locale.ROOT, "between(n,%.0f,%.0f)", filter.start, end)
                : String.format(Locale.ROOT, "between(t,%.3f,%.3f)", filter.start / 1000, end / 1000);
    }

    /**
     * The filter graph that joins the inputs, in order, at width x height and fps into [cv] and [ca]; an input
     * without sound gets silence of its length.
     */
    static String concat(List<Media> inputs, long width, long height, double fps) {
        StringBuilder graph = new StringBuilder();
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < inputs.size(); i++) {
            graph.append(String.format(Locale.ROOT, "[%d:v]scale=%d:%d,setsar=1,fps=%.3f,format=yuv420p[v%d];",
                    i, width, height, fps, i));
            graph.append(inputs.get(i).hasAudio
                    ? String.format(Locale.ROOT, "[%d:a]aresample=44100,aformat=channel_layouts=stereo[a%d];", i, i)
                    : String.format(Locale.ROOT, "anullsrc=r=44100:cl=stereo,atrim=duration=%s[a%d];",
                            seconds(inputs.get(i).durationMs), i));
            joined.append("[v").append(i).append("][a").append(i).append(']');
        }
        return graph.append(joined).append("concat=n=").append(inputs.size()).append(":v=1:a=1[cv][ca]").toString();
    }

    /** atempo steps giving speed (each step takes 0.5 to 100). */
    static String atempo(double speed) {
        StringBuilder chain = new StringBuilder();
        for (; speed < 0.5; speed /= 0.5) {
            chain.append("atempo=0.5,");
        }
        return chain.append(String.format(Locale.ROOT, "atempo=%.4f", speed)).toString();
    }

    /** Writes a Bitmap's pixels as a PNG file, or returns null when it cannot. */
    static String writePng(Bitmap bitmap) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, width, height, pixels, 0, width);
            File file = File.createTempFile("overlay", ".png");
            file.deleteOnExit();
            ImageIO.write(image, "png", file);
            return file.getPath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
