package com.valbeno.common.enums;

/**
 * Five goods kinds; switch statements over this type need a case for each.
 */
public enum GoodType {
    VOUCHER,
    PHYSICAL,
    CHARGE,
    BILL,
    PACKAGE
}
