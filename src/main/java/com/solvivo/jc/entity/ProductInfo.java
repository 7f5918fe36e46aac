package com.solvivo.jc.entity;

import java.io.Serializable;

/**点材商品*/
public class ProductInfo implements Serializable{
	/**
	 * Price and Count are kept as strings even where the sample values are numeric.
	 */
	private static final long serialVersionUID = 1L;
	public String ProductID;
	/** The material library's product rows (H MaterialLibraryActivity): id, name and picture. */
	public String productid;
	public String title;
	public String defaultpic;
	public String ProductName;//": "无名剪切板",
	public String BrandName;//": "",
	public String Model;//": "",
	public String Standard;//": "260*320",
	public String PicUrl;
	public String WebUrl;
	public String Unit;//": "个",
	public String Count;//": 1,
	public String Price;//": 48.0000
}
