/*
 * Binds the view_dialog_touchid layout, a LinearLayout root holding three text views, to typed
 * fields. inflate either leaves the new root detached or adds it to a given parent, and bind
 * resolves the three IDs in order, throwing at the first missing one.
 */
package com.selnefen.snackmerchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnefen.snackmerchant.R;

public final class ViewDialogTouchidBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView dialogMessage;

    @NonNull
    public final TextView dialogTipLabel;

    @NonNull
    public final TextView dialogTitleLabel;

    /**
     * Private; it is reached only from bind, after all three views were found.
     */
    private ViewDialogTouchidBinding(@NonNull LinearLayout rootView,
                                     @NonNull TextView dialogMessage, @NonNull TextView dialogTipLabel,
                                     @NonNull TextView dialogTitleLabel) {
        this.rootView = rootView;
        this.dialogMessage = dialogMessage;
        this.dialogTipLabel = dialogTipLabel;
        this.dialogTitleLabel = dialogTitleLabel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewDialogTouchidBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root's layout_* attributes are not turned into layout params
        // until the caller adds the view somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewDialogTouchidBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated detached, so the new root is returned and parent only contributes layout
        // params.
        View root = inflater.inflate(R.layout.view_dialog_touchid, parent, false);
        // Needs a non-null parent when attachToParent is true, otherwise addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each ID is stored in id before its lookup, so a null result breaks out with id naming that
     * view. The root is cast to LinearLayout only once all three are found.
     */
    @NonNull
    public static ViewDialogTouchidBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.dialog_message;
            TextView dialogMessage = ViewBindings.findChildViewById(rootView, id);
            if (dialogMessage == null) {
                break missingId;
            }

            id = R.id.dialog_tipLabel;
            TextView dialogTipLabel = ViewBindings.findChildViewById(rootView, id);
            if (dialogTipLabel == null) {
                break missingId;
            }

            id = R.id.dialog_titleLabel;
            TextView dialogTitleLabel = ViewBindings.findChildViewById(rootView, id);
            if (dialogTitleLabel == null) {
                break missingId;
            }

            return new ViewDialogTouchidBinding((LinearLayout) rootView, dialogMessage, dialogTipLabel,
                    dialogTitleLabel);
        }
        // Example: if dialog_message is present but dialog_tipLabel is not, the message names
        // dialog_tipLabel and dialog_titleLabel is never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
