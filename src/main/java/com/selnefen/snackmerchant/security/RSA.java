/*
 * Encrypts a UTF-8 string with an embedded RSA public key and returns the ciphertext as Base64 on
 * a single line.
 */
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

    /**
     * Must be Base64 of an X.509-encoded public key, the format X509EncodedKeySpec parses.
     */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAseM0T/LJtAv0hBfN2XBrS5gNZyfYkR0RvJHkc7KAqOVI10gsCcxg/vZvNBPx+vuQ2dp2u14gfXKRqE9ZFfjLzPqmn/IXnS1+Aldqp5faUCbIGXM0JoznZNHhlJ+nk8TWtRyHff1pTwm84nGf7MVabAfsnmNMWSqN8+/zfs/xQI4TNWCaUKGD/m1ZZXBa/asq8LFCitHWv2xyqE8s0hUAWuFr/ASDfFFzDtzby7Q6fKrfHkHPClz7pjAaRh+us7IrKO0i2TI3g5YJ/845chgbTNemcEueIOaPv4nYoZvumZhWKadCqlJd9RBc85tDzK/kJDwoS7BZY5GOmO+2r4AhcwIDAQAB";

    public static String encrypt(String text) throws Exception {
        // The key is decoded and parsed on every call; any failure here or in the cipher surfaces
        // through the throws Exception clause.
        byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 padding adds random bytes, so the same text encrypts differently each time, and
        // input longer than the key size minus 11 bytes makes doFinal throw.
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
