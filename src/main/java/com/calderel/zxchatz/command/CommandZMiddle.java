/*
 * Turns incoming system command messages about friends, blacklists and group chats into notice
 * messages, updating the local group and chat tables along the way. isCommand claims a message for
 * this handler by its command string. getChatFromService then rewrites the message in place
 * through the inherited field c, which it points at the argument itself. Returning null from
 * getChatFromService drops the message, which happens in the friend-add and batch-invite branches
 * when a success flag or the list of named members leaves nothing to show. getUserkey and
 * isGroupCommand give the conversation key and the group classification for the same command
 * strings.
 */
package com.calderel.zxchatz.command;

import android.content.Context;
import android.content.Intent;

import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.entity.ImChatGroupMember;
import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.entity.TelviVelUserInfo;
import com.calderel.telvivel.service.SynchImService;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewMiddle;
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemViewMiddle;

import java.util.ArrayList;
import java.util.HashMap;

public class CommandZMiddle extends Command
{
	/**
	 * Points the list item and both the left and right chat item views at BaseChatItemViewMiddle,
	 * so a message from either side uses the same view; no grid items are offered.
	 */
	public CommandZMiddle()
	{
		this.baseChatListItemView = BaseChatListItemViewMiddle.class;

		this.baseChatItemViewLeft = BaseChatItemViewMiddle.class;
		this.baseChatItemViewRight = BaseChatItemViewMiddle.class;
		this.baseChatGridItemViews = null;
	}

	@Override
	public Class getchatMessageListActivityItem()
	{
		// Returns the inherited field, which this constructor does not assign.
		return baseChatMessageListItemView;
	}

	@Override
	public Class getListActivityItem()
	{
		return baseChatListItemView;
	}

	@Override
	public Class getChatActivityItem(TelviVel chat)
	{
		// The chat argument is ignored: every message handled here gets the same item view.
		return BaseChatItemViewMiddle.class;
	}

	@Override
	public Class getChatActivityGridViewItem(int position)
	{
		// No grid items for any position, matching the null grid set in the constructor.
		return null;
	}

	@Override
	public void beforeChatActivityGridViewOnActivityResult(Context context, TelviVel chatEntityResult, int result)
	{

	}

	@Override
	public void afterChatActivityGridViewOnActivityResult(Context context, TelviVel chatEntityResult, int requestCode, Intent data)
	{

	}

	@Override
	public void jumpChatListActivityItem(Context context, TelviVel chat)
	{
		// The whole chat object travels as the "chat" extra, so putExtra needs TelviVel to be
		// Serializable or Parcelable.
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chat", chat);
		context.startActivity(intent);
	}

	@Override
	public TelviVel getChatFromService(TelviVel chat)
	{
		// From here on c and chat are the same object, so every write to c also changes chat, and
		// later reads of chat fields already see those writes.
		c = chat;
		if ("addbuddy_ret".equals(chat.command))
		{

			c.isComMsg = 1;

			c.type = "agent";
			// message is split before any rewriting; its second field is the success flag checked
			// further down.
			String[] addbuddy_ret = chat.message.split(",");

			// Sender equal to recipient gives the first-person text. msgContent's first field is
			// the other user and its optional second field is a display name, used when it is
			// non-empty.
			if (chat.form.equals(chat.sendto))
			{
				if (chat.msgContent.split(",").length > 1 && !TelviVelStringUtils.isNullOrEmpty(chat.msgContent.split(",")[1]))
				{
					c.message = "你已添加了" + TelviVelStringUtils.deleteMH(chat.msgContent.split(",")[1]) + "为好友，你们现在可以聊天啦。 ";
					c.sendtime = chat.sendtime;
				}
				else
				{
					c.message = "你已添加了" + TelviVelStringUtils.deleteMH(chat.msgContent.split(",")[0]) + "为好友，你们现在可以聊天啦。 ";
				}
				// form is overwritten only after the comparison above has read it.
				c.form = chat.msgContent.split(",")[0];
				c.tousername = chat.msgContent.split(",")[0];
				c.sendtime = chat.sendtime;
			}
			else
			{
				// For the other side, the display name prefers agentname and falls back to form.
				if(!TelviVelStringUtils.isNullOrEmpty(chat.agentname)){
					c.message =  TelviVelStringUtils.deleteMH(chat.agentname) + "刚添加你为好友，赶快给他(她)发个消息吧。";
				}else{
					c.message =  TelviVelStringUtils.deleteMH(chat.form) + "刚添加你为好友，赶快给他(她)发个消息吧。";
				}
			}
			// For example, message "x,1" keeps the notice, while "x,0" or just "x" sets c to null
			// and drops the text built above.
			if (addbuddy_ret.length > 1 && "1".equals(addbuddy_ret[1]))
			{
				c.sendtime = chat.sendtime;
			}
			else
			{
				c = null;
			}

		}
		else if ("batchInvite_ret".equals(chat.command))
		{
			String view = "";
			ArrayList<ImChatGroupMember> mImChatGroupMembers = new ArrayList<ImChatGroupMember>();
			// msgContent holds ';'-separated entries of "name,nickname,flag". For example,
			// "a,Amy,1;b,,1;c,Cat,0;d,Dee,1" names Amy and deleteMH of b, skips c, and stores
			// three member rows (a, b, d).
			String[] batchInvite_ret_member = chat.msgContent.split(";");
			for (int m = 0; m < batchInvite_ret_member.length; m++)
			{
				String[] member_info = batchInvite_ret_member[m].split(",");
				// A true invited guarantees at least three fields, so member_info[1] below exists.
				boolean invited = member_info.length > 2 && "1".equals(member_info[2]);
				// Only the first three entries can be named in the text; successful entries past
				// index 2 still become member rows.
				if (invited && m < 3)
				{

					String nickName;
					if (TelviVelStringUtils.isNullOrEmpty(member_info[1]))
					{
						nickName = TelviVelStringUtils.deleteMH(member_info[0]);
					}
					else
					{
						nickName = member_info[1];
					}

					if (TelviVelStringUtils.isNullOrEmpty(view))
					{
						view = nickName;
					}
					else
					{
						view = view + "," + nickName;
					}
				}
				// Only entries with flag "1" are stored as role "3" members.
				ImChatGroupMember tempImChatGroupMember = new ImChatGroupMember();
				// The group id for each member row is the message field here.
				tempImChatGroupMember.chat_group_id = chat.message;
				tempImChatGroupMember.name = member_info[0];
				tempImChatGroupMember.imusername = ChatInit.getImusername();
				tempImChatGroupMember.role = "3";
				if (invited)
				{
					mImChatGroupMembers.add(tempImChatGroupMember);
				}
			}
			// If none of the first three entries succeeded, the notice is dropped and no member
			// rows or count changes are written, even when later entries succeeded.
			if (TelviVelStringUtils.isNullOrEmpty(view))
			{
				c = null;
			}
			else
			{
				c.isComMsg = 1;
				// houseid falls back to message when empty. The key then has the form user + "_" +
				// houseid + "chat_", e.g. "me_g1chat_".
				c.houseid = TelviVelStringUtils.isNullOrEmpty(chat.houseid) ? chat.message : chat.houseid;
				c.user_key = ChatInit.getImusername() + "_" + c.houseid + "chat_";
				c.sendtime = chat.sendtime;
				String inviteUserName = "你";
				// When someone else invited, the name comes from the stored contact, then
				// agentname, then form.
				if (!chat.form.equals(ChatInit.getImusername()))
				{
					ImContact temp = imDbManager.getContact(chat.form);
					if (temp != null)
					{
						inviteUserName = Tools.getNickName(temp, mContext);
					}
					else if(!TelviVelStringUtils.isNullOrEmpty(chat.agentname)){
						inviteUserName = chat.agentname;
					}else{
						inviteUserName = TelviVelStringUtils.deleteMH(chat.form);
					}
				}
				// With fewer than four entries the names are listed. Otherwise the total entry
				// count, failed entries included, is appended; the four-entry example above gives
				// "等4人".
				if (batchInvite_ret_member.length < 4)
				{
					c.message = inviteUserName + "邀请" + view + "加入了群聊";
				}
				else
				{
					c.message = inviteUserName + "邀请" + view + "等" + batchInvite_ret_member.length + "人加入了群聊";
				}
				try
				{
					ImChatGroup groupByID = imDbManager.getChatGroupByID(c.houseid);

					if (null != groupByID)
					{
						String mCountString = groupByID.count;
						if (mCountString != null)
						{
							// The count grows by the number of entries whose flag was "1".
							int new_count = Integer.parseInt(mCountString.trim()) + mImChatGroupMembers.size();
							imDbManager.updateChatGroupCount(new_count + "", c.houseid);
						}
					}
					else
					{
						ImChatGroup insertImChatGroup = new ImChatGroup();
						insertImChatGroup.serverid = c.houseid;
						// A new group row counts every entry, failed ones included, plus one; the
						// four-entry example gives 5.
						insertImChatGroup.count = String.valueOf(batchInvite_ret_member.length + 1);
						imDbManager.insertChatGroup(insertImChatGroup);
					}
					for (ImChatGroupMember groupMember : mImChatGroupMembers)
					{
						imDbManager.insertChatGroupMember(groupMember);
					}
				}
				catch (Exception e)
				{
					// A table failure, such as a non-numeric stored count, is only printed; the
					// notice is still returned.
					e.printStackTrace();
				}
			}
		}
		else if ("batchInviteCreate_ret".equals(chat.command))
		{
			// message is "groupName,flag,groupId"; a notice needs at least three fields and flag
			// "1", otherwise c becomes null.
			String[] batchInviteCreate_ret_inviteReturn = chat.message.split(",");
			if (batchInviteCreate_ret_inviteReturn.length > 2 && "1".equals(batchInviteCreate_ret_inviteReturn[1]))
			{
				String view = "";
				ArrayList<ImChatGroupMember> mImChatGroupMembers = new ArrayList<ImChatGroupMember>();
				String[] batchInvite_ret_member = chat.msgContent.split(";");
				for (int m = 0; m < batchInvite_ret_member.length; m++)
				{
					String[] member_info = batchInvite_ret_member[m].split(",");
					boolean invited = member_info.length > 2 && "1".equals(member_info[2]);
					if (invited && m < 3)
					{
						String nickName;
						if (TelviVelStringUtils.isNullOrEmpty(member_info[1]))
						{
							nickName = TelviVelStringUtils.deleteMH(member_info[0]);
						}
						else
						{
							nickName = member_info[1];
						}
						if (TelviVelStringUtils.isNullOrEmpty(view))
						{
							view = nickName;
						}
						else
						{
							view = view + "," + nickName;
						}
					}
					ImChatGroupMember tempImChatGroupMember = new ImChatGroupMember();
					// Member rows here also carry the group name from the first message field.
					tempImChatGroupMember.chat_group_id = batchInviteCreate_ret_inviteReturn[2];
					tempImChatGroupMember.chat_group_name = batchInviteCreate_ret_inviteReturn[0];
					tempImChatGroupMember.name = member_info[0];
					tempImChatGroupMember.imusername = ChatInit.getImusername();
					tempImChatGroupMember.role = "3";
					if (invited)
					{
						mImChatGroupMembers.add(tempImChatGroupMember);
					}
				}
				// These writes land on chat itself, so they remain even if c is set to null just
				// below.
				c.isComMsg = 1;
				c.houseid = batchInviteCreate_ret_inviteReturn[2];
				// chat.houseid already holds the group id set on the line above, because c and
				// chat are one object.
				c.user_key = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
				c.sendtime = chat.sendtime;
				if (TelviVelStringUtils.isNullOrEmpty(view))
				{
					c = null;
				}
				else
				{
					String inviteUserName = "你";
					if (!chat.form.equals(ChatInit.getImusername()))
					{
						// Unlike batchInvite_ret, no contact lookup is made; agentname is used,
						// else deleteMH of form.
						inviteUserName = TelviVelStringUtils.isNullOrEmpty(chat.agentname)?TelviVelStringUtils.deleteMH(chat.form):chat.agentname;
					}
					if (batchInvite_ret_member.length < 4)
					{
						c.message = inviteUserName + "邀请" + view + "加入了群聊";
					}
					else
					{
						c.message = inviteUserName + "邀请" + view + "等" + batchInvite_ret_member.length + "人加入了群聊";
					}
					try
					{
						ImChatGroup groupByID = imDbManager.getChatGroupByID(c.houseid);

						if (null != groupByID)
						{
							String mCountString = groupByID.count;
							if (mCountString != null)
							{
								int new_count = Integer.parseInt(mCountString.trim()) + mImChatGroupMembers.size();
								imDbManager.updateChatGroupCount(new_count + "", c.houseid);
							}
						}
						else
						{
							// A new group row takes the name from the message, notifyState "1",
							// the sender as host, and every entry plus one as its count.
							groupByID = new ImChatGroup();
							groupByID.serverid = c.houseid;
							groupByID.name = batchInviteCreate_ret_inviteReturn[0];
							groupByID.notifyState = "1";
							groupByID.grouphost_agentid = chat.form;
							groupByID.count = String.valueOf(batchInvite_ret_member.length + 1);
							imDbManager.insertChatGroup(groupByID);
						}
						// When the current user created the group, a member built from the stored
						// user info, "1" and the group id is inserted with the others.
						if (chat.form.equals(ChatInit.getImusername()))
						{
							TelviVelUserInfo mImUserInfo = ChatInit.getUserInfo();
							ImChatGroupMember owner = new ImChatGroupMember(mImUserInfo, "1", groupByID.serverid);
							mImChatGroupMembers.add(owner);
						}
						for (ImChatGroupMember groupMember : mImChatGroupMembers)
						{
							imDbManager.insertChatGroupMember(groupMember);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				c = null;
			}
		}
		else if ("kick_ret".equals(chat.command))
		{
			try
			{
				// message is "groupId,flag". A message without a second field throws here; the
				// exception is caught below and chat is returned unchanged.
				String[] kick_ret = chat.message.split(",");
				if ("1".equals(kick_ret[1]))
				{
					c.isComMsg = 1;
					c.houseid = kick_ret[0];
					c.user_key = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
					// The current user as sender gets "你将…移出群聊"; others are named by agentname,
					// else form. The removed user is msgContent's second field if non-empty, else
					// its first.
					if (chat.form.equals(ChatInit.getImusername()))
					{
						if (chat.msgContent.split(",").length > 1 && !TelviVelStringUtils.isNullOrEmpty(chat.msgContent.split(",")[1]))
						{
							c.sendtime = chat.sendtime;
							c.message = "你将" + TelviVelStringUtils.deleteMH(chat.msgContent.split(",")[1]) + "移出群聊";
						}
						else
						{
							c.sendtime = chat.sendtime;
							c.message = "你将" + TelviVelStringUtils.deleteMH(chat.msgContent.split(",")[0]) + "移出群聊";
						}
					}
					else
					{
						if (chat.msgContent.split(",").length > 1 && !TelviVelStringUtils.isNullOrEmpty(chat.msgContent.split(",")[1]))
						{
							if(!TelviVelStringUtils.isNullOrEmpty(chat.agentname)){
								c.sendtime = chat.sendtime;
								c.message = TelviVelStringUtils.deleteMH(chat.agentname) + "将" + TelviVelStringUtils.deleteMH(chat.msgContent.split(",")[1]) + "移出群聊";

							}else{
								c.sendtime = chat.sendtime;
								c.message = TelviVelStringUtils.deleteMH(chat.form) + "将" + TelviVelStringUtils.deleteMH(chat.msgContent.split(",")[1]) + "移出群聊";
							}
						}
						else
						{
							if(!TelviVelStringUtils.isNullOrEmpty(chat.agentname)){
								c.sendtime = chat.sendtime;
								c.message = TelviVelStringUtils.deleteMH(chat.agentname) + "将" + TelviVelStringUtils.deleteMH(chat.msgContent.split(",")[0]) + "移出群聊";
								
							}else{
								c.sendtime = chat.sendtime;
								c.message = TelviVelStringUtils.deleteMH(chat.form) + "将" + TelviVelStringUtils.deleteMH(chat.msgContent.split(",")[0]) + "移出群聊";
							}
						}
					}

					try
					{
						// chat.houseid is the id from the message by now. The count drops by one
						// only when someone else did the removal, but the member row is always
						// deleted. A missing group row throws before the delete, skipping it.
						ImChatGroup imChatGroup = imDbManager.getChatGroupByID(chat.houseid);
						if (!ChatInit.getImusername().equals(chat.form))
						{
							imDbManager.updateChatGroupCount((Integer.valueOf(imChatGroup.count) - 1) + "", chat.houseid);
						}
						imDbManager.deleteMemeberFromChatGroup(chat.houseid, chat.msgContent.split(",")[0]);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					c.sendtime = chat.sendtime;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if ("exitgroup_ret".equals(chat.command))
		{
			try
			{
				String[] exitgroup_ret = chat.message.split(",");
				// Flag "1" or "2" both count as a successful exit.
				if ("1".equals(exitgroup_ret[1]) || "2".equals(exitgroup_ret[1]))
				{
					c.isComMsg = 1;
					c.houseid = exitgroup_ret[0];
					c.user_key = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
					c.messagetime = chat.messagetime;
					if (chat.form.equals(ChatInit.getImusername()))
					{
						c.message = "你已退出群聊";
					}
					else
					{
						if(!TelviVelStringUtils.isNullOrEmpty(chat.agentname)){
							c.sendtime = chat.sendtime;
							c.message = TelviVelStringUtils.deleteMH(chat.agentname) + "已退出群聊";
						}else{
							c.sendtime = chat.sendtime;
							c.message = TelviVelStringUtils.deleteMH(chat.form) + "已退出群聊";
						}
					}


					try
					{
						ImChatGroup imChatGroup = imDbManager.getChatGroupByID(chat.houseid);
						// The count drops by one and the sender's member row is removed. A missing
						// group row throws first, skipping the delete.
						imDbManager.updateChatGroupCount((Integer.valueOf(imChatGroup.count) - 1) + "", chat.houseid);
						imDbManager.deleteMemeberFromChatGroup(chat.houseid, chat.form);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					if (ChatInit.getImusername().equals(chat.form))
					{
						// State "0" is set only when the current user is the one who left.
						c.state = "0";
					}
					c.sendtime = chat.sendtime;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if ("deletegroup_ret".equals(chat.command))
		{
			// No success flag or isComMsg is checked or set here. updateState receives the key
			// just built, because chat.user_key was rewritten through c.
			String[] delete_ret = chat.message.split(",");
			c.houseid = delete_ret[0];
			c.user_key = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
			c.message = "该群已解散";
			c.sendtime = chat.sendtime;
			chatDbManager.updateState(chat.user_key);
		}
		else if ("modifygroup_ret".equals(chat.command))
		{
			c.isComMsg = 1;
			// msgContent is the new group name. updateQunName is given chat.houseid, which now
			// equals the first message field.
			c.houseid = chat.message.split(",")[0];
			c.user_key = ChatInit.getImusername() + "_" + chat.message.split(",")[0] + "chat_";
			if (chat.form.equals(ChatInit.getImusername()))
			{
				c.message = "你修改群名称为" + chat.msgContent;
			}
			else
			{
				if(!TelviVelStringUtils.isNullOrEmpty(chat.agentname)){
					c.message = TelviVelStringUtils.deleteMH(chat.agentname) + "修改群名称为" + chat.msgContent;
				}else{
					c.message = TelviVelStringUtils.deleteMH(chat.form) + "修改群名称为" + chat.msgContent;
				}
			}
			
			c.sendtime = chat.sendtime;
			imDbManager.updateQunName(chat.msgContent, chat.houseid);
		}
		else if ("joingroup_ret".equals(chat.command))
		{
			c.isComMsg = 1;
			// The notice is the same welcome text whoever sent it.
			c.houseid = chat.message.split(",")[0];
			c.user_key = ChatInit.getImusername() + "_" + chat.message.split(",")[0] + "chat_";
			c.message = "欢迎您加入群聊";
			c.sendtime = chat.sendtime;
		}
		else if ("movetoteam_ret".equals(chat.command))
		{
			// message is "teamName,flag". Only the two blacklist team names with flag "1" or "2"
			// change the notice; any other value returns chat unchanged.
			String[] isBlack = chat.message.split(",");
			if ("经纪人黑名单".equals(isBlack[0]) || "黑名单".equals(isBlack[0]))
			{
				if (isBlack.length > 1 && ("1".equals(isBlack[1]) || "2".equals(isBlack[1])))
				{
					if (chat.form.equals(chat.sendto))
					{
						// In the self-addressed case the notice is recast as coming from the
						// blocked user (msgContent) to the current user.
						c.isComMsg = 1;
						c.msgContent = chat.msgContent;
						c.form = chat.msgContent;
						c.sendto = ChatInit.getImusername();
						c.tousername = chat.msgContent;
						// A missing contact falls back to msgContent for the name.
						ImContact contact = imDbManager.getContact(chat.msgContent);
						if (contact != null && !TelviVelStringUtils.isNullOrEmpty(contact.nickname))
						{
							c.message = "你已将" + TelviVelStringUtils.deleteMH(contact.nickname) + "设置为黑名单";
						}
						else
						{
							c.message = "你已将" + TelviVelStringUtils.deleteMH(chat.msgContent) + "设置为黑名单";
						}
					}
					else
					{
						if(!TelviVelStringUtils.isNullOrEmpty(chat.agentname)){
							c.message = TelviVelStringUtils.deleteMH(chat.agentname) + "已将您加入黑名单。";
						}else{
							c.message = TelviVelStringUtils.deleteMH(chat.form) + "已将您加入黑名单。";
							
						}
					}
					c.sendtime = chat.sendtime;
				}
			}
		}
		else if ("forbidden".equals(chat.command))
		{
			// The conversation is the group when houseid is set, else the sender, matching
			// getUserkey.
			c.user_key = ChatInit.getImusername() + "_"
					+ (TelviVelStringUtils.isNullOrEmpty(chat.houseid) ? chat.form : chat.houseid) + "chat_";
			// The send state is updated under the original messagekey before the suffix is
			// appended, so the order of these two lines matters.
			chatDbManager.upddateSendState(chat.messagekey, "2");
			c.messagekey = c.messagekey + "_forbidden";
		}
		// Runs after every branch, including ones that return null, and starts SynchImService if
		// it is not running.
		if (!TelviVelUtils.isServiceRunning(mContext, SynchImService.class.getName()))
		{
			mContext.startService(new Intent(mContext, SynchImService.class));
		}
		return c;
	}

	@Override
	public TelviVel getChatFromSend(TelviVel chat, HashMap<String, String> map, String group_id)
	{
		// Sending is not supported by this command; createChat below does nothing either.
		return null;
	}

	@Override
	public void createChat(HashMap<String, String> map)
	{
	}

	@Override
	public Command isCommand(TelviVel chat)
	{
		// Claims fifteen command strings. Those without a branch in getChatFromService, such as
		// creategroup_ret or report_ret, come back unchanged apart from the service check.
		if ("creategroup_ret".equals(chat.command) || "batchInviteCreate_ret".equals(chat.command) || "batchInvite_ret".equals(chat.command)
				|| "invitegroup_ret".equals(chat.command) || "kick_ret".equals(chat.command) || "exitgroup_ret".equals(chat.command)
				|| "deletegroup_ret".equals(chat.command) || "modifygroup_ret".equals(chat.command) || "joingroup_ret".equals(chat.command)
				|| "addbuddy_ret".equals(chat.command) || "deletebuddy_ret".equals(chat.command) || "movetoteam_ret".equals(chat.command)
				|| "report_ret".equals(chat.command) || "forbidden".equals(chat.command) || "batchkickV2_ret".equals(chat.command))
		{
			return this;
		}
		else
		{
			return null;
		}
	}

	@Override
	public boolean isInsert()
	{
		return true;
	}

	@Override
	public boolean isInsertChatListTable(TelviVel chat)
	{
		// Only batchkickV2_ret is kept out of the chat list table; isInsert above reports true.
		if ("batchkickV2_ret".equals(chat.command))
		{
			return false;
		}
		return true;
	}

	@Override
	public String getUserkey(TelviVel chat)
	{
		String user_key = null;
		// Builds keys for four commands only; any other command yields null.
		if ("invitegroup_ret".equals(chat.command))
		{
			user_key = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
		}
		else if ("addbuddy_ret".equals(chat.command))
		{
			// For example, form "u1", sendto "u1", msgContent "u2,Bob" gives "u1_u2chat_", while
			// form "u2" with msgContent "u1" gives "u1_u2chat_".
			if (chat.form.equals(chat.sendto))
			{
				user_key = chat.form + "_" + chat.msgContent.split(",")[0] + "chat_";
			}
			else
			{
				user_key = chat.msgContent.split(",")[0] + "_" + chat.form + "chat_";
			}
		}
		else if ("movetoteam_ret".equals(chat.command))
		{
			// The self-addressed case uses the whole msgContent, and the other case uses only its
			// first comma field.
			if (chat.form.equals(chat.sendto))
			{
				user_key = ChatInit.getImusername() + "_" + chat.msgContent + "chat_";
			}
			else
			{
				user_key = chat.msgContent.split(",")[0] + "_" + chat.form + "chat_";
			}
		}
		else if ("forbidden".equals(chat.command))
		{
			user_key = ChatInit.getImusername() + "_"
					+ (TelviVelStringUtils.isNullOrEmpty(chat.houseid) ? chat.form : chat.houseid) + "chat_";
		}
		return user_key;
	}

	@Override
	public boolean isSendByView()
	{

		return false;
	}

	@Override
	public boolean isGroupCommand(String command)
	{
		// Ten of the fifteen claimed commands count as group commands; the friend, blacklist,
		// report and forbidden ones do not.
		if ("creategroup_ret".equals(command) || "batchInviteCreate_ret".equals(command) || "batchInvite_ret".equals(command)
				|| "invitegroup_ret".equals(command) || "kick_ret".equals(command) || "exitgroup_ret".equals(command)
				|| "deletegroup_ret".equals(command) || "modifygroup_ret".equals(command) || "joingroup_ret".equals(command)
				|| "batchkickV2_ret".equals(command))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public Intent getNotificationIntent(TelviVel chat)
	{
		// No notification intent or text is produced for these commands.
		return null;
	}

	@Override
	public String getNotificationContent(TelviVel chat)
	{
		return null;
	}

}
