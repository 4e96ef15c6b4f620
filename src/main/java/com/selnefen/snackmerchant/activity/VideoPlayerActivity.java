/*
 * Full-screen video player for a URL passed under URL_Key through Navigation. onCreate parses the
 * URL, wires the close button to the player controls, builds an ExoPlayer that shows a spinner
 * while buffering and alerts on errors, then starts playback and attaches the player to the view.
 * onDestroy stops and releases the player if one was created.
 */
package com.selnefen.snackmerchant.activity;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.selnefen.snackmerchant.MyApplication;
import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.main.AppRootActivity;
import com.selnefen.snackmerchant.util.Navigation;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

public class VideoPlayerActivity extends AppRootActivity {

    /**
     * Extra key that callers must set to the video address.
     */
    public static final String URL_Key = "url";

    private ExoPlayer player;

    private ProgressBar loadingView;
    private ImageButton closeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        setActionBarHidden(true);

        Uri uri;
        // Any exception from reading or parsing the URL is reported and shown, and onCreate
        // returns before views and player are set up, so player stays null.
        try {
            Navigation.Result result = new Navigation.Result(getIntent());
            uri = Uri.parse(result.getString(URL_Key));
        } catch (Exception e) {
            MyApplication.reportException(e);
            showErrorAlert("播放失败", e.getMessage());
            return;
        }

        loadingView = findViewById(R.id.loadingView);
        closeBtn = findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(v -> finish());

        StyledPlayerView video_view = findViewById(R.id.video_view);
        // The close button shows and hides together with the playback controls.
        video_view.setControllerVisibilityListener((StyledPlayerView.ControllerVisibilityListener) visibility -> {
            closeBtn.setVisibility(visibility);
        });

        player = new ExoPlayer.Builder(getApplicationContext()).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                showErrorAlert("播放失败", error.getMessage());
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);
                // The spinner shows only in the buffering state; idle, ready and ended all hide
                // it.
                if (playbackState == Player.STATE_BUFFERING) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

        MediaItem mediaItem = MediaItem.fromUri(uri);
        player.setMediaItem(mediaItem);
        player.setPlayWhenReady(true);
        // prepare begins loading the media; with play-when-ready set, playback starts once enough
        // is buffered.
        player.prepare();
        player.play();

        video_view.setPlayer(player);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned early after a bad URL.
        if (player != null) {
            player.stop();
            player.release();
        }
    }
}
