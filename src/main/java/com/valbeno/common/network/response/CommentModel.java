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

    public ProfileModel getCustomer() {
        return customer;
    }

    public long getCreatedOn() {
        return createdOn;
    }
}
