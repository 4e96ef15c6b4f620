/*
 * Base of the activity hierarchy, adding shared screen behaviour on top of AppCompatActivity. It
 * owns a lazily built ActionBarView, which setTitle and the back button go through. It shows alert
 * and confirm dialogs, and hides the soft keyboard when a touch lands outside the focused text
 * field. It places phone calls after asking for the call permission, and passes permission and
 * activity results on to AppCheckUtil. Subclasses override onBackEventAction and
 * enableExitWithDoubleClick to change their defaults.
 */
package com.selnefen.snackmerchant.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.activity.WebActivity;
import com.selnefen.snackmerchant.main.ui.ActionBar.ActionBarView;
import com.selnefen.snackmerchant.util.AppCheckUtil;
import com.selnefen.snackmerchant.util.Navigation;
import com.selnefen.snackmerchant.util.StringTool;
import com.selnefen.snackmerchant.views.Dialog;
import com.gyf.immersionbar.ImmersionBar;

public abstract class AppRootActivity extends AppCompatActivity {

    /**
     * Intent key read in onCreate; when present, its value becomes the screen title.
     */
    public static final String ACTION_BAR_TITLE = "ACTION_BAR_TITLE";
    private static final int CALL_PHONE_REQUEST_CODE = 1000;
    /**
     * Number waiting on the call permission, so the permission callback can dial it. It is cleared
     * once the call starts.
     */
    private String phoneNumber = null;
    private ActionBarView actionBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            // Lets getActionBarView install its own view as the action bar's custom view.
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

        String title = new Navigation.Result(getIntent()).getObject(ACTION_BAR_TITLE, null);
        if (title != null) {
            setTitle(title);
        }
    }

    @Override
    protected void onResume() {
        // Only a portrait lock is kept. Any other requested orientation is reset to unspecified
        // before the screen resumes, so the system chooses.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        super.onResume();
    }

    public void setStatusBarDarkFont(boolean isDarkFont, float alpha) {
        ImmersionBar
                .with(this)
                .statusBarDarkFont(isDarkFont, alpha)
                .init();
    }

    public void showErrorAlert(String title, String message) {
        showErrorAlert(title, message, true);
    }

    /**
     * finish decides whether pressing confirm also closes the activity; the two-argument form
     * passes true.
     */
    public void showErrorAlert(String title, String message, Boolean finish) {
        // A destroyed activity can no longer host a window, so the call is dropped.
        if (isDestroyed()) {
            return;
        }
        new Dialog(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setConfirmClickListener("确定", () -> {
                    if (finish) {
                        finish();
                    }
                })
                .show();
    }

    public void showAlert(String title, String message, Dialog.OnClickListener listener) {
        if (isDestroyed()) {
            return;
        }
        new Dialog(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setConfirmClickListener("确定", listener)
                .show();
    }

    /**
     * Unlike the two alerts, the user can cancel this dialog without pressing confirm.
     */
    public void showConfirm(String title, String message, Dialog.OnClickListener listener) {
        if (isDestroyed()) {
            return;
        }
        new Dialog(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setConfirmClickListener("确定", listener)
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Makes sure the action bar view exists and its back button is wired once the layout is in
        // place.
        if (actionBarView == null) {
            getActionBarView();
        }
    }

    public void setActionBarHidden(boolean hidden) {
        if (getSupportActionBar() != null) {
            ImmersionBar immersionBar = ImmersionBar.with(this)
                    .supportActionBar(!hidden);
            if (hidden) {
                getSupportActionBar().hide();
                immersionBar.fitsSystemWindows(false);
                immersionBar.transparentStatusBar();
            } else {
                immersionBar.fitsSystemWindows(true);
                getSupportActionBar().show();
            }
            immersionBar.init();
        }
    }

    /**
     * Looked up once and then cached. If the layout contains fx_action_bar, that view is used and
     * the system action bar is hidden. Otherwise a new ActionBarView is made and placed in the
     * action bar. The field is set before setupBackButton runs, so that method's calls back here
     * return the cached view and do not recurse.
     */
    public ActionBarView getActionBarView() {
        if (actionBarView == null) {
            actionBarView = findViewById(R.id.fx_action_bar);
            if (actionBarView == null) {
                actionBarView = new ActionBarView(this);
                if (getSupportActionBar() != null) {
                    ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                    getSupportActionBar().setCustomView(actionBarView, layoutParams);
                    Toolbar parent = (Toolbar) actionBarView.getParent();
                    if (parent != null) {
                        // Clears the Toolbar's default side insets so the custom view spans the
                        // full width.
                        parent.setContentInsetsAbsolute(0, 0);
                    }
                }
            } else {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
            }
            setupBackButton();
        }
        return actionBarView;
    }

    /**
     * The back button shows only while the support action bar is showing. It is therefore gone for
     * a layout-supplied bar, because the system bar was just hidden. With no support action bar,
     * neither the visibility nor the click handler is set.
     */
    private void setupBackButton() {
        if (getActionBarView() == null || getActionBarView().getBackButton() == null) {
            return;
        }
        if (getSupportActionBar() != null) {
            if (getSupportActionBar().isShowing()) {
                getActionBarView().getBackButton().setVisibility(View.VISIBLE);
            } else {
                getActionBarView().getBackButton().setVisibility(View.GONE);
            }

            getActionBarView().getBackButton().setOnClickListener(v -> finish());
        }
    }

    /**
     * Both overloads keep the window title and the custom bar's title in step, and they build the
     * bar on first use.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        getActionBarView().setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        getActionBarView().setTitle(titleId);
    }

    public void startActivity(Class<?> cls) {
        new Navigation.Request(this, cls).push();
    }

    //region onOptionsItemSelected onKeyDown isShouldHideKeyboard hideKeyboard
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A subclass returning true from onBackEventAction takes over the back key, and
        // super.onKeyDown never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (onBackEventAction()) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on the first touch of a gesture, and the event is always passed on
        // afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null) {
                if (isShouldHideKeyboard(v, ev)) {
                    hideKeyboard(v.getWindowToken());
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true when the touch falls outside the focused EditText's rectangle in the window, or
     * whenever the focused view is not an EditText. Example: for a field at left 100, top 200, 300
     * wide and 50 high, a touch at (150, 220) keeps the keyboard and (50, 220) hides it. A touch
     * exactly on an edge counts as outside.
     */
    private Boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if ((v == null)) {
            return false;
        }
        if (v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !((event.getX() > left) && (event.getX() < right)
                    && (event.getY() > top) && (event.getY() < bottom));
        }
        return true;
    }

    public void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    //endregion

    //申请拨打电话权限
    public void callPhone(String phone) {
        // The number is stored before the permission check so that onRequestPermissionsResult can
        // retry with it. A null number does nothing.
        this.phoneNumber = phone;
        if (phoneNumber == null) {
            return;
        }

        // Without the permission, the call waits. The request is made here, and the stored number
        // is dialled from the permission callback if it is granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_REQUEST_CODE);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL);
        // Adds the tel: scheme only when it is missing, so "tel:123" and "123" both dial 123.
        String phoneUrl = phoneNumber.startsWith("tel:") ? phoneNumber : "tel:" + phoneNumber;
        Uri data = Uri.parse(phoneUrl);
        intent.setData(data);
        startActivity(intent);
        this.phoneNumber = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Retries only for the call request and only when the first result is granted. A refusal
        // leaves the number stored until the next callPhone replaces it.
        if (requestCode == CALL_PHONE_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callPhone(this.phoneNumber);
        }
        // The results also go to super and then to AppCheckUtil, whichever request they answer.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //应用权限需求申请
        AppCheckUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppCheckUtil.onActivityResult(this, requestCode, resultCode);
    }

    //region openWebView 跳转WebView页面
    public void openWebView(String url) {
        // A URL that StringTool.checkIsHttp rejects shows an error and leaves this page open,
        // since finish is false.
        if (!StringTool.checkIsHttp(url)) {
            showErrorAlert("URL 地址错误", "请输入正确的URL地址", false);
            return;
        }

        new Navigation.Request(this, WebActivity.class)
                .putSerializable(WebActivity.URL_Key, url)
                .push();
    }
    //endregion

    //region Override ...< 子类重写 >
    public boolean enableExitWithDoubleClick() {
        // Off by default; subclasses override to return true.
        return false;
    }

    protected Activity getContext() {
        return this;
    }

    public boolean onBackEventAction() {
        // The default lets onKeyDown handle back normally. Returning true in a subclass swallows
        // the back key.
        return false;
    }
    //endregion
}
