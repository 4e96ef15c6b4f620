/*
 * Binds the view_actionsheet_content layout, whose root must be a LinearLayout, to typed
 * references for two inner layouts, a NestedScrollView and three text views. Both inflate
 * overloads lead into the three-argument one. It inflates without attaching, adds the root to the
 * parent only when asked, then hands the root to bind. bind checks the six IDs in order and throws
 * on the first one absent.
 */
package com.selnefen.snackmerchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnefen.snackmerchant.R;

public final class ViewActionsheetContentBinding implements ViewBinding {
    /**
     * Kept with its concrete type so getRoot can return a LinearLayout without a cast at each call
     * site.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout layoutTitleContent;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final LinearLayout sheetContent;

    @NonNull
    public final TextView tvCancel;

    @NonNull
    public final TextView tvMessage;

    @NonNull
    public final TextView tvTitle;

    /**
     * Private; bind calls it only after all six lookups returned non-null.
     */
    private ViewActionsheetContentBinding(@NonNull LinearLayout rootView,
                                          @NonNull LinearLayout layoutTitleContent,
                                          @NonNull NestedScrollView scrollView,
                                          @NonNull LinearLayout sheetContent, @NonNull TextView tvCancel,
                                          @NonNull TextView tvMessage, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.layoutTitleContent = layoutTitleContent;
        this.scrollView = scrollView;
        this.sheetContent = sheetContent;
        this.tvCancel = tvCancel;
        this.tvMessage = tvMessage;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewActionsheetContentBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no container to build layout params from, so the
        // root's layout_* attributes in the XML are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewActionsheetContentBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so the inflater returns the new root rather than the
        // parent. A non-null parent only supplies layout params here; attaching is done separately
        // below.
        View root = inflater.inflate(R.layout.view_actionsheet_content, parent, false);
        // attachToParent true requires a non-null parent; with a null parent the addView call
        // throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The LinearLayout cast runs only after all six lookups succeed. So a missing ID is reported
     * first, and a root of another class that holds every ID fails with ClassCastException.
     */
    @NonNull
    public static ViewActionsheetContentBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.layout_title_content;
            LinearLayout layoutTitleContent = ViewBindings.findChildViewById(rootView, id);
            if (layoutTitleContent == null) {
                break missingId;
            }

            id = R.id.scroll_view;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.sheet_content;
            LinearLayout sheetContent = ViewBindings.findChildViewById(rootView, id);
            if (sheetContent == null) {
                break missingId;
            }

            id = R.id.tv_cancel;
            TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
                break missingId;
            }

            id = R.id.tv_message;
            TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvMessage == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            return new ViewActionsheetContentBinding((LinearLayout) rootView, layoutTitleContent,
                    scrollView, sheetContent, tvCancel, tvMessage, tvTitle);
        }
        // id still holds the ID whose lookup returned null. For example, it is tv_message when the
        // first four lookups succeed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
