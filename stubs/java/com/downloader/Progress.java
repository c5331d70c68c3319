/*
 * Small working replacement for PRDownloader (not served): downloads through OkHttp off the main
 * thread into dirPath/fileName and answers on the main looper; cancel(tag) stops a download.
 */
package com.downloader;

public final class Progress {
    public final long currentBytes;
    public final long totalBytes;

    Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
