/*
 * Envelope for the search calls: a ServiceResponse whose data is an ArrayList of T, plus a
 * Pagination object alongside it.
 */
package com.valbeno.common.network.service;

import java.util.ArrayList;

public class SearchServiceResponse<T> extends ServiceResponse<ArrayList<T>> {

    private Pagination pagination;

    public Pagination getPagination() {
        return pagination;
    }

    public SearchServiceResponse setPagination(Pagination pagination) {
        this.pagination = pagination;
        return this;
    }
}
