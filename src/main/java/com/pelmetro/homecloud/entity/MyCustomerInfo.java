package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.ArrayList;

/***************
 * 我的客源信息
 **************/
public class MyCustomerInfo<T> implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Unlike the other fields, the list is reached only through getList and setList.
	 */
	private ArrayList<T> list;
	public String status;
	public String result;
	public String message;
	/**
	 * newcode 楼盘id
	 * */
	public String newcode;
	/**
	 * projname 项目名称
	 * */
	public String projname;
	/**
	 * realname 客户姓名
	 * */
	public String realname;
	/**
	 * mobile 客户手机号
	 * */
	public String mobile;
	public String gender;
	/**
	 * buy_motive 购房目的
	 * */
	public String buy_motive;
	/**
	 * intentarea 意向区域
	 * */
	public String intent_area;
	/**
	 * create_time 录入时间
	 * */
	public String add_time;
	/**
	 * Field names differ only in case or underscores, as in createTime and createtime, or
	 * salestatus and saleStatus; each binds only to the response key of that exact spelling, so
	 * look up the one the response actually sets.
	 */
	public String createTime;
	public String createtime;
	public String bindtime;
	/**
	 * delaydate 最后一次延时时间
	 * */
	public String delayDate;
	/**
	 * yuyuetime 约访时间
	 * */
	public String yuyuetime;
	/**
	 * require_model 需求户型
	 * */
	public String require_huxing;
	public String huxing_desc;
	public String house_pattern;
	public String require_louceng;
	/**
	 * require_price 需求价格
	 * */
	public String require_price;
	/***
	 * require_price_min 需求价格min
	 * require_price_max 需求价格max
	 * ***/
	//需求市场最小值
	public String require_price_min;
	//需求市场最大值
	public String require_price_max;

	/**
	 * require_projName 需求项目名称
	 * */
	public String require_projname;
	/**
	 * c_username 录入人
	 * */
	public String c_username;
	/**
	 * updatename 跟进人
	 * */
	public String updatename;
	/**
	 * updatetime 最后一次跟进的时间
	 * */
	public String lastupdatetime;
	/**
	 * salestatus 状态业务流程状态（空户。普通。有效。蓄客。成交。经营。无效。战败）
	 * */
	public String salestatus;
	public String saleStatus;
	/***
	 *	trail_count	带看次数
	 *
	 *****/
	public String trail_count;
	/**
	 * BaobeiShow 有无报备
	 * */
	public String BaobeiShow;
	/**
	 * customerstate 到访连接提示（已做大定，已成交，已置业，已到场...）
	 * */
	public String customerstate;

	//是否过期
	public String IsTransfer;

	/**
	 * Both IsTransfer and isTransfer exist; they are separate fields, and a response may fill just
	 * one.
	 */
	public String isTransfer;

	//延迟抄送标识
	public String is_delayed;//	是否为延迟推送信息（1有效；0无效）
	public String aid;
	public String isCanSale;
	public String city;

	/**冻结**/
	public String iscangiveup;

	//收入
	public String income;

	public String ishaveloan;
	public String pay_ability;
	public String qualification;
	public String chargepattern;
	public String deny_source;
	public String fangyuaninfo;
	public String focus;
	public String haveLicenseTime;
	public String noRgDate;
	public String usedType;

	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}

	//经纪人电话
	public String agent_mobile;
	//最大保护时间(到期时间)
	public String validTime;
	//采集状态0是未采集，1是已采集
	public String iscollected;
	//是否是归属我的客户0是否，1是
	public String mainid;

	public String hukou;
    //意向圈子(区域)
	public String intent_circle;

	//居住区域
	public String live_area;
	//家庭结构
	public String family_structure;
	//客户属性
	public String customer_character;
	public String customer_intent;
	//首次获取信息途径
	public String known_way;
	//所属职业
	public String profession;

	//经纪人姓名
	public String agent_realname;
	//经纪人ID
	public String agent_id;
	public String agent_username;

	/**
	 * Used by followed or public customers to check whether a push can be sent.
	 */
	public String redbagcount;//关注客源或公客使用（code）	查看是否可以推送	

	public String mallid;
	public String qkdimg;

	/**
	 * isKanfang and isKanFang are separate fields that differ only in case.
	 */
	public String isKanfang;
	public String isKanFang;

	public String customer_source;
	public String contact_type;



	//--------------------销售管家筑易
	public String zygwid;
	/**
	 * orgin and origin are separate fields, and a response may fill only one of them.
	 */
	public String orgin;//客户来源
	public String origin;
	public String _newcode;//楼盘新编号
	public String loupanhao;

	public String contactid;

	//购房状态
	public String servicemoney;//认筹金额
	/**
	 * isbanka: 0 means no and 1 means yes.
	 */
	public String isbanka;//购房状态 是否无房首套（0:否;1:是）


	public String income_min;

	public String income_max;

	public String car_type;

	public String require_trail;

	public String require_purpose;

	public String require_remark;

	public String passport_id;

	//认购状态
	public String yeji_paystatus;//		认购状态		1 已认购2已签约3已交定
	public String yeji_type;//		业绩类型
	public String money;//		预计贡献金额
	public String yeji_status;//		交易状态	0待认定 1有效 2未到账
	public String yeji_backstatus;//		业绩是否回访	1已经回访

	public String agent_company;//所属公司
}
