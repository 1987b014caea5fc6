/*
 * Describes one category node that can hold child categories of the same type, forming a tree,
 * plus a picture id, a parent string, an int priority and a visibility flag.
 */
package com.valbeno.common.network.response;

import java.util.List;

public class CategoryModel extends BaseModel {

    /**
     * Child nodes are null until set, and each child can carry its own children, so code walking
     * the tree must guard for null at every level.
     */
    private List<CategoryModel> children;
    private String pictureId;
    private String parent;
    private int priority;
    private boolean visible;

    public List<CategoryModel> getChildren() {
        return children;
    }

    public CategoryModel setChildren(List<CategoryModel> children) {
        this.children = children;
        return this;
    }

    public String getPictureId() {
        return pictureId;
    }

    public CategoryModel setPictureId(String pictureId) {
        this.pictureId = pictureId;
        return this;
    }

    public String getParent() {
        return parent;
    }

    public CategoryModel setParent(String parent) {
        this.parent = parent;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public CategoryModel setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public CategoryModel setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
