package com.valbeno.common.enums;

/**
 * NONE is a constant of its own, separate from a null value.
 */
public enum SeenType {
    SELF,
    DEVICE,
    NONE
}
