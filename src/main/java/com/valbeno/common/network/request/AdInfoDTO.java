/*
 * Bean holding one ad or marketing event: device, user and app identifiers, session and item ids,
 * location as strings, a MarketingType, IP, customer and a nested DeviceDTO. It also carries a
 * free-form metadata map. The eleven-argument constructor fills every field except metadata, which
 * stays null until setMetadata or setTeaserMetadata assigns it.
 */
package com.valbeno.common.network.request;

import com.valbeno.common.enums.MarketingType;

import java.util.HashMap;

public class AdInfoDTO {
    private String deviceSign;
    private String userCode;
    private String appSign;
    private String sessionID;
    private String itemID;
    private String longitude;
    private String latitude;
    private MarketingType marketingType;
    private String ip;
    private String customer;
    private DeviceDTO deviceDTO;
    /**
     * Raw HashMap, so keys and values of any type go in unchecked.
     */
    private HashMap metadata;

    /**
     * Leaves every field null, for use with setters or reflective deserialization.
     */
    public AdInfoDTO() {
    }

    /**
     * Longitude comes before latitude. Both are strings, so swapping them still compiles.
     */
    public AdInfoDTO(String deviceSign, String userCode, String appSign, String sessionID, String itemID,
                     String longitude, String latitude, MarketingType marketingType, String ip,
                     String customer, DeviceDTO deviceDTO) {
        this.deviceSign = deviceSign;
        this.userCode = userCode;
        this.appSign = appSign;
        this.sessionID = sessionID;
        this.itemID = itemID;
        this.longitude = longitude;
        this.latitude = latitude;
        this.marketingType = marketingType;
        this.ip = ip;
        this.customer = customer;
        this.deviceDTO = deviceDTO;
    }

    public String getDeviceSign() {
        return deviceSign;
    }

    public void setDeviceSign(String deviceSign) {
        this.deviceSign = deviceSign;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getAppSign() {
        return appSign;
    }

    public void setAppSign(String appSign) {
        this.appSign = appSign;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public MarketingType getMarketingType() {
        return marketingType;
    }

    public void setMarketingType(MarketingType marketingType) {
        this.marketingType = marketingType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public DeviceDTO getDeviceDTO() {
        return deviceDTO;
    }

    public void setDeviceDTO(DeviceDTO deviceDTO) {
        this.deviceDTO = deviceDTO;
    }

    /**
     * Returns the held map itself, so changes through it alter this object's metadata.
     */
    public HashMap getMetadata() {
        return metadata;
    }

    public void setMetadata(HashMap metadata) {
        this.metadata = metadata;
    }

    /**
     * Discards any previous map and leaves a single entry. For example, after setMetadata with two
     * keys, setTeaserMetadata(true) leaves only teaser_max_loaded mapped to Boolean true.
     */
    public void setTeaserMetadata(boolean isMaxLoaded) {
        metadata = new HashMap();
        metadata.put("teaser_max_loaded", isMaxLoaded);
    }
}
