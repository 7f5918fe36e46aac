/*
 * Stores and reads the app's chat messages in SQLite through DatabaseManager, using three tables:
 * "chat" keeps every message row, "chat_trust" keeps one summary row per conversation (user_key)
 * with an unread counter and a draft flag, and "chat_qk" maps a user_key to a state. Incoming
 * messages enter through insert, which appends to chat unless the message is a draft and then
 * inserts or rewrites the chat_trust row for that user_key. Read methods turn cursor rows into
 * Chat objects through queryList or queryChats, and getMsgList turns chat_trust rows into
 * ChatMsgBox entries for the message box. Groups, group members and friends are kept as FinalDb
 * records, and their where clauses are built as strings with escapeQuote. Most methods catch and
 * print exceptions, so a failed call returns 0, null or a partial list, or leaves the rows
 * unchanged; userName, copied from ChatService when the object is built, scopes many of the
 * queries.
 */
package com.solvivo.home.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solvivo.home.AgentApp;
import com.solvivo.home.AgentConstants;
import com.solvivo.home.chatManager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.home.db.ChatFriends;
import com.solvivo.home.db.ChatGroup;
import com.solvivo.home.db.ChatGroupMember;
import com.solvivo.telvivel.entity.ChatMsgBox;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.home.service.ChatService;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.FinalDb;

public class ChatDbManager {
	/**
	 * Shared DatabaseManager singleton taken in the constructor; every raw SQL call reaches the
	 * database through open(), and the few methods that call close() afterwards rely on the next
	 * open() to reopen it.
	 */
	private DatabaseManager mDBManager;
	/**
	 * Full message history table; insertChat, add(type 0) and most read queries target it.
	 */
	public static final String tableName = "chat";
	/**
	 * Conversation summary table; handleChatAChat_trust keeps one row per user_key here, and it is
	 * the only table written with an isdraft value.
	 */
	public static final String tableName1 = "chat_trust";
	/**
	 * Holds user_key/state pairs; the shown code writes state "0" through tiJianaddQK and "1"
	 * through addQK.
	 */
	public static final String tableQK = "chat_qk";

	/**
	 * Copied once from ChatService.userName in the constructor, so a later change to
	 * ChatService.userName is not seen by this instance; it is bound as the owner filter in
	 * contact, call and count queries.
	 */
	String userName;
	/**
	 * Must be declared above fdb: field initializers run in textual order, so fdb's initializer
	 * reads dbName, which would still be null if this line came later.
	 */
	public String dbName = "solvivo_home";
	/**
	 * Built during field initialization, before the constructor body runs; every group, member and
	 * friend method uses this one FinalDb instance.
	 */
	private FinalDb fdb = FinalDb.create(AgentApp.getInstance(), dbName);

	String chatform = "";

	/**
	 * Timing logs wrap the setup; the only real work is obtaining the DatabaseManager and copying
	 * the current user name.
	 */
	public ChatDbManager(Context context) {
		long starttime = System.currentTimeMillis();
		UtilsLog.e("time", "starttime====" + System.currentTimeMillis());
		mDBManager = DatabaseManager.getInstance(context);
		userName = ChatService.userName;
		// Second attempt with the same database name in case the field initializer produced null.
		if (fdb == null)
			fdb = FinalDb.create(AgentApp.getInstance(), "solvivo_home");
		UtilsLog.e("time", "endtime====" + (System.currentTimeMillis() - starttime));
	}

	/**
	 * Issinglechat values 0 and 1 (single chat) and 2 (group chat) all go through the same
	 * handler; any other value matches no case, so nothing is stored.
	 */
	public void insert(Chat chat) {
		switch (chat.issinglechat) {
		case 0:
		case 1:// 单聊
			handleChatAChat_trust(chat);
			break;
		case 2:// 群聊
			handleChatAChat_trust(chat);
			break;

		}
	}

	/**
	 * Counts rows for one user_key in the named table; the table name is joined into the SQL text,
	 * so only the class's own table constants should be passed. A failed query returns 0.
	 */
	public int getOneUserMessageCount(String user_key, String table) {
		int count = 0;
		String sql = "select count(1) from " + table + " where  user_key=?";
		try {
			Cursor cursor = mDBManager.open().rawQuery(sql,
					new String[] { user_key });
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
		}
		return count;
	}

	/**
	 * Returns the housetype of the first row found for user_key, or null when there is no row or
	 * the query fails.
	 */
	private String getLastChatHouseTypeTag(String user_key, String table) {
		String tag = null;
		String sql = "select * from " + table + " where  user_key=?";
		try {
			Cursor cursor = mDBManager.open().rawQuery(sql,
					new String[] { user_key });
			if (cursor != null && cursor.moveToFirst()) {
				tag = cursor
						.getString(cursor.getColumnIndex("housetype"));
			}
		} catch (Exception e) {
		}
		return tag;
	}

	/**
	 * 呼叫经纪人
	 */
	public void insertCall(Chat chat) {
		// Every call record is stored in chat first; only received ones (isComMsg not 0) also
		// reach chat_trust.
		add(tableName, chat, 0);
		if (chat.isComMsg != 0) {
			// For callAgent records the previous unread count is read before deleteCall removes
			// the old summary rows, so the new row carries it forward: a stored newcount of 2 and
			// state "1" give 3, and any other state resets it to 0.
			if ("callAgent".equals(chat.command)) {
				int newcount = getNewCountCall(chat.command);
				if ("1".equals(chat.state)) {
					chat.newcount = newcount + 1;
				} else {
					chat.newcount = 0;
				}
				deleteCall();
			}
			// Type 1 makes add include the isdraft column in the chat_trust insert.
			add(tableName1, chat, 1);
		}

	}

	/**
	 * Inserts the message fields into the given table without issinglechat or isdraft; a failure
	 * is only printed and no row is written.
	 */
	private void addSend(String tableName, Chat chat) {
		try {
			mDBManager
					.open()
					.execSQL(
							"INSERT INTO "
									+ tableName
									+ "(command,messageid,form,sendto,message,messagetime,datetime,type,ip,houseid,clienttype,sendtime,state,typeid,port,City,isComMsg,newcount,username,tousername,user_key,business_id,token,projname,projinfo,housetype,name,customerId,agentId,saleorLease,shopType,shopID,msgPageName,mallName,msgContent,housetitle,comarea,houseprice,housecity,purpose,falg,messagekey,messagetype,dataname,videoInfo) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { chat.command, chat.messageid,
									chat.sendto, chat.form, chat.message,
									chat.messagetime, chat.datetime, chat.type,
									chat.ip, chat.houseid, chat.clienttype,
									chat.sendtime, chat.state, chat.typeid,
									chat.port, chat.City, chat.isComMsg,
									chat.newcount, chat.username,
									chat.tousername, chat.user_key,
									chat.business_id, chat.token,
									chat.projname, chat.projinfo,
									chat.housetype, chat.name,
									chat.customerId, chat.agentId,
									chat.saleorLease, chat.shopType,
									chat.shopID, chat.msgPageName,
									chat.mallName, chat.msgContent,
									chat.housetitle, chat.comarea,
									chat.houseprice, chat.housecity,
									chat.purpose, chat.falg, chat.messagekey,
									chat.messagetype, chat.dataname,
									chat.videoInfo });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * type不为0时同时写入isdraft字段
	 */
	private void add(String tableName, Chat chat, int type) {
		// Builds one INSERT from a fixed column list; the column names, the "?" placeholders and
		// the objs values must stay in the same order and count, so adding a column means changing
		// all three together.
		String sql1 = "";
		String sql2 = "";
		Object[] objs = new Object[] { chat.command, chat.messageid, chat.form,
				chat.sendto, chat.message, chat.messagetime, chat.datetime,
				chat.type, chat.ip, chat.houseid, chat.clienttype,
				chat.sendtime, chat.state, chat.typeid, chat.port, chat.City,
				chat.isComMsg, chat.newcount, chat.username, chat.tousername,
				chat.user_key, chat.business_id, chat.token, chat.projname,
				chat.projinfo, chat.housetype, chat.name, chat.customerId,
				chat.agentId, chat.saleorLease, chat.shopType, chat.shopID,
				chat.msgPageName, chat.mallName, chat.msgContent,
				chat.housetitle, chat.comarea, chat.houseprice,
				chat.housecity, chat.purpose, chat.falg, chat.messagekey,
				chat.messagetype, chat.dataname, chat.videoInfo,
				chat.issinglechat };
		// A nonzero type appends isdraft as the last column, last placeholder and last value,
		// after issinglechat; type 0 omits it, as used for the chat table.
		if (type != 0) {
			sql1 = ",isdraft";
			sql2 = ",?";
			objs = new Object[] { chat.command, chat.messageid, chat.form,
					chat.sendto, chat.message, chat.messagetime, chat.datetime,
					chat.type, chat.ip, chat.houseid, chat.clienttype,
					chat.sendtime, chat.state, chat.typeid, chat.port, chat.City,
					chat.isComMsg, chat.newcount, chat.username, chat.tousername,
					chat.user_key, chat.business_id, chat.token, chat.projname,
					chat.projinfo, chat.housetype, chat.name, chat.customerId,
					chat.agentId, chat.saleorLease, chat.shopType, chat.shopID,
					chat.msgPageName, chat.mallName, chat.msgContent,
					chat.housetitle, chat.comarea, chat.houseprice,
					chat.housecity, chat.purpose, chat.falg, chat.messagekey,
					chat.messagetype, chat.dataname, chat.videoInfo,
					chat.issinglechat, chat.isdraft };
		}
		// Values are bound rather than joined into the text; only the table name is concatenated,
		// and an error leaves no row.
		try {
			mDBManager
					.open()
					.execSQL(
							"INSERT INTO "
									+ tableName
									+ "(command,messageid,form,sendto,message,messagetime,datetime,type,ip,houseid,clienttype,sendtime,state,typeid,port,City,"
									+ "isComMsg,newcount,username,tousername,user_key,business_id,token,projname,projinfo,housetype,name,customerId,"
									+ "agentId,saleorLease,shopType,shopID,msgPageName,mallName,msgContent,housetitle,comarea,houseprice,housecity,purpose,"
									+ "falg,messagekey,messagetype,dataname,videoInfo,issinglechat"
									+ sql1
									+ ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"
									+ sql2 + ")", objs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户联系列表
	 */
	public ArrayList<Chat> getDistinctUser(String user_key) {
		// Lists the current user's chat_trust rows for the listed message commands, excluding the
		// given user_key and keeping only issinglechat '0', newest _id first and capped at
		// AgentConstants.PAGE_SIZE; type 1 makes queryList read isdraft too.
		String sql = "select * from "
				+ tableName1
				+ " where username=?"
				+ " and (command='chat' or command='video' or command ='voice' or command ='img' or command ='repvideo'"
				+ " or command='reqvideo' or command ='handupvideo' or command='guiseChat' ) and user_key<>?"
				+ " and issinglechat='0' order by _id desc limit "
				+ AgentConstants.PAGE_SIZE + " offset 0";
		return queryList(sql, new String[] { userName, user_key }, 1);
	}

	public ArrayList<Chat> getDistinctUserNew(String user_key) {
		// Same filter as getDistinctUser but with a fixed cap of 1000 rows instead of the page
		// size.
		String sql = "select * from "
				+ tableName1
				+ " where username=?"
				+ " and (command='chat' or command='video' or command ='voice' or command ='img' or command ='repvideo'"
				+ " or command='reqvideo' or command ='handupvideo' or command='guiseChat' ) and user_key<>?"
				+ " and issinglechat='0' order by _id desc limit 1000 offset 0";
		return queryList(sql, new String[] { userName, user_key }, 1);
	}

	/**
	 * 获取呼叫列表
	 */
	public QueryResult<Chat> getCallAgent(int page, int pagesize) {
		// Page numbers start at 1: the offset is (page - 1) * pagesize, so page 3 with pagesize 20
		// builds "limit 40,20" and skips the first 40 rows. Calls sent by the current user (form
		// equal to userName) are left out, newest messagetime first.
		String sql = "select * from chat where command='callAgent' and username=?"
				+ " and  form !=?"
				+ " order by messagetime desc limit " + (page - 1) * pagesize
				+ "," + pagesize;

		QueryResult<Chat> qr = new QueryResult<Chat>();
		qr.setList(queryList(sql, new String[] { userName, userName }, 0));
		// The total count comes from getCountCall as text.
		qr.setAllcount(String.valueOf(getCountCall()));
		return qr;
	}

	public long getCountCall() {
		long count = 0;
		Cursor cursor = null;
		// Counts every callAgent row in chat owned by the current user, without a filter on form.
		String sql = "select count(*)  from chat where command='callAgent' and  username=?";
		try {
			cursor = mDBManager.open().rawQuery(sql,
					new String[] { userName });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;

	}

	/**
	 * 修改状态
	 */
	public void updateState(String user_key) {
		// Clears the unread state of received messages for this user_key in both tables.
		updateState(user_key, tableName);
		updateState(user_key, tableName1);
	}

	public void updateStateCall(String user_key) {
		updateState(user_key, tableName1);
		// After clearing the chat_trust row for user_key, resets every received callAgent row in
		// chat, whatever its user_key.
		String sql = "update chat set state='0',newcount=0 where command='callAgent'  and isComMsg=1";
		try {
			mDBManager.open().execSQL(sql, new Object[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新userKey下聊天记录的houseid
	 * 
	 * @param userkey
	 * @param houseid
	 */
	public void updateChatHouseIDByUserKey(String userkey, String houseid) {
		// Only the chat table is changed; String.valueOf turns a null houseid or userkey into the
		// text "null" before binding.
		String sql = "update " + tableName + " set houseid=? where user_key=?";
		try {
			mDBManager.open().execSQL(sql,
					new Object[] { String.valueOf(houseid), String.valueOf(userkey) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateState(String user_key, String table) {
		// Only received messages (isComMsg=1) are reset, to state '0' and newcount 0; rows sent by
		// the user keep their values.
		String sql = "update " + table
				+ " set state='0',newcount=0 where user_key=?  and isComMsg=1";
		try {
			mDBManager.open().execSQL(sql, new Object[] { user_key });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改呼叫状态
	 */
	public void updateCallState(Chat chat, String state) {
		// Changes callstate on the chat rows with this messageid; state passes through
		// String.valueOf, so null is stored as "null".
		String sql = "update chat set callstate=? where messageid=? ";
		try {
			mDBManager.open().execSQL(sql,
					new Object[] { String.valueOf(state), chat.messageid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateCallStateByChat(Chat chat, String state) {
		// Changes callstate on every callAgent row in chat addressed to chat.sendto, not just one
		// message.
		String sql = "update chat set callstate=? where sendto = ? and command='callAgent' ";
		try {
			mDBManager.open().execSQL(sql,
					new Object[] { String.valueOf(state), chat.sendto });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改指定字段
	 */
	public void updateColum(long _id, String colum, String value) {
		// Applies the same _id, column and value to both tables.
		updateColum(tableName, _id, colum, value);
		updateColum(tableName1, _id, colum, value);
	}

	public void updateColum(long _id, String colum, String value, int tableInt) {
		// 1 targets chat, 2 targets chat_trust, and any other number targets both.
		switch (tableInt) {
		case 1:
			updateColum(tableName, _id, colum, value);
			break;
		case 2:
			updateColum(tableName1, _id, colum, value);
			break;
		default:
			updateColum(tableName, _id, colum, value);
			updateColum(tableName1, _id, colum, value);
			break;
		}
	}

	public void updateColum(String table, long _id, String colum, String value) {
		// The column name is joined into the SQL text, so it must be a real column name chosen by
		// code; the value is bound as text, with null stored as "null".
		String sql = "update " + table + " set " + colum + "=? where _id=?";

		try {
			mDBManager.open().execSQL(sql,
					new Object[] { String.valueOf(value), _id });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The shared database is closed after each single-column update, so later calls depend
			// on open() reopening it.
			mDBManager.close();
		}
	}

	// 根据图片路径查找消息
	public Chat getChatMessage(String imgPath) {
		// Returns the first chat row whose imgPath equals the argument, or null when none matches.
		String sql = "select * from chat where imgPath=?";
		ArrayList<Chat> chats = this.queryList(sql, new String[] { imgPath }, 0);
		return chats.size() > 0 ? chats.get(0) : null;
	}

	// 根据命令和user_key查找消息
	public List<Chat> getCommandChatMessage(String command, String userKey) {
		String sql = "select * from chat where command=?"
				+ " and user_key=? order by _id";
		ArrayList<Chat> chats = this.queryList(sql, new String[] { command, userKey }, 0);
		// Returns null instead of an empty list when no row matches, so callers must check for
		// null.
		return chats.size() > 0 ? chats : null;
	}

	// 发送成功
	public void updateSendSecess(String messageKey) {
		// Marks the message with falg "1"; "2" marks failure and "0" is treated as still sending
		// by isRunSend.
		upddateSendState(messageKey, "1");
	}

	// 发送失败
	private void updateSendFail(String messageKey) {
		upddateSendState(messageKey, "2");
	}

	public void upddateSendState(String messageKey, String falg) {
		// Changes every chat row with this messagekey; chat_trust is not touched.
		String sql = "update chat set falg=? where messagekey=?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { falg, messageKey });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 是否还在发送中
	 */
	private boolean isRunSend(String messagekey) {
		// True when at least one chat row with this messagekey still has falg "0"; a failed query
		// leaves count at 0 and gives false.
		int count = 0;
		boolean flag = false;
		Cursor cursor = null;
		String sql = "select count(*) from chat where messagekey=?  and falg=?";
		try {

			cursor = mDBManager.open().rawQuery(sql,
					new String[] { messagekey, "0" });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (count > 0) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 消息是否失败
	 * 
	 * @param messagekey
	 * @return
	 */
	public boolean isFail(String messagekey) {
		// A message still at falg "0" is marked failed ("2") and true is returned; a message
		// already at "1" or "2", or with no row, gives false and nothing changes.
		boolean isRuning = isRunSend(messagekey);
		if (isRuning) {// 发送中
			updateSendFail(messagekey);

		}
		return isRuning;
	}

	public void updateLiuyan(long _id) {
		// Resets state and newcount for the row with this _id in each table.
		updateLiuyan(_id, tableName);
		updateLiuyan(_id, tableName1);
	}

	public void updateLiuyan(long _id, String table) {
		String sql = "update " + table + " set state='0',newcount=0 where _id=?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { _id });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Integer getAllNewCount() {
		int count = 0;
		Cursor cursor = null;
		// Counts unread received plain "chat" messages of the current user whose houseid is the
		// empty string; a NULL houseid does not equal '' and is not counted.
		String sql = "select count(1) from chat where username=? and state=? and isComMsg=1 and command=? and houseid=''";
		try {

			cursor = mDBManager.open().rawQuery(sql,
					new String[] { userName, "1", "chat" });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 获取消息数目
	 * 
	 * @param user_key
	 */
	public Integer getNewCount(String user_key) {
		int count = 0;
		Cursor cursor = null;
		// Reads newcount of the first chat_trust row for user_key that is unread (state "1") and
		// received; any other case gives 0. handleChatAChat_trust adds 1 to this value for a new
		// unread message.
		String sql = "select newcount from chat_trust where user_key=? and state=? and isComMsg=1 ";
		try {

			cursor = mDBManager.open().rawQuery(sql,
					new String[] { user_key, "1" });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	public Integer getNewCountCall(String command) {
		int count = 0;
		Cursor cursor = null;
		// Same as getNewCount but keyed on the command and on sendto being the current user, as
		// used by insertCall for callAgent rows.
		String sql = "select newcount from chat_trust where command=? and state=? and isComMsg=1  and sendto=?";
		try {

			cursor = mDBManager.open().rawQuery(
					sql,
					new String[] { command, "1", userName });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 新消息获取
	 */
	public ArrayList<Chat> getNewMessage(String user_key) {
		// All unread chat rows for the key, sent or received, oldest first.
		String sql = "select * from chat where state='1' and user_key=?"
				+ " order by _id asc";
		return queryList(sql, new String[] { user_key }, 0);
	}

	/**
	 * 联系人聊天记录
	 */
	public ArrayList<Chat> getChatList(String house_id, long _id) {
		// The inner query takes the newest PAGE_SIZE rows, the outer one turns them to ascending
		// _id, so the newest page is returned oldest to newest. The _id argument is not part of
		// the SQL.
		String sql = "select * from  (select * from chat where  user_key=?"
				+ " order by _id desc limit " + AgentConstants.PAGE_SIZE
				+ " offset 0) order by _id asc";
		return queryChats(sql, new String[] { house_id }, true);
	}

	public ArrayList<Chat> getChatTrustList(String house_id) {
		// Every chat_trust row for the key, in the order SQLite returns them; false makes
		// queryChats read issinglechat and isdraft.
		String sql = "select * from " + tableName1 + " where  user_key=?";
		return queryChats(sql, new String[] { house_id }, false);
	}

	public ArrayList<Chat> getChatListLast(String house_id, long _id) {
		// Same newest-page-then-ascending shape as getChatList, but read from chat_trust, so
		// issinglechat and isdraft are filled.
		String sql = "select * from  (select * from chat_trust where  user_key=?"
				+ " order by _id desc limit " + AgentConstants.PAGE_SIZE + " offset 0) order by _id asc";
		return queryChats(sql, new String[] { house_id }, false);
	}

	/**
	 * 联系人聊天记录
	 */
	public ArrayList<Chat> getChatLastMsg(String house_id, long _id) {
		// At most one row: the newest chat message for the key; update4DelDraft uses it to rebuild
		// a summary row.
		String sql = "select * from  (select * from chat where  user_key=?"
				+ " order by _id desc limit 1 offset 0) order by _id asc";
		return queryChats(sql, new String[] { house_id }, true);
	}

	public ArrayList<Chat> getChatList1(String house_id, long _id) {
		// Pages backwards: up to PAGE_SIZE rows with _id below the given one, newest first,
		// because both the inner and outer orders are descending. The long _id is joined into the
		// SQL as a number.
		String sql = "select * from  (select * from chat where  user_key=?"
				+ " and _id<" + _id + " order by _id desc limit "
				+ AgentConstants.PAGE_SIZE + " offset 0) order by _id desc";
		return queryList(sql, new String[] { house_id }, 0);
	}

	public long getAllCountByKey(String user_key) {
		long allCount = 0;
		// Counts every chat row for the key; 0 when the query fails.
		String url = "select count(*) from chat where user_key = ?";
		UtilsLog.e("url", url);
		Cursor c = null;
		try {
			c = mDBManager.open().rawQuery(url, new String[] { user_key });
			if (c != null) {
				if (c.moveToFirst()) {
					allCount = c.getLong(0);
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return allCount;
	}

	/**
	 * 最新的10条历史消息
	 */
	public ArrayList<Chat> getLeate10() {
		long starttime = System.currentTimeMillis();
		UtilsLog.e("time", "starttime====" + System.currentTimeMillis());
		// Ten chat_trust rows with the largest messageid across all users, as no username filter
		// is applied; the timing log only measures building the string.
		String sql = "select * from chat_trust    order  by  messageid  desc limit " + 10 + " offset 0";
		UtilsLog.e("time", "endtime====" + (System.currentTimeMillis() - starttime));
		return getList(sql, 1);
	}

	public ArrayList<Chat> getAllList(long _id) {
		long starttime = System.currentTimeMillis();
		UtilsLog.e("time", "starttime====" + System.currentTimeMillis());
		// Up to PAGE_SIZE of the current user's chat_trust rows with _id below the given one,
		// newest first, for paging back through the contact list.
		String sql = "select * from "
				+ tableName1
				+ " where username=? and _id<" + _id
				+ " order by _id desc limit " + AgentConstants.PAGE_SIZE + " offset 0";
		UtilsLog.e("time", "endtime====" + (System.currentTimeMillis() - starttime));
		return queryList(sql, new String[] { userName }, 1);
	}

	/**
	 * 解析游标，呼叫经纪人消息会额外生成一条语音消息
	 */
	public ArrayList<Chat> getChatList(String sql, boolean isChatTable) {
		// Runs caller-built SQL with no bound arguments; isChatTable true means the rows come from
		// chat and issinglechat/isdraft are not read.
		return queryChats(sql, null, isChatTable);
	}

	/**
	 * Returns a list that is never null: empty when nothing matches, and holding the rows read so
	 * far if a read throws midway. Each callAgent row yields two entries with the same _id, a
	 * composed text one followed by a raw one marked voiceMessage; every other row yields one
	 * entry.
	 */
	private ArrayList<Chat> queryChats(String sql, String[] args, boolean isChatTable) {
		long starttime = System.currentTimeMillis();
		UtilsLog.e("time", "starttimeparse====" + System.currentTimeMillis());
		String url = sql;
		UtilsLog.e("url", url);
		Cursor c = null;
		ArrayList<Chat> chats = null;
		try {
			chats = new ArrayList<Chat>();
			c = mDBManager.open().rawQuery(url, args);
			if (c != null) {
				while (c.moveToNext()) {

					// callAgent rows keep their request as comma-separated fields in the message
					// column; the text below is composed from fields 0 and 2 to 5.
					if ("callAgent".equals(c.getString(c.getColumnIndex("command")))) {
						String message = "";
						String area = "";
						Chat chat = null;
						chat = new Chat();
						chat._id = c.getInt(c.getColumnIndex("_id"));
						chat.command = c.getString(c.getColumnIndex("command"));
						chat.messageid = c.getString(c.getColumnIndex("messageid"));
						chat.form = c.getString(c.getColumnIndex("form"));
						chat.sendto = c.getString(c.getColumnIndex("sendto"));

						String houseprize = "";
						try {
						// Area choice: fields 2 and 3 both empty gives field 0, only 2 empty gives
						// 3, only 3 empty gives 2, and both filled leaves area "". String.split
						// drops trailing empty fields, so "A,x,,," splits to two items and index 2
						// throws; the catch leaves area and price as set so far.
						if (StringUtils.isNullOrEmpty(c.getString(c.getColumnIndex("message")).split(",")[2]) && StringUtils.isNullOrEmpty(c.getString(c.getColumnIndex("message")).split(",")[3]))
							area = c.getString(c.getColumnIndex("message")).split(",")[0];
						else if (StringUtils.isNullOrEmpty(c.getString(c.getColumnIndex("message")).split(",")[2]) && !StringUtils.isNullOrEmpty(c.getString(c.getColumnIndex("message")).split(",")[3]))
							area = c.getString(c.getColumnIndex("message")).split(",")[3];
						else if (!StringUtils.isNullOrEmpty(c.getString(c.getColumnIndex("message")).split(",")[2]) && StringUtils.isNullOrEmpty(c.getString(c.getColumnIndex("message")).split(",")[3]))
							area = c.getString(c.getColumnIndex("message")).split(",")[2];

						// A non-empty field 4 becomes the price text with a fixed suffix; for
						// "A,x,,B,3000,2" area is "B" and the price part is "3000" plus the
						// suffix.
						if (!StringUtils.isNullOrEmpty(c.getString(c.getColumnIndex("message")).split(",")[4]))
							houseprize = c.getString(c
									.getColumnIndex("message")).split(",")[4]
									+ "元的";
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							// Sender, area, price and field 5 are joined with fixed Chinese text;
							// with the example above the room count is "2". If field 5 is missing,
							// the catch leaves message as "".
							message = chat.form
									+ "在"
									+ area
									+ "整租一套"
									+ houseprize
									+ c.getString(c.getColumnIndex("message"))
											.split(",")[5] + "居室,如果您有合适的房源赶紧抢先应答吧.";

						} catch (Exception e) {
							e.printStackTrace();
						}

						chat.message = message;

						chat.messagetime = c.getString(c
								.getColumnIndex("messagetime"));
						chat.datetime = c.getString(c
								.getColumnIndex("datetime"));
						chat.houseid = c.getString(c
								.getColumnIndex("houseid"));
						chat.state = c.getString(c
								.getColumnIndex("state"));
						chat.City = c.getString(c.getColumnIndex("City"));
						chat.isComMsg = c.getInt(c.getColumnIndex("isComMsg"));
						chat.newcount = c.getInt(c
								.getColumnIndex("newcount"));
						chat.user_key = c.getString(c
								.getColumnIndex("user_key"));
						chat.username = c.getString(c
								.getColumnIndex("username"));
						chat.tousername = c.getString(c
								.getColumnIndex("tousername"));
						chat.business_id = c.getString(c
								.getColumnIndex("business_id"));

						// Only chat_trust rows have issinglechat and isdraft read here; for chat
						// rows they keep the Chat object's own values.
						if (!isChatTable) {
							chat.issinglechat = c.getInt(c.getColumnIndex("issinglechat"));
							chat.isdraft = c.getInt(c.getColumnIndex("isdraft"));
						}

						chat.token = c.getString(c.getColumnIndex("token"));
						chat.projname = c.getString(c.getColumnIndex("projname"));
						chat.projinfo = c.getString(c.getColumnIndex("projinfo"));
						chat.housetype = c.getString(c.getColumnIndex("housetype"));
						chat.name = c.getString(c.getColumnIndex("name"));
						chat.customerId = c.getString(c.getColumnIndex("customerId"));

						chat.agentId = c.getString(c.getColumnIndex("agentId"));
						chat.saleorLease = c.getString(c.getColumnIndex("saleorLease"));
						chat.shopType = c.getString(c.getColumnIndex("shopType"));
						chat.shopID = c.getString(c.getColumnIndex("shopID"));
						chat.msgPageName = c.getString(c.getColumnIndex("msgPageName"));
						chat.mallName = c.getString(c.getColumnIndex("mallName"));
						chat.msgContent = c.getString(c.getColumnIndex("msgContent"));
						chat.port = c.getString(c.getColumnIndex("port"));
						chat.typeid = c.getString(c.getColumnIndex("typeid"));
						chat.clienttype = c.getString(c.getColumnIndex("clienttype"));
						chat.ip = c.getString(c.getColumnIndex("ip"));
						chat.type = c.getString(c.getColumnIndex("type"));
						chat.sendtime = c.getString(c.getColumnIndex("sendtime"));
						chat.housetitle = c.getString(c.getColumnIndex("housetitle"));
						chat.comarea = c.getString(c.getColumnIndex("comarea"));
						chat.houseprice = c.getString(c.getColumnIndex("houseprice"));
						chat.housecity = c.getString(c.getColumnIndex("housecity"));
						chat.purpose = c.getString(c.getColumnIndex("purpose"));
						chat.falg = c.getString(c.getColumnIndex("falg"));
						chat.messagekey = c.getString(c.getColumnIndex("messagekey"));
						chat.messagetype = c.getString(c.getColumnIndex("messagetype"));
						chat.dataname = c.getString(c.getColumnIndex("dataname"));
						chat.videoInfo = c.getString(c.getColumnIndex("videoinfo"));
						chat.callstate = c.getString(c.getColumnIndex("callstate"));
						chats.add(chat);

						// The second entry copies the raw message text and differs from the first
						// only in messagetype "voiceMessage" and in not reading issinglechat or
						// isdraft.
						Chat chatCall = new Chat();
						chatCall._id = c.getInt(c.getColumnIndex("_id"));
						chatCall.command = c.getString(c.getColumnIndex("command"));
						chatCall.messageid = c.getString(c.getColumnIndex("messageid"));
						chatCall.form = c.getString(c.getColumnIndex("form"));
						chatCall.sendto = c.getString(c.getColumnIndex("sendto"));
						chatCall.message = c.getString(c.getColumnIndex("message"));
						chatCall.messagetime = c.getString(c.getColumnIndex("messagetime"));
						chatCall.datetime = c.getString(c.getColumnIndex("datetime"));
						chatCall.houseid = c.getString(c.getColumnIndex("houseid"));
						chatCall.state = c.getString(c.getColumnIndex("state"));
						chatCall.City = c.getString(c.getColumnIndex("City"));
						chatCall.isComMsg = c.getInt(c.getColumnIndex("isComMsg"));
						chatCall.newcount = c.getInt(c.getColumnIndex("newcount"));
						chatCall.user_key = c.getString(c.getColumnIndex("user_key"));
						chatCall.username = c.getString(c.getColumnIndex("username"));
						chatCall.tousername = c.getString(c.getColumnIndex("tousername"));
						chatCall.business_id = c.getString(c.getColumnIndex("business_id"));
						chatCall.token = c.getString(c.getColumnIndex("token"));
						chatCall.projname = c.getString(c.getColumnIndex("projname"));
						chatCall.projinfo = c.getString(c.getColumnIndex("projinfo"));
						chatCall.housetype = c.getString(c.getColumnIndex("housetype"));
						chatCall.name = c.getString(c.getColumnIndex("name"));
						chatCall.customerId = c.getString(c.getColumnIndex("customerId"));
						chatCall.agentId = c.getString(c.getColumnIndex("agentId"));
						chatCall.saleorLease = c.getString(c
								.getColumnIndex("saleorLease"));
						chatCall.shopType = c.getString(c.getColumnIndex("shopType"));
						chatCall.shopID = c.getString(c.getColumnIndex("shopID"));
						chatCall.msgPageName = c.getString(c.getColumnIndex("msgPageName"));
						chatCall.mallName = c.getString(c.getColumnIndex("mallName"));
						chatCall.msgContent = c.getString(c.getColumnIndex("msgContent"));
						chatCall.port = c.getString(c.getColumnIndex("port"));
						chatCall.typeid = c.getString(c.getColumnIndex("typeid"));
						chatCall.clienttype = c.getString(c.getColumnIndex("clienttype"));
						chatCall.ip = c.getString(c.getColumnIndex("ip"));
						chatCall.type = c.getString(c.getColumnIndex("type"));
						chatCall.sendtime = c.getString(c.getColumnIndex("sendtime"));
						chatCall.housetitle = c.getString(c.getColumnIndex("housetitle"));
						chatCall.comarea = c.getString(c.getColumnIndex("comarea"));
						chatCall.houseprice = c.getString(c.getColumnIndex("houseprice"));
						chatCall.housecity = c.getString(c.getColumnIndex("housecity"));
						chatCall.purpose = c.getString(c.getColumnIndex("purpose"));
						chatCall.falg = c.getString(c.getColumnIndex("falg"));
						chatCall.messagekey = c.getString(c.getColumnIndex("messagekey"));
						chatCall.messagetype = "voiceMessage";
						chatCall.dataname = c.getString(c.getColumnIndex("dataname"));
						chatCall.videoInfo = c.getString(c.getColumnIndex("videoinfo"));
						chatCall.callstate = c.getString(c.getColumnIndex("callstate"));
						chats.add(chatCall);
						// Skips the general mapping so the callAgent row is not added a third
						// time.
						continue;

					}

					// Plain mapping for all non-callAgent rows: one Chat per row, columns read by
					// name.
					Chat chat;
					chat = new Chat();
					chat._id = c.getInt(c.getColumnIndex("_id"));
					chat.command = c.getString(c
							.getColumnIndex("command"));
					chat.messageid = c.getString(c
							.getColumnIndex("messageid"));
					chat.form = c.getString(c.getColumnIndex("form"));
					chat.sendto = c.getString(c.getColumnIndex("sendto"));
					chat.message = c.getString(c.getColumnIndex("message"));
					chat.messagetime = c.getString(c.getColumnIndex("messagetime"));
					chat.datetime = c.getString(c.getColumnIndex("datetime"));
					chat.houseid = c.getString(c.getColumnIndex("houseid"));
					chat.state = c.getString(c.getColumnIndex("state"));
					chat.City = c.getString(c.getColumnIndex("City"));
					chat.isComMsg = c.getInt(c.getColumnIndex("isComMsg"));
					chat.newcount = c.getInt(c.getColumnIndex("newcount"));
					chat.user_key = c.getString(c.getColumnIndex("user_key"));
					chat.username = c.getString(c.getColumnIndex("username"));
					chat.tousername = c.getString(c.getColumnIndex("tousername"));
					chat.business_id = c.getString(c.getColumnIndex("business_id"));
					
					if (!isChatTable) {
						chat.issinglechat = c.getInt(c.getColumnIndex("issinglechat"));
						chat.isdraft = c.getInt(c.getColumnIndex("isdraft"));
					}
				
					chat.token = c.getString(c.getColumnIndex("token"));
					chat.projname = c.getString(c.getColumnIndex("projname"));
					chat.projinfo = c.getString(c.getColumnIndex("projinfo"));
					chat.housetype = c.getString(c.getColumnIndex("housetype"));
					chat.name = c.getString(c.getColumnIndex("name"));
					chat.customerId = c.getString(c.getColumnIndex("customerId"));
					chat.agentId = c.getString(c.getColumnIndex("agentId"));
					chat.saleorLease = c.getString(c.getColumnIndex("saleorLease"));
					chat.shopType = c.getString(c.getColumnIndex("shopType"));
					chat.shopID = c.getString(c.getColumnIndex("shopID"));
					chat.msgPageName = c.getString(c.getColumnIndex("msgPageName"));
					chat.mallName = c.getString(c.getColumnIndex("mallName"));
					chat.msgContent = c.getString(c.getColumnIndex("msgContent"));
					chat.port = c.getString(c.getColumnIndex("port"));
					chat.typeid = c.getString(c.getColumnIndex("typeid"));
					chat.clienttype = c.getString(c.getColumnIndex("clienttype"));
					chat.ip = c.getString(c.getColumnIndex("ip"));
					chat.type = c.getString(c.getColumnIndex("type"));
					chat.sendtime = c.getString(c.getColumnIndex("sendtime"));
					chat.housetitle = c.getString(c.getColumnIndex("housetitle"));
					chat.comarea = c.getString(c.getColumnIndex("comarea"));
					chat.houseprice = c.getString(c.getColumnIndex("houseprice"));
					chat.housecity = c.getString(c.getColumnIndex("housecity"));
					chat.purpose = c.getString(c.getColumnIndex("purpose"));
					chat.falg = c.getString(c.getColumnIndex("falg"));
					chat.messagekey = c.getString(c.getColumnIndex("messagekey"));
					chat.messagetype = c.getString(c.getColumnIndex("messagetype"));
					chat.dataname = c.getString(c.getColumnIndex("dataname"));
					chat.videoInfo = c.getString(c.getColumnIndex("videoinfo"));
					chat.callstate = c.getString(c.getColumnIndex("callstate"));
					chats.add(chat);
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		UtilsLog.e("time", "endtimeparse====" + (System.currentTimeMillis() - starttime));
		return chats;
	}

	/**
	 * 解析游标
	 */
	public ArrayList<Chat> getList(String sql, int type) {
		// Runs caller-built SQL with no bound arguments; type 1 also reads isdraft, so it should
		// be 1 only when the SQL selects from chat_trust.
		return queryList(sql, null, type);
	}

	/**
	 * Turns the value into text (null becomes "null") and doubles each single quote, so O'Neil
	 * becomes O''Neil and stays inside the quoted literal of a FinalDb where clause.
	 */
	private static String escapeQuote(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Shared row mapper for most queries: issinglechat is always read, isdraft only when type is
	 * 1. The list is never null; a failure midway returns the rows collected so far.
	 */
	private ArrayList<Chat> queryList(String sql, String[] args, int type) {
		long starttime = System.currentTimeMillis();
		UtilsLog.e("time", "starttimeparse====" + System.currentTimeMillis());
		String url = sql;
		UtilsLog.e("url", url);
		Cursor c = null;
		ArrayList<Chat> chats = null;
		try {
			chats = new ArrayList<Chat>();
			c = mDBManager.open().rawQuery(url, args);
			if (c != null) {
				while (c.moveToNext()) {
					Chat chat = new Chat();
					chat._id = c.getInt(c.getColumnIndex("_id"));
					chat.command = c.getString(c
							.getColumnIndex("command"));
					chat.messageid = c.getString(c
							.getColumnIndex("messageid"));
					chat.form = c.getString(c.getColumnIndex("form"));
					chat.sendto = c.getString(c.getColumnIndex("sendto"));
					chat.message = c.getString(c.getColumnIndex("message"));
					// An empty or null messagetime is replaced in the returned object, not in the
					// database, by the current local time as yyyy-MM-dd HH:mm:ss.
					if (!StringUtils.isNullOrEmpty(c.getString(c.getColumnIndex("messagetime")))) {
						chat.messagetime = c.getString(c.getColumnIndex("messagetime"));
					} else {
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String time = format.format(new Date());
						chat.messagetime = time;
					}
					chat.datetime = c.getString(c.getColumnIndex("datetime"));
					chat.houseid = c.getString(c.getColumnIndex("houseid"));
					chat.state = c.getString(c.getColumnIndex("state"));
					chat.City = c.getString(c.getColumnIndex("City"));
					chat.isComMsg = c.getInt(c.getColumnIndex("isComMsg"));
					chat.newcount = c.getInt(c.getColumnIndex("newcount"));
					chat.user_key = c.getString(c.getColumnIndex("user_key"));
					chat.username = c.getString(c.getColumnIndex("username"));
					chat.tousername = c.getString(c.getColumnIndex("tousername"));
					chat.business_id = c.getString(c.getColumnIndex("business_id"));
					chat.issinglechat = c.getInt(c.getColumnIndex("issinglechat"));
					if (type == 1)
						chat.isdraft = c.getInt(c.getColumnIndex("isdraft"));
					chat.token = c.getString(c.getColumnIndex("token"));
					chat.projname = c.getString(c.getColumnIndex("projname"));
					chat.projinfo = c.getString(c.getColumnIndex("projinfo"));
					chat.housetype = c.getString(c.getColumnIndex("housetype"));
					chat.name = c.getString(c.getColumnIndex("name"));
					chat.customerId = c.getString(c.getColumnIndex("customerId"));
					chat.agentId = c.getString(c.getColumnIndex("agentId"));
					chat.saleorLease = c.getString(c.getColumnIndex("saleorLease"));
					chat.shopType = c.getString(c.getColumnIndex("shopType"));
					chat.shopID = c.getString(c.getColumnIndex("shopID"));
					chat.msgPageName = c.getString(c.getColumnIndex("msgPageName"));
					chat.mallName = c.getString(c.getColumnIndex("mallName"));
					chat.msgContent = c.getString(c.getColumnIndex("msgContent"));
					chat.port = c.getString(c.getColumnIndex("port"));
					chat.typeid = c.getString(c.getColumnIndex("typeid"));
					chat.clienttype = c.getString(c.getColumnIndex("clienttype"));
					chat.ip = c.getString(c.getColumnIndex("ip"));
					chat.type = c.getString(c.getColumnIndex("type"));
					chat.sendtime = c.getString(c.getColumnIndex("sendtime"));
					chat.housetitle = c.getString(c.getColumnIndex("housetitle"));
					chat.comarea = c.getString(c.getColumnIndex("comarea"));
					chat.houseprice = c.getString(c.getColumnIndex("houseprice"));
					chat.housecity = c.getString(c.getColumnIndex("housecity"));
					chat.purpose = c.getString(c.getColumnIndex("purpose"));
					chat.falg = c.getString(c.getColumnIndex("falg"));
					chat.messagekey = c.getString(c.getColumnIndex("messagekey"));
					chat.messagetype = c.getString(c.getColumnIndex("messagetype"));
					chat.dataname = c.getString(c.getColumnIndex("dataname"));
					chat.videoInfo = c.getString(c.getColumnIndex("videoinfo"));
					chat.callstate = c.getString(c.getColumnIndex("callstate"));
					chats.add(chat);
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		UtilsLog.e("time", "endtimeparse====" + (System.currentTimeMillis() - starttime));
		return chats;
	}

	/**
	 * 删除当前用户的呼叫消息
	 */
	public void deleteCall() {
		try {
			// Removes only the callAgent summary rows addressed to the current user; chat rows
			// stay.
			mDBManager.open().execSQL(
					"DELETE FROM chat_trust WHERE command=? and sendto=?",
					new Object[] { "callAgent", userName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新
	 */
	public synchronized void updateAllColumn(Chat chat) {
		// Rewrites every listed column of the chat_trust rows whose user_key equals chat.user_key;
		// tousername and name are not in the list and keep their stored values. The method is
		// synchronized on this instance.
		StringBuilder stbSql = new StringBuilder();
		stbSql.append("update ").append(tableName1)
				.append(" set command=?,messageid=?,form=?,sendto=?,message=?,messagetime=?,datetime=?,type=?,ip=?,houseid=?,clienttype=?,sendtime=?,state=?,typeid=?,port=?,City=?,")
				.append("isComMsg=?,newcount=?,username=?,user_key=?,business_id=?,token=?,projname=?,projinfo=?,housetype=?,customerId=?,agentId=?,saleorLease=?,shopType=?,shopID=?,")
				.append("msgPageName=?,mallName=?,msgContent=?,housetitle=?,comarea=?,houseprice=?,housecity=?,purpose=?,falg=?,messagekey=?,callstate=?,messagetype=?,dataname=?,")
				.append("videoinfo=?,issinglechat=?,isdraft=? where user_key=?");

		// 字段值按文本写入（null写为"null"）
		Object[] values = new Object[] { String.valueOf(chat.command),
				String.valueOf(chat.messageid), String.valueOf(chat.form),
				String.valueOf(chat.sendto), String.valueOf(chat.message),
				String.valueOf(chat.messagetime), String.valueOf(chat.datetime),
				String.valueOf(chat.type), String.valueOf(chat.ip),
				String.valueOf(chat.houseid), String.valueOf(chat.clienttype),
				String.valueOf(chat.sendtime), String.valueOf(chat.state),
				String.valueOf(chat.typeid), String.valueOf(chat.port),
				String.valueOf(chat.City), String.valueOf(chat.isComMsg),
				String.valueOf(chat.newcount), String.valueOf(chat.username),
				String.valueOf(chat.user_key), String.valueOf(chat.business_id),
				String.valueOf(chat.token), String.valueOf(chat.projname),
				String.valueOf(chat.projinfo), String.valueOf(chat.housetype),
				String.valueOf(chat.customerId), String.valueOf(chat.agentId),
				String.valueOf(chat.saleorLease), String.valueOf(chat.shopType),
				String.valueOf(chat.shopID), String.valueOf(chat.msgPageName),
				String.valueOf(chat.mallName), String.valueOf(chat.msgContent),
				String.valueOf(chat.housetitle), String.valueOf(chat.comarea),
				String.valueOf(chat.houseprice), String.valueOf(chat.housecity),
				String.valueOf(chat.purpose), String.valueOf(chat.falg),
				String.valueOf(chat.messagekey), String.valueOf(chat.callstate),
				String.valueOf(chat.messagetype), String.valueOf(chat.dataname),
				String.valueOf(chat.videoInfo), String.valueOf(chat.issinglechat),
				String.valueOf(chat.isdraft), chat.user_key };

		String sql = stbSql.toString();
		try {
			// A failure is only printed, leaving the summary row as it was.
			mDBManager.open().execSQL(sql, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据user_key删除非呼叫的联系人记录
	 */
	public synchronized void deleteContact(String sendto) {
		try {
			// The argument is matched against user_key; every non-callAgent summary row for that
			// key is removed.
			mDBManager.open().execSQL(
					"DELETE FROM chat_trust WHERE user_key=? and command !=?",
					new Object[] { sendto, "callAgent" });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据用户关键字删除聊天列表
	 * 
	 * @param user_key
	 */
	public void deleteUserChat(String user_key) {
		// Removes the key's rows from chat and then from chat_trust; each step closes the shared
		// database afterwards.
		deleteUserChat(user_key, tableName);
		deleteUserChat(user_key, tableName1);
	}

	public void deleteCall(String user_key, String callAgent) {
		// Removes the chat_trust rows for user_key, then every chat row whose command equals the
		// second argument.
		deleteUserChat(user_key, tableName1);
		deleteCallChat(callAgent, tableName);
	}

	public void deleteCallChat(String user_key, String table) {
		try {
			// The first argument is compared with the command column, not with user_key; the
			// database is closed afterwards.
			mDBManager.open().execSQL(
					"DELETE FROM " + table + " WHERE command = ?",
					new Object[] { user_key });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBManager.close();
		}
	}

	public void deleteUserChat(String user_key, String table) {
		try {
			// The table name is joined into the SQL, so only the class's table constants should be
			// passed; the database is closed afterwards.
			mDBManager.open().execSQL(
					"DELETE FROM " + table + " WHERE user_key=?",
					new Object[] { user_key });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBManager.close();
		}
	}

	public void deleteChat(Integer id) {
		try {
			// Deletes one chat row by _id; chat_trust rows are not touched.
			mDBManager.open().execSQL("DELETE FROM chat WHERE _id=? ",
					new Object[] { id });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void deleteChatContact(long id) {
		try {
			// Deletes one chat_trust row by _id, leaving that conversation's history in chat.
			mDBManager.open().execSQL("DELETE FROM chat_trust WHERE _id=? ",
					new Object[] { id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取联系人的个数
	 */
	public long getCountContact() {
		long count = 0;
		Cursor cursor = null;
		try {
			// Counts all of the current user's chat_trust rows, whatever their command or
			// issinglechat.
			cursor = mDBManager.open().rawQuery(
					"select count(1) from chat_trust where username=?",
					new String[] { userName });
			if (cursor.moveToFirst()) {
				count = cursor.getLong(0);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * 获取所有新消息的个数
	 */
	public long getALLNewCountContact() {
		long count = 0;
		Cursor cursor = null;
		try {
			// Counts every unread chat row of the current user, sent or received, of any command.
			cursor = mDBManager.open().rawQuery(
					"select count(1) from chat where username=? and state=?",
					new String[] { userName, "1" });
			if (cursor.moveToFirst()) {
				count = cursor.getLong(0);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * 获取用户新消息
	 */
	public long getNewMsgCount(String user_key) {
		long count = 0;
		Cursor cursor = null;
		try {
			// Counts unread chat rows for one conversation; getMsgList uses this as each entry's
			// badge count rather than the stored newcount.
			cursor = mDBManager.open().rawQuery(
					"select count(1) from chat where user_key=? and state=?",
					new String[] { user_key, "1" });
			if (cursor.moveToFirst()) {
				count = cursor.getLong(0);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}

	public void deleteTable() {
		// Nothing catches errors here, so a failure reaches the caller; chat_qk and the FinalDb
		// records are left in place.
		mDBManager.open().execSQL("delete from chat");
		mDBManager.open().execSQL("delete from chat_trust");
	}

	/**
	 * 删除指定的呼叫消息
	 */
	public synchronized void deleteCallAgent(String messageid) {

		try {
			// Deletes only the callAgent chat rows with this messageid.
			mDBManager.open().execSQL(
					"DELETE FROM chat WHERE messageid=? and command =?",
					new Object[] { messageid, "callAgent" });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据提件箱的列表中的数据插入
	 */
	public synchronized void tiJianinsertQK(Chat chat) {
		// Delete before insert, so after this call the key has exactly one chat_qk row, with state
		// "0".
		deleteQK(chat.user_key);
		tiJianaddQK(chat.user_key);
	}

	public synchronized void deleteQK(String dbuserkey) {

		try {
			mDBManager.open().execSQL("DELETE FROM chat_qk WHERE user_key=? ",
					new Object[] { dbuserkey });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public synchronized void tiJianaddQK(String dbuserkey) {

		// Adds a chat_qk row with state "0"; without a preceding deleteQK it can add a second row
		// for the same key.
		try {
			mDBManager.open().execSQL(
					"INSERT INTO chat_qk" + "(user_key,state)"
							+ " VALUES(?,?)",
					new Object[] { dbuserkey, "0" });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据聊天房源详情中的数据插入
	 */
	public synchronized void insertQK(Chat chat) {
		// Same replace-then-insert as tiJianinsertQK, but the new row has state "1".
		this.deleteQK(chat.user_key);
		addQK(chat.user_key);
	}

	public synchronized void addQK(String dbuserkey) {

		try {
			// Adds a chat_qk row with state "1".
			mDBManager.open().execSQL(
					"INSERT INTO chat_qk" + "(user_key,state)"
							+ " VALUES(?,?)",
					new Object[] { dbuserkey, "1" });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public synchronized Map<String, String> getAllQK() {
		// Maps each user_key to its state; if a key has several rows, the one read last wins. An
		// error returns the entries read so far.
		Map<String, String> maps = new HashMap<String, String>();
		String sql = "select * from chat_qk ";
		Cursor c = null;
		try {
			c = mDBManager.open().rawQuery(sql, null);
			if (c != null) {
				while (c.moveToNext()) {
					String k = c.getString(c
							.getColumnIndex("user_key"));
					String v = c.getString(c
							.getColumnIndex("state"));

					maps.put(k, v);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return maps;
	}

	// -------------------------------------FinalDb 群聊
	// Start-------------------------------------------------//
	/**
	 * 群组操作
	 */
	public void addChatGroup(ChatGroup model) {
		// Upsert by group id: an existing group is updated in place, otherwise the model is saved
		// as a new record.
		ChatGroup chatGroup = getChatGroupByGroupID(model.getGroupId());
		if (chatGroup != null) {
			updateChatGroup(model);
		} else {
			fdb.save(model);
		}
	}

	public void updateChatGroup(ChatGroup model) {
		// The where clause is a quoted literal built with escapeQuote.
		fdb.update(model, "groupid='" + escapeQuote(model.getGroupId()) + "'");
	}

	/**
	 * 通过GroupID来查询群信息
	 * 
	 * @param groupID
	 * @return
	 */
	public ChatGroup getChatGroupByGroupID(String groupID) {
		// First group with this id, or null when FinalDb returns nothing.
		List<ChatGroup> modelList = fdb.findAllByWhere(ChatGroup.class,
				"groupid='" + escapeQuote(groupID) + "'");
		return modelList != null && modelList.size() > 0 ? modelList.get(0)
				: null;
	}

	/**
	 * 通过参数来查询群信息
	 * 
	 * @param rankName
	 * @param param
	 * @return
	 */
	public ChatGroup getChatGroup(String rankName, String param) {
		// rankName is placed in the clause as a column name without escaping, so it must come from
		// code; only param is quoted.
		List<ChatGroup> modelList = fdb.findAllByWhere(ChatGroup.class,
				rankName + "='" + escapeQuote(param) + "'");
		return modelList != null && modelList.size() > 0 ? modelList.get(0)
				: null;
	}

	/**
	 * 删除群组
	 * 
	 * @param model
	 */
	public void deleteChatGroup(ChatGroup model) {
		// Deletes every group record with this id; its members are not removed here.
		fdb.deleteByWhere(ChatGroup.class, "groupid='"
				+ escapeQuote(model.getGroupId()) + "'");
	}

	/**
	 * 添加群成员
	 * 
	 * @param list
	 */
	public void addChatGroupMember(List<ChatGroupMember> list) {
		// All members are replaced as a set: the group id of the first element decides which
		// members are deleted, then every element is saved. The list is assumed to hold one group;
		// a null or empty list changes nothing.
		if (list != null && list.size() > 0) {
			ChatGroupMember chatGroupMember = list.get(0);
			fdb.deleteByWhere(ChatGroupMember.class, "groupId='"
					+ escapeQuote(chatGroupMember.getGroupId()) + "'");
		} else {
			return;
		}
		if (list != null && list.size() > 0)
			for (ChatGroupMember chatGroupMember : list) {
				fdb.save(chatGroupMember);
			}
	}

	public void addChatGroupMember(ChatGroupMember model) {
		// Saves without checking for an existing member with the same group and login, so repeated
		// calls add duplicates.
		this.fdb.save(model);
	}

	public void updateChatGroupMember(ChatGroupMember model) {
		// Updates the member matching both group id and login name.
		this.fdb.update(model, "groupId='"
				+ escapeQuote(model.getGroupId()) + "'and loginname='"
				+ escapeQuote(model.getLoginname()) + "'");
	}

	/**
	 * 通过groupid和登陆名查询群成员信息
	 */
	public ChatGroupMember getChatGroupMemberByGroupIdAndLoginname(
			String groupId, String loginname) {
		// First member row matching both group id and login name, or null.
		List<ChatGroupMember> modelList = fdb.findAllByWhere(
				ChatGroupMember.class, "groupId='"
						+ escapeQuote(groupId) + "'and loginname='"
						+ escapeQuote(loginname) + "'");
		return modelList != null && modelList.size() > 0 ? modelList.get(0)
				: null;
	}

	public ChatGroupMember getChatGroupMemberByGroupID(String loginName) {
		// Matches on login name only, so it returns the first member row for that login in any
		// group, or null.
		List<ChatGroupMember> modelList = fdb.findAllByWhere(
				ChatGroupMember.class, "Loginname='"
						+ escapeQuote(loginName) + "'");
		return modelList != null && modelList.size() > 0 ? modelList.get(0)
				: null;
	}

	/**
	 * 删除群成员
	 * 
	 * @param model
	 */
	public void deleteChatGroupMember(ChatGroupMember model) {
		// Removes the member row matching the model's group id and login name.
		this.fdb.deleteByWhere(ChatGroupMember.class, "groupId='"
				+ escapeQuote(model.getGroupId()) + "'and loginname='"
				+ escapeQuote(model.getLoginname()) + "'");
	}

	public void deleteChatGroupMemberByGroupIdAndLoginName(String groupid,
			String loginname) {
		this.fdb.deleteByWhere(ChatGroupMember.class, "groupId='"
				+ escapeQuote(groupid) + "'and loginname='" + escapeQuote(loginname) + "'");
	}

	public List<ChatGroupMember> getChatGroupMemberList(String groupID) {
		// Members of one group ordered by status, highest first; the list is returned as FinalDb
		// gives it, possibly null.
		List<ChatGroupMember> list = this.fdb.findAllByWhere(
				ChatGroupMember.class, "groupid='"
						+ escapeQuote(groupID) + "'", "status desc");

		return list;
	}

	public void deleteChatGroupMemberByGroupid(String groupid) {
		// Removes every member of the group.
		this.fdb.deleteByWhere(ChatGroupMember.class, "groupid='"
				+ escapeQuote(groupid) + "'");
	}
	// -------------------------------------FinalDb 群聊
	// End-------------------------------------------------//
	// -------------------------------------FinalDb 常用联系人
	// Start-------------------------------------------------//

	public ChatFriends getChatFriends(String loginname) {
		// First friend record with this login name, or null.
		List<ChatFriends> list = this.fdb.findAllByWhere(ChatFriends.class,
				"loginname='" + escapeQuote(loginname) + "'");
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	public void updateChatFriends(ChatFriends chatFriends) {
		// Updates the friend record with this login name.
		this.fdb.update(chatFriends, "loginname='"
				+ escapeQuote(chatFriends.getLoginname()) + "'");
	}

	public void deleteChatFriends(ChatFriends chatFriends) {
		// Deletes the friend records with this login name.
		this.fdb.deleteByWhere(ChatFriends.class, "loginname='"
				+ escapeQuote(chatFriends.getLoginname()) + "'");
	}

	public void addChatFriends(ChatFriends chatFriends) {
		// Upsert keyed on login name: an existing record lends its id so the update hits the same
		// row, and its stored logo is kept when the new data has none. A null argument does
		// nothing.
		if (chatFriends != null) {
			ChatFriends databaseChatFriends = getChatFriends(chatFriends
					.getLoginname());
			if (databaseChatFriends != null) {
				chatFriends.setId(databaseChatFriends.getId());
				if (StringUtils.isNullOrEmpty(chatFriends.getLogo())) {
					// 新数据没有logo时沿用数据库中已有的logo
					chatFriends.setLogo(databaseChatFriends.getLogo());
				}
				updateChatFriends(chatFriends);
			} else {
				fdb.save(chatFriends);
			}

		}

	}

	// -------------------------------------FinalDb 常用联系人
	// End-------------------------------------------------//

	public Integer getType(String user_key) {
		// Returns type from the last matching chat_trust row read, or 0 when there is none; the
		// database is closed afterwards.
		String sql = "select type from " + tableName1 + " where user_key = ?";
		int type = 0;
		try {
			Cursor c = mDBManager.open().rawQuery(sql, new String[] { user_key });
			if (c != null) {
				while (c.moveToNext()) {
					type = c.getInt(c.getColumnIndex("type"));
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBManager.close();
		}
		return type;
	}

	/**
	 * 获取消息盒子列表
	 * 
	 * @return
	 */
	public ArrayList<ChatMsgBox> getMsgList() {
		// Builds the message-box list from up to 1000 of the current user's chat_trust rows,
		// newest first, one entry per row whose issinglechat is 0, 1 or 2; rows with other values
		// are skipped. Each entry costs further FinalDb lookups and an unread count query.
		ArrayList<ChatMsgBox> msglist = new ArrayList<ChatMsgBox>();
		String sql = "select * from " + tableName1 + " where username=?"
				+ " order by _id desc limit 1000"
				+ " offset 0";
		ArrayList<Chat> list = queryList(sql, new String[] { userName }, 1);

		for (int i = 0; i < list.size(); i++) {
			// The name is the part of tousername after the first ':'; "dl:alice" gives "alice",
			// "dl:" gives "", and a value without ':' is used whole.
			String name = "";
			if (list.get(i).tousername.contains(":")) {
				if (list.get(i).tousername.split(":").length > 1) {
					name = list.get(i).tousername.split(":")[1];
				} else {
					name = "";
				}
			} else {
				name = list.get(i).tousername;
			}
			// For group rows the name is recomputed from form (the sender) with the same rule, and
			// houseid holds the group id.
			if (list.get(i).issinglechat == 2) {// 群聊
				if (list.get(i).form.contains(":")) {
					if (list.get(i).form.split(":").length > 1) {
						name = list.get(i).form.split(":")[1];
					} else {
						name = "";
					}
				} else {
					name = list.get(i).form;
				}

				List<ChatGroup> listgroup = fdb.findAllByWhere(
						ChatGroup.class, "groupId='"
								+ escapeQuote(list.get(i).houseid) + "'");
				ChatMsgBox cmb = new ChatMsgBox();
				cmb.mstType = "2";
				cmb.logo = "";
				// The group's stored name wins; without a group record the row's own name is
				// shown.
				if (listgroup != null && listgroup.size() > 0) {
					cmb.name = listgroup.get(0).getGroupName();
				} else {
					cmb.name = list.get(i).name;
				}

				// A draft shows a draft prefix plus its text and skips the sender lookup.
				if (list.get(i).isdraft == 1) {
					cmb.msg = "【草稿】" + list.get(i).message;
				} else {
					// Sender label for received group messages: the member's real name if set,
					// else the login name, or "" when the sender is not a stored member of the
					// group.
					List<ChatGroupMember> listmember = fdb.findAllByWhere(
							ChatGroupMember.class, "groupId='"
									+ escapeQuote(list.get(i).houseid) + "'and loginname='"
									+ escapeQuote(name) + "'");
					String groupname = "";
					if (listmember != null && listmember.size() > 0) {
						if (!StringUtils.isNullOrEmpty(listmember.get(0)
								.getTruename())) {
							groupname = listmember.get(0).getTruename();
						} else {
							groupname = listmember.get(0).getLoginname();
						}
					}
					// Messages sent by the user (isComMsg 0) get no sender prefix; image, video
					// and voice show fixed labels instead of content.
					if (list.get(i).isComMsg == 0) {
						if (!StringUtils.isNullOrEmpty(list.get(i).message)) {
							if (list.get(i).command.equals("img")) {
								cmb.msg = "【图片】";
							} else if (list.get(i).command
									.equals("video")) {
								cmb.msg = "【视频】";
							} else if (list.get(i).command
									.equals("voice")) {
								cmb.msg = "【语音】";
							} else if (list.get(i).command
									.equals("toast")) {
								cmb.msg = list.get(i).message;
							} else {
								cmb.msg = list.get(i).message;
							}
						} else {
							// An empty voice message that still has a dataname keeps the voice
							// label; any other empty message shows "".
							if (list.get(i).command.equals("voice")
									&& !StringUtils
											.isNullOrEmpty(list.get(i).dataname)) {
								cmb.msg = "【语音】";
							} else {
								cmb.msg = "";
							}
						}
					} else {
						// Received messages are prefixed with the sender label and a full-width
						// colon, except toast messages, which show as stored.
						if (!StringUtils.isNullOrEmpty(list.get(i).message)) {
							if (list.get(i).command.equals("img")) {
								cmb.msg = groupname + "：【图片】";
							} else if (list.get(i).command
									.equals("video")) {
								cmb.msg = groupname + "：【视频】";
							} else if (list.get(i).command
									.equals("voice")) {
								cmb.msg = groupname + "：【语音】";
							} else if (list.get(i).command
									.equals("toast")) {
								cmb.msg = list.get(i).message;
							} else {
								cmb.msg = groupname + "：" + list.get(i).message;
							}
						} else {
							cmb.msg = "";
						}
					}
				}

				cmb.time = list.get(i).messagetime;
				cmb.isnew = list.get(i).state;
				// The badge count is recounted from unread chat rows, so it can differ from the
				// newcount stored in chat_trust.
				cmb.newcount = getNewMsgCount(list.get(i).user_key);
				cmb.userkey = list.get(i).user_key;
				cmb.issinglechat = list.get(i).issinglechat;
				cmb.groupid = list.get(i).houseid;
				msglist.add(cmb);

			} else if (list.get(i).issinglechat == 1) {// 单聊
				// Single chats (issinglechat 1) always get status 5; the logo lookup can also
				// store a new friend record as a side effect.
				ChatMsgBox cmb = new ChatMsgBox();
				cmb.mstType = "2";
				cmb.name = list.get(i).name;
				cmb.logo = getLogoUrl(name);
				cmb.status = 5;
				cmb.time = list.get(i).messagetime;

				if (list.get(i).isdraft == 1) {
					cmb.msg = "【草稿】" + list.get(i).message;
				} else {
					if (!StringUtils.isNullOrEmpty(list.get(i).message)) {
						if (list.get(i).command.equals("img")) {
							cmb.msg = "【图片】";
						} else if (list.get(i).command.equals("video")) {
							cmb.msg = "【视频】";
						} else if (list.get(i).command.equals("voice")) {
							cmb.msg = "【语音】";
						} else {
							cmb.msg = list.get(i).message;
						}
					} else {
						if (list.get(i).command.equals("voice")
								&& !StringUtils
										.isNullOrEmpty(list.get(i).dataname)) {
							cmb.msg = "【语音】";
						} else {
							cmb.msg = "";
						}
					}
				}
				cmb.isnew = list.get(i).state;
				cmb.userkey = list.get(i).user_key;
				cmb.newcount = getNewMsgCount(list.get(i).user_key);
				cmb.issinglechat = list.get(i).issinglechat;
				cmb.groupid = list.get(i).houseid;
				msglist.add(cmb);
			} else if (list.get(i).issinglechat == 0) {// 单聊
				// For issinglechat 0 the status comes from the friend record's type when one
				// exists, and groupid is always "".
				ChatMsgBox cmb = new ChatMsgBox();
				cmb.mstType = "2";
				List<ChatFriends> listlogo = fdb.findAllByWhere(
						ChatFriends.class, "loginname='" + escapeQuote(name)
								+ "'");
				if (listlogo != null && listlogo.size() > 0) {
					cmb.status = listlogo.get(0).getType();
					UtilsLog.e("打印", cmb.status + "dadas");
				}

				if (list.get(i).isdraft == 1) {
					cmb.msg = "【草稿】" + list.get(i).message;
				} else {
					if (!StringUtils.isNullOrEmpty(list.get(i).message)) {
						if (list.get(i).command.equals("img")) {
							cmb.msg = "【图片】";
						} else if (list.get(i).command.equals("video")) {
							cmb.msg = "【视频】";
						} else if (list.get(i).command.equals("voice")) {
							cmb.msg = "【语音】";
						} else {
							cmb.msg = list.get(i).message;
						}
					} else {
						if (list.get(i).command.equals("voice")
								&& !StringUtils
										.isNullOrEmpty(list.get(i).dataname)) {
							cmb.msg = "【语音】";
						} else {
							cmb.msg = "";
						}
					}
				}
				cmb.logo = getLogoUrl(name);
				cmb.name = list.get(i).name;
				cmb.time = list.get(i).messagetime;
				cmb.isnew = list.get(i).state;
				cmb.newcount = getNewMsgCount(list.get(i).user_key);
				cmb.userkey = list.get(i).user_key;
				cmb.issinglechat = list.get(i).issinglechat;
				cmb.groupid = "";
				msglist.add(cmb);
			}

		}

		return msglist;

	}

	/**
	 * 通过姓名，查询数据库logo头像
	 * 
	 * @param name
	 * @return
	 */
	public String getLogoUrl(String name) {
		// Looks up the logo in order: friend record, then group member, then group customer login.
		// A hit in either of the last two is saved as a friend record with type 5, so later
		// lookups stop at the first step. Returns null when nothing matches.
		String logo = null;
		List<ChatFriends> listfriends = fdb.findAllByWhere(ChatFriends.class,
				"loginname ='" + escapeQuote(name) + "'");
		if (listfriends != null && listfriends.size() > 0) {
			logo = listfriends.get(0).getLogo();
		} else {
			List<ChatGroupMember> listmember = fdb.findAllByWhere(
					ChatGroupMember.class, "loginname ='"
							+ escapeQuote(name) + "'");
			if (listmember != null && listmember.size() > 0) {
				logo = listmember.get(0).getLogourl();
				ChatFriends chatfriends = new ChatFriends();
				chatfriends.setLoginname(name);
				chatfriends.setLogo(logo);
				chatfriends.setType(5);
				addChatFriends(chatfriends);
			} else {

				List<ChatGroup> listgroup = fdb.findAllByWhere(ChatGroup.class,
						"cusloginname ='" + escapeQuote(name) + "'");
				if (listgroup != null && listgroup.size() > 0) {
					logo = listgroup.get(0).getCuslogo();
					ChatFriends chatfriends = new ChatFriends();
					chatfriends.setLoginname(name);
					chatfriends.setLogo(logo);
					chatfriends.setType(5);
					addChatFriends(chatfriends);
				}
			}
		}

		return logo;
	}

	public boolean isGroupMember(String groupid) {
		// True only when the current user is a stored member of the group.
		List<ChatGroupMember> listmember = fdb.findAllByWhere(
				ChatGroupMember.class, "groupid='"
						+ escapeQuote(groupid) + "'and loginname='"
						+ escapeQuote(userName) + "'");
		if (listmember != null && listmember.size() > 0) {
			return true;
		}
		return false;
	}

	public Boolean isHasGroup(String groupId) {
		// True when a group record with this id exists; the two log lines only mark which branch
		// ran.
		List<ChatGroup> gList = this.fdb.findAllByWhere(ChatGroup.class, "groupid='" + escapeQuote(groupId) + "'");
		UtilsLog.e("ChatService", "0000000000000000000000");
		if (gList != null && gList.size() > 0) {
			return true;

		} else
			UtilsLog.e("ChatService", "0000000000000000000000333333333333333333333");

		return false;

	}

	/**
	 * 联系人聊天记录
	 */
	public LinkedList<Chat> getChatList(String house_id, long firstId, boolean isFirst) {

		// The first load takes the newest 15 rows; later loads take the 15 rows just below
		// firstId. Both come back in ascending _id, so with firstId 100 and contiguous ids the
		// result is 85 to 99, ready to be placed in front of the shown list.
		LinkedList<Chat> list = new LinkedList<Chat>();
		list.clear();
		if (isFirst) {
			String sql = "select * from (select * from chat where user_key=?"
					+ " order by _id desc limit "
					+ 15 + " offset 0) order by _id asc ";
			list.addAll(queryList(sql, new String[] { house_id }, 0));
		} else {
			int limit = 15;// 默认加载的个数
			String sql = "select * from  (select * from chat where  user_key=?"
					+ " and _id<"
					+ firstId
					+ " order by _id desc limit "
					+ limit
					+ " offset 0) order by _id asc";

			list.addAll(queryList(sql, new String[] { house_id }, 0));
		}

		UtilsLog.i("str", "聊天获取数据-----------" + list.toString());

		int issingel = 0;
		String name = "";

		// All friend records are loaded once and reused for every single-chat row.
		List<ChatFriends> listlogo = fdb.findAll(ChatFriends.class);

		for (int j = 0; j < list.size(); j++) {
			Chat chatmember = list.get(j);

			issingel = chatmember.issinglechat;

			if (issingel == 0) {// 单聊
				if (listlogo != null && listlogo.size() > 0) {
					for (int i = 0; i < listlogo.size(); i++) {
						ChatFriends friends = listlogo.get(i);
						// Strips the prefix before ':' from the in-memory record only; no save is
						// made here.
						if (friends.getLoginname().contains(":")) {
							friends.setLoginname(friends.getLoginname().split(
									":")[1]);
						}
						// A sender with ':' is compared by the part after it; a match sets the
						// message's head logo, through getLogoUrl, and its status from the
						// friend's type.
						if (chatmember.form.contains(":")) {
							if (chatmember.form.split(":")[1].equals(friends
									.getLoginname())) {
								name = chatmember.form.split(":")[1];
								String logo = getLogoUrl(name);
								chatmember.logoHead = logo;
								chatmember.status = friends.getType();
							}
						} else {
							if (chatmember.form.equals(friends.getLoginname())) {
								name = chatmember.form;
								String logo = getLogoUrl(name);
								chatmember.logoHead = logo;
								chatmember.status = friends.getType();
							}
						}
					}
				}
			} else {
				// For any issinglechat other than 0, the row's houseid is used as the group id to
				// load the members.
				List<ChatGroupMember> listmember = fdb.findAllByWhere(
						ChatGroupMember.class, "groupid='"
								+ escapeQuote(chatmember.houseid) + "'");
				if (listmember != null && listmember.size() > 0) {
					for (int i = 0; i < listmember.size(); i++) {
						ChatGroupMember groupmember = listmember.get(i);
						if (groupmember.loginname.contains(":")) {
							groupmember.setLoginname(groupmember.getLoginname()
									.split(":")[1]);
						}
						// Only received messages get the sender's logo and status; for group chats
						// (issinglechat 2) the display name becomes the member's real name or,
						// when that is empty, soufunname.
						if (chatmember.isComMsg == 1) {
							String username = chatmember.form;
							if (username.contains(":") && username.split(":").length > 1) {
								username = username.split(":")[1];
							}
							if (username.equals(groupmember.loginname)) {
								chatmember.logoHead = groupmember.logourl;
								if (issingel == 2) {
									chatmember.name = StringUtils
											.isNullOrEmpty(groupmember.truename) ? groupmember.soufunname
											: groupmember.truename;
								}
								chatmember.status = groupmember.status;
							}
						}
					}
				}

			}

		}

		return list;
	}

	// -------------------------------功能区------------------------------------------------//

	/*** 非草稿消息存入chat表，并插入或更新chat_trust表 ****/
	private void handleChatAChat_trust(Chat chat) {
		// A draft never goes into chat; only the summary row below records it.
		if (chat.isdraft == 0) {
			insertChat(tableName, chat);
		}

		try {
			// The new unread count is the stored one plus 1 when this message is unread (state
			// "1"), else 0; a stored 4 becomes 5. A failure leaves chat.newcount unchanged.
			int newcount = getNewCount(chat.user_key);
			if ("1".equals(chat.state)) {
				chat.newcount = newcount + 1;
			} else {
				chat.newcount = 0;
			}
		} catch (Exception e1) {
		}
		int count = getOneUserMessageCount(chat.user_key, tableName1);
		// chat_trust表中没有记录时插入，否则更新
		switch (count) {
		case 0:
			add(tableName1, chat, 1);
			break;

		default:
			// Except for single chats (1), the stored houseid and issinglechat override the
			// incoming ones, so a conversation keeps its recorded kind and group id.
			if (chat.issinglechat != 1) {// 沿用数据库中保存的houseid和issinglechat
				String houseid = getStrColumn("houseid", chat.user_key);
				chat.houseid = houseid;
				int issinglechat = getIntColumn("issinglechat",
						chat.user_key);
				chat.issinglechat = issinglechat;

			}
			int isdraft = getIntColumn("isdraft", chat.user_key);
			// While the stored row is a draft, a received message keeps the draft flag, text and
			// issinglechat, so the box still shows the draft; the summary's other fields still
			// change below.
			if (isdraft == 1) {
				if (chat.isComMsg == 1) {

					chat.isdraft = 1;
					String message = getStrColumn("message",
							chat.user_key);
					chat.message = message;
					int issinglechat = getIntColumn("issinglechat",
							chat.user_key);
					chat.issinglechat = issinglechat;

				}

			} else {
				updateAllColumn(chat);
			}
			// Re-reads the stored kind: for stored single chats a received message takes the
			// stored houseid unless that is empty.
			int issinglechat = getIntColumn("issinglechat",
					chat.user_key);
			if (issinglechat == 1) {
				if (chat.isComMsg == 1) {

					String houseid = getStrColumn("houseid",
							chat.user_key);
					if (!StringUtils.isNullOrEmpty(houseid)) {
						chat.houseid = houseid;
					}
				}

			}
			// Final rewrite of the summary row with the adjusted fields.
			updateAllColumn(chat);
			break;
		}
	}

	/**
	 * The column name is joined into the SQL, so it must be chosen by code. Returns the first
	 * matching row's value as int, or 0 when there is no row or the query fails.
	 */
	public int getIntColumn(String clumn, String userKey) {
		int value = 0;
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(
					"select " + clumn + " from chat_trust where user_key=?",
					new String[] { userKey });
			if (cursor.moveToFirst()) {
				value = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return value;
	}

	/**
	 * Returns "" when there is no row or the query fails, and whatever getString gives (null for a
	 * NULL value) when a row exists.
	 */
	public String getStrColumn(String clumn, String userKey) {
		String value = "";
		String sql = "select " + clumn + " from chat_trust where user_key=?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql,
					new String[] { userKey });
			if (cursor.moveToFirst()) {

				value = cursor.getString(cursor.getColumnIndex("" + clumn));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return value;
	}

	/**
	 * 为去除消息盒子中草稿标记
	 * 
	 * @param userKey
	 * @param _id
	 * @param issingel
	 * @param houseid
	 */
	public void update4DelDraft(String userKey, long _id, int issingel,
			String houseid) {
		// Rebuilds the summary row from the newest chat message with the given kind and houseid.
		// With no chat history, the existing summary row is kept but its message is emptied and
		// its draft flag cleared.
		Chat tableChat = new Chat();
		ArrayList<Chat> chats = getChatLastMsg(userKey, _id);
		if (chats != null && chats.size() > 0) {
			tableChat = chats.get(0);
			if (tableChat != null) {
				tableChat.issinglechat = issingel;
				tableChat.houseid = houseid;
				updateAllColumn(tableChat);
			}
		} else {
			String sql = "select * from chat_trust where user_key=?";

			ArrayList<Chat> chattrust = queryList(sql, new String[] { userKey }, 1);
			if (chattrust != null && chattrust.size() > 0) {
				chattrust.get(0).issinglechat = issingel;
				chattrust.get(0).houseid = houseid;
				chattrust.get(0).message = "";
				chattrust.get(0).isdraft = 0;
				updateAllColumn(chattrust.get(0));
			}
		}

	}

	/**
	 * 为去除消息盒子中草稿标记
	 * 
	 * @param userKey
	 * @param _id
	 */
	public void update4DelDraft(String userKey, long _id) {

		// Writes the newest chat message over the summary row; since chat rows are read without
		// issinglechat or isdraft, those are written as the Chat object holds them by default.
		ArrayList<Chat> chats = getChatLastMsg(userKey, _id);
		if (chats != null && chats.size() > 0) {
			updateAllColumn(getChatLastMsg(userKey, _id).get(0));
		}
	}

	private long insertChat(String tableName, Chat chat) {
		// Uses ContentValues instead of a statement string, and also writes callstate, but no
		// isdraft.
		final ContentValues cv = new ContentValues();
		cv.put("command", chat.command);
		cv.put("messageid", chat.messageid);
		cv.put("form", chat.form);
		cv.put("sendto", chat.sendto);
		cv.put("message", chat.message);
		cv.put("messagetime", chat.messagetime);
		cv.put("datetime", chat.datetime);
		cv.put("type", chat.type);
		cv.put("houseid", chat.houseid);
		cv.put("clienttype", chat.clienttype);
		cv.put("sendtime", chat.sendtime);
		cv.put("state", chat.state);
		cv.put("typeid", chat.typeid);
		cv.put("port", chat.port);
		cv.put("City", chat.City);
		cv.put("isComMsg", chat.isComMsg);
		cv.put("newcount", chat.newcount);
		cv.put("username", chat.username);
		cv.put("tousername", chat.tousername);
		cv.put("user_key", chat.user_key);
		cv.put("business_id", chat.business_id);
		cv.put("token", chat.token);
		cv.put("projname", chat.projname);
		cv.put("projinfo", chat.projinfo);
		cv.put("housetype", chat.housetype);
		cv.put("name", chat.name);
		cv.put("customerId", chat.customerId);
		cv.put("agentId", chat.agentId);
		cv.put("saleorLease", chat.saleorLease);
		cv.put("shopType", chat.shopType);
		cv.put("shopID", chat.shopID);
		cv.put("msgPageName", chat.msgPageName);
		cv.put("mallName", chat.mallName);
		cv.put("msgContent", chat.msgContent);
		cv.put("housetitle", chat.housetitle);
		cv.put("comarea", chat.comarea);
		cv.put("houseprice", chat.houseprice);
		cv.put("housecity", chat.housecity);
		cv.put("purpose", chat.purpose);
		cv.put("falg", chat.falg);
		cv.put("messagekey", chat.messagekey);
		cv.put("callstate", chat.callstate);
		cv.put("messagetype", chat.messagetype);
		cv.put("dataname", chat.dataname);
		cv.put("videoinfo", chat.videoInfo);
		cv.put("issinglechat", chat.issinglechat);

		// Returns what insert returns for the new row; no exception here is caught.
		return mDBManager.open().insert(tableName, null, cv);
	}

	/**
	 * 根据状态搜索群成员
	 * 
	 * @param status
	 * @return
	 */
	public ChatGroupMember searchGroupMember(int status) {
		// First member with this status in any group, or null.
		List<ChatGroupMember> gList = this.fdb.findAllByWhere(
				ChatGroupMember.class, "status='" + status
						+ "'");
		return gList != null && gList.size() > 0 ? gList.get(0) : null;
	}

	/**
	 * 根据groupid查询群成员或者单聊信息
	 * 
	 * @param groupid
	 *            群id或者用户key。
	 * @param type
	 *            TYPE==1 根据userkey，类型==0，根据groupid。
	 * @return
	 */
	public Chat getGroupOrsingle(String groupid, int type) {
		// Type 0 treats groupid as a group id and looks for the single-chat summary row with that
		// group's customer; type 1 treats it as a key part and looks for the group's summary row.
		// When no row is found, a new unsaved Chat is filled in, and any other type returns an
		// empty Chat.
		Chat chat = new Chat();
		switch (type) {
		case 0:
			String sql1 = "select * from chat_trust where username=?"
					+ " and houseid=?";
			List<Chat> list = queryList(sql1, new String[] { userName, groupid }, 1);
			List<ChatGroup> listgroup = fdb.findAllByWhere(ChatGroup.class,
					"groupid='" + escapeQuote(groupid) + "'");
			// Without a group record, the empty Chat created above is returned.
			if (listgroup != null && listgroup.size() > 0) {
				String Cusloginname = listgroup.get(0).getCusloginname();
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						String tousername = "";
						if (list.get(i).form.contains(":")) {
							tousername = list.get(i).form.split(":")[1];
						} else {
							tousername = list.get(i).form;
						}
						// A row sent by the group customer (form after ':') in a single chat wins
						// and ends the loop; non-matching rows rebuild the default new-chat
						// object, which a later match still replaces.
						if (Cusloginname.equals(tousername)
								&& list.get(i).issinglechat == 1) {
							chat = list.get(i);
							break;
						} else {

							chat.command = "chat";
							chat.form = userName;
							chat.sendto = "dl:"
									+ listgroup.get(0).getCusloginname();
							chat.name = listgroup.get(0).getCusrealname();
							chat.houseid = groupid;
							chat.username = chat.form;
							chat.tousername = chat.sendto;
							chat.message = "";
							chat.type = "home";
							chat.clienttype = "phone";
							chat.sendtime = Tools.getDate();
							chat.messagetime = chat.sendtime;
							chat.datetime = Tools.getDateTime(chat.sendtime);
							chat.state = "0";
							chat.issinglechat = 1;
							// The key joins the user, "_", the target and "chat_": user "u1" with
							// customer "c9" gives "u1_dl:c9chat_".
							chat.user_key = chat.username
									+ "_"
									+ chat.tousername + "chat_";
							chat.newcount = 0;
							chat.isComMsg = 0;
							chat.ip = chat.ip;
							chat.typeid = chat.typeid;
							chat.port = chat.port;
							chat.City = chat.City;
							chat.business_id = chat.business_id;
							chat.token = chat.token;
							chat.projname = chat.projname;
							chat.projinfo = chat.projinfo;
							chat.housetype = chat.housetype;
							chat.saleorLease = chat.housetype;
							chat.shopType = chat.shopType;
							chat.shopID = chat.shopID;
							chat.msgPageName = chat.msgPageName;
							chat.mallName = chat.mallName;
							chat.msgContent = chat.message;
							chat.housetitle = chat.housetitle;
							chat.comarea = chat.comarea;
							chat.houseprice = chat.houseprice;
							chat.housecity = chat.housecity;
							chat.purpose = chat.purpose;
							// Each newly built chat gets a random UUID as its messagekey.
							chat.messagekey = UUID.randomUUID().toString();
							chat.falg = chat.falg;
						}

					}

				} else {
					// No summary rows for this group: the same new single chat to the group's
					// customer is built directly.
					chat.command = "chat";
					chat.form = userName;
					chat.sendto = "dl:" + listgroup.get(0).getCusloginname();
					chat.name = listgroup.get(0).getCusrealname();
					chat.houseid = groupid;
					chat.username = chat.form;
					chat.tousername = chat.sendto;
					chat.message = "";
					chat.type = "home";
					chat.clienttype = "phone";
					chat.sendtime = Tools.getDate();
					chat.messagetime = chat.sendtime;
					chat.datetime = Tools.getDateTime(chat.sendtime);
					chat.state = "0";
					chat.issinglechat = 1;
					chat.user_key = chat.username + "_"
							+ chat.tousername + "chat_";
					chat.newcount = 0;
					chat.isComMsg = 0;
					chat.ip = chat.ip;
					chat.typeid = chat.typeid;
					chat.port = chat.port;
					chat.City = chat.City;
					chat.business_id = chat.business_id;
					chat.token = chat.token;
					chat.projname = chat.projname;
					chat.projinfo = chat.projinfo;
					chat.housetype = chat.housetype;
					chat.saleorLease = chat.housetype;
					chat.shopType = chat.shopType;
					chat.shopID = chat.shopID;
					chat.msgPageName = chat.msgPageName;
					chat.mallName = chat.mallName;
					chat.msgContent = chat.message;
					chat.housetitle = chat.housetitle;
					chat.comarea = chat.comarea;
					chat.houseprice = chat.houseprice;
					chat.housecity = chat.housecity;
					chat.purpose = chat.purpose;
					chat.messagekey = UUID.randomUUID().toString();
					chat.falg = chat.falg;

				}
			}

			break;
		case 1:
			// The group summary key is user + "_" + group id + "chat_"; "u1" and "g5" give
			// "u1_g5chat_".
			String user_key = userName + "_" + groupid
					+ "chat_";

			String msql = "select * from chat_trust where user_key=?";
			List<Chat> nlist = queryList(msql, new String[] { user_key }, 1);
			if (nlist != null && nlist.size() > 0) {
				chat = queryList(msql, new String[] { user_key }, 1).get(0);
			} else {
				// No summary row yet: builds an unsaved group chat (issinglechat 2) whose
				// tousername and houseid are the group id.
				chat.command = "chat";
				chat.form = userName;
				chat.sendto = "";
				chat.name = "";
				chat.houseid = groupid;
				chat.username = chat.form;
				chat.tousername = groupid;
				chat.message = "";
				chat.type = "home";
				chat.clienttype = "phone";
				chat.sendtime = Tools.getDate();
				chat.messagetime = chat.sendtime;
				chat.datetime = Tools.getDateTime(chat.sendtime);
				chat.state = "0";
				chat.issinglechat = 2;
				chat.user_key = user_key;
				chat.newcount = 0;
				chat.isComMsg = 0;
				chat.ip = chat.ip;
				chat.typeid = chat.typeid;
				chat.port = chat.port;
				chat.City = chat.City;
				chat.business_id = chat.business_id;
				chat.token = chat.token;
				chat.projname = chat.projname;
				chat.projinfo = chat.projinfo;
				chat.housetype = chat.housetype;
				chat.saleorLease = chat.housetype;
				chat.shopType = chat.shopType;
				chat.shopID = chat.shopID;
				chat.msgPageName = chat.msgPageName;
				chat.mallName = chat.mallName;
				chat.msgContent = chat.message;
				chat.housetitle = chat.housetitle;
				chat.comarea = chat.comarea;
				chat.houseprice = chat.houseprice;
				chat.housecity = chat.housecity;
				chat.purpose = chat.purpose;
				chat.messagekey = UUID.randomUUID().toString();
				chat.falg = chat.falg;
			}
			break;

		default:
			break;
		}
		return chat;
	}

	public void updateSingenChatHouseid(String userKey, String houseid) {
		// Changes houseid only in chat_trust; a null houseid is stored as "null".
		String sql = "update chat_trust set houseid=?  where user_key=?";
		try {
			mDBManager.open().execSQL(sql,
					new Object[] { String.valueOf(houseid), userKey });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据groupid查询群成员
	 * 
	 * @param groupid
	 * @return
	 */
	public List<ChatGroupMember> getChatGroupMember(String groupid) {
		// Members of the group ordered by status, highest first.
		return this.fdb.findAllByWhere(ChatGroupMember.class,
				"groupid='" + escapeQuote(groupid) + "'",
				"status desc");
	}

	public boolean isFriendLogo(String sendto) {

		// True when no friend record exists or its update date is before today; today is formatted
		// yyyyMMdd and parsed as an int, so a stored value in the same format from any earlier day
		// compares smaller.
		List<ChatFriends> chatFriends = this.fdb.findAllByWhere(
				ChatFriends.class, "loginname= '" + escapeQuote(sendto) + "'");
		if (chatFriends != null && chatFriends.size() > 0) {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			Date date = new Date();
			int nowDate = Integer.parseInt(format.format(date));
			if (chatFriends.get(0).getUpdateDate() < nowDate) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}

	}

}
