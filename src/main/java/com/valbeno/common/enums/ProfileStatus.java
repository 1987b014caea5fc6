package com.valbeno.common.enums;

/**
 * The trailing comma after VERIFIED adds no constant.
 */
public enum ProfileStatus {

    COMPLETED_NOT_VERIFIED,
    NOT_COMPLETED,
    VERIFIED,

}
