/*
 * Stand-in for Fast Android Networking's ANRequest and its builders: one built request, run with
 * OkHttp on a background thread. Progress, results and errors are posted to the main looper.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ANRequest {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String url;
    private final Headers headers;
    /**
     * The tag only goes into the OkHttp request. Cancelling by tag is not available in this stub,
     * unlike the library's AndroidNetworking.cancel(tag); here only cancelAll stops requests.
     */
    private final Object tag;
    /** Carried only: OkHttp's dispatcher runs calls in arrival order. */
    private final Priority priority;
    private final MultipartBody multipartBody;
    private final String dirPath;
    private final String fileName;

    private BiConsumer<Long, Long> downloadProgress;
    private BiConsumer<Long, Long> uploadProgress;

    private ANRequest(String url, Headers headers, Object tag, Priority priority,
                      MultipartBody multipartBody, String dirPath, String fileName) {
        this.url = url;
        this.headers = headers;
        this.tag = tag;
        this.priority = priority;
        this.multipartBody = multipartBody;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.downloadProgress = listener::onProgress;
        return this;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        this.uploadProgress = listener::onProgress;
        return this;
    }

    /**
     * Streams the response body into dirPath/fileName (directories are created), reporting
     * progress per chunk read.
     */
    public void startDownload(final DownloadListener listener) {
        Request request = new Request.Builder().url(url).headers(headers).tag(tag).get().build();
        AndroidNetworking.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    postError(listener::onError, new ANError("connectionError", e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // The error holds only the HTTP code. The library's ANError for a server
                        // error also carries the response body, which this stub does not read or
                        // pass on.
                        postError(listener::onError, new ANError(response.code(), "responseFromServerError"));
                        return;
                    }
                    File dir = new File(dirPath);
                    dir.mkdirs();
                    final long total = body.contentLength();
                    long done = 0;
                    BufferedSource source = body.source();
                    try (Sink sink = Okio.sink(new File(dir, fileName))) {
                        Buffer buffer = new Buffer();
                        long read;
                        while ((read = source.read(buffer, 8192)) != -1) {
                            sink.write(buffer, read);
                            done += read;
                            postProgress(downloadProgress, done, total);
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadComplete();
                        }
                    });
                } catch (IOException e) {
                    if (!call.isCanceled()) {
                        postError(listener::onError, new ANError("connectionError", e));
                    }
                }
            }
        });
    }

    /**
     * Sends the request (POST of the multipart parts) and parses the response body as a JSON
     * object.
     */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        Request.Builder builder = new Request.Builder().url(url).headers(headers).tag(tag);
        if (multipartBody != null) {
            builder.post(new ProgressRequestBody(multipartBody));
        }
        AndroidNetworking.getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    postError(listener::onError, new ANError("connectionError", e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    String text = body.string();
                    if (!response.isSuccessful()) {
                        // The body already read into text is dropped here. The library would put
                        // it into the ANError as its error body, but this stub's error has only
                        // the code and detail.
                        postError(listener::onError, new ANError(response.code(), "responseFromServerError"));
                        return;
                    }
                    final JSONObject json = new JSONObject(text);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(json);
                        }
                    });
                } catch (IOException e) {
                    if (!call.isCanceled()) {
                        postError(listener::onError, new ANError("connectionError", e));
                    }
                } catch (JSONException e) {
                    postError(listener::onError, new ANError("parseError", e));
                }
            }
        });
    }

    /** Posts progress to the download or upload listener, when one is set. */
    private static void postProgress(final BiConsumer<Long, Long> progress, final long done, final long total) {
        if (progress != null) {
            mainHandler.post(() -> progress.accept(done, total));
        }
    }

    /** Posts the error to the listener's onError. */
    private static void postError(final Consumer<ANError> onError, final ANError error) {
        mainHandler.post(() -> onError.accept(error));
    }

    /**
     * Counts the bytes OkHttp writes of the wrapped body and reports them as upload progress.
     */
    private class ProgressRequestBody extends RequestBody {

        private final RequestBody body;

        ProgressRequestBody(RequestBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    postProgress(uploadProgress, written, total);
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }

    public static class DownloadBuilder {

        private final String url;
        private final String dirPath;
        private final String fileName;
        private Object tag;
        private Priority priority = Priority.MEDIUM;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            // A download here is always sent with no headers, because this builder has no
            // addHeaders, which the library's DownloadBuilder offers.
            return new ANRequest(url, new Headers.Builder().build(), tag, priority, null, dirPath, fileName);
        }
    }

    public static class MultiPartBuilder {

        private final String url;
        private final MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        private final Headers.Builder headers = new Headers.Builder();
        private Object tag;
        private Priority priority = Priority.MEDIUM;

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        /**
         * A file part named key, sent with the file's name and a content type guessed from it.
         */
        public MultiPartBuilder addMultipartFile(String key, File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            parts.addFormDataPart(key, file.getName(), RequestBody.create(mediaType, file));
            return this;
        }

        /**
         * Adds each entry as a request header; entries without a value are left out.
         */
        public MultiPartBuilder addHeaders(Map<String, String> headerMap) {
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                if (entry.getValue() != null) {
                    headers.add(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        public MultiPartBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public MultiPartBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, headers.build(), tag, priority, parts.build(), null, null);
        }
    }
}
