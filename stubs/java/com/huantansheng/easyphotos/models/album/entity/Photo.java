// Stand-in for EasyPhotos (not served): one picked photo.
package com.huantansheng.easyphotos.models.album.entity;

public class Photo {
    public String path;
}
