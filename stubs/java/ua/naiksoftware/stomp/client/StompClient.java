/*
 * Stand-in for StompProtocolAndroid's StompClient: a STOMP 1.2 session over an OkHttp WebSocket.
 * connect() opens the socket with the given HTTP headers and sends CONNECT; the session counts as
 * connected once CONNECTED arrives. topic() subscribes while it is being observed (SUBSCRIBE on
 * subscription, sent once connected, UNSUBSCRIBE on cancel) and emits the MESSAGE frames of that
 * subscription. Events come on OkHttp's reader thread.
 */
package ua.naiksoftware.stomp.client;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import ua.naiksoftware.stomp.LifecycleEvent;

public class StompClient {

    private static final OkHttpClient client = new OkHttpClient();

    private final String uri;
    private final Map<String, String> connectHttpHeaders;
    private final FlowableProcessor<LifecycleEvent> lifecycle = PublishProcessor.<LifecycleEvent>create().toSerialized();
    /** Subscription id to destination and emitter, for as long as topic() is observed. */
    private final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();

    private WebSocket webSocket;
    private volatile boolean connected;

    public StompClient(String uri, Map<String, String> connectHttpHeaders) {
        this.uri = uri;
        this.connectHttpHeaders = connectHttpHeaders;
    }

    public Flowable<LifecycleEvent> lifecycle() {
        return lifecycle;
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized void connect() {
        if (webSocket != null) {
            return;
        }
        Request.Builder request = new Request.Builder().url(uri);
        if (connectHttpHeaders != null) {
            for (Map.Entry<String, String> header : connectHttpHeaders.entrySet()) {
                if (header.getValue() != null) {
                    request.addHeader(header.getKey(), header.getValue());
                }
            }
        }
        webSocket = client.newWebSocket(request.build(), new Listener());
    }

    /**
     * Sends DISCONNECT and closes the socket; CLOSED follows when the close completes.
     */
    public synchronized void disconnect() {
        if (webSocket == null) {
            return;
        }
        if (connected) {
            webSocket.send(new StompMessage("DISCONNECT", new LinkedHashMap<String, String>(), null).compile());
        }
        connected = false;
        webSocket.close(1000, null);
        webSocket = null;
    }

    /**
     * Sends data to destination as a SEND frame; completes once the frame is queued on the socket,
     * fails when the session is not connected.
     */
    public Completable send(final String destination, final String data) {
        return Completable.fromAction(() -> {
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("destination", destination);
            headers.put("content-type", "text/plain;charset=UTF-8");
            headers.put("content-length", String.valueOf(ByteString.encodeUtf8(data).size()));
            if (!sendFrame(new StompMessage("SEND", headers, data))) {
                throw new IllegalStateException("STOMP session is not connected");
            }
        });
    }

    public Flowable<StompMessage> topic(final String destination) {
        return Flowable.create((FlowableEmitter<StompMessage> emitter) -> {
            final String id = UUID.randomUUID().toString();
            Subscription subscription = new Subscription(destination, emitter);
            synchronized (StompClient.this) {
                subscriptions.put(id, subscription);
                if (connected) {
                    sendFrame(subscribeFrame(id, destination));
                }
            }
            emitter.setCancellable(() -> {
                if (subscriptions.remove(id) != null) {
                    Map<String, String> headers = new LinkedHashMap<>();
                    headers.put("id", id);
                    sendFrame(new StompMessage("UNSUBSCRIBE", headers, null));
                }
            });
        }, BackpressureStrategy.BUFFER);
    }

    private synchronized boolean sendFrame(StompMessage message) {
        return connected && webSocket != null && webSocket.send(message.compile());
    }

    private synchronized void released(WebSocket socket) {
        if (socket == webSocket) {
            connected = false;
            webSocket = null;
        }
    }

    private static StompMessage subscribeFrame(String id, String destination) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("id", id);
        headers.put("destination", destination);
        headers.put("ack", "auto");
        return new StompMessage("SUBSCRIBE", headers, null);
    }

    private void handleFrame(StompMessage message) {
        switch (message.getCommand()) {
            case "CONNECTED":
                synchronized (this) {
                    connected = true;
                    for (Map.Entry<String, Subscription> entry : subscriptions.entrySet()) {
                        sendFrame(subscribeFrame(entry.getKey(), entry.getValue().destination));
                    }
                }
                // OPENED is sent here only after the CONNECTED frame arrives; in the library it
                // comes when the WebSocket opens, before CONNECT goes out.
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
                break;
            case "MESSAGE":
                String id = message.findHeader("subscription");
                Subscription subscription = id != null ? subscriptions.get(id) : null;
                if (subscription != null) {
                    subscription.emitter.onNext(message);
                }
                break;
            case "ERROR":
                String reason = message.findHeader("message");
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR,
                        new Exception("STOMP ERROR frame: " + (reason != null ? reason : message.getPayload()))));
                disconnect();
                break;
            default:
                break;
        }
    }

    private static class Subscription {

        final String destination;
        final FlowableEmitter<StompMessage> emitter;

        Subscription(String destination, FlowableEmitter<StompMessage> emitter) {
            this.destination = destination;
            this.emitter = emitter;
        }
    }

    private class Listener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket socket, Response response) {
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("accept-version", "1.1,1.2");
            headers.put("host", response.request().url().host());
            headers.put("heart-beat", "0,0");
            socket.send(new StompMessage("CONNECT", headers, null).compile());
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            for (String frame : text.split("\0")) {
                if (!frame.trim().isEmpty()) {
                    handleFrame(StompMessage.parse(frame));
                }
            }
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            onMessage(socket, bytes.utf8());
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            released(socket);
            lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            released(socket);
            Exception exception = t instanceof Exception ? (Exception) t : new Exception(t);
            lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, exception));
        }
    }
}
