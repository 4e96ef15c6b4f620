/*
 * Binds the activity_video_player layout: a RelativeLayout root with an ImageButton, a ProgressBar
 * and a StyledPlayerView found by id beneath it. Both inflate overloads end in bind, which
 * resolves the three views in turn. It builds the holder when all exist and otherwise throws a
 * NullPointerException naming the first missing id.
 */
package com.selnefen.snackmerchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnefen.snackmerchant.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

public final class ActivityVideoPlayerBinding implements ViewBinding {
  /**
   * The root returned by getRoot, typed as RelativeLayout so callers need no cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final StyledPlayerView videoView;

  private ActivityVideoPlayerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnClose, @NonNull ProgressBar loadingView,
      @NonNull StyledPlayerView videoView) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.loadingView = loadingView;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false keeps root as the layout itself, so the parent only supplies layout params.
    // Attaching afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoPlayerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id first, so a break leaves id on the failed view. With video_view missing,
    // id is R.id.video_view and the two views already found are dropped.
    missingId: {
      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.loadingView;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.video_view;
      StyledPlayerView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ActivityVideoPlayerBinding((RelativeLayout) rootView, btnClose, loadingView,
          videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
