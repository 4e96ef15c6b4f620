/*
 * Checks helpers in the util package against live app state: JSON parsing, HttpRequest callbacks
 * against the test server, the Navigation activity stack, and PermissionsManage's permission
 * check.
 */
package com.selnefen.snackmerchant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.AppTestSupport;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rules that the pages' navigation, permissions, requests and JSON answers rest on. */
public class UtilRulesTest extends AppTestSupport {

    @Test
    public void parseJsonGivesAnEmptyObjectForNothing() {
        // null gives an object rather than null, and empty text gives an empty object.
        assertNotNull(ObjectUtil.parseJSON(null));
        assertTrue(ObjectUtil.parseJSON("").isEmpty());
    }

    /** Records what reaches a request's callback. */
    private static class Answers implements HttpRequest.CallBack {
        final List<String> seen = new ArrayList<>();
        /**
         * When set, onSuccess throws after recording its answer. The request test uses this to
         * show that a throwing callback does not get a second answer.
         */
        final boolean throwOnSuccess;

        Answers(boolean throwOnSuccess) {
            this.throwOnSuccess = throwOnSuccess;
        }

        @Override
        public void onSuccess(String data, String msg) {
            seen.add("success " + data);
            if (throwOnSuccess) throw new IllegalStateException("page gone");
        }

        @Override
        public void onFailure(String data, int code, String msg) {
            seen.add("failure " + code);
        }
    }

    @Test
    public void requestsSendTheirMethodAndAnswerOnce() {
        Answers delete = new Answers(false);
        HttpRequest.request(HttpRequest.Method.DELETE, "http://merchant.snack.example/echo", Map.of("id", 7), null, delete);
        waitFor("delete answer", () -> !delete.seen.isEmpty());
        // substring(8) strips the eight-character "success " prefix that Answers adds, leaving the
        // echoed JSON.
        JSONObject echoed = JSONObject.parseObject(delete.seen.get(0).substring(8)).getJSONObject("data");
        assertEquals("DELETE", echoed.getString("method"));
        // The integer 7 comes back as the string 7, so fields are sent as text.
        assertEquals("7", echoed.getJSONObject("fields").getString("id"));

        logIn();
        Answers shop = new Answers(true);
        new DataRequest().getShopInfo(shop);
        waitFor("shop answer", () -> !shop.seen.isEmpty());
        idle();
        // Although onSuccess threw, exactly one success was recorded and no failure followed.
        assertEquals(1, shop.seen.size());
        assertTrue(shop.seen.get(0).startsWith("success"));
    }

    @Test
    public void navigationFinishesFromTheTopAndPassesOverFinishingOnes() {
        openPage("http://merchant.snack.example/workplace/index");
        Activity bottom = web;
        openPage("http://merchant.snack.example/order/index");
        Activity middle = web;
        openPage("http://merchant.snack.example/bill/index");
        Activity top = web;
        // finish(2) closes the two newest activities from the top and leaves the first page open.
        Navigation.finish(2);
        assertTrue(top.isFinishing());
        assertTrue(middle.isFinishing());
        assertFalse(bottom.isFinishing());

        openPage("http://merchant.snack.example/mine/index");
        Activity last = web;
        // finishAllActivities also reaches the bottom page and the one opened after the partial
        // finish.
        Navigation.finishAllActivities();
        assertTrue(bottom.isFinishing());
        assertTrue(last.isFinishing());
    }

    @Test
    public void storageCheckPassesWithTheGrantsAUserCanGive() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        openPage("http://merchant.snack.example/workplace/index");
        // The check passes when both the newer media permissions and the older storage permissions
        // are granted.
        assertTrue(new PermissionsManage(web, null).checkPermissions());
    }
}
