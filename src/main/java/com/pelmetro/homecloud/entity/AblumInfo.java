/*
 * Groups images under one folder name; count is kept apart from imageList, so code must set both.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/***
 * 
 * 图片专辑实体
 *
 */
public class AblumInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String bucketName;//相册文件夹名称
	public int count = 0;//图片数量
	public List<ImageInfo> imageList;//相册图片集合

}
