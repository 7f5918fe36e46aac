/*
 * Serializable value object for a customer's demand record (sale or purchase needs, price and area
 * ranges, room layout, location and the serving agent), with all fields public. equals and
 * hashCode compare and hash every declared instance field, so two records match only when all 28
 * agree, and toString renders most of them for logging.
 */
package com.solvivo.telvivel.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Because the fields are public and mutable, changing any of them after the object is placed in a
 * HashSet or used as a HashMap key changes its hash, and lookups for that entry then fail.
 */
public class CustomerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 经纪人ID
	 */
	public int agentId;
	/**
	 * 客户端唯一标识
	 */
	public String clientId;
	/**
	 * 姓名
	 */
	public String name;
	/**
	 * 联系电话
	 */
	public String phone;
	
	/**
	 * 需求类型 1出售、2购买
	 */
	public int infoType;
	/**
	 * 购房目的 1自住 2投资 3其他
	 */
	public String purpose;
	/**
	 * 价格范围 select，text
	 */
	public String priceRange;
	/**
	 * 价格类型 总价、月租
	 */
	public String priceType;
	/**
	 * 价格
	 */
	public double price;
	/**
	 * 价格最大值
	 */
	public double pricemax;
	/**
	 * 价格最小值
	 */
	public double pricemin;
	
	/**
	 * 面积范围
	 */
	public String areaRange;
	/**
	 * 面积
	 */
	public int area;

	/**
	 * 房间
	 */
	public int roomNum;
	/**
	 * 客厅
	 */
	public int hallNum;
	/**
	 * 厕所
	 */
	public int toiletNum;
	/**
	 * 出租方式
	 */
	public int hireType;
	/**
	 * 更新时间
	 */
	public Date modifyDate;
	
	/**1还跟进,-1关闭 2 邀请中 3有互看房中，4无互看房，0跟进关闭且保护期到期**/
	public int clientstatus;
	/**
	 * 意向楼盘
	 */
	public String projname;
	/**
	 * 城市
	 */
	public String infoCity;
	/**
	 * 区域
	 */
	public String district;
	/**
	 * 商圈
	 */
	public String comarea;
	/**
	 * 服务商姓名
	 */
	public String agentname;
	/**
	 * 服务商手机号
	 */
	public String mobile;
	/**
	 * 邀请状态
	 */
	public int fromstate;
	/**
	 * 用于会话子表键值使用
	 */
	public String bclientId;
	/**
	 *客户分类 1 2 3  开盘  营销
	 */
	public String form;
	
	/**
	 * Builds one line of name=value pairs; null references print as "null" and modifyDate uses
	 * Date.toString.
	 */
	@Override
	public String toString() {
		return "CustomerInfo [agentId=" + agentId + ", clientId=" + clientId
				+ ", name=" + name + ", phone=" + phone + ", infoType="
				+ infoType + ", purpose=" + purpose + ", priceRange="
				+ priceRange + ", priceType=" + priceType + ", price=" + price
				+ ", pricemax=" + pricemax + ", pricemin=" + pricemin
				+ ", areaRange=" + areaRange + ", area=" + area + ", roomNum="
				+ roomNum + ", hallNum=" + hallNum + ", toiletNum=" + toiletNum
				+ ", hireType=" + hireType + ", modifyDate=" + modifyDate
				+ ", clientstatus=" + clientstatus + ", projname=" + projname
				+ ", infoCity=" + infoCity + ", district=" + district
				+ ", comarea=" + comarea + ", agentname=" + agentname
				+ ", mobile=" + mobile + ", fromstate=" + fromstate
				+",form="+form
				+ "]";
	}
	
	/**
	 * Uses the 31-multiplier scheme: starting from 1, each field in turn multiplies the running
	 * total by 31 and adds that field's hash, with int arithmetic wrapping silently on overflow.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: with agentId 5, result becomes 31*1+5 = 36; a null agentname then gives 31*36+0
		// = 1116.
		result = prime * result + agentId;
		// Null references contribute 0, matching equals, which treats two nulls as equal.
		result = prime * result + ((agentname == null) ? 0 : agentname.hashCode());
		result = prime * result + area;
		result = prime * result + ((areaRange == null) ? 0 : areaRange.hashCode());
		result = prime * result + ((bclientId == null) ? 0 : bclientId.hashCode());
		result = prime * result + ((clientId == null) ? 0 : clientId.hashCode());
		// Int fields such as clientstatus, hallNum and roomNum are added by their own value with
		// no conversion.
		result = prime * result + clientstatus;
		result = prime * result + ((comarea == null) ? 0 : comarea.hashCode());
		result = prime * result + ((district == null) ? 0 : district.hashCode());
		result = prime * result + ((form == null) ? 0 : form.hashCode());
		result = prime * result + fromstate;
		result = prime * result + hallNum;
		result = prime * result + hireType;
		result = prime * result + ((infoCity == null) ? 0 : infoCity.hashCode());
		result = prime * result + infoType;
		result = prime * result + ((mobile == null) ? 0 : mobile.hashCode());
		result = prime * result + ((modifyDate == null) ? 0 : modifyDate.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((phone == null) ? 0 : phone.hashCode());
		// A double is folded into an int by taking its raw 64-bit pattern and XOR-ing the high
		// half into the low half; e.g. 1.0 has bits 0x3FF0000000000000, so it adds 0x3FF00000.
		long temp;
		temp = Double.doubleToLongBits(price);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((priceRange == null) ? 0 : priceRange.hashCode());
		result = prime * result + ((priceType == null) ? 0 : priceType.hashCode());
		temp = Double.doubleToLongBits(pricemax);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(pricemin);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((projname == null) ? 0 : projname.hashCode());
		result = prime * result + ((purpose == null) ? 0 : purpose.hashCode());
		result = prime * result + roomNum;
		result = prime * result + toiletNum;
		return result;
	}
	
	/**
	 * Compares every field and returns false at the first mismatch; the instanceof test accepts
	 * subclasses of CustomerInfo too, not only this exact class.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// null is never equal, as the Object contract requires.
		if (obj == null)
			return false;
		if (!(obj instanceof CustomerInfo))
			return false;
		CustomerInfo other = (CustomerInfo) obj;
		// Primitive int fields are compared directly with !=.
		if (agentId != other.agentId)
			return false;
		// Reference fields use a null-safe pattern: both null counts as equal, only one null does
		// not, and otherwise String.equals decides.
		if (agentname == null) {
			if (other.agentname != null)
				return false;
		} else if (!agentname.equals(other.agentname))
			return false;
		if (area != other.area)
			return false;
		if (areaRange == null) {
			if (other.areaRange != null)
				return false;
		} else if (!areaRange.equals(other.areaRange))
			return false;
		if (bclientId == null) {
			if (other.bclientId != null)
				return false;
		} else if (!bclientId.equals(other.bclientId))
			return false;
		if (clientId == null) {
			if (other.clientId != null)
				return false;
		} else if (!clientId.equals(other.clientId))
			return false;
		if (clientstatus != other.clientstatus)
			return false;
		if (comarea == null) {
			if (other.comarea != null)
				return false;
		} else if (!comarea.equals(other.comarea))
			return false;
		if (district == null) {
			if (other.district != null)
				return false;
		} else if (!district.equals(other.district))
			return false;
		if (form == null) {
			if (other.form != null)
				return false;
		} else if (!form.equals(other.form))
			return false;
		if (fromstate != other.fromstate)
			return false;
		if (hallNum != other.hallNum)
			return false;
		if (hireType != other.hireType)
			return false;
		if (infoCity == null) {
			if (other.infoCity != null)
				return false;
		} else if (!infoCity.equals(other.infoCity))
			return false;
		if (infoType != other.infoType)
			return false;
		if (mobile == null) {
			if (other.mobile != null)
				return false;
		} else if (!mobile.equals(other.mobile))
			return false;
		// Date.equals compares the millisecond time, so two distinct Date objects for the same
		// instant match.
		if (modifyDate == null) {
			if (other.modifyDate != null)
				return false;
		} else if (!modifyDate.equals(other.modifyDate))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (phone == null) {
			if (other.phone != null)
				return false;
		} else if (!phone.equals(other.phone))
			return false;
		// Doubles are compared by bit pattern rather than ==, keeping equals consistent with
		// hashCode: NaN equals NaN, while 0.0 and -0.0 differ.
		if (Double.doubleToLongBits(price) != Double.doubleToLongBits(other.price))
			return false;
		if (priceRange == null) {
			if (other.priceRange != null)
				return false;
		} else if (!priceRange.equals(other.priceRange))
			return false;
		if (priceType == null) {
			if (other.priceType != null)
				return false;
		} else if (!priceType.equals(other.priceType))
			return false;
		if (Double.doubleToLongBits(pricemax) != Double.doubleToLongBits(other.pricemax))
			return false;
		if (Double.doubleToLongBits(pricemin) != Double.doubleToLongBits(other.pricemin))
			return false;
		if (projname == null) {
			if (other.projname != null)
				return false;
		} else if (!projname.equals(other.projname))
			return false;
		if (purpose == null) {
			if (other.purpose != null)
				return false;
		} else if (!purpose.equals(other.purpose))
			return false;
		if (roomNum != other.roomNum)
			return false;
		if (toiletNum != other.toiletNum)
			return false;
		// Reached only when all 28 fields matched.
		return true;
	}

	
}
