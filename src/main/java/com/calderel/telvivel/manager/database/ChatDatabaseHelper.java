/*
 * Creates and migrates the app's SQLite chat database through SQLiteOpenHelper. onCreate builds
 * every current table in one transaction. onUpgrade walks a fall-through switch that adds the
 * columns and tables introduced after the stored version. The table builders use CREATE TABLE IF
 * NOT EXISTS, so onUpgrade can reuse them on databases where the tables already exist, and the two
 * sqlite_master helpers let migration steps check what is present.
 */
package com.calderel.telvivel.manager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatDatabaseHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "solvivo_telvivel.db";

	/**
	 * Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade with the stored version, so each
	 * new version needs its own case at the end of the switch.
	 */
	public static final int DB_VERSION = 7;

	public ChatDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All tables are built in one transaction, so a failing statement rolls back every table
		// instead of leaving a partial schema.
		db.beginTransaction();
		try {
			// 创建表
			createChat(db);
			// 群主表
			creatImChatGroup(db);
			// 群昵称表
			creatImChatGroupMember(db);
			// 用户信息表
			creatImContact(db);
			// 存放分组名
			creatImContactGroup(db);
			// These two builders are reused by onUpgrade for databases older than version 5.
			creatSolviVoIMTempContact(db);
			creatBusiness(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// One transaction spans the whole migration; if any ALTER throws, endTransaction rolls
		// back every step and the exception propagates.
		db.beginTransaction();
		try {
			// 各版本依次向下执行升级
			switch (oldVersion) {
			// No case ends in break, so control runs from the stored version down to the end; e.g.
			// oldVersion 5 adds isAtMe to chat and chat_trust, then role to im_chat_group and
			// im_chatgroup_member.
			case 0:
			case 1:
			case 2:
				// ALTER ADD fails when the column already exists, so each column is added only in
				// the case for the version that lacked it; the onCreate schemas already contain
				// all of them.
				db.execSQL(updateChatTable("chat", "groupnickname"));
				db.execSQL(updateChatTable("chat_trust", "groupnickname"));
				db.execSQL(updateChatTable("im_chatgroup_member", "Chat_group_name_card"));
			case 3:
				db.execSQL(updateChatTable("im_contact", "isStar"));
			// The new tables are created with IF NOT EXISTS, so running this after a fresh create
			// is harmless; the timeStamp ALTER runs first, only when the table already
			// exists.
			case 4:
				// field, add
				if (tabbleIsExist(db, "SolviVoIMTempContact")) {
					db.execSQL(updateChatTable("SolviVoIMTempContact", "timeStamp"));
				}

				// table, add
				creatSolviVoIMTempContact(db);
				creatBusiness(db);
			case 5:
				db.execSQL(updateChatTable("chat", "isAtMe"));
				db.execSQL(updateChatTable("chat_trust", "isAtMe"));
			// A database already at version 7 never reaches onUpgrade, so it never enters this
			// switch.
			case 6:
				db.execSQL(updateChatTable("im_chat_group", "role"));
				db.execSQL(updateChatTable("im_chatgroup_member", "role"));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void createChat(SQLiteDatabase db) {
		chat(db, "chat");
		chat(db, "chat_trust");

	}

	private String updateQunTable(String tableName, String colum) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("alter table " + tableName + " add " + colum + " varchar");
		return sBuffer.toString();
	}

	private String updateChatTable(String tableName, String colum) {
		StringBuffer sBuffer = new StringBuffer();
		// Builds e.g. "alter table chat add isAtMe varchar"; the table and column names are
		// concatenated unquoted, exactly as given.
		sBuffer.append("alter table " + tableName + " add " + colum + " varchar");
		return sBuffer.toString();
	}

	// 建立聊天内容表
	private void chat(SQLiteDatabase db, String table) {
		// chat and chat_trust are built from this one schema, and onUpgrade alters both tables
		// together so they stay identical.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ table
				+ " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "command varchar(20)," // 命令
				+ "messageid varchar(20), "// messageid 在服务器端生成的消息索引号
				+ "nickname varchar(100), "// 发送者昵称
				+ "form varchar(20), "// 发送者用户名。
				+ "sendto varchar(20), "// 接受者用户名，多个接受者用逗号相隔。
				+ "message TEXT, "// 消息内容
				+ "messagetime varchar(30),"// “消息”最初的发送时间
				+ "datetime varchar(30),"// " 1257846081992 转换成 2009-11-10
											// 18:54:41，
				+ "type varchar(30)," // 判断消息类型(retype为过去式,retypekey:)
				+ "ip varchar(30)," // 发送者ip，转发的时候，有服务器填入。
				+ "houseid varchar(30)," // 用户登录后，api请求后返回的新房id
				+ "clienttype varchar(30)," // (int即可)
				+ "sendtime varchar(30)," // 发送时间
				+ "state integer default 0," // 消息状态(2表示发送成功，1表示发送中，0表示发送失败)
				+ "typeid varchar(20),port integer," + "City varchar(10),"
				+ "isComMsg integer default 0," // 是否为正常消息(0为正常消息，1为正常回复消息，2为欢迎消息和特殊消息的第一条消息，3为特殊消息)
				+ "newcount integer default 0," // 消息未读数
				+ "username varchar(20)," // 发送人的im用户名
				+ "tousername varchar(20)," // 接受人的im用户名
				+ "groupnickname varchar(30)," // 发言人群昵称
				+ "user_key varchar(200)," // 用户名
				+ "business_id varchar(20)," // 机构id
				+ "token varchar(100)," // 用户唯一id
				+ "projname varchar(100)," // 项目名称
				+ "projinfo TEXT," // 项目详情
				+ "housetype varchar(20)," // 数据类型
				+ "name varchar(20)," // 名称
				+ "customerId varchar(20)," // 客户id
				+ "agentId varchar(20)," // 经纪人id
				+ "saleorLease varchar(20)," + "shopType varchar(50)," + "shopID varchar(20)," + // shopId
				"msgPageName varchar(200)," + "mallName varchar(20)," + "msgContent TEXT," + "housetitle varchar(50),"
				+ "comarea varchar(50)," + // 所属区域
				"houseprice varchar(50)," + "housecity varchar(20)," + "purpose varchar(20)," +
				// 购买意向 <item name="buy">购买</item> <!--住宅0 租房1 办公2 商铺3-->
				// <item name="lease">租赁</item>
				"falg varchar(4)," + "messagekey varchar(50)," + "callstate varchar(50)," + " isdraft integer default 0,"
				+ "videoinfo varchar(200)," + "dataname varchar(200)," + "messagetype varchar(200)," // 消息体的类型
				+ "issort integer default 0," + "isAtMe integer default 0)");
	}

	/**
	 * 判断列是否存在
	 * 
	 * @param db
	 * @param tableName
	 * @param columnName
	 * @return true存在 false 不存在
	 */
	public boolean isColumnExist(SQLiteDatabase db, String tableName, String columnName) {
		boolean isExist = false;
		if (tableName != null) {
			Cursor cursor = null;
			try {
				// Matches with LIKE against the stored CREATE statement text, so any substring
				// counts, e.g. checking "nick" on im_contact returns true because of nickname; a
				// query error is swallowed and the method returns false.
				String sql = "select count(1) as c from sqlite_master where type ='table' and name =? and sql like ?";
				cursor = db.rawQuery(sql, new String[] { tableName.trim(), "%" + columnName.trim() + "%" });
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						isExist = true;
					}
				}
				cursor.close();
			} catch (Exception e) {
			}
		}
		return isExist;
	}

	// 创建用户表
	private void creatImContact(SQLiteDatabase db) {
		// isStar is also added by the version-3 step for databases created before version 4.
		db.execSQL("CREATE TABLE IF NOT EXISTS im_contact" + "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "//
				+ "name varchar(30)," // imusername
				+ "nickname varchar(30)," // 昵称
				+ "username varchar(30)," // 用户名
				+ "agentid varchar(30)," // agentid
				+ "potrait varchar(100)," // 头像
				+ "online varchar(100)," // 上下线状态（0为下线，1为上线，2为隐身）
				+ "company varchar(50)," // 公司
				+ "tel varchar(30)," // 电话
				+ "district varchar(100)," // 地区
				+ "comarea varchar(100)," // 所属区域,连锁字段
				+ "city varchar(50)," // 城市
				+ "platform varchar(100)," // 业务
				+ "isDelete varchar(30)," // 是否删除聊天记录
				+ "jobskill varchar(100)," // 擅长
				+ "interest varchar(100)," // 兴趣
				+ "motto varchar(100)," // 座右铭
				+ "Contact_group_id varchar(50)," + "imusername varchar(100)," // im登录用户名
				+ "usertype varchar(100)," // 用户类型
				+ "SolvivoId varchar(100)," // solvivoId
				+ "SolvivoName varchar(100)," // soufun用户名，目前查询以这个为主
				+ "LogoUrl varchar(100)," // 头像
				+ "CityName varchar(100)," // 城市
				+ "OrgName varchar(100)," // 公司
				+ "Phone varchar(100)," // 手机号
				+ "TrueName varchar(100)," // 用户昵称
				+ "Introduction varchar(500)," // 个人简介
				+ "RemarksName varchar(50)," // 备注名
				+ "isStar varchar(10))"); // 是否在星标联系人中，
	}

	private void creatImContactGroup(SQLiteDatabase db) {
		// 存放分组名
		db.execSQL("CREATE TABLE IF NOT EXISTS im_contact_group"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "//
				+ "name varchar(30)," // 名称
				+ "username varchar(30)," // imuser+ name
				+ "num_member varchar(30))"); // 联系人数量
	}

	/**
	 * role is present from creation here and added by the version-6 step for older databases.
	 */
	private void creatImChatGroup(SQLiteDatabase db) {
		// 群名称
		db.execSQL("CREATE TABLE IF NOT EXISTS im_chat_group"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"//
				+ " name varchar(30)," // 群名称
				+ "potrait varchar(100)," // 头像
				+ "username varchar(30)," // imuser+ name
				+ "description varchar(100)," // 描述
				+ "Count varchar(50)," + "group_manager varchar(100)," + "serverid varchar(30)," // 服务器上的群id
				+ "num_member varchar(30)," // 成员数量
				+ "notifyState varchar(30)," + "role varchar(30))"); // notifyState：是否消息免打扰
	}

	// 创建群成员表,群成员表用于显示昵称
	private void creatImChatGroupMember(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS im_chatgroup_member"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "//
				+ "Contact_id varchar(30)," // imuserName+ name
				+ "Chat_group_id varchar(30)," // imuserName+ name+ Chat Group
												// Id
				+ "name varchar(100)," // 用户名
				+ "nickname varchar(30)," // 昵称
				+ "username varchar(30)," // soufun用户名
				+ "Chat_group_name varchar(100)," // 群名称
				+ "Chat_group_name_card varchar(30)," // 群名片
				+ "isDelete varchar(30)," // 是否删除聊天记录
				+ "joinTime varchar(30)," + "online varchar(100)," // 在线状态
				+ "company varchar(50)," // 公司
				+ "tel varchar(30)," // 电话
				+ "district varchar(100)," // 地区
				+ "comarea varchar(100)," // 所属区域,连锁字段
				+ "city varchar(50)," // 城市
				+ "jobskill varchar(100)," // 专长
				+ "interest varchar(100)," // 兴趣
				+ "motto varchar(100)," // 宣言
				+ "Chat_group_potrait varchar(50)," // 头像
				+ "imusername varchar(100)," + "usertype varchar(100)," // "M"表示是普通经纪人，“A"表示高级经纪人，“Q"表示机构
				+ "SolvivoId varchar(100)," // soufun用户id
				+ "SolvivoName varchar(100)," // soufun用户名
				+ "LogoUrl varchar(100)," + "CityName varchar(100)," // 城市
				+ "OrgName varchar(100)," // 公司
				+ "Phone varchar(100)," // 手机号
				+ "TrueName varchar(100)," // 用户昵称
				+ "Introduction varchar(500)," // 个人介绍
				+ "RemarksName varchar(50)," // 备注
				+ "role varchar(30))"); // 群角色
	}

	// 新建我的消息（wechat）与好友列表
	private void creatSolviVoIMTempContact(SQLiteDatabase db) {
		// timeStamp is part of this fresh schema; the version-4 step adds it to an existing copy
		// of the table that lacks it.
		db.execSQL("CREATE TABLE IF NOT EXISTS SolviVoIMTempContact" + "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"//
				+ " contactGroupName varchar(30)," // 分组名，为“我的消息”或者“好友列表”
				+ "logoUrl varchar(30)," // 头像
				+ "nickName varchar(30)," // 昵称
				+ "remark varchar(30)," // 备注名
				+ "userName varchar(30)," // usernmae
				+ "imuserName varchar(30)," + "timeStamp varchar(30))");// imusername
	}

	// 创建找经纪人表
	private void creatBusiness(SQLiteDatabase db) {
		// Each row pairs a user_key with a business_id, the same two columns the chat tables
		// carry.
		db.execSQL("CREATE TABLE IF NOT EXISTS soufunimcallagent" + "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"//
				+ " user_key varchar(30)," // User_Key
				+ "business_id varchar(30))"); // bussiness_id
	}

	public void creatMyVisiter(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS visiter_relationship" + "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"//
				+ " relationship varchar(100))"); // 关系
	}

	/**
	 * 判断表是否存在
	 * 
	 * @param tableName
	 *            表名
	 * @return true存在 false 不存在
	 */
	public boolean tabbleIsExist(SQLiteDatabase dba, String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		try {
			// Exact match on the trimmed name among objects of type 'table'; a null name returns
			// false, and a query error is printed and also gives false.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";

			Cursor cursor = dba.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
