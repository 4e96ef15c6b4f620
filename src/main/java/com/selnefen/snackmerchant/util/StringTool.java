/*
 * Groups string checks and encoders: URL scheme, password and phone format checks, an MD5 hex
 * helper, and an escape() that matches JavaScript's so text can be passed to web pages.
 */
package com.selnefen.snackmerchant.util;

import android.text.TextUtils;

import com.selnefen.snackmerchant.security.MD5;

import java.util.Locale;
import java.util.regex.Pattern;

public class StringTool {

    // 6-20 位，字母与数字都要有
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7E]{6,20}$");
    // 中国大陆手机号
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean checkIsHttp(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Lowercasing with Locale.ROOT makes the scheme check case-insensitive whatever the device
        // language.
        String lower = url.toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean checkPassword(String password) {
        // Allowed characters are printable ASCII without space; "abc123" passes, "abcdef" fails
        // for lack of a digit, and a 21-character string fails on length.
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean checkPhoneNumber(String phone) {
        // Exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
        return phone != null && PHONE_NUMBER.matcher(phone).matches();
    }

    public static String md5(String text) {
        return new MD5(text).toString();
    }

    /**
     * 与 JavaScript 的 escape() 相同，页面用 unescape() 还原
     */
    public static String escape(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Example: a space becomes %20, a char below 256 such as é becomes %E9, and 中 becomes
            // %u4E2D; each UTF-16 unit is handled alone, so a surrogate pair yields two %u codes.
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "@*_+-./".indexOf(c) >= 0) {
                builder.append(c);
            } else if (c < 256) {
                builder.append(String.format("%%%02X", (int) c));
            } else {
                builder.append(String.format("%%u%04X", (int) c));
            }
        }
        return builder.toString();
    }
}
