/*
 * One sort key for SearchDTO: a field name and an ascending flag.
 */
package com.valbeno.common.network.request;

public class OrderByDTO {

    private String name;
    /**
     * A boxed Boolean, so it may be null and unboxing it then throws. Gson uses the field name
     * isASC.
     */
    private Boolean isASC;

    public String getName() {
        return name;
    }

    public OrderByDTO setName(String name) {
        this.name = name;
        return this;
    }

    public Boolean getASC() {
        return isASC;
    }

    public OrderByDTO setASC(Boolean ASC) {
        isASC = ASC;
        return this;
    }
}
