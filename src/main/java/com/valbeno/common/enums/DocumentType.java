/*
 * Declares seven document kinds, from APP to LINK, as plain enum constants.
 */
package com.valbeno.common.enums;

public enum DocumentType {
    APP,
    VIDEO,
    SOUND,
    TEASER,
    POSTER,
    VAS,
    LINK
}
