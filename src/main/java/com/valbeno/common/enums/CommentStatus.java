package com.valbeno.common.enums;

/**
 * The trailing comma after REJECT is legal Java and adds no constant.
 */
public enum CommentStatus {
    PENDING,
    ACCEPT,
    REJECT,
}
