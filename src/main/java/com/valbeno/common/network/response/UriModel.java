package com.valbeno.common.network.response;

/**
 * The two parts of a shared link code, as decoded by NodeItemUtil.
 */
public class UriModel {
    private String itemID;
    private String nodeCode;

    public String getItemID() {
        return itemID;
    }

    public UriModel setItemID(String itemID) {
        this.itemID = itemID;
        return this;
    }

    public String getNodeCode() {
        return nodeCode;
    }

    public UriModel setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
        return this;
    }
}
