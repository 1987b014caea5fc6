package com.valbeno.common.enums;

/**
 * Each constant's name() is its text form, so renaming changes that text.
 */
public enum ChatMsgBodyType {

    TEXT,
    IMAGE,
    SOUND,
    VIDEO,
    FILE

}
