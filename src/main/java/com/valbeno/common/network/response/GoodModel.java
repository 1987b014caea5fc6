/*
 * Describes one good: code and text, an icon and picture list, a free-form metadata map, a content
 * owner, a content URL, a GoodType, and int stock, total and three prices. Fields read 0 or null
 * until set, and each setter returns this so a good can be built in one chain.
 */
package com.valbeno.common.network.response;

import com.valbeno.common.enums.GoodType;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodModel extends BaseModel {
    private String code;
    private String subject;
    private String goodIcon;
    /**
     * Keys and values are both Object, so callers must cast what they read; ItemModel's metadata,
     * by contrast, has String keys.
     */
    private HashMap<Object, Object> metadata;
    /**
     * Setters here store the list or map reference they are given without copying, so changes made
     * later by the caller show up through the getters, and the reverse.
     */
    private ArrayList<String> pictures;
    private ContentOwnerModel contentOwner;
    private String description;
    private String contentUrl;
    private GoodType goodType;
    /**
     * Stock, total and the prices are int, so an unset value reads 0 rather than null.
     */
    private int stock;
    private int resnoPrice;
    private int primaryPrice;
    private int parentPrice;
    private int total;

    public String getCode() {
        return code;
    }

    public GoodModel setCode(String code) {
        this.code = code;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public GoodModel setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getGoodIcon() {
        return goodIcon;
    }

    public GoodModel setGoodIcon(String goodIcon) {
        this.goodIcon = goodIcon;
        return this;
    }

    public ArrayList<String> getPictures() {
        return pictures;
    }

    public GoodModel setPictures(ArrayList<String> pictures) {
        this.pictures = pictures;
        return this;
    }

    public GoodType getGoodType() {
        return goodType;
    }

    public GoodModel setGoodType(GoodType goodType) {
        this.goodType = goodType;
        return this;
    }

    public int getStock() {
        return stock;
    }

    public GoodModel setStock(int stock) {
        this.stock = stock;
        return this;
    }

    public int getResnoPrice() {
        return resnoPrice;
    }

    public GoodModel setResnoPrice(int resnoPrice) {
        this.resnoPrice = resnoPrice;
        return this;
    }

    public int getPrimaryPrice() {
        return primaryPrice;
    }

    public GoodModel setPrimaryPrice(int primaryPrice) {
        this.primaryPrice = primaryPrice;
        return this;
    }

    public int getParentPrice() {
        return parentPrice;
    }

    public GoodModel setParentPrice(int parentPrice) {
        this.parentPrice = parentPrice;
        return this;
    }

    public HashMap<Object, Object> getMetadata() {
        return metadata;
    }

    /**
     * Passing null clears the map; getMetadata then returns null, not an empty map.
     */
    public GoodModel setMetadata(HashMap<Object, Object> metadata) {
        this.metadata = metadata;
        return this;
    }

    public ContentOwnerModel getContentOwner() {
        return contentOwner;
    }

    public GoodModel setContentOwner(ContentOwnerModel contentOwner) {
        this.contentOwner = contentOwner;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public GoodModel setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public GoodModel setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
        return this;
    }

    public int getTotal() {
        return total;
    }

    /**
     * The class does not tie total to stock or the prices; it keeps whatever value it is given.
     */
    public GoodModel setTotal(int total) {
        this.total = total;
        return this;
    }
}
