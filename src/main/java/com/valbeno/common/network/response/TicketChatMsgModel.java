package com.valbeno.common.network.response;

import com.valbeno.common.enums.TicketMessageBodyType;

/**
 * One message of a ticket. userMsg is true for the user's own messages and false for the
 * operator's. createdOn is in seconds.
 */
public class TicketChatMsgModel extends BaseModel {
    private String body;
    private TicketMessageBodyType bodyType;
    private boolean userMsg;
    private String operatorName;
    private long createdOn;

    public String getBody() {
        return body;
    }

    public TicketMessageBodyType getBodyType() {
        return bodyType;
    }

    public boolean isUserMsg() {
        return userMsg;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public long getCreatedOn() {
        return createdOn;
    }
}
