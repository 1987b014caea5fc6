package com.valbeno.common.enums;

/**
 * Blank lines only group states; declaration order still fixes ordinal().
 */
public enum ItemStatus {

    NEW,
    REJECT,
    CONDITIONAL_ACCEPTANCE,

    VERIFY_IN_PROGRESS,
    EDITTING,
    EDITOR_DONE,

    VERIFY_ACCEPT,

    PUBLISHED_ACCEPT,
    PUBLISHED_REJECT,
}
