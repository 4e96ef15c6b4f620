/*
 * Holds one viewer entry: either a URL or an in-memory bitmap, created through one of the two
 * with() factories. It also keeps the holder last bound to it by ImageAdapter, which lets the
 * adapter find the page's views later on.
 */
package com.selnefen.snackmerchant.views.ImageViewer;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.net.URLConnection;

public class ImageBean {
    private String url;
    private Bitmap bitmap;

    private ImageAdapter.VH viewHolder;

    public void setViewHolder(ImageAdapter.VH viewHolder) {
        this.viewHolder = viewHolder;
    }

    public ImageAdapter.VH getViewHolder() {
        if (viewHolder == null) {
            return null;
        } else {
            return viewHolder;
        }
    }

    public ImageBean() {
    }

    public static ImageBean with(String url) {
        ImageBean b = new ImageBean();
        b.url = url;
        return b;
    }

    public static ImageBean with(Bitmap bitmap) {
        ImageBean b = new ImageBean();
        b.bitmap = bitmap;
        return b;
    }


    public String getUrl() {
        return url;
    }

    public Bitmap getImage() {
        return bitmap;
    }

    /**
     * Guesses from the URL's file name using the platform's MIME map; it returns true only when
     * the mapped type starts with "video/". Empty URLs (bitmap entries) and unknown extensions
     * count as images.
     */
    public boolean isVideo() {
        if (TextUtils.isEmpty(url)) return false;
        String contentTypeFor = URLConnection.getFileNameMap().getContentTypeFor(url);
        if (contentTypeFor == null) return false;
        return contentTypeFor.startsWith("video/");
    }
}
