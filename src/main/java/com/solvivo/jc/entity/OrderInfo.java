package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Task-order detail. It declares no serialVersionUID and its nested classes are inner classes, so
 * serialization depends on the enclosing instance.
 */
public class OrderInfo implements Serializable {
	/** 是否成功1成功 0失败 */
	public int issuccess;
	/** 订单ID */
	public String ZxbID;
	/** 错误 */
	public String errormessage;
	/** 任务单信息 */
	public List<Options> Options;
	/**
	 * One operable item on the order. SubAuthId picks the action, using the same code list as
	 * OrderItem.ID.
	 */
	public class Options implements Serializable {
		public String ExStr;
		public String ExInt;
		public String MinTextLength;
		public String MinImageCount;
		public String SubAuthId;// 30030: 素材上传
		// 30858： 对客回单
		public String AuthName;// 显示名——上传图片
		/**
		 * 0 means the item can be operated and 1 means view only.
		 */
		public int OnlyView;// 是否可以操作（0可以；1，不可以）
		public String Sort;// 顺序
		public String RoleId;// 角色
		// 30670 ：完工
		// 30671： 发起结算
		public String constcode;// constcode="0010"
	}

	/** 是否有提示信息 0没有1有 */
	public String FreeTosta;
	/** 分配人员信息 */
	public ArrayList<ServicePersons> ServicePersons;
	/**
	 * A person assigned to the order. This is an inner class of OrderInfo.
	 */
	public class ServicePersons implements Serializable {
		public String ServerSolvivoName;
		public String ServerSolvivoID;
		public String ServerRealName;
		public String ServerTeamID;
		public String ServerTeamName;
		public String ServerFunctionID;// "23011"
		public String ServerFunctionName;// "维修组"
	}

	/** 点击支出申请 0不可以1可以 */
	public int CurPayState;
	/** 点击支出申请 支出的原因 */
	public String CurPayDec;
	/** 点击支出申请 支出类型 0预付款1过程款2尾款 */
	public int CurPayChargeType;
	/** 点击支出申请 支出方式1对公2对私 */
	public int CurPayTypeID;
	/** 点击支出申请 支出名字 */
	public String CurPayTypeName;
	/** 点击支出申请 支出额 */
	public double CurPayAmount;
	/** 点击支出申请 付款 路径 */
	public String CurPayID;
	/** 点击支出申请 支出时间 */
	public String CurPayTime;

	/**
	 * 点击支出申请是否点击过 0是1没有
	 */
	public int IsCreateOrEditPay;
	/**
	 * Edit flags for the pay-out request, with no meaning stated for their values.
	 */
	public int IsEditChargetype;
	public int IsEditPayAmount;

	/** 是否可以查看定金 0不可以1可以 */
	public int IsEarnest;
	/** 是否定金 申请 0不可以1可以 */
	public int EarnestPayState;
	/** 点击定金 定金的原因 */
	public String EarnestPayStateName;
	/** 点击定金 支出类型 0预付款1过程款2尾款 */
	public int EarnestPayChargeType;
	/** 点击定金 支出方式1对公2对私 */
	public String EarnestPayChargeTypeName;
	/** 点击定金 支出名字 */
	public double EarnestPayAmount;
	/** 点击定金 支付编号 */
	public String EarnestPayID;
	/** 点击定金 支出时间 */
	public String EarnestPayTime;

	/**
	 * 点击定金 支出状态0审核中1已处理
	 */
	public int EarnestIsEditChargetype;
	/**
	 * 点击定金 支出状态名字 审核中 或者 已处理
	 */
	public int EarnestIsEditPayAmount;
	/** 客户 来源 */
	public String UserSource;
	/**
	 * 应付款 和 实付款 百分比
	 */
	public String PaidProportion;// 0
	/**
	 * 
	 * 用户的评价(满意度)百分占比
	 */
	public String SatisfiedPercent;// 0
	/**
	 * 任务单状态
	 */
	public int AtState;// 1
	/**
	 * 任务单金额
	 */
	public double Orderamount;// 0
	/**
	 * 已经支付的任务单金额
	 */
	public double Paidamount;// 180
	/**
	 * 未支付任务单金额
	 */
	public double Unpayamont;// -180.0
	/**
	 * 鲜花数
	 */
	public int FlowersCount;
	/**
	 * 鸡蛋数
	 */
	public int EggCount;// 1
	/**
	 * Service phone number shown for the order.
	 */
	public String ServiceTel;
	/**
	 * 派遣人员具体分配信息
	 */
	public ArrayList<CompanyList> CompanyList;

	/**
	 * Dispatched people grouped by company. PersonList is nested two levels deep, and each level
	 * is an inner class.
	 */
	public class CompanyList implements Serializable {
		public String companayid;// 10_0
		public String companyname;// 业主内部
		public List<PersonList> PersonList;
		public class PersonList implements Serializable {
			public String ServerSolvivoName;
			public String ServerSolvivoID;
			public String ServerRealName;
			public String ServerTeamName;
			public String ServerTeamID;
			public String ServerFunctionID;
			public String ServerFunctionName;//业主
		}
	}

	/**
	 * 对客回单内容
	 */
	public List<FollowList> FollowList;
	/**
	 * Id of the follow-up entry that goes with FollowList.
	 */
	public String FollowID;

	/**
	 * 项目地址
	 */
	public String ProjectTime;
	/**
	 * 业主名字
	 */
	public String OwnerName;
	/**
	 * 业主手机
	 */
	public String OwnerSolvivoName;
	/**
	 * 业主输个人ID
	 */
	public String OwnerSolvivoID;
	/**
	 * Construction-state name and id, both kept as text.
	 */
	public String ShiGongStateName;
	public String ShiGongStateID;
	public String UnloadMes;
	/** 城市 */
	public String CityName;// 武汉
	/** 是否可以添加支出记录 0不可以1可以 */
	public int IsCanAddPay;
	/** 是否可以提交0：不可以; 1：可以 */
	public int IsCanTaskOrder;
	/** 是否评价 */
	public int Isload;// 1
	/** 是否可以取消签到1可以0不可以 */
	public int IsClickAskKg;
	/**
	 * Whether the cancel sign-in control is shown, separate from whether it can be clicked.
	 */
	public int IsShowAskKg;
	/** 点击取消签到的按钮 */
	public String AskKgErrorMsg;
	/** 签到过了没有1没有0签过 */
	public int IsSignin;
	/** 点击取消签到的按钮 */
	public String UnSighInSendMessageTex;
	/** 点击签到的按钮 */
	public String SignStr;
	/**
	 * Sign-in record id.
	 */
	public int SignID;
	/** 点击签到的后的显示文字 */
	public String UnSignTex;// 您已签到，如需签退，请联系计成客服
	/**
	 * A sign state kept as a number. The sample value is 2, so it is not limited to 0/1.
	 */
	public int IsSign;// 2
	/** 点击签到的按钮 */
	public String UnLoadSendMessageTex;
	/** 是否可以取消签到1可以0不可以 */
	public int IsClickAskDes;
	/**
	 * Whether the delete-request control is shown, as opposed to clickable.
	 */
	public int IsShowAskDes;
	/** 点击取消签到的按钮 */
	public String AskDelErrorMsg;
	/**
	 * 0为 计成3 为 广告
	 */
	public String ZxbSign;

	/** 地点门牌号 */
	public String EstateName;
	/** 房屋面积 */
	public String Area;
	/** 客户 是不是 0为新客户; 1为定向客户 */
	public int CustomerType;
	/** 主渠道ID */
	public int MainChannelType;// 7
	/** 显示 的 客户 渠道 是不是 0为信客网及分县网; 1为非信客网及分县网 */
	public int SubChannelType;
	/** 分配单号 */
	public int OrderType;// 0
	/** 小单元号 */
	public String UnitNO;
	/** 楼层号 */
	public String BuildingNO;
	/** 房间号 */
	public String RoomNO;// 01
	/** 项目ID */
	public String AdminCityId;// 012005
	/** 用户地址 还是项目的？ */
	public String CustomerCityId;// 080001
	/**
	 * Construct flag, also carried in OrderLogicInfo.construct.
	 */
	public String Construct;
	/** 播放 电话 */
	public String CallOutType;// 0
	/** 播放 电话 */
	public String CallOutNum;
	/** 播放 电话 */
	public String CallerRealNumber;
	/** 用户拥有的什么权限 */
	public List<ConstuctItem> ConstructAtaccepnceList;

	/**
	 * Appeal data: whether an appeal is possible, the appeal id, the hint text and the void id.
	 */
	public String iscanshensu;// 1
	public String ShensuID;
	public String ShensuToastContent;/* 申诉提示词 */
	public String ZxbvoidId;

	/**
	 * Whether the order belongs to the current user's company, as a number here but a String in
	 * OrderLogicInfo.
	 */
	public int IsMyCompany;

	public String ZxbStatus;

	public String CompanyID;

	public String IsShenhe;

	public String ReVisit;

	/**
	 * 是否可以上传素材
	 */
	public String IsCanMaterial;

	/**
	 * 是否可以上传素材
	 */
	public String IsCanMaterialToast;
	/**
	 * 是否可以提交支出 0否 1是
	 */
	public String Ifpayzhang;
	/**
	 * 提出支出的申请
	 */
	public String zhangstr;
	/**
	 * 是否可以请求支付宝
	 */
	public int IfCanAskZXB;
	/**
	 * 页数
	 */
	public int PageCount;
	/**
	 * 点击支出申请 支出类型名字
	 */
	public String CurPayChargeTypeName;
	/**
	 * 点击支出申请 支出状态名字
	 */
	public String CurPayStateName;
	/**
	 * 页面从第几页开始
	 */
	public int PageIndex;
	/**
	 * 页面从第几条记录开始
	 */
	public int RecordCount;
	/**
	 * Payment flag kept as text.
	 */
	public String IsPay;
	/**
	 * 第几页
	 */
	public int PageSize;

}
