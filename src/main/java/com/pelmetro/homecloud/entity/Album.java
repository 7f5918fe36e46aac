package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class Album implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * type and index are ints defaulting to 0, while count is a string.
	 */
	public int type;//类型
	public String name;//相册名称
	public String pic;//相册图片路径
	public int index;//图片索引
	public String count;//图片数量
	public String detail;//简述
	public String title;//解说
}
