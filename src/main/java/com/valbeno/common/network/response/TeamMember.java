/*
 * Describes one member of a team as held in the members list of TeamModel: node code, mobile,
 * profile image and a marketing flag, with setters that return this.
 */
package com.valbeno.common.network.response;

public class TeamMember extends BaseModel {
    private String nodeMobile;
    private String nodeCode;
    /**
     * A primitive boolean, so it reads as false when never set, and isMarketingStatus has no way
     * to report an unknown state.
     */
    private boolean marketingStatus;
    private String profileImg;

    public String getNodeCode() {
        return nodeCode;
    }

    public TeamMember setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
        return this;
    }

    public String getNodeMobile() {
        return nodeMobile;
    }

    public TeamMember setNodeMobile(String nodeMobile) {
        this.nodeMobile = nodeMobile;
        return this;
    }

    public boolean isMarketingStatus() {
        return marketingStatus;
    }

    public TeamMember setMarketingStatus(boolean marketingStatus) {
        this.marketingStatus = marketingStatus;
        return this;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public TeamMember setProfileImg(String profileImg) {
        this.profileImg = profileImg;
        return this;
    }
}
