/*
 * Creates and upgrades the local SQLite database that holds chat messages, contacts and groups.
 * onCreate builds six tables with CREATE TABLE IF NOT EXISTS inside one transaction. onUpgrade
 * runs the same statements, which skip tables already present. It then adds RemarksName to
 * im_contact and im_chatgroup_member where isColumnExist does not find it. Raising DB_VERSION is
 * what makes SQLiteOpenHelper call onUpgrade on databases created earlier. isColumnExist and
 * tabbleIsExist both read sqlite_master and turn any error into false.
 */
package com.solvivo.telvivel.manager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvivo.chat.comment.manage.UtilsLog;

public class ChatDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Stored in the database file. A device holding a lower version runs onUpgrade once on the
	 * next open, while a fresh install runs only onCreate.
	 */
	public static final int DB_VERSION = 8;
	public static final String DB_NAME = "solvivo_chat.db";
	public ChatDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// If any statement throws, setTransactionSuccessful is skipped and endTransaction rolls
		// back, so no partial schema is kept.
		db.beginTransaction();
		try {
			UtilsLog.e("yxdyxd","数据库操作");
			createChat(db);
			creatImChatGroup(db);
			creatImChatGroupMember(db);
			creatImContact(db);
			creatImContactGroup(db);
			db.setTransactionSuccessful();
		}finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();
		try {
			// Re-running the creates adds any table missing since oldVersion and leaves existing
			// tables and rows untouched. Columns added to a CREATE string do not reach an existing
			// table, which is why RemarksName is added separately below.
			createChat(db);
			creatImChatGroup(db);
			creatImChatGroupMember(db);
			creatImContact(db);
			creatImContactGroup(db);
			
			// The ALTER statements run only when isColumnExist does not find the column, since
			// SQLite throws when a column already exists.
			if (!isColumnExist(db, "im_contact", "RemarksName")) {
				db.execSQL(updateChatTable("im_contact", "RemarksName"));
			}
			if (!isColumnExist(db, "im_chatgroup_member", "RemarksName")) {
				db.execSQL(updateChatTable("im_chatgroup_member", "RemarksName"));
			}
			db.setTransactionSuccessful();
		}finally {
			db.endTransaction();
		}
	}
	
	private void createChat(SQLiteDatabase db){
		// Both tables get the identical column set from chat().
		chat(db, "chat");
		chat(db, "chat_trust");
	}
	
	private String updateQunTable(String tableName, String colum) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("alter table " + tableName + " add "
				+ colum + " varchar");
		return sBuffer.toString();
	}

	// 定义公用方法 增加字段
	private String updateChatTable(String tableName, String colum) {
		// Builds, for example, "alter table im_contact add RemarksName varchar". Names are
		// concatenated, not bound, so they must be fixed identifiers.
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("alter table " + tableName + " add "
				+ colum + " varchar");
		return sBuffer.toString();
	}
	
	private void chat(SQLiteDatabase db,String tableName){
		// state, isComMsg, newcount, isdraft and issort default to 0 when an insert omits them;
		// every other column, port included, defaults to NULL.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ tableName
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "command varchar(20),"
				+ "messageid varchar(20),"
				+ " nickname varchar(100),"
				+ " form varchar(20),"
				+ " sendto varchar(20),"
				+ " message TEXT,"
				+ " messagetime varchar(30),"
				+ "datetime varchar(30),"
				+ "type varchar(30),"
				+ "ip varchar(30),"
				+ "houseid varchar(30),"
				+ "clienttype varchar(30),"
				+ "sendtime varchar(30),"
				+ "state integer default 0,"
				+ "typeid varchar(20),"
				+ "port integer,"
				+ "City varchar(10),"
				+ "isComMsg integer default 0,"
				+ "newcount integer default 0,"
				+ "username varchar(20),"
				+ "tousername varchar(20),"
				+ "user_key varchar(200),"
				+ "business_id varchar(20),"
				+ "token varchar(100),"
				+ "projname varchar(100),"
				+ "projinfo TEXT,"
				+ "housetype varchar(20),"
				+ "name varchar(20),"
				+ "customerId varchar(20),"
				+ "agentId varchar(20),"
				+ "saleorLease varchar(20),"
				+ "shopType varchar(50),"
				+ "shopID varchar(20),"
				+ "msgPageName varchar(200),"
				+ "mallName varchar(20),"
				+ "msgContent TEXT,"
				+ "housetitle varchar(50),"
				+ "comarea varchar(50),"
				+ "houseprice varchar(50),"
				+ "housecity varchar(20),"
				+ "purpose varchar(20),"
				+ "falg varchar(4),"
				+ "messagekey varchar(50),"
				+ "callstate varchar(50), isdraft integer default 0,videoinfo varchar(200),"
				+ "dataname varchar(200),messagetype varchar(200),issort integer default 0)");
	}

	 public boolean isColumnExist(SQLiteDatabase db, String tableName
             , String columnName) {
         boolean isExist = false;
         try {
             // A null table name skips the query and gives false. A null columnName throws on
             // trim, and the catch also gives false.
             if (tableName != null) {
                 // The column is found by text search. LIKE matches the name anywhere in the
                 // table's stored CREATE statement, ignoring case for ASCII letters. For
                 // im_contact and RemarksName the pattern is %RemarksName%, and the count is 1
                 // once that text appears, including after an ALTER, which rewrites the stored
                 // statement.
                 String selSql = "select count(1) as c from sqlite_master "
                         + "where type ='table' and name = ?"
                         + " and sql like ?";
                 Cursor cur = db.rawQuery(selSql, new String[] {
                         tableName.trim(), "%" + columnName.trim() + "%" });
                 if (cur.moveToNext()) {
                     int count = cur.getInt(0);
                     if (count > 0) {
                         isExist = true;
                     }
                 }
                 cur.close();
             }
         } catch (Exception e) {
             // A failed lookup reports false, so onUpgrade would then go on to attempt the ALTER.
             isExist = false;
         }
         return isExist;
     }

	private void creatImContact(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS im_contact"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ " name varchar(30)," + "nickname varchar(30),"
				+ "username varchar(30)," + "agentid varchar(30),"
				+ "potrait varchar(100)," + "online varchar(100),"
				+ "company varchar(50)," + "tel varchar(30),"
				+ "district varchar(100)," + "comarea varchar(100),"
				+ "city varchar(50)," + "platform varchar(100),"
				+ "isDelete varchar(30)," + "jobskill varchar(100),"
				+ "interest varchar(100)," + "motto varchar(100),"
				+ "Contact_group_id varchar(50)," + "imusername varchar(100),"
				+ "usertype varchar(100)," + "SolvivoId varchar(100),"
				+ "SolvivoName varchar(100)," + "LogoUrl varchar(100),"
				+ "CityName varchar(100)," + "OrgName varchar(100),"
				+ "Phone varchar(100)," + "TrueName varchar(100),"
				+ "Introduction varchar(500)," + "RemarksName varchar(50))");
	}

	private void creatImContactGroup(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS im_contact_group"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ " name varchar(30)," + "username varchar(30),"
				+ "num_member varchar(30))");
	}

	private void creatImChatGroup(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS im_chat_group"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ " name varchar(30)," + "potrait varchar(100),"
				+ "username varchar(30)," + "description varchar(100),"
				+ "Count varchar(50)," + "group_manager varchar(100),"
				+ "serverid varchar(30)," + "num_member varchar(30),"
				+ "notifyState varchar(30))");
	}

	private void creatImChatGroupMember(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS im_chatgroup_member"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ " Contact_id varchar(30)," + "Chat_group_id varchar(30),"
				+ "name varchar(100)," + "nickname varchar(30),"
				+ "username varchar(30)," + "Chat_group_name varchar(100),"
				+ "isDelete varchar(30)," + "joinTime varchar(30),"
				+ "online varchar(100)," + "company varchar(50),"
				+ "tel varchar(30)," + "district varchar(100),"
				+ "comarea varchar(100)," + "city varchar(50),"
				+ "jobskill varchar(100)," + "interest varchar(100),"
				+ "motto varchar(100)," + "Chat_group_potrait varchar(50),"
				+ "imusername varchar(100)," + "usertype varchar(100),"
				+ "SolvivoId varchar(100)," + "SolvivoName varchar(100),"
				+ "LogoUrl varchar(100)," + "CityName varchar(100),"
				+ "OrgName varchar(100)," + "Phone varchar(100),"
				+ "TrueName varchar(100)," + "Introduction varchar(500),"
				+ "RemarksName varchar(50))");
	}

	public void creatMyVisiter(SQLiteDatabase db) {
		// Creates visiter_relationship, one relationship column keyed by _id, when a caller
		// invokes it with an open database.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + 
				"visiter_relationship"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ " relationship varchar(100))");
	}

	/**
	 * Checks whether a table with the given name exists.
	 * 
	 * @param db
	 * @param tabelName
	 * @return
	 */
	public boolean tabbleIsExist(SQLiteDatabase db, String tabelName) {
		boolean isExist = false;
		try {
			if (tabelName != null) {
				// Matches only rows of type 'table' with exactly this name, so a view or index
				// with the same name is not counted. A null name or a query error returns false.
				String selSql = "select count(*) as c from sqlite_master "
						+ "where type ='table' and name = ?";
				Cursor cur = db.rawQuery(selSql, new String[] { tabelName.trim() });
				if (cur.moveToNext()) {
					int count = cur.getInt(0);
					if (count > 0) {
						isExist = true;
					}
				}
				cur.close();
			}
		} catch (Exception e) {
			isExist = false;
		}
		return isExist;
	}
}
