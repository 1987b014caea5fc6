package com.valbeno.common.network.response;

/**
 * createdOn is primitive long, so an absent value reads 0.
 */
public class CommentModel extends BaseModel {
    private String comment;
    private ProfileModel customer;
    private long createdOn;

    public String getComment() {
        return comment;
    }

    public CommentModel setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public ProfileModel getCustomer() {
        return customer;
    }

    public CommentModel setCustomer(ProfileModel customer) {
        this.customer = customer;
        return this;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public CommentModel setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
        return this;
    }
}
