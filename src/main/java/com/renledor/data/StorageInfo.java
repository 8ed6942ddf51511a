package com.renledor.data;

import android.text.format.Formatter;

import com.ucweb.common.util.ContextHolder;

/**
 * Free space on the storage the app records to.
 */
public final class StorageInfo {

    private StorageInfo() {
    }

    /** Free bytes in the app's files folder. */
    public static long getAvailableSpace() {
        // Only the volume of the app's files folder is measured, in bytes.
        return ContextHolder.getContext().getFilesDir().getUsableSpace();
    }

    /** The size in readable units, e.g. "1.2 GB". */
    public static String formatSize(long bytes) {
        // Units and decimals follow the platform and the device locale.
        return Formatter.formatFileSize(ContextHolder.getContext(), bytes);
    }
}
