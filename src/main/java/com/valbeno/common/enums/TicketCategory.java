/*
 * Declares three ticket categories; OTHER covers anything not financial or technical.
 */
package com.valbeno.common.enums;

public enum TicketCategory {
    FINANCIAL,
    TECHNICAL,
    OTHER
}
