/*
 * Paged search request extending BaseDTO with filters, page, size and sort keys. Both lists start
 * null and are created on the first addFilter or addOrder call. The set methods replace them
 * whole.
 */
package com.valbeno.common.network.request;

import java.util.ArrayList;
import java.util.List;

public class SearchDTO extends BaseDTO {

    private List<FilterDTO> filters;

    /**
     * Page and size default to 0 when never set.
     */
    private int page;

    private int size;

    private List<OrderByDTO> orderBy;

    public List<FilterDTO> getFilters() {
        return filters;
    }

    /**
     * Keeps the caller's list itself, so later addFilter calls append to it and throw if it is
     * unmodifiable.
     */
    public SearchDTO setFilters(List<FilterDTO> filters) {
        this.filters = filters;
        return this;
    }

    public void addFilter(FilterDTO filter) {
        // Creates the list on first use; a null filter is still appended.
        if (getFilters() == null) {
            filters = new ArrayList<>();
        }
        filters.add(filter);
    }

    public int getPage() {
        return page;
    }

    public SearchDTO setPage(int page) {
        this.page = page;
        return this;
    }

    public int getSize() {
        return size;
    }

    public SearchDTO setSize(int size) {
        this.size = size;
        return this;
    }

    public List<OrderByDTO> getOrderBy() {
        return orderBy;
    }

    public SearchDTO setOrderBy(List<OrderByDTO> orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public void addOrder(OrderByDTO order) {
        // Same lazy creation as addFilter, applied to the sort keys.
        if (getOrderBy() == null) {
            orderBy = new ArrayList<>();
        }
        orderBy.add(order);
    }
}
