/*
 * Member of a chat group, assembled from the current user's profile or from an ImContact. Each
 * building constructor copies its source's fields and then runs transform, which fills empty
 * display fields from one another: TrueName and nickname fall back through each other and then to
 * name, imusername falls back to name, and the two portrait fields fall back to each other. The
 * no-argument constructor skips all of this. toString prints every field except FirstLetter and
 * role.
 */
package com.calderel.telvivel.entity;

import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.utils.TelviVelStringUtils;

import java.io.Serializable;

/**
 * 群组聊天成员
 */
public class ImChatGroupMember implements Serializable {

	public int _id;
	public String contact_id;
	public String chat_group_id;
	public String name;
	public String nickname;
	public String chat_group_name;
	public String chat_group_name_card;
	public String chat_group_potrait;
	public String online;
	public String company;
	public String tel;
	public String district;
	public String comarea;
	public String city;
	public String isdelete;
	public String joinTime;
	public Character FirstLetter;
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

	public String role;

	/**
	 * 构建本人
	 * @param info
	 * @param online
	 * @param servied
	 */
	public ImChatGroupMember(TelviVelUserInfo info, String online, String servied) {
		// Builds the current user: name comes from ChatInit, and both portrait fields take
		// info.photourl. TrueName is never set here, so transform makes it agentname, or the IM
		// name when agentname is empty.
		chat_group_id = servied;
		nickname = info.agentname;
		contact_id = info.soufunid;
		name = ChatInit.getImusername();
		chat_group_potrait = info.photourl;// 头像
		LogoUrl = info.photourl;// 头像
		this.online = online;
		company = info.companyname;
		tel = info.mobilecode;
		city = info.cityname;
		transform();
	}

	/**
	 * 服务器同步格式
	 * @param contact
	 * @param group_id
	 */
	public ImChatGroupMember(ImContact contact,String group_id){
		// With a group id, name, nickname and portrait come from the contact's group-side fields.
		// Without one, they come from photourl, managername and agentid, and chat_group_id stays
		// null. In both cases nickname is then set again from contact.nickname below.
		if(!TelviVelStringUtils.isNullOrEmpty(group_id)){
			chat_group_id = group_id;
			name = contact.name;
			nickname = contact.nickname;
			chat_group_potrait = contact.potrait;
		} else {
			chat_group_potrait = contact.photourl;
			name = contact.managername;
			contact_id = contact.agentid;
		}
		
		imusername = contact.imusername;
		nickname = contact.nickname;
		username = contact.username;
		usertype = contact.usertype;
		SolvivoId = contact.SolvivoId;
		SolvivoName = contact.SolvivoName;
		LogoUrl = contact.LogoUrl;
		CityName = contact.CityName;
		OrgName = contact.OrgName;
		Phone = contact.Phone;
		TrueName = contact.TrueName;
		Introduction = contact.Introduction;
		RemarksName = contact.RemarksName;
		transform();
	}
	/**
	 * Example: TrueName null, nickname empty and name "u1" give TrueName and nickname both "u1".
	 * TrueName "Ann" with an empty nickname sets nickname to "Ann".
	 */
	private void transform(){
		if (TelviVelStringUtils.isNullOrEmpty(TrueName)) {
			TrueName = nickname;
			if (TelviVelStringUtils.isNullOrEmpty(TrueName)) {
				TrueName = name;
				nickname = name;
			}
		} else if (TelviVelStringUtils.isNullOrEmpty(nickname)) {
			nickname = TrueName;
		}
		
		// imusername falls back to name, which every building constructor sets first.
		if(TelviVelStringUtils.isNullOrEmpty(imusername)){
			imusername = name;
		}
		
		// When only one portrait field is set, it is copied into the other. When both are empty,
		// both stay empty.
		if(TelviVelStringUtils.isNullOrEmpty(chat_group_potrait)){
			chat_group_potrait = LogoUrl;
		} else if(TelviVelStringUtils.isNullOrEmpty(LogoUrl)){
			LogoUrl = chat_group_potrait;
		}
		
	}
	/**
	 * Leaves every field at its default and never calls transform, so none of the fallbacks apply.
	 */
	public ImChatGroupMember() {
	}
	
	/**
	 * The caller passes the name directly. LogoUrl falls back to photourl, and usertype defaults
	 * to "home" before transform runs.
	 */
	public ImChatGroupMember(ImContact agentInfo,
			String name, String online, String group_id) {
		nickname = agentInfo.agentname;
		contact_id = agentInfo.agentid;
		this.name = name;
		chat_group_potrait = agentInfo.photourl;// 头像
		this.online = online;
		tel = agentInfo.Phone;
		city = agentInfo.CityName;
		chat_group_id = group_id;
		
		username = agentInfo.username;
		imusername = agentInfo.imusername;
		usertype = agentInfo.usertype;
		SolvivoId = agentInfo.SolvivoId;
		SolvivoName = agentInfo.SolvivoName;
		LogoUrl = agentInfo.LogoUrl;
		CityName = agentInfo.CityName;
		OrgName = agentInfo.OrgName;
		Phone = agentInfo.Phone;
		TrueName = agentInfo.TrueName;
		Introduction = agentInfo.Introduction;
		RemarksName = agentInfo.RemarksName;
		if(TelviVelStringUtils.isNullOrEmpty(LogoUrl)){
			LogoUrl = agentInfo.photourl;
		}
		if(TelviVelStringUtils.isNullOrEmpty(usertype)){
			usertype = "home";
		}
		transform();
	}

	@Override
	public String toString() {
		return "ImChatGroupMember [_id=" + _id + ", contact_id=" + contact_id
				+ ", chat_group_id=" + chat_group_id + ", name=" + name
				+ ", nickname=" + nickname + ", chat_group_name="
				+ chat_group_name + ", chat_group_name_card="
				+ chat_group_name_card + ", chat_group_potrait="
				+ chat_group_potrait + ", online=" + online + ", company="
				+ company + ", tel=" + tel + ", district=" + district
				+ ", comarea=" + comarea + ", city=" + city + ", isdelete="
				+ isdelete + ", joinTime=" + joinTime + ",jobskill="+jobskill+",interest="+interest+",motto="+motto+
				",imusername="+imusername+",username="+username+",usertype="+usertype+",SolvivoId="+SolvivoId+
				",SolvivoName="+SolvivoName+",LogoUrl="+LogoUrl+",CityName="+CityName+",OrgName="+OrgName+
				",Phone="+Phone+",TrueName="+TrueName+",Introduction="+Introduction+",RemarksName="+RemarksName+"]";
	}

}
