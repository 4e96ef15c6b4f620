/*
 * Resizes the activity's content view when the soft keyboard opens or closes, and swaps its width
 * and height on a rotation, by checking the window's visible frame on every global layout. solve()
 * must be called after the content view is set, since it reads the first child of
 * android.R.id.content and keeps that child's layout params. The fields carry state across layout
 * passes: the first pass records the initial visible size and the baseline height, and later
 * passes compare against that baseline and update it.
 */
package com.selnefen.snackmerchant.util;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

@SuppressWarnings("FieldCanBeLocal")
public class KeyBoardWorkaround {

    private final String TAG = "KeyBoardWorkaround";

    private View rootView;//activity的根视图

    /**
     * 0 means no layout pass has been measured yet.
     */
    private int rootViewVisibleHeight;//纪录根视图的显示高度
    private int statusBarHeight;
    private int initWidth;
    private int initHeight;
    private boolean hasInit = false;
    private boolean hasRotate = false;

    private FrameLayout.LayoutParams frameLayoutParams;

    public void solve(Activity activity) {

        rootView = activity.getWindow().getDecorView();
        // Looks up the platform's status bar height dimension by name, in pixels.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        //根据资源ID获取响应的尺寸值
        statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);

        FrameLayout content = activity.findViewById(android.R.id.content);
        final View mChildOfContent = content.getChildAt(0);

        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        //监听布局变化
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                //监听键盘弹出
                Rect r = new Rect();
                //获取当前窗口可用的显示部分
                rootView.getWindowVisibleDisplayFrame(r);
                //获取可视区域的高度
                int statusBarHeight = r.height();
                Log.e(TAG, "visibleHeight =  " +  statusBarHeight);

                Log.e(TAG, "visibleWidth =  " +  r.width());

                if (!hasInit) {
                    initHeight = r.height();
                    initWidth = r.width();
                    hasInit = !hasInit;
                }
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = statusBarHeight;
                    return;
                }
                if (rootViewVisibleHeight == statusBarHeight) {
                    return;
                }
                // A visible height equal to the initial width is taken as a rotation, so the child
                // gets the initial size with width and height swapped. The next layout with a
                // different height restores the initial size via hasRotate.
                if (statusBarHeight == initWidth) {
                    rootViewVisibleHeight = statusBarHeight;
                    frameLayoutParams.height = initWidth;

                    frameLayoutParams.width = initHeight;

                    mChildOfContent.requestLayout();
                    hasRotate = true;
                    return;
                }
                if (hasRotate) {
                    rootViewVisibleHeight = statusBarHeight;
                    frameLayoutParams.height = initHeight;

                    frameLayoutParams.width = initWidth;
                    mChildOfContent.requestLayout();
                    hasRotate = false;
                    return;
                }

                // The 200 px margin separates keyboard changes from small frame shifts. Example: a
                // baseline of 1800 and a new visible height of 1000 differ by 800, so the child
                // height becomes 1000 plus the status bar height, and a later return to 1800
                // restores initHeight. Changes of 200 or less leave the baseline untouched.
                if (rootViewVisibleHeight - statusBarHeight > 200) {
                    //显示键盘时
                    frameLayoutParams.height = statusBarHeight + KeyBoardWorkaround.this.statusBarHeight;
                    mChildOfContent.requestLayout();
                    rootViewVisibleHeight = statusBarHeight;
                } else if (statusBarHeight - rootViewVisibleHeight > 200) {
                    //隐藏键盘的时候
                    frameLayoutParams.height = initHeight;
                    mChildOfContent.requestLayout();
                    rootViewVisibleHeight = statusBarHeight;
                }
            }
        });
    }

}
