/*
 * Holds one page of an order list response: paging counters, a list of Orderlist rows and a list
 * of role permissions. Orderlist is a non-static inner class and RoleSubAuthS is nested inside it,
 * so building rows by hand needs an outer instance at each level. No serialVersionUID is declared,
 * so Java computes one from the class shape, and any field change alters it.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class CustomersListBean implements Serializable {

	public String errormessage;
	/**
	 * issuccess is a String here, unlike the int flag in several sibling beans.
	 */
	public String issuccess;
	public int page;
	public int PageSize;
	public int PageCount;
	public int count;
	public List<Orderlist> orderlist;
	public List<RoleSubAuth> AuthList;

	@Override
	public String toString() {
		// AuthList is left out of this output.
		return "CustomersListBean [errormessage=" + errormessage + ", issuccess=" + issuccess + ", count=" + count
				+ ", page=" + page + ", PageSize=" + PageSize + ", PageCount=" + PageCount + ", orderlist=" + orderlist
				+ "]";
	}

	public class Orderlist implements Serializable {
		/**
		 * Both channel types start at 1, so a new row reads 1 rather than 0 until it is assigned.
		 */
		public int mainchanneltype = 1;//客户管理使用对应列表中的主状态，其余都是次状态  1:列表 ; 2:帮助台
		public int subchanneltype = 1;
		public int userrankid;//1:保证金 ;  2:诚意金 ;  3:定金 ;  4:签约
		public String userrankname;//帮助台会到账单才能进行修改，而且传回去的金额等值为都为负数
		public int orderstateid;
		/**
		 *       0:无标识；
		 *       10:已下单；
		 *       20:已提交设计方案；
		 *       21:改稿中；
		 *       30:已打印合同；
		 *       40:已回款；
		 *       50:准备开工；
		 *       60:进场申请；
		 *       70:户型图，交底信息已经提交；
		 *       61:管家已进场；
		 *       62:施工中；
		 *       63:管家完工；
		 *       80:撤场
		 */
		public String orderstatename;
		public int orderstateisred;//0:不显示 ; 1:显示潮汐红铁
		public int ishasdingjin;
		public String createtime;//列表上显示的时间 ;
		// 列表头部楼盘名称，栋号，房号及面积等
		public String estatename;
		public String buildingno;
		public String unitno;
		public String roomno;
		/**
		 * area is text here, whereas the detail beans store it as a double.
		 */
		public String area;
		//已创建 已提交 yiqianyue
		public String ispay;//	是否支付  红字  YES 是  NO 否
		public int isqianyue;//	是否签约  --左上角绿色标签 //0:不显示绿搭布标签 ; 1:显示绿搭布标签
		// 红点
		public int iscantransfer;//	能否转单  ；  0表示红点（等于0转单的时候显示红点）
		public String orderid;//cid
		//分组
		public String groupid; //分组ID
		public String groupname; //分组名称
		//toast提示
		public String ToastContent; //toast显示文字
		//权限列表
		public List<RoleSubAuthS> rolesubauths;

		public String yzsoufunid; //业主会员房天下id
		public String yzsoufunname; //业主会员名称
		public String yzownername; //业主名称
		public String yzphone;

		public int ordertype;
		public String cityname;
		public String revisit;
		public String freetosta; //免费量房

		//判断是否能进行群聊操作
		public int isingroup;
		public String servicetel;
		public String calloutnum;
		public int callouttype;
		public int cityid;
		//权限列表
		public class RoleSubAuthS implements Serializable {
			/**
			 * RoleSubAuthS repeats the fields of the outer RoleSubAuth but is a separate type.
			 * Values cannot be assigned between the two without copying field by field.
			 */
			public int roleid;//角色ID
			public int subauthid;//权限ID
			public String constcode;//权限标识
			public String authname;//权限名称
			public int sort;
			public int onlyview;//只检测是否有查看权限，0表示无此权限1表示有此权限
			public int exint;
			public String exstr;
			public int minimagecount;//最少图片个数
			public int mintextlength;	//最少文字字数
		}

		@Override
		public String toString() {
			// Leaves out ispay, ordertype, cityname, revisit, freetosta, servicetel, calloutnum,
			// callouttype and cityid, so those never show in text built from it.
			return "Orderlist{" +
					"orderid='" + orderid + '\'' +
					", yzsoufunid='" + yzsoufunid + '\'' +
					", yzsoufunname='" + yzsoufunname + '\'' +
					", yzownername='" + yzownername + '\'' +
					", yzphone='" + yzphone + '\'' +
					", userrankid=" + userrankid +
					", userrankname='" + userrankname + '\'' +
					", orderstateid=" + orderstateid +
					", orderstatename='" + orderstatename + '\'' +
					", orderstateisred=" + orderstateisred +
					", ishasdingjin=" + ishasdingjin +
					", createtime='" + createtime + '\'' +
					", estatename='" + estatename + '\'' +
					", buildingno='" + buildingno + '\'' +
					", unitno='" + unitno + '\'' +
					", roomno='" + roomno + '\'' +
					", area=" + area +
					", isqianyue=" + isqianyue +
					", mainchanneltype=" + mainchanneltype +
					", subchanneltype=" + subchanneltype +
					", groupid='" + groupid + '\'' +
					", isingroup=" + isingroup +
					", groupname='" + groupname + '\'' +
					", iscantransfer=" + iscantransfer +
					", ToastContent='" + ToastContent + '\'' +
					", rolesubauths=" + rolesubauths +
					'}';
		}
	}

	//权限列表
	public class RoleSubAuth implements Serializable {
		/**
		 * Element type of AuthList; as an inner class it needs a CustomersListBean instance to be
		 * constructed.
		 */
		public int roleid;//角色ID
		public int subauthid;//权限ID
		public String constcode;//权限标识
		public String authname;//权限名称
		public int sort;
		public int onlyview;//只检测是否有查看权限，0表示无此权限1表示有此权限
		public int exint;
		public String exstr;
		public int minimagecount;//最少图片个数
		public int mintextlength;	//最少文字字数
	}
}
