package com.valbeno.common.enums;

/**
 * The trailing comma after RESET_PASSWORD_FINISHED adds no constant.
 */
public enum VerificationMode {
    REQUEST_SMS,
    VALIDATE,
    SET_PASSWORD,
    SET_PROFILE,
    RESET_PASSWORD_FINISHED,
}
