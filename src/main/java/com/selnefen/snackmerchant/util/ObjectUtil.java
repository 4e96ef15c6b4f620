/*
 * Wraps fastjson parsing so callers get a boolean or a non-null JSONObject instead of exceptions,
 * plus null-to-default helpers.
 */
package com.selnefen.snackmerchant.util;

import com.alibaba.fastjson.JSONObject;

public class ObjectUtil {

    /**
     * True whenever parseObject returns without throwing, whatever it returns.
     */
    public static Boolean isJSONString(String jsonValue) {
        try {
            JSONObject.parseObject(jsonValue);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Non-string input is first serialized to JSON text and then parsed back; a null parse result
     * or any exception yields an empty JSONObject.
     */
    public static JSONObject parseJSON(Object jsonValue) {
        String jsonString = "";
        if (jsonValue instanceof String) {
            jsonString = (String)jsonValue;
        } else {
            jsonString = JSONObject.toJSONString(jsonValue);
        }
        try {
            return onDefaultValue(JSONObject.parseObject(jsonString), new JSONObject());
        } catch (Exception ex) {
            return new JSONObject();
        }
    }

    public static <T> T onDefaultValue(T value, T defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Behaves exactly like onDefaultValue.
     */
    public static <T> T withValue(T value, T defaultValue) {
        return value == null ? defaultValue : value;
    }
}
