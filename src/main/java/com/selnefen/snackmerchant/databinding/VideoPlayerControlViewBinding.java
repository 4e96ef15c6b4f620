/*
 * Holds typed references to the player control views in the video_player_control_view layout,
 * whose IDs come from the ExoPlayer library's resource class rather than the app's. inflate puts
 * that layout straight into a required parent and hands the parent itself to bind, so the
 * binding's root is the caller's container. bind looks up 23 required views under the root in a
 * fixed order. If all are found it builds the binding through the private constructor; at the
 * first absent view it throws a NullPointerException naming that view's resource.
 */
package com.selnefen.snackmerchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnefen.snackmerchant.R;

public final class VideoPlayerControlViewBinding implements ViewBinding {
    /**
     * The root given to bind. When created through inflate this is the caller's parent, not a view
     * produced by the inflation, so getRoot returns the container the controls were added into.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final LinearLayout exoBasicControls;

    @NonNull
    public final FrameLayout exoBottomBar;

    @NonNull
    public final LinearLayout exoCenterControls;

    /**
     * Typed only as View, so any view class carrying exo_controls_background satisfies the lookup,
     * and callers get no widget-specific methods.
     */
    @NonNull
    public final View exoControlsBackground;

    @NonNull
    public final TextView exoDuration;

    @NonNull
    public final LinearLayout exoExtraControls;

    @NonNull
    public final HorizontalScrollView exoExtraControlsScrollView;

    @NonNull
    public final ImageButton exoFullscreen;

    @NonNull
    public final LinearLayout exoMinimalControls;

    @NonNull
    public final ImageButton exoMinimalFullscreen;

    @NonNull
    public final ImageButton exoNext;

    @NonNull
    public final ImageButton exoOverflowHide;

    @NonNull
    public final ImageButton exoOverflowShow;

    @NonNull
    public final ImageButton exoPlayPause;

    @NonNull
    public final TextView exoPosition;

    @NonNull
    public final ImageButton exoPrev;

    /**
     * Also typed as plain View, so the lookup accepts whatever class the layout declares under
     * this ID.
     */
    @NonNull
    public final View exoProgressPlaceholder;

    @NonNull
    public final ImageButton exoRepeatToggle;

    @NonNull
    public final ImageButton exoSettings;

    @NonNull
    public final ImageButton exoShuffle;

    @NonNull
    public final ImageButton exoSubtitle;

    @NonNull
    public final LinearLayout exoTime;

    @NonNull
    public final ImageButton exoVr;

    private VideoPlayerControlViewBinding(@NonNull View rootView, @NonNull LinearLayout exoBasicControls,
                                          @NonNull FrameLayout exoBottomBar, @NonNull LinearLayout exoCenterControls,
                                          @NonNull View exoControlsBackground, @NonNull TextView exoDuration,
                                          @NonNull LinearLayout exoExtraControls,
                                          @NonNull HorizontalScrollView exoExtraControlsScrollView,
                                          @NonNull ImageButton exoFullscreen, @NonNull LinearLayout exoMinimalControls,
                                          @NonNull ImageButton exoMinimalFullscreen, @NonNull ImageButton exoNext,
                                          @NonNull ImageButton exoOverflowHide, @NonNull ImageButton exoOverflowShow,
                                          @NonNull ImageButton exoPlayPause, @NonNull TextView exoPosition,
                                          @NonNull ImageButton exoPrev, @NonNull View exoProgressPlaceholder,
                                          @NonNull ImageButton exoRepeatToggle, @NonNull ImageButton exoSettings,
                                          @NonNull ImageButton exoShuffle, @NonNull ImageButton exoSubtitle,
                                          @NonNull LinearLayout exoTime, @NonNull ImageButton exoVr) {
        this.rootView = rootView;
        this.exoBasicControls = exoBasicControls;
        this.exoBottomBar = exoBottomBar;
        this.exoCenterControls = exoCenterControls;
        this.exoControlsBackground = exoControlsBackground;
        this.exoDuration = exoDuration;
        this.exoExtraControls = exoExtraControls;
        this.exoExtraControlsScrollView = exoExtraControlsScrollView;
        this.exoFullscreen = exoFullscreen;
        this.exoMinimalControls = exoMinimalControls;
        this.exoMinimalFullscreen = exoMinimalFullscreen;
        this.exoNext = exoNext;
        this.exoOverflowHide = exoOverflowHide;
        this.exoOverflowShow = exoOverflowShow;
        this.exoPlayPause = exoPlayPause;
        this.exoPosition = exoPosition;
        this.exoPrev = exoPrev;
        this.exoProgressPlaceholder = exoProgressPlaceholder;
        this.exoRepeatToggle = exoRepeatToggle;
        this.exoSettings = exoSettings;
        this.exoShuffle = exoShuffle;
        this.exoSubtitle = exoSubtitle;
        this.exoTime = exoTime;
        this.exoVr = exoVr;
    }

    /**
     * Typed as View because the root is whatever container inflate or bind received.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * There is no attachToParent flag and no parent-less overload here. The two-argument
     * LayoutInflater.inflate with a non-null parent always adds the inflated views to that parent.
     */
    @NonNull
    public static VideoPlayerControlViewBinding inflate(@NonNull LayoutInflater inflater,
                                                        @NonNull ViewGroup parent) {
        // @NonNull is not enforced at runtime, so this explicit check makes a null parent fail at
        // once with the message "parent".
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The return value is not needed: with a non-null root this inflate attaches the layout to
        // parent and returns parent. bind then searches the parent's whole subtree, so if parent
        // already holds views with these IDs in earlier children, a lookup can match those first.
        inflater.inflate(R.layout.video_player_control_view, parent);
        return bind(parent);
    }

    /**
     * Works on any root whose subtree holds all 23 IDs, not only one produced by inflate. A found
     * view of the wrong class fails with ClassCastException at its assignment, because
     * findChildViewById is generic over the target type.
     */
    @NonNull
    public static VideoPlayerControlViewBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so it stays in scope for the error message after a
        // break.
        int id;
        // The labeled block acts as a forward jump. The success path returns from inside it, so
        // reaching the code after it means some lookup returned null.
        missingId:
        {
            // Each step stores the ID in id before the lookup, so a break leaves id naming exactly
            // the view that was absent. Only the first missing view in this order is reported,
            // even if later ones are also absent. findChildViewById searches the root's children
            // and their descendants, not the root itself; a root that is not a ViewGroup makes
            // every lookup return null, and exo_basic_controls is then reported.
            id = com.google.android.exoplayer2.R.id.exo_basic_controls;
            LinearLayout exoBasicControls = ViewBindings.findChildViewById(rootView, id);
            if (exoBasicControls == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_bottom_bar;
            FrameLayout exoBottomBar = ViewBindings.findChildViewById(rootView, id);
            if (exoBottomBar == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_center_controls;
            LinearLayout exoCenterControls = ViewBindings.findChildViewById(rootView, id);
            if (exoCenterControls == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_controls_background;
            View exoControlsBackground = ViewBindings.findChildViewById(rootView, id);
            if (exoControlsBackground == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_duration;
            TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
            if (exoDuration == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_extra_controls;
            LinearLayout exoExtraControls = ViewBindings.findChildViewById(rootView, id);
            if (exoExtraControls == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_extra_controls_scroll_view;
            HorizontalScrollView exoExtraControlsScrollView = ViewBindings.findChildViewById(rootView, id);
            if (exoExtraControlsScrollView == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_fullscreen;
            ImageButton exoFullscreen = ViewBindings.findChildViewById(rootView, id);
            if (exoFullscreen == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_minimal_controls;
            LinearLayout exoMinimalControls = ViewBindings.findChildViewById(rootView, id);
            if (exoMinimalControls == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_minimal_fullscreen;
            ImageButton exoMinimalFullscreen = ViewBindings.findChildViewById(rootView, id);
            if (exoMinimalFullscreen == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_next;
            ImageButton exoNext = ViewBindings.findChildViewById(rootView, id);
            if (exoNext == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_overflow_hide;
            ImageButton exoOverflowHide = ViewBindings.findChildViewById(rootView, id);
            if (exoOverflowHide == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_overflow_show;
            ImageButton exoOverflowShow = ViewBindings.findChildViewById(rootView, id);
            if (exoOverflowShow == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_play_pause;
            ImageButton exoPlayPause = ViewBindings.findChildViewById(rootView, id);
            if (exoPlayPause == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_position;
            TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
            if (exoPosition == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_prev;
            ImageButton exoPrev = ViewBindings.findChildViewById(rootView, id);
            if (exoPrev == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_progress_placeholder;
            View exoProgressPlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (exoProgressPlaceholder == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_repeat_toggle;
            ImageButton exoRepeatToggle = ViewBindings.findChildViewById(rootView, id);
            if (exoRepeatToggle == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_settings;
            ImageButton exoSettings = ViewBindings.findChildViewById(rootView, id);
            if (exoSettings == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_shuffle;
            ImageButton exoShuffle = ViewBindings.findChildViewById(rootView, id);
            if (exoShuffle == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_subtitle;
            ImageButton exoSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (exoSubtitle == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_time;
            LinearLayout exoTime = ViewBindings.findChildViewById(rootView, id);
            if (exoTime == null) {
                break missingId;
            }

            id = com.google.android.exoplayer2.R.id.exo_vr;
            ImageButton exoVr = ViewBindings.findChildViewById(rootView, id);
            if (exoVr == null) {
                break missingId;
            }

            // Reached only when all 23 lookups succeeded. The argument order must match the
            // constructor's parameter order exactly.
            return new VideoPlayerControlViewBinding(rootView, exoBasicControls, exoBottomBar, exoCenterControls,
                    exoControlsBackground, exoDuration, exoExtraControls, exoExtraControlsScrollView, exoFullscreen,
                    exoMinimalControls, exoMinimalFullscreen, exoNext, exoOverflowHide, exoOverflowShow, exoPlayPause,
                    exoPosition, exoPrev, exoProgressPlaceholder, exoRepeatToggle, exoSettings, exoShuffle,
                    exoSubtitle, exoTime, exoVr);
        }
        // Example: if exo_duration is absent while the four earlier lookups succeed, id still
        // holds exo_duration here, and getResourceName turns it into its package:type/entry name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as an unchecked exception, so callers get no compile-time prompt to handle it. A
        // layout lacking any required ID fails here at bind time rather than later when a field is
        // used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
