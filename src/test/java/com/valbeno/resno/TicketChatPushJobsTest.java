/*
 * Drives the app under Robolectric against the in-process backend, whose store each test seeds,
 * inspects or changes while the screens run: support tickets, team chat over STOMP, FCM data
 * messages and reloads on a connectivity broadcast. Tests reach screens by clicks and wait on the
 * rows of the shown fragments. They make server failures with answerNext, which hits only the next
 * request to one path, as the retries that then succeed show. stompOf signs a second account into
 * its own socket to play the other chat member, push feeds a data message to
 * FirebaseMessagingService and returns the intent of the notification it posts, topTask decides
 * whether the app counts as in the foreground, and chatMsg seeds chat history.
 */
package com.valbeno.resno;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.valbeno.common.common.Constant;
import com.valbeno.common.enums.ChatMsgBodyType;
import com.valbeno.common.enums.ChatMsgStatus;
import com.valbeno.common.enums.TicketStatus;
import com.valbeno.common.network.response.ChatMsgModel;
import com.valbeno.common.network.response.TeamMember;
import com.valbeno.common.util.TimeUtil;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.activity.SplashActivity;
import com.valbeno.resno.fragment.BaseFragment;
import com.valbeno.resno.fragment.ChatFragment;
import com.valbeno.resno.fragment.ProfileFragment;
import com.valbeno.resno.fragment.TeamMemberFragment;
import com.valbeno.resno.fragment.TicketFragment;
import com.valbeno.resno.fragment.TicketMessagesFragment;
import com.valbeno.resno.service.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.Content;
import backend.Store;
import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.client.StompClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J29 tickets, J30 team chat, J31 push and J32 reconnect.
 */
public class TicketChatPushJobsTest extends AppTest {

    /**
     * Account 09120000002 starts with no tickets. It files one through the new-ticket dialog,
     * replies in its thread, gets a support answer added on the server side and closes the ticket.
     * The list then shows the ticket closed, and its reopened thread holds all three messages and
     * no reply bar.
     */
    @Test
    public void ticketIsOpenedAnsweredAndClosed() {
        HomeActivity home = home("09120000002", "maryam123").get();

        click(home, R.id.img_ticket);
        TicketFragment tickets = shown(home, TicketFragment.class);
        // The empty-list text marks that the first load finished, so the single row counted later
        // is the new ticket.
        waitFor(() -> ((TextView) tickets.getView().findViewById(R.id.error_view)).getText().equals(home.getString(R.string.empty)));
        tickets.getView().findViewById(R.id.btn_new).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txt_title)).setText("Ad credit");
        ((TextView) dialog.findViewById(R.id.txt_body)).setText("My credit did not arrive.");
        dialog.findViewById(R.id.btn_send).performClick();
        // Waits for both: the dialog dismissed and the list reloaded with the one ticket.
        waitFor(() -> !dialog.isShowing() && count(rows(tickets)) == 1);

        row(rows(tickets), 0).findViewById(R.id.layout_ticket).performClick();
        TicketMessagesFragment thread = shown(home, TicketMessagesFragment.class);
        // A new thread holds one row, the ticket's own first message.
        waitFor(() -> count(rows(thread)) == 1);
        ((TextView) thread.getView().findViewById(R.id.txt_body)).setText("Any news?");
        thread.getView().findViewById(R.id.img_send).performClick();
        waitFor(() -> count(rows(thread)) == 2);
        // The newest ticket in the store is the one just filed; the user's reply moved it to
        // USER_REPLY.
        Store.Ticket ticket = backend.store.tickets.get(backend.store.tickets.size() - 1);
        assertEquals(TicketStatus.USER_REPLY, ticket.status);

        // Adds the support answer straight to the store, making three messages with the two the
        // user wrote.
        backend.supportReply(ticket.id, "Paid today.");
        // All three on a whole minute: a date shifted by some seconds shows the minute before.
        ticket.messages.forEach(m -> m.createdOn = 1718000100000L);
        thread.getView().findViewById(R.id.btn_close_ticket).performClick();
        // Closing returns to the list; the wait covers both the shown screen and the stored
        // status.
        waitFor(() -> shown(home) == tickets && ticket.status == TicketStatus.CLOSED);
        waitFor(() -> count(rows(tickets)) == 1 && ((TextView) row(rows(tickets), 0).findViewById(R.id.lbl_status)).getText()
                .equals(home.getString(R.string.ticket_status_closed)));

        row(rows(tickets), 0).findViewById(R.id.layout_ticket).performClick();
        TicketMessagesFragment closed = shown(home, TicketMessagesFragment.class);
        waitFor(() -> count(rows(closed)) == 3);
        // The reply bar of a closed ticket is hidden.
        assertEquals(View.GONE, closed.getView().findViewById(R.id.layout_send_message).getVisibility());
        for (int i = 0; i < 3; i++) {
            assertEquals(TimeUtil.getFormattedTime(1718000100000L), text(row(rows(closed), i), R.id.lbl_date));
        }
    }

    /**
     * The add-new-ticket request gets a 502. An error dialog opens over the form, which stays open
     * with its send button visible again, so its progress ended.
     */
    @Test
    public void ticketRefusedForAServerUpdateEndsItsProgress() {
        HomeActivity home = home("09120000002", "maryam123").get();
        click(home, R.id.img_ticket);
        TicketFragment tickets = shown(home, TicketFragment.class);
        tickets.getView().findViewById(R.id.btn_new).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txt_title)).setText("Ad credit");
        ((TextView) dialog.findViewById(R.id.txt_body)).setText("My credit did not arrive.");
        backend.answerNext("ticket/v2/add-new-ticket", Backend.fail(502, "BAD_GATEWAY", null));
        dialog.findViewById(R.id.btn_send).performClick();

        // The error dialog is told apart from the form by its close button and by being a
        // different dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_close) != null && ShadowDialog.getLatestDialog() != dialog);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_send).getVisibility());
        // Exactly two dialogs show: the form and the error over it.
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    /** A ticket list or thread that fails to load offers a retry; a 502 on closing ends the wait. */
    @Test
    public void failedTicketLoadsOfferARetryAndAServerUpdateEndsTheCloseWait() {
        HomeActivity home = home("09120000001", "pass1234").get();
        // Account 1's first ticket is seeded with two messages; its id builds the thread and close
        // paths below.
        long id = backend.store.tickets.get(0).id;
        backend.answerNext("ticket/search", Backend.fail(500, "ERROR", null));
        click(home, R.id.img_ticket);
        TicketFragment tickets = shown(home, TicketFragment.class);
        // A 500 on the list shows the connection-problem layout; its retry reaches the normal
        // route and loads the one ticket.
        until(() -> tickets.getView().findViewById(R.id.layout_connection_problem).isShown());
        tickets.getView().findViewById(R.id.btn_retry).performClick();
        waitFor(() -> count(rows(tickets)) == 1);

        backend.answerNext("ticket/v2/load-msg/" + id, Backend.fail(500, "ERROR", null));
        row(rows(tickets), 0).findViewById(R.id.layout_ticket).performClick();
        TicketMessagesFragment thread = shown(home, TicketMessagesFragment.class);
        until(() -> thread.getView().findViewById(R.id.layout_connection_problem).isShown());
        thread.getView().findViewById(R.id.btn_retry).performClick();
        waitFor(() -> count(rows(thread)) == 2);

        backend.answerNext("ticket/v2/close-ticket/" + id, Backend.fail(502, "BAD_GATEWAY", null));
        thread.getView().findViewById(R.id.btn_close_ticket).performClick();
        // Taken right after the tap, the latest dialog is the one waiting on the close request.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
        // After the 502 the wait dialog is dismissed and a different dialog is showing.
        assertTrue(ShadowDialog.getLatestDialog() != wait && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Account 2 chats with its parent while a second socket, signed in as 09120000001, plays that
     * parent. The parent receives the sent message and reports it seen, then sends one back, which
     * the app shows and reports seen in turn.
     */
    @Test
    public void teamMembersExchangeAMessageAndItsSeenReceipt() throws Exception {
        HomeActivity home = home("09120000002", "maryam123").get();
        ChatFragment chat = chatWithParent(home);
        // The history of this channel holds two messages before anything is sent.
        waitFor(() -> count(rows(chat)) == 2 && home.isSocketConnected());
        settle();

        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        BlockingQueue<String> seen = new LinkedBlockingQueue<>();
        StompClient root = stompOf("09120000001", received, seen);

        ((TextView) chat.getView().findViewById(R.id.txt_body)).setText("Hello root");
        chat.getView().findViewById(R.id.img_send).performClick();
        // poll gives null after 10 seconds without a message; Gson then gives null and the test
        // fails on getBody.
        ChatMsgModel sent = Backend.GSON.fromJson(received.poll(10, TimeUnit.SECONDS), ChatMsgModel.class);
        // The body reaches the socket with its space written as '+'.
        assertEquals("Hello+root", sent.getBody());
        // A seen report is a JSON array of message ids. Row 0, the newest, is the message just
        // sent, so its status icon turns to seen.
        root.send(Constant.getSocketSendSeen(), "[\"" + sent.getId() + "\"]").blockingAwait();
        waitFor(() -> statusIcon(chat, 0) == R.drawable.ic_seen_status);

        // Receiver "2" is this account's id. The rows go from three to four, newest first, and the
        // new row carries the sender's name.
        root.send(Constant.getSocketSendDestinition(), "{\"id\":\"m-1\",\"receiver\":\"2\",\"body\":\"Hi\",\"bodyType\":\"TEXT\"}").blockingAwait();
        waitFor(() -> count(rows(chat)) == 4);
        assertEquals("علی رضایی", ((TextView) row(rows(chat), 0).findViewById(R.id.lbl_name)).getText().toString());
        // The app answers a received message with a seen report that carries its id.
        assertEquals("m-1", seen.poll(10, TimeUnit.SECONDS));
        root.disconnect();
        // The app reports only the counterpart's messages seen; its own earlier one stays delivered.
        assertEquals(ChatMsgStatus.DELIVERED, backend.store.content.chat.get(1).status);
    }

    @Test
    public void messagesComeAndGoWhenTheHistoryFailedToLoad() throws Exception {
        // A socket an earlier test left connected would spare the chat its subscriptions.
        setStatic(HomeActivity.class, "mStompClient", null);
        // Queued before sign-in, the 400 goes to the first history search. The chat starts empty,
        // yet it still shows the sent message and then the received one as rows.
        backend.answerNext("api/chat-msgs/search", Backend.fail(400, "ERROR", null));
        HomeActivity home = home("09120000002", "maryam123").get();
        ChatFragment chat = chatWithParent(home);
        waitFor(home::isSocketConnected);
        settle();

        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        StompClient root = stompOf("09120000001", received, new LinkedBlockingQueue<>());
        ((TextView) chat.getView().findViewById(R.id.txt_body)).setText("Hello root");
        chat.getView().findViewById(R.id.img_send).performClick();
        assertEquals("Hello+root", Backend.GSON.fromJson(received.poll(10, TimeUnit.SECONDS), ChatMsgModel.class).getBody());
        waitFor(() -> count(rows(chat)) == 1);
        root.send(Constant.getSocketSendDestinition(), "{\"id\":\"m-2\",\"receiver\":\"2\",\"body\":\"Hi\",\"bodyType\":\"TEXT\"}").blockingAwait();
        waitFor(() -> count(rows(chat)) == 2);
        root.disconnect();
    }

    /**
     * Each push type maps to its own target. ITEM and NEW_TICKET go to SplashActivity with the id
     * as an extra, URL goes to a link on the platform host, and NEW_CHAT goes to HomeActivity with
     * the member as JSON. An unknown type, and a popup while in the foreground, post no
     * notification.
     */
    @Test
    public void pushMessagesReachTheirNotificationOrScreen() {
        home("09120000001", "pass1234");

        Intent item = push("ITEM", "1003");
        assertEquals(SplashActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("1003", item.getStringExtra(HomeActivity.ITEM_ID));
        // The title was sent URL-encoded as "Title+of+ITEM" and shows decoded.
        assertEquals("Title of ITEM", shadowOf(notifications()).getNotification(1).extras.getString(Notification.EXTRA_TITLE));

        Intent url = push("URL", "http://www.platform.example/offers");
        // The data URL is the https host, then "url/clix/", then a token; the store maps that
        // token back to the pushed link.
        String token = url.getDataString().substring((Constant.getHttpsHost() + "url/clix/").length());
        assertEquals("http://www.platform.example/offers", backend.store.content.tokens.get(token).link);

        Intent ticket = push("NEW_TICKET", "7");
        assertEquals(SplashActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals("7", ticket.getStringExtra(SplashActivity.TICKET_ID));

        Intent chat = push("NEW_CHAT", "2");
        assertEquals(HomeActivity.class.getName(), chat.getComponent().getClassName());
        // The extra is a TeamMember in JSON whose id is the pushed value.
        assertEquals("2", Backend.GSON.fromJson(chat.getStringExtra(HomeActivity.CHAT_TEAM_MEMBER), TeamMember.class).getId());

        // A type this version does not know is ignored.
        assertNull(push("NEW_OFFER", "1"));

        // In the foreground a popup opens its screen at once, without a notification.
        topTask(RuntimeEnvironment.getApplication().getPackageName());
        Intent popup = push("POPUP", "Welcome");
        // With no notification posted, push returns null; the popup screen was started directly.
        assertNull(popup);
        assertEquals(PopupMessageActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With only an account stored and no screen started, the ticket notification's intent starts
     * SplashActivity. Splash hands on to HomeActivity, which shows the ticket's thread with its
     * two seeded messages.
     */
    @Test
    public void newTicketNotificationOpensTheTicket() {
        storeAccount("09120000001", "pass1234");
        Intent opened = push("NEW_TICKET", String.valueOf(backend.store.tickets.get(0).id));

        HomeActivity home = (HomeActivity) next(start(opened));

        TicketMessagesFragment thread = shown(home, TicketMessagesFragment.class);
        waitFor(() -> count(rows(thread)) == 2);
    }

    /**
     * A chat notification delivered to a HomeActivity that a ticket notification opened replaces
     * the ticket thread with the chat, and the chat stays on top once pending work has run.
     */
    @Test
    public void aChatAfterATicketOpensOnlyTheChat() {
        storeAccount("09120000001", "pass1234");
        Intent ticket = push("NEW_TICKET", String.valueOf(backend.store.tickets.get(0).id));
        Activity splash = start(ticket);
        // peek leaves the intent in place for getNextStartedActivity on the next line.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // setup runs HomeActivity through create, start and resume with the intent Splash started.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        shown(home.get(), TicketMessagesFragment.class);

        home.newIntent(push("NEW_CHAT", "2"));

        shown(home.get(), ChatFragment.class);
        settle();
        // After settling, the chat is still on top; the ticket from the first intent is not opened
        // over it.
        assertTrue(shown(home.get()) instanceof ChatFragment);
    }

    /**
     * newIntent delivers the notification's intent to the running HomeActivity instead of starting
     * another one.
     */
    @Test
    public void newChatNotificationOpensTheChatWithTheMember() {
        ActivityController<HomeActivity> home = home("09120000001", "pass1234");
        Intent opened = push("NEW_CHAT", "2");

        home.newIntent(opened);

        ChatFragment chat = shown(home.get(), ChatFragment.class);
        waitFor(() -> count(rows(chat)) == 2);
    }

    /** The team screen a chat notification opened pushes that chat once, not again on a reload. */
    @Test
    public void teamOpenedByAChatNotificationReloadsWithoutAnotherChat() {
        ActivityController<HomeActivity> home = home("09120000001", "pass1234");
        home.newIntent(push("NEW_CHAT", "2"));
        shown(home.get(), ChatFragment.class);
        // Back from the chat lands on the team screen that the notification put underneath it.
        home.get().onBackPressed();
        shown(home.get(), TeamMemberFragment.class);

        home.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();

        assertTrue(shown(home.get()) instanceof TeamMemberFragment);
    }

    /**
     * A popup pushed while the app is away becomes a notification. When home resumes, it opens the
     * popup screen, whose arrows page through the popups received. A later resume does not open
     * that screen again.
     */
    @Test
    public void popupReceivedWhileAwayShowsWhenHomeResumes() {
        ActivityController<HomeActivity> home = home("09120000001", "pass1234");
        // Opened before any message came, its arrows page nothing.
        Activity empty = start(new Intent(home.get(), PopupMessageActivity.class));
        click(empty, R.id.img_right_arrow);
        click(empty, R.id.img_left_arrow);
        assertEquals("", ((TextView) empty.findViewById(R.id.lbl_message)).getText().toString());
        home.pause();
        // With the launcher as the top task, the app counts as in the background and posts a
        // notification.
        topTask("com.android.launcher");
        assertEquals(HomeActivity.class.getName(), push("POPUP", "Welcome").getComponent().getClassName());
        push("POPUP", "Second");

        home.resume();

        Activity popup = start(shadowOf(home.get()).getNextStartedActivity());
        assertTrue(popup instanceof PopupMessageActivity);
        assertEquals("Welcome", ((TextView) popup.findViewById(R.id.lbl_message)).getText().toString());
        click(popup, R.id.img_right_arrow);
        // The right arrow moves to the message that came second.
        assertEquals("Second", ((TextView) popup.findViewById(R.id.lbl_message)).getText().toString());

        home.pause().resume();
        // A second pause and resume starts no further popup screen.
        assertFalse(started(home.get(), PopupMessageActivity.class));
    }

    /**
     * The ticket is closed in the store behind the app's back. A connectivity broadcast makes the
     * shown list reload and show it closed, and the app also sends a NETWORK_CONNECTION_MESSAGE
     * broadcast.
     */
    @Test
    public void networkBackReloadsTheShownScreen() {
        HomeActivity home = home("09120000001", "pass1234").get();
        click(home, R.id.img_ticket);
        TicketFragment tickets = shown(home, TicketFragment.class);
        waitFor(() -> count(rows(tickets)) == 1);
        backend.store.tickets.get(0).status = TicketStatus.CLOSED;

        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        waitFor(() -> ((TextView) row(rows(tickets), 0).findViewById(R.id.lbl_status)).getText()
                .equals(home.getString(R.string.ticket_status_closed)));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> BaseFragment.NETWORK_CONNECTION_MESSAGE.equals(sent.getAction())));
    }

    /**
     * Seeds twenty messages from member 2 to account 1, m0 to m19 at 1718000100 to 1718000119,
     * plus one in another channel. With the two messages already in the channel that makes 22
     * rows. The first page holds the 15 newest, m19 down to m5, so row 14 is dated 1718000105. The
     * own message, moved to 1718000040, ends up last at row 21.
     */
    @Test
    public void chatHistoryIsTheChannelOfBothMembersPagedNewestFirst() {
        for (int i = 0; i < 20; i++) {
            chatMsg("2", "1", "m" + i, 1718000100 + i);
        }
        // Sender "3" gives channel "31", so this message never appears in the chat with member 2.
        chatMsg("3", "1", "other member", 1718000500);
        // The seeded own message on a whole minute; the member's answer is of a type the list has
        // no row for.
        backend.store.content.chat.get(0).createdOn = 1718000040;
        backend.store.content.chat.get(1).bodyType = ChatMsgBodyType.IMAGE;
        HomeActivity home = home("09120000001", "pass1234").get();
        click(home, R.id.layout_profile);
        shown(home, ProfileFragment.class).getView().findViewById(R.id.layout_my_team).performClick();
        TeamMemberFragment team = shown(home, TeamMemberFragment.class);
        waitFor(() -> count(rows(team)) == 2);
        row(rows(team), 0).findViewById(R.id.layout_member).performClick();

        ChatFragment chat = shown(home, ChatFragment.class);
        waitFor(() -> count(rows(chat)) == 15);
        assertEquals("m19", ((TextView) row(rows(chat), 0).findViewById(R.id.lbl_body)).getText().toString());
        // Seeded createdOn values are in seconds, while the formatted date is made from
        // milliseconds, hence the factor of 1000.
        assertEquals(TimeUtil.getFormattedTime(1718000105 * 1000L), text(row(rows(chat), 14), R.id.lbl_date));
        // Nothing is scrolled here, yet the list grows to all 22 rows.
        waitFor(() -> count(rows(chat)) == 22);
        assertEquals(TimeUtil.getFormattedTime(1718000040 * 1000L), text(row(rows(chat), 21), R.id.lbl_date));
    }

    // ------------------------------------------------------------------------------------------

    /** A second signed-in account on its own STOMP client, made as the app makes its own. */
    static StompClient stompOf(String phone, BlockingQueue<String> received, BlockingQueue<String> seen) {
        Map<String, String> headers = new HashMap<>();
        // login opens a session for the account and returns its token, which the socket sends as
        // the shoptoken cookie.
        headers.put("Cookie", "shoptoken=" + backend.store.login(backend.store.accountByPhone(phone)));
        StompClient client = Stomp.over(Stomp.ConnectionProvider.JWS, Constant.getSocketHost(), headers);
        // Payloads of both channels go to the caller's queues, where the test polls them.
        client.topic(Constant.getSocketReceiveMessageChannel()).subscribe(m -> received.add(m.getPayload()));
        client.topic(Constant.getSocketSeenReportChannel()).subscribe(m -> seen.add(m.getPayload()));
        client.connect();
        waitFor(client::isConnected);
        // The SUBSCRIBE frames go out with CONNECTED; let the server read them.
        settle();
        return client;
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Profile, my team, then the chat with the parent (node 1000). */
    static ChatFragment chatWithParent(HomeActivity home) {
        click(home, R.id.layout_profile);
        shown(home, ProfileFragment.class).getView().findViewById(R.id.layout_my_team).performClick();
        TeamMemberFragment team = shown(home, TeamMemberFragment.class);
        // The parent button is tapped only once the team screen shows the parent node code 1000,
        // that is, once it has loaded.
        waitFor(() -> "1000".equals(((TextView) team.getView().findViewById(R.id.node_id)).getText().toString()));
        team.getView().findViewById(R.id.img_parent).performClick();
        return shown(home, ChatFragment.class);
    }

    /**
     * Hands a data message as FCM delivers it to the app's service; answers the intent of the
     * notification it shows, or null when it shows none.
     */
    static Intent push(String type, String value) {
        // Clears what an earlier push posted, so a notification found with id 1 belongs to this
        // message.
        notifications().cancelAll();
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("value", value);
        // Title and body are URL-encoded, one with '+' and one with %20 for a space.
        data.put("title", "Title+of+" + type);
        data.put("body", "Body%20of%20" + type);
        data.put("userNodeCode", "1001");
        // Calls the handler directly on a freshly set-up service instance, as FCM would on
        // delivery.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // Idles the main looper for up to 3 seconds until notification 1 appears. Types that post
        // none use the whole wait and give null.
        long end = System.currentTimeMillis() + 3000;
        while (shadowOf(notifications()).getNotification(1) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification shown = shadowOf(notifications()).getNotification(1);
        // The saved intent is the one the notification's PendingIntent would send.
        return shown == null ? null : shadowOf(shown.contentIntent).getSavedIntent();
    }

    /** The package of the task Android reports on top. */
    static void topTask(String packageName) {
        // ActivityManager then reports this single task, with its top activity in the given
        // package.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /**
     * Seeds a chat message straight into the store. Its id is "seed-" plus the body, so bodies
     * must differ to give distinct ids.
     */
    static void chatMsg(String sender, String receiver, String body, long createdOn) {
        Content.ChatMsg msg = new Content.ChatMsg();
        msg.id = "seed-" + body;
        msg.sender = sender;
        msg.receiver = receiver;
        // The larger id string comes first, so both directions of a pair share a channel: "2" to
        // "1" and "1" to "2" both give "21". The order is by string, so "9" and "10" give "910".
        msg.channel = sender.compareTo(receiver) > 0 ? sender + receiver : receiver + sender;
        msg.body = body;
        msg.bodyType = ChatMsgBodyType.TEXT;
        msg.status = ChatMsgStatus.DELIVERED;
        msg.createdOn = createdOn;
        backend.store.content.chat.add(msg);
    }

    /** The status icon of an own chat message. */
    static int statusIcon(Fragment chat, int position) {
        // Gives the drawable resource that the status image's background was created from, for
        // comparison with R.drawable ids.
        return shadowOf(row(rows(chat), position).findViewById(R.id.img_status).getBackground()).getCreatedFromResId();
    }
}
