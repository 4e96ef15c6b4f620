// Stand-in for XPopup (not served): popups drawn as a full-window overlay on the activity's decor
// view, with just the members that the app calls.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomListPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class XPopup {

    public static class Builder {
        private final Context context;
        private Boolean dismissOnBackPressed;
        private Boolean dismissOnTouchOutside;
        private Boolean autoDismiss;
        private int maxWidth;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnBackPressed(Boolean dismiss) {
            this.dismissOnBackPressed = dismiss;
            return this;
        }

        public Builder dismissOnTouchOutside(Boolean dismiss) {
            this.dismissOnTouchOutside = dismiss;
            return this;
        }

        public Builder autoDismiss(Boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /**
         * Copies only the options set on this builder straight into the popup's public fields and
         * returns the popup unshown. XPopup itself hands the popup a PopupInfo object that holds
         * these settings.
         */
        public BasePopupView asCustom(BasePopupView popupView) {
            if (dismissOnBackPressed != null) popupView.dismissOnBackPressed = dismissOnBackPressed;
            if (dismissOnTouchOutside != null) popupView.dismissOnTouchOutside = dismissOnTouchOutside;
            if (autoDismiss != null) popupView.autoDismiss = autoDismiss;
            if (maxWidth > 0) popupView.maxWidth = maxWidth;
            return popupView;
        }

        public BasePopupView asBottomList(CharSequence title, String[] data, OnSelectListener listener) {
            return asCustom(new BottomListPopupView(context, title, data, listener));
        }
    }
}
