/*
 * Binds the view_privacy_dialog layout, a LinearLayout root with two buttons and two text views,
 * to typed fields. inflate creates the root detached or adds it to a given parent, and bind finds
 * the four IDs in order, building the binding or throwing a NullPointerException that names the
 * first missing one.
 */
package com.selnefen.snackmerchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnefen.snackmerchant.R;

public final class ViewPrivacyDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnAgree;

    @NonNull
    public final Button btnExit;

    @NonNull
    public final TextView sdkDetail;

    @NonNull
    public final TextView tvContent;

    /**
     * Private; reached only from bind after all four views were found.
     */
    private ViewPrivacyDialogBinding(@NonNull LinearLayout rootView, @NonNull Button btnAgree,
                                     @NonNull Button btnExit, @NonNull TextView sdkDetail,
                                     @NonNull TextView tvContent) {
        this.rootView = rootView;
        this.btnAgree = btnAgree;
        this.btnExit = btnExit;
        this.sdkDetail = sdkDetail;
        this.tvContent = tvContent;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewPrivacyDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from its XML layout_*
        // attributes.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewPrivacyDialogBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is fixed to false, so the inflated root comes back instead of the parent.
        View root = inflater.inflate(R.layout.view_privacy_dialog, parent, false);
        // With attachToParent true the parent must be non-null, otherwise addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each ID goes into id before its lookup, so a null result breaks out with id naming that
     * view. The LinearLayout cast is applied only after all four are found.
     */
    @NonNull
    public static ViewPrivacyDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.btn_agree;
            // Must resolve to a Button or subclass; another class under btn_agree fails with
            // ClassCastException here.
            Button btnAgree = ViewBindings.findChildViewById(rootView, id);
            if (btnAgree == null) {
                break missingId;
            }

            id = R.id.btn_exit;
            Button btnExit = ViewBindings.findChildViewById(rootView, id);
            if (btnExit == null) {
                break missingId;
            }

            id = R.id.sdk_detail;
            TextView sdkDetail = ViewBindings.findChildViewById(rootView, id);
            if (sdkDetail == null) {
                break missingId;
            }

            id = R.id.tv_content;
            TextView tvContent = ViewBindings.findChildViewById(rootView, id);
            if (tvContent == null) {
                break missingId;
            }

            return new ViewPrivacyDialogBinding((LinearLayout) rootView, btnAgree, btnExit, sdkDetail,
                    tvContent);
        }
        // Example: if btn_agree and btn_exit are found but sdk_detail is not, the message names
        // sdk_detail and tv_content is not checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
