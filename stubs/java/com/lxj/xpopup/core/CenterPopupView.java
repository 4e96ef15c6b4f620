// Stand-in for XPopup (not served): popups drawn as a full-window overlay on the activity's decor
// view, with just the members that the app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

public abstract class CenterPopupView extends BasePopupView {
    private View implView;

    public CenterPopupView(Context context) {
        super(context);
    }

    /** The layout that this popup shows in the middle of the window. */
    protected abstract int getImplLayoutId();

    /** Inflates the implementation layout into the middle of the popup, once. */
    protected void addInnerContent() {
        if (implView != null) {
            return;
        }
        implView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
        LayoutParams params = new LayoutParams(implView.getLayoutParams());
        params.gravity = Gravity.CENTER;
        addView(implView, params);
        implView.setClickable(true);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        addInnerContent();
    }

    public View getPopupImplView() {
        return implView;
    }

    @Override
    protected View getContentView() {
        return implView;
    }
}
