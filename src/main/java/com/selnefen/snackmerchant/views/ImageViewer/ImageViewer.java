/*
 * A full-screen popup that pages horizontally through ImageBean entries, with previous/next
 * buttons, an "n / total" label, and a tap that toggles the top and bottom bars. Call setData, and
 * optionally setPosition, before show(). show() builds a fresh ImageAdapter, then displays the
 * popup over the activity with a translucent mask window beneath it. mPosition is the current
 * page; buttons, scroll-idle events and setPosition all route through updatePosition, which
 * refreshes the controls and has the adapter fill the new page. Long press offers saving to the
 * gallery, and dismiss() undoes the status bar, mask and player.
 */
package com.selnefen.snackmerchant.views.ImageViewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.util.StringTool;
import com.selnefen.snackmerchant.util.images.ImageSave;
import com.selnefen.snackmerchant.views.ActionSheetView;
import com.selnefen.snackmerchant.views.ProgressHUD;

import java.util.List;

/**
 * 采用RecyclerView列表形式实现图片分页的Viewer
 */
public class ImageViewer extends PopupWindow {
    /**
     * Must be an Activity, because the popup anchors to its decor view and toggles fullscreen on
     * its window.
     */
    private final Activity context;
    private final View topView, bottomView;
    private final TextView positionTV;
    private final ImageButton nextBtn, previousBtn;
    private final RecyclerView mRecyclerView;
    private View maskView;
    protected WindowManager windowManager;
    private int mPosition = 0;
    /**
     * The list set by setData; the buttons, updatePosition and show() all read it, so it must be
     * set before show().
     */
    private List<ImageBean> mList;
    private ImageAdapter imageAdapter;

    /**
     * Starts true to match the bars being made visible in show().
     */
    private boolean controllerShow = true;

    public interface OnItemClickListener {
        void onClick(int position);
        void onLongClick(int position);
    }

    private final OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onClick(int position) {
            setControllerShow(!controllerShow);
        }

        @Override
        public void onLongClick(int position) {
            ActionSheetView actionSheetView = new ActionSheetView(context);
            actionSheetView.addDefaultAction("保存到相册", item -> {
                // A bitmap entry is saved directly with a null callback, so no HUD feedback
                // follows it.
                ImageBean bean = mList.get(position);
                if (bean.getImage() != null) {
                    ImageSave.saveFromBitmap(bean.getImage(), null);
                    return;
                }
                String uri = bean.getUrl();
                // Only URLs accepted by StringTool.checkIsHttp are downloaded and saved; the
                // progress HUD is then replaced by success or by the error message, and any other
                // URL reports failure.
                if (StringTool.checkIsHttp(uri)) {
                    ProgressHUD.showProgress(context, "保存中...");
                    ImageSave.saveMedia(uri, new ImageSave.Result<String>() {
                        @Override
                        public void success(String r) {
                            ProgressHUD.showSuccess(context, "保存成功");
                        }

                        @Override
                        public void failure(String msg) {
                            ProgressHUD.showError(context, msg);
                        }
                    });
                } else {
                    ProgressHUD.showError(context, "保存失败");
                }
            });
            actionSheetView.show();
        }
    };

    public ImageViewer(Activity context) {
        this.context = context;
        // Sets the popup's window type before it is ever shown, so it layers above the mask panel
        // added in addMaskView.
        initType();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        View view = LayoutInflater.from(context).inflate(R.layout.view_image_viewer, null);
        topView = view.findViewById(R.id.ly_top);
        // Setting any click listener, even null, makes the bar clickable, so touches on it are
        // consumed by the bar itself.
        topView.setOnClickListener(null);
        bottomView = view.findViewById(R.id.ly_bottom);
        bottomView.setOnClickListener(null);
        positionTV = view.findViewById(R.id.tv_position);
        nextBtn = view.findViewById(R.id.btn_next);
        nextBtn.setOnClickListener(v -> {
            // Moves only while a next page exists; for example, with 5 items and mPosition 4
            // nothing happens.
            if (mPosition < mList.size() - 1) {
                setRecyclerViewItemPosition(mPosition + 1);
            }
        });
        previousBtn = view.findViewById(R.id.btn_previous);
        previousBtn.setOnClickListener(v -> {
            if (mPosition > 0) {
                setRecyclerViewItemPosition(mPosition - 1);
            }
        });
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        // 横向滑动
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // After snapping settles, a single page fills the view, so the last visible item
                // is the current page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null)
                        updatePosition(layoutManager.findLastVisibleItemPosition());
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Fullscreen with clipping disabled lets the popup cover the status bar area, and
        // focusable lets the back key reach and dismiss it.
        setOutsideTouchable(true);
        setClippingEnabled(false);
        setFocusable(true);
        setContentView(view);
    }

    public ImageViewer setData(List<ImageBean> beans) {
        mList = beans;
        return this;
    }

    /**
     * Before showing, only mPosition is stored for show() to use; while showing, the list scrolls
     * there.
     */
    public ImageViewer setPosition(int position) {
        if (mPosition == position)
            return this;
        if (isShowing())
            setRecyclerViewItemPosition(position);
        else
            mPosition = position;
        return this;
    }

    public void show() {
        // A new adapter is built on each show, because dismiss() releases the previous adapter's
        // player.
        imageAdapter = new ImageAdapter(context, mList, mPosition);
        imageAdapter.setOnItemClickListener(itemClickListener);
        mRecyclerView.setAdapter(imageAdapter);

        // mPosition already equals the target here, so updatePosition skips onShowPosition; the
        // first page is filled by the adapter's bind through initPosition instead.
        setRecyclerViewItemPosition(mPosition);
        topView.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);

        showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The mask is added under the parent's window token before the popup is shown, so it
        // appears beneath the popup.
        IBinder windowToken = parent.getWindowToken();
        addMaskView(windowToken);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor) {
        IBinder windowToken = anchor.getWindowToken();
        addMaskView(windowToken);
        super.showAsDropDown(anchor);
    }

    /**
     * Refreshes the buttons and the label; for example, position 0 of 5 disables previous, enables
     * next and shows "1 / 5". The adapter is asked to fill the page only when the position
     * changed, so repeated idle events do not reload the same media.
     */
    private void updatePosition(int position) {
        previousBtn.setEnabled(position > 0);
        previousBtn.setClickable(position > 0);
        boolean next = position < mList.size() - 1;
        nextBtn.setEnabled(next);
        nextBtn.setClickable(next);
        positionTV.setText(String.format("%s / %s", position + 1, mList.size()));
        if (imageAdapter != null && mPosition != position) {
            imageAdapter.onShowPosition(position);
        }
        mPosition = position;
    }

    private void setRecyclerViewItemPosition(int position) {
        // Clamps into range; for example, with 5 items, -1 becomes 0 and 7 becomes 4.
        if (position < 0) position = 0;
        else if (position > mList.size() - 1) position = mList.size() - 1;
        mRecyclerView.smoothScrollToPosition(position);
        // Runs right away, before the scroll ends; the idle event that follows reports the same
        // page and is ignored.
        updatePosition(position);
    }

    /**
     * Showing clears fullscreen and fades the bars in over 500 ms. Hiding enters fullscreen and
     * fades them out, setting them to GONE only when the animation ends, so they stay visible
     * during the fade.
     */
    private void setControllerShow(boolean show) {
        controllerShow = show;
        if (show) {
            showStatusBar(context);
            AlphaAnimation a = new AlphaAnimation(0f, 1f);
            a.setDuration(500);
            topView.startAnimation(a);
            bottomView.startAnimation(a);
            topView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);//显示
        } else {
            hideStatusBar(context);
            AlphaAnimation a = new AlphaAnimation(1f, 0f);
            a.setDuration(500);
            topView.startAnimation(a);
            bottomView.startAnimation(a);//消失
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    topView.setVisibility(View.GONE);
                    bottomView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    @Override
    public void dismiss() {
        // Undoes what showing changed: restores the status bar, removes the mask window and frees
        // the video player before the popup closes.
        showStatusBar(context);
        removeMaskView();
        imageAdapter.release();
        super.dismiss();
    }

    private void addMaskView(IBinder windowToken) {
        // A panel window attached to the parent's token. FLAG_NOT_FOCUSABLE leaves key focus with
        // the popup, -1 means MATCH_PARENT, and the toast animation fades the mask in and out.
        WindowManager.LayoutParams maskParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        maskParams.width = -1;
        maskParams.height = -1;
        maskParams.format = PixelFormat.TRANSLUCENT;
        maskParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        maskParams.token = windowToken;
        maskParams.windowAnimations = android.R.style.Animation_Toast;

        maskView = new View(context);
        // Semi-transparent black (alpha 0x7F), which dims the activity behind the viewer.
        maskView.setBackgroundColor(0x7F000000);
        maskView.setFitsSystemWindows(false);
        windowManager.addView(maskView, maskParams);
    }

    private void removeMaskView() {
        if (maskView != null) {
            // Removed synchronously and cleared, so a repeated dismiss skips it.
            windowManager.removeViewImmediate(maskView);
            maskView = null;
        }
    }

    private void initType() {
        setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
    }

    private void hideStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        final Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // FLAG_FULLSCREEN on the activity window hides the status bar; showStatusBar clears the
        // same flag.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void showStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        final Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
