package com.valbeno.common.enums;

/**
 * Sent in AdInfoDTO; with default Gson the JSON value is the constant name.
 */
public enum MarketingType {
    IN_APP_PURCHASE,
    PAY_FOR_INSTALL,
    PAY_FOR_SELL,
    TEASER_VIEW,
    TEASER_CLICK,
    POSTER_VIEW,
    POSTER_CLICK,
    UNKHOWN,
    VAS
}
