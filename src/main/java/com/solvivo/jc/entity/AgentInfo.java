package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Serializable agent profile holding house counters, yesterday's sale and rent figures,
 * verification flags, contact details and account data, all as public Strings. Equality and
 * hashing rest on agentid alone, so two instances with the same agentid are treated as one in a
 * HashSet or as map keys even when every other field differs. toString prints only a subset of the
 * fields; TrueName, mobile and creditflag, for example, do not appear in it.
 */
public class AgentInfo implements Serializable {
	private static final long serialVersionUID = 5028633458406217766L;
	/**
	 * result and message are reply status strings kept alongside the profile fields.
	 */
	public String result;
	public String message;
	/**
	 * agentid is the only value used by equals and hashCode, so changing it while the object sits
	 * in a hash-based collection leaves it filed under its old hash.
	 */
	public String agentid;
	public String agentname;
	public String usertype;
	/**
	 * House counts and limits are Strings, so comparing housecurrent with houselimit needs
	 * Integer.parseInt, with null or empty values handled first.
	 */
	public String housecurrent;
	public String houselimit;
	public String housecount;
	public String housemax;
	public String hqhouse;
	public String yesterdaysalecurrent;
	public String yesterdayrentcurrent;
	public String yesterdaysalehits;
	public String yesterdayrenthits;
	public String salecurrent;
	public String rentcurrent;
	public String saleadd; // 代理人售房量
	public String rentadd; // 租房量
	public String City; // 代理人所在城市
	public String Introduction; // 经纪人简介
	public String LogoUrl; // 经纪人头像地址
	public String ispay; // 是否缴费标识
	public String idcardstatus; // 是否认证身份证
	public String agentcardstatus; // 是否认证v证
	public String callcardstatus;
	public String servicename; // 客服工号
	public String servicephone; // 客服号码
	public String verifycode; // 验证码
	public String photourl; // 照片url
	public String validdate; // vip帐号有效期
	public String district; // 所属区域
	public String comarea; // 所属商圈
	public String registdate; // 注册日期
	public String companyname; // 经纪人公司
	public String qq; // 经纪人qq
	public String msn; // 经纪人msn
	public String email; // 经纪人email
	public String overduehousenumsale; // 过期销售房源数量
	public String overduehousenumlease; // 过期租赁房源数量
	public String allcount; // 待处理消息数
	public String CityName; // 城市中文名称
	public String SolvivoId; // 搜房ID
	public String SolvivoName; // 搜房名称
	public String TrueName; // 真实名字
	public String OrgName; // 中介公司名称
	public String Phone; // 电话号码
	public String mobile; // 手机号
	public String nickname; // 经纪人昵称
	public String sexuality; // 性别 0女，1为男
	public String jobskill; // 服务标签
	public String interest; // 业务领域
	public String motto; // 座右铭
	public String username; // 用户名（加密后的）
	public String certificationispay; // 认证资料类会员是否支付 0未付 1已付
	public String imusername; // 单聊ID
	public String leasedelegatecount; // 租房房源数量
	public String saledelegatecount; // 售房房源数量
	public String messagecount; // 消息数目
	public String cardunpassreason; // 认证资料未过原因

	public String creditflag;// 信用额度是否启用 0未使用，1使用并还清，2使用未还
	
	@Override
	public String toString() {
		return "AgentInfo [result=" + result + ", message=" + message
				+ ", agentid=" + agentid + ", agentname=" + agentname
				+ ", housecurrent=" + housecurrent + ", houselimit="
				+ houselimit + ", housecount=" + housecount + ", housemax="
				+ housemax + ", hqhouse=" + hqhouse + ", yesterdaysalecurrent="
				+ yesterdaysalecurrent + ", yesterdayrentcurrent="
				+ yesterdayrentcurrent + ", yesterdaysalehits="
				+ yesterdaysalehits + ", yesterdayrenthits="
				+ yesterdayrenthits + ", salecurrent=" + salecurrent
				+ ", rentcurrent=" + rentcurrent + ", saleadd=" + saleadd
				+ ", rentadd=" + rentadd + ", City=" + City + ", ispay="
				+ ispay + ", idcardstatus=" + idcardstatus
				+ ", agentcardstatus=" + agentcardstatus + ", callcardstatus="
				+ callcardstatus + ", servicename=" + servicename
				+ ", servicephone=" + servicephone + ", verifyCode="
				+ verifycode + ", photourl=" + photourl + ", validdate="
				+ validdate + ", district=" + district + ", comarea="
				+ comarea + ", registdate=" + registdate + ", companyname="
				+ companyname + ", qq=" + qq + ", msn=" + msn + ", email="
				+ email + ", overduehousenumsale=" + overduehousenumsale
				+ ", overduehousenumlease=" + overduehousenumlease
				+ ", allcount=" + allcount + ", leasedelegatecount="
				+ leasedelegatecount + ", saledelegatecount="
				+ saledelegatecount + ", messagecount=" + messagecount + "]";
	}

	@Override
	public int hashCode() {
		// Standard 31-multiplier hash over agentid only; a null agentid adds 0, so every instance
		// without an id hashes to 31*1+0 = 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((agentid == null) ? 0 : agentid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// This compares exact classes rather than using instanceof, so a subclass instance never
		// equals an AgentInfo even when both have the same agentid.
		if (getClass() != obj.getClass())
			return false;
		AgentInfo other = (AgentInfo) obj;
		// Two null agentids compare equal, which matches hashCode because both hash to 31.
		if (agentid == null) {
			if (other.agentid != null)
				return false;
		} else if (!agentid.equals(other.agentid))
			return false;
		return true;
	}

}
