/*
 * Holds one process-wide store built from the MyObjectBox model; init must run before get or
 * getUserBean, which otherwise see a null store.
 */
package com.selnefen.objbox;

import android.content.Context;

import io.objectbox.Box;
import io.objectbox.BoxStore;

public class ObjectBox {

    private static BoxStore boxStore;

    public static void init(Context context) {
        boxStore = MyObjectBox.builder()
                .androidContext(context.getApplicationContext())
                .build();
        // 在 8090 端口启动数据浏览器
        boxStore.startObjectBrowser(8090);
    }

    public static BoxStore get() {
        return boxStore;
    }

    public static Box<UserLoginBean> getUserBean() {
        return boxStore.boxFor(UserLoginBean.class);
    }

}
