/*
 * Holds the update check result filled from JSON; it has getters only and no setters.
 */
package com.valbeno.common.network.response;

/**
 * Answer of check-app-update. appFile is the file name served under static/general-file/.
 */
public class AppUpdateModel {
    /**
     * These are primitives, so a missing key reads false or 0, which means no new version and no
     * forced update.
     */
    private boolean newVersionAvailable;
    private boolean forceUpdate;
    private String appFile;
    private int lastVersionCode;

    public boolean isNewVersionAvailable() {
        return newVersionAvailable;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getAppFile() {
        return appFile;
    }

    public int getLastVersionCode() {
        return lastVersionCode;
    }
}
