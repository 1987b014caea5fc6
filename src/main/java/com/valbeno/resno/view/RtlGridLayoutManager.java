/*
 * Forces a right-to-left grid whatever the device's own layout direction, so the first item sits
 * in the rightmost column.
 */
package com.valbeno.resno.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * GridLayoutManager that always lays its columns out from right to left.
 */
public class RtlGridLayoutManager extends GridLayoutManager {

    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public RtlGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Returning true regardless of orientation or reverseLayout; with spanCount 3, items 0, 1 and
     * 2 fill the right, middle and left columns.
     */
    @Override
    protected boolean isLayoutRTL() {
        return true;
    }
}
