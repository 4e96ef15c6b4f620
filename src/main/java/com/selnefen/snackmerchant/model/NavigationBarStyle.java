/*
 * Serializable description of the navigation bar that travels between screens as a JSON string and
 * is read back with formActivity.
 */
package com.selnefen.snackmerchant.model;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.main.AppBaseActivity;
import com.selnefen.snackmerchant.util.Navigation;

import java.io.Serializable;

/**
 * 导航栏样式，为 null 的属性表示不修改
 */
public class NavigationBarStyle implements Serializable {

    public String title;
    /**
     * Boxed Booleans, so null can mean unchanged rather than false.
     */
    public Boolean isStatusBarWhite;
    public Boolean hidden;
    public String backgroundColor;
    public String titleColor;
    public String tintColor;

    /**
     * 读取页面打开时传入的样式（JSON 字符串），没有时返回空样式
     */
    public static NavigationBarStyle formActivity(Activity activity) {
        // A missing extra and JSON that parses to null both yield an empty style, so callers never
        // get null.
        String json = new Navigation.Result(activity).getString(AppBaseActivity.NavigationBarStyleKey);
        if (TextUtils.isEmpty(json)) {
            return new NavigationBarStyle();
        }
        NavigationBarStyle style = parseJSON(JSONObject.parseObject(json));
        return style == null ? new NavigationBarStyle() : style;
    }

    public static NavigationBarStyle parseJSON(JSONObject json) {
        // Null input returns null; fields absent from the JSON stay null.
        if (json == null) {
            return null;
        }
        return json.toJavaObject(NavigationBarStyle.class);
    }
}
