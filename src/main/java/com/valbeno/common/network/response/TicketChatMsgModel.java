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

    public TicketChatMsgModel setBody(String body) {
        this.body = body;
        return this;
    }

    public TicketMessageBodyType getBodyType() {
        return bodyType;
    }

    public TicketChatMsgModel setBodyType(TicketMessageBodyType bodyType) {
        this.bodyType = bodyType;
        return this;
    }

    public boolean isUserMsg() {
        return userMsg;
    }

    public TicketChatMsgModel setUserMsg(boolean userMsg) {
        this.userMsg = userMsg;
        return this;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public TicketChatMsgModel setOperatorName(String operatorName) {
        this.operatorName = operatorName;
        return this;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public TicketChatMsgModel setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
        return this;
    }
}
