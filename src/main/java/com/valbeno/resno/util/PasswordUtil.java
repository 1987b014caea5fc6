/*
 * Sorts a password and its confirmation into one of three statuses.
 */
package com.valbeno.resno.util;

public class PasswordUtil {
    public enum PasswordStatus {
        WRONG_FORMAT,
        VALID,
        REPEAT_FAILED
    }

    /**
     * A mismatch wins over length: "abc"/"abd" gives REPEAT_FAILED, "abc12" twice gives
     * WRONG_FORMAT, and six or more matching characters give VALID.
     */
    public static PasswordStatus checkPassword(String password, String repeat) {
        if (password.equals(repeat))
            if (password.length() >= 6)
                return PasswordStatus.VALID;
            else
                return PasswordStatus.WRONG_FORMAT;
        else
            return PasswordStatus.REPEAT_FAILED;
    }
}
