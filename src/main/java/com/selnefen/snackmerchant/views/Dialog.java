/*
 * Shows a centered confirm/cancel dialog in a full-screen PopupWindow, over a separate
 * half-transparent black mask window. The constructor inflates the layout and wires both buttons
 * to dismissByButton. That method runs the matching listener and sets dismissByUser, and only
 * after that does dismiss() close anything; calls to dismiss() before a button press return
 * without effect. showAtLocation and showAsDropDown add the mask through the WindowManager using
 * the anchor's window token, and dismiss() removes it. The cancel button starts hidden and appears
 * through setCancelable(true) or a cancel listener. show() needs an Activity context.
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
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.selnefen.snackmerchant.R;

public class Dialog extends PopupWindow {
    private final Context context;
    private final WindowManager windowManager;
    private final View dialogView;
    private View maskView;
    private final TextView titleView;
    private final TextView messageView;
    /**
     * Gate for dismiss(): it stays false until one of the two buttons is pressed.
     */
    private boolean dismissByUser = false;
    private OnClickListener onCancelClickListener;
    private OnClickListener onConfirmClickListener;

    public interface OnClickListener {
        void onClick();
    }

    public Dialog(Context context) {
        super(context);

        this.context = context;
        // Used to add and remove the mask view as a window of its own, separate from the popup.
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);


        initType();

        dialogView = View.inflate(context, R.layout.layout_dialog, null);
        titleView = dialogView.findViewById(R.id.tv_title);
        messageView = dialogView.findViewById(R.id.tv_message);

        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener((View v) -> {
            dismissByButton(true);
        });

        Button btnSubmit = dialogView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener((View v) -> {
            dismissByButton(false);
        });

        setContentView(dialogView);
        // The popup fills the screen with a transparent background, so only the inflated layout's
        // own drawing appears above the mask.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Not touchable outside and not focusable, so the popup handles neither outside taps nor
        // key events; only the two buttons lead to a real dismiss.
        setOutsideTouchable(false);
        setFocusable(false);
        // This is the class's own setCancelable, which only hides the cancel button; it must run
        // after dialogView is inflated because it looks the button up there.
        setCancelable(false);
        setBackgroundDrawable(AppCompatResources.getDrawable(context, android.R.color.transparent));
    }

    public Dialog setTitle(CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        return this;
    }

    public Dialog setMessage(CharSequence msg) {
        if (TextUtils.isEmpty(msg)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(msg);
        }
        return this;
    }

    public Dialog setMessageTextAlignment(int align) {
        messageView.setTextAlignment(align);
        return this;
    }

    /**
     * Controls only the cancel button's visibility, not whether or how the popup can be closed.
     */
    public Dialog setCancelable(boolean cancelable) {
        Button button = dialogView.findViewById(R.id.btn_cancel);
        if (cancelable) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
        return this;
    }

    public Dialog setConfirmable(boolean confirmable) {
        Button button = dialogView.findViewById(R.id.btn_submit);
        if (confirmable) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
        return this;
    }

    public Dialog setCancelText(String text) {
        Button button = dialogView.findViewById(R.id.btn_cancel);
        button.setText(text);
        return this;
    }

    public Dialog setConfirmText(String text) {
        Button button = dialogView.findViewById(R.id.btn_submit);
        button.setText(text);
        return this;
    }

    public Dialog setCancelClickListener(OnClickListener onCancelClickListener) {
        // Uses the default Chinese cancel label; the two-argument form also makes the cancel
        // button visible.
        return setCancelClickListener("取消", onCancelClickListener);
    }

    public Dialog setCancelClickListener(String text, OnClickListener onCancelClickListener) {
        Button button = dialogView.findViewById(R.id.btn_cancel);
        button.setText(text);
        setCancelable(true);
        this.onCancelClickListener = onCancelClickListener;
        return this;
    }

    public Dialog setConfirmClickListener(OnClickListener onConfirmClickListener) {
        return setConfirmClickListener("确定", onConfirmClickListener);
    }

    /**
     * Unlike the cancel setter, this leaves the confirm button's visibility unchanged.
     */
    public Dialog setConfirmClickListener(String text, OnClickListener onConfirmClickListener) {
        Button button = dialogView.findViewById(R.id.btn_submit);
        button.setText(text);
        this.onConfirmClickListener = onConfirmClickListener;
        return this;
    }

    public void show() {
        // A non-Activity context has no decor view to anchor to, so nothing is shown and an error
        // is logged instead.
        if (context instanceof Activity) {
            showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } else {
            Log.e("Dialog", "无法显示Dialog, context必须是一个Activity实例");
        }
    }

    private void initType() {
            // The sub-panel type makes the window manager stack the popup above the panel-type
            // mask window that both attach to.
            setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The mask is added first, so it sits below the popup. A mask left from an earlier show is
        // removed before the new one is added.
        addMaskView(parent.getWindowToken());
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        addMaskView(anchor.getWindowToken());
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void dismiss() {
        // Every dismiss() call, including any that PopupWindow makes itself, is ignored until
        // dismissByButton sets the flag.
        if (!dismissByUser) {
            return;
        }

        removeMaskView();

        super.dismiss();
    }

    /**
     * The listener runs while the dialog and mask are still on screen; closing happens only after
     * it returns.
     */
    private void dismissByButton(boolean isCancel) {
        if (isCancel) {
            if (onCancelClickListener != null) {
                onCancelClickListener.onClick();
            }
        } else {
            if (onConfirmClickListener != null) {
                onConfirmClickListener.onClick();
            }
        }

        dismissByUser = true;
        dismiss();
    }

    private void addMaskView(IBinder token) {
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        p.format = PixelFormat.TRANSLUCENT;
        p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        p.token = token;
        // Borrows the platform toast window animation for showing and hiding the mask.
        p.windowAnimations = android.R.style.Animation_Toast;

        removeMaskView();
        maskView = new View(context);
        // Black at alpha 0x7F, about half transparent, dims the Activity behind the dialog.
        maskView.setBackgroundColor(0x7F000000);
        maskView.setFitsSystemWindows(false);
        windowManager.addView(maskView, p);
    }

    private void removeMaskView() {
        if (maskView != null) {
            // Removed immediately, so the mask is gone before the popup's own dismiss runs.
            windowManager.removeViewImmediate(maskView);
            maskView = null;
        }
    }
}
