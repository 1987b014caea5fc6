package com.valbeno.resno.view;

import android.content.Context;
import android.util.AttributeSet;

import com.valbeno.common.network.response.BannerModel;
import com.valbeno.common.network.response.SliderItemModel;

/**
 * A slide of the showcase slider. It shows its image and opens its link (a web link through a
 * token, "cat:" a sub-category showcase, "item:" the item's screen) as a banner does.
 */
public class SliderImageView extends BannerImageView {

    public SliderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderItemModel(SliderItemModel sliderItemModel) {
        BannerModel bannerModel = new BannerModel()
                .setImage(sliderItemModel.getImage())
                .setLink(sliderItemModel.getLink())
                .setDescription(sliderItemModel.getDescription());
        bannerModel.setId(sliderItemModel.getId());
        bannerModel.setBaseType(sliderItemModel.getBaseType());
        setBannerModel(bannerModel);
    }
}
