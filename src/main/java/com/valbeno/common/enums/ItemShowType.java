package com.valbeno.common.enums;

/**
 * STREAMABLE_AND_DOWNLOADABLE is its own constant, not a combination of two flags.
 */
public enum ItemShowType {
    STREAMABLE,
    DOWNLOADABLE,
    STREAMABLE_AND_DOWNLOADABLE,
    INSTALLABLE,
    ENCRYPTED
}
