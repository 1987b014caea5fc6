/*
 * Carries the result of accountGetMyTeamInfo: fields for a parent node (id, node code, mobile,
 * profile image) and the list of TeamMember entries under it. All setters return this, so an
 * instance can be filled in one chain, and the members list is stored by reference.
 */
package com.valbeno.common.network.response;

import java.util.List;

public class TeamModel extends BaseModel {
    private String parentId;
    private String parentNodeCode;
    private String parentMobile;
    private String parentProfileImg;
    /**
     * Null until setMembers is called, so callers should check it before iterating.
     */
    private List<TeamMember> members;

    public String getParentProfileImg() {
        return parentProfileImg;
    }

    public TeamModel setParentProfileImg(String parentProfileImg) {
        this.parentProfileImg = parentProfileImg;
        return this;
    }

    public String getParentId() {
        return parentId;
    }

    public TeamModel setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public String getParentMobile() {
        return parentMobile;
    }

    public TeamModel setParentMobile(String parentMobile) {
        this.parentMobile = parentMobile;
        return this;
    }

    public String getParentNodeCode() {
        return parentNodeCode;
    }

    public TeamModel setParentNodeCode(String parentNodeCode) {
        this.parentNodeCode = parentNodeCode;
        return this;
    }

    public List<TeamMember> getMembers() {
        return members;
    }

    public TeamModel setMembers(List<TeamMember> members) {
        this.members = members;
        return this;
    }
}
