/*
 * Reply listing picture folder types and an order's pictures, with the folder type shown by
 * default. PicType is a non-static inner class, so each entry holds a hidden reference to its
 * OrderPics, and serializing an entry also writes the enclosing reply.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderPics implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 1代表成功，0代表失败
	 */
	public String issuccess;
	/**
	 * 只有在失败的时候使用这个
	 */
	public String errormessage;// ""
	/**
	 * 当前默认显示的类型
	 */
	public String rootpictype;// "6"
	/**
	 * 默认文件夹
	 */
	public String pictype;// "6"
	/**
	 * 类型信息
	 */
	public ArrayList<PicType> pictypes;

	/**
	 * A picture folder type.
	 */
	public class PicType implements Serializable {
		public String pictypeid;// "6",
		/**
		 * 1现场施工 2材料款 3借款押金 4统计表
		 */
		public String pcitypename;// "客服筹备文档资料"
	}

	/**
	 * 图片的信息
	 */
	public ArrayList<Pics> pic;

	@Override
	public String toString() {
		// Prints only the scalar fields; pictypes and pic are left out.
		return "OrderPics [issuccess=" + issuccess + ", errormessage="
				+ errormessage + ", rootpictype=" + rootpictype + ", pictype="
				+ pictype + "]";
	}

	public class Pic {
		public String picid;
		public String picurl;
	}

}
