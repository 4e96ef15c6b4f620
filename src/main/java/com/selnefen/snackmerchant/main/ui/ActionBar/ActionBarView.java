/*
 * Builds an action bar from a back button, a title area and left and right containers of
 * ActionBarItem views, all inflated from a layout into this LinearLayout. The constructor reads
 * styled attributes for the title text, title color, back-button visibility and tint. Child views
 * are looked up by id on first use and then cached. Setting an item array clears the matching
 * container and builds one view per non-null item. setTintColor recolors the items held at that
 * moment and the back button.
 */
package com.selnefen.snackmerchant.main.ui.ActionBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnefen.snackmerchant.R;

public class ActionBarView extends LinearLayout {

    /**
     * Root returned by inflate with this as parent, which is this view itself; every id lookup
     * goes through it.
     */
    private final View contentView;
    private ImageView backgroundView;
    private ImageButton actionBarBackButton;
    private LinearLayout leftBarContent;
    private LinearLayout rightBarContent;
    private TextView actionTitleView;
    private RelativeLayout titleViewContent;
    private ActionBarItem[] leftBarItems;
    private ActionBarItem[] rightBarItems;
    private View customTitleView;

    public ActionBarView(Context context) {
        this(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = LayoutInflater.from(context).inflate(R.layout.action_bar_base, this);

        // Styleable indexes used below: 0 is back hidden (default false), 1 is tint (default
        // black), 2 is title text, 3 is title color (default black).
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ActionBarView);

        getActionTitleView().setText(array.getString(2));
        getActionTitleView().setTextColor(array.getColor(3, Color.BLACK));

        setBackItemHidden(array.getBoolean(0, false));
        // The item arrays are still null here, so this call only tints the back button.
        setTintColor(array.getColor(1, Color.BLACK));
        //回收TypedArray对象
        array.recycle();
    }

    public void setTitle(CharSequence title) {
        getActionTitleView().setText(title);
    }

    public void setTitle(int resource) {
        getActionTitleView().setText(resource);
    }

    public void setTitleColor(int color) {
        getActionTitleView().setTextColor(color);
    }

    /**
     * Items set after this call are not retinted; each keeps its own tintColor, which is black by
     * default.
     */
    public void setTintColor(int tintColor) {
        if (getLeftBarItems() != null) {
            for (ActionBarItem barItem : getLeftBarItems()) {
                if (barItem != null) barItem.setTintColor(tintColor);
            }
        }
        if (getRightBarItems() != null) {
            for (ActionBarItem barItem : getRightBarItems()) {
                if (barItem != null) barItem.setTintColor(tintColor);
            }
        }
        getBackButton().setColorFilter(tintColor);
    }

    /**
     * Looks the view up on the first call and caches it; the other view getters below follow the
     * same pattern.
     */
    public ImageView getBackgroundView() {
        if (backgroundView == null) {
            backgroundView = contentView.findViewById(R.id.backgroundView);
        }
        return backgroundView;
    }

    public ImageButton getBackButton() {
        if (actionBarBackButton == null) {
            actionBarBackButton = contentView.findViewById(R.id.action_bar_back);
        }
        return actionBarBackButton;
    }

    public void setBackItemHidden(boolean hidden) {
        if (hidden) {
            getBackButton().setVisibility(GONE);
        } else {
            getBackButton().setVisibility(VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the container's space in the layout, unlike the GONE used when the array is
     * empty.
     */
    public void setRightItemsHidden(boolean hidden) {
        if (hidden) {
            getRightBarContent().setVisibility(INVISIBLE);
        } else {
            getRightBarContent().setVisibility(VISIBLE);
        }
    }

    /**
     * null clears the left side; otherwise the item is wrapped in a one-element array.
     */
    public void setLeftBarItem(ActionBarItem item) {
        setLeftBarItems(item == null ? null : new ActionBarItem[]{item});
    }

    public ActionBarItem getLeftBarItem() {
        if (leftBarItems == null || leftBarItems.length == 0) {
            return null;
        }
        return leftBarItems[0];
    }

    /**
     * The array is kept by reference for setTintColor and the getters. Passing the same items
     * again works because removeAllViews detaches their old views and build() returns those same
     * views.
     */
    public void setLeftBarItems(ActionBarItem[] items) {
        this.leftBarItems = items;
        getLeftBarContent().removeAllViews();
        if (items == null || items.length == 0) {
            getLeftBarContent().setVisibility(GONE);
        } else {
            getLeftBarContent().setVisibility(VISIBLE);
            addActionBarItemView(items, getLeftBarContent());
        }
    }

    public ActionBarItem[] getLeftBarItems() {
        return leftBarItems;
    }

    public void setRightBarItem(ActionBarItem item) {
        setRightBarItems(item == null ? null : new ActionBarItem[]{item});
    }

    public ActionBarItem getRightBarItem() {
        if (rightBarItems == null || rightBarItems.length == 0) {
            return null;
        }
        return rightBarItems[0];
    }

    public void setRightBarItems(ActionBarItem[] items) {
        this.rightBarItems = items;
        getRightBarContent().removeAllViews();
        if (items == null || items.length == 0) {
            getRightBarContent().setVisibility(GONE);
        } else {
            getRightBarContent().setVisibility(VISIBLE);
            addActionBarItemView(items, getRightBarContent());
        }
    }

    public ActionBarItem[] getRightBarItems() {
        return rightBarItems;
    }

    public TextView getActionTitleView() {
        if (actionTitleView == null) {
            actionTitleView = contentView.findViewById(R.id.tv_title);
        }
        return actionTitleView;
    }

    /**
     * Returns the view now shown in the title area: the default title TextView for null, otherwise
     * the given view. Any earlier custom view is removed first. The given view is detached from
     * any other parent, because a view can have only one parent.
     */
    public View setTitleView(View titleView) {
        if (getTitleView() != null) {
            getTitleViewContent().removeView(getTitleView());
        }
        this.customTitleView = titleView;
        if (titleView == null) {
            getActionTitleView().setVisibility(VISIBLE);
            return getActionTitleView();
        } else {
            getActionTitleView().setVisibility(GONE);
            if (titleView.getLayoutParams() == null) {
                // Full-width params with 7-pixel side margins, applied only when the caller set
                // none.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = 7;
                layoutParams.rightMargin = 7;
                titleView.setLayoutParams(layoutParams);
            }
            if (titleView.getParent() != null) {
                ((ViewGroup) titleView.getParent()).removeView(titleView);
            }
            getTitleViewContent().addView(titleView);
            if (titleView instanceof TextView) {
                // A TextView replaces the cached title view, so setTitle and setTitleColor then
                // write to it.
                actionTitleView = (TextView) titleView;
            }
            return titleView;
        }
    }

    /**
     * Falls back to the default title TextView when no custom view is set.
     */
    public View getTitleView() {
        return customTitleView == null ? getActionTitleView() : customTitleView;
    }

    private RelativeLayout getTitleViewContent() {
        if (titleViewContent == null) {
            titleViewContent = contentView.findViewById(R.id.titleView_content);
        }
        return titleViewContent;
    }

    private LinearLayout getLeftBarContent() {
        if (leftBarContent == null) {
            leftBarContent = contentView.findViewById(R.id.action_bar_left);
        }
        return leftBarContent;
    }

    private LinearLayout getRightBarContent() {
        if (rightBarContent == null) {
            rightBarContent = contentView.findViewById(R.id.action_bar_right);
        }
        return rightBarContent;
    }

    /**
     * Null entries are skipped, and build() throws for an item with no content source.
     */
    private void addActionBarItemView(ActionBarItem[] items, LinearLayout content) {
        for (ActionBarItem item : items) {
            if (item != null) {
                View view = item.build(getContext());
                content.addView(view);
            }
        }
    }
}
