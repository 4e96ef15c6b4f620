/*
 * Shows a blocking loading overlay: a full-screen PopupWindow with an optional message, over a
 * half-transparent black mask window, both anchored to the Activity's decor view. The public
 * LoadingDialog wraps the private LoadingDialogView and is the only way to close it: its dismiss()
 * calls hide(), which removes the mask and then closes the popup. show(timeout) also schedules
 * that dismiss() through TimerUtil. The message has to be set before show(), because show()
 * decides then whether it is visible.
 */
package com.selnefen.snackmerchant.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.util.TimerUtil;

public class LoadingDialog {
    /**
     * Kept for the wrapper's whole lifetime, so one LoadingDialog can be shown and hidden more
     * than once.
     */
    private final LoadingDialogView loadingDialog;

    public LoadingDialog(Context context) {
        loadingDialog = new LoadingDialogView(context);
    }

    public LoadingDialog setMessage(CharSequence message) {
        loadingDialog.setMessage(message);
        return this;
    }

    public LoadingDialog show() {
        loadingDialog.show();
        return this;
    }

    /**
     * A timeout of zero or less shows the overlay with no automatic close; a positive value is
     * passed as is to TimerUtil.scheduleDelay.
     */
    public LoadingDialog show(double timeout) {
        loadingDialog.show();
        if (timeout > 0) {
            TimerUtil timer = new TimerUtil();
            // Each call creates its own timer, which is not kept, so an earlier manual dismiss()
            // does not cancel it; the later hide() then finds no mask to remove.
            timer.scheduleDelay(timeout, this::dismiss);
        }
        return this;
    }

    public void dismiss() {
        loadingDialog.hide();
    }

    private static class LoadingDialogView extends PopupWindow {
        private final Context context;
        private final WindowManager windowManager;
        private final TextView messageView;
        private View maskView;

        /**
         * Built like Dialog's popup but with no buttons, so nothing in the layout can close it.
         */
        public LoadingDialogView(Context context) {
            super(context);

            this.context = context;
            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

            initType();

            View dialogView = View.inflate(context, R.layout.layout_loading_dialog, null);
            messageView = dialogView.findViewById(R.id.tv_message);

            setContentView(dialogView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setOutsideTouchable(false);
            setFocusable(false);
            // A transparent background, so only the layout's own drawing shows above the mask.
            setBackgroundDrawable(AppCompatResources.getDrawable(context, android.R.color.transparent));
        }

        public LoadingDialogView setMessage(CharSequence msg) {
            messageView.setText(msg);
            return this;
        }

        public void show() {
            // The message is hidden only while empty.
            messageView.setVisibility(TextUtils.isEmpty(messageView.getText()) ? View.GONE : View.VISIBLE);

            if (context instanceof Activity) {
                showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            } else {
                Log.e("Dialog", "无法显示Dialog, context必须是一个Activity实例");
            }
        }

        private void initType() {
                // The sub-panel type keeps the popup above its panel-type mask window.
                setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        }

        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            // The mask goes in before the popup so that it stacks beneath it; addMaskView removes
            // any earlier mask first.
            addMaskView(parent.getWindowToken());
            super.showAtLocation(parent, gravity, x, y);
        }

        @Override
        public void showAsDropDown(View anchor, int xoff, int yoff) {
            addMaskView(anchor.getWindowToken());
            super.showAsDropDown(anchor, xoff, yoff);
        }

        // Only hide() closes the loading dialog
        @Override
        public void dismiss() {

        }

        /**
         * The mask is removed synchronously first, then PopupWindow's real dismiss runs, which the
         * empty override above would otherwise swallow.
         */
        private void hide() {
            removeMaskView();

            super.dismiss();
        }

        private void addMaskView(IBinder token) {
            WindowManager.LayoutParams p = new WindowManager.LayoutParams();
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
            p.height = WindowManager.LayoutParams.MATCH_PARENT;
            p.format = PixelFormat.TRANSLUCENT;
            p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            p.token = token;
            p.windowAnimations = android.R.style.Animation_Toast;

            removeMaskView();
            maskView = new View(context);
            // Half-transparent black dims everything beneath the loading content.
            maskView.setBackgroundColor(0x7F000000);
            maskView.setFitsSystemWindows(false);
            windowManager.addView(maskView, p);
        }

        private void removeMaskView() {
            if (maskView != null) {
                windowManager.removeViewImmediate(maskView);
                maskView = null;
            }
        }
    }
}
