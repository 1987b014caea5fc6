package com.valbeno.common.network.service;

/**
 * Paging part of a search response. total is the number of matching records over all pages, not
 * the number of pages.
 */
public class Pagination {
    private int total;

    public int getTotal() {
        return total;
    }
}
