package cn.uc.eagle;

import android.os.Looper;

import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test clips made with ffmpeg, and waiting for the natives' worker threads. */
@DoNotInstrument
public final class Clips {

    private Clips() {
    }

    /** A 64x112 clip at 30 fps of colour bars (green in the middle) with a tone. */
    public static String video(File dir, String name, int ms) throws Exception {
        return make(new File(dir, name + ".mp4"), "-f", "lavfi", "-i", "smptebars=size=64x112:rate=30", "-f", "lavfi",
                "-i", "sine=frequency=440", "-t", ms / 1000.0 + "", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac");
    }

    public static String mp3(File dir, String name, int ms) throws Exception {
        return make(new File(dir, name + ".mp3"), "-f", "lavfi", "-i", "sine=frequency=880", "-t", ms / 1000.0 + "");
    }

    public static String make(File out, String... args) throws Exception {
        // Four fixed leading words, then the args, then the output path. For two args that is
        // "ffmpeg -y -v error a b out", seven slots.
        String[] command = new String[args.length + 5];
        command[0] = "ffmpeg";
        // -y overwrites an existing output, so a test may make the same file name twice.
        command[1] = "-y";
        command[2] = "-v";
        command[3] = "error";
        System.arraycopy(args, 0, command, 4, args.length);
        command[command.length - 1] = out.getPath();
        // inheritIO puts ffmpeg's errors in the test log; a non-zero exit code fails the test.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return out.getPath();
    }

    /** The red, green and blue of the middle pixel of the video's frame at seconds. */
    public static int[] pixel(String video, double seconds) throws Exception {
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", seconds + "", "-i", video, "-frames:v", "1",
                "-vf", "format=rgb24,crop=1:1:iw/2:ih/2", "-f", "rawvideo", "-").start();
        byte[] rgb = new byte[3];
        // One read must deliver all three bytes.
        assertEquals(3, process.getInputStream().read(rgb));
        process.waitFor();
        return new int[] {rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff};
    }

    /** Runs the main looper until done, for 60 s at most. */
    public static void await(BooleanSupplier done) throws Exception {
        // 3000 rounds of 20 ms is 60 s. Idling the main looper runs what worker threads have
        // posted to it.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
