package com.renledor.storage;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.renledor.data.StorageInfo;
import com.ucweb.common.util.ContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Where the app keeps its videos: recorded clips, temporary merges and exports, and the saved videos.
 */
public final class StorageUtil {

    /** Recording stops being offered below this much free space. */
    static final long MIN_FREE_SPACE = 50L * 1024 * 1024;

    /**
     * Each scan replaces the whole list, so a list already handed out never changes under its
     * reader.
     */
    private static ArrayList<String> videoList;
    /**
     * The last stamp given out, shared by all folders. Stamps only rise while the process lives.
     */
    private static long lastStamp;

    private StorageUtil() {
    }

    /** Reads the saved videos' folder again; getVideoList() then gives its videos, newest first. */
    public static synchronized void scanVideos() {
        File[] files = getDir("videos").listFiles();
        ArrayList<String> list = new ArrayList<>();
        if (files != null) {
            // Files sort by path, and the loop runs backwards. Names of equal length order by
            // their stamp, so the newest comes first.
            Arrays.sort(files);
            for (int i = files.length - 1; i >= 0; i--) {
                if (files[i].getName().endsWith(".mp4")) {
                    list.add(files[i].getAbsolutePath());
                }
            }
        }
        videoList = list;
    }

    /** The saved videos found by the last scan; null before the first. */
    public static synchronized ArrayList<String> getVideoList() {
        return videoList;
    }

    public static boolean hasEnoughSpace() {
        // Exactly 50 MiB (52,428,800 bytes) still counts as enough.
        return StorageInfo.getAvailableSpace() >= MIN_FREE_SPACE;
    }

    /** A new path for one recorded clip. */
    public static String createVideoPath() {
        return newFile("clips", "clip_");
    }

    /** A new path for a merged preview or an export in progress. */
    public static String createTempVideoPath() {
        return newFile("temp", "temp_");
    }

    /** The path in the saved videos' folder for the finished video at src. */
    public static String createSavePath(String src) {
        return newFile("videos", "video_");
    }

    /** A content Uri through the app's FileProvider, for other apps to read the saved video at path. */
    public static Uri getContentUri(String path) {
        Context context = ContextHolder.getContext();
        // The authority has to match the provider declared for this package. FileProvider throws
        // for a file outside its configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    /** Copies the file; false when it could not be read or written. */
    public static boolean copyFile(String from, String to) {
        // The input is closed here and the output inside copy, both by try-with-resources.
        try (InputStream in = new FileInputStream(from)) {
            return copy(in, new File(to));
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the stream's bytes to the file, making its folder. */
    public static boolean copy(InputStream in, File to) {
        // If the folder can't be made, opening the file fails and false is returned.
        to.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int count;
            // read gives -1 at the end of the stream.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static synchronized String newFile(String dirName, String prefix) {
        File dir = getDir(dirName);
        // Names go by time, one later than the last so that two paths asked for at once differ.
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        // Two calls within millisecond 1000 give ..._1000.mp4 and ..._1001.mp4. The synchronized
        // modifier keeps the read and update of lastStamp together.
        return new File(dir, prefix + lastStamp + ".mp4").getAbsolutePath();
    }

    private static File getDir(String name) {
        Context context = ContextHolder.getContext();
        // This is null when external storage is unavailable, and the app's internal files folder
        // is used then.
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), name);
        // Made on every call. The result is not needed, since an existing folder is fine.
        dir.mkdirs();
        return dir;
    }
}
