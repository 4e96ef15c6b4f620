/*
 * Keeps at most one popup on screen app-wide through a static field, guarded by the class lock.
 * Success and error popups, and new waiting popups, go through showView, which first dismisses
 * whatever is up and then builds a non-cancellable XPopup. That popup closes only through its
 * timed dismiss or an explicit dismiss(). A waiting popup that is already showing is reused and
 * only its title is changed. Toasts bypass the popup and use the system Toast.
 */
package com.selnefen.snackmerchant.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.selnefen.snackmerchant.MyApplication;
import com.selnefen.snackmerchant.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;

public class ProgressHUD {

    /**
     * The single shared popup; null when nothing has been shown or after dismiss() clears it.
     */
    private static BasePopupView popupView;

    /**
     * 50 ms per character plus 1000 ms: "Saved" (5 chars) gives 1250 ms, and a null title gives
     * 1000 ms.
     */
    private static int getShowTime(CharSequence charSequence) {
        return (charSequence == null ? 0 : charSequence.length()) * 50 + 1000;
    }

    /**
     * 显示Toast提示
     */
    public static boolean showToast(Context context, CharSequence title) {
        return showToast(context, title, getShowTime(title));
    }

    /**
     * 显示Toast提示
     */
    public static boolean showToast(Context context, CharSequence title, int duration) {
        // Only a null context fails here; unlike the popup methods, a non-Activity context is
        // accepted.
        if (isActivityNull(context)) {
            return false;
        }
        // Toast takes only its two length constants, so the millisecond value just picks one: an
        // 11-char title gives 1550 ms and LENGTH_LONG, a 10-char title gives 1500 ms and
        // LENGTH_SHORT.
        Toast.makeText(context, title, duration > 1500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * 等待视图
     */
    public static boolean showWaiting(Context context) {
        return showWaiting(context, null);
    }

    /**
     * 等待视图
     */
    public static boolean showWaiting(Context context, CharSequence title) {
        synchronized (ProgressHUD.class) {
            // When a waiting view is already up, it stays and only its title changes.
            if (popupView instanceof HUDProgressView) {
                ((HUDProgressView) popupView).setTitle(title);
            } else {
                // A dismissTime of 0 schedules no auto-dismiss, so the waiting view stays until
                // dismiss() or another show call replaces it.
                return showView(context, new HUDProgressView(context).setTitle(title), 0);
            }
        }
        return true;
    }

    /**
     * 等待视图
     */
    public static boolean showProgress(Context context, CharSequence title) {
        return showWaiting(context, title);
    }

    /**
     * 显示成功提示
     */
    public static boolean showSuccess(Context context, CharSequence title) {
        return showSuccess(context, title, getShowTime(title));
    }

    /**
     * 显示成功提示
     */
    public static boolean showSuccess(Context context, CharSequence title, int dismissTime) {
        return showView(context, R.mipmap.hud_success, title, dismissTime);
    }

    /**
     * 显示错误提示
     */
    public static boolean showError(Context context, CharSequence title) {
        return showError(context, title, getShowTime(title));
    }

    /**
     * 显示错误提示
     */
    public static boolean showError(Context context, CharSequence title, int dismissTime) {
        return showView(context, R.mipmap.hud_error, title, dismissTime);
    }

    /**
     * 显示视图
     */
    private static boolean showView(Context context, @DrawableRes int image, CharSequence title, int dismissTime) {
        // An image of 0 would hide the icon; the success and error resources always supply one.
        BasePopupView popupView = new HUDPopupView(context).setImage(image).setTitle(title);
        return showView(context, popupView, dismissTime);
    }

    private static boolean showView(Context context, BasePopupView basePopupView, int dismissTime) {
        synchronized (ProgressHUD.class) {
            // Runs before the Activity check, so even a failed call with a non-Activity context
            // clears the popup currently shown.
            dismiss();
            if (!isActivity(context)) {
                return false;
            }
            // Back press, outside touch and auto-dismiss are all disabled, leaving delayDismiss
            // and dismiss() as the only ways to close it; width is capped at the screen width.
            popupView = new XPopup.Builder(context)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .autoDismiss(false)
                    .maxWidth(MyApplication.getScreenSize().getWidth())
                    .asCustom(basePopupView);
            popupView.animate().cancel();
            // Zero or negative means the popup stays until dismissed explicitly.
            if (dismissTime > 0) {
                popupView.delayDismiss(dismissTime);
            }
            popupView.show();
            return true;
        }
    }


    /**
     * Returns true only when a showing popup was dismissed, destroyed and cleared from the shared
     * field.
     */
    public static boolean dismiss() {
        synchronized (ProgressHUD.class) {
            if (isLoadingShow()) {
                popupView.dismiss();
                popupView.destroy();
                popupView = null;
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean isLoadingShow() {
        // Needs both a held popup and one XPopup reports as showing.
        return popupView != null && popupView.isShow();
    }

    private static boolean isActivity(Context context) {
        if (context == null) {
            return false;
        }
        // Popups are only created for an Activity context; any other context makes showView return
        // false.
        return context instanceof Activity;
    }

    private static boolean isActivityNull(Context context) {
        return context == null;
    }

    /**
     * Popup with an optional icon and title. The setters can run before initPopupContent, while
     * the child views are still null, so the values are kept in fields and applied again once the
     * views are found.
     */
    private static class HUDPopupView extends CenterPopupView {

        private int image;
        private CharSequence title;

        private ImageView imageView;
        private TextView tv_title;
        private View spaceView;

        public HUDPopupView(@NonNull Context context) {
            super(context);
            addInnerContent();
        }

        public HUDPopupView setImage(@DrawableRes int image) {
            this.image = image;
            setupImageView();
            return this;
        }

        public HUDPopupView setTitle(CharSequence title) {
            this.title = title;
            setupTitleView();
            return this;
        }

        @Override
        protected void initPopupContent() {
            super.initPopupContent();
            tv_title = findViewById(R.id.tv_title);
            imageView = findViewById(R.id.imageView);
            spaceView = findViewById(R.id.spaceView);
            // Elevation is in pixels and gives the centred box its shadow.
            getPopupImplView().setElevation(10);
            setupTitleView();
            setupImageView();
        }

        private void setupTitleView() {
            if (tv_title != null) {
                if (TextUtils.isEmpty(title)) {
                    tv_title.setVisibility(GONE);
                } else {
                    tv_title.setVisibility(VISIBLE);
                    tv_title.setText(title);
                }
            }
            updateSpaceView();
        }

        private void setupImageView() {
            if (imageView != null) {
                if (image == 0) {
                    imageView.setVisibility(GONE);
                } else {
                    imageView.setVisibility(VISIBLE);
                    imageView.setImageResource(image);
                }
            }
            updateSpaceView();
        }

        private void updateSpaceView() {
            if (spaceView == null) {
                return;
            }
            // The spacer separates icon and title, so it shows only when both are present: icon
            // only or title only hides it.
            if (!TextUtils.isEmpty(title) && image != 0) {
                spaceView.setVisibility(VISIBLE);
            } else {
                spaceView.setVisibility(GONE);
            }
        }

        @Override
        protected int getImplLayoutId() {
            return R.layout.popup_custom_view;
        }
    }

    private static class HUDToastView extends CenterPopupView {

        private TextView tv_title;

        public HUDToastView(@NonNull Context context) {
            super(context);
            addInnerContent();
        }

        public HUDToastView setTitle(CharSequence title) {
            if (tv_title != null) {
                tv_title.setText(title);
            }
            return this;
        }

        @Override
        protected void initPopupContent() {
            super.initPopupContent();
            tv_title = findViewById(R.id.tv_title);
            getPopupImplView().setElevation(10);
        }

        @Override
        protected int getImplLayoutId() {
            return R.layout.popup_toast;
        }
    }


    /**
     * Waiting popup whose optional title is kept in a field and applied in initPopupContent. That
     * way setTitle works both before the view is set up and while it is showing, which showWaiting
     * relies on.
     */
    private static class HUDProgressView extends CenterPopupView {

        private CharSequence title;

        private TextView tv_title;

        public HUDProgressView(@NonNull Context context) {
            super(context);
            addInnerContent();
        }

        public HUDProgressView setTitle(CharSequence title) {
            this.title = title;
            setupTitleView();
            return this;
        }

        @Override
        protected void initPopupContent() {
            super.initPopupContent();
            tv_title = findViewById(R.id.tv_title);
            getPopupImplView().setElevation(10);
            setupTitleView();
        }

        private void setupTitleView() {
            if (tv_title != null) {
                if (TextUtils.isEmpty(title)) {
                    tv_title.setVisibility(GONE);
                } else {
                    tv_title.setVisibility(VISIBLE);
                    tv_title.setText(title);
                }
            }
        }

        @Override
        protected int getImplLayoutId() {
            return R.layout.popup_progress_view;
        }
    }
}
