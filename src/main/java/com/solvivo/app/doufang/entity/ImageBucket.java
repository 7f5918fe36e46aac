/*
 * Groups media items under a bucket name together with a separate count.
 */
package com.solvivo.app.doufang.entity;

import java.io.Serializable;
import java.util.List;

public class ImageBucket implements Serializable {

    //图片的数量
    public int count = 0;

    public String bucketName;

    public List<DFImageItem> imageList;

    private static final long serialVersionUID = 1L;
}
