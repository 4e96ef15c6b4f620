// Stand-in for the Tencent upgrade SDK (not served). Its server cannot be had: checkUpgrade asks a
// stand-in release server (stubs/server, address from the system property "upgrade.server") for the
// newest release and compares its version code with the app's.
package com.tencent.upgrade.bean;

public class UpgradeConfig {
    public final String appId;
    public final String appKey;

    private UpgradeConfig(Builder builder) {
        this.appId = builder.appId;
        this.appKey = builder.appKey;
    }

    public static class Builder {
        private String appId;
        private String appKey;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public UpgradeConfig build() {
            return new UpgradeConfig(this);
        }
    }
}
