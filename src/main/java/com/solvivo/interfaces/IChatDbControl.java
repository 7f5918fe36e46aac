/*
 * Contract for a chat store covering messages, groups, group members, friends and drafts; some of
 * its writes are also expected to refresh the chat views.
 */
package com.solvivo.interfaces;

import com.solvivo.home.chatManager.tools.Chat;
import com.solvivo.home.db.ChatGroup;
import com.solvivo.home.db.ChatGroupMember;
import com.solvivo.telvivel.entity.ChatMsgBox;

import java.util.ArrayList;
import java.util.List;

public interface IChatDbControl {
	String getLogoUrl(String loginName);//实现从聊天窗体中获取用户头像

	void AddMessage(Chat msg);//添加一条消息到数据库，并更新消息列表界面

	void editGroup(ChatGroup group, List<ChatGroupMember> member);//编辑群成员信息，并通知聊天窗体更新界面

	void updateIsDrft(String chatTypekey, String str);//更新最近消息栏的草稿标识

	public boolean isGroupMember(String groupId);
	/**
	 * filter and dialogInfo are plain strings whose format is left to each implementation.
	 */
	public void addGroupMember(String groupID, String filter, String dialogInfo);
	public void deleteGroupMember(String groupID, String filter);
	
	public void clearGroupOrSingleMessage(String type);
	public void delteGroup(String groupID);
	public  ArrayList<ChatMsgBox> getMsgList();
	/**
	 * Returns a boxed Boolean, so an implementation may return null as well as true or false.
	 */
	public  Boolean isHasGroup(String cHatTypeKey);
	public void addFriend(String filter, String dialogInfo, int witch);
}
