// Stand-in for the Pgyer SDK (not served): the result of an update check.
package com.pgyer.pgyersdk.model;

public class CheckSoftModel {
    private boolean buildHaveNewVersion;
    private String buildVersion;
    private String downloadURL;
    private String buildUpdateDescription;
    private String buildVersionNo;

    public boolean isBuildHaveNewVersion() {
        return buildHaveNewVersion;
    }

    public void setBuildHaveNewVersion(boolean buildHaveNewVersion) {
        this.buildHaveNewVersion = buildHaveNewVersion;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    /**
     * The update description and version number have only setters here, with no getters such as
     * Pgyer's model offers.
     */
    public void setBuildUpdateDescription(String buildUpdateDescription) {
        this.buildUpdateDescription = buildUpdateDescription;
    }

    public void setBuildVersionNo(String buildVersionNo) {
        this.buildVersionNo = buildVersionNo;
    }
}
