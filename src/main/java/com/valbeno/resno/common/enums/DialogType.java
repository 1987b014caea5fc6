/*
 * Kinds of dialog a screen can show, from progress to ticket sending.
 */
package com.valbeno.resno.common.enums;

public enum DialogType {

    PROGRESS,
    SUCCESS_MESSAGE,
    FAIL_MESSAGE,
    MESSAGE,
    SERVER_UPDATE,
    SEND_TICKET
}
