/*
 * Image view that only records the context it was built with in a protected field. Subclasses such
 * as BannerImageView and CategoryImageView use it to load images and start navigation.
 */
package com.valbeno.resno.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class BaseImageView extends AppCompatImageView {

    protected Context context;

    public BaseImageView(Context context) {
        super(context);
        this.context = context;
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
}
