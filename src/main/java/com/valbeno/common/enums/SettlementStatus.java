package com.valbeno.common.enums;

/**
 * Three outcomes; switch statements over this type need a case for each.
 */
public enum SettlementStatus {
    TODO,
    DONE,
    FAIL
}
