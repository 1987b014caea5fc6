/*
 * Declares two language constants, PERSIAN and ENGLISH, with no further behavior.
 */
package com.valbeno.common.enums;

public enum AppLanguage {
    PERSIAN,
    ENGLISH
}
