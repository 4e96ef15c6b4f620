// Stand-in for the Tencent upgrade SDK (not served). Its server cannot be had: checkUpgrade asks a
// stand-in release server (stubs/server, address from the system property "upgrade.server") for the
// newest release and compares its version code with the app's.
package com.tencent.upgrade.core;

import com.tencent.upgrade.bean.UpgradeStrategy;

public class UpgradeReqCallbackForUserManualCheck {
    /** The server has no release newer than this app. */
    public void onReceivedNoStrategy() {
    }

    /** The server has a newer release. */
    public void tryPopUpgradeDialog(UpgradeStrategy strategy) {
    }

    public void onFail(int errCode, String msg) {
    }
}
