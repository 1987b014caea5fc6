package com.valbeno.common.network.response;

/**
 * Answer of check-app-update. appFile is the file name served under static/general-file/.
 */
public class AppUpdateModel {
    private boolean newVersionAvailable;
    private boolean forceUpdate;
    private String appFile;
    private int lastVersionCode;

    public boolean isNewVersionAvailable() {
        return newVersionAvailable;
    }

    public AppUpdateModel setNewVersionAvailable(boolean newVersionAvailable) {
        this.newVersionAvailable = newVersionAvailable;
        return this;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public AppUpdateModel setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        return this;
    }

    public String getAppFile() {
        return appFile;
    }

    public AppUpdateModel setAppFile(String appFile) {
        this.appFile = appFile;
        return this;
    }

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public AppUpdateModel setLastVersionCode(int lastVersionCode) {
        this.lastVersionCode = lastVersionCode;
        return this;
    }
}
