/*
 * Declares a single message body type, TEXT, so only one value exists.
 */
package com.valbeno.common.enums;

public enum TicketMessageBodyType {
    TEXT
}
