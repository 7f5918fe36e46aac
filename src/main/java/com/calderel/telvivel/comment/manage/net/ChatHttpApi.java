/*
 * Static helpers that pass a parameter map to one of ChatHttp's GET or POST variants and turn the
 * response body into an entity. Most responses are read as JSON with Gson. setGroupFlag instead
 * reads XML through the reflective getBean, and getImUsers reads XML through XmlParserManager.
 * Some helpers build the map themselves, filling in a command name and the current IM user name
 * from ChatInit. No state is kept between calls, and exceptions from the request or from parsing
 * are caught and printed rather than thrown, so callers see a failed call as a null result.
 */
package com.calderel.telvivel.comment.manage.net;

import android.util.Xml;

import com.google.gson.Gson;
import com.solvivo.telvivel.chatmanager.tools.ChatMessage;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatConstants;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.entity.ChatGroupUpdateInfo;
import com.calderel.telvivel.entity.ChatHistoryByPageInfo;
import com.calderel.telvivel.entity.ChatMsgHistoryInfo;
import com.calderel.telvivel.entity.ChatUsersInfo;
import com.calderel.telvivel.entity.CheckWeiShangUser;
import com.calderel.telvivel.entity.GetFriendList;
import com.calderel.telvivel.entity.GetGroupList;
import com.calderel.telvivel.entity.GetGroupListMember;
import com.calderel.telvivel.entity.GroupFlag;
import com.calderel.telvivel.entity.RecommendGroups;
import com.solvivo.telvivel.entity.RemarksNameInfo;
import com.calderel.telvivel.entity.SearchGroup;
import com.calderel.telvivel.entity.SubmitLogResultInfo;
import com.calderel.telvivel.entity.TemCustomerInfos;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Declares no fields, and every method is static, so calls share nothing but what ChatHttp and
 * ChatInit hold.
 */
public class ChatHttpApi implements ChatConstants{

    /**
     * Returns null when the request or the parse fails. getObject already catches its own
     * exceptions, so the catch here only guards against anything that escapes it.
     */
    public static Object HttpGet(Map<String, String> properties, Class clazz) {
        Object object = null;
        try {
            object = getObject(properties, clazz, false);
        } catch (Exception e) {
        }

        return object;
    }

    /**
     * Same as HttpGet but sends through ChatHttp.doPost; null on failure.
     */
    public static Object HttpPost(Map<String, String> properties, Class clazz) {
        Object object = null;
        try {
            object = getObject(properties, clazz, true);
        } catch (Exception e) {
        }

        return object;
    }
    
    /**
     * The isPost flag picks doPost or doGet, and the body is parsed into clazz with a new Gson.
     * Gson returns null for an empty body, and any exception from the network call or the parse is
     * printed and turned into null.
     */
    private static Object getObject(Map<String, String> properties, Class clazz, boolean isPost) {

        try {
            String json = "";
            if (isPost)
                json = ChatHttp.doPost(properties);
            else
                json = ChatHttp.doGet(properties);
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts with the extra true argument to doPost and parses the reply as a ChatMessage; null on
     * any failure.
     */
    public static ChatMessage getChatMessage(Map<String, String> properties) {
        ChatMessage bean = null;
        try {
        	String json = ChatHttp.doPost(properties,true);
            bean = new Gson().fromJson(json, ChatMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
            return bean;
    }

    /**
     * Uses ChatHttp.doGetRequest, as the next four helpers do, with the caller's map passed
     * through unchanged; null on failure.
     */
    public static ChatMsgHistoryInfo getChatMsgHistory(Map<String, String> properties) {
        ChatMsgHistoryInfo bean = null;
        try {
            String json = ChatHttp.doGetRequest(properties);
            bean = new Gson().fromJson(json, ChatMsgHistoryInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }

    public static TemCustomerInfos getTemCustomer(Map<String, String> properties) {
        TemCustomerInfos bean = null;
        try {
            String json = ChatHttp.doGetRequest(properties);
            bean = new Gson().fromJson(json, TemCustomerInfos.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    public static SearchGroup searchGroup(Map<String, String> properties) {
        SearchGroup bean = null;
        try {
            String json = ChatHttp.doGetRequest(properties);
            bean = new Gson().fromJson(json, SearchGroup.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }

    public static RecommendGroups recommendGroups(Map<String, String> properties) {
        RecommendGroups bean = null;
        try {
            String json = ChatHttp.doGetRequest(properties);
            bean = new Gson().fromJson(json, RecommendGroups.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * Parses into ChatGroupUpdateInfo, whose data stays a raw string for the caller to split.
     */
    public static ChatGroupUpdateInfo getGroupUpdate(Map<String, String> properties) {
        ChatGroupUpdateInfo result = null;
        try {
            String json = ChatHttp.doGetRequest(properties);
            result = new Gson().fromJson(json, ChatGroupUpdateInfo.class);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return result;
    }

    /**
     * Builds its own query: command getFriends plus the current IM user name under the key
     * imusername. ChatInit must already hold that name.
     */
    public static GetFriendList getFriendList() {
        GetFriendList bean = null;
        try {
            HashMap<String, String> hashtable = new HashMap<String, String>();
            hashtable.put("command", "getFriends");
            hashtable.put("imusername", ChatInit.getImusername());
            String json =  ChatHttp.doGetRequest(hashtable);
            bean = new Gson().fromJson(json, GetFriendList.class);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return bean;
    }

    /**
     * Unlike getFriendList, the current IM user name goes under the key username here, not
     * imusername.
     */
    public static GetGroupList getGroupList() {
        GetGroupList bean = null;
        try {
            HashMap<String, String> hashtable = new HashMap<String, String>();
            hashtable.put("command", "getGroupInfoByUserName");
            hashtable.put("username", ChatInit.getImusername());
            String json =  ChatHttp.doGetRequest(hashtable);
            bean = new Gson().fromJson(json, GetGroupList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * The groupids string is sent as the single groupid parameter, and the reply is parsed with
     * the same GetGroupList shape as getGroupList.
     */
    public static GetGroupList getGroupInfos(String groupids) {
        GetGroupList bean = null;
        try {
            HashMap<String, String> hashtable = new HashMap<String, String>();
            hashtable.put("command", "getGroupInfo");
            hashtable.put("groupid", groupids);
            hashtable.put("imusername", ChatInit.getImusername());
            String json =  ChatHttp.doGetRequest(hashtable);
            bean = new Gson().fromJson(json, GetGroupList.class);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return bean;
    }

    /**
     * Sends only the command and groupid, with no user name, and parses into GetGroupListMember.
     */
    public static GetGroupListMember getGroupMemberList(String groupids) {
        GetGroupListMember bean = null;
        try {
            HashMap<String, String> hashtable = new HashMap<String, String>();
            hashtable.put("command", "getGroupUserList");
            hashtable.put("groupid", groupids);
            String json =  ChatHttp.doGetRequest(hashtable);
            bean = new Gson().fromJson(json, GetGroupListMember.class);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return bean;
    }

    /**
     * The reply is XML, not JSON, so it goes through getBean. A null reply returns null at once,
     * and getBean also yields null when no tag matched a public field of GroupFlag.
     */
    public static GroupFlag setGroupFlag(Map<String, String> properties) {
        GroupFlag flag = null;
        try {
            String result = ChatHttp.doGetGroupFlag(properties);
            if (result == null) {
                return null;
            }
            flag = getBean(result, GroupFlag.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }


    /**
     * Fills a new instance of clazz from XML by matching each start tag, at any depth, to a public
     * field of the same name and storing the element's text there. A later tag with the same name
     * overwrites an earlier value. Parse errors are printed, and whatever was filled before the
     * error is still returned, unless nothing matched.
     */
    public static <T> T getBean(String xml, Class<T> clazz) throws Exception {
        Object object = null;
        int nodecount = 0;
        try {
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(new StringReader(xml));
            // The first event of a fresh parser is START_DOCUMENT, so the object is created before
            // any START_TAG is seen.
            int event = pullParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tag = pullParser.getName();
                        if (object != null) {
                            try {// tags without a matching public field are skipped
                                // getField sees only public fields, inherited ones included; a tag
                                // with no such field throws and falls to the empty catch.
                                Field field = object.getClass().getField(tag);
                                if (field != null) {
                                    // The count rises before the value is set, so a tag whose
                                    // field rejects a String (a non-String field) still counts as
                                    // a match.
                                    nodecount++;
                                    try {
                                        // nextText throws when the element holds child elements
                                        // rather than plain text; the fallback then stores getText
                                        // of the current event.
                                        field.set(object, pullParser.nextText());
                                    } catch (Exception e) {
                                        field.set(object, pullParser.getText());
                                    }
                                }
                            } catch (Exception e) {

                            }

                        }
                        break;

                    case XmlPullParser.START_DOCUMENT:
                        // clazz needs an accessible no-argument constructor; if it has none, the
                        // exception ends the loop and nodecount stays 0, so null is returned.
                        object = clazz.newInstance();
                        break;
                }
                event = pullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: parsing <r><a>1</a></r> into a class with a public String a skips r, sets a to
        // "1", and counts 1, so the object is returned. With no matching tag the count stays 0 and
        // the result is null.
        return nodecount == 0 ? null : (T) object;
    }

    /**
     * Calls doGet with the extra true argument and parses into RemarksNameInfo; null on failure.
     */
    public static RemarksNameInfo getRemarksUpdateInfo(Map<String, String> properties) {
        RemarksNameInfo bean = null;
        try {
        	String json = ChatHttp.doGet(properties,true);
            bean = new Gson().fromJson(json, RemarksNameInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
            return bean;
    }

    public static CheckWeiShangUser getCheckWeiShangUser(Map<String, String> properties) {
        CheckWeiShangUser bean = null;
        try {
        	String json = ChatHttp.doGet(properties,true);
            bean = new Gson().fromJson(json, CheckWeiShangUser.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
            return bean;
    }

    /**
     * Calls doGet with the path /GetUserInfoByUsername.api and reads each user element of the XML
     * reply into a ChatUsersInfo. A null reply returns null rather than an empty list.
     */
    public static ArrayList<ChatUsersInfo> getImUsers(Map<String, String> properties) {
        ArrayList<ChatUsersInfo> bean = null;
        try {
        	String xml = ChatHttp.doGet(properties,"/GetUserInfoByUsername.api");
            if(xml!=null) {
                bean = XmlParserManager.getBeanList(xml,"user",ChatUsersInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
            return bean;
    }

    public static ChatGroupUpdateInfo getGroupNameCard(Map<String, String> properties) {
        ChatGroupUpdateInfo result = null;
        try {
        	String json = ChatHttp.doGet(properties,true);
            result = new Gson().fromJson(json, ChatGroupUpdateInfo.class);
        } catch (Exception e) {
            e.printStackTrace();

        }
            return result;
    }

    /**
     * Returns the page's message list only when ret_code is 0. A failed request, an empty body and
     * a non-zero code all yield null.
     */
    public static ArrayList<TelviVel> getChatHistoryByPage(Map<String, String> properties) {
        ArrayList<TelviVel> beans = null;
        try {
        	String json = ChatHttp.doGet(properties,true);
        	ChatHistoryByPageInfo result = new Gson().fromJson(json, ChatHistoryByPageInfo.class);
            if(result!=null) {
                if(result.ret_code==0) {
                    beans = result.data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
            return beans;
    }

    public static SubmitLogResultInfo getChatDataResult(Map properties) {
        SubmitLogResultInfo bean = null;
        try {
        	String json = ChatHttp.buildSubGetUrl(properties);
            bean = new Gson().fromJson(json, SubmitLogResultInfo.class);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return bean;

    }
}
