/*
 * Wraps chat and colleague web calls. Each method builds a parameter map whose "messagename" entry
 * picks the server interface, then protects the map according to UtilsLog.cipherType (1 builds an
 * RSA map and posts it, 2 builds a DES map and sends it) and parses the JSON reply into an entity.
 * Any exception is printed and the method returns null, so callers must check for null.
 * getWorkMates also converts the colleague list into TongshiListResult beans.
 */
package com.telvivel.manager;

import com.pelmetro.homecloud.entity.MyColleaguesList;
import com.pelmetro.homecloud.nethome.AgentApi;
import com.pelmetro.homecloud.nethome.Apn;
import com.pelmetro.homecloud.nethome.JsonUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.utils.VersionUtil;
import com.telvivel.entity.ChatOrgArch;
import com.telvivel.entity.ChatResult;
import com.solvivo.chat.comment.bean.ChatSearchInfo;
import com.solvivo.chat.comment.bean.ChatUserInfo;
import com.solvivo.chat.comment.bean.ChatUsers;
import com.solvivo.telvivel.entity.TongshiBean;
import com.solvivo.telvivel.entity.TongshiListResult;

import java.util.HashMap;
import java.util.Map;

public class ChatInterfacesManager {

	/**
	 * Map key under which each request names the server interface; the constants below are its
	 * values.
	 */
	public final static String InterfaceName = "messagename";
	public final static String ORGANIZATION = "IM_OrgInfo";
	public final static String MASSMESSAGE = "IM_BlockMsg";
	public final static String USERDETAIL = "IM_UserInfo";
	public final static String LOTUSERDETAIL = "IM_BlockUser";
	public final static String QUERYMEMBER = "IMsearchPerson";
	public final static String MYCOLLEAGUE = "MyColleaguesList";

	/**
	 * 查询发送群消息的人的组织架构
	 * 
	 * @param SolvivoName
	 * @param OrgId
	 * @return
	 */
	public static ChatOrgArch getOrgStucture(String SolvivoName, String OrgId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(InterfaceName, ORGANIZATION);
		map.put("SolvivoName", SolvivoName);
		// OrgId is sent only when it is non-empty, so the interface's own default applies
		// otherwise.
		if (!StringUtils.isNullOrEmpty(OrgId)) {
			map.put("OrgId", OrgId);
		}
		try {

			String strXml = null;
			// 1: RSA, 2: DES
			if (UtilsLog.cipherType == 1) {
				Map<String, String> pMap = StringUtils.getRsaMap(map);
				strXml = AgentApi.getStringPost(pMap, true, 1);
			} else if (UtilsLog.cipherType == 2) {
				strXml = AgentApi
						.getString(StringUtils.getDesMap(map), 1);
			}
			// The reply is read as JSON even though the variable is named strXml.
			return JsonUtils.getJson(strXml, ChatOrgArch.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 发送群发消息
	 * 
	 * @param SolvivoName
	 *            发件人
	 * @param Title
	 *            标题
	 * @param Content
	 *            内容
	 * @param OrgList
	 *            群发对象
	 * @return
	 */
	public static ChatResult SendMassMessage(String SolvivoName,
			String Title, String Content, String OrgList) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("SolvivoName", SolvivoName);
		map.put("OrgList", OrgList);
		map.put("Title", Title);
		map.put("Content", Content);
		map.put(InterfaceName, MASSMESSAGE);
		// Unlike the other calls, this one also sends the device IMEI taken from Apn.
		map.put("imei", Apn.imei);
		try {
			String strXml = null;
			if (UtilsLog.cipherType == 1) {
				Map<String, String> pMap = StringUtils.getRsaMap(map);
				strXml = AgentApi.getStringPost(pMap, true, 1);
			} else if (UtilsLog.cipherType == 2) {
				// The DES branch here posts the map, while the other methods send their DES maps
				// through AgentApi.getString.
				strXml = AgentApi.getStringPost(StringUtils.getDesMap(map), true, 1);
			}
			return JsonUtils.getJson(strXml, ChatResult.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取用户详情
	 * 
	 * @param SolvivoName
	 * @return
	 */
	public static ChatUserInfo getUserInfo(String SolvivoName) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(InterfaceName, USERDETAIL);
		map.put("SolvivoName", SolvivoName);
		try {
			String strXml = null;
			if (UtilsLog.cipherType == 1) {
				Map<String, String> pMap = StringUtils.getRsaMap(map);
				strXml = AgentApi.getStringPost(pMap, true, 1);
			} else if (UtilsLog.cipherType == 2) {
				strXml = AgentApi
						.getString(StringUtils.getDesMap(map), 1);
			}
			return JsonUtils.getJson(strXml, ChatUserInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询多人头像昵称
	 * 
	 * @param SolvivoNames
	 * @return
	 */
	public static ChatUsers getMassUserInfo(String SolvivoNames) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(InterfaceName, LOTUSERDETAIL);
		// SolvivoNames is passed through unchanged; how several names are joined is left to the
		// caller.
		map.put("SolvivoNames", SolvivoNames);
		try {
			String strXml = null;
			if (UtilsLog.cipherType == 1) {
				Map<String, String> pMap = StringUtils.getRsaMap(map);
				strXml = AgentApi.getStringPost(pMap, true, 1);
			} else if (UtilsLog.cipherType == 2) {
				strXml = AgentApi
						.getString(StringUtils.getDesMap(map), 1);
			}
			return JsonUtils.getJson(strXml, ChatUsers.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 按姓名查找好友
	 * 
	 * @param UserName
	 * @param start
	 * @param limit
	 * @return
	 */
	public static ChatSearchInfo SearchFriend(String UserName, String start, String limit) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(InterfaceName, QUERYMEMBER);
		map.put("username", UserName);
		// start and limit are paging values that the server reads as strings.
		map.put("start", start);
		map.put("limit", limit);
		try {
			String strXml = null;
			if (UtilsLog.cipherType == 1) {
				Map<String, String> pMap = StringUtils.getRsaMap(map);
				strXml = AgentApi.getStringPost(pMap, true, 1);
			} else if (UtilsLog.cipherType == 2) {
				strXml = AgentApi
						.getString(StringUtils.getDesMap(map), 1);
			}
			return JsonUtils.getJson(strXml, ChatSearchInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static TongshiListResult getWorkMates(String userId) {
		TongshiListResult tlr = null;
		// This request is built by VersionUtil.getMap with interface version "v3.9" rather than by
		// a raw messagename map.
		VersionUtil vu = VersionUtil.getVersionUtilSelf();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PageIndex", "1");
		// A page size of 10000 with page 1 asks for the whole colleague list in one request.
		params.put("PageSize", "10000");
		try {

			String strXml = null;
			if (UtilsLog.cipherType == 1) {
				// The second getMap argument is false for RSA and true for DES.
				Map<String, String> pMap = StringUtils.getRsaMap(vu.getMap("v3.9", false, MYCOLLEAGUE, params,
						true));
				strXml = AgentApi.getStringPost(pMap, true, 1);
			} else if (UtilsLog.cipherType == 2) {
				strXml = AgentApi
						.getString(StringUtils.getDesMap(vu.getMap("v3.9", true, MYCOLLEAGUE, params,
								true)), 1);
			}
			MyColleaguesList mcl = JsonUtils.getJson(strXml, MyColleaguesList.class);
			tlr = new TongshiListResult();
			// The list is created before the null check, so a missing reply still yields an empty
			// list with OutCode and OutMessage left null.
			tlr.IM_ColleagueInfoList = new java.util.ArrayList<TongshiBean>();
			if (mcl == null) {
				return tlr;
			}

			// A server OutCode of "1" is reported as "100"; any other code is passed through as
			// is.
			tlr.OutCode = "1".equals(mcl.OutCode) ? "100" : mcl.OutCode;
			tlr.OutMessage = mcl.OutMessage;
			if (mcl != null && mcl.IM_ColleagueInfoList != null && mcl.IM_ColleagueInfoList.size() > 0) {
				// Each item's five display fields are copied one by one into a new TongshiBean.
				for (MyColleaguesList.IM_ColleagueInfoList item : mcl.IM_ColleagueInfoList) {
					TongshiBean tbItem = new TongshiBean();
					tbItem.HeadPic = item.HeadPic;
					tbItem.ShowName = item.ShowName;
					tbItem.UserName = item.UserName;
					tbItem.IMUserName = item.IMUserName;
					tbItem.NickName = item.NickName;

					tlr.IM_ColleagueInfoList.add(tbItem);
				}
			}
		} catch (Exception e) {
			// On an exception, even a partly filled result is discarded and null is returned.
			tlr = null;
			e.printStackTrace();
		}
		return tlr;
	}
}
