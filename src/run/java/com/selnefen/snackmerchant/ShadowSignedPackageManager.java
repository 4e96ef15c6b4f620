package com.selnefen.snackmerchant;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The host's package manager, for an installed (so signed) app: Robolectric installs the app from
 * its manifest without a signing certificate, which MyApplication.onCreate hashes. Named in
 * robolectric.properties for every run and test.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowSignedPackageManager extends ShadowApplicationPackageManager {
    // A self-made debug certificate's bytes stand for the signing key of the installed APK.
    private static final Signature DEBUG_SIGNATURE = new Signature("308201dd30820146020101300d06092a864886f70d01010505003037");

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        // The manifest-installed package info; its signatures array is filled in place.
        PackageInfo info = super.getPackageInfo(packageName, flags);
        // Only when signatures are asked for and none are present, so signatures already set
        // elsewhere are kept. GET_SIGNING_CERTIFICATES requests get nothing added.
        if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.signatures == null) {
            info.signatures = new Signature[]{DEBUG_SIGNATURE};
        }
        return info;
    }
}
