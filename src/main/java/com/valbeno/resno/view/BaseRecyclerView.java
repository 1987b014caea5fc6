/*
 * RecyclerView paired with a separate empty view, keeping exactly one of the two shown.
 * setEmptyView must run before setEmptyViewVisibility, since emptyView stays null until then.
 */
package com.valbeno.resno.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class BaseRecyclerView extends RecyclerView {


    private View emptyView;

    public BaseRecyclerView(Context context) {
        super(context);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts in the empty state: the empty view is shown and the list is hidden.
     */
    public void setEmptyView(View empty) {
        emptyView = empty;
        this.emptyView.setVisibility(View.VISIBLE);
        this.setVisibility(View.GONE);
    }


    /**
     * Any value other than VISIBLE shows the list, so passing either GONE or INVISIBLE makes the
     * list VISIBLE.
     */
    public void setEmptyViewVisibility(int visibility) {
        this.emptyView.setVisibility(visibility);
        this.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

}
