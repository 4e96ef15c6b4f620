/*
 * Binds the view_download layout, a LinearLayout root with a ProgressBar and two text views, to
 * typed fields. The inflate overloads create the root detached or add it to a parent, then bind
 * checks the three IDs in order and throws at the first one absent.
 */
package com.selnefen.snackmerchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnefen.snackmerchant.R;

public final class ViewDownloadBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ProgressBar loadingView;

    @NonNull
    public final TextView progress;

    @NonNull
    public final TextView title;

    /**
     * Private; only bind builds instances, after every lookup succeeded.
     */
    private ViewDownloadBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar loadingView,
                                @NonNull TextView progress, @NonNull TextView title) {
        this.rootView = rootView;
        this.loadingView = loadingView;
        this.progress = progress;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewDownloadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewDownloadBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the new root is returned; parent only provides layout params.
        View root = inflater.inflate(R.layout.view_download, parent, false);
        // A true flag with a null parent makes addView throw NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a LinearLayout; that cast happens only after all three views are found.
     */
    @NonNull
    public static ViewDownloadBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.loadingView;
            // Must resolve to a ProgressBar or subclass; another view class under this ID fails
            // with ClassCastException at this assignment.
            ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.progress;
            TextView progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new ViewDownloadBinding((LinearLayout) rootView, loadingView, progress, title);
        }
        // id holds the first ID whose lookup returned null, converted to its package:type/entry
        // name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
