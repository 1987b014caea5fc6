package com.valbeno.common.network.response;

/**
 * The signed-in user as returned by my-information and update-my-profile. id (from BaseModel) is
 * the user id.
 */
public class AccountModel extends BaseModel {
    private String nodeCode;
    private String parentNodeCode;
    private ProfileModel profileModel;

    public String getNodeCode() {
        return nodeCode;
    }

    public String getParentNodeCode() {
        return parentNodeCode;
    }

    public ProfileModel getProfileModel() {
        return profileModel;
    }
}
