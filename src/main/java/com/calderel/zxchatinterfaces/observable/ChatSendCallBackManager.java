/*
 * Sends contact and group commands over the chat socket and passes their outcomes to
 * java.util.Observable observers. Each request builds a string map, registers this object on the
 * chat manager's event bus under the command and a fresh UUID message key, then sends the map as
 * JSON. The methods named after a command plus Start or End turn a reply or a failure into
 * resultMap, update the local contact tables where needed, and notify observers. The message,
 * image, voice and video methods pass the raw JSON string on instead. Request methods store the
 * peer's details in fields that the matching Start method reads later, so a second request sent
 * before the reply arrives overwrites them.
 */
package com.calderel.zxchatinterfaces.observable;

import android.content.Context;

import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.manager.ChatDbManager;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.manager.SynchSingleGroupManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.UUID;

public class ChatSendCallBackManager extends Observable {


    private Context mContext;
    /**
     * Set by addbuddy, deletebuddy and moveToBlackList and read by their Start methods and by
     * getMap, where agentName becomes the sendto field; imUserName is set only by deletebuddy.
     */
    private String agentName;
    private ImContact imContactInfo;
    private String online, imUserName;

    /**
     * One map is reused for every result: each handler clears it first, and observers receive this
     * same instance, so any reference they keep changes on the next result.
     */
    Map<String, String> resultMap;

    public ChatSendCallBackManager(Context context) {
        this.mContext = context;
        resultMap = new HashMap<String, String>();
    }

    @Override
    public void notifyObservers(Object data) {
        // java.util.Observable delivers only after setChanged, so setting it here makes every call
        // reach the observers; the superclass call clears the flag again.
        setChanged();
        super.notifyObservers(data);
    }

    public void sendMessage(HashMap<String, String> map) {
        // The caller's map must carry command and messagekey, which key the bus registration; the
        // command is also passed to sendSocketMessage.
        ChatManager.getInstance().geteBus().register(this, map.get("command"), map.get("messagekey"));
        ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(map), map.get("command"));
    }

    /**
     * These relay the reply's JSON string unchanged, so observers get a String here but a Map from
     * the contact and group handlers.
     */
    public void messageStart(String jsonData) {
        notifyObservers(jsonData);
    }

    public void messageEnd(String jsonData) {
        notifyObservers(jsonData);
    }

    public void imgStart(String jsonData) {
        notifyObservers(jsonData);
    }

    public void imgEnd(String jsonData) {
        notifyObservers(jsonData);
    }

    public void videoStart(String jsonData) {
        notifyObservers(jsonData);
    }

    public void voiceEnd(String jsonData) {
        notifyObservers(jsonData);
    }

    public void voiceStart(String jsonData) {
        notifyObservers(jsonData);
    }

    public void videoEnd(String jsonData) {
        notifyObservers(jsonData);
    }


    /***********************************************联系人相关***********************************************/

    /**
     * 发送请求添加通讯人
     */
    public void addbuddy(HashMap<String, String> jsonInfo, String agentName, String online, ImContact imContact) {
        // The fields are stored before getMap runs, because getMap reads agentName for sendto and
        // msgContent.
        this.agentName = agentName;
        this.imContactInfo = imContact;
        this.online = online;
        String messagekey = getMessageKey();
        // For addbuddy, getMap also puts agentName in msgContent, and the message field carries
        // the literal 我的好友.
        HashMap<String, String> mp = getMap("addbuddy", "我的好友", messagekey);
        ChatManager.getInstance().geteBus().register(this, mp.get("command"), mp.get("messagekey"));
        ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(mp), mp.get("command"));
    }

    /**
     * 发送请求添加通讯人返回
     */
    public void addbuddyStart(String jsonData) {
        // Cleared first so that keys from an earlier result, such as resultMsg or groupid, do not
        // carry over into this one.
        resultMap.clear();
        resultMap.put("command", "addbuddy");
        try {
            TelviVel telviVel = new TelviVel(jsonData);
            if (telviVel != null && telviVel.command != null && !TelviVelStringUtils.isNullOrEmpty(telviVel.command)) {
                if (telviVel.command.equals("addbuddy_ret")) {
                    String message = telviVel.message;
                    // The reply message is "groupId,status". For example, "12,1" gives array[0]
                    // "12", which is stored as contact_group_id, and status "1", a success. A null
                    // message throws, and the catch reports a failure.
                    String[] array = message.split(",");
                    if (array != null && array.length >= 2) {
                        if ("1".equals(array[1]) || "4".equals(array[1])) {// 1	对方同意添加好友		4	成功请求添加好友的验证
                            ImContact imContactPar = new ImContact();
                            imContactPar.imusername = agentName;
                            imContactPar.name = agentName;
                            // A null imContactInfo throws here, before either database call, so
                            // nothing is written and the catch reports a failure.
                            imContactPar.nickname = imContactInfo.nickname;
                            imContactPar.LogoUrl = imContactInfo.LogoUrl;
                            imContactPar.online = online;
                            imContactPar.contact_group_id = array[0];
                            imContactPar.RemarksName = "";
                            imContactPar.isdelete = "1";
                            //先从所有讨论组删除好友，再添加
                            new ImDbManager(mContext).deleteMemeberFromGroup(imContactPar.name);
                            new ImDbManager(mContext).insertContact(imContactPar);
                            // resultMsg carries the new contact's name, which is agentName, for
                            // the observer.
                            resultMap.put("result", "添加成功");
                            resultMap.put("resultMsg", imContactPar.name);
                        } else if ("2".equals(array[1])) {
                            resultMap.put("result", "添加失败");
                            resultMap.put("resultMsg", "添加好友人数已经达到300人上限，不能继续添加");
                        } else if ("3".equals(array[1])) {//3	对方拒绝添加好友
                            resultMap.put("result", "添加失败");
                            resultMap.put("resultMsg", "对方拒绝添加好友");
                        } else if ("0".equals(array[1])) {//	失败
                            resultMap.put("result", "添加失败");
                        } else if ("-1".equals(array[1])) {//-1	参数错误
                            resultMap.put("result", "添加失败");
                        } else {
                            resultMap.put("result", "添加失败");
                        }
                    } else {
                        resultMap.put("result", "添加失败");
                    }
                } else {
                    resultMap.put("result", "添加失败");
                }
            } else {
                resultMap.put("result", "添加失败");
            }

        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("result", "添加失败");
        } finally {
            // Runs on every path, including a caught exception, so each reply produces exactly one
            // notification.
            notifyObservers(resultMap);
        }
    }

    /**
     * 发送请求添加通讯人失败
     */
    public void addbuddyEnd(String jsonData) {
        // Reports a fixed failure without reading jsonData, and nothing is written to the
        // database.
        resultMap.clear();
        resultMap.put("result", "添加失败");
        resultMap.put("resultMsg", "操作失败，请稍后再试");
        notifyObservers(resultMap);
    }

    /**
     * 发送请求删除通讯人
     */
    public void deletebuddy(String imUserName, String agentName) {
        // agentName becomes sendto in getMap. imUserName is kept only so that deletebuddyStart can
        // choose the local record.
        this.agentName = agentName;
        this.imUserName = imUserName;
        String messagekey = getMessageKey();
        // The content is empty, so the peer is named only by sendto.
        HashMap<String, String> mp = getMap("deletebuddy", "", messagekey);
        ChatManager.getInstance().geteBus().register(this, mp.get("command"), mp.get("messagekey"));
        ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(mp), mp.get("command"));
    }

    /**
     * 发送请求删除通讯人返回
     */
    public void deletebuddyStart(String jsonData) {
        // jsonData is not read, so any reply is treated as a completed delete.
        resultMap.clear();
        resultMap.put("command", "deletebuddy");
        // A contact without a local record has no imusername: he was added or blacklisted under
        // agentName (as moveToBlackList and addbuddyStart store him), so he is removed under it.
        String peer = TelviVelStringUtils.isNullOrEmpty(imUserName) ? agentName : imUserName;
        // The chat key is own name + "_" + peer + "chat_", so own name "a" and peer "b" give
        // "a_bchat_".
        new ChatDbManager(mContext).deleteListChat(ChatInit.getImusername() + "_" + peer + "chat_");
        new ImDbManager(mContext).deleteMemeberFromGroup(peer);
        resultMap.put("result", "删除成功");
        notifyObservers(resultMap);
    }

    /**
     * 发送请求删除通讯人失败
     */
    public void deletebuddyEnd(String jsonData) {
        resultMap.clear();
        resultMap.put("result", "删除失败");
        resultMap.put("resultMsg", "操作失败，请稍后再试");
        notifyObservers(resultMap);
    }

    /**
     * Same shape as addbuddy but with command movetoteam and content 黑名单. The stored fields feed
     * movetoteamStart.
     */
    public void moveToBlackList(String agentName, String online, ImContact imContact) {
        this.agentName = agentName;
        this.online = online;
        this.imContactInfo = imContact;
        String messagekey = getMessageKey();
        HashMap<String, String> mp = getMap("movetoteam", "黑名单", messagekey);
        ChatManager.getInstance().geteBus().register(this, mp.get("command"), mp.get("messagekey"));
        ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(mp), mp.get("command"));
    }

    /**
     * 加入黑名单返回
     */
    public void movetoteamStart(String value) {
        resultMap.clear();
        resultMap.put("command", "movetoteam");
        try {
            TelviVel telviVel = new TelviVel(value);
            if (telviVel != null && telviVel.command != null && !TelviVelStringUtils.isNullOrEmpty(telviVel.command)) {
                if (telviVel.command.equals("movetoteam_ret")) {
                    String message = telviVel.message;
                    String array[] = message.split(",");
                    // Only the length is checked here. Unlike addbuddyStart, the status in
                    // array[1] does not decide between success and failure.
                    if (array != null && array.length >= 2) {
                        //加入黑名单时，如果已经是自己好友，在手机表中可以先删除
                        new ImDbManager(mContext).deleteMemeberFromGroup(TelviVelStringUtils.isNullOrEmpty(imContactInfo.imusername) ? agentName : imContactInfo.imusername);

                        // The new record keeps agentName as imusername but uses the existing
                        // imusername, when present, as name, which matches the key just deleted.
                        // array[0] becomes its group id.
                        ImContact imContactPar = new ImContact();
                        imContactPar.imusername = agentName;
                        imContactPar.name = TelviVelStringUtils.isNullOrEmpty(imContactInfo.imusername) ? agentName : imContactInfo.imusername;
                        imContactPar.LogoUrl = imContactInfo.LogoUrl;
                        imContactPar.online = online;
                        imContactPar.contact_group_id = array[0];
                        imContactPar.RemarksName = "";
                        imContactPar.isdelete = "1";
                        imContactPar.nickname = imContactInfo.nickname;
                        new ImDbManager(mContext).insertContact(imContactPar);
                        resultMap.put("result", "加入黑名单成功");
                        resultMap.put("resultMsg", imContactPar.name);
                    } else {
                        resultMap.put("result", "加入黑名单失败");
                    }
                } else {
                    resultMap.put("result", "加入黑名单失败");
                }
            } else {
                resultMap.put("result", "添加失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("result", "加入黑名单失败");
        } finally {
            // Observers are notified on every path. If an exception is thrown, the map reports
            // failure.
            notifyObservers(resultMap);
        }
    }

    /**
     * Reports a failure without reading value and with no resultMsg.
     */
    public void movetoteamEnd(String value) {
        resultMap.clear();
        resultMap.put("result", "加入黑名单失败");
        notifyObservers(resultMap);
    }



    /**
     * A fresh random UUID for each request, passed both to the bus registration and in the sent
     * map as messagekey.
     */
    private String getMessageKey() {
        return UUID.randomUUID().toString();
    }

    /**
     * Reads the agentName field, so callers set it first. The form, type and agentname fields come
     * from ChatInit's current user.
     */
    private HashMap<String, String> getMap(String command, String content, String messagekey) {
        HashMap<String, String> mp = new HashMap<String, String>();
        mp.put("command", command);
        if(command.equals("addbuddy")){
            mp.put("msgContent", agentName);
        }
        mp.put("form", ChatInit.getImusername());
        mp.put("sendto", agentName);
        mp.put("clienttype", "phone");
        mp.put("type", ChatInit.getUserType());
        mp.put("message", content);
        mp.put("agentname", ChatInit.getNickname());
        mp.put("messagekey", messagekey);
        return mp;
    }

    /** **************************讨论组****************************************************** **/


    private void joinGroup(String groupid) {
        // Builds its map inline rather than through getMap, because sendto must be empty and the
        // group id goes in message.
        String messagekey = UUID.randomUUID().toString();
        HashMap<String, String> mp = new HashMap<String, String>();
        mp.put("command", "joingroup");
        mp.put("form", ChatInit.getImusername());
        mp.put("sendto", "");
        mp.put("clienttype", "phone");
        mp.put("type", ChatInit.getUserType());
        mp.put("message", groupid);
        mp.put("agentname", ChatInit.getNickname());
        mp.put("messagekey", messagekey);

        ChatManager.getInstance().geteBus().register(this, "joingroup", messagekey);
        ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(mp), "joingroup");
    }

    /**
     * 加入讨论组返回，成功时同步该讨论组信息
     */
    public void joingroupStart(String jsonData) {
        // Unlike the contact handlers there is no finally. The success path notifies later from
        // the sync listener, so every other branch notifies on its own.
        resultMap.clear();
        resultMap.put("command", "joingroup");
        try {
            TelviVel telviVel = new TelviVel(jsonData);
            if (telviVel != null && telviVel.command != null && !TelviVelStringUtils.isNullOrEmpty(telviVel.command)) {
                if ("joingroup_ret".equals(telviVel.command)) {
                    String[] array = telviVel.message.split(",");
                    // Statuses "1" and "5" count as joined. For "7,1", group "7" is synced before
                    // observers are notified. A message with no comma gives length 1 and fails.
                    if (array.length >= 2 && ("1".equals(array[1]) || "5".equals(array[1]))) {
                        // execute() returns before the listener runs. resultMap is filled and sent
                        // only when succeed or failed fires, and both put the same result with the
                        // group id.
                        new SynchSingleGroupManager(mContext, array[0], new SynchSingleGroupManager.SynchListener() {
                            @Override
                            public void succeed(String groupid) {
                                resultMap.put("result", "加入成功");
                                resultMap.put("groupid", groupid);
                                notifyObservers(resultMap);
                            }

                            @Override
                            public void failed(String groupid) {
                                resultMap.put("result", "加入成功");
                                resultMap.put("groupid", groupid);
                                notifyObservers(resultMap);
                            }
                        }).execute();
                    } else {
                        resultMap.put("result", "加入失败");
                        notifyObservers(resultMap);
                    }
                } else {
                    resultMap.put("result", "加入失败");
                    notifyObservers(resultMap);
                }

            } else {
                resultMap.put("result", "加入失败");
                notifyObservers(resultMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("result", "加入失败");
            notifyObservers(resultMap);
        }
    }

    /**
     * 加入组失败
     */
    public void joingroupEnd(String jsonData) {
        // A fixed failure result; jsonData is not read.
        resultMap.clear();
        resultMap.put("result", "加入失败");
        notifyObservers(resultMap);
    }


}
