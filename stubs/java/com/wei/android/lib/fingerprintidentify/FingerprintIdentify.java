// Stand-in for FingerprintIdentify (not served; the app uses it below API 29 only). A fingerprint
// reader is a device: this stand-in has none, so it reports fingerprints as unavailable.
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerprintIdentify {
    private final Context context;
    private boolean identifying;

    public FingerprintIdentify(Context context) {
        this.context = context;
    }

    public void init() {
    }

    /**
     * Always false; the library asks the device's reader.
     */
    public boolean isFingerprintEnable() {
        return false;
    }

    public void startIdentify(int maxAvailableTimes, BaseFingerprint.IdentifyListener listener) {
        identifying = false;
        listener.onFailed(false);
    }

    public void cancelIdentify() {
        identifying = false;
    }
}
