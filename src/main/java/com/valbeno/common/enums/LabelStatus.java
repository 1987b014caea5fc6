package com.valbeno.common.enums;

/**
 * Two states only: NEW and ACCEPTED.
 */
public enum LabelStatus {
    NEW,
    ACCEPTED
}
