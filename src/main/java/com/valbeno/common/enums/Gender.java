/*
 * Declares two gender constants, MAN and WOMAN, with no further behavior.
 */
package com.valbeno.common.enums;

public enum Gender {
    MAN,
    WOMAN
}
