package com.solvivo.telvivel.manager;

import android.content.Context;
import android.database.Cursor;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.entity.AlreadySendDetailInfo;
import com.solvivo.telvivel.utils.StringUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat messages of the logged-in IM user in the chat database: table "chat" holds every message,
 * table "chat_trust" the latest message of each conversation (user_key) with its unread count.
 */
public class ChatDbManager {
	public static final String tableName = "chat";
	public static final String tableName1 = "chat_trust";
	private static final int PAGE_SIZE = 20;

	/** Kinds of notice (the purpose of a notice message). */
	public enum NotifyTypeEnum {
		tongzhi, zxb_secretary, zxb_workAlert
	}

	private static final String COLUMNS = "command,messageid,nickname,form,sendto,message,messagetime,datetime,type,ip,houseid,"
			+ "clienttype,sendtime,state,typeid,port,City,isComMsg,newcount,username,tousername,user_key,business_id,token,"
			+ "projname,projinfo,housetype,name,customerId,agentId,saleorLease,shopType,shopID,msgPageName,mallName,"
			+ "msgContent,housetitle,comarea,houseprice,housecity,purpose,falg,messagekey,callstate,isdraft,videoinfo,"
			+ "dataname,messagetype,issort";

	private ChatDatabaseManager mDBManager;
	private String userName;

	public ChatDbManager(Context context) {
		mDBManager = ChatDatabaseManager.getInstance(context);
		userName = ChatInit.getImusername();
	}

	private Object[] values(Chat c) {
		return new Object[] { c.command, c.messageid, c.nickname, c.form, c.sendto, c.message, c.messagetime, c.datetime,
				c.type, c.ip, c.houseid, c.clienttype, c.sendtime, c.state, c.typeid, c.port, c.City, c.isComMsg,
				c.newcount, c.username, c.tousername, c.user_key, c.business_id, c.token, c.projname, c.projinfo,
				c.housetype, c.name, c.customerId, c.agentId, c.saleorLease, c.shopType, c.shopID, c.msgPageName,
				c.mallName, c.msgContent, c.housetitle, c.comarea, c.houseprice, c.housecity, c.purpose, c.falg,
				c.messagekey, c.callstate, c.isdraft, c.videoInfo, c.dataname, c.messagetype, c.issort };
	}

	private long add(String table, Chat chat) {
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < COLUMNS.split(",").length; i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		mDBManager.open().execSQL("INSERT INTO " + table + "(" + COLUMNS + ") VALUES(" + marks + ")", values(chat));
		Cursor cursor = mDBManager.open().rawQuery("select last_insert_rowid()", null);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Stores a message: in "chat" (a draft only in the list), and as its conversation's latest entry in
	 * "chat_trust", counting an unread incoming message (state "1") in newcount. Sets chat._id.
	 */
	public synchronized void insert(Chat chat) {
		try {
			if (chat.isdraft == null || chat.isdraft == 0) {
				chat._id = add(tableName, chat);
			}
			int newcount = getNewCount(chat.user_key);
			chat.newcount = "1".equals(chat.state) ? newcount + 1 : 0;
			mDBManager.open().execSQL("delete from " + tableName1 + " where user_key=?", new Object[] { chat.user_key });
			long id = add(tableName1, chat);
			if (chat._id == 0) {
				chat._id = id;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int getNewCount(String user_key) {
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery("select newcount from " + tableName1 + " where user_key=?",
					new String[] { user_key });
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/** Marks the incoming messages of a conversation read. */
	public synchronized void updateState(String user_key) {
		String[] tables = { tableName, tableName1 };
		for (String table : tables) {
			try {
				mDBManager.open().execSQL("update " + table + " set state='0',newcount=0 where user_key=? and isComMsg=1",
						new Object[] { user_key });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Sets one column of the message with that _id in both tables. */
	public synchronized void updateColum(long _id, String colum, String value) {
		updateColum(_id, colum, value, 0);
	}

	/** Sets one column of the message with that _id: tableInt 1 in "chat", 2 in "chat_trust", else both. */
	public synchronized void updateColum(long _id, String colum, String value, int tableInt) {
		if (tableInt != 2)
			updateColum(tableName, _id, colum, value);
		if (tableInt != 1)
			updateColum(tableName1, _id, colum, value);
	}

	private void updateColum(String table, long _id, String colum, String value) {
		try {
			mDBManager.open().execSQL("update " + table + " set " + colum + "=? where _id=?", new Object[] { value, _id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Marks a notice read (its notification bar state). */
	public synchronized void updateNotifyBarStateColum(String messageid) {
		try {
			mDBManager.open().execSQL("update " + tableName + " set state='0' where messageid=?", new Object[] { messageid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void updateSendSecess(String messagekey) {
		upddateSendState(messagekey, "1");
	}

	public synchronized void updateSendFail(String messagekey) {
		upddateSendState(messagekey, "2");
	}

	/** Sets the send state (falg: 0 sending, 1 sent, 2 failed) of the message with that key. */
	public synchronized void upddateSendState(String messagekey, String falg) {
		String[] tables = { tableName, tableName1 };
		for (String table : tables) {
			try {
				mDBManager.open().execSQL("update " + table + " set falg=? where messagekey=?", new Object[] { falg, messagekey });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Whether the message is still marked as sending; if so it is marked failed. */
	public synchronized boolean isFail(String messagekey) {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = mDBManager.open().rawQuery("select count(*) from " + tableName + " where messagekey=? and falg=?",
					new String[] { messagekey, "0" });
			if (cursor.moveToFirst())
				count = cursor.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		if (count > 0) {
			updateSendFail(messagekey);
		}
		return count > 0;
	}

	/** Up to 20 messages of a conversation older than _id, oldest first. */
	public synchronized ArrayList<Chat> getChatList(String user_key, long _id) {
		ArrayList<Chat> list = query("select * from " + tableName + " where user_key=? and _id<? order by _id desc limit "
				+ PAGE_SIZE, new String[] { user_key, String.valueOf(_id) });
		Collections.reverse(list);
		return list;
	}

	/** The latest message of a conversation, or null. */
	public synchronized Chat getLastMessageByUserKey(Chat chat) {
		ArrayList<Chat> list = query("select * from " + tableName + " where user_key=? order by _id desc limit 1",
				new String[] { chat.user_key });
		return list.isEmpty() ? null : list.get(0);
	}

	/** The latest message exchanged with that user, or null. */
	public synchronized Chat getLastMessage(String tousername) {
		ArrayList<Chat> list = query("select * from " + tableName
				+ " where username=? and (form=? or sendto=? or tousername=?) order by _id desc limit 1",
				new String[] { userName, tousername, tousername, tousername });
		return list.isEmpty() ? null : list.get(0);
	}

	/** The other conversations of the user (for forwarding), latest first. */
	public synchronized ArrayList<Chat> getDistinctUser(String user_key) {
		return query("select * from " + tableName1 + " where username=? and user_key<>? order by _id desc",
				new String[] { userName, user_key });
	}

	/** The messages of one command in a conversation, in order, or null when there are none. */
	public synchronized List<Chat> getCommandChatMessage(String command, String userKey) {
		ArrayList<Chat> list = query("select * from " + tableName + " where command=? and user_key=? order by _id",
				new String[] { command, userKey });
		return list.size() > 0 ? list : null;
	}

	/** The 10 latest conversations' messages. */
	public synchronized ArrayList<Chat> getLeate10() {
		return query("select * from " + tableName1 + " order by _id desc limit 10", null);
	}

	/** One page (20 rows) of the user's conversations: the pinned entries first, then latest first. */
	public synchronized ArrayList<Chat> getAllList(int pageIndex) {
		return query("select * from " + tableName1 + " where username=? order by issort desc, _id desc limit " + PAGE_SIZE
				+ " offset " + (pageIndex * PAGE_SIZE), new String[] { userName });
	}

	/** Deletes a conversation: its messages and its list entry. */
	public synchronized void deleteUserChat(String user_key) {
		deleteUserChat(user_key, tableName);
		deleteUserChat(user_key, tableName1);
	}

	/** Deletes a call-answer entry from the list and every message of that command. */
	public synchronized void deleteCall(String user_key, String command) {
		deleteUserChat(user_key, tableName1);
		try {
			mDBManager.open().execSQL("delete from " + tableName + " where command=?", new Object[] { command });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Deletes the messages of a conversation from the given table. */
	private void deleteUserChat(String user_key, String table) {
		try {
			mDBManager.open().execSQL("delete from " + table + " where user_key=?", new Object[] { user_key });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Whether the user's notice entries are already in the conversation list. */
	public synchronized boolean isZhuangXiuInit(String username) {
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery("select count(*) from " + tableName1
					+ " where username=? and (command='notice' or command='decoration_notice')", new String[] { username });
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/** The notices stored in a conversation, latest first. */
	public synchronized List<AlreadySendDetailInfo> getNotifyList(String userkey) {
		List<AlreadySendDetailInfo> result = new ArrayList<AlreadySendDetailInfo>();
		for (Chat chat : query("select * from " + tableName + " where user_key=? order by _id desc", new String[] { userkey })) {
			AlreadySendDetailInfo info = new AlreadySendDetailInfo();
			info.id = chat.messageid;
			info.message = chat.message;
			info.msgContent = chat.msgContent;
			info.sendto = chat.sendto;
			info.title = chat.housetitle;
			info.messagetime = chat.messagetime;
			info.state = chat.state;
			if (!StringUtils.isNullOrEmpty(chat.msgContent)) {
				try {
					JSONObject json = new JSONObject(chat.msgContent);
					info.UserTitle = StringUtils.getJsonNodeString(json, "UserTitle");
					info.LogoUrl = StringUtils.getJsonNodeString(json, "LogoUrl");
				} catch (Exception e) {
				}
			}
			result.add(info);
		}
		return result;
	}

	private ArrayList<Chat> query(String sql, String[] args) {
		ArrayList<Chat> list = new ArrayList<Chat>();
		Cursor c = null;
		try {
			c = mDBManager.open().rawQuery(sql, args);
			while (c.moveToNext()) {
				list.add(read(c));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	private static String stringColumn(Cursor c, String col) {
		int i = c.getColumnIndex(col);
		return i < 0 ? null : c.getString(i);
	}

	private static int intColumn(Cursor c, String col) {
		int i = c.getColumnIndex(col);
		return i < 0 ? 0 : c.getInt(i);
	}

	private static Chat read(Cursor c) {
		Chat chat = new Chat();
		chat._id = c.getLong(c.getColumnIndex("_id"));
		chat.command = stringColumn(c, "command");
		chat.messageid = stringColumn(c, "messageid");
		chat.nickname = stringColumn(c, "nickname");
		chat.form = stringColumn(c, "form");
		chat.sendto = stringColumn(c, "sendto");
		chat.message = stringColumn(c, "message");
		chat.messagetime = stringColumn(c, "messagetime");
		chat.datetime = stringColumn(c, "datetime");
		chat.type = stringColumn(c, "type");
		chat.ip = stringColumn(c, "ip");
		chat.houseid = stringColumn(c, "houseid");
		chat.clienttype = stringColumn(c, "clienttype");
		chat.sendtime = stringColumn(c, "sendtime");
		chat.state = stringColumn(c, "state");
		chat.typeid = stringColumn(c, "typeid");
		chat.port = stringColumn(c, "port");
		chat.City = stringColumn(c, "City");
		chat.isComMsg = intColumn(c, "isComMsg");
		chat.newcount = intColumn(c, "newcount");
		chat.username = stringColumn(c, "username");
		chat.tousername = stringColumn(c, "tousername");
		chat.user_key = stringColumn(c, "user_key");
		chat.business_id = stringColumn(c, "business_id");
		chat.token = stringColumn(c, "token");
		chat.projname = stringColumn(c, "projname");
		chat.projinfo = stringColumn(c, "projinfo");
		chat.housetype = stringColumn(c, "housetype");
		chat.name = stringColumn(c, "name");
		chat.customerId = stringColumn(c, "customerId");
		chat.agentId = stringColumn(c, "agentId");
		chat.saleorLease = stringColumn(c, "saleorLease");
		chat.shopType = stringColumn(c, "shopType");
		chat.shopID = stringColumn(c, "shopID");
		chat.msgPageName = stringColumn(c, "msgPageName");
		chat.mallName = stringColumn(c, "mallName");
		chat.msgContent = stringColumn(c, "msgContent");
		chat.housetitle = stringColumn(c, "housetitle");
		chat.comarea = stringColumn(c, "comarea");
		chat.houseprice = stringColumn(c, "houseprice");
		chat.housecity = stringColumn(c, "housecity");
		chat.purpose = stringColumn(c, "purpose");
		chat.falg = stringColumn(c, "falg");
		chat.messagekey = stringColumn(c, "messagekey");
		chat.callstate = stringColumn(c, "callstate");
		chat.isdraft = intColumn(c, "isdraft");
		chat.videoInfo = stringColumn(c, "videoinfo");
		chat.dataname = stringColumn(c, "dataname");
		chat.messagetype = stringColumn(c, "messagetype");
		chat.issort = intColumn(c, "issort");
		return chat;
	}
}
