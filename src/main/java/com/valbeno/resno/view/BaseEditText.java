/*
 * Text input that sets the regular typeface from Main in each of its three constructors and stores
 * the context for subclasses, so fields created in code or from XML share one font.
 */
package com.valbeno.resno.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.valbeno.resno.Main;

public class BaseEditText extends AppCompatEditText {

    protected Context context;

    public BaseEditText(Context context) {
        super(context);
        this.context = context;
        registerTypeface();
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        registerTypeface();
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        registerTypeface();
    }

    /**
     * Called after super, so it overrides whatever typeface the XML style attributes applied.
     */
    @SuppressWarnings("deprecation")
    private void registerTypeface() {
        setTypeface(Main.getIranSansRegular());
    }
}
