package com.valbeno.common.enums;

/**
 * The trailing comma after LEGAL adds no constant.
 */
public enum ContentOwner {

    NGO,
    NATURAL,
    LEGAL,
}
