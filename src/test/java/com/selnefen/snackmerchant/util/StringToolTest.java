/*
 * Pins the static string rules in StringTool with JUnit assertions, checking cases on both sides
 * of each boundary.
 */
package com.selnefen.snackmerchant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that login, the QR answer and the bridge's URL checks rest on. */
@RunWith(RobolectricTestRunner.class)
public class StringToolTest {

    @Test
    public void passwordNeedsLettersAndDigitsSixToTwenty() {
        // Six characters mixing letters and digits is the lower bound. Twenty characters with
        // symbols still pass, while 5 or 21 characters fail, and so do spaces and non-ASCII
        // letters.
        assertTrue(StringTool.checkPassword("abc123"));
        assertTrue(StringTool.checkPassword("a1!@#$%^&*()_+=-[]{}"));
        assertFalse(StringTool.checkPassword("abc12"));
        assertFalse(StringTool.checkPassword("a1234567890123456789x"));
        assertFalse(StringTool.checkPassword("abcdefgh"));
        assertFalse(StringTool.checkPassword("12345678"));
        assertFalse(StringTool.checkPassword("abc 123"));
        assertFalse(StringTool.checkPassword("密码abc123"));
    }

    @Test
    public void phoneNumbersAndHttpLinks() {
        // A mobile number needs exactly 11 digits, and a number starting with 12 fails.
        assertTrue(StringTool.checkPhoneNumber("13800000000"));
        assertFalse(StringTool.checkPhoneNumber("12800000000"));
        assertFalse(StringTool.checkPhoneNumber("1380000000"));
        // The http check ignores case, so an upper-case HTTPS scheme still counts.
        assertTrue(StringTool.checkIsHttp("HTTPS://merchant.snack.example"));
        assertFalse(StringTool.checkIsHttp("snackmerchant://apppage/order"));
        assertFalse(StringTool.checkIsHttp(""));
    }

    @Test
    public void escapeAndMd5MatchTheirWebCounterparts() {
        // Matches JavaScript's escape: safe characters are kept, other Latin-1 characters become
        // %XX, and wider characters become %uXXXX. The md5 output is lowercased first, so its case
        // is not fixed.
        assertEquals("a-b_c.d/e@f*g+h%20%3F%3D%26%u5C0F%u5403%E9", StringTool.escape("a-b_c.d/e@f*g+h ?=&小吃é"));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", StringTool.md5("123456").toLowerCase());
    }
}
