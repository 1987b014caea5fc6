package com.valbeno.common.network.response;

import com.valbeno.common.enums.TicketCategory;
import com.valbeno.common.enums.TicketStatus;

/**
 * createdOn is in seconds; callers multiply it by 1000.
 */
public class TicketModel extends BaseModel {
    private String title;
    private TicketCategory ticketCategory;
    private TicketStatus status;
    private long createdOn;

    public String getTitle() {
        return title;
    }

    public TicketModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public TicketCategory getTicketCategory() {
        return ticketCategory;
    }

    public TicketModel setTicketCategory(TicketCategory ticketCategory) {
        this.ticketCategory = ticketCategory;
        return this;
    }

    public TicketStatus getStatus() {
        return status;
    }

    public TicketModel setStatus(TicketStatus status) {
        this.status = status;
        return this;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public TicketModel setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
        return this;
    }
}
