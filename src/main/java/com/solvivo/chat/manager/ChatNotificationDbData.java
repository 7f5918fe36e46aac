/*
 * Stores chat notifications in a local FinalDb obtained from AuthDBHelper and reads them back
 * filtered by purpose and user id (soufunid). Purpose holds the name of a NotifyTypeEnum constant
 * and isdel marks soft deletion, so most reads count or list only rows with isdel 0. Query strings
 * are built by concatenation, with soufunid passed through sqlEscape.
 */
package com.solvivo.chat.manager;

import android.content.Context;

import com.telvivel.entity.ChatNotificationDB;
import com.solvivo.jc.manager.db.AuthDBHelper;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 聊天中 通知数据库操作
 *
 */
public class ChatNotificationDbData {
	private Context mContext;
	private AuthDBHelper fdHelper;
	private FinalDb db;
	public ChatNotificationDbData(Context context) {
		mContext=context;
		fdHelper = new AuthDBHelper(context);
		if(db==null){
			db=fdHelper.getFinalDb(context);
		}
	}

	/**
	 * Queries compare purpose with toString() of these constants, which is the constant name, so
	 * renaming one stops it matching rows already saved.
	 */
	public enum  NotifyTypeEnum{

		zxb_secretary,//小助理
		tongzhi,//公告
		zxb_workAlert //工作提醒

	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String sqlEscape(String value) {
		// Doubling each quote keeps the value inside its quoted literal, so o'neil becomes
		// o''neil. A null input stays null and then appears as the text null in the query.
		return value == null ? null : value.replace("'", "''");
	}


	/**
	 * 存入一条通知
	 * @param notification
	 */
	public void addNotification(ChatNotificationDB notification){
		db.save(notification);
	}

	/**
	 * 得到通知列表
	 * @param type
	 * @param soufunid
	 * @param page
	 * @param pagesize
	 */
	public List<ChatNotificationDB> getNotificationList(NotifyTypeEnum type, String soufunid, int page, int pagesize) {
		// Pages count from 1: page 3 with pagesize 20 gives start 40, and "limit 40,20" skips 40
		// rows and returns the next 20, newest id first.
		int start=(page-1)*pagesize;
		return db.findAllByWhere(ChatNotificationDB.class, "purpose='"+type.toString()+"' and soufunid='"+sqlEscape(soufunid)+"' "+" order by id desc limit "+start+","+pagesize+"");
	}


	/**
	 * This uses the same filter with no limit, so all rows of that type and user come back,
	 * deleted ones included.
	 */
	public List<ChatNotificationDB> getNotificationList(NotifyTypeEnum type, String soufunid) {
		return db.findAllByWhere(ChatNotificationDB.class, "purpose='"+type.toString()+"' and soufunid='"+sqlEscape(soufunid)+"' "+"order by id desc ");
	}
	/**
	 * @return 指定删除状态的条目数
	 */
	public int count(NotifyTypeEnum type,String soufunid,int isdel) {
		int count = 0;
		// The count is the size of the loaded list, so every matching row is read just to be
		// counted, and a null or empty result gives 0.
		List<ChatNotificationDB> list = db.findAllByWhere(ChatNotificationDB.class,
				"purpose='"+type.toString()+"' and soufunid='"+sqlEscape(soufunid)+"' and isdel="+isdel);
		if (list != null && list.size() > 0) {
			count = list.size();
		}
		return count;
	}
	/**
	 * @return 未删除的条目数
	 */
	public int count(NotifyTypeEnum type,String soufunid) {
		int count = 0;
		List<ChatNotificationDB> list = db.findAllByWhere(ChatNotificationDB.class,
				"purpose='"+type.toString()+"' and soufunid='"+sqlEscape(soufunid)+"' and isdel=0");
		if (list != null && list.size() > 0) {
			count = list.size();
		}
		return count;
	}
	/**
	 * 得到主界面总通知数
	 * @param soufunid
	 * @param isdel 删除状态
	 */
	public int count(String soufunid,int isdel) {
		int count = 0;
		// Adds up all three notification types for the user in one query, using the given isdel
		// value.
		List<ChatNotificationDB> list = db.findAllByWhere(ChatNotificationDB.class,
				"soufunid='"+sqlEscape(soufunid)+"' and isdel="+isdel+" and (purpose='"+NotifyTypeEnum.zxb_secretary.toString()+"' or purpose='"+NotifyTypeEnum.zxb_workAlert.toString()+"' or purpose='"+NotifyTypeEnum.tongzhi.toString()+"')");
		if (list != null && list.size() > 0) {
			count = list.size();
		}
		return count;
	}
	/**
	 * 得到指定通知的最新一条
	 * @param  type
	 * @param soufunid
	 */
	public ChatNotificationDB getLastChatNotification(String soufunid, NotifyTypeEnum type) {
		// Only undeleted rows are considered and the newest is chosen by createTime, whereas
		// getLastNotifyFortime below picks the highest id and includes deleted rows.
		List<ChatNotificationDB> list=db.findAllByWhere(ChatNotificationDB.class,
				"purpose='"+type.toString()+"' and soufunid='"+sqlEscape(soufunid)+"' and isdel=0", "createTime desc");
		if(list!=null&&list.size()>0){
			return list.get(0);
		}
		return null;
	}
	/**
	 * 得到指定通知的最新一条
	 * @param  type
	 * @param soufunid
	 */
	public ChatNotificationDB getLastNotifyFortime(String soufunid, NotifyTypeEnum type) {
		List<ChatNotificationDB> list=db.findAllByWhere(ChatNotificationDB.class,
				"purpose='"+type.toString()+"' and soufunid='"+sqlEscape(soufunid)+"'", "id desc");
		if(list!=null&&list.size()>0){
			return list.get(0);
		}
		return null;
	}

	public void update(NotifyTypeEnum type,String soufunid,int isDel) {
		// Soft-deletes every undeleted row of this type and user by setting isDel to 1 and writing
		// each row back with its own update call.
		List<ChatNotificationDB> list = db.findAllByWhere(ChatNotificationDB.class,
				"purpose='"+type.toString()+"' and soufunid='"+sqlEscape(soufunid)+"' and isDel='0'");
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				ChatNotificationDB info = list.get(i);
				info.setIsDel(1);
				db.update(info);
			}
		}

	}

	/**
	 * 根据id删除消息
	 * @param type
	 * @param soufunid
	 * @param id
	 */
	public void updatefromId(NotifyTypeEnum type,String soufunid,int id) {
		List<ChatNotificationDB> list = db.findAllByWhere(ChatNotificationDB.class,
				"purpose='"+type.toString()+"' and soufunid='"+sqlEscape(soufunid)+"' and id='"+id+"'  and isDel='0' ");
		if (list != null && list.size() > 0) {
			for (ChatNotificationDB noti:list) {
				noti.setIsDel(1);
				db.update(noti);
			}
		}

	}

	/**
	 * 删除一条通知
	 * @param id
	 */
	public void deletefromId(int id) {

		// Unlike updatefromId, this removes the row from the table rather than marking it deleted.
		db.deleteByWhere(ChatNotificationDB.class,"id = '"+id+"'");
	}

	/**
	 * 根据id标记为已打开
	 *
	 * @param id
	 */
	public void updateNewNotify(int id) {
		List<ChatNotificationDB> list = db.findAllByWhere(ChatNotificationDB.class,
				"id = '"+id+"'");
		if (list != null && list.size() > 0) {
			list.get(0).setIsOpen(1);
			db.update(list.get(0));
		}

	}
}
