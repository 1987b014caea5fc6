package com.valbeno.common.network.response;

/**
 * The signed-in user as returned by my-information and update-my-profile. id (from BaseModel) is
 * the user id. parentNodeCode and parentNodeID are separate JSON keys; login and splash read
 * parentNodeCode, SetProfileActivity reads parentNodeID.
 */
public class AccountModel extends BaseModel {
    private String nodeCode;
    private String parentNodeCode;
    private String parentNodeID;
    private ProfileModel profileModel;

    public String getNodeCode() {
        return nodeCode;
    }

    public AccountModel setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
        return this;
    }

    public String getParentNodeCode() {
        return parentNodeCode;
    }

    public AccountModel setParentNodeCode(String parentNodeCode) {
        this.parentNodeCode = parentNodeCode;
        return this;
    }

    public String getParentNodeID() {
        return parentNodeID;
    }

    public AccountModel setParentNodeID(String parentNodeID) {
        this.parentNodeID = parentNodeID;
        return this;
    }

    public ProfileModel getProfileModel() {
        return profileModel;
    }

    public AccountModel setProfileModel(ProfileModel profileModel) {
        this.profileModel = profileModel;
        return this;
    }
}
