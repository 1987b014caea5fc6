package com.valbeno.common.enums;

/**
 * Constants are declared in the order SENDING, DELIVERED, SEEN, which fixes ordinal().
 */
public enum ChatMsgStatus {

    SENDING,
    DELIVERED,
    SEEN
}
