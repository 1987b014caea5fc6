/*
 * Declares two calendar constants, JALALI and GREGORIAN, with no further behavior.
 */
package com.valbeno.common.enums;

public enum AppCalender {
    JALALI,
    GREGORIAN
}
