/*
 * Binds the view_image_viewer layout, a RelativeLayout root, to typed references for three image
 * buttons, two LinearLayouts, an androidx RecyclerView and a text view. Both inflate overloads
 * lead into the three-argument one, which inflates detached, optionally adds the root to a parent,
 * and passes it to bind. bind resolves the seven IDs in a fixed order and throws a
 * NullPointerException naming the first one it cannot find.
 */
package com.selnefen.snackmerchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnefen.snackmerchant.R;

public final class ViewImageViewerBinding implements ViewBinding {
    /**
     * Held as RelativeLayout so getRoot returns that type directly; bind guarantees it by casting.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageButton btnClose;

    @NonNull
    public final ImageButton btnNext;

    @NonNull
    public final ImageButton btnPrevious;

    @NonNull
    public final LinearLayout lyBottom;

    @NonNull
    public final LinearLayout lyTop;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView tvPosition;

    /**
     * Private; bind calls it only once all seven lookups returned non-null, so every field is set.
     */
    private ViewImageViewerBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton btnClose,
                                   @NonNull ImageButton btnNext, @NonNull ImageButton btnPrevious,
                                   @NonNull LinearLayout lyBottom, @NonNull LinearLayout lyTop,
                                   @NonNull RecyclerView recyclerView, @NonNull TextView tvPosition) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.btnNext = btnNext;
        this.btnPrevious = btnPrevious;
        this.lyBottom = lyBottom;
        this.lyTop = lyTop;
        this.recyclerView = recyclerView;
        this.tvPosition = tvPosition;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewImageViewerBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent means the root's layout_* XML attributes produce no layout params at inflation
        // time.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewImageViewerBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so this returns the new root and parent only shapes its
        // layout params.
        View root = inflater.inflate(R.layout.view_image_viewer, parent, false);
        // attachToParent true needs a non-null parent; otherwise addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups search the root's children and their descendants, not the root itself. The
     * RelativeLayout cast runs only after all seven succeed, so a missing ID is always reported
     * before a wrong root type.
     */
    @NonNull
    public static ViewImageViewerBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.btn_close;
            ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }

            id = R.id.btn_next;
            ImageButton btnNext = ViewBindings.findChildViewById(rootView, id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.btn_previous;
            ImageButton btnPrevious = ViewBindings.findChildViewById(rootView, id);
            if (btnPrevious == null) {
                break missingId;
            }

            id = R.id.ly_bottom;
            LinearLayout lyBottom = ViewBindings.findChildViewById(rootView, id);
            if (lyBottom == null) {
                break missingId;
            }

            id = R.id.ly_top;
            LinearLayout lyTop = ViewBindings.findChildViewById(rootView, id);
            if (lyTop == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            // Typed as the androidx RecyclerView, so a view of another class under this ID fails
            // with ClassCastException here.
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.tv_position;
            TextView tvPosition = ViewBindings.findChildViewById(rootView, id);
            if (tvPosition == null) {
                break missingId;
            }

            return new ViewImageViewerBinding((RelativeLayout) rootView, btnClose, btnNext, btnPrevious,
                    lyBottom, lyTop, recyclerView, tvPosition);
        }
        // Example: with btn_close, btn_next and btn_previous found but ly_bottom absent, id is
        // ly_bottom, and the last three IDs are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
