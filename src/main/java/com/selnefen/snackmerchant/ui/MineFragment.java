/*
 * Shows the /mine/index web page through the shared web view fragment.
 */
package com.selnefen.snackmerchant.ui;

public class MineFragment extends WebViewFragment {

    @Override
    public String webUrl() {
        return "/mine/index";
    }

}
