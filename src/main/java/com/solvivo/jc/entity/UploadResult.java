/*
 * Both values are strings, and pictureid stays null until it is set.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 上传图片服务器返回图片id实体类
 */
public class UploadResult implements Serializable{

	private static final long serialVersionUID = 1L;
	public String result;
	public String pictureid;
    
}
