/*
 * Stand-in for BottomNavigationViewEx: the design library's BottomNavigationView with switches for
 * its shifting and label scaling, and a typeface for its labels, done through the view's public
 * API and its item views' labels.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shifting mode shows only the selected item's label; off, every item keeps its label.
     */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /**
     * Whether items move sideways when one is selected.
     */
    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /**
     * Off, the selected item's label is as large as the others, so selecting scales no label.
     * Applies to the items built so far.
     */
    public void enableAnimation(boolean enable) {
        if (enable) {
            return;
        }
        ViewGroup menuView = (ViewGroup) getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            List<TextView> labels = new ArrayList<>();
            collectLabels(menuView.getChildAt(i), labels);
            float smallest = Float.MAX_VALUE;
            for (TextView label : labels) {
                smallest = Math.min(smallest, label.getTextSize());
            }
            for (TextView label : labels) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallest);
            }
        }
    }

    /**
     * Sets the typeface of every item label.
     */
    public void setTypeface(Typeface typeface) {
        List<TextView> labels = new ArrayList<>();
        collectLabels(this, labels);
        for (TextView label : labels) {
            label.setTypeface(typeface);
        }
    }

    private static void collectLabels(View view, List<TextView> labels) {
        if (view instanceof TextView) {
            labels.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectLabels(group.getChildAt(i), labels);
            }
        }
    }
}
