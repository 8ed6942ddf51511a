// Stand-in for the download library's task model (outside code that cannot be had): a task that
// saves one URL into one file, and reads its progress and state from that file.
package com.uc.quark;

import java.io.File;

public class DownloadTask {

    /** The library's status of a finished task. */
    public static final byte STATUS_COMPLETED = -3;
    public static final byte STATUS_PENDING = 1;

    private final int id;
    private final String url;
    private final String filePath;

    public DownloadTask(int id, String url, String filePath) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return new File(filePath).getName();
    }

    public long getDownloadedBytes() {
        return new File(filePath).length();
    }

    /** The whole content is written at once, so the total is what the file holds. */
    public long getTotalBytes() {
        return getDownloadedBytes();
    }

    public int getStatus() {
        return new File(filePath).isFile() ? STATUS_COMPLETED : STATUS_PENDING;
    }
}
