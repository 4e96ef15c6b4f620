/*
 * Base activity that applies a NavigationBarStyle to the status bar and the custom action bar.
 * onCreate first sets a white status bar with dark icons, then reads a style through
 * NavigationBarStyle.formActivity and applies it. Pages can call setNavigationBarStyle later to
 * change the style. Each call gathers its settings on one ImmersionBar and applies them with init
 * at the end, after the action bar has been shown or hidden.
 */
package com.selnefen.snackmerchant.main;

import android.os.Bundle;
import android.text.TextUtils;

import com.selnefen.snackmerchant.MyApplication;
import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.model.NavigationBarStyle;
import com.selnefen.snackmerchant.util.ColorUtil;
import com.gyf.immersionbar.ImmersionBar;

public abstract class AppBaseActivity extends AppRootActivity {

    /**
     * Key that BaseWebActivity uses to pass a style, as a JSON string, to the next page it opens.
     */
    public static final String NavigationBarStyleKey = "navigationBarStyle";
    private NavigationBarStyle navigationBarStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setNavigationBarStyle(NavigationBarStyle.formActivity(this));
    }

    private void initStatusBar() {
        // fitsSystemWindows with white keeps content below a white status bar, and dark font keeps
        // the icons readable on it.
        ImmersionBar immersionBar = ImmersionBar.with(this)
                .fitsSystemWindows(true, R.color.white)
                .statusBarColor(R.color.white)
                .supportActionBar(true)
                .statusBarDarkFont(true, 1);
        immersionBar.init();
    }

    public NavigationBarStyle getNavigationBarStyle() {
        return navigationBarStyle;
    }

    /**
     * 这种方法设置ActionBar样式不会影响底层Activity
     *
     * @param navigationBarStyle ActionBar样式
     */
    public void setNavigationBarStyle(NavigationBarStyle navigationBarStyle) {
        setNavigationBarStyle(navigationBarStyle, null);
    }

    /**
     * 这种方法设置ActionBar样式不会影响底层Activity
     *
     * @param navigationBarStyle ActionBar样式
     */
    public void setNavigationBarStyle(NavigationBarStyle navigationBarStyle, CallBackListener callBackListener) {
        // The style is stored before the null check, so passing null clears it and
        // getNavigationBarStyle then returns null.
        this.navigationBarStyle = navigationBarStyle;
        if (navigationBarStyle == null) {
            return;
        }
        String title = navigationBarStyle.title;
        // Every field is optional, and a null field leaves that part as it is.
        Boolean isStatusBarWhite = navigationBarStyle.isStatusBarWhite;
        Boolean hidden = navigationBarStyle.hidden;
        String backgroundColor = navigationBarStyle.backgroundColor;
        String titleColor = navigationBarStyle.titleColor;
        String tintColor = navigationBarStyle.tintColor;

        boolean failed = false;
        ImmersionBar immersionBar = ImmersionBar.with(this);

        if (isStatusBarWhite != null) {
            // Negated: true here turns dark icons off, false turns them on.
            immersionBar.statusBarDarkFont(!isStatusBarWhite, 1);
        }

        if (hidden != null) {
            // A hidden bar means the page draws under a transparent status bar. A shown bar keeps
            // content fitted below the status bar.
            setActionBarHidden(hidden);
            if (hidden) {
                immersionBar.fitsSystemWindows(false);
                immersionBar.transparentStatusBar();
            } else {
                immersionBar.fitsSystemWindows(true);
            }
        }

        // Title and colours apply only while the action bar is showing, so a style that hides the
        // bar skips them.
        if (getSupportActionBar() != null && getSupportActionBar().isShowing()) {

            if (title != null) {
                getActionBarView().setTitle(title);
            }

            // Each colour is parsed separately. A bad value is reported, sends one failure to the
            // listener and does not stop the remaining colours. Example: a bad backgroundColor
            // with a good titleColor gives one failure call and still sets the title colour.
            if (!TextUtils.isEmpty(backgroundColor)) {
                try {
                    int color = ColorUtil.parseCssColor(backgroundColor);
                    getActionBarView().setBackgroundColor(color);
                    immersionBar.statusBarColorInt(color);
                } catch (Exception err) {
                    MyApplication.reportException(err);
                    failed = true;
                    if (callBackListener != null) {
                        callBackListener.failure("backgroundColor：" + err.getLocalizedMessage());
                    }
                }
            }

            if (!TextUtils.isEmpty(titleColor)) {
                try {
                    int color = ColorUtil.parseCssColor(titleColor);
                    getActionBarView().setTitleColor(color);
                } catch (Exception err) {
                    MyApplication.reportException(err);
                    failed = true;
                    if (callBackListener != null) {
                        callBackListener.failure("titleColor：" + err.getLocalizedMessage());
                    }
                }
            }

            if (!TextUtils.isEmpty(tintColor)) {
                try {
                    int color = ColorUtil.parseCssColor(tintColor);
                    getActionBarView().setTintColor(color);
                } catch (Exception err) {
                    MyApplication.reportException(err);
                    failed = true;
                    if (callBackListener != null) {
                        callBackListener.failure("tintColor：" + err.getLocalizedMessage());
                    }
                }
            }
        }

        // Applies all the status-bar changes gathered above in one step.
        immersionBar.init();

        // The listener gets either a single success or one or more failures, never both.
        if (!failed && callBackListener != null) {
            callBackListener.success(null);
        }
    }

    public interface CallBackListener {
        void success(String result);

        void failure(String message);
    }
}
