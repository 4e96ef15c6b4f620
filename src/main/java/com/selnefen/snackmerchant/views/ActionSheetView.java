/*
 * Builds and shows a bottom sheet of tappable action rows, with an optional header and a cancel
 * button. Callers chain the setters and add methods to fill in the title, the message and an
 * ordered list of Item objects, then call show(). show() copies that state into the inflated
 * layout, rebuilds one TextView per item and opens a BottomSheetDialog. Tapping a row closes the
 * sheet and then runs that item's listener; the cancel button runs the cancel listener and then
 * closes the sheet. Items added after show() appear only on the next show().
 */
package com.selnefen.snackmerchant.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.selnefen.snackmerchant.MyApplication;
import com.selnefen.snackmerchant.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActionSheetView {
    private final Activity context;
    /**
     * Rows are drawn in insertion order, and the list is read only when show() runs.
     */
    private final List<Item> actions = new ArrayList<>();
    private final View sheetView;
    private final BottomSheetDialog bottomSheetDialog;
    private String title;
    private String message;
    private OnCancelListener cancelListener;

    public ActionSheetView(Activity context) {
        this.context = context;

        // The content view is inflated once here and reused by every show(), so per-show state
        // such as the rows must be rebuilt there.
        sheetView = View.inflate(context, R.layout.view_actionsheet_content, null);
        sheetView.findViewById(R.id.tv_cancel).setOnClickListener((view) -> dismissByCancel());

        bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(sheetView);
    }

    public ActionSheetView setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ActionSheetView setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getMessage() {
        return message;
    }

    /**
     * 添加一个actionItem
     * @param title item的标题
     * @param onItemClickListener item的onclick事件
     */
    public ActionSheetView addDefaultAction(CharSequence title, OnItemClickListener onItemClickListener) {
        Item i = new Item();
        i.setTitle(title);
        i.setOnItemClickListener(onItemClickListener);

        return addActionItem(i);
    }

    /**
     * Same as a default action, except the row text is drawn in Color.RED instead of the Item
     * default of black.
     */
    public ActionSheetView addDestructiveAction(CharSequence title, OnItemClickListener onItemClickListener) {
        Item i = new Item();
        i.setTitle(title);
        i.setOnItemClickListener(onItemClickListener);
        i.setTitleColor(Color.RED);

        return addActionItem(i);
    }

    public ActionSheetView addActionItem(Item item) {
        actions.add(item);
        return this;
    }

    /**
     * Replaces the current items rather than appending, and keeps the array's order.
     */
    public ActionSheetView setActionItems(Item[] items) {
        actions.clear();
        Collections.addAll(actions, items);
        return this;
    }

    public ActionSheetView setOnCancelListener(OnCancelListener onCancelListener) {
        cancelListener = onCancelListener;
        return this;
    }

    /**
     * 显示ActionSheet
     */
    public void show() {
        // The header block is shown when either text is non-empty; each text view inside it is
        // then made visible only when its own string is non-empty.
        boolean hasTitle = (title != null && !title.isEmpty()) || (message != null && !message.isEmpty());
        if (hasTitle) {
            sheetView.findViewById(R.id.layout_title_content).setVisibility(View.VISIBLE);

            TextView titleView = sheetView.findViewById(R.id.tv_title);
            if (title != null && !title.isEmpty()) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
            TextView messageView = sheetView.findViewById(R.id.tv_message);
            if (message != null && !message.isEmpty()) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }
        }

        // Rows from an earlier show() are cleared, so showing one instance again lists each item once.
        LinearLayout content = sheetView.findViewById(R.id.sheet_content);
        content.removeAllViews();
        //创建item的layout params
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.bottomMargin = 1;//間隔是1px
        // Row height is 44 times MyApplication.getScale(), rounded up; for example, a scale of
        // 2.75 gives ceil(121.0) = 121 px.
        int height = (int)Math.ceil(44 * MyApplication.getScale());
        for (Item item : actions) {
            TextView tv = new TextView(context);
            tv.setHeight(height);
            tv.setTextSize(17);
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv.setBackgroundResource(R.drawable.sheetview_btn_bg);
            tv.setGravity(Gravity.CENTER);
            tv.setText(item.title);
            tv.setTextColor(item.getTitleColor());
            tv.setOnClickListener((view) -> {
                // The sheet is dismissed before the item's listener runs, so the listener runs
                // while this sheet is already closing.
                dismiss();

                if (item.getOnItemClickListener() != null) {
                    // 执行item的onclick接口
                    item.getOnItemClickListener().onItemClick(item);
                }
            });

            content.addView(tv, params);
        }

        //计算scrollview的合适的高度
        int maxHeight = MyApplication.getScreenSize().getHeight() - (int)Math.ceil((200 * MyApplication.getScale()));
        if (height * actions.size() > maxHeight) {
            NestedScrollView scrollView = sheetView.findViewById(R.id.scroll_view);
            ViewGroup.LayoutParams scrollParams = scrollView.getLayoutParams();
            scrollParams.height = maxHeight;
            scrollView.setLayoutParams(scrollParams);
        }

        bottomSheetDialog.show();
    }

    /**
     * Reached only from the cancel button: the listener runs first, then the sheet is closed.
     */
    private void dismissByCancel() {
        if (cancelListener != null) {
            cancelListener.onCancel();
        }

        dismiss();
    }

    public void dismiss() {
        bottomSheetDialog.dismiss();
    }

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public static class Item {
        CharSequence title;
        OnItemClickListener onItemClickListener;
        /**
         * Rows use black text unless another color is set.
         */
        int titleColor = Color.BLACK;

        public Item setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public CharSequence getTitle() {
            return title;
        }

        /**
         * Because this is private, outside callers can attach listeners only through
         * addDefaultAction or addDestructiveAction.
         */
        private Item setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public OnItemClickListener getOnItemClickListener() {
            return onItemClickListener;
        }

        public Item setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public int getTitleColor() {
            return titleColor;
        }
    }
}
