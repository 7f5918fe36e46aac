/*
 * Each static method sends one request to a remote service and turns the JSON reply into a bean.
 * Most methods put the service interface name into a HashMap under the "messagename" key next to
 * their own fields, while getWorkMates has RequestBuilder assemble its request instead.
 * LogUtils.requestMode picks the wire form: 1 sends a map from StringUtils.toRequestParams, and 2
 * sends the string from StringUtils.toEncodedParams. JsonParser.parse maps the reply onto the
 * result class, and any exception is printed and turned into a null return, so callers must check
 * for null.
 */
package com.solvivo.chat.manager;

import com.solvivo.chat.comment.bean.ChatOrgArch;
import com.solvivo.chat.comment.bean.ChatResult;
import com.solvivo.jc.entity.MyColleaguesList;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.ApiConstants;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.RequestBuilder;
import com.solvivo.chat.comment.bean.ChatSearchInfo;
import com.solvivo.chat.comment.bean.ChatUserInfo;
import com.solvivo.chat.comment.bean.ChatUsers;
import com.solvivo.telvivel.entity.TongshiBean;
import com.solvivo.telvivel.entity.TongshiListResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatInterfacesManager {
    /**
     * These values name the remote interface each method calls; all but MYCOLLEAGUE go out as the
     * value of the InterfaceName key, and MYCOLLEAGUE is handed to RequestBuilder.build instead.
     */
    public static final String ORGANIZATION = "IM_OrgInfo";
    public static final String USERDETAIL = "IM_UserInfo";
    public static final String LOTUSERDETAIL = "IM_BlockUser";
    public static final String MASSMESSAGE = "IM_BlockMsg";
    public static final String QUERYMEMBER = "IMsearchPerson";
    public static final String MYCOLLEAGUE = "MyColleaguesList";
    public static final String InterfaceName = "messagename";
    public static ChatOrgArch getOrgStucture(String SolvivoName,String OrgId) {
        ChatOrgArch mChatOrgArch;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(InterfaceName,ORGANIZATION);
        params.put("SolvivoName", SolvivoName);
        // OrgId is left out entirely when null or empty, so the request then carries only the
        // interface name and SolvivoName.
        if (!StringUtils.isNullOrEmpty(OrgId)) {
            params.put("OrgId", OrgId);
        }
        try {
            String json = null;
            // With a requestMode other than 1 or 2 neither branch runs, and json reaches
            // JsonParser.parse still null; every method in this class shares this pattern.
            if (LogUtils.requestMode==1) {
                Map<String, String> pMap = StringUtils.toRequestParams(params);
                json = ImageUploader.sendRequest(pMap,true, 1);
            }else if(LogUtils.requestMode==2){
                json = ImageUploader.sendDefaultRequest(StringUtils.toEncodedParams(params), 1);
            }
            mChatOrgArch = JsonParser.parse(json, ChatOrgArch.class);
            return mChatOrgArch;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ChatResult SendMassMessage(String SolvivoName,String Title,String Content,String OrgList) {
        ChatResult mChatResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("SolvivoName", SolvivoName);
        params.put("OrgList", OrgList);
        params.put("Title", Title);
        params.put("Content", Content);
        params.put(InterfaceName,MASSMESSAGE);
        // Besides the message fields, the device IMEI held in ApiConstants is sent, read at the
        // moment of the call.
        params.put("imei", ApiConstants.imei);
        try {
            String json = null;
            if (LogUtils.requestMode==1) {
                Map<String, String> pMap = StringUtils.toRequestParams(params);
                json = ImageUploader.sendRequest(pMap,true, 1);
            }else if(LogUtils.requestMode==2){
                json = ImageUploader.sendRequest(StringUtils.toEncodedParams(params), true,1);
            }
            mChatResult = JsonParser.parse(json, ChatResult.class);
            return mChatResult;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The single user name goes out under "SolvivoName", the same key getOrgStucture uses, and the
     * reply is parsed into ChatUserInfo.
     */
    public static ChatUserInfo getUserInfo(String UserName) {
        ChatUserInfo mChatUserInfo;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(InterfaceName,USERDETAIL);
        params.put("SolvivoName", UserName);
        try {
            String json = null;
            if (LogUtils.requestMode==1) {
                Map<String, String> pMap = StringUtils.toRequestParams(params);
                json = ImageUploader.sendRequest(pMap,true, 1);
            }else if(LogUtils.requestMode==2){
                json = ImageUploader.sendDefaultRequest(StringUtils.toEncodedParams(params), 1);
            }
            mChatUserInfo = JsonParser.parse(json, ChatUserInfo.class);
            return mChatUserInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * The value goes out under "SolvivoNames", the plural key, so one string carries every user
     * this batch lookup asks for.
     */
    public static ChatUsers getMassUserInfo(String UserName) {
        ChatUsers mChatUsers;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(InterfaceName,LOTUSERDETAIL);
        params.put("SolvivoNames", UserName);
        try {
            String json = null;
            if (LogUtils.requestMode==1) {
                Map<String, String> pMap = StringUtils.toRequestParams(params);
                json = ImageUploader.sendRequest(pMap,true, 1);
            }else if(LogUtils.requestMode==2){
                json = ImageUploader.sendDefaultRequest(StringUtils.toEncodedParams(params), 1);
            }
            mChatUsers = JsonParser.parse(json, ChatUsers.class);
            return mChatUsers;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The start and limit values are passed through as strings without any check, and the user
     * name goes under "username" rather than the SolvivoName key the other lookups use.
     */
    public static ChatSearchInfo SearchFriend(String userName,String start,String limit){
        ChatSearchInfo mChatSeachInfo;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(InterfaceName,QUERYMEMBER);
        params.put("username",userName);
        params.put("start",start);
        params.put("limit",limit);
        try {
            String json = null;
            if (LogUtils.requestMode==1) {
                Map<String, String> pMap = StringUtils.toRequestParams(params);
                json = ImageUploader.sendRequest(pMap,true, 1);
            }else if(LogUtils.requestMode==2){
                json = ImageUploader.sendDefaultRequest(StringUtils.toEncodedParams(params), 1);
            }
            mChatSeachInfo = JsonParser.parse(json, ChatSearchInfo.class);
            return mChatSeachInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 得到同事列表数据
     */
    public static TongshiListResult getWorkMates(String userId) {
        RequestBuilder requestBuilder = RequestBuilder.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        // Page 1 with a page size of 10000 asks for the colleague list in one request, so one call
        // returns at most one page of up to 10000 entries.
        params.put("PageIndex", "1");
        params.put("PageSize", "10000");
        try {
            TongshiListResult tlr;
            String json=null;
            // In both modes RequestBuilder.build gets version "v3.9", the MYCOLLEAGUE interface
            // and the page params; the only difference is the second argument, false here and true
            // in mode 2.
            if (LogUtils.requestMode==1) {
                Map<String, String> pMap = StringUtils.toRequestParams(requestBuilder
                        .build("v3.9",
                                false, MYCOLLEAGUE,
                                params,true));
                json = ImageUploader.sendRequest(pMap,true, 1);
            }else if(LogUtils.requestMode==2){
                json = ImageUploader.sendDefaultRequest(StringUtils.toEncodedParams(requestBuilder
                        .build("v3.9",
                                true, MYCOLLEAGUE,
                                params,true)), 1);
            }
            MyColleaguesList mcl = JsonParser.parse(json, MyColleaguesList.class);
            tlr = new TongshiListResult();
            // The list is created before the null check, so when parsing yields null the caller
            // still gets a result with an empty list and null OutCode and OutMessage rather than
            // null.
            tlr.IM_ColleagueInfoList = new ArrayList<TongshiBean>();
            if (mcl != null) {
                // A reply code "1" is rewritten to "100" and any other code is copied unchanged;
                // for example "1" becomes "100" while "0" stays "0".
                tlr.OutCode = "1".equals(mcl.OutCode)?"100":mcl.OutCode;
                tlr.OutMessage = mcl.OutMessage;
                if (mcl.IM_ColleagueInfoList!=null&&mcl.IM_ColleagueInfoList.size()>0) {
                    ArrayList<TongshiBean> mTBList = new ArrayList<TongshiBean>();
                    // Each colleague is copied field by field into a new TongshiBean, and only
                    // HeadPic, ShowName, UserName, IMUserName and NickName carry over.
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
            }
            return tlr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
