/*
 * Describes one picture, local or from the network, with size and path text, selection and origin
 * flags, and an optional decoded Bitmap.
 */
package com.pelmetro.homecloud.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 图片
 */
public class ImageInfo implements Serializable {

    /**
     * A fixed version id keeps serialized forms readable across compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    //1. 图片ID
    public String imageId;

    //2. 图片名称
    public String name;

    //3. 图片宽
    public String imageWidth;

    //4. 图片高
    public String imageHeight;

    //5. 文件大小
    public String fileSize;

    //6. 图片保存路径
    public String imagePath;

    //7. 图片网络路径
    public String url;

    //8. 缩略图路径
    public String thumbnailPath;

    //9. 图片创建时间
    public String updateTime;

    //10. 是否被选中
    public boolean isSelected = false;

    //11 是否是网上的图片
    public boolean isNetImage = false;

    //12 用于存储图片
    public Bitmap imageBitmap;
}
