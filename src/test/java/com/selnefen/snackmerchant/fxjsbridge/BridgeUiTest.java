/*
 * Checks the bridge methods that put native UI in front of a page: modals, action sheets, HUD
 * views, the navigation bar, opening and closing windows, and lifecycle events sent back into the
 * page. Interactive calls are sent without waiting. The test clicks the latest Robolectric dialog,
 * and only then awaits the call's answer, because the click decides it. Calls that need no
 * interaction go through call and are checked at once, often by looking for texts in the
 * activity's window.
 */
package com.selnefen.snackmerchant.fxjsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import android.app.AlertDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.AppTestSupport;
import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.activity.WebActivity;
import com.selnefen.snackmerchant.util.Navigation;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class BridgeUiTest extends AppTestSupport {

    private static final String PAGE = "http://merchant.snack.example/workplace/index";

    /**
     * Reads the latest dialog, so it must be called after the send that shows the dialog being
     * checked.
     */
    private static AlertDialog modal() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showModalAnswersConfirmCancelAndEditedContent() {
        Page page = openPage(PAGE);
        int call = page.send("showModal", json("title", "删除", "message", "确定删除？"));
        // The confirm button is drawn in the app's tint color.
        assertEquals(app.getColor(R.color.tintColor), modal().getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        modal().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer is read only after the click, because the button pressed decides confirm and
        // cancel.
        JSONObject data = page.await(call).getJSONObject("data");
        assertTrue(data.getBooleanValue("confirm"));
        assertFalse(data.getBooleanValue("cancel"));

        // A custom cancelText relabels the negative button, and pressing it answers cancel true.
        call = page.send("showModal", json("title", "删除", "cancelText", "算了"));
        assertEquals("算了", modal().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        modal().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(page.await(call).getJSONObject("data").getBooleanValue("cancel"));

        // With editable true the dialog holds a text field, and its text comes back as
        // data.content on confirm.
        call = page.send("showModal", json("title", "备注", "editable", true, "showCancel", false));
        // The predicate accepts every view, so the first EditText found in the dialog's view tree
        // is used.
        EditText edit = findView(modal().getWindow().getDecorView(), EditText.class, view -> true);
        edit.setText("少放辣");
        modal().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("少放辣", page.await(call).getJSONObject("data").getString("content"));
    }

    @Test
    public void showActionSheetAnswersTheIndexOrCancel() {
        Page page = openPage(PAGE);
        // Each item becomes one row under sheet_content, so two items give two rows, and clicking
        // the second row answers index 1.
        int call = page.send("showActionSheet", json("title", "打印", "items", JSONArray.parseArray("[\"小票\",\"标签\"]")));
        Dialog sheet = ShadowDialog.getLatestDialog();
        LinearLayout rows = sheet.findViewById(R.id.sheet_content);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick();
        assertEquals(1, page.await(call).getJSONObject("data").getIntValue("select"));

        call = page.send("showActionSheet", json("items", JSONArray.parseArray("[\"小票\"]")));
        // Cancelling the sheet answers select -1 instead of a row index.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals(-1, page.await(call).getJSONObject("data").getIntValue("select"));

        // An empty item list is refused before any sheet is shown, so call can return without a
        // click.
        JSONObject empty = page.call("showActionSheet", json("items", new JSONArray()));
        assertEquals("选项不能为空", empty.getString("message"));
    }

    @Test
    public void showHudStylesAndHide() {
        Page page = openPage(PAGE);
        // HUD texts are looked for in the activity's own window.
        View screen = web.getWindow().getDecorView();
        assertTrue(page.call("showHUD", json("style", "success", "message", "已保存")).getBooleanValue("success"));
        assertTrue(shownTexts(screen).contains("已保存"));
        assertTrue(page.call("showHUD", json("style", "error", "message", "保存失败")).getBooleanValue("success"));
        assertTrue(shownTexts(screen).contains("保存失败"));
        // A new HUD replaces the one shown: the error text appears and the success text is gone.
        assertFalse(shownTexts(screen).contains("已保存"));

        page.call("showHUD", json("style", "toast", "message", "已复制"));
        // The toast style shows a platform toast, and without a message it is refused.
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        assertEquals("内容不能为空", page.call("showHUD", json("style", "toast")).getString("message"));

        // a second loading call retitles the view that is up
        assertTrue(page.call("showHUD", json("style", "loading", "message", "加载中")).getBooleanValue("success"));
        // Only the second loading text remains visible.
        assertTrue(page.call("showHUD", json("style", "loading", "message", "上传中")).getBooleanValue("success"));
        List<String> texts = shownTexts(screen);
        assertTrue(texts.contains("上传中"));
        assertFalse(texts.contains("加载中"));

        // hideHUD removes the view. With nothing left to hide, a second call answers a failure
        // message.
        assertTrue(page.call("hideHUD", null).getBooleanValue("success"));
        assertFalse(shownTexts(screen).contains("上传中"));
        assertEquals("操作失败", page.call("hideHUD", null).getString("message"));
        // An unknown style and a missing style both get the same refusal.
        assertEquals("不支持的HUD类型", page.call("showHUD", json("style", "blink")).getString("message"));
        assertEquals("不支持的HUD类型", page.call("showHUD", json("message", "无样式")).getString("message"));
    }

    @Test
    public void navigationBarOpenUrlReplaceAndClose() {
        Page page = openPage(PAGE);
        // The title on the current page's action bar changes at once.
        page.send("setNavigationBarStyle", json("title", "订单详情", "hidden", false));
        assertEquals("订单详情", web.getActionBarView().getActionTitleView().getText().toString());

        JSONObject style = json("title", "账单", "hidden", false);
        // openURL with navigationBarStyle starts a new WebActivity that carries the URL. Opening
        // that intent shows the given title in its bar.
        assertTrue(page.call("openURL", json("url", "http://merchant.snack.example/bill/index", "navigationBarStyle", style)).getBooleanValue("success"));
        Intent opened = nextActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://merchant.snack.example/bill/index", url(opened));
        WebActivity bill = open(WebActivity.class, opened);
        assertEquals("账单", bill.getActionBarView().getActionTitleView().getText().toString());

        // inBrowser true hands the URL to an ACTION_VIEW intent instead of a WebActivity.
        page.call("openURL", json("url", "https://example.com/help", "inBrowser", true));
        Intent browser = nextActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/help", browser.getDataString());
        assertEquals("url不能为空", page.call("openURL", json()).getString("message"));

        // replace loads the new URL in the same page, which then reports it as its URL. A non-http
        // URL is refused.
        assertEquals("重定向成功", page.call("replace", json("url", "http://merchant.snack.example/mine/index")).getString("data"));
        assertEquals("http://merchant.snack.example/mine/index", page.url());
        assertEquals("链接地址错误", page.call("replace", json("url", "ftp://x")).getString("message"));

        // While the activity is the task root, closing is refused. Once it is not, the page
        // finishes and the bill page becomes the last activity.
        assertEquals("无法关闭当前窗口", page.call("closeWindow", null).getString("message"));
        shadowOf(web).setIsTaskRoot(false);
        assertTrue(page.call("closeWindow", null).getBooleanValue("success"));
        assertTrue(web.isFinishing());
        assertEquals(bill.getClass(), Navigation.getLastActivity().getClass());
    }

    @Test
    public void pageHearsResumeAndPause() {
        // The activity is built by hand so that its lifecycle can be driven one step at a time.
        org.robolectric.android.controller.ActivityController<WebActivity> controller = org.robolectric.Robolectric.buildActivity(WebActivity.class,
                new Navigation.Request(app, WebActivity.class).putSerializable("url", PAGE).getIntent());
        controller.setup();
        // Resume reaches the page as a script that starts with a
        // JavaScriptCore.AndroidCallJsHandler call naming onResume.
        assertTrue(Page.scripts().stream().anyMatch(s -> s.startsWith("JavaScriptCore.AndroidCallJsHandler(") && s.contains("onResume")));
        // pause followed by stop is enough to produce a script that names onPause.
        controller.pause().stop();
        assertTrue(Page.scripts().stream().anyMatch(s -> s.contains("onPause")));
    }
}
