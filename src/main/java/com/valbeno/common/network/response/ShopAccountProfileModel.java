package com.valbeno.common.network.response;

/**
 * Bank account of the user, from get-bank-account. Numbers are Strings, so leading zeros are kept.
 */
public class ShopAccountProfileModel extends BaseModel {
    private String bankCardNumber;
    private String bankShabaNumber;

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public String getBankShabaNumber() {
        return bankShabaNumber;
    }
}
