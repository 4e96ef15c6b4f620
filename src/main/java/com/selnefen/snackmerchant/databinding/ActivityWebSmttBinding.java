/*
 * Binds the activity_web_smtt layout: a RelativeLayout root, a WebView of the type imported from
 * com.tencent.smtt.sdk rather than android.webkit, and a ProgressBar. inflate inflates the layout
 * and passes its root to bind. bind returns a binding only when both ids resolve, and otherwise
 * throws naming the missing one.
 */
package com.selnefen.snackmerchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnefen.snackmerchant.R;
import com.tencent.smtt.sdk.WebView;

public final class ActivityWebSmttBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebView forumContext;

  @NonNull
  public final ProgressBar loadingView;

  private ActivityWebSmttBinding(@NonNull RelativeLayout rootView, @NonNull WebView forumContext,
      @NonNull ProgressBar loadingView) {
    this.rootView = rootView;
    this.forumContext = forumContext;
    this.loadingView = loadingView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebSmttBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebSmttBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout's own root is returned. The parent only supplies layout
    // params and must be non-null when attaching.
    View root = inflater.inflate(R.layout.activity_web_smtt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebSmttBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id holds the lookup in progress, forum_context first and then loadingView. Whichever is null
    // first is the id reported.
    missingId: {
      id = R.id.forum_context;
      WebView forumContext = ViewBindings.findChildViewById(rootView, id);
      if (forumContext == null) {
        break missingId;
      }

      id = R.id.loadingView;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // Reached only when both views exist; a root that is not a RelativeLayout throws
      // ClassCastException here.
      return new ActivityWebSmttBinding((RelativeLayout) rootView, forumContext, loadingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
