/*
 * Group-member record built from one of three sources: an ImContact with an explicit id and
 * status, an ImContact plus an optional group id, or a UserInfo. Each constructor copies fields
 * and then calls transform. transform fills missing display names, the IM user name and the avatar
 * from whichever sibling field is present, so a freshly constructed member has had those fallbacks
 * applied once. Fields set later by hand get no such treatment.
 */
package com.solvivo.telvivel.entity;

import com.solvivo.home.entity.UserInfo;
import com.solvivo.telvivel.utils.StringUtils;

import java.io.Serializable;

public class ImChatGroupMember implements Serializable{
	//业务使用
	public int _id;
	public String contact_id;
	public String chat_group_id;
	public String name;
	public String nickname;
	public String chat_group_name; //成员所在的讨论组名字
	public String chat_group_potrait; //成员所在的讨论组logo
	public String online;
	public String company;
	public String tel;
	public String district;  //区域
	public String comarea;   //商圈
	public String city;
	public String isdelete;
	public String joinTime; //加入时间
	//方便人脉使用  从注册信息里面获取 
	public String jobskill;
	public String interest;
	public String motto;
	public String imusername;
	public String username;
	public String usertype;
	public String SolvivoId;
	public String SolvivoName;
	public String LogoUrl;
	public String CityName;
	public String OrgName;
	public String Phone;
	public String TrueName;
	public String Introduction;
	public String RemarksName;
	
	/**
	 * Name fallback: an empty TrueName takes nickname, and if that is also empty both TrueName and
	 * nickname take name; a present TrueName instead fills an empty nickname. Example: TrueName
	 * null, nickname "", name "u1" gives TrueName and nickname both "u1".
	 */
	private void transform(){
		 //nickname == name   realname 有可能 null
		  if(StringUtils.isNullOrEmpty(TrueName)){
			  TrueName = nickname;
			  if(StringUtils.isNullOrEmpty(TrueName)){
				  TrueName = name;
				  nickname = name;
			  }
		  }else{
			 if(StringUtils.isNullOrEmpty(nickname)) nickname = TrueName;
		  }
		  // imusername falls back to name. The two avatar fields then fill each other:
		  // chat_group_potrait is copied from LogoUrl when empty, otherwise an empty LogoUrl is
		  // copied from chat_group_potrait, and both stay empty if neither was set.
		  if(StringUtils.isNullOrEmpty(imusername))imusername = name;
		  if(StringUtils.isNullOrEmpty(chat_group_potrait)){  //头像合并
			  chat_group_potrait = LogoUrl;
		  }else if(StringUtils.isNullOrEmpty(LogoUrl)){
			  LogoUrl = chat_group_potrait;
		  }
	}
	public ImChatGroupMember(){}
	/**
	 * name takes the id argument rather than a field of agentInfo. tel and Phone both come from
	 * agentInfo.Phone, and city and CityName both come from agentInfo.CityName.
	 */
	public ImChatGroupMember(ImContact agentInfo,String id,String status,String serverid) {
		this.nickname = agentInfo.agentname;
		this.contact_id = agentInfo.agentid;
		this.name = id;
		this.chat_group_potrait = agentInfo.photourl;
		this.online = status;
		this.comarea = agentInfo.comarea;
		this.company = agentInfo.company;
		this.district= agentInfo.district;
		this.tel= agentInfo.Phone;
		this.city= agentInfo.CityName;
		this.chat_group_id = serverid;
		this.joinTime = agentInfo.registdate;
		
		this.jobskill = agentInfo.jobskill;
		this.interest = agentInfo.interest;
		this.motto = agentInfo.motto;
		this.username = agentInfo.username;
		this.imusername = agentInfo.imusername;
		this.usertype = agentInfo.usertype;
		this.SolvivoId = agentInfo.SolvivoId;
		this.SolvivoName = agentInfo.SolvivoName;
		this.LogoUrl = agentInfo.LogoUrl;
		this.CityName = agentInfo.CityName;
		this.OrgName = agentInfo.OrgName;
		this.Phone = agentInfo.Phone;
		this.TrueName = agentInfo.TrueName;
		this.Introduction = agentInfo.Introduction;
		// These defaults run before transform, so its avatar merge already sees LogoUrl falling
		// back to photourl, and an empty usertype becomes "home".
		if(StringUtils.isNullOrEmpty(LogoUrl))this.LogoUrl = agentInfo.photourl;
		if(StringUtils.isNullOrEmpty(this.usertype))this.usertype = "home";
		transform();
	}
	public ImChatGroupMember(ImContact agentInfo, String serverid) {
		// A non-empty serverid selects the group-side fields name, nickname and potrait; otherwise
		// the member is filled from photourl, managername and agentid, and chat_group_id stays
		// null.
		if(!StringUtils.isNullOrEmpty(serverid)){
			this.chat_group_id = serverid;
			this.name=agentInfo.name;
			this.nickname = agentInfo.nickname;
			this.chat_group_potrait = agentInfo.potrait;
		}
		else{
			this.chat_group_potrait = agentInfo.photourl;
			this.name = agentInfo.managername;
			this.contact_id = agentInfo.agentid;
		}
		this.jobskill = agentInfo.jobskill;
		this.interest = agentInfo.interest;
		this.motto = agentInfo.motto;
		this.imusername = agentInfo.imusername;
		this.nickname = agentInfo.nickname;
		this.username = agentInfo.username;
		this.usertype = agentInfo.usertype;
		this.SolvivoId = agentInfo.SolvivoId;
		this.SolvivoName = agentInfo.SolvivoName;
		this.LogoUrl = agentInfo.LogoUrl;
		this.CityName = agentInfo.CityName;
		this.OrgName = agentInfo.OrgName;
		this.Phone = agentInfo.Phone;
		this.TrueName = agentInfo.TrueName;
		this.Introduction = agentInfo.Introduction;
		transform();
	}
	/**
	 * No TrueName or imusername is copied here, so transform sets TrueName from agentname (or from
	 * username) and imusername from username; both avatar fields start as photourl.
	 */
	public ImChatGroupMember(UserInfo userInfo,String status,String serverid) { //讨论组使用
		this.chat_group_id = serverid;
		this.nickname = userInfo.agentname;
		this.contact_id = userInfo.soufunid;
		this.name = userInfo.username;
		this.chat_group_potrait = userInfo.photourl;
		this.LogoUrl = userInfo.photourl;
		this.online = status;
		this.company = userInfo.companyname;
		this.tel= userInfo.mobilecode;
		this.city= userInfo.cityname;
		transform();
	}
	@Override
	public String toString() {
		return "ImChatGroupMember [_id=" + _id + ", contact_id=" + contact_id
				+ ", chat_group_id=" + chat_group_id + ", name=" + name
				+ ", nickname=" + nickname + ", chat_group_name="
				+ chat_group_name + ", chat_group_potrait="
				+ chat_group_potrait + ", online=" + online + ", company="
				+ company + ", tel=" + tel + ", district=" + district
				+ ", comarea=" + comarea + ", city=" + city + ", isdelete="
				+ isdelete + ", joinTime=" + joinTime + ",jobskill="
				+ jobskill + ",interest=" + interest + ",motto=" + motto
				+ ",imusername=" + imusername + ",username=" + username
				+ ",usertype=" + usertype + ",SolvivoId=" + SolvivoId
				+ ",SolvivoName=" + SolvivoName + ",LogoUrl=" + LogoUrl
				+ ",CityName=" + CityName + ",OrgName=" + OrgName + ",Phone="
				+ Phone + ",TrueName=" + TrueName + ",Introduction="
				+ Introduction + "]";
	}
	
}
