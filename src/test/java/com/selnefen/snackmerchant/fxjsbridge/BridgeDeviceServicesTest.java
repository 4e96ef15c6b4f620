/*
 * Robolectric tests of the bridge methods that reach device services from a web page: location, QR
 * scanning, biometric verification and the page update manager. Each test opens the workplace page
 * with openPage and inspects the web activity through the web field. Bridge methods are called by
 * name in two ways. call waits for the JSON answer. send returns a call id, and await collects
 * that call's answer after the test has played the system's part: dialogs, permission results,
 * activity results or the biometric outcome.
 */
package com.selnefen.snackmerchant.fxjsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.selnefen.snackmerchant.AppTestSupport;
import com.selnefen.snackmerchant.MyApplication;
import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.qrcode.QRCodeScanActivity;
import com.selnefen.snackmerchant.util.SharedPreferencesUtil;
import com.selnefen.snackmerchant.util.StringTool;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class BridgeDeviceServicesTest extends AppTestSupport {

    /**
     * The page whose bridge every test here uses.
     */
    private static final String PAGE = "http://merchant.snack.example/workplace/index";

    @Test
    public void getLocationAsksForGpsAndPermissionThenAsksAMap() {
        Page page = openPage(PAGE);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, getLocation answers code -2 at once and shows a dialog whose positive
        // button opens the location settings for result.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        JSONObject off = page.call("getLocation", null);
        assertEquals(-2, off.getIntValue("code"));
        assertEquals("请打开GPS定位", off.getString("data"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the work posted by the click run before the started activity is read.
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(web).getNextStartedActivityForResult().intent.getAction());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        int call = page.send("getLocation", null);
        // With GPS on, the call first asks for fine location permission, and its answer stays
        // pending until the result is delivered.
        ShadowActivity.PermissionsRequest asked = shadowOf(web).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(web).grantPermissions(asked.requestedPermissions);
        // grantPermissions only changes the shadow's state, so the activity's handler is called
        // directly with a three-entry grant array.
        web.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // the SDK's own timers run on the host's clock: let it move on
        waitFor("AMap", 90000, () -> {
            // Each poll moves the main looper on by one second, then checks whether an answer for
            // the call has arrived.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return Page.answer(call) != null;
        });
        JSONObject answer = page.await(call);
        // The AMap SDK can't locate in the host (no cell or Wi-Fi data): it answers its code 13.
        assertEquals("定位失败", answer.getString("message"));
        assertEquals(13, answer.getIntValue("code"));
        // The detail text begins with the network-location failure reason.
        assertTrue(answer.getString("data").startsWith("网络定位失败"));
    }

    @Test
    public void scanQrCodeAnswersTheTextOrCancel() {
        Page page = openPage(PAGE);
        int call = page.send("scanQRCode", null);
        // scanQRCode starts QRCodeScanActivity for result. The scanner is then opened separately
        // with the same intent to test its flash button.
        ShadowActivity.IntentForResult request = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(QRCodeScanActivity.class.getName(), request.intent.getComponent().getClassName());

        QRCodeScanActivity scanner = open(QRCodeScanActivity.class, request.intent);
        DecoratedBarcodeView barcode = scanner.findViewById(R.id.dbv_qrcodescan);
        // A one-element array lets the anonymous listener record the torch state for the test to
        // read.
        boolean[] torch = new boolean[1];
        barcode.setTorchListener(new DecoratedBarcodeView.TorchListener() {
            public void onTorchOn() { torch[0] = true; }
            public void onTorchOff() { torch[0] = false; }
        });
        // The first click turns the torch on and marks the button selected; the second click turns
        // it off.
        scanner.findViewById(R.id.btn_flash).performClick();
        assertTrue(torch[0]);
        assertTrue(scanner.findViewById(R.id.btn_flash).isSelected());
        scanner.findViewById(R.id.btn_flash).performClick();
        assertFalse(torch[0]);

        String text = "https://merchant.snack.example/table?no=5&名=小吃";
        // The scanned text comes back under the ZXing result extra. The bridge answers it in
        // escaped form, so the expected value also goes through StringTool.escape, covering the
        // query characters and the non-ASCII name.
        shadowOf(web).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, text));
        assertEquals(StringTool.escape(text), page.await(call).getJSONObject("data").getString("qrText"));

        call = page.send("scanQRCode", null);
        // A cancelled scan answers the user-cancelled message.
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("用户取消", page.await(call).getString("message"));
    }

    @Test
    public void biometricsAnswerEnrolmentAndASignedEncryptedResult() throws Exception {
        Page page = openPage(PAGE);
        BiometricManager biometrics = app.getSystemService(BiometricManager.class);
        // Fingerprint hardware is reported present but authentication is unavailable, so both the
        // check and the start call answer the no-biometrics message.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowBiometricManager) Shadow.extract(biometrics)).setCanAuthenticate(false);
        JSONObject none = page.call("checkIsBiometricEnrolledInDevice", null);
        assertFalse(none.getBooleanValue("success"));
        assertEquals("该设备上没有搭载可用的生物特征功能", none.getString("message"));
        assertEquals("该设备上没有搭载可用的生物特征功能", page.call("startBiometricAuthentication", null).getString("message"));

        ((ShadowBiometricManager) Shadow.extract(biometrics)).setCanAuthenticate(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        JSONObject enrolled = page.call("checkIsBiometricEnrolledInDevice", null);
        // Once authentication is allowed, the enrolment check reports fingerprint mode.
        assertEquals("fingerPrint", enrolled.getJSONObject("data").getString("checkAuthMode"));

        // The challenge given here must come back unchanged beside the encrypted data.
        int call = page.send("startBiometricAuthentication", json("authContent", "验证身份", "challenge", "c-42"));
        // idle lets the prompt come up, so the shadow has a current session to complete.
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        JSONObject data = page.await(call).getJSONObject("data");
        assertEquals("c-42", data.getString("challenge"));
        // encryptedData decrypts with the test's private key into JSON holding code, time and
        // sign.
        JSONObject info = JSONObject.parseObject(decrypt(data.getString("encryptedData")));
        String uuid = SharedPreferencesUtil.getUUID();
        assertEquals(uuid, info.getString("code"));
        // sign is the MD5 of the uuid, the time, the host and the challenge joined by semicolons;
        // for this call the string ends in ";merchant.snack.example;c-42".
        assertEquals(StringTool.md5(uuid + ";" + info.getString("time") + ";merchant.snack.example;c-42"), info.getString("sign"));

        // There is no challenge this time, and an error from the prompt makes the call answer with
        // the error's text.
        call = page.send("startBiometricAuthentication", json("authContent", "验证身份"));
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(13, "取消");
        assertEquals("取消", page.await(call).getString("message"));
    }

    private static String decrypt(String base64) throws Exception {
        // The key is read from the test classpath as Base64 PKCS#8 text, and try-with-resources
        // closes the stream.
        try (InputStream in = BridgeDeviceServicesTest.class.getResourceAsStream("/rsa_private_key.b64")) {
            byte[] key = Base64.decode(new String(in.readAllBytes(), StandardCharsets.US_ASCII).trim(), Base64.NO_WRAP);
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
            // These cipher settings must match the app's encryption, or doFinal fails.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // The decrypted bytes are read as UTF-8 JSON text.
            return new String(cipher.doFinal(Base64.decode(base64, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void pageUpdateManagerAsksTheReleaseServer() {
        MyApplication.getInstance().initSDK();
        Page page = openPage(PAGE);
        // The published release matches the app's own version, so hasUpdate is false,
        // currentVersion is 1.1.0 and beginUpdate answers that the app is already up to date.
        server.publishRelease(20, "1.1.0", "当前版本", new byte[]{1});
        JSONObject current = page.call("updateManager.onCheckForUpdate", null).getJSONObject("data");
        assertFalse(current.getBooleanValue("hasUpdate"));
        assertEquals("1.1.0", current.getString("currentVersion"));
        assertEquals("已是最新版本", page.call("updateManager.beginUpdate", null).getString("message"));

        // A higher release, code 22 named 1.3.0, makes hasUpdate true. beginUpdate then succeeds
        // and raises a prompt naming the new version.
        server.publishRelease(22, "1.3.0", "新功能", new byte[]{1});
        JSONObject newer = page.call("updateManager.onCheckForUpdate", null).getJSONObject("data");
        assertTrue(newer.getBooleanValue("hasUpdate"));
        assertEquals("1.3.0", newer.getString("newVersion"));
        assertTrue(page.call("updateManager.beginUpdate", null).getBooleanValue("success"));
        waitFor("update dialog", () -> alertText() != null);
        assertNotNull(alertText());
        assertEquals("更新提示: 发现新版本(1.3.0), 是否安装更新?", alertText());
    }
}
