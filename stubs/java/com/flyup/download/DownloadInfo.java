/*
 * Stand-in for the flyup framework's DownloadInfo: the state of one download of DownloadManager
 * (its local file, sizes in bytes and state: 1 waiting, 2 downloading, 4 downloaded, 5 error).
 */
package com.flyup.download;

public class DownloadInfo {
    final String url;
    final String path;
    volatile int downloadState;
    volatile long totalSize;
    volatile long currentSize;

    DownloadInfo(String url, String path) {
        this.url = url;
        this.path = path;
    }

    /** A copy of the current values, handed to observers. */
    DownloadInfo snapshot() {
        DownloadInfo copy = new DownloadInfo(url, path);
        copy.downloadState = downloadState;
        copy.totalSize = totalSize;
        copy.currentSize = currentSize;
        return copy;
    }

    /** One of DownloadManager.STATE_*. */
    public int getDownloadState() {
        return downloadState;
    }

    /** The local file the download is written to. */
    public String getPath() {
        return path;
    }

    /** Bytes announced by the server, or -1 when it did not say. */
    public long getTotalSize() {
        return totalSize;
    }

    /** Bytes written so far. */
    public long getCurrentSize() {
        return currentSize;
    }
}
