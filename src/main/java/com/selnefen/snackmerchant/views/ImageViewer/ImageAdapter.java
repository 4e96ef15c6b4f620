/*
 * Shows a list of ImageBean entries as horizontally snapping pages, where each page shows either a
 * zoomable image or a video. A single ExoPlayer is built in the constructor and shared by every
 * page. onBindViewHolder stores each holder on its bean, and onShowPosition later reads that
 * holder back to fill the page. Only initPosition is filled during binding; the owner must call
 * onShowPosition when the page changes, and call release() when finished.
 */
package com.selnefen.snackmerchant.views.ImageViewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.views.ProgressHUD;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 采用RecyclerView加载图片列表的Adapter
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.VH> {
    /**
     * Replaced by the caller's list when one is given, so the adapter and its caller work on the
     * same list object.
     */
    private List<ImageBean> mList = new ArrayList<>();
    private final Context context;
    /**
     * Shared by all pages: showing another video swaps the media item, so only one video plays at
     * a time. Set to null by release().
     */
    private ExoPlayer player;
    /**
     * The only position that onBindViewHolder fills by itself; every other page waits for an
     * onShowPosition call.
     */
    private final int initPosition;

    public ImageAdapter(Context context, List<ImageBean> list, int initPosition) {
        this.initPosition = initPosition;
        if (list != null)
            this.mList = list;
        this.context = context;
        ExoPlayer player = new ExoPlayer.Builder(context).build();
        // With play-when-ready set, the video starts as soon as prepare() has buffered enough,
        // with no separate play() call.
        player.setPlayWhenReady(true);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                ProgressHUD.showError(context, "播放失败:" + error.getMessage());
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // The HUD follows the buffering state: it is shown while buffering and dismissed
                // on every other state (idle, ready, ended).
                Player.Listener.super.onPlaybackStateChanged(playbackState);
                if (playbackState == Player.STATE_BUFFERING) {
                    ProgressHUD.showProgress(context, "加载中");
                } else {
                    ProgressHUD.dismiss();
                }
            }
        });
        this.player = player;
    }


    /**
     * Each page layout holds both an image view and a video view; onShowPosition makes one visible
     * and hides the other.
     */
    public static class VH extends RecyclerView.ViewHolder {
        private final ImageView mImg;
        private final StyledPlayerView videoView;

        public VH(View itemView) {
            super(itemView);
            itemView.setLongClickable(true);
            mImg = itemView.findViewById(R.id.MyZoomImageView);
            videoView = itemView.findViewById(R.id.video_view);
            // The playback controls stay hidden when playback starts and appear only on user
            // interaction.
            videoView.setControllerAutoShow(false);
        }

        public ImageView getImageView() {
            return mImg;
        }

        public StyledPlayerView getVideoView() {
            return videoView;
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.item_image_viewer, parent, false);
        return new VH(itemView);
    }

    /**
     * Fills the page at position from its bean. A video page hides the image, moves the shared
     * player onto this view and prepares the URL. An image page stops the player, so the previous
     * video goes quiet, then loads the URL with Glide or falls back to the bitmap.
     */
    public void onShowPosition(int position) {
        ImageBean bean = mList.get(position);
        if (bean == null) {
            return;
        }
        VH viewHolder = bean.getViewHolder();
        // There is no holder until the bean has been bound, so a page that has never been laid out
        // is skipped.
        if (viewHolder == null) {
            return;
        }
        ImageView imageView = viewHolder.getImageView();
        StyledPlayerView videoView = viewHolder.getVideoView();
        if (bean.isVideo()) {
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setPlayer(player);
            MediaItem mediaItem = MediaItem.fromUri(bean.getUrl());
            player.setMediaItem(mediaItem);
            player.prepare();
            videoView.hideController();
        } else {
            player.stop();
            imageView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            if (bean.getUrl() != null) {
                // RESOURCE makes Glide cache the decoded image on disk rather than the original
                // download.
                Glide.with(context).load(bean.getUrl()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(imageView);
            } else {
                imageView.setImageBitmap(bean.getImage());
            }
        }
    }

    /**
     * Read during binding, so it has to be set before the adapter is attached; holders bound while
     * it is null get no click handlers.
     */
    private ImageViewer.OnItemClickListener onItemClickListener;

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Records the holder on the bean so that onShowPosition can reach this page's views later.
        mList.get(position).setViewHolder(holder);
        ImageView imageView = holder.getImageView();
        StyledPlayerView videoView = holder.getVideoView();
        if (onItemClickListener != null) {
            // The position is read when the click happens, not when the holder is bound, so a
            // recycled holder reports its current page.
            videoView.setOnClickListener(v -> onItemClickListener.onClick(holder.getBindingAdapterPosition()));
            videoView.setOnLongClickListener(v -> {
                onItemClickListener.onLongClick(holder.getBindingAdapterPosition());
                // Returning true consumes the long click, so no click follows it on release.
                return true;
            });
            imageView.setOnClickListener(v -> onItemClickListener.onClick(holder.getBindingAdapterPosition()));
            imageView.setOnLongClickListener(v -> {
                onItemClickListener.onLongClick(holder.getBindingAdapterPosition());
                return true;
            });
        }
        if (position == initPosition) {
            onShowPosition(position);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // 按页吸附滚动
        PagerSnapHelper mPagerSnapHelper = new PagerSnapHelper();
        mPagerSnapHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Frees the shared player and clears it, so a second call does nothing.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void setOnItemClickListener(ImageViewer.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
