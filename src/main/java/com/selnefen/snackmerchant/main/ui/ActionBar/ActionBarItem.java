/*
 * Describes one clickable action-bar entry and turns it into an Android view on demand. Each
 * constructor takes one content source: a title, a drawable, a bitmap, a resource id or a ready
 * view. build(Context) creates the matching TextView or ImageButton, stores it as contentView and
 * sends clicks to the item's OnClickListener. Setters store their value and, once contentView
 * exists, also push the change to that view, so they work both before and after build. The static
 * factories return items that wrap a pre-styled Button of fixed size.
 */
package com.selnefen.snackmerchant.main.ui.ActionBar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnefen.snackmerchant.MyApplication;
import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.util.images.ImageLoader;

public class ActionBarItem {
    private static final String TAG = "ActionBarItem";
    /**
     * Scale factor read once when the class loads; getButtonItem and getItemWidth multiply their
     * unit sizes by it to get pixel sizes.
     */
    private static final float scale = MyApplication.getScale();
    private final OnClickListener listener;
    private View contentView;
    private CharSequence title;
    private Drawable drawable;
    private Bitmap bitmap;
    private String imageUrl;
    /**
     * Resource id of the image; 0 means none, and build() tests for that.
     */
    private int image = 0;
    private boolean enabled = true;
    private int tintColor = Color.BLACK;
    /**
     * Left and right margin for the default layout params that build() creates; it is ignored when
     * the content view already has layout params.
     */
    private int margin = 5;

    public int getTintColor() {
        return tintColor;
    }

    /**
     * Requested image-button width before scaling; getItemWidth raises anything below 32 to 32.
     */
    private int width = 0;

    public ActionBarItem(CharSequence title, OnClickListener listener) {
        this.title = title;
        this.listener = listener;
    }

    public ActionBarItem(Drawable drawable, OnClickListener listener) {
        this.drawable = drawable;
        this.listener = listener;
    }

    public ActionBarItem(Bitmap bitmap, OnClickListener listener) {
        this.bitmap = bitmap;
        this.listener = listener;
    }

    public ActionBarItem(int image, OnClickListener listener) {
        this.image = image;
        this.listener = listener;
    }

    public ActionBarItem(View view, OnClickListener listener) {
        this.contentView = view;
        this.listener = listener;
    }

    public static ActionBarItem getDoneButtonItem(Context context, OnClickListener listener) {
        return getButtonItem(context, "完成", listener);
    }

    public static ActionBarItem getSubmitButtonItem(Context context, OnClickListener listener) {
        return getButtonItem(context, "提交", listener);
    }

    /**
     * Width grows with text length: two characters give scale * (2*16 + 20) = 52*scale pixels, and
     * height is 26*scale. Because the button already carries these layout params, build() keeps
     * them and the margin field has no effect on it.
     */
    private static ActionBarItem getButtonItem(Context context, CharSequence text, OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (scale * (button.getText().length() * 16 + 20)),(int)( scale * 26));
        layoutParams.leftMargin = 2;
        layoutParams.rightMargin = 2;
        button.setPadding(0, 0, 0, 0);
        button.setLayoutParams(layoutParams);
        button.setBackground(context.getDrawable(R.drawable.btn_me_charge));

        return new ActionBarItem(button, listener);
    }

    /**
     * Stores the color for a later build() and, if the view exists, recolors it now. A Button is a
     * TextView, so factory buttons get the color state list too; other custom views only keep the
     * field.
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        View view = getContentView();
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // ColorStateList uses the first state that matches: an enabled view shows the tint,
            // and a disabled view in a focused window shows gray.
            int[] colors = {tintColor, Color.GRAY};
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_window_focused},
            };
            ColorStateList colorStateList = new ColorStateList(states, colors);
            textView.setTextColor(colorStateList);
        } else if (view instanceof ImageButton) {
            ImageButton imageButton = (ImageButton) view;
            imageButton.setColorFilter(tintColor);
        }
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    /**
     * A repeated value returns early. Before build() only the flag changes, and build() applies it
     * to the new view.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        View view = getContentView();

        if (view != null) {
            view.setEnabled(enabled);
        }
        this.enabled = enabled;
    }

    /**
     * Acts only on an already-built ImageButton and does not change the stored image that build()
     * uses, so before build() the call does nothing.
     */
    public void setImage(int image) {
        View view = getContentView();
        if (view instanceof ImageButton) {
            ImageButton button = (ImageButton) view;
            button.setImageResource(image);
        }
    }

    public void setImage(Bitmap image) {
        View view = getContentView();
        if (view instanceof ImageButton) {
            ImageButton button = (ImageButton) view;
            button.setImageBitmap(image);
        }
    }

    /**
     * Like setImage, only updates an existing TextView and leaves the title field that build()
     * reads unchanged.
     */
    public void setTitle(CharSequence title) {

        View view = getContentView();
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setText(title);
        }

    }

    /**
     * Before build() only the field is stored. After it, the view's existing layout params are
     * resized, which also sets the width of text or custom items, not just image buttons.
     */
    public void setWidth(int width) {
        this.width = width;

        View view = getContentView();

        if (view == null) return;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = getItemWidth();
        view.setLayoutParams(params);
    }

    /**
     * Example: width 0 gives scale*32, and width 48 gives scale*48.
     */
    private int getItemWidth() {
        return (int) (scale * Math.max(width, 32));
    }

    /**
     * Picks the view by priority: a supplied or previously built content view, then a title, then
     * an image source. Because the new view is stored in contentView, a second call takes the
     * first branch and returns the same view instance.
     */
    public View build(Context context) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        if (getContentView() != null) {
            Log.d(TAG, "use custom view");
        } else if (getTitle() != null) {
            TextView textView = new TextView(context);
            textView.setText(getTitle());
            textView.setTextSize(15f);
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(5, 0, 5, 0);
            int[] colors = {tintColor, Color.GRAY};
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_window_focused},
            };
            ColorStateList colorStateList = new ColorStateList(states, colors);
            textView.setTextColor(colorStateList);
            setContentView(textView);
        } else if (getDrawable() != null || getImage() != 0 || getBitmap() != null|| getImageUrl() != null) {
            ImageButton imageButton = new ImageButton(context);
            // Among image sources a bitmap wins over a drawable, then a URL loaded through
            // ImageLoader, then the resource id.
            if (getBitmap()!=null){
                imageButton.setImageBitmap(getBitmap());
            }else if (getDrawable() != null) {
                imageButton.setImageDrawable(getDrawable());
            }else if (getImageUrl() != null){
                ImageLoader.setImage(imageButton, getImageUrl());
            } else {
                imageButton.setImageResource(getImage());
            }
            imageButton.setColorFilter(tintColor);
            imageButton.setBackgroundColor(Color.TRANSPARENT);
            // Only image buttons get a fixed width; title items stay WRAP_CONTENT.
            layoutParams.width = getItemWidth();
            setContentView(imageButton);
        } else {
            // Thrown when the constructor argument gave no usable source, for example a null title
            // and no other content.
            throw new RuntimeException("构造失败，无法初始化可用的View.");
        }

        View view = getContentView();
        if (getListener() != null) {
            // The listener receives this item rather than the clicked View, so handlers can reach
            // the item's state.
            view.setOnClickListener((v)->{
                getListener().onClick(this);
            });

        }
        // Keeps layout params the view already has, such as those set by getButtonItem.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(layoutParams);
        }
        // Applies the flag set earlier by setEnabled, which could not reach the view before it
        // existed.
        view.setEnabled(enabled);
        return view;
    }


    public boolean isEnabled() {
        return enabled;
    }

    public CharSequence getTitle() {
        return title;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getImageUrl() {
        return imageUrl;
    }
    public OnClickListener getListener() {
        return listener;
    }

    public View getContentView() {
        return contentView;
    }

    private int getImage() {
        return image;
    }

    private void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public interface OnClickListener {
        void onClick(ActionBarItem barItem);
    }

}
