/*
 * Stores recommended customers in the recommend table of the shared app database and reads them
 * back for the logged-in user. Every query and update filters on myusername, which insert fills
 * from the current user's soufunname rather than from the entity. The queries treat form '0' as
 * pending and form '1' as history. Reads go through getList or getListN, which map cursor columns
 * onto RecommendCustomer or Demands. Each public method except the constructor is synchronized on
 * this instance, and database errors are caught inside it and printed or logged.
 */
package com.solvivo.home.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvivo.home.AgentApp;
import com.solvivo.home.chatManager.tools.Chat;
import com.solvivo.jc.entity.Demands;
import com.solvivo.jc.entity.RecommendCustomer;
import com.solvivo.home.utils.UtilsLog;

import java.util.ArrayList;

/**
 * 描述：推荐客户表的sqlite数据库操作
 */
public class CustomerRecommendDbManager {
	/**
	 * Used to build the select and update statements; insert and delete write the same table name
	 * directly.
	 */
	public static final String recommendTable = "recommend";
	private DatabaseManager mDBManager;

	private AgentApp mApp;

	public CustomerRecommendDbManager(Context context) {
		// The two logs time the construction, whose only work is the two getInstance calls.
		long startTime = System.currentTimeMillis();
		UtilsLog.e("time", "starttime====" + System.currentTimeMillis());
		mDBManager = DatabaseManager.getInstance(context);
		mApp = AgentApp.getInstance();
		UtilsLog.e("time", "endtime====" + (System.currentTimeMillis() - startTime));
	}

	/**
	 * The 26 placeholders map in order onto the 26 values below: entity.autoid fills id,
	 * entity.comarea fills comaera and entity.from fills form. A new column needs its value at the
	 * same position.
	 */
	public synchronized void insertRecommend(RecommendCustomer entity) {
		UtilsLog.e("tt", "-------数据插入成功---q----");
		try{
		SQLiteDatabase localSQLiteDatabase = mDBManager.open();
		localSQLiteDatabase
				.execSQL(
						"INSERT INTO recommend(id,imei,houseType,projname,pricemin,pricemax,district,purpose,comaera,room,visitcount,form,recommentTime,msgState,username,btnState,isSended,myid,rank,ispushed,myusername,bulidingarea,os,version,numnearby,numwap) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { entity.autoid, entity.imei,
								entity.housetype, entity.projname,
								entity.pricemin, entity.pricemax,
								entity.district, entity.purpose,
								entity.comarea, entity.room, entity.visitcount,
								entity.from, entity.recommenttime,
								entity.msgstate, entity.username,
								entity.btnState, entity.issended, entity.myid,
								entity.rank, entity.ispushed,
								mApp.getUserInfo().soufunname,
								entity.bulidingarea,entity.os,entity.version,entity.num_nearby,entity.num_wap});
		}catch(Exception e){
			UtilsLog.e("tt", "-------数据插入失败--- e----" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Clears pending rows (form 0) matching soufunname, as every other method keys rows by
	 * soufunname.
	 */
	public synchronized void deleteRecommend() {
		String sql = "delete from recommend where form=? and myusername=?";
		try {
			SQLiteDatabase localSQLiteDatabase = mDBManager.open();
			localSQLiteDatabase.execSQL(sql,new Object[]{"0",mApp.getUserInfo().soufunname});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the current user's pending (form '0') rows for one customer username as sent; history
	 * rows are left unchanged.
	 */
	public synchronized void updateRecommend(String username) {
		UtilsLog.e("tt", "-----------" + username);
		String sql = "update recommend set isSended='1' where username=? and myusername=? and form='0'";
		try {
			SQLiteDatabase localSQLiteDatabase = mDBManager.open();
			localSQLiteDatabase.execSQL(sql, new Object[] { username, mApp.getUserInfo().soufunname });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both overloads set msgState to '1': this one matches the row's myid, and the Chat overload
	 * matches the username column against chat.form.
	 */
	public synchronized void updateRecommendForChat(String myid) {
		String sql = "update recommend set msgState='1' where myusername=? and myid=?";
		try {
			SQLiteDatabase localSQLiteDatabase = mDBManager.open();
			localSQLiteDatabase.execSQL(sql, new Object[] { mApp.getUserInfo().soufunname, myid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void updateRecommendForChat(Chat chat) {
		String sql = "update " + recommendTable
				+ " set msgState='1' where myusername=? and username=?";
		try {
			SQLiteDatabase localSQLiteDatabase = mDBManager.open();
			localSQLiteDatabase.execSQL(sql, new Object[] { mApp.getUserInfo().soufunname, chat.form });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The user name is concatenated into the SQL text, so getList gets no selection arguments;
	 * rows come back oldest first by _id.
	 */
	public synchronized ArrayList<RecommendCustomer> selectRecommend() {
		String sql = "select * from " + recommendTable
				+ " where form='0' and myusername='"
				+ mApp.getUserInfo().soufunname + "' " + " order  by  _id  asc";
		return getList(sql, null);
	}

	/**
	 * Reads the same pending rows as selectRecommend but maps them through getListN into Demands.
	 */
	public synchronized ArrayList<Demands> selectDemands() {
		String sql = "select * from " + recommendTable + " where form='0' and myusername='"
				+ mApp.getUserInfo().soufunname + "' "+ " order  by  _id  asc";
		return getListN(sql,null);
	}
	
	/**
	 * History rows without a recommentTime are left out, and the newest comes first.
	 */
	public synchronized ArrayList<RecommendCustomer> selectHistoryRecommend() {
		String sql = "select * from " + recommendTable
				+ " where form='1' and myusername='"
				+ mApp.getUserInfo().soufunname + "' "
				+ "and recommentTime is not null order  by  _id  desc";
		return getList(sql, null);
	}

	/**
	 * Columns are looked up by name on each row. The cursor is closed in finally, but the database
	 * stays open for the next call. On an exception the returned list holds the rows mapped before
	 * it.
	 */
	public synchronized ArrayList<Demands> getListN(String sql, String[] selectionArgs) {
         
		Cursor cursor = null;
		ArrayList<Demands> list = new ArrayList<Demands>();
		try {
			UtilsLog.e("tt", "------get-----");
			SQLiteDatabase db = mDBManager.open();
			cursor = db.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				UtilsLog.e("tt", "------get--if---");
				while (cursor.moveToNext()) {
					Demands entity = new Demands();
					entity.imei = cursor.getString(cursor.getColumnIndex("imei"));
					entity.casestylename = cursor.getString(cursor.getColumnIndex("CaseStyleName"));
					entity.caseroomname = cursor.getString(cursor.getColumnIndex("CaseRoomName"));
					entity.area = cursor.getString(cursor.getColumnIndex("Area"));
					entity.price = cursor.getString(cursor.getColumnIndex("Price"));
					entity.decorationname = cursor.getString(cursor.getColumnIndex("DecorationName"));
					entity.realestate = cursor.getString(cursor.getColumnIndex("RealEstate"));
					entity.rank = cursor.getString(cursor.getColumnIndex("Rank"));
					
					list.add(entity);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "------get--e---");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;

	}
	/**
	 * Maps each row to a RecommendCustomer using the column names insertRecommend writes,
	 * including comaera into comarea and form into from. Like getListN, it leaves the database
	 * open and returns partial results on error.
	 */
	public synchronized ArrayList<RecommendCustomer> getList(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		ArrayList<RecommendCustomer> list = new ArrayList<RecommendCustomer>();
		try {
			UtilsLog.e("tt", "------get-----");
			SQLiteDatabase db = mDBManager.open();
			cursor = db.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				UtilsLog.e("tt", "------get--if---");
				while (cursor.moveToNext()) {
					RecommendCustomer entity = new RecommendCustomer();
					entity.autoid = cursor.getString(cursor
							.getColumnIndex("id"));
					entity.imei = cursor.getString(cursor.getColumnIndex("imei"));
					entity.housetype = cursor.getString(cursor
							.getColumnIndex("houseType"));
					entity.projname = cursor.getString(cursor
							.getColumnIndex("projname"));
					entity.pricemin = cursor.getString(cursor
							.getColumnIndex("pricemin"));
					entity.pricemax = cursor.getString(cursor
							.getColumnIndex("pricemax"));
					entity.district = cursor.getString(cursor
							.getColumnIndex("district"));
					entity.purpose = cursor.getString(cursor
							.getColumnIndex("purpose"));
					entity.comarea = cursor.getString(cursor.getColumnIndex("comaera"));
					entity.room = cursor.getString(cursor.getColumnIndex("room"));
					entity.visitcount = cursor.getString(cursor
							.getColumnIndex("visitcount"));
					entity.username = cursor.getString(cursor
							.getColumnIndex("username"));
					entity.from = cursor.getString(cursor
							.getColumnIndex("form"));
					entity.recommenttime = cursor.getString(cursor
							.getColumnIndex("recommentTime"));
					entity.msgstate = cursor.getString(cursor
							.getColumnIndex("msgState"));
					entity.btnState = cursor.getString(cursor
							.getColumnIndex("btnState"));
					entity.issended = cursor.getString(cursor
							.getColumnIndex("isSended"));
					entity.myid = cursor.getString(cursor.getColumnIndex("myid"));
					entity.rank = cursor.getString(cursor.getColumnIndex("rank"));
					entity.ispushed = cursor.getString(cursor.getColumnIndex("ispushed"));
					entity.bulidingarea = cursor.getString(cursor.getColumnIndex("bulidingarea"));
					
					entity.os = cursor.getString(cursor.getColumnIndex("os"));
					entity.version = cursor.getString(cursor.getColumnIndex("version"));
					entity.num_nearby = cursor.getString(cursor.getColumnIndex("numnearby"));
					entity.num_wap = cursor.getString(cursor.getColumnIndex("numwap"));
					
					list.add(entity);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "------get--e---");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;

	}

}
