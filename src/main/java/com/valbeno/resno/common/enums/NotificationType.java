/*
 * Kinds a push notification can have, carried in PushEntity's type field.
 */
package com.valbeno.resno.common.enums;

public enum NotificationType {

    POPUP,
    NEW_TICKET,
    URL,
    NEW_CHAT,
    ITEM
}
