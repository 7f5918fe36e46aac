package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class CloudGenjinInfo  implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public CloudGenjinInfo() {
		super();
	}
	
	/**
	 * Sets the list row type. The no-arg constructor leaves it at -1.
	 */
	public CloudGenjinInfo(int viewType) {
		super();
		this.viewtype = viewType;
	}
	/**
	 * -1 means no view type has been assigned.
	 */
	public int viewtype = -1;
	
	public String t_id;
	public String t_status;
	public String t_text;
	public String t_date;
	public String t_datetime;
	public String t_voice;//语音
	public String t_images;//图片
	public String t_audit_name;//审核人
	public String t_audit_status;//审核状态
	public String t_editor;//跟进人
	public String t_editable;//是否与可编辑 1,可以编辑,0不可以编辑
	public String t_call_time;
	public String t_daofangmoney;
	public String special_img;//特殊跟进状态：归属变更、项目变更、无效报备、已成交
	
	public String tuirengouimages; //退认购的图片
	public String rollbackreason;
	
	public String tuiRenGouReason;//退认购的原因
	
	public String qianyue_time;//签约时间
	public String qianyueimages;//签约合同照片
	public String renchouimages;//认筹单照片
	public String redbag_begintime;//红包有效期-开始时间
	public String redbag_endtime;//红包有效期-结束时间
	/**
	 * 红包是否领取：
		0,分享出去（未领取）：太阳照，分享集合体键，语音键可用
		1,客户领取（领取）：红包图标，分享集合体键，语音键不可用，分享体键，语音键隐藏
		2,已过期：红包过期图标（灰色），分享，语音键随使用
	 */
	public String redbag_Staus;
	/**
	 * This is an int, so it reads 0 when absent.
	 */
	public int redbag_count;//已领红包数量
	public String redbag_projname;//楼盘名称
	public String redbag_huxing;//户型
	public String redbag_id;//三方的ID
	public String redbag_money;//红包的金额
	
	public String quekeReason;//缺渠原因
	public String ChannelEnterpriseIncome;
	public String ChannelMemberIncome ;
	public String ChannelActualIncome;
	//渠道联系方式
	public String ac_email;// 添加人邮箱
	public String is_other;//	是不是别经纪人
	public String ac_userid;//添加人ID
	//认打信息
	public String is_rengou;// 1为认购,0为认打,2为退认购,3为签约
	public String rengou_time;//认购时间
	public String rengou_message;//认购留言
	public String  rengouimages;//认购截图
	/**
	 * These flags control whether lounum, louceng and danyuan must be filled in.
	 */
	public String islounum; // 0 ,不要求填楼栋号 1要求填楼栋号
	public String lounum;//认购楼号
	public String islouceng;//0 不要求填楼层;1 要求填楼层
	public String isdanyuan;//0 不要求填户号;1 要求填户号
	public String danyuan;//户号
	public String louceng;//楼层
	public String  renchouorigin    ;    //认筹认购来源
	public String  renchoureason    ;    //认筹认购原因
	public String  renchoudescription;

	public String   dealmoney   ;       //成交单价
	public String   dangfangmoney ;     //洽谈金额
	//有效带访方字段
	public String ying_butie;//理论佣金 元
	public String butie_huxing;//带访户型
	public String butie;//带访补贴
	public String dangfangimages;

	public String  servicemoney    ;    //服务费
	public String  area    ;
	public String  com_huxing    ;
	public String  mallid    ;

	public String chargepattern    ;
	//易居打款信息
	public String isOnline;                    //是否线上
    public String rengoumoney;                 //意向金金额
    public String paytype;                     //支付方式
    public String paymoney;                    //购房款
    public String HuXing_Combo;                //套餐户型
    public String commission;                  //佣金
    public String fieldusername;              //现场人员姓名
    public String isfangnum;                  //是否选房
    public String fangnum;                    //房号
    public String calltime;                  //来电时间

    public String draft;
    public String images;
    public String remarks;
    public String total;
    public String voice;

}
