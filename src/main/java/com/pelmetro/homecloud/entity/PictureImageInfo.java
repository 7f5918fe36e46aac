/*
 * Holds one image as a path, a Uri and an integer type, all in public fields.
 */
package com.pelmetro.homecloud.entity;

import android.net.Uri;

import java.io.Serializable;

public class PictureImageInfo implements Serializable {
    private static final long serialVersionUID = -8416297091453405866L;
    public String ImagePath;
    public Uri uri;
    public int Type;

}
