package com.calderel.telvivel.manager;

import android.content.Context;
import android.database.Cursor;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.utils.TelviVelStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatDbManager {

	// 保存消息的表名，包括收，发
	public final static String tableName = "chat";
	// 联系人列表，字段与tableName表相同，每个user_key保存一条最新消息
	public final static String tableName1 = "chat_trust";
	private final static String businesstableName = "soufunimcallagent";
	private ChatDatabaseManager mDBManager;

	public ChatDbManager(Context ctx) {
		mDBManager = ChatDatabaseManager.getInstance(ctx);
	}

	public String getUserName() {
		return ChatInit.getImusername();
	}


	/**
	 * 保存消息
	 *
	 * @param telviVel
	 * @param isInsertChatListTable 是否更新联系人表
	 * @param isIM 是否写入消息表
	 */
	public synchronized void insertToIM(TelviVel telviVel, boolean isInsertChatListTable, boolean isIM) {
		if (isIM && 1 != telviVel.isdraft) {
			add(tableName, telviVel);
		}
		if (isInsertChatListTable) {
			TelviVel old = getChatTrustByKey(telviVel.user_key);
			if (telviVel.isRecentHistory != 1) {
				try {
					int newCount = (old == null) ? 0 : old.newcount;
					if ("1".equals(telviVel.state)) {
						telviVel.newcount = newCount + 1;
					} else {
						telviVel.newcount = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (old != null) {
				if (old.isAtMe == 1) {
					telviVel.isAtMe = 1;
				}
				deleteContact(telviVel.user_key);
			}

			if (telviVel.isComMsg != 0) {
				add(tableName1, telviVel);
			} else {
				addSend(tableName1, telviVel);
			}
		}
	}

	/**
	 * 查询所有聊天联系人中是否存在根据user_key
	 *
	 * @param key
	 * @return
	 */
	private boolean isExist(String key) {
		return getChatTrustByKey(key) != null;
	}

	/**
	 * 获取当前聊天联系人的信息
	 *
	 * @param key user_key
	 * @return
	 */
	private TelviVel getChatTrustByKey(String key) {
		String sql = "select * from " + ChatDbManager.tableName1 + " where user_key=?";
		ArrayList<TelviVel> telviVelList = getList(sql, new String[]{key});
		if (telviVelList.size() > 0) {
			return telviVelList.get(0);
		} else {
			return null;
		}
	}

	/**
	 * 添加发送的信息到联系人表中
	 *
	 * @param tableName
	 * @param telviVel
	 */
	private synchronized void addSend(String tableName, TelviVel telviVel) {
		String sql = "INSERT INTO " + tableName + "(command,nickname,messageid,form,sendto,message,messagetime,datetime,type,houseid,clienttype,sendtime,state,City,isComMsg,newcount," +
				"username,tousername,groupnickname,user_key,business_id,housetype,agentId,msgContent,housetitle,purpose,falg,messagekey,messagetype,dataname,videoInfo,isdraft,issort)" +
				" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			mDBManager.open().execSQL(sql, new Object[]{telviVel.command, telviVel.nickname, telviVel.messageid, telviVel.sendto, telviVel.form,
					telviVel.message, telviVel.messagetime, telviVel.datetime,
					telviVel.type, telviVel.houseid, telviVel.clienttype, telviVel.sendtime,
					telviVel.state, telviVel.City, telviVel.isComMsg, telviVel.newcount,
					 telviVel.username, telviVel.tousername, telviVel.groupnickname,
					telviVel.user_key, telviVel.business_id, telviVel.housetype,
					telviVel.agentId, telviVel.msgContent, telviVel.housetitle,
					telviVel.purpose, telviVel.falg, telviVel.messagekey,
					telviVel.messagetype, telviVel.dataname, telviVel.videoInfo,
					telviVel.isdraft, telviVel.issort});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 添加接收的信息到联系人表中
     *
     * @param tableName
     * @param telviVel
     */
    private synchronized void add(String tableName, TelviVel telviVel) {
        String sql = "INSERT INTO " + tableName + "(command,messageid,form,sendto,message,messagetime,datetime,type,houseid,clienttype,sendtime," +
                "state,City,isComMsg,newcount,username,tousername,groupnickname,user_key,business_id,housetype,agentId,msgContent,housetitle,purpose,falg,messagekey,messagetype," +
                "dataname,videoInfo,isdraft,issort,nickname)" +
                " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try {
            mDBManager.open().execSQL(sql, new Object[]{telviVel.command, telviVel.messageid, telviVel.form, telviVel.sendto, telviVel.message, telviVel
                    .messagetime, telviVel.datetime,
                    telviVel.type, telviVel.houseid, telviVel.clienttype, telviVel.sendtime,
                    telviVel.state, telviVel.City, telviVel.isComMsg, telviVel.newcount,
                    telviVel.username, telviVel.tousername, telviVel.groupnickname,
                    telviVel.user_key, telviVel.business_id, telviVel.housetype,
                    telviVel.agentId, telviVel.msgContent, telviVel.housetitle,
                    telviVel.purpose, telviVel.falg, telviVel.messagekey,
                    telviVel.messagetype, telviVel.dataname, telviVel.videoInfo,
                    telviVel.isdraft, telviVel.issort, telviVel.nickname});
        } catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	// 消息刷新
	public synchronized void updateState(String userKey) {
		String sql = "update " + tableName1 + " set state='0',newcount=0 ,isAtMe=0 where " +
				"user_key=?  and isComMsg=1";
		try {
			mDBManager.open().execSQL(sql, new Object[]{userKey});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新消息状态刷新
	 *
	 * @param user_key
	 * @param count
	 * @param state
	 */
	public synchronized void updateNoticeState(String user_key, int count, int state) {
		String sql = "update " + tableName1 + " set state=?,newcount=? ,isAtMe=0 where "
				+ "user_key=?  and isComMsg=1";
		try {
			mDBManager.open().execSQL(sql, new Object[]{state, count, user_key});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 消息未读数
	 *
	 * @param user_key
	 * @param count
	 */
	public synchronized void updateNoticeNewCount2(String user_key, int count) {
		int newCount = this.getNewCount(user_key);
		if (newCount > count) {
			updateNoticeState(user_key, newCount - count, 1);
		} else if (newCount == count) {
			updateNoticeState(user_key, newCount - count, 0);
		} else {
			updateNoticeState(user_key, 0, 0);
		}
	}

	public synchronized void updateColum(String messagekey, String columName, String newValue) {
		updateColum(tableName, messagekey, columName, newValue);
		updateColum(tableName1, messagekey, columName, newValue);
	}

	/**
	 *
	 * @param messagekey
	 * @param columName state : 语音未读，或已读
	 * @param newValue
	 * @param tableInt 0:所有 1:部分消息 2：联系人表
	 */
	public synchronized void updateColum(String messagekey, String columName, String newValue,int tableInt) {

		switch (tableInt){
			case 1:
				updateColum(tableName, messagekey, columName, newValue);
				break;
			case 2:
				updateColum(tableName1, messagekey, columName, newValue);
				break;
			default:
				updateColum(tableName, messagekey, columName, newValue);
				updateColum(tableName1, messagekey, columName, newValue);
				break;
		}
	}

	public synchronized void updateNotifyBarStateColum(String messagekey) {
		String sql = "update " + tableName + " set state"
				+ " = '" + 0 + "'" + " where messageid=?";
		try {
			mDBManager.open().execSQL(sql,new Object[]{messagekey});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新字段
	 *
	 * @param tableName
	 * @param messagekey
	 * @param columName
	 * @param newValue
	 */
	public synchronized void updateColum(String tableName, String messagekey, String columName,
										 String newValue) {
		String sql = "update " + tableName + " set " + columName + "='" + escapeSql(newValue)
				+ "'" + " where messageKey=?";
		try {
			mDBManager.open().execSQL(sql,new Object[]{messagekey});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询一次对话消息
	 *
	 * @param command
	 * @param userKey
	 * @return
	 */
	public synchronized List<TelviVel> getCommandChatMessage(String command, String userKey) {
		String sql = "select * from " + tableName + " where command=?"
                + " and user_key=? order by messagetime";
        List<TelviVel> list = getList(sql, new String[]{command, userKey});
        if (list.size() <= 0) {
            list = null;
        }
        return list;
	}

	/**
	 * 发送成功时更新标志
	 *
	 * @param messagekey
	 */
	public synchronized void updateSendSecess(String messagekey) {
		upddateSendState(messagekey, "1");// 发送成功
	}

	public synchronized void updateSendFail(String messagekey) {
		upddateSendState(messagekey, "2");// 发送失败
	}

	/**
	 * 更新发送状态
	 *
	 * @param messagekey
	 * @param falg
	 */
	public synchronized void upddateSendState(String messagekey, String falg) {
		String sql = "update " + tableName + " set falg"
				+ "=?" + " where messagekey=?";
		try {
			mDBManager.open().execSQL(sql, new Object[]{falg, messagekey});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询当前发送的消息是否存在消息表 flag 0为发送中 1为发送成功 2为发送失败
	 *
	 * @param messagekey
	 * @return
	 */
	private synchronized boolean isRunSend(String messagekey) {
		int result = 0;
		String sql = "select count(*) from " + ChatDbManager.tableName + " where messagekey"
				+ "=? " + " and falg=?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[]{messagekey, "0"});
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		if (result > 0) {
			return true;
		}
		return false;
	}

	public synchronized boolean isFail(String messagekey) {
        boolean isFail = isRunSend(messagekey);
        if (isFail) {
            updateSendFail(messagekey);
        }
        return isFail;
	}

	/**
	 * 查询未读消息总数
	 *
	 * @return
	 */
	public synchronized long getALLNewCountContact() {
		long count = 0;
		String sql = "select sum(newcount) from " + ChatDbManager.tableName1 + " where username=? and state=?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[]{getUserName(), "1"});
			if (cursor.moveToFirst()) {
				count = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 查询未读消息
	 *
	 * @return
	 */
	public synchronized Integer getNewCount(String userKey) {
		int count = 0;
		TelviVel telviVel = getChatTrustByKey(userKey);
		if (telviVel != null) {
			count = telviVel.newcount;
		}
		return count;
	}

	/**
	 * 分页查询消息，每页20条
	 *
	 * @param user_key
	 * @return
	 */
	public synchronized ArrayList<TelviVel> getChatList(String user_key, int offset) {
		String sql = "select * from " + " (select * from " + ChatDbManager.tableName + " where "
				+ " user_key=? order by messagetime desc,_id desc limit "
                + 20 + " offset"
				+ " " + offset + ") order by messagetime asc,_id asc";
		return getList(sql, new String[]{user_key});
	}

	public synchronized ArrayList<TelviVel> getSearchChatAllList(String user_key, String messagetime) {
		String sql = "select * from " + ChatDbManager.tableName + " where "
				+ " user_key=?" + " and messagetime >= ?" + " order by messagetime asc";
		ArrayList<TelviVel> chatAllList = getList(sql, new String[]{user_key, messagetime});
		if (chatAllList.size() < 20) {
			String sql1 = "select * from " + " (select * from " + ChatDbManager.tableName + " where "
					+ " user_key=? order by messagetime desc limit "
					+ (20 - chatAllList.size()) + " offset"
					+ " " + chatAllList.size() + ") order by messagetime asc";
			chatAllList.addAll(0,getList(sql1, new String[]{user_key}));
		}
		return chatAllList;
	}

	public synchronized ArrayList<TelviVel> getNewChatAllList(String user_key, String messagetime,long _id) {

		String sql;
		String[] args;
		if(TelviVelStringUtils.isNullOrEmpty(messagetime)){
			sql = "select * from " + ChatDbManager.tableName + " where "
					+ " user_key=?" +
					" order by messagetime asc,_id asc";
			args = new String[]{user_key};
		}else{
			sql = "select * from " + ChatDbManager.tableName + " where "
					+ " user_key=?" + " and messagetime > ?" + " and _id > '" + _id +"'"+ " order by messagetime asc,_id asc";
			args = new String[]{user_key, messagetime};
		}


		ArrayList<TelviVel> chatAllList = getList(sql, args);
		return chatAllList;
	}


	/**
	 * 得到数据库最后十条数据
	 *
	 * @return
	 */
	public synchronized ArrayList<TelviVel> getLeate10() {
		String sql = "select * from " + ChatDbManager.tableName1 + "   " + " order  by  messageid  desc limit 10 offset 0";
		return getList(sql);
	}

	/**
	 * 查询所有联系人
	 *
	 * @return
	 */
	public synchronized ArrayList<TelviVel> getMessageList() {
		String sql = "select * from " + ChatDbManager.tableName1 + " where " +
				"sendto=? order by issort desc , messagetime desc ";
		return getList(sql, new String[]{getUserName()});
	}

	/**
	 * 查询所有联系人
	 *
	 * @return
	 */
	public synchronized HashMap<String, TelviVel> getAllList() {
		String sql = "select * from " + tableName1 + " where " +
				"sendto='" + getUserName() + "' order by issort desc , _id desc ";
		return getMap(sql);
	}

	public synchronized HashMap<String, TelviVel> getMap(String sql) {
		HashMap<String, TelviVel> linkList = null;
		Cursor cursor = null;
		try {
			linkList = new HashMap<String, TelviVel>();

			cursor = mDBManager.open().rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					TelviVel telviVel = new TelviVel();
					telviVel._id = cursor.getInt(cursor.getColumnIndex("_id"));
					telviVel.command = cursor
							.getString(cursor
									.getColumnIndex("command"));
					telviVel.messageid = cursor
							.getString(cursor
									.getColumnIndex("messageid"));
					telviVel.form = cursor.getString(cursor
							.getColumnIndex("form"));
					telviVel.sendto = cursor.getString(cursor
							.getColumnIndex("sendto"));
					telviVel.message = cursor.getString(cursor
							.getColumnIndex("message"));
					telviVel.messagetime = cursor
							.getString(cursor
									.getColumnIndex("messagetime"));
					telviVel.datetime = cursor.getString(cursor
							.getColumnIndex("datetime"));
					telviVel.houseid = cursor.getString(cursor
							.getColumnIndex("houseid"));
					telviVel.state = cursor.getString(cursor
							.getColumnIndex("state"));
					telviVel.City = cursor.getString(cursor
							.getColumnIndex("City"));

					telviVel.isComMsg = cursor.getInt(cursor
							.getColumnIndex("isComMsg"));
					telviVel.newcount = cursor.getInt(cursor
							.getColumnIndex("newcount"));
					telviVel.user_key = cursor.getString(cursor
							.getColumnIndex("user_key"));
					telviVel.username = cursor.getString(cursor
							.getColumnIndex("username"));
					telviVel.tousername = cursor
							.getString(cursor
									.getColumnIndex("tousername"));
					telviVel.groupnickname = cursor
							.getString(cursor
									.getColumnIndex("groupnickname"));

					telviVel.business_id = cursor
							.getString(cursor
									.getColumnIndex("business_id"));
					telviVel.housetype = cursor
							.getString(cursor
									.getColumnIndex("housetype"));

					telviVel.agentId = cursor.getString(cursor
							.getColumnIndex("agentId"));
					telviVel.msgContent = cursor
							.getString(cursor
									.getColumnIndex("msgContent"));
					telviVel.clienttype = cursor
							.getString(cursor
									.getColumnIndex("clienttype"));
					telviVel.type = cursor.getString(cursor
							.getColumnIndex("type"));
					telviVel.sendtime = cursor
							.getString(cursor
									.getColumnIndex("sendtime"));
					telviVel.housetitle = cursor
							.getString(cursor
									.getColumnIndex("housetitle"));
					telviVel.purpose = cursor
							.getString(cursor
									.getColumnIndex("purpose"));
					telviVel.falg = cursor.getString(cursor
							.getColumnIndex("falg"));

					telviVel.messagekey = cursor
							.getString(cursor
									.getColumnIndex("messagekey"));
					telviVel.messagetype = cursor
							.getString(cursor
									.getColumnIndex("messagetype"));
					telviVel.dataname = cursor
							.getString(cursor
									.getColumnIndex("dataname"));
					telviVel.videoInfo = cursor
							.getString(cursor
									.getColumnIndex("videoinfo"));

					telviVel.callstate = cursor
							.getString(cursor
									.getColumnIndex("callstate"));

					telviVel.isdraft = cursor.getInt(cursor
							.getColumnIndex("isdraft"));
					telviVel.issort = cursor.getInt(cursor
							.getColumnIndex("issort"));
					telviVel.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					linkList.put(telviVel.user_key, telviVel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return linkList;
	}

	/**
	 * 根据sql语句查询
	 *
	 * @param sql
	 * @return
	 */
	public synchronized ArrayList<TelviVel> getList(String sql) {
		return getList(sql, null);
	}

	private synchronized ArrayList<TelviVel> getList(String sql, String[] selectionArgs) {
		ArrayList<TelviVel> linkList = new ArrayList<TelviVel>();
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, selectionArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					TelviVel telviVel = new TelviVel();
					telviVel._id = cursor.getInt(cursor.getColumnIndex("_id"));
					telviVel.command = cursor
							.getString(cursor
									.getColumnIndex("command"));
					telviVel.messageid = cursor
							.getString(cursor
									.getColumnIndex("messageid"));
					telviVel.form = cursor.getString(cursor
							.getColumnIndex("form"));
					telviVel.sendto = cursor.getString(cursor
							.getColumnIndex("sendto"));
					telviVel.message = cursor.getString(cursor
							.getColumnIndex("message"));
					telviVel.messagetime = cursor
							.getString(cursor
									.getColumnIndex("messagetime"));
					telviVel.datetime = cursor.getString(cursor
							.getColumnIndex("datetime"));
					telviVel.houseid = cursor.getString(cursor
							.getColumnIndex("houseid"));
					telviVel.state = cursor.getString(cursor
							.getColumnIndex("state"));
					telviVel.City = cursor.getString(cursor
							.getColumnIndex("City"));

					telviVel.isComMsg = cursor.getInt(cursor
							.getColumnIndex("isComMsg"));
					telviVel.newcount = cursor.getInt(cursor
							.getColumnIndex("newcount"));
					telviVel.user_key = cursor.getString(cursor
							.getColumnIndex("user_key"));
					telviVel.username = cursor.getString(cursor
							.getColumnIndex("username"));
					telviVel.tousername = cursor
							.getString(cursor
									.getColumnIndex("tousername"));
					telviVel.groupnickname = cursor
							.getString(cursor
									.getColumnIndex("groupnickname"));

					telviVel.business_id = cursor
							.getString(cursor
									.getColumnIndex("business_id"));
					telviVel.housetype = cursor
							.getString(cursor
									.getColumnIndex("housetype"));

					telviVel.agentId = cursor.getString(cursor
							.getColumnIndex("agentId"));
					telviVel.msgContent = cursor
							.getString(cursor
									.getColumnIndex("msgContent"));
					telviVel.clienttype = cursor
							.getString(cursor
									.getColumnIndex("clienttype"));
					telviVel.type = cursor.getString(cursor
							.getColumnIndex("type"));
					telviVel.sendtime = cursor
							.getString(cursor
									.getColumnIndex("sendtime"));
					telviVel.housetitle = cursor
							.getString(cursor
									.getColumnIndex("housetitle"));
					telviVel.purpose = cursor
							.getString(cursor
									.getColumnIndex("purpose"));
					telviVel.falg = cursor.getString(cursor
							.getColumnIndex("falg"));

					telviVel.messagekey = cursor
							.getString(cursor
									.getColumnIndex("messagekey"));
					telviVel.messagetype = cursor
							.getString(cursor
									.getColumnIndex("messagetype"));
					telviVel.dataname = cursor
							.getString(cursor
									.getColumnIndex("dataname"));
					telviVel.videoInfo = cursor
							.getString(cursor
									.getColumnIndex("videoinfo"));

					telviVel.callstate = cursor
							.getString(cursor
									.getColumnIndex("callstate"));
					telviVel.isdraft = cursor.getInt(cursor
							.getColumnIndex("isdraft"));
					telviVel.issort = cursor.getInt(cursor
							.getColumnIndex("issort"));
					telviVel.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					linkList.add(telviVel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return linkList;
	}

	/**
	 * 删除联系人
	 *
	 * @param userKey
	 */
	private synchronized void deleteContact(String userKey) {
		try {
			mDBManager.open().execSQL("DELETE FROM chat_trust WHERE user_key=? ", new
                    Object[]{userKey});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除指定chat中的消息
	 *
	 * @param user_key
	 */
	public synchronized void deleteUserChat(String user_key) {
		deleteUserChat(user_key, "chat");
		deleteUserChat(user_key, "chat_trust");
	}

	/**
	 * 删除指定列表chat_trust中的消息
	 *
	 * @param user_key
	 */
	public synchronized void deleteListChat(String user_key) {
		deleteUserChat(user_key, "chat_trust");
	}

	/**
	 * 删除指定chat中的消息
	 *
	 * @param tName 表名,“chat”,“chat_trust”
	 */
	private synchronized void deleteUserChat(String user_key, String tName) {
		try {
			mDBManager.open().execSQL("DELETE FROM " + tName
					+ " WHERE user_key=?", new Object[]{user_key});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除草稿
	 *
	 * @param user_key
	 */
	public void deleteDraftByKey(String user_key) {

		String sql = "select *  from " + ChatDbManager.tableName + " where "
				+ " user_key=?";

		List<TelviVel> mTelviVelList = getList(sql, new String[]{user_key});
		if (mTelviVelList.size() > 0) {
			TelviVel model = mTelviVelList.get(mTelviVelList.size() - 1);
			model.newcount = 0;
			if (isExist(user_key)) {
				deleteContact(user_key);
			}
			if (model.isComMsg != 0) {
				add(tableName1, model);
			} else {
				addSend(tableName1, model);
			}
		} else {
			deleteContact(user_key);
		}

	}

	/**
	 * 获取草稿
	 *
	 * @param user_key
	 */
	public TelviVel getDraftByKey(String user_key) {

		String sql = "select *  from " + ChatDbManager.tableName1 + " where "
				+ " user_key=?";

		List<TelviVel> mTelviVelList = getList(sql, new String[]{user_key});
		if (mTelviVelList.size() > 0) {
			TelviVel model = mTelviVelList.get(mTelviVelList.size() - 1);
			if (model.isdraft == 1) {
				return model;
			}
		}
		return null;
	}

	/**
	 * 更新对话内容字段
	 *
	 * @param telviVel
	 * @param msgContent
	 */
	public synchronized void updateMsgContent(TelviVel telviVel, String msgContent) {
		String sql = "update " + tableName + " set msgContent='" + escapeSql(msgContent)
				+ "' where form = ? and command = ? and message = ?";
		String sqlTrust = "update " + tableName1 + " set msgContent='" + escapeSql(msgContent)
				+ "' where user_key = ?";
		try {
			mDBManager.open().execSQL(sql, new Object[]{telviVel.form, telviVel.command, telviVel.message});
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mDBManager.open().execSQL(sqlTrust, new Object[]{telviVel.user_key});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否有回应过对话
	 *
	 * @param originalSendId
	 * @param respondId
	 * @return
	 */
	public synchronized boolean isResponsed(String originalSendId,
			String respondId) {
		String sql = "select * from " + tableName + " where form = ?"
				+ " and sendto = ?"
				+ " and isComMsg = '1'";
		return getList(sql, new String[]{originalSendId, respondId}).size() < 1;
	}

	/**
	 * 获取语音点击状态
	 *
	 * @param messageKey
	 * @return
	 */
	public synchronized Integer getVoiceState(String messageKey) {
		String sql = "select state from " + tableName
				+ " where messageKey=? and isComMsg=1 ";
		int state = 0;
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[]{messageKey});
			if (cursor.moveToFirst()) {
				state = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return state;
	}

	//更新语音点击状态
	public synchronized void updateVoiceState(String messageKey) {
		String sql = "update " + ChatDbManager.tableName + " set state='0'"
				+ "where messageKey=? " + " and isComMsg=1";
		try {
			mDBManager.open().execSQL(sql,new Object[]{messageKey});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入business_id
	 *
	 * @param user_key
	 * @param business_id
	 */
	public synchronized void insertBusinessid(String user_key, String business_id) {
		String sql = "insert into " + businesstableName + " (user_key,business_id) values (?,?)";
		try {
			mDBManager.open().execSQL(sql,new Object[]{user_key,business_id});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取business_id
	 *
	 * @param user_key
	 */
	public synchronized String getBusinessid(String user_key) {
		String sql = "select business_id from " + businesstableName + " where user_key=?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql,new String[]{user_key});
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return null;
	}
	/**
	 * 删除business_id
	 *
	 * @param user_key
	 */
	public synchronized void deleteBusinessid(String user_key) {
		try {
			mDBManager.open().execSQL("DELETE FROM " + businesstableName + " WHERE user_key=? " ,new Object[]{user_key});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBManager.close();
		}
	}

	/**
	 * 本地查询 --> 结果

	 * @param qStr 查询关键字
	 */
	public ArrayList<TelviVel> searchLocalChatRecord(String qStr){
		String sql =  "select * from " + tableName
				+ " where user_key like '%" + getUserName()
				+ "%' and command in ('chat','group_chat') and message like '%" + escapeSql(qStr) + "%' order by messagetime desc";
		return getList(sql);

	}

}
