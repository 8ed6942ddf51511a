package com.ucweb.common.util.file;

import android.text.TextUtils;

import java.io.File;

/**
 * File checks on plain paths.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** True when path names an existing file; false for null or "". */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Deletes the file at path; false when there was none to delete. */
    public static boolean delete(String path) {
        // The exists check comes first, so a null or empty path returns false and never reaches
        // new File, which throws on null.
        return exists(path) && new File(path).delete();
    }
}
