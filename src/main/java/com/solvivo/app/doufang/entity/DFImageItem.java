/*
 * Describes one picked media entry, which isVideo marks as a video or an image. It carries file
 * paths, compressed copies, size fields and upload-related strings in public fields. ImageBucket
 * groups these entries into named lists.
 */
package com.solvivo.app.doufang.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class DFImageItem implements Serializable {

    public String id, path, thumbnailPath,url,status,reason;
    public String X,Y;
    /**
     * isChecked and isLoaded start false, while isVideo keeps the default false until it is
     * assigned.
     */
    public boolean isChecked = false,isVideo,isLoaded = false;
    public Bitmap bitmap;

    public int layerViewType;
    public boolean isMaskShow;

    private static final long serialVersionUID = 1L;

    public String imageId;

    public String compressBitmapPath;
    public String compressVideoPath;

    /**
     * Size and dimensions are held as strings, not numbers, so callers must parse them before
     * doing any arithmetic.
     */
    public String bitmapSize,bitmapWidth,bitmapHeight;
    public String videourl,videoid,vstate,upTime;

    public Long duration;
    public Long dateModified;
    public Long dateAdded;

}
