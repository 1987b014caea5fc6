/*
 * Comment bean with text, an optional Feeling and the target item, all set through setters that
 * return this for chaining.
 */
package com.valbeno.common.network.request;

import com.valbeno.common.enums.Feeling;

public class CommentDTO {

    private String comment;
    private Feeling feeling;//default is null
    private String item;

    public CommentDTO() {
    }

    public String getComment() {
        return comment;
    }

    public CommentDTO setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public Feeling getFeeling() {
        return feeling;
    }

    public CommentDTO setFeeling(Feeling feeling) {
        this.feeling = feeling;
        return this;
    }

    public String getItem() {
        return item;
    }

    /**
     * The item is referenced by a plain string.
     */
    public CommentDTO setItem(String item) {
        this.item = item;
        return this;
    }
}
