/*
 * Small working replacement for PRDownloader (not served): downloads through OkHttp off the main
 * thread into dirPath/fileName and answers on the main looper; cancel(tag) stops a download.
 */
package com.downloader;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PRDownloader {
    static final List<DownloadRequest> RUNNING = new CopyOnWriteArrayList<>();
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "PRDownloader");
        thread.setDaemon(true);
        return thread;
    });

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static void cancel(Object tag) {
        for (DownloadRequest request : RUNNING) {
            if (Objects.equals(request.tag, tag)) {
                request.cancelled = true;
            }
        }
    }
}
