/*
 * Static Java front for the native FFmpeg-based video library. Each public helper loads the native
 * library first and then forwards its arguments to a native method. The two nested classes are
 * plain holders handed to native calls for video metadata and for frame-capture results.
 * cropVideoFile chooses between FFmpeg command lines and the native crop using a step number and
 * the clip length, building FFmpeg time strings from millisecond offsets.
 */
package cn.uc.eagle.nativePort;

import android.graphics.Bitmap;

import java.util.Locale;

public class CGEFFmpegNativeLibrary {

    /**
     * Holder passed singly or as an array to the native metadata and merge calls; callers allocate
     * each element before the call.
     */
    public static class videoMetaInfo {
        public long width;
        public long height;
        public long duration;
        public double lastPacktPts;
        public double frameRate;
        public int totalFrameNum;
    }

    /**
     * Holder passed to nativeDumpShortcuts along with the capture settings.
     */
    public static class VideoShortcutInfo {
        public long startOffest;
        public long duration;
        public float shortcutRate;
        public int shortcutCount;
        public String outputPath;
        public String[] filePaths;
    }

    public static boolean generateVideoWithFilter(
            String videoPathname,
            String audioSrcPath,
            String outputPathname,
            float recordSpeed,
            Bitmap config,
            CGENativeLibrary.TextureBlendMode blendMode,
            float blendIntensity,
            boolean saveOrigin
            ) {
        NativeLibraryLoader.load(null);
        // A null blend mode is sent as 0; otherwise the enum ordinal is sent, so reordering
        // TextureBlendMode constants changes what native code receives.
        return nativeGenerateVideoWithFilter(videoPathname, audioSrcPath, outputPathname, recordSpeed,
                config, blendMode == null ? 0 : blendMode.ordinal(), blendIntensity, saveOrigin);
    }

    public static boolean mixVideoWithMp3(String videoPathname, String audioPathname, String outputPathname) {
        NativeLibraryLoader.load(null);
        return nativeMixVideoWithMP3(videoPathname, audioPathname, outputPathname);
    }

    public static boolean mergeRecordMp4Files(String[] files, String outputPathname, videoMetaInfo[] meta) {
        NativeLibraryLoader.load(null);
        return nativeMergeRecordMp4Files(files, outputPathname, meta);
    }

    public static void mergeCancel() {
        NativeLibraryLoader.load(null);
        nativeMergeCancel();
    }

    public static boolean getMp4FileMeta(String videoPathname, videoMetaInfo meta) {
        NativeLibraryLoader.load(null);
        return nativeGetMp4FileMeta(videoPathname, meta);
    }

    public static boolean getMp4FilesMeta(final String[] paths, videoMetaInfo[] meta) {
        NativeLibraryLoader.load(null);
        return nativeGetMp4FilesMeta(paths, meta);
    }

    /**
     * Returns the native int result unchanged; start and length are forwarded as the native
     * startOffest and duration.
     */
    public static int dumpShortcuts(
            String videoPathname,
            String shortcutsPath,
            int width,
            int height,
            float interval,
            long start,
            long length,
            VideoShortcutInfo meta) {
        NativeLibraryLoader.load(null);
        return nativeDumpShortcuts(videoPathname, shortcutsPath, width, height, interval, start, length, meta);
    }

    public static void runFFmpegCommand(String[] ffmpegCmd) {
        NativeLibraryLoader.load(null);
        ffmpegMain(ffmpegCmd);
    }

    // this method can run ffmpeg to copy a new video file from origin file, using their own command
    public static void cropVideoFile(int step, String input, String output, long start, long end){
        NativeLibraryLoader.load(null);
        // Start and length are split into minutes and leftover milliseconds, then formatted as
        // seconds. For example, start 75500 and end 95500 give "00:01:15.50" and "00:00:20.00".
        long dur = end - start;
        long sMin = start / 60000;
        long sSec = start - 60000 * sMin;
        long eMin = dur / 60000;
        long eSec = dur - 60000 * eMin;
        String infoStart = String.format(Locale.US, "00:%02d:%02.2f", sMin,  sSec / 1000.0f);
        String infoPeriod = String.format(Locale.US, "00:%02d:%02.2f", eMin, eSec / 1000.0f);

        // Integer division means any clip shorter than 6000 ms is routed to the native crop,
        // whatever step was requested.
        if (dur / 1000 < 6) step = 2;
        // Step 1 seeks after -i and copies the video stream while encoding audio as AAC. Step 3
        // seeks before -i and re-encodes video with libx264. Any other step does nothing.
        if (step == 1){
            String[] ffmpegCmd = {"ffmpeg", "-i", input, "-ss", infoStart, "-t", infoPeriod, "-c:v", "copy", "-c:a", "aac", output};
            ffmpegMain(ffmpegCmd);
        }else if (step == 2){
            nativeCropMp4File(input, output, start, end);
        }else if (step == 3){
            String[] ffmpegCmd = {"ffmpeg",  "-ss", infoStart, "-i", input, "-t", infoPeriod, "-c:v", "libx264", "-c:a", "aac", output};
            ffmpegMain(ffmpegCmd);
        }
    }

    /**
     * Loading happens inside the try, so a load failure that raises UnsatisfiedLinkError also
     * yields the empty string.
     */
    public static String getVersion() {
        // Returns an empty string instead of throwing when the native library cannot be loaded.
        try {
            NativeLibraryLoader.load(null);
            return nativeGetVersion();
        } catch (UnsatisfiedLinkError err) {
            return "";
        }

    }

    private native static boolean nativeGenerateVideoWithFilter(
            String videoPathname,
            String audioSrcPath,
            String outputPathname,
            float recordSpeed,
            Bitmap config,
            int blendMode,
            float blendIntensity,
            boolean saveOrigin);

    private native static boolean nativeMixVideoWithMP3(String videoPathname, String audioPathname, String outputPathname);

    /**
     * Takes an argv-style array; the callers here put "ffmpeg" first as the program name.
     */
    public native static void ffmpegMain(String[] ffmpegCmd);

    public native static void avRegisterAll();

    /**
     * Public so CGECropWrapper can call it directly from its worker thread; cropVideoFile uses it
     * for step 2.
     */
    public native static void nativeCropMp4File(String input, String output, long start, long end);

    public native static void nativeCropCancel();

    // merge records into one
    private native static boolean nativeMergeRecordMp4Files(String[] files, String outputPathname, videoMetaInfo[] meta);

    private native static void nativeMergeCancel();

    public native static void nativeReverseMp4File(String input, String output);

    public native static void nativeDumpCancel();

    private native static boolean nativeGetMp4FileMeta(String videoPathname, videoMetaInfo meta);

    private native static boolean nativeGetMp4FilesMeta(final String[] paths, videoMetaInfo[] meta);

    private native static String nativeGetVersion();
    /**
     *	获取视频快捷摘要采图的采图函数
     */
    private native static int nativeDumpShortcuts(String filePath, String outputPath, int width, int height, float interval, long startOffest, long duration, VideoShortcutInfo info);
}
