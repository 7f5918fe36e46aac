/*
 * Stores chat notifications in a local FinalDb table, using each row's purpose (a NotifyTypeEnum
 * name) and the user's soufunid. Queries are built as SQL where strings, with soufunid
 * quote-escaped, and mostly sorted newest first. Deletion is usually soft: isDel is set to 1 and
 * the row stays, while deletefromId removes it for good. The count methods load the matching rows
 * and return their number.
 */
package com.telvivel.manager;

import android.content.Context;

import com.pelmetro.homecloud.manager.database_zxb.FinalDbHelper;
import com.telvivel.entity.ChatNotificationDB;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class ChatNotificationDbData {
	
	private FinalDb db;
	private FinalDbHelper fdHelper;
	private Context mContext;

	public ChatNotificationDbData(Context context) {
		mContext = context;
		// The FinalDb comes from FinalDbHelper for this context; every method below relies on it.
		fdHelper = new FinalDbHelper(mContext);
		if(db == null){
			db = fdHelper.getFinalDb(mContext);
		}
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escape(String value){
		return value == null ? null : value.replace("'", "''");
	}

	public void addNotification(ChatNotificationDB no){
		db.save(no);
	}
	/**
	 * 获取通知列表	
	 * @param type 通知类型
	 * @param soufunid 当前登录用户soufunid
	 * @param page 页数
	 * @param size 页大小
	 */
	public List<ChatNotificationDB> getNotificationList(NotifyTypeEnum type,String  soufunid,int page,int size){
		// Turns a 1-based page number into a row offset, e.g. page 3 with size 20 gives start 40,
		// so "limit 40,20" returns rows 41 to 60.
		int start = (page-1)*size;
		return db.findAllByWhere(ChatNotificationDB.class, "purpose='"+type.toString()+"' and soufunid='"+escape(soufunid)+"'  order by id desc limit "+start+","+size);
	}
	/**
	 * 获取通知列表
	 * @param type 通知类型
	 * @param soufunid 当前登录用户soufunid
	 *
	 */
	public List<ChatNotificationDB> getNotificationList(NotifyTypeEnum type,String  soufunid){
		return db.findAllByWhere(ChatNotificationDB.class, "purpose='"+type.toString()+"' and soufunid='"+escape(soufunid)+"' order by id desc ");
	}
	/**
	 * 指定删除状态的通知数
	 * @param type 通知类型
	 * @param soufunid 当前登录用户soufunid
	 * @param isdel 删除状态
	 */
	public int count(NotifyTypeEnum type ,String soufunid,int isdel){
		// All matching rows are loaded just to count them; a null or empty result gives 0.
		List<ChatNotificationDB> list = db.findAllByWhere(ChatNotificationDB.class, "purpose='"+type.toString()+"' and soufunid='"+escape(soufunid)+"' and isdel="+isdel);
		if(list != null && list.size() >0 ) return list.size();
		return 0;
	}
	/**
	 * 未删除通知数
	 * @param type 通知类型
	 * @param soufunid 当前登录用户soufunid
	 */
	public  int count(NotifyTypeEnum type ,String soufunid){
		List<ChatNotificationDB> list = db.findAllByWhere(ChatNotificationDB.class, "purpose='"+type.toString()+"' and soufunid='"+escape(soufunid)+"' and isdel=0");
		if(list != null && list.size() >0) return list.size();
		return 0;
	}
	
	/**
	 * 助手、提醒、通知三类中指定删除状态的通知数
	 * @param soufunid 当前登录用户soufunid
	 * @param isdel 删除状态
	 */
	public  int count(String soufunid,int isdel){
		// Counts only the assistant, alert and notice types together, leaving out the FAQ and
		// daily report types.
		List<ChatNotificationDB> list = db.findAllByWhere(ChatNotificationDB.class, "soufunid='"+escape(soufunid)+"' and isdel="+isdel+" and (purpose='"+NotifyTypeEnum.zxb_secretary.toString()+"' or purpose='"+NotifyTypeEnum.zxb_workAlert.toString()+"' or purpose='"+NotifyTypeEnum.tongzhi.toString()+"')");
		if(list != null && list.size() >0) return list.size();
		return 0;
	}

	/**
	 * 多用于查询助手消息的时间
	 * 
	 * @param soufunid
	 *            当前登录用户soufunid
	 * @param purpose
	 */
	public ChatNotificationDB getLastChatNotification(String soufunid, NotifyTypeEnum purpose) {
		// Only rows not soft-deleted count here, and the newest createTime is returned first.
		List<ChatNotificationDB> list = db.findAllByWhere(ChatNotificationDB.class, "purpose='" + purpose.toString()
				+ "' and soufunid='" + escape(soufunid) + "' and isdel=0", "createTime desc");
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	public ChatNotificationDB getLastNotifyFortime(String soufunid, NotifyTypeEnum purpose) {
		// Unlike getLastChatNotification, this includes soft-deleted rows and picks the highest
		// id.
		List<ChatNotificationDB> list = db.findAllByWhere(ChatNotificationDB.class, "purpose='" + purpose.toString()
				+ "' and soufunid='" + escape(soufunid) + "'", "id desc");
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}
	/**
	 * 删除未处理通知
	 * @param type 通知类型
	 * @param soufunid 当前登录用户soufunid
	 */
	public void update(NotifyTypeEnum type ,String soufunid,int isDel){
		// Every not-yet-deleted row of this type for this user is marked isDel 1 and saved one at
		// a time.
		List<ChatNotificationDB> list = db.findAllByWhere(ChatNotificationDB.class, "purpose='"+type.toString()+"' and soufunid='"+escape(soufunid)+"' and isDel='0'");
		if(list != null && list.size() >0 ){
			for(int i=0;i<list.size();i++){
				ChatNotificationDB info = list.get(i);
				info.setIsDel(1);
				db.update(info);
			}
		}
	}
	
	/**
	 * 删除未处理通知
	 * @param type 通知类型
	 * @param soufunid 当前登录用户soufunid
	 */
	public void updatefromId(NotifyTypeEnum type ,String soufunid,int id){
		// Matches at most the single row with this id, and only if it still belongs to this type
		// and user and is not deleted.
		List<ChatNotificationDB> list = db.findAllByWhere(ChatNotificationDB.class, "purpose='"+type.toString()+"' and soufunid='"+escape(soufunid)+"' and id='"+id+"'  and isDel='0' ");
		if(list != null && list.size() >0 ){
			for(ChatNotificationDB noti : list){
				noti.setIsDel(1);
				db.update(noti);
			}
		}
	}
	public void deletefromId(int id){
		// Deletes the row outright by id, with no check on type or user.
		db.deleteByWhere(ChatNotificationDB.class, "id = '"+id+"'");
	}

	public void updateNewNotify(int id){
		List<ChatNotificationDB> list = db.findAllByWhere(ChatNotificationDB.class, "id = '"+id+"'");
		if(list != null && list.size() >0 ){
			// Marks the notification as opened by setting isOpen to 1.
			list.get(0).setIsOpen(1);
			db.update(list.get(0));
		}
	}
	
	/**
	 * toString of each constant is its name, which is stored and matched in the purpose column, so
	 * renaming a constant stops it from matching saved rows.
	 */
	public enum NotifyTypeEnum{
		zxb_secretary(),//助手
		jiajuyun_faqs(),//常见问题
		jjy_txqkxuyue(),//早晚报
		tongzhi(),//通知
		zxb_workAlert()//提醒
	}
}
