/*
 * ListView whose height can be capped by the maxHeight attribute of the ListViewMaxHeight
 * styleable. The cap is read once in the constructor and applied in onMeasure.
 */
package com.valbeno.resno.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.valbeno.resno.R;

public class BaseListView extends ListView {

    /**
     * Zero when built without attributes and Integer.MAX_VALUE when the attribute is absent. Both
     * values leave the height uncapped, because onMeasure needs a positive cap smaller than the
     * offered size.
     */
    private final int maxHeight;

    public BaseListView(Context context) {
        this(context, null);
    }

    public BaseListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseListView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ListViewMaxHeight);
            maxHeight = a.getDimensionPixelSize(R.styleable.ListViewMaxHeight_maxHeight, Integer.MAX_VALUE);
            a.recycle();
        } else {
            maxHeight = 0;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a 300 pixel cap and a 500 pixel offered size, the spec is rebuilt as 300 with the
        // same mode. With a 200 pixel offer it passes through unchanged.
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if ((maxHeight > 0) && (maxHeight < heightSpecSize)) {
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                    heightSpecMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
