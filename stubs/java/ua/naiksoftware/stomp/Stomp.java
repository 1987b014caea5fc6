/*
 * Stand-in for StompProtocolAndroid's Stomp: makes a STOMP client for a WebSocket address. Every
 * provider runs over an OkHttp WebSocket here.
 */
package ua.naiksoftware.stomp;

import java.util.Map;

import ua.naiksoftware.stomp.client.StompClient;

public class Stomp {

    public enum ConnectionProvider {
        JWS
    }

    private Stomp() {
    }

    /**
     * connectHttpHeaders go out as HTTP headers of the WebSocket upgrade request.
     */
    public static StompClient over(ConnectionProvider provider, String uri, Map<String, String> connectHttpHeaders) {
        return new StompClient(uri, connectHttpHeaders);
    }
}
