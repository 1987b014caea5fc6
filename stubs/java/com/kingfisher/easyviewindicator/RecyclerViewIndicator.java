/*
 * Stand-in for easyviewindicator's RecyclerViewIndicator: a row of dots, one per item of a
 * RecyclerView, with the current item's dot drawn in a darker color. The row is centered and runs
 * right to left in an RTL layout, as a horizontal RecyclerView does.
 */
package com.kingfisher.easyviewindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewIndicator extends View {

    private static final int SELECTED_COLOR = 0xFF616161;
    private static final int UNSELECTED_COLOR = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private final float dotGap;

    private int itemCount;
    private int currentPosition;

    public RecyclerViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotSize = 6 * density;
        dotGap = 6 * density;
    }

    /**
     * Takes the item count from the RecyclerView's adapter, when it has one.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() != null) {
            setItemCount(recyclerView.getAdapter().getItemCount());
        }
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        requestLayout();
        invalidate();
    }

    /**
     * Positions outside the items (such as -1 when no item is fully shown) leave the current dot.
     */
    public void setCurrentPosition(int position) {
        if (position >= 0 && position < itemCount) {
            currentPosition = position;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(rowWidth()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(dotSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemCount <= 0) {
            return;
        }
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft() + (contentWidth - rowWidth()) / 2;
        float centerY = getPaddingTop() + contentHeight / 2f;
        float radius = dotSize / 2;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        for (int i = 0; i < itemCount; i++) {
            int slot = rtl ? itemCount - 1 - i : i;
            paint.setColor(i == currentPosition ? SELECTED_COLOR : UNSELECTED_COLOR);
            canvas.drawCircle(left + slot * (dotSize + dotGap) + radius, centerY, radius, paint);
        }
    }

    private float rowWidth() {
        return itemCount <= 0 ? 0 : itemCount * dotSize + (itemCount - 1) * dotGap;
    }
}
