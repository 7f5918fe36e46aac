/*
 * Implements IChatDbControl over the local chat tables. Group, member and friend records go
 * through ChatDbManager. Conversation and message rows in chat_trust and chat are changed with
 * direct SQL on the DatabaseManager handle. Each direct SQL method catches its own exceptions and
 * either prints or ignores them, so callers get no failure signal.
 */
package com.solvivo.home.manager;

import android.content.Context;

import com.solvivo.home.chatManager.tools.Chat;
import com.solvivo.home.db.ChatFriends;
import com.solvivo.home.db.ChatGroup;
import com.solvivo.home.db.ChatGroupMember;
import com.solvivo.telvivel.entity.ChatMsgBox;
import com.solvivo.interfaces.IChatDbControl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ChatDbControl implements IChatDbControl{

	/**
	 * 本地数据库类
	 */
	private DatabaseManager mDBManager;
	private ChatDbManager mChatDbManager;

	/**
	 * @param context
	 */
	public ChatDbControl(Context context) {
		mDBManager = DatabaseManager.getInstance(context);
		mChatDbManager = new ChatDbManager(context);
	}

	@Override
	public void clearGroupOrSingleMessage(String chatUser) {//需要删除这数据的群号或者user_key
		// Clearing a conversation deletes both its chat_trust row and all its messages, matched on
		// userkey.
		delteGroup(chatUser);
	}

	@Override
	public void AddMessage(Chat mChat) {
	}

	@Override
	public void deleteGroupMember(String groupId, String truename) {//传入经济人soufunname
		mChatDbManager.deleteChatGroupMemberByGroupIdAndLoginName(groupId, truename);
	}

	@Override
	public void addGroupMember(String log_time, String user_key,
			String dataname) {
		// The arguments are stored by position: log_time becomes the group id, user_key the
		// truename, and dataname the loginname.
		ChatGroupMember cgm = new ChatGroupMember();
		cgm.setGroupId(log_time);
		cgm.setTruename(user_key);
		cgm.setLoginname(dataname);
		mChatDbManager.addChatGroupMember(cgm);
	}

	@Override
	public void updateIsDrft(String message, String user_key) {
		try 
		{
			// Writes the message into the conversation row and sets isdraft to 1.
			mDBManager.open().execSQL("update chat_trust set message=?,isdraft=1 WHERE userkey=? " ,new Object[]{message,user_key
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void delteGroup(String user_key) {
		try 
		{
			// Both statements share one try, so if the first fails the second is skipped.
			mDBManager.open().execSQL("DELETE FROM chat_trust WHERE userkey=? " ,new Object[]{user_key});
			mDBManager.open().execSQL("DELETE FROM chat WHERE userkey=? " ,new Object[]{user_key});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void editGroup(ChatGroup mChatGroup, List<ChatGroupMember> mMemberList) {
		if (mChatGroup!=null) {
			ChatGroup tmp = mChatDbManager.getChatGroupByGroupID(mChatGroup.getGroupId());
			if(tmp!=null){
				// Copying the stored row id onto the incoming group lets updateChatGroup target
				// the existing row rather than add another.
				mChatGroup.setId(tmp.getId());
				mChatDbManager.updateChatGroup(mChatGroup);
			}else{
				mChatDbManager.addChatGroup(mChatGroup);
			}
			//更新群成员，先删除原有群成员，再添加新群成员
			mChatDbManager.deleteChatGroupMemberByGroupid(mChatGroup.getGroupId());
			// All members are replaced each time, so a member missing from mMemberList is dropped
			// from the local table.
			for (ChatGroupMember chatGroupMember : mMemberList) {
				// loginname is overwritten with soufunname and groupId with this group's id, so
				// each entry is stored under this group whatever it held before.
				chatGroupMember.loginname = chatGroupMember.soufunname;
				chatGroupMember.groupId = mChatGroup.getGroupId();
				mChatDbManager.addChatGroupMember(chatGroupMember);
			}
			
		}
		
	}

	/**
	 * Returns the first member whose status is 5, or null when none has it.
	 */
	private ChatGroupMember getCustomer(List<ChatGroupMember> mMemberList){
		ChatGroupMember cgm = null;
		for (ChatGroupMember chatGroupMember : mMemberList) {
			if(chatGroupMember.getStatus()==5){
				cgm = chatGroupMember;
				break;
			}
		}
		return cgm;
	}

	@Override
	public Boolean isHasGroup(String userkey) {
		return mChatDbManager.isHasGroup(userkey);
	}

	@Override
	public void addFriend(String loginname, String truename, int type) {
		ChatFriends mChatFriends = mChatDbManager.getChatFriends(loginname);
		// Whether the record was found or is new, the same three fields are set and it is passed
		// to addChatFriends; truename is stored as the logo.
		if(mChatFriends!=null){
			mChatFriends.setLoginname(loginname);
			mChatFriends.setLogo(truename);
			mChatFriends.setType(type);
		}else{
			mChatFriends = new ChatFriends();
			mChatFriends.setLoginname(loginname);
			mChatFriends.setLogo(truename);
			mChatFriends.setType(type);
		}
		mChatDbManager.addChatFriends(mChatFriends);		
	}

	@Override
	public boolean isGroupMember(String dataName) {
			return mChatDbManager.isGroupMember(dataName);
	}

	@Override
	public String getLogoUrl(String name) {
		return mChatDbManager.getLogoUrl(name);
	}

	@Override
	public ArrayList<ChatMsgBox> getMsgList() {
		return mChatDbManager.getMsgList();
	}

	public void exitGroupForce(String userkey) {
		// Members are removed by group id, while the conversation and its messages are matched on
		// houseid rather than userkey.
		mChatDbManager.deleteChatGroupMemberByGroupid(userkey);
		try 
		{
			mDBManager.open().execSQL("DELETE FROM chat_trust WHERE houseid=? " ,new Object[]{userkey});
			mDBManager.open().execSQL("DELETE FROM chat WHERE houseid=? " ,new Object[]{userkey});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void exitGroupForce(String userkey, int issinglechat) {
		try 
		{
			// issinglechat is written into the SQL text as a quoted number, so only rows of that
			// chat kind are deleted.
			mDBManager.open().execSQL("DELETE FROM chat_trust WHERE houseid=? and issinglechat='"+ issinglechat + "'" ,new Object[]{userkey});
			mDBManager.open().execSQL("DELETE FROM chat WHERE houseid=? and issinglechat='"+ issinglechat + "'" ,new Object[]{userkey});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void QuiteGroupForce(String userkey, int  issinglechat) {
		try 
		{
			// Unlike exitGroupForce, this keeps the chat_trust row and only empties its message
			// and dataname.
			mDBManager.open().execSQL("DELETE FROM chat WHERE houseid=? and issinglechat= ?" ,new Object[]{userkey,issinglechat});
			mDBManager.open().execSQL("update chat_trust set message=? , dataname='' where houseid=? and issinglechat= ?" ,new Object[]{"",userkey,issinglechat});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public LinkedList<Chat> getChatList(String groupIdOrLogiName, long time,
			boolean isSingle) {
		return mChatDbManager.getChatList(groupIdOrLogiName, time, isSingle);
	}

	public Chat getGroupOrsingle(String userkey, int issinglechat) {
		return mChatDbManager.getGroupOrsingle(userkey, issinglechat);
	}

	public boolean isTourist(String groupId, String myLoginName) {
		ChatGroupMember cgm = mChatDbManager.getChatGroupMemberByGroupIdAndLoginname(groupId, myLoginName);
		if(cgm!=null){
			// Only a stored member with status 0 counts; a missing member gives false.
			if(cgm.status == 0){
				return true;
			}
		}
		return false;
	}

	public void updateIsSingel(String dataName, int i) {
		try 
		{
			// Matches on user_key and writes issinglechat, clearing houseid; errors are ignored
			// silently.
			mDBManager.open().execSQL("update chat_trust set issinglechat='"+i+"',houseid='' WHERE user_key=?" ,new Object[]{dataName});
			// The chat table gets the same change, so messages and their conversation row carry
			// the same issinglechat and houseid.
			mDBManager.open().execSQL("update chat set issinglechat='"+i+"',houseid='' WHERE user_key=?" ,new Object[]{dataName});

		} catch (Exception e) {
		}
	}

}
