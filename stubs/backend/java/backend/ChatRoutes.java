/*
 * Chat routes of the stand-in backend (chat host at the root): the history search and a STOMP
 * 1.1/1.2 server over WebSocket at ws/websocket. A client sends to /app/chat/send (a ChatMsgModel
 * as JSON) and /app/chat/seen (a JSON array of message ids); messages reach the receiver's
 * subscription to /user/topic/chat/receive and seen reports the sender's subscription to
 * /user/topic/chat/seen.
 */
package backend;

import com.google.gson.reflect.TypeToken;
import com.valbeno.common.enums.ChatMsgBodyType;
import com.valbeno.common.enums.ChatMsgStatus;
import com.valbeno.common.network.request.SearchDTO;
import com.valbeno.common.network.response.ChatMsgModel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import ua.naiksoftware.stomp.client.StompMessage;

final class ChatRoutes {

    static final String SEND = "/app/chat/send";
    static final String SEEN = "/app/chat/seen";
    static final String RECEIVE_CHANNEL = "/user/topic/chat/receive";
    static final String SEEN_CHANNEL = "/user/topic/chat/seen";

    static void register(Backend b) {
        List<Connection> connections = new CopyOnWriteArrayList<>();

        b.route("POST", "api/chat-msgs/search", req -> {
            Account account = req.requireAccount();
            String me = String.valueOf(account.id);
            SearchDTO search = req.body(SearchDTO.class);
            List<Content.ChatMsg> matched = new ArrayList<>();
            for (Content.ChatMsg msg : b.store.content.chat) {
                if ((me.equals(msg.sender) || me.equals(msg.receiver))
                        && Content.matches(msg, search == null ? null : search.getFilters())) {
                    matched.add(msg);
                }
            }
            // Newest first: the app shows page 1 at the bottom and appends older pages above.
            List<ChatMsgModel> models = new ArrayList<>();
            for (int i = matched.size() - 1; i >= 0; i--) {
                models.add(model(b, matched.get(i), me));
            }
            models.sort((x, y) -> Long.compare(y.getCreatedOn(), x.getCreatedOn()));
            return Backend.page(models, search, 15);
        });

        b.route("GET", "ws/websocket", req ->
                new MockResponse().withWebSocketUpgrade(new Connection(b, connections, req.account())));
    }

    /** The message as the given user sees it. */
    static ChatMsgModel model(Backend b, Content.ChatMsg msg, String viewer) {
        ChatMsgModel model = new ChatMsgModel()
                .setBody(msg.body)
                .setBodyType(msg.bodyType)
                .setChannel(msg.channel)
                .setReceiver(msg.receiver)
                .setReplyId(msg.replyId)
                .setSender(msg.sender)
                .setStatus(msg.status)
                .setYourMsg(msg.sender.equals(viewer))
                .setCreatedOn(msg.createdOn);
        Account sender = b.store.accountById(Backend.parseId(msg.sender));
        model.setNodeCode(sender == null ? null : sender.nodeCode);
        model.setId(msg.id);
        model.setName(sender == null ? null : sender.fullName());
        return model;
    }

    /** A STOMP frame as sent: its command, its header names and values in pairs, and its body. */
    static String frame(String command, String body, String... headers) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < headers.length; i += 2) {
            map.put(headers[i], headers[i + 1]);
        }
        return new StompMessage(command, map, body).compile();
    }

    /** One client's WebSocket: its account and subscriptions (id to destination). */
    static final class Connection extends WebSocketListener {
        private static final AtomicLong MESSAGE_IDS = new AtomicLong(1);

        final Backend backend;
        final List<Connection> connections;
        final Map<String, String> subscriptions = new LinkedHashMap<>();
        Account account;
        WebSocket socket;

        Connection(Backend backend, List<Connection> connections, Account account) {
            this.backend = backend;
            this.connections = connections;
            this.account = account;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            connections.add(this);
            System.out.println("backend: chat socket opened" + (account == null ? "" : " by " + account.phone));
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            for (String frame : text.split("\0")) {
                if (!frame.trim().isEmpty()) {
                    synchronized (backend.store) {
                        handle(StompMessage.parse(frame));
                    }
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            connections.remove(this);
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            connections.remove(this);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            connections.remove(this);
        }

        private void handle(StompMessage frame) {
            switch (frame.getCommand()) {
                case "CONNECT":
                case "STOMP":
                    if (account == null) {
                        account = backend.store.sessionAccount(Req.token(frame.findHeader("Cookie")));
                    }
                    if (account == null) {
                        error("no valid session");
                        return;
                    }
                    String accepted = frame.findHeader("accept-version");
                    String version = accepted == null || accepted.contains("1.2") ? "1.2" : "1.1";
                    socket.send(frame("CONNECTED", null, "version", version, "heart-beat", "0,0"));
                    System.out.println("backend: STOMP connected " + account.phone);
                    return;
                case "SUBSCRIBE":
                    subscriptions.put(frame.findHeader("id"), frame.findHeader("destination"));
                    break;
                case "UNSUBSCRIBE":
                    subscriptions.remove(frame.findHeader("id"));
                    break;
                case "SEND":
                    if (account == null) {
                        error("not connected");
                        return;
                    }
                    String destination = frame.findHeader("destination");
                    if (SEND.equals(destination)) {
                        send(frame.getPayload());
                    } else if (SEEN.equals(destination)) {
                        seen(frame.getPayload());
                    } else {
                        System.out.println("backend: STOMP SEND to unknown destination " + destination);
                    }
                    break;
                case "DISCONNECT":
                    receipt(frame);
                    connections.remove(this);
                    socket.close(1000, null);
                    return;
                default:
                    error("unknown command " + frame.getCommand());
                    return;
            }
            receipt(frame);
        }

        /** Stores a message and delivers it to the receiver's open subscriptions. */
        private void send(String body) {
            Content content = backend.store.content;
            ChatMsgModel in = Backend.GSON.fromJson(body, ChatMsgModel.class);
            if (in == null || in.getReceiver() == null
                    || backend.store.accountById(Backend.parseId(in.getReceiver())) == null) {
                System.out.println("backend: chat message to an unknown receiver dropped");
                return;
            }
            for (Content.ChatMsg known : content.chat) {
                if (in.getId() != null && in.getId().equals(known.id)) {
                    return;
                }
            }
            Content.ChatMsg msg = new Content.ChatMsg();
            msg.id = in.getId() == null ? content.newId() : in.getId();
            msg.sender = String.valueOf(account.id);
            msg.receiver = in.getReceiver();
            msg.channel = Content.channel(msg.sender, msg.receiver);
            msg.body = in.getBody();
            msg.bodyType = in.getBodyType() == null ? ChatMsgBodyType.TEXT : in.getBodyType();
            msg.replyId = in.getReplyId();
            msg.createdOn = in.getCreatedOn() > 0 ? in.getCreatedOn() : System.currentTimeMillis() / 1000;
            msg.status = ChatMsgStatus.DELIVERED;
            content.chat.add(msg);
            System.out.println("backend: chat " + msg.id + " from " + msg.sender + " to " + msg.receiver);
            String json = Backend.GSON.toJson(model(backend, msg, msg.receiver));
            deliver(msg.receiver, RECEIVE_CHANNEL, json);
        }

        /** Marks the listed messages sent to this account as seen and tells their senders. */
        private void seen(String body) {
            List<String> ids = Backend.GSON.fromJson(body, new TypeToken<List<String>>() {
            }.getType());
            if (ids == null) {
                return;
            }
            String me = String.valueOf(account.id);
            for (String id : ids) {
                for (Content.ChatMsg msg : backend.store.content.chat) {
                    if (msg.id.equals(id) && me.equals(msg.receiver) && msg.status != ChatMsgStatus.SEEN) {
                        msg.status = ChatMsgStatus.SEEN;
                        System.out.println("backend: chat " + msg.id + " seen by " + me);
                        deliver(msg.sender, SEEN_CHANNEL, msg.id);
                    }
                }
            }
        }

        private void deliver(String userId, String channel, String body) {
            for (Connection connection : connections) {
                if (connection.account == null || !String.valueOf(connection.account.id).equals(userId)) {
                    continue;
                }
                for (Map.Entry<String, String> sub : connection.subscriptions.entrySet()) {
                    if (channel.equals(sub.getValue())) {
                        connection.socket.send(frame("MESSAGE", body,
                                "destination", channel,
                                "subscription", sub.getKey(),
                                "message-id", String.valueOf(MESSAGE_IDS.getAndIncrement()),
                                "content-type", RECEIVE_CHANNEL.equals(channel)
                                        ? "application/json;charset=UTF-8" : "text/plain;charset=UTF-8",
                                "content-length", String.valueOf(body.getBytes(StandardCharsets.UTF_8).length)));
                    }
                }
            }
        }

        private void receipt(StompMessage frame) {
            String id = frame.findHeader("receipt");
            if (id != null) {
                socket.send(frame("RECEIPT", null, "receipt-id", id));
            }
        }

        private void error(String message) {
            socket.send(frame("ERROR", null, "message", message));
            System.out.println("backend: STOMP error: " + message);
            connections.remove(this);
            socket.close(1000, message);
        }
    }
}
