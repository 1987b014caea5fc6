/*
 * Stand-in for Fast Android Networking's AndroidNetworking: the entry point that starts request
 * builders. All requests run on one OkHttp client, on OkHttp's own threads; listeners are called on
 * the main thread.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static final OkHttpClient client = new OkHttpClient();

    private AndroidNetworking() {
    }

    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * A GET whose body is written to dirPath/fileName.
     */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    /**
     * A multipart/form-data POST.
     */
    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    /**
     * Cancels every queued and running request; cancelled requests call no listener.
     */
    public static void cancelAll() {
        client.dispatcher().cancelAll();
    }
}
