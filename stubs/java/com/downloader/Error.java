/*
 * Small working replacement for PRDownloader (not served): downloads through OkHttp off the main
 * thread into dirPath/fileName and answers on the main looper; cancel(tag) stops a download.
 */
package com.downloader;

public final class Error {
    private final String message;

    Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
