/*
 * Syncs one chat group from the server into the local database on a background thread. execute
 * starts run, which loads the group's details and, only if that succeeds, reconciles the stored
 * member list against the server's. It then refreshes member profiles through
 * SynchImManager.SynchImGroups. The group's notifyState is also saved in a per-user
 * SharedPreferences file, and the listener gets a succeed or failed call from the worker thread.
 */
package com.calderel.telvivel.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.net.ChatHttpApi;
import com.calderel.telvivel.entity.GetGroupList;
import com.calderel.telvivel.entity.GetGroupListMember;
import com.calderel.telvivel.entity.GroupInfo;
import com.calderel.telvivel.entity.GroupMemberInfo;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.entity.ImChatGroupMember;
import com.calderel.telvivel.utils.TelviVelStringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SynchSingleGroupManager implements Runnable {

	private String groupid;
	private SynchListener listener;
	private ImDbManager manager;
	/**
	 * Editor for the preferences file named by the current IM username plus "_msgignore"; it maps
	 * group server ids to notifyState values.
	 */
	private SharedPreferences.Editor msgIgnoreSpEditor;
	private Context context;

	public SynchSingleGroupManager(Context context, String groupid, SynchListener listener) {
		this.groupid = groupid;
		this.listener = listener;
		this.context = context;
		manager = new ImDbManager(context);
		SharedPreferences msgIgnoreSharedPreferences = context.getSharedPreferences(ChatInit.getImusername()
				+ "_msgignore", Context.MODE_PRIVATE);
		msgIgnoreSpEditor = msgIgnoreSharedPreferences.edit();
	}

	/**
	 * Each call starts a new thread, so repeated calls run overlapping syncs of the same group.
	 */
	public void execute() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		getGroupInfo(groupid);
	}

	private void getGroupInfo(String servied) {
		GetGroupList result = ChatHttpApi.getGroupInfos(servied);
		// Only the first entry of data is used; a null result, a ret_code other than 1 or empty
		// data reports failure and skips the member sync.
		if (result != null && result.ret_code == 1 && result.data != null && result.data.size() > 0) {
			GroupInfo info = result.data.get(0);
			
			ImChatGroup imChatGroup = new ImChatGroup();
			imChatGroup.serverid = info.groupid;
			imChatGroup.name = info.groupname;
			imChatGroup.grouphost_agentid = info.username;
			imChatGroup.description = info.groupnotice;
			imChatGroup.potrait = info.pic;
			imChatGroup.notifyState = info.attribute;
			imChatGroup.role = info.role;
			

			manager.updateChatGroup(imChatGroup);
			msgIgnoreSpEditor.putString(imChatGroup.serverid, imChatGroup.notifyState);
			// commit writes synchronously on this worker thread before the members are fetched.
			msgIgnoreSpEditor.commit();
			// Uses the groupid field, which holds the same id that run passed in as servied.
			getGroupUserList(groupid);
		} else {
			if (listener != null) {
				listener.failed(groupid);
			}
		}
	}

	private void getGroupUserList(String groupId) {
		GetGroupListMember memberinfo = ChatHttpApi.getGroupMemberList(groupId);
		HashMap<String, ImChatGroupMember> localMap = manager.getMapChatgroupMember(groupId);
		StringBuilder usernames = new StringBuilder();
		ImChatGroupMember localImChatGroupMember = null;
		HashMap<String, ImChatGroupMember> pair = new HashMap<String, ImChatGroupMember>();
		if (memberinfo != null && memberinfo.ret_code == 1 && memberinfo.data != null && memberinfo.data.size() > 0) {
			ArrayList<GroupMemberInfo> userlist = memberinfo.data.get(0).userlist;
			for (int i = 0; i < userlist.size(); i++) {
				GroupMemberInfo dataBean = userlist.get(i);
				if (dataBean != null) {
					ImChatGroupMember imChatGroupMember = new ImChatGroupMember();
					imChatGroupMember.name = dataBean.member;
					// imusername is set to the logged-in user's IM name, not the member's.
					imChatGroupMember.imusername = ChatInit.getImusername();
					imChatGroupMember.chat_group_id = groupId;
					imChatGroupMember.role = dataBean.role;
					if (!TelviVelStringUtils.isNullOrEmpty(dataBean.cardname)) {
						imChatGroupMember.chat_group_name_card = dataBean.cardname;
					} else {
						imChatGroupMember.chat_group_name_card = "";
					}
					// A member found locally is updated and removed from localMap, while a new one
					// is inserted and added to usernames; pair gets every server member. E.g.
					// local {a,b} and server {b,c}: b is updated, c is inserted, a is deleted
					// below, and usernames is ",c".
					if (localMap.containsKey(imChatGroupMember.name)) {
						localMap.remove(imChatGroupMember.name);
						pair.put(imChatGroupMember.name, imChatGroupMember);
						manager.updateGroupMember(imChatGroupMember);
					} else {
						usernames.append(',').append(imChatGroupMember.name);
						pair.put(imChatGroupMember.name, imChatGroupMember);
						manager.insertChatGroupMember(imChatGroupMember);
					}
				}
			}
			// 删除服务器上已不存在的本地群成员
			if (localMap.size() > 0) {
				for (String name : localMap.keySet()) {
					localImChatGroupMember = localMap.get(name);
					manager.daleteChatGroupMember(localImChatGroupMember);
				}
			}

			// The count is the size of the server list, which includes any null entries skipped
			// above.
			manager.updateChatGroupCount(String.valueOf(userlist.size()), groupId);
			if (pair.size() > 0) {
				// The own-server lookup covers only newly inserted names, while the external
				// lookup covers every name in pair.
				SynchImManager.SynchImGroups(usernames.toString(), context, pair);
			}
			if (listener != null) {
				// succeed comes only after the profile refresh returns, since SynchImGroups runs
				// on this same thread.
				listener.succeed(groupid);
			}
		} else {
			if (listener != null) {
				listener.failed(groupid);
			}
		}

	}

	public interface SynchListener {

		void succeed(String group);

		void failed(String group);

	}

}
