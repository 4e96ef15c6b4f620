/*
 * Computes the MD5 digest of a string's UTF-8 bytes at construction and formats it as lowercase
 * hex on demand.
 */
package com.selnefen.snackmerchant.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，toString() 为 32 位小写十六进制
 */
public class MD5 {

    private final byte[] digest;

    public MD5(String text) {
        try {
            digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking with 0xff keeps negative bytes positive, so -1 prints as ff and each of the
            // 16 bytes gives exactly two digits.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
