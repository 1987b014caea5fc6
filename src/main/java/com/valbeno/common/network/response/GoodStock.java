/*
 * Pairs an int stock count with a nextRequestTimeSec value; it does not extend BaseModel like most
 * of the other response models, and both fields read 0 until set.
 */
package com.valbeno.common.network.response;

public class GoodStock {
    private int stock;
    private int nextRequestTimeSec;

    public int getStock() {
        return stock;
    }

    public GoodStock setStock(int stock) {
        this.stock = stock;
        return this;
    }

    public int getNextRequestTimeSec() {
        return nextRequestTimeSec;
    }

    public GoodStock setNextRequestTimeSec(int nextRequestTimeSec) {
        this.nextRequestTimeSec = nextRequestTimeSec;
        return this;
    }
}
