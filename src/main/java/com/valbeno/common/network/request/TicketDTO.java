/*
 * Support ticket bean extending BaseDTO with message text, a TicketCategory and a title. Each
 * setter returns this, so calls chain.
 */
package com.valbeno.common.network.request;

import com.valbeno.common.enums.TicketCategory;

public class TicketDTO extends BaseDTO {
    private String msg;
    /**
     * Left null unless setTicketCategory assigns it.
     */
    private TicketCategory ticketCategory;
    private String title;

    public String getMsg() {
        return msg;
    }

    public TicketDTO setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public TicketCategory getTicketCategory() {
        return ticketCategory;
    }

    public TicketDTO setTicketCategory(TicketCategory ticketCategory) {
        this.ticketCategory = ticketCategory;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public TicketDTO setTitle(String title) {
        this.title = title;
        return this;
    }
}
