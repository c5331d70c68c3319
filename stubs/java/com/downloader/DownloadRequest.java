/*
 * Small working replacement for PRDownloader (not served): downloads through OkHttp off the main
 * thread into dirPath/fileName and answers on the main looper; cancel(tag) stops a download.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String url;
    private final File target;
    private final File temp;
    final Object tag;
    volatile boolean cancelled;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName, Object tag) {
        this.url = url;
        this.target = new File(dirPath, fileName);
        this.temp = new File(dirPath, fileName + ".temp");
        this.tag = tag;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        PRDownloader.RUNNING.add(this);
        PRDownloader.EXECUTOR.execute(() -> run(listener));
        // The id is this object's identity hash, so two requests for the same url and file get
        // different ids in this stub, unlike PRDownloader, which derives the id from url, folder
        // and file name.
        return System.identityHashCode(this);
    }

    /** The file appears under its name only once complete; a failed or cancelled one is removed. */
    private void run(OnDownloadListener listener) {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            ResponseBody body = response.body();
            long total = body.contentLength();
            long done = 0;
            long reported = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (onProgressListener != null && total > 0 && done * 100 / total != reported) {
                        reported = done * 100 / total;
                        Progress progress = new Progress(done, total);
                        post(() -> onProgressListener.onProgress(progress));
                    }
                }
            }
            if (cancelled) {
                throw new IOException("cancelled");
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            post(listener::onDownloadComplete);
        } catch (IOException e) {
            temp.delete();
            if (cancelled) {
                post(() -> {
                    if (onCancelListener != null) {
                        onCancelListener.onCancel();
                    }
                });
            } else {
                post(() -> listener.onError(new Error(e.toString())));
            }
        } finally {
            PRDownloader.RUNNING.remove(this);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
