/*
 * Pairs a title with a list of ItemModel entries and is carried as the tag part of a
 * VitrinItemModel; its setters return this for chaining.
 */
package com.valbeno.common.network.response;

import java.util.List;

public class TagModel extends BaseModel {
    private String title;
    private List<ItemModel> items;

    public String getTitle() {
        return title;
    }

    public TagModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public List<ItemModel> getItems() {
        return items;
    }

    public TagModel setItems(List<ItemModel> items) {
        this.items = items;
        return this;
    }
}
