/*
 * Carries the phone number and parent node code sent at registration; each setter stores its value
 * and returns the same object.
 */
package com.valbeno.common.network.request;

/**
 * Body of register-customer. Setters return this for chaining.
 */
public class AccountDTO extends BaseDTO {
    /**
     * Kept as a String, so a leading zero such as in 0912… is not lost.
     */
    private String cellPhone;
    private String parentNodeCode;

    public AccountDTO setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
        return this;
    }

    public AccountDTO setParentNodeCode(String parentNodeCode) {
        this.parentNodeCode = parentNodeCode;
        return this;
    }
}
