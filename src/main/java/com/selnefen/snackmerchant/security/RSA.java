package com.selnefen.snackmerchant.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用 App 的公钥加密（RSA/ECB/PKCS1Padding），服务端持有对应私钥
 */
public class RSA {

    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArkeFNXMLDrFZ5/BCfmv8uL4gsy+uKFISmA8nuOQIdA766MVbV76yVzUOzoPxH1UghIUXQ//y2UvA1iQraEbk9AQDeqnVi6DNIayYyi1KDv1EBiA6jy4OBWcpYkJF9Of4CM6XHs4sAGLFOX3O/1Xg6vIbIhnk3YUjaIq3SoEZDe2buLFd+J71m90+oXRa4F1FCU6FdqwGAK4yak8GTDDNVShsKV12DRcnYtS2W8zbduJB3j/6wTort0g0VPV6QUaWaysameumPBrcsYscaQnw9Tz8QLzbyOnqpuHAO36POzRIW++uxwTflTX6xGf2Mw0oeofcmldWdXae+Ok+oFvSzwIDAQAB";

    public static String encrypt(String text) throws Exception {
        byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
