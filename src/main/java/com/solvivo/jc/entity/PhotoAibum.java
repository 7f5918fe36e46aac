package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册: 文件夹名、封面图片编号、图片数与其中的图片
 */
public class PhotoAibum implements Serializable {
	private String name;
	private int bitmap;
	private String count;
	private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBitmap() {
		return bitmap;
	}

	public void setBitmap(int bitmap) {
		this.bitmap = bitmap;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<PhotoItem> getBitList() {
		return bitList;
	}
}
