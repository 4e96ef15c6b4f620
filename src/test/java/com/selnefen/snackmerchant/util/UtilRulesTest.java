package com.selnefen.snackmerchant.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.selnefen.snackmerchant.AppTestSupport;

import org.junit.Test;

/** The rules that the pages' navigation, permissions and JSON answers rest on. */
public class UtilRulesTest extends AppTestSupport {

    @Test
    public void parseJsonGivesAnEmptyObjectForNothing() {
        assertNotNull(ObjectUtil.parseJSON(null));
        assertTrue(ObjectUtil.parseJSON("").isEmpty());
    }

    @Test
    public void navigationFinishesFromTheTopAndPassesOverFinishingOnes() {
        openPage("http://merchant.snack.example/workplace/index");
        Activity bottom = web;
        openPage("http://merchant.snack.example/order/index");
        Activity middle = web;
        openPage("http://merchant.snack.example/bill/index");
        Activity top = web;
        Navigation.finish(2);
        assertTrue(top.isFinishing());
        assertTrue(middle.isFinishing());
        assertFalse(bottom.isFinishing());

        openPage("http://merchant.snack.example/mine/index");
        Activity last = web;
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
        assertTrue(new PermissionsManage(web, null).checkPermissions());
    }
}
