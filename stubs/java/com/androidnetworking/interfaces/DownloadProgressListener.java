/*
 * Stand-in for Fast Android Networking's DownloadProgressListener: bytes received so far, on the
 * main thread. totalBytes is -1 when the server sends no Content-Length.
 */
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {

    void onProgress(long bytesDownloaded, long totalBytes);
}
