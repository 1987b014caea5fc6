/*
 * Shows one slider entry: bind casts the item to a SliderItemModel and hands it to the
 * SliderImageView found by initWidgets, which does the drawing; the holder has no click handling.
 */
package com.valbeno.resno.view.holder;

import android.content.Context;
import android.view.View;

import com.valbeno.common.network.response.SliderItemModel;
import com.valbeno.resno.R;
import com.valbeno.resno.view.SliderImageView;

public class SliderItemViewHolder extends BaseViewHolder {

    private SliderItemModel sliderItemModel;

    private SliderImageView slider;

    public SliderItemViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bind(Object item) {
        sliderItemModel = (SliderItemModel) item;

        // slider stays null until initWidgets has run, so this call needs that method to have come
        // first.
        slider.setSliderItemModel(sliderItemModel);
    }

    @Override
    public void initWidgets(View parent) {
        slider = parent.findViewById(R.id.slider);
    }

    @Override
    public void setListeners(View parent) {

    }
}
