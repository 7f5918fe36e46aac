package com.pelmetro.homecloud.activity;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelmetro.homecloud.entity.AblumInfo;
import com.pelmetro.homecloud.entity.ImageInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册列表: 从系统媒体库读出图片, 按相册文件夹(bucket)分组。
 */
public class getAblumListHelper {

	private Context context;
	private List<AblumInfo> bucketList;

	public void init(Context context) {
		this.context = context;
	}

	/** 图片按相册分组; refresh 为 false 时沿用上次读出的结果 */
	public List<AblumInfo> getImagesBucketList(boolean refresh) {
		if (!refresh && bucketList != null) {
			return bucketList;
		}
		Map<String, AblumInfo> buckets = new LinkedHashMap<String, AblumInfo>();
		String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_MODIFIED};
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String bucketName = cursor.getString(1);
					AblumInfo ablum = buckets.get(bucketName);
					if (ablum == null) {
						ablum = new AblumInfo();
						ablum.bucketName = bucketName;
						ablum.imageList = new ArrayList<ImageInfo>();
						buckets.put(bucketName, ablum);
					}
					ImageInfo image = new ImageInfo();
					image.imageId = cursor.getString(0);
					image.name = cursor.getString(2);
					image.imagePath = cursor.getString(3);
					image.fileSize = cursor.getString(4);
					image.imageWidth = cursor.getString(5);
					image.imageHeight = cursor.getString(6);
					image.updateTime = cursor.getString(7);
					ablum.imageList.add(image);
					ablum.count++;
				}
			} finally {
				cursor.close();
			}
		}
		bucketList = new ArrayList<AblumInfo>(buckets.values());
		return bucketList;
	}
}
