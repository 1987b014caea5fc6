/*
 * Support tickets of the signed-in account in the stand-in backend. A ticket's status follows who
 * wrote last: the user (USER_REPLY, waiting for support) or support (OPERATOR_REPLY, answered).
 */
package backend;

import com.valbeno.common.enums.TicketMessageBodyType;
import com.valbeno.common.enums.TicketStatus;
import com.valbeno.common.network.request.ChatMsgDTO;
import com.valbeno.common.network.request.SearchDTO;
import com.valbeno.common.network.request.TicketDTO;
import com.valbeno.common.network.response.TicketChatMsgModel;
import com.valbeno.common.network.response.TicketModel;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

final class TicketRoutes {

    static void register(final Backend b) {
        final Store store = b.store;

        b.route("POST", "ticket/search", req -> {
            Account a = req.requireAccount();
            List<TicketModel> list = new ArrayList<>();
            for (int i = store.tickets.size() - 1; i >= 0; i--) {
                Store.Ticket t = store.tickets.get(i);
                if (t.account == a.id) {
                    list.add(ticketModel(t));
                }
            }
            return Backend.page(list, req.body(SearchDTO.class), 0);
        });

        b.route("POST", "ticket/v2/add-new-ticket", req -> {
            Account a = req.requireAccount();
            TicketDTO dto = req.body(TicketDTO.class);
            if (dto == null || !Account.notEmpty(dto.getTitle()) || !Account.notEmpty(dto.getMsg())) {
                return Backend.fail(400, "EMPTY_TICKET", "title and message are needed");
            }
            Store.Ticket t = new Store.Ticket();
            t.id = store.newId();
            t.account = a.id;
            t.title = dto.getTitle();
            t.category = dto.getTicketCategory();
            t.status = TicketStatus.NEW;
            t.createdOn = System.currentTimeMillis();
            Store.TicketMsg m = new Store.TicketMsg();
            m.id = store.newId();
            m.body = dto.getMsg();
            m.userMsg = true;
            m.createdOn = t.createdOn;
            t.messages.add(m);
            store.tickets.add(t);
            System.out.println("backend: ticket " + t.id + " \"" + t.title + "\" opened by " + a.phone);
            return Backend.ok(ticketModel(t));
        });

        b.route("GET", "ticket/{id}", req -> {
            Store.Ticket t = own(store, req);
            return t == null ? notFound(req.path("id")) : Backend.ok(ticketModel(t));
        });

        b.route("GET", "ticket/v2/load-msg/{ticketId}", req -> {
            Store.Ticket t = own(store, req);
            if (t == null) {
                return notFound(req.path("ticketId"));
            }
            List<TicketChatMsgModel> list = new ArrayList<>();
            for (Store.TicketMsg m : t.messages) {
                list.add(msgModel(m));
            }
            return Backend.ok(list);
        });

        b.route("POST", "ticket/v2/add-new-msg", req -> {
            Account a = req.requireAccount();
            ChatMsgDTO dto = req.body(ChatMsgDTO.class);
            Store.Ticket t = dto == null || dto.getTicket() == null ? null : store.ticket(Backend.parseId(dto.getTicket()));
            if (t == null || t.account != a.id) {
                return notFound(dto == null ? null : dto.getTicket());
            }
            if (t.status == TicketStatus.CLOSED) {
                return Backend.fail(400, "TICKET_CLOSED", null);
            }
            if (!Account.notEmpty(dto.getBody())) {
                return Backend.fail(400, "EMPTY_MESSAGE", null);
            }
            Store.TicketMsg m = new Store.TicketMsg();
            m.id = store.newId();
            m.body = dto.getBody();
            m.userMsg = true;
            m.createdOn = System.currentTimeMillis();
            t.messages.add(m);
            t.status = TicketStatus.USER_REPLY;
            System.out.println("backend: ticket " + t.id + " message from " + a.phone + ": " + m.body);
            return Backend.ok(msgModel(m));
        });

        b.route("GET", "ticket/v2/close-ticket/{ticketId}", req -> {
            Store.Ticket t = own(store, req);
            if (t == null) {
                return notFound(req.path("ticketId"));
            }
            t.status = TicketStatus.CLOSED;
            System.out.println("backend: ticket " + t.id + " closed");
            return Backend.ok(null);
        });
    }

    /** The signed-in account's ticket named by the {id} or {ticketId} of the path, or null. */
    private static Store.Ticket own(Store store, Req req) {
        Account a = req.requireAccount();
        String id = req.path("id") != null ? req.path("id") : req.path("ticketId");
        Store.Ticket t = store.ticket(Backend.parseId(id));
        return t != null && t.account == a.id ? t : null;
    }

    private static MockResponse notFound(String id) {
        return Backend.fail(404, "NOT_FOUND", "no ticket " + id);
    }

    /** createdOn in seconds, as the app reads it. */
    static TicketModel ticketModel(Store.Ticket t) {
        return Backend.model(TicketModel.class,
                "id", String.valueOf(t.id),
                "name", t.title,
                "title", t.title,
                "ticketCategory", t.category,
                "status", t.status,
                "createdOn", t.createdOn / 1000);
    }

    static TicketChatMsgModel msgModel(Store.TicketMsg m) {
        return Backend.model(TicketChatMsgModel.class,
                "id", String.valueOf(m.id),
                "body", m.body,
                "bodyType", TicketMessageBodyType.TEXT,
                "userMsg", m.userMsg,
                "operatorName", m.userMsg ? null : m.operatorName,
                "createdOn", m.createdOn / 1000);
    }
}
