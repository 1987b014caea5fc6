/*
 * One block of a vitrine, holding any of a banner, a slider, a tag and a list of categories, each
 * null until its setter runs; VitrinModel keeps these blocks in its vitrine list.
 */
package com.valbeno.common.network.response;

import java.util.List;

public class VitrinItemModel extends BaseModel {
    private BannerModel banner = null;

    private SliderModel slider = null;

    private TagModel tag = null;

    private List<CategoryModel> category = null;

    public BannerModel getBanner() {
        return banner;
    }

    public VitrinItemModel setBanner(BannerModel banner) {
        this.banner = banner;
        return this;
    }

    public SliderModel getSlider() {
        return slider;
    }

    public VitrinItemModel setSlider(SliderModel slider) {
        this.slider = slider;
        return this;
    }

    public TagModel getTag() {
        return tag;
    }

    public VitrinItemModel setTag(TagModel tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Reads the single field category; the getter is named in the plural while the field and
     * setCategory are singular.
     */
    public List<CategoryModel> getCategories() {
        return category;
    }

    public VitrinItemModel setCategory(List<CategoryModel> category) {
        this.category = category;
        return this;
    }
}
