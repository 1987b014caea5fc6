/*
 * Groups a titled list of SliderItemModel entries under a CategoryModel, and is carried as the
 * slider part of a VitrinItemModel.
 */
package com.valbeno.common.network.response;

import java.util.List;

public class SliderModel extends BaseModel {
    private String title;
    private CategoryModel category;
    private List<SliderItemModel> sliderItems;

    public String getTitle() {
        return title;
    }

    public SliderModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public CategoryModel getCategory() {
        return category;
    }

    public SliderModel setCategory(CategoryModel category) {
        this.category = category;
        return this;
    }

    public List<SliderItemModel> getSliderItems() {
        return sliderItems;
    }

    /**
     * Stores the given list reference as is, so later changes to that list show through
     * getSliderItems, and a null list stays null.
     */
    public SliderModel setSliderItems(List<SliderItemModel> sliderItems) {
        this.sliderItems = sliderItems;
        return this;
    }
}
