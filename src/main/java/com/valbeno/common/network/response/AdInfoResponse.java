/*
 * Holds a result string and a description string; each setter returns the same instance, so
 * several calls can be chained in one expression.
 */
package com.valbeno.common.network.response;

public class AdInfoResponse extends BaseModel{
    private String result;
    private String description;

    public String getResult() {
        return result;
    }

    public AdInfoResponse setResult(String result) {
        this.result = result;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public AdInfoResponse setDescription(String description) {
        this.description = description;
        return this;
    }
}
