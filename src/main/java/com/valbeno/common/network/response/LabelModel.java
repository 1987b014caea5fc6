/*
 * Adds a single LabelStatus to the BaseModel data; the setter returns this and accepts null, which
 * getStatus then returns.
 */
package com.valbeno.common.network.response;

import com.valbeno.common.enums.LabelStatus;

public class LabelModel extends BaseModel {
    private LabelStatus status;

    public LabelStatus getStatus() {
        return status;
    }

    public LabelModel setStatus(LabelStatus status) {
        this.status = status;
        return this;
    }
}
