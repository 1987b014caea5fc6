package com.valbeno.common.enums;

/**
 * The lower-case lbl_content_owners keeps that exact spelling as its name().
 */
public enum ContentFragment {

    VITRIN,
    CATEGORY,
    PROFILE,
    MY_PROVINCE_VITRIN,
    MY_CITY_VITRIN,
    lbl_content_owners
}
