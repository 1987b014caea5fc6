/*
 * Holds one support ticket's title, category, status and creation time as read from JSON; it has
 * getters and no setters.
 */
package com.valbeno.common.network.response;

import com.valbeno.common.enums.TicketCategory;
import com.valbeno.common.enums.TicketStatus;

/**
 * createdOn is in seconds; callers multiply it by 1000.
 */
public class TicketModel extends BaseModel {
    private String title;
    private TicketCategory ticketCategory;
    /**
     * Gson turns a status name that matches no TicketStatus constant into null, so callers must
     * allow a null status.
     */
    private TicketStatus status;
    private long createdOn;

    public String getTitle() {
        return title;
    }

    public TicketCategory getTicketCategory() {
        return ticketCategory;
    }

    public TicketStatus getStatus() {
        return status;
    }

    public long getCreatedOn() {
        return createdOn;
    }
}
