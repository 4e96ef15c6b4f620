/*
 * Builds web page URLs and recognises in-app page links. The base URL depends on the build type;
 * builds that are neither release nor debug prefer a server address saved in preferences. Page
 * paths come from the PagePath enum. A link counts as an app page only when it has the app_scheme
 * scheme and the host apppage; its last path segment is then mapped to a page by PagePath.parse.
 */
package com.selnefen.snackmerchant.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.selnefen.snackmerchant.R;

import java.net.URI;
import java.util.Objects;

import javax.annotation.Nullable;

public class AppUri {

    private final Context context;

    public AppUri(Context context) {
        this.context = context;
    }

    public boolean isOrderUri(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        Uri uri = Uri.parse(s);
        return Objects.equals(uri.getScheme(), context.getString(R.string.app_scheme)) && Objects.equals(uri.getHost(), "apppage") && Objects.equals(uri.getLastPathSegment(), "order");
    }

    @Nullable
    public PagePath parsePagePath(String s) {
        return PagePath.parseFromUri(context, s);
    }

    public String getFullUrl(PagePath path) {
        return getAppBaseUrl() + getPath(path);
    }

    /**
     * A null path gives an empty string, so getFullUrl(null) returns just the base URL.
     */
    public String getPath(@Nullable PagePath path) {
        if (path == null) {
            return "";
        }
        return path.getValue();
    }

    /**
     * Release is checked before debug. Any other build type, such as publish, uses the saved
     * server address when it is non-empty and falls back to public_url.
     */
    public String getAppBaseUrl() {
        if (AppUtil.isRelease()) {
            return context.getString(R.string.release_url);
        } else if (AppUtil.isDebug()) {
            return context.getString(R.string.debug_url);
        } else {
            String serverAddress = SharedPreferencesUtil.getServerAddress();
            if (!TextUtils.isEmpty(serverAddress)) {
                return serverAddress;
            } else {
                return context.getString(R.string.public_url);
            }
        }
    }

    public String getOrigin() {
        String appUrl = getAppBaseUrl();
        try {
            URI uri = new URI(appUrl);
            if (uri.getPort() == -1) {
                return uri.getScheme() + "://" + uri.getHost();
            }
            return uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
        } catch (Exception e) {
            // 若解析失败，直接返回原字符串
            return appUrl;
        }
    }

    public enum PagePath {
        ORDER("/order/index"),
        BILL("/bill/index"),
        SettledIn("/settledin/index"),
        SettledInResult("/settledin/store/result"),
        WorkPlace("/workplace/index");

        private final String value;

        PagePath(String s) {
            value = s;
        }

        /**
         * Maps a lowercase page key to its constant. Matching is exact and case-sensitive, and a
         * null or unknown key gives null.
         */
        @Nullable
        public static PagePath parse(String s) {
            if (Objects.equals(s, "order")) {
                return ORDER;
            } else if (Objects.equals(s, "bill")) {
                return BILL;
            } else if (Objects.equals(s, "settledin")) {
                return SettledIn;
            } else if (Objects.equals(s, "settledinresult")) {
                return SettledInResult;
            } else if (Objects.equals(s, "workplace")) {
                return WorkPlace;
            } else {
                return null;
            }
        }

        /**
         * Any parsing exception becomes null, so callers need only a null check.
         */
        @Nullable
        public static PagePath parseFromUri(Context context, String s) {
            if (TextUtils.isEmpty(s)) {
                return null;
            }
            try {
                Uri uri = Uri.parse(s);
                if (!Objects.equals(uri.getScheme(), context.getString(R.string.app_scheme))) {
                    return null;
                }
                if (!Objects.equals(uri.getHost(), "apppage")) {
                    return null;
                }
                return parse(uri.getLastPathSegment());
            } catch (Exception e) {
                return null;
            }
        }

        public String getValue() {
            return value;
        }
    }
}
