package com.solvivo.jc.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Product detail passed both through Parcel and through Java serialization.
 */
public class ProductsIntroduction implements Parcelable,Serializable{
	
	private static final long serialVersionUID = -5885637482826888813L;
	/**
	 * "id": "5000" 产品id 
	 * "newcode": "2607043" 楼盘编号，筑材网会员不关联楼盘为-1 
	 * "productno": "" 产品编号 
	 * "productname": "床品" 产品名称 
	 * "picurl": 产品图片 
	 * "weburl": 产品访问地址 
	 * "model": "mb" 型号
	 * "spec": "gg" 规格 
	 * "cost": 368 成本 
	 * "costtype": 0 类型：供应商类别：0默认，1经销商，2生产商 
	 * "accouttype": 0 成本所在地：0本地，1异地 
	 * "brandname": "品牌名称" 品牌名称 
	 * "categoryname": "建筑辅料"品类名称 
	 * "statusname": "销售中" 产期状态显示名称 
	 * "status": 1 产品状态：1销售中，2停产，3其它 
	 * "dealername": "公司名称" 从已认证库取 
	 * "dealertype": 1 0：普通，1：经销商， 2：生产商 
	 * "logourl": 公司logo 
	 * "dealerid": 290 16位加密字符串 
	 * "cityid": "济南" 供应商所在城市 
	 * "categoryid": 7 
	 * "brandid": 215 品牌id 
	 * "username": 对接人 
	 * "tel": 电话 
	 * "price": "368" 新导入字段用于叠加 
	 * "refprice": "220"参考供货价
	 */

	/** 品类id */
	public String categoryid;
	/** 品类名称 */
	public String categoryname;
	/** 产品id */
	public String productid;
	/** 产品名称 */
	public String productname;
	/** 品牌id "brandid": 215 品牌id */
	public String brandid;
	/** 品牌名称 */
	public String brandname;
	/** 产品图片 */
	public String picurl;
	/** 型号 */
	public String model;
	/** 规格 */
	public String spec;
	/** 16位加密字符串 */
	public String dealerid;
	/** 供应商所在城市 */
	public String cityid;
	/** 公司名称 从已认证库取 */
	public String dealername;
	/** 对接人 */
	public String username;
	/** 电话 */
	public String tel;
	/** 新导入字段用于叠加 */
	public String price;
	/**参考供货价 */
	public String refprice;
	/**单位名称*/
	public String unitname;

	
	/**
	 * No file descriptors are written, so this reports 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes all seventeen strings in a fixed order; the reader below must read them back in
	 * exactly that order, or every later field shifts by one.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(categoryid);
		dest.writeString(categoryname);
		dest.writeString(productid);
		dest.writeString(productname);
		dest.writeString(brandid);
		dest.writeString(brandname);
		dest.writeString(picurl);
		dest.writeString(model);
		dest.writeString(spec);
		dest.writeString(dealerid);
		dest.writeString(cityid);
		dest.writeString(dealername);
		dest.writeString(username);
		dest.writeString(tel);
		dest.writeString(price);
		dest.writeString(refprice);
		dest.writeString(unitname);
	}

	/**
	 * Named creator in lower case; Android looks for a static field named CREATOR when
	 * unparcelling, which CREATOR below provides.
	 */
	public static final Creator<ProductsIntroduction> creator = new Creator<ProductsIntroduction>() {

		@Override
		public ProductsIntroduction createFromParcel(Parcel source) {
			// Reads the fields in the same order writeToParcel wrote them, starting with
			// categoryid and ending with unitname.
			ProductsIntroduction pic = new ProductsIntroduction();
			pic.categoryid = source.readString();
			pic.categoryname = source.readString();
			pic.productid = source.readString();
			pic.productname = source.readString();
			pic.brandid = source.readString();
			pic.brandname = source.readString();
			pic.picurl = source.readString();
			pic.model = source.readString();
			pic.spec = source.readString();
			pic.dealerid = source.readString();
			pic.cityid = source.readString();
			pic.dealername = source.readString();
			pic.username = source.readString();
			pic.tel = source.readString();
			pic.price = source.readString();
			pic.refprice = source.readString();
			pic.unitname = source.readString();
			return pic;
		}

		@Override
		public ProductsIntroduction[] newArray(int size) {
			// Returns an array of nulls sized to size.
			return new ProductsIntroduction[size];
		}
	};

	public static final Creator<ProductsIntroduction> CREATOR = creator;

}
