/*
 * Describes the client device by OS type, OS version, model and serial number, all as strings.
 */
package com.valbeno.common.network.request;

import com.google.gson.annotations.SerializedName;

public class DeviceDTO {

    /**
     * SerializedName makes Gson read and write ostype and osversion instead of the field names.
     * Model and serialNumber keep their own field names.
     */
    @SerializedName("ostype")
    private String OSType;
    @SerializedName("osversion")
    private String OSVersion;
    private String model;
    private String serialNumber;

    public DeviceDTO() {
    }

    /**
     * Arguments run OS type, OS version, model, serial number. All are strings, so a misordered
     * call still compiles.
     */
    public DeviceDTO(String OSType, String OSVersion, String model, String serialNumber) {
        this.OSType = OSType;
        this.OSVersion = OSVersion;
        this.model = model;
        this.serialNumber = serialNumber;
    }

    public String getOSType() {
        return OSType;
    }

    public void setOSType(String OSType) {
        this.OSType = OSType;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public void setOSVersion(String OSVersion) {
        this.OSVersion = OSVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
