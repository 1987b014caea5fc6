/*
 * Carries the data for one banner entry: title and description text, image and link strings, a
 * nested CategoryModel and a DocumentType. Values are read through getters and written through
 * setters that mostly return this for chaining.
 */
package com.valbeno.common.network.response;

import com.valbeno.common.enums.DocumentType;

public class BannerModel extends BaseModel {
    private String title;
    private CategoryModel category;
    private String description;
    private String image;
    private String link;
    private DocumentType baseType;

    public String getTitle() {
        return title;
    }

    public BannerModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public CategoryModel getCategory() {
        return category;
    }

    /**
     * Stores the given CategoryModel reference itself, so later edits to that object are seen
     * through getCategory.
     */
    public BannerModel setCategory(CategoryModel category) {
        this.category = category;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public BannerModel setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getImage() {
        return image;
    }

    public BannerModel setImage(String image) {
        this.image = image;
        return this;
    }

    public String getLink() {
        return link;
    }

    public BannerModel setLink(String link) {
        this.link = link;
        return this;
    }

    public DocumentType getBaseType() {
        return baseType;
    }

    /**
     * Unlike the other setters here this returns void, so it cannot sit in the middle of a chained
     * call.
     */
    public void setBaseType(DocumentType baseType) {
        this.baseType = baseType;
    }

}
