package com.calderel.telvivel.entity;

import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.utils.TelviVelStringUtils;

import java.io.Serializable;

/**
 * Contact record shared by the chat screens; serializable so it can be passed as a whole object.
 * Equality and hashing go by name, or by managername when name is null.
 */
public class ImContact implements Serializable {
	public int _id;
	public String name;
	public String nickname;
	/**
	 * photourl starts as the same value as potrait in the field-by-field constructor.
	 */
	public String potrait,photourl;
	public String online;
	public String company;
	/**
	 * 电话
	 */
	public String tel;
	/**
	 * 城区
	 */
	public String district;
	/**
	 * 板块
	 */
	public String comarea;
	/**
	 * 城市
	 */
	public String city;
	public String platform;
	/**
	 * 是否是删除的好友  1没删除 0删除
	 */
	public String isdelete = "1";
	/**
	 * 所属好友组
	 */
	public String contact_group_id;//group添加好友时，所属好友组用到
	/**
	 * Builds a contact from its name, nickname, delete flag, online state and contact group, then
	 * fills blank display names through transform().
	 */
	public ImContact(String name, String nickname, String isdelete, String online, String contact_group_id) {
		super();
		this.name = name;
		this.nickname = nickname;
		this.isdelete = isdelete;
		this.online = online;
		this.contact_group_id = contact_group_id;
		transform();
	}

	/**
	 * Copies a group member into a contact filed under group_id. The contact is marked online "0"
	 * and not deleted. group_id must not be null, because the log line calls equals on it.
	 */
	public ImContact(ImChatGroupMember member,String group_id) {
		super();
		this.nickname = member.nickname;
		this.name = member.name;
		this.potrait = member.chat_group_potrait;
		this.online = "0";
		this.comarea = member.comarea;
		this.company = member.company;
		this.district = member.district;
		this.tel = member.tel;
		this.city = member.city;
		this.CityName = member.CityName;
		this.LogoUrl = member.LogoUrl;
		this.Introduction = member.Introduction;
		this.imusername = member.imusername;
		this.OrgName = member.OrgName;
		this.Phone = member.Phone;
		this.SolvivoId = member.SolvivoId;
		this.SolvivoName = member.SolvivoName;
		this.TrueName = member.TrueName;
		this.usertype = member.usertype;
		this.username = member.username;
		this.RemarksName = member.RemarksName;
		this.contact_group_id = group_id;
		this.isdelete = "1";
		// Runs after every copied field is set, so a TrueName or imusername coming from the member
		// takes priority over the fallbacks.
		transform();
	}
	
	/**
	 * Fills blank names. TrueName falls back to nickname, then to name. For example, with both
	 * blank and name "a", TrueName and nickname both become "a". A blank nickname takes TrueName
	 * when TrueName is set. A blank imusername takes name.
	 */
	private void transform() {
		if(TelviVelStringUtils.isNullOrEmpty(this.TrueName)){
			this.TrueName = this.nickname;
			if(TelviVelStringUtils.isNullOrEmpty(this.TrueName)){
				this.TrueName = this.name;
				this.nickname = this.name;
			}
		}else{
			if(TelviVelStringUtils.isNullOrEmpty(this.nickname)){
				this.nickname = this.TrueName;
			}
		}
		if(TelviVelStringUtils.isNullOrEmpty(this.imusername)){
			this.imusername = this.name;
		}
	}
	
	/**
	 * Leaves every field unset except the defaults for isdelete and usertype, and does not run
	 * transform().
	 */
	public ImContact() {
		super();
	}

	/**
	 * 用户类型
	 */
	public String usertype = ChatInit.getUserType();
	public String CityName;
	public String LogoUrl;
	public String Introduction;
	public String imusername;
	public String OrgName;
	public String Phone;
	public String SolvivoId;
	public String SolvivoName;
	public String TrueName;
	public String username;
	/**
	 * 备注姓名
	 */
	public String RemarksName;
	
	
	public String agentid;// indexId 表个id
	public String agenttype;// 是否是小区置业顾问
	public String certificationstatus;
	public String paystatus;// 收费状态
	public String dealcount;// 在当前小区的收入量
	public String entrancecount;// 在当前小区额收入量
	public String managerid;// 经理id
	public String currentlevel;// 当前等级
	public String managername;// 经理名字
	public String agentname;// 经纪人名字
	public String comname;// 经纪人所在公司名
	public String allcomarea;
	public String mobilecode;
	public String agentlevel;// 等级
	public String agentscore;// 分数

	public String idcardflag;// 是否验证身份，国信
	public String agentcardflag;// 是否验证经纪人
	public String callingcardflag;// 是否验证名片

	public String registdate;// 注册日期
	public String lastlogindate;// 上次登陆时期
	public String ispay;// 是否收费
	public String provelevelnum;// 证书数量
	public String address;// 详细地址
	public String birthplace;// 出生地
	public String motto;
	public String jobskill;
	/** 星标好友 */
	public String isStar;
	/** 同步时间戳 */
	public String timestamp;
	/** 所属分组名 */
	public String contactGroupName;
	/** 拼音首字母 (通讯录分组) */
	public String FirstLetter;
	public String interest;

	@Override
	public String toString() {
		return "ImContact [_id=" + _id + ", name=" + name + ", nickname="
				+ nickname + ", potrait=" + potrait + ", online=" + online
				+ ", company=" + company + ", tel=" + tel + ", district="
				+ district + ", comarea=" + comarea + ", city=" + city
				+ ", platform=" + platform + ", isdelete=" + isdelete
				+ ", contact_group_id=" + contact_group_id + ", agentId="
				+ agentid + ", agenttype=" + agenttype
				+ ", certificationstatus=" + certificationstatus
				+ ", paystatus=" + paystatus + ", dealcount=" + dealcount
				+ ", entrancecount=" + entrancecount + ", managerid="
				+ managerid + ", currentlevel=" + currentlevel
				+ ", managername=" + managername + ", photourl=" + photourl
				+ ", agentname=" + agentname + ", comname=" + comname
				+ ", allcomarea=" + allcomarea + ", mobilecode=" + mobilecode
				+ ", agentlevel=" + agentlevel + ", agentscore=" + agentscore
				+ ", idcardflag=" + idcardflag + ", agentcardflag="
				+ agentcardflag + ", callingcardflag=" + callingcardflag
				+ ", registdate=" + registdate + ", lastlogindate="
				+ lastlogindate + ", ispay=" + ispay + ", provelevelnum="
				+ provelevelnum + ", address=" + address + ", birthplace="
				+ birthplace + ",imusername=" + imusername +",username="+username
				+ ",usertype=" + usertype +",SolvivoId="+SolvivoId+",SolvivoName="+SolvivoName+",LogoUrl="+LogoUrl+
				",CityName="+CityName+",OrgName="+OrgName+",Phone="+Phone+",TrueName="+TrueName+",Introduction="+Introduction+"]";
	}

	/**
	 * 经纪人和好友关系接口转为Imcontact
	 */
	public ImContact getImContact(ImContact imcontact) {
		// Maps agent and friend-relation fields onto the contact's display fields. It changes and
		// returns the contact passed in, not this one. name is replaced only when managername is
		// not blank.
		if (!TelviVelStringUtils.isNullOrEmpty(imcontact.managername)) {
			imcontact.name = imcontact.managername;
		}
		imcontact.agentid = imcontact.agentid;
		imcontact.nickname = imcontact.agentname;
		imcontact.potrait = imcontact.photourl;
		imcontact.company = imcontact.comname;
		return imcontact;
	}


	@Override
	public int hashCode() {

		// Uses name, or managername when name is null, so contacts that are equal land in the same bucket.
		String key = (name != null) ? name : managername;
		return 31 + ((key == null) ? 0 : key.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ImContact))
			return false;
		ImContact other = (ImContact) obj;
		// With a null name, managername takes its place. It is compared with the other contact's
		// name, or with the other's managername when that name is null. Two contacts with both
		// fields null are equal.
		if (name == null) {
			if (managername != null) {
				if (other.name != null)
					return managername.equals(other.name);
				else if (other.managername != null)
					return managername.equals(other.managername);
				else
					return false;
			} else if (other.name == null && other.managername == null)
				return true;
			else
				return false;
		} else if (!name.equals(other.name != null ? other.name : other.managername))
			return false;
		return true;
	}
}
