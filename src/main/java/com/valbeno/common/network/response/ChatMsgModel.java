/*
 * Holds one chat message: its body text with a ChatMsgBodyType, the channel, sender and receiver
 * ids, an optional reply id, a ChatMsgStatus, a flag for messages owned by the current user, a
 * creation time and a node code. All setters return this, so a message can be built in one chained
 * expression.
 */
package com.valbeno.common.network.response;

import com.valbeno.common.enums.ChatMsgBodyType;
import com.valbeno.common.enums.ChatMsgStatus;

public class ChatMsgModel extends BaseModel {
    private String body;
    private ChatMsgBodyType bodyType;
    private String channel;
    private String receiver;
    /**
     * Stays null unless setReplyId is called; nothing here checks that it names an existing
     * message.
     */
    private String replyId;
    private String sender;
    private ChatMsgStatus status;
    /**
     * Primitive boolean, so it reads false when never set rather than null.
     */
    private boolean yourMsg;
    /**
     * Primitive long that reads 0 when never set; the class attaches no unit to it.
     */
    private long createdOn;
    private String nodeCode;

    public String getBody() {
        return body;
    }

    public ChatMsgModel setBody(String body) {
        this.body = body;
        return this;
    }

    public ChatMsgBodyType getBodyType() {
        return bodyType;
    }

    public ChatMsgModel setBodyType(ChatMsgBodyType bodyType) {
        this.bodyType = bodyType;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public ChatMsgModel setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getReceiver() {
        return receiver;
    }

    public ChatMsgModel setReceiver(String receiver) {
        this.receiver = receiver;
        return this;
    }

    public String getReplyId() {
        return replyId;
    }

    public ChatMsgModel setReplyId(String replyId) {
        this.replyId = replyId;
        return this;
    }

    public String getSender() {
        return sender;
    }

    public ChatMsgModel setSender(String sender) {
        this.sender = sender;
        return this;
    }

    public ChatMsgStatus getStatus() {
        return status;
    }

    /**
     * No transition between statuses is checked; any value, including null, replaces the current
     * one.
     */
    public ChatMsgModel setStatus(ChatMsgStatus status) {
        this.status = status;
        return this;
    }

    public boolean isYourMsg() {
        return yourMsg;
    }

    public ChatMsgModel setYourMsg(boolean yourMsg) {
        this.yourMsg = yourMsg;
        return this;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public ChatMsgModel setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
        return this;
    }

    public String getNodeCode() {
        return nodeCode;
    }

    public ChatMsgModel setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
        return this;
    }
}
