/*
 * Stand-in for StompProtocolAndroid's LifecycleEvent: a change of a StompClient's connection.
 * OPENED once the server has answered CONNECT with CONNECTED, CLOSED when the WebSocket has
 * closed, ERROR on a transport failure or an ERROR frame (with the cause as the exception).
 */
package ua.naiksoftware.stomp;

public class LifecycleEvent {

    public enum Type {
        OPENED, CLOSED, ERROR
    }

    private final Type type;
    private final Exception exception;

    public LifecycleEvent(Type type) {
        this(type, null);
    }

    public LifecycleEvent(Type type, Exception exception) {
        this.type = type;
        this.exception = exception;
    }

    public Type getType() {
        return type;
    }

    public Exception getException() {
        return exception;
    }
}
