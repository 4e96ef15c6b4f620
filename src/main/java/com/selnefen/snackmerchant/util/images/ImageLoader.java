/*
 * Loads an image URL into a view with Glide, tied to that view's lifecycle.
 */
package com.selnefen.snackmerchant.util.images;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {

    public static void setImage(ImageView imageView, String url) {
        Glide.with(imageView).load(url).into(imageView);
    }
}
