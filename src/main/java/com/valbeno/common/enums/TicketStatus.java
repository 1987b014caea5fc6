/*
 * Declares five ticket states, NEW through CLOSED, whose order fixes their ordinals.
 */
package com.valbeno.common.enums;

public enum TicketStatus {
    NEW,
    IN_PROGRESS,
    USER_REPLY,
    OPERATOR_REPLY,
    CLOSED
}
