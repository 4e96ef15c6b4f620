// Stand-in for the Tencent upgrade SDK (not served). Its server cannot be had: checkUpgrade asks a
// stand-in release server (stubs/server, address from the system property "upgrade.server") for the
// newest release and compares its version code with the app's.
package com.tencent.upgrade.bean;

public class UpgradeStrategy {
    private final ApkBasicInfo apkBasicInfo;
    private final ClientInfo clientInfo;

    public UpgradeStrategy(ApkBasicInfo apkBasicInfo, ClientInfo clientInfo) {
        this.apkBasicInfo = apkBasicInfo;
        this.clientInfo = clientInfo;
    }

    public ApkBasicInfo getApkBasicInfo() {
        return apkBasicInfo;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public static class ApkBasicInfo {
        private final String versionName;
        private final long buildNo;
        private final String downloadUrl;

        public ApkBasicInfo(String versionName, long buildNo, String downloadUrl) {
            this.versionName = versionName;
            this.buildNo = buildNo;
            this.downloadUrl = downloadUrl;
        }

        public String getVersionName() {
            return versionName;
        }

        public long getBuildNo() {
            return buildNo;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }

    public static class ClientInfo {
        private final String description;

        public ClientInfo(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }
}
