/*
 * Supplies server base addresses and socket destination paths. Each address getter passes its
 * constant through host(), which can swap scheme and host for a configured server while keeping
 * the path. The socket destination getters return their relative paths unchanged.
 */
package com.valbeno.common.common;

public class Constant {
    private static final String DEVELOP_HTTP_HOST = "https://www.platform.example/user-service/";
    private static final String DEVELOP_HTTPS_HOST = "https://www.platform.example/user-service/";
    private static final String DEVELOP_HTTP_FINANCIAL_HOST = "https://www.platform.example/financial-service/";
    private static final String DEVELOP_NODES_HTTPS_HOST = "http://192.168.0.187/";


    private static final String HTTPS_HOST = "https://www.platform.example/user-service/v2/";
    private static final String SOCKET_HOST = "wss://chat.platform.example/ws/websocket";
    private static final String CHAT_HOST = "https://chat.platform.example/";
    private static final String SOCKET_SEND_DESTINITION = "/app/chat/send";//send message
    private static final String SOCKET_SEND_SEEN = "/app/chat/seen";//send seen
    private static final String SOCKET_RECEIVE_MESSAGE_CHANNEL = "/user/topic/chat/receive";//receive message
    private static final String SOCKET_SEEN_REPORT_CHANNEL = "/user/topic/chat/seen";//receive seen


    /**
     * The system property resno.server (for example http://127.0.0.1:8080/) replaces the scheme and
     * host of every address here, so runs and tests reach a server on this machine; unset, the
     * given hosts stay.
     */
    private static String host(String url) {
        // The property is read on every call, so setting it at runtime affects later calls but not
        // values already handed out.
        String server = System.getProperty("resno.server");
        if (server == null) {
            return url;
        }
        // The pattern matches scheme, "://", the host and its first slash, so the server value
        // should end with a slash or the path joins straight onto it. For socket addresses a
        // leading http in the server becomes ws, so a server beginning https yields a wss address
        // that keeps the /ws/websocket path. The server string is a regex replacement, so a dollar
        // sign or backslash in it is read as a group reference.
        return url.replaceFirst("^[a-z]+://[^/]+/", url.startsWith("ws") ? server.replaceFirst("^http", "ws") : server);
    }

    public static String getChatHost() {
        return host(CHAT_HOST);

    }

    public static String getSocketHost() {

        return host(SOCKET_HOST);

    }

    /**
     * Destination and channel paths are relative to the socket connection and never go through
     * host().
     */
    public static String getSocketSendDestinition() {

        return SOCKET_SEND_DESTINITION;

    }

    public static String getSocketSendSeen() {

        return SOCKET_SEND_SEEN;

    }

    public static String getSocketReceiveMessageChannel() {

        return SOCKET_RECEIVE_MESSAGE_CHANNEL;

    }

    public static String getSocketSeenReportChannel() {
        return SOCKET_SEEN_REPORT_CHANNEL;
    }

    /**
     * Resolves to the same user-service base that getHttpHost returns, since both constants hold
     * equal strings.
     */
    public static String getHttpsHost() {

        return host(DEVELOP_HTTPS_HOST);

    }

    public static String getDevelopHttpFinancialHost() {
        return host(DEVELOP_HTTP_FINANCIAL_HOST);
    }

    public static String getHttpHost() {

        return host(DEVELOP_HTTP_HOST);

    }

    public static String getAVMHttpsHost() {

        // Base address for ServiceGeneratorAVM, which reads it once when that class initialises.
        return host("https://www.platform.example/avm/");

    }

    /**
     * This address uses a plain http scheme, which the host() pattern matches as well.
     */
    public static String getNodesHttpsHost() {
        return host(DEVELOP_NODES_HTTPS_HOST);
    }

}
