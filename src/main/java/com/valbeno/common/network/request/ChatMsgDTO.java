/*
 * Chat message bean extending BaseDTO: body text, its TicketMessageBodyType and the ticket it
 * belongs to. Each setter returns this, so calls chain.
 */
package com.valbeno.common.network.request;

import com.valbeno.common.enums.TicketMessageBodyType;

public class ChatMsgDTO extends BaseDTO {


    private String body;

    private TicketMessageBodyType bodyType;

    /**
     * The ticket is referenced by a string, not a TicketDTO.
     */
    private String ticket;

    public String getBody() {
        return body;
    }

    public ChatMsgDTO setBody(String body) {
        this.body = body;
        return this;
    }

    public TicketMessageBodyType getBodyType() {
        return bodyType;
    }

    public ChatMsgDTO setBodyType(TicketMessageBodyType bodyType) {
        this.bodyType = bodyType;
        return this;
    }

    public String getTicket() {
        return ticket;
    }

    public ChatMsgDTO setTicket(String ticket) {
        this.ticket = ticket;
        return this;
    }
}
