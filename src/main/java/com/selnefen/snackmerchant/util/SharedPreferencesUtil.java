/*
 * Reads and writes key-value data in a private SharedPreferences file, by default the one named
 * after the package with the suffix .shardperferences. The static helpers each open that default
 * file and handle one fixed key: a generated device identifier, the login token, a server address
 * and a console flag. put picks the typed editor call from the value's runtime class, and get
 * picks the typed getter from the default's runtime class, keeping the result only if its class
 * matches the default. Writes use apply, so memory updates at once and the disk write happens
 * later.
 */
package com.selnefen.snackmerchant.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.selnefen.snackmerchant.MyApplication;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SharedPreferencesUtil {

    private static final String APP_TOKEN_KEY = "app_login_token_private";
    private static final String APP_UUID_KEY = "app_uuid_android_private";
    private static final String APP_SERVER_ADDRESS = "app_server_address_private";
    private static final String APP_CONSOLE_ENABLE = "APP_CONSOLE_ENABLE";

    /**
     * Delegates to the named constructor, so every instance made this way shares one file.
     */
    public SharedPreferencesUtil() {
        this(AppUtil.getPackageName() + ".shardperferences");
    }

    /**
     * Returns the stored identifier, or on first use makes a random UUID, strips its four hyphens
     * to leave 32 hex characters and saves it. An empty stored string also leads to a new one.
     */
    public static String getUUID() {
        SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil();
        final String uuid = preferencesUtil.getString(APP_UUID_KEY, null);
        if (!TextUtils.isEmpty(uuid)) return uuid;
        final String replaceUuid = UUID.randomUUID().toString().replaceAll("-", "");
        preferencesUtil.put(APP_UUID_KEY, replaceUuid);
        return replaceUuid;
    }

    public static String getLoginToken() {
        return new SharedPreferencesUtil().getString(APP_TOKEN_KEY, null);
    }

    public static void setLoginToken(String token) {
        new SharedPreferencesUtil().put(APP_TOKEN_KEY, token);
    }

    @Nullable
    public static String getServerAddress() {
        // Returns null when nothing is stored or when StringTool.checkIsHttp rejects the stored
        // text.
        String serverAddress = new SharedPreferencesUtil().getString(APP_SERVER_ADDRESS, null);
        return StringTool.checkIsHttp(serverAddress) ? serverAddress : null;
    }

    public static void setServerAddress(String address) {
        new SharedPreferencesUtil().put(APP_SERVER_ADDRESS, address);
    }

    public static void setConsoleEnable(boolean enable) {
        new SharedPreferencesUtil().put(APP_CONSOLE_ENABLE, enable);
    }

    public static boolean getConsoleEnable() {
        return new SharedPreferencesUtil().getBoolean(APP_CONSOLE_ENABLE, false);
    }

    private final SharedPreferences sharedPreferences;

    /**
     * Opens the named file in private mode through the application instance from
     * MyApplication.getInstance().
     */
    public SharedPreferencesUtil(String name) {
        sharedPreferences = MyApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * A null value deletes the key instead of storing anything.
     */
    public void put(String key, Object object) {
        if (object == null) {
            remove(key);
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Set<?>) {
            //noinspection unchecked
            editor.putStringSet(key, (Set<String>) object);
        } else {
            // Any other type, such as a list or a bean, is stored as fastjson JSON text, so it
            // reads back as a String.
            editor.putString(key, JSONObject.toJSONString(object));
        }
        editor.apply();
    }

    /**
     * Picks the typed getter by the default's runtime type; a null default or an unlisted type
     * returns the raw stored value from getAll, which is a String for anything put as JSON.
     */
    public Object getObject(String key, Object defaultObject) {
        if (defaultObject instanceof String) {
            return getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Set<?>) {
            //noinspection unchecked
            return getStringSet(key, (Set<String>) defaultObject);
        } else {
            return getAll().get(key);
        }
    }

    public String getString(String key, String defaultObject) {
        return getSharedPreferences().getString(key, defaultObject);
    }

    public int getInt(String key, int defaultObject) {
        return getSharedPreferences().getInt(key, defaultObject);
    }

    public boolean getBoolean(String key, boolean defaultObject) {
        return getSharedPreferences().getBoolean(key, defaultObject);
    }

    public float getFloat(String key, float defaultObject) {
        return getSharedPreferences().getFloat(key, defaultObject);
    }

    public long getLong(String key, long defaultObject) {
        return getSharedPreferences().getLong(key, defaultObject);
    }

    public Set<String> getStringSet(String key, Set<String> defaultObject) {
        return getSharedPreferences().getStringSet(key, defaultObject);
    }

    /**
     * 获取数据，并且自动识别类型，没有或者类型不对则会返回defaultObject
     */
    public <T> T get(String key, T defaultObject) {
        // Example: a key put with a list holds JSON text, so get(key, new ArrayList<>()) finds a
        // String, the classes differ and the empty list comes back.
        Object obj = getObject(key, defaultObject);
        if (obj == null) {
            return defaultObject;
        }
        if (defaultObject == null) {
            //noinspection unchecked
            return (T) obj;
        } else {
            if (!defaultObject.getClass().equals(obj.getClass())) {
                return defaultObject;
            }
            //noinspection unchecked
            return (T) obj;
        }
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Removes every key in this file; on the default file that includes the identifier, token and
     * server address.
     */
    public void clear() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.clear();
        editor.apply();
    }

    public Boolean contain(String key) {
        return getSharedPreferences().contains(key);
    }

    public Map<String, ?> getAll() {
        return getSharedPreferences().getAll();
    }
}
