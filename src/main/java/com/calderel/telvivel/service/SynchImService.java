/*
 * Runs a background Android service that, once created, pulls the friend list, the group list and
 * the group member lists from the chat HTTP API on a worker thread. It reconciles each against the
 * local database: matching rows are updated, new ones inserted, and local rows the server no
 * longer returns are deleted. The friend pass runs first, then the group pass, which hands a
 * comma-joined group id string to the member pass. Two volatile flags record when each pass ends;
 * stopmyself broadcasts an intent and stops the service only once both are set. A separate thread,
 * started only when the chat configuration shows customer service contacts, reconciles those
 * contacts the same way.
 */
package com.calderel.telvivel.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.comment.manage.net.ChatHttpApi;
import com.calderel.telvivel.entity.FriendInfo;
import com.calderel.telvivel.entity.GetFriendList;
import com.calderel.telvivel.entity.GetGroupList;
import com.calderel.telvivel.entity.GetGroupListMember;
import com.calderel.telvivel.entity.GroupInfo;
import com.calderel.telvivel.entity.GroupMemberInfo;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.entity.ImChatGroupMember;
import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.manager.SynchImManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SynchImService extends Service implements Runnable {
    /**
     * Completion flags for the friend and group passes. They are set whether a pass succeeded or
     * failed, so the service can still stop when the server gives no usable answer.
     */
    private volatile boolean friend = false;
    private volatile boolean group = false;
    private Thread thread;
    private ImDbManager manager;
    /**
     * Editor for the per-account preferences file that maps each group server id to its
     * notification attribute. It is committed once, after all groups have been processed.
     */
    private SharedPreferences.Editor msgIgnoreSpEditor;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The file name is prefixed with the current IM username so each account keeps its own
        // settings, e.g. user "alice" gives "alice_msgignore".
        SharedPreferences msgIgonreSp = getSharedPreferences(ChatInit.getImusername() + "_msgignore",
                MODE_PRIVATE);
        msgIgnoreSpEditor = msgIgonreSp.edit();
        manager = new ImDbManager(this);
        // The service is its own Runnable, so run performs the friend sync and then the group sync
        // off the main thread.
        thread = new Thread(this);
        thread.start();
        // This sync runs on its own thread in parallel with the one above, and its completion is
        // not part of the stop condition.
        syncKefu();
    }

    public void stopmyself() {
        // The group pass calls this as its last step. Because run is sequential, friend is already
        // true by then, so the broadcast depends on group being set.
        if (friend && group) {
            sendBroadcast(new Intent("com.solvivo.agent.activity.synchusers"));
            stopSelf();
            if (thread != null && thread.isAlive()) {
                try {
                    thread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void run() {
        // The order matters: the friend pass must finish before the group pass, which ends by
        // calling stopmyself.
        getUsernamesContact();
        getGroupIdList();
    }

    private void getUsernamesContact() {
        GetFriendList result = ChatHttpApi.getFriendList();
        // On a failed or empty response the pass is marked done without touching the database, so
        // no local contacts are deleted.
        if (result == null || result.ret_code != 1 || result.data == null) {
            friend = true;
            if (group) {
                stopSelf();
            }
            return;
        }
        try {
            StringBuilder currentFriends = new StringBuilder();
            HashMap<String, ImContact> map = new HashMap<>();
            // Local contacts keyed by username. Each friend the server returns is removed from
            // this map, so after the loop it holds only contacts that exist locally and no longer
            // on the server.
            Map<String, ImContact> mapContent = manager.getMapContent();
            for (FriendInfo info : result.data) {
                if (!TelviVelStringUtils.isNullOrEmpty(info.friend)) {
                    ImContact contact = new ImContact();

                    contact.name = info.friend;
                    contact.imusername = info.friend;
                    contact.contact_group_id = info.groupname;
                    contact.RemarksName = info.remark;
                    contact.isStar = info.star;
                    contact.isdelete = "1";
                    if (mapContent.containsKey(info.friend)) {
                        manager.updateContactInfoNew(contact);
                        map.put(contact.name, contact);
                        mapContent.remove(info.friend);
                    } else {
                        manager.insertContact(contact);
                        // Only newly inserted names are appended, each with a leading comma, e.g.
                        // inserting "bob" and "eve" gives ",bob,eve". Updated friends still go
                        // into map.
                        currentFriends.append(',').append(contact.name);
                        map.put(contact.name, contact);
                    }
                }
            }
            if (mapContent.size() > 0) {
                for (String key : mapContent.keySet()) {
                    // Leftover contacts are deleted only if they belong to one of these two
                    // contact groups; leftovers in any other group are kept.
                    if ("我的好友".equals(mapContent.get(key).contact_group_id)
                            || "黑名单".equals(mapContent.get(key).contact_group_id)) {
                        manager.daleteContactByUserName(key);
                    }
                }
            }
            if (map.size() > 0) {
                // The hand-off happens only when at least one friend came back. It passes the new
                // names plus every current friend.
                SynchImManager.SynchImInfo(currentFriends.toString(), getApplicationContext(), map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            friend = true;
            if (group) {
                stopSelf();
            }
        }
    }

    private void getGroupIdList() {
        // Local groups keyed by server id, read before the request; reconciliation removes each
        // group the server returns.
        Map<String, ImChatGroup> map = manager.getMapChatGroup();
        GetGroupList result = ChatHttpApi.getGroupList();
        StringBuilder gids = new StringBuilder();
        if (result == null || result.ret_code != 1 || result.data == null) {
            group = true;
            stopmyself();
        } else {
            for (int i = 0; i < result.data.size(); i++) {
                GroupInfo groupInfo = result.data.get(i);
                // Unlike the friend string this has no leading comma, e.g. ids 10 and 11 give
                // "10,11".
                gids.append(i == 0 ? groupInfo.groupid : "," + groupInfo.groupid);
                ImChatGroup imChatGroup = new ImChatGroup();
                imChatGroup.serverid = groupInfo.groupid;
                imChatGroup.notifyState = groupInfo.attribute;
                // The notification attribute is stored even if the insert below later fails.
                msgIgnoreSpEditor.putString(imChatGroup.serverid, imChatGroup.notifyState);
                imChatGroup.name = groupInfo.groupname;
                imChatGroup.grouphost_agentid = groupInfo.username;
                imChatGroup.description = groupInfo.groupnotice;
                imChatGroup.potrait = groupInfo.pic;
                // For an existing group only the state is updated here. updateChatGroup below then
                // runs for both existing and newly inserted groups, while a failed insert skips it
                // via continue.
                if (map.containsKey(imChatGroup.serverid)) {
                    map.remove(imChatGroup.serverid);
                    manager.updateQunState(imChatGroup.notifyState, imChatGroup.serverid);
                } else {
                    try {
                        manager.insertChatGroup(imChatGroup);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                manager.updateChatGroup(imChatGroup);
            }
            // Groups left in map were not returned by the server and are removed locally.
            if (map.size() > 0) {
                for (String key : map.keySet()) {
                    manager.deleteChatGroupMy(key);
                }
            }
            // A single commit writes every group's attribute; on the failure branch above nothing
            // is committed.
            msgIgnoreSpEditor.commit();
            // One request fetches the members of every group listed in gids.
            getGroupUserList(gids.toString());
        }

    }

    private void getGroupUserList(String gids) {
        GetGroupListMember memberinfo = ChatHttpApi.getGroupMemberList(gids);
        // An empty answer also counts as done, and no local members are deleted.
        if (memberinfo == null || memberinfo.ret_code != 1 || memberinfo.data == null || memberinfo.data.size() <= 0) {

            group = true;
            stopmyself();
            return;
        }
        for (int k = 0; k < memberinfo.data.size(); k++) {
            ArrayList<GroupMemberInfo> userlist = memberinfo.data.get(k).userlist;
            // A group with no members is skipped entirely: its local members are kept and its
            // count is not updated.
            if (userlist == null || userlist.size() <= 0) {
                continue;
            }
            Map<String, ImChatGroupMember> map = manager.getMapChatgroupMember(memberinfo.data.get(k).groupid);
            StringBuilder currentFriends = new StringBuilder();
            HashMap<String, ImChatGroupMember> map2 = new HashMap<>();
            for (int i = 0; i < userlist.size(); i++) {
                GroupMemberInfo dataBean = userlist.get(i);
                if (dataBean != null) {
                    ImChatGroupMember imChatGroupMember = new ImChatGroupMember();
                    imChatGroupMember.name = dataBean.member;
                    // imusername holds the logged-in user, not the member; the member's name goes
                    // in name.
                    imChatGroupMember.imusername = ChatInit.getImusername();
                    imChatGroupMember.chat_group_id = dataBean.groupid;
                    imChatGroupMember.role = dataBean.role;
                    if (!TelviVelStringUtils.isNullOrEmpty(dataBean.cardname)) {
                        imChatGroupMember.chat_group_name_card = dataBean.cardname;
                    } else {
                        // A missing card name is stored as an empty string rather than null.
                        imChatGroupMember.chat_group_name_card = "";
                    }
                    if (map.containsKey(imChatGroupMember.name)) {
                        map.remove(imChatGroupMember.name);
                        map2.put(imChatGroupMember.name, imChatGroupMember);
                        manager.updateGroupMember(imChatGroupMember);
                    } else {
                        currentFriends.append(',').append(imChatGroupMember.name);
                        map2.put(imChatGroupMember.name, imChatGroupMember);
                        manager.insertChatGroupMember(imChatGroupMember);
                    }
                }
            }
            if (map.size() > 0) {
                for (String key : map.keySet()) {
                    manager.daleteChatGroupMember(map.get(key));
                }
            }
            // The count is the raw list size, including null entries skipped above, e.g. three
            // entries with one null still give "3".
            manager.updateChatGroupCount(String.valueOf(userlist.size()), memberinfo.data.get(k).groupid);
            if (map2.size() > 0) {
                SynchImManager.SynchImGroups(currentFriends.toString(), getApplicationContext(), map2);
            }
        }

        // Reached after every group is processed, so the group pass is marked done here.
        group = true;
        stopmyself();
    }

    private void syncKefu() {
        if (ChatManager.getInstance().getChatConfigs().isShowKefu()) {
            new Thread() {
                @Override
                public void run() {
                    ArrayList<ImContact> kefulist = ChatManager.getInstance().getChatInterFaces().getKefuList();
                    Map<String, ImContact> dblist = manager.getListKefuContact();
                    // A null or empty list leaves local customer service contacts untouched, with
                    // no deletions.
                    if (kefulist != null && kefulist.size() > 0) {
                        for (ImContact kefu : kefulist) {
                            // Contacts are matched by name; those still in dblist after the loop
                            // are deleted by name.
                            if (dblist.get(kefu.name) != null) {
                                dblist.remove(kefu.name);
                                manager.updateKefuInfo(kefu);
                            } else {
                                manager.insertContact(kefu);
                            }
                        }
                        if (dblist.size() > 0) {
                            for (String key : dblist.keySet()) {
                                manager.daleteContactByUserName(key);
                            }
                        }
                    }
                }
            }.start();
        }
    }
}
