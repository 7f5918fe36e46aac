/*
 * Static helpers that call the chat server and turn its JSON replies into result beans. Each
 * method fills a parameter map, tagging it under InterfaceName with the operation constant
 * declared just above it, then chooses an encoding and transport from LogUtils.requestMode: mode 1
 * uses toRequestParams with requestWithFlag, and mode 2 uses toRequestParamsV2 with request. The
 * reply goes through JsonParser into the method's bean type, and any exception is printed and
 * turned into a null return. getWorkMates works differently: it builds its parameters through
 * RequestBuilder and copies the parsed MyColleaguesList into a TongshiListResult.
 */
package com.solvivo.chat.comment;

import com.solvivo.chat.comment.bean.ChatOrgArch;
import com.solvivo.chat.comment.bean.ChatResult;
import com.solvivo.chat.comment.bean.ChatSearchInfo;
import com.solvivo.chat.comment.bean.ChatUserInfo;
import com.solvivo.chat.comment.bean.ChatUsers;
import com.solvivo.chat.comment.manage.ChatManager;
import com.pelmetro.homecloud.entity.MyColleaguesList;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.RequestBuilder;
import com.solvivo.telvivel.entity.TongshiBean;
import com.solvivo.telvivel.entity.TongshiListResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新的聊天  此类用于调用聊天相关的接口
 *
 */
public class ChatInterfaceManager {

	/**
	 * Map key that carries the server operation name; every method here except getWorkMates sets
	 * it to one of the constants below.
	 */
	public static final String InterfaceName="messagename";
	/**
	 * 根据用户的名字和组织ID，获得组织结构信息
	 */
	public static final String ORGANIZATION="IM_OrgInfo";
	public static ChatOrgArch getOrgStucture(String SolvivoName,String OrgId){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(InterfaceName, ORGANIZATION);
		params.put("SolvivoName", SolvivoName);
		// OrgId is optional: when it is null or empty it is left out, so the server receives only
		// SolvivoName.
		if(!StringUtils.isNullOrEmpty(OrgId)){
			params.put("OrgId", OrgId);
		}

		String json = null;

		try {
			// Only modes 1 and 2 send anything; for any other mode json stays null and that null
			// is what gets handed to the parser.
			if(LogUtils.requestMode==1){
				Map<String, String> pMap = StringUtils.toRequestParams(params);
				json = ApiClient.requestWithFlag(pMap, true, 1);
			}else if(LogUtils.requestMode==2){
				Map<String, String> mapParams = StringUtils.toRequestParamsV2(params);
				json = ApiClient.request(mapParams,1);
			}
			// A parse failure is caught below like a network failure, so callers get null for both
			// and must check for it.
			return JsonParser.parse(json, ChatOrgArch.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	};

	/**
	 * 群发消息
	 */
	public static final String MASSMESSAGE="IM_BlockMsg";
	public static ChatResult SendMassMessage(String SolvivoName,String Title,String Content,String OrgList){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("SolvivoName", SolvivoName);
		params.put("OrgList", OrgList);
		params.put("Title", Title);
		params.put("Content", Content);
		params.put(InterfaceName, MASSMESSAGE);
		// The only request in this class that also sends ChatManager.imei, read from that static
		// field at call time.
		params.put("imei", ChatManager.imei);

		String json = null;

		try {
			if(LogUtils.requestMode==1){
				Map<String, String> pMap = StringUtils.toRequestParams(params);
				json = ApiClient.requestWithFlag(pMap, true, 1);
			}else if(LogUtils.requestMode==2){
				Map<String, String> mapParams = StringUtils.toRequestParamsV2(params);
				// Unlike the other methods, mode 2 here still goes through requestWithFlag with
				// the flag set to true.
				json = ApiClient.requestWithFlag(mapParams,true,1);
			}
			return JsonParser.parse(json, ChatResult.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据传入的UserName得到语信宝用户id
	 */
	public static final String USERDETAIL="IM_UserInfo";
	public static ChatUserInfo getUserInfo(String SolvivoName){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(InterfaceName, USERDETAIL);
		params.put("SolvivoName", SolvivoName);

		String json = null;

		try {
			if(LogUtils.requestMode==1){
				Map<String, String> pMap = StringUtils.toRequestParams(params);
				json = ApiClient.requestWithFlag(pMap, true, 1);
			}else if(LogUtils.requestMode==2){
				Map<String, String> mapParams = StringUtils.toRequestParamsV2(params);
				json = ApiClient.request(mapParams,1);
			}
			return JsonParser.parse(json, ChatUserInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	};

	/**
	 * 根据传入的UserName得到语信宝用户id 返回的是一个ChatUsers集合
	 */
	public static final String LOTUSERDETAIL="IM_BlockUser";
	/**
	 * UserNames goes out unchanged as one "SolvivoNames" value, so the caller builds any joined
	 * list itself.
	 */
	public static ChatUsers getMassUserInfo(String UserNames){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(InterfaceName, LOTUSERDETAIL);
		params.put("SolvivoNames", UserNames);

		String json = null;

		try {
			if(LogUtils.requestMode==1){
				Map<String, String> pMap = StringUtils.toRequestParams(params);
				json = ApiClient.requestWithFlag(pMap, true, 1);
			}else if(LogUtils.requestMode==2){
				Map<String, String> mapParams = StringUtils.toRequestParamsV2(params);
				json = ApiClient.request(mapParams,1);
			}
			return JsonParser.parse(json, ChatUsers.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	};

	/**
	 * 搜索同事
	 */
	public static final String QUERYMEMBER="IMsearchPerson";
	public static ChatSearchInfo SearchFriend(String username,String start,String limit){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(InterfaceName, QUERYMEMBER);
		params.put("username", username);
		// start and limit are passed through as the caller's strings, with no conversion or range
		// check.
		params.put("start", start);
		params.put("limit", limit);

		String json = null;

		try {
			if(LogUtils.requestMode==1){
				Map<String, String> pMap = StringUtils.toRequestParams(params);
				json = ApiClient.requestWithFlag(pMap, true, 1);
			}else if(LogUtils.requestMode==2){
				Map<String, String> mapParams = StringUtils.toRequestParamsV2(params);
				json = ApiClient.request(mapParams,1);
			}
			return JsonParser.parse(json, ChatSearchInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 查询同事列表
	 */
	public static final String MYCOLLEAGUE="";
	public static TongshiListResult getWorkMates(String UserName){
		// Parameters come from RequestBuilder.buildParams under the operation name
		// "MyColleaguesList" instead of the InterfaceName key; the second argument is false for
		// mode 1 and true for mode 2.
		RequestBuilder vu = RequestBuilder.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		// Asks for page 1 with a page size of 10000, so the whole colleague list is expected in a
		// single reply.
		params.put("PageIndex", "1");
		params.put("PageSize", "10000");
		TongshiListResult tlr = null;
		try {
			String strXml = null;
			if (LogUtils.requestMode == 1) {
				Map<String, String> pMap = StringUtils.toRequestParams(vu.buildParams("3.9.0",false,"MyColleaguesList",params,true));
				strXml = ApiClient.requestWithFlag(pMap, true, 1);
			} else if (LogUtils.requestMode == 2) {
				strXml = ApiClient.request(StringUtils.toRequestParamsV2(vu.buildParams("3.9.0",true,"MyColleaguesList",params,true)),1);
			}
			MyColleaguesList mcl = JsonParser.parse(strXml, MyColleaguesList.class);
			// The result is created even when mcl is null; in that case the caller gets an empty
			// list with OutCode and OutMessage left unset rather than null.
			tlr = new TongshiListResult();
			List<TongshiBean> InfoList = new ArrayList<TongshiBean>();
			tlr.IM_ColleagueInfoList = InfoList;
			if (mcl != null) {
				// A server code of "1" is reported as "100" and any other code is copied
				// unchanged, e.g. "1" → "100" and "0" → "0".
				tlr.OutCode = "1".equals(mcl.OutCode) ? "100" : mcl.OutCode;
				tlr.OutMessage = mcl.OutMessage;
				if (mcl.IM_ColleagueInfoList != null && mcl.IM_ColleagueInfoList.size() > 0) {
					TongshiBean tbItem = null;
					List<TongshiBean> list = new ArrayList<TongshiBean>();
					// Each server entry is copied field by field into a new TongshiBean and
					// appended to tlr.IM_ColleagueInfoList, which is the same list as InfoList.
					for (MyColleaguesList.IM_ColleagueInfoList item : mcl.IM_ColleagueInfoList) {
						tbItem = new TongshiBean();
						tbItem.HeadPic = item.HeadPic;
						tbItem.ShowName = item.ShowName;
						tbItem.UserName = item.UserName;
						tbItem.IMUserName = item.IMUserName;
						tbItem.NickName = item.NickName;
						tlr.IM_ColleagueInfoList.add(tbItem);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one raised partway through copying, throws away the partial
			// result, so the caller sees null.
			tlr = null;
		}
		return tlr;
	}

}
