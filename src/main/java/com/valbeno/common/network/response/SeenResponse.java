/*
 * Pairs a SeenType with a boxed Long seenDate, so a date that was never set reads as null rather
 * than 0; it does not extend BaseModel.
 */
package com.valbeno.common.network.response;

import com.valbeno.common.enums.SeenType;

public class SeenResponse {
    private SeenType seenType;
    private Long seenDate;

    public SeenType getSeenType() {
        return seenType;
    }

    public SeenResponse setSeenType(SeenType seenType) {
        this.seenType = seenType;
        return this;
    }

    public Long getSeenDate() {
        return seenDate;
    }

    public SeenResponse setSeenDate(Long seenDate) {
        this.seenDate = seenDate;
        return this;
    }
}
