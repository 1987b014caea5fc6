package com.valbeno.common.enums;

/**
 * UNKNOWN is a real constant, separate from a null Feeling.
 */
public enum Feeling {
    SAD,
    HAPPY,
    EXCITED,
    ANNOYED,
    UNKNOWN
}
