/*
 * Stores and reads chat notifications in the local FinalDb ChatNotificationDB table. Rows are
 * selected by a purpose column holding a NotifyTypeEnum name and by a soufunid passed on each
 * call, so one instance can serve any user. Reads return pages, full lists, counts or the newest
 * row; deleting a notification either sets isDel to 1 and updates the row or removes it by id, and
 * opening sets isOpen to 1.
 */
package com.solvivo.home.manager;

import android.content.Context;

import com.telvivel.entity.ChatNotificationDB;
import com.pelmetro.homecloud.manager.database_zxb.FinalDbHelper;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 *通知数据
 *
 */
public class ChatNotificationDbData {
	private Context context;
	private FinalDb finalDb;
	private FinalDbHelper dbHelper;
	
	public ChatNotificationDbData(Context context) {
		this.context = context;
		dbHelper = new FinalDbHelper(context);
		if (finalDb == null) {
			finalDb = dbHelper.getFinalDb(context);
		}
	}
	
	/**
	 * The constant's name is what gets written to and matched in the purpose column, so renaming a
	 * constant stops stored rows from being found.
	 */
	public enum NotifyTypeEnum {
		/**
		 * 装修秘书消息
		 */
		zxb_secretary,
		/**
         * 通知消息
         */
		tongzhi,
		/**
		 * 装修宝消息
		 */
		zxb_workAlert
    }
	
	/**
	 * 保存
	 * 
	 * @param info
	 */
	public void saveNotification(ChatNotificationDB info) {
		finalDb.save(info);
	}
	
	/**
	 * 获取分页通知信息（desc）
	 * 
	 * @param notifyTypeEnum
	 * @param soufunid
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public List<ChatNotificationDB> getNotifyPage(NotifyTypeEnum notifyTypeEnum,String soufunid, int pageIndex, int pageSize) {
		// pageIndex starts at 1; e.g. pageIndex 3 and pageSize 20 give offset 40, the 41st to 60th
		// rows, newest id first.
		int ipage = (pageIndex - 1) * pageSize;
		List<ChatNotificationDB> infoList = finalDb.findAllByWhere(ChatNotificationDB.class, "purpose='" + notifyTypeEnum.toString() + "' and soufunid='" + soufunid + "'"
				+ "  order by id desc limit " + ipage + "," + pageSize);
		return infoList;
	}
	
	/**
	 * 获取通知信息
	 * 
	 * @param notifyTypeEnum
	 * @param soufunid
	 * @return
	 */
	public List<ChatNotificationDB> getNotifyList(NotifyTypeEnum notifyTypeEnum,String soufunid) {
		List<ChatNotificationDB> infoList = finalDb.findAllByWhere(ChatNotificationDB.class, "purpose='" + notifyTypeEnum.toString() + "' and soufunid='" + soufunid + "'" + " order by id desc ");
		return infoList;
	}
	
	/**
	 * 获取通知数量
	 * 
	 * @param notifyTypeEnum
	 * @param soufunid
	 * @param isdel
	 * @return
	 */
	public int countNotify(NotifyTypeEnum notifyTypeEnum,String soufunid,int isdel) {
		// Counts by loading every matching row; isdel is compared unquoted, 0 for live and 1 for
		// soft-deleted rows.
		List<ChatNotificationDB> infoList = finalDb.findAllByWhere(ChatNotificationDB.class, "purpose='" + notifyTypeEnum.toString() + "' and soufunid='" + soufunid + "'" + " and isdel=" + isdel);
		if (infoList != null && infoList.size() > 0) {
			return infoList.size();
		} else {
			return 0;
		}
	}

	/**
	 * 获取通知数量
	 * 
	 * @param notifyTypeEnum
	 * @param soufunid
	 * @return
	 */
	public int countAllNotify(NotifyTypeEnum notifyTypeEnum,String soufunid) {
		// Counts the purpose's rows for the user whatever their isDel value.
		List<ChatNotificationDB> infoList = finalDb.findAllByWhere(ChatNotificationDB.class, "purpose='" + notifyTypeEnum.toString() + "' and soufunid='" + soufunid + "'"+ " ");
		if (infoList != null && infoList.size() > 0) {
			return infoList.size();
		} else {
			return 0;
		}
	}

	/**
	 * 获取装修宝相关三类通知的数量
	 * 
	 * @param soufunid
	 * @param isdel
	 * @return
	 */
	public int countUnreadZxbNotify(String soufunid,int isdel) {
		// Counts rows with the given isdel across all three purposes at once.
		List<ChatNotificationDB> infoList = finalDb.findAllByWhere(ChatNotificationDB.class, "soufunid='" + soufunid + "'"+ " and isdel=" + isdel
				+ " and (purpose='"+NotifyTypeEnum.zxb_secretary.toString()+"' or purpose='"+NotifyTypeEnum.zxb_workAlert.toString()+"' or purpose='"+NotifyTypeEnum.tongzhi.toString()+"')");
		if (infoList != null && infoList.size() > 0) {
			return infoList.size();
		} else {
			return 0;
		}
	}

	public ChatNotificationDB getLatestNotify(String agentID,NotifyTypeEnum notifyTypeEnum) {
		// Skips soft-deleted rows and picks the newest by createTime; null when none exist.
		List<ChatNotificationDB> infoList = finalDb.findAllByWhere(ChatNotificationDB.class, "purpose='" + notifyTypeEnum.toString() + "' and soufunid='" + agentID + "'"
				+ " and isdel=0","createTime desc");
		if (infoList != null && infoList.size() > 0) {
			return infoList.get(0);
		} else {
			return null;
		}
	}

	public ChatNotificationDB getNewestNotify(String agentID,NotifyTypeEnum notifyTypeEnum) {
		// Unlike getLatestNotify, includes soft-deleted rows and picks the highest id.
		List<ChatNotificationDB> infoList = finalDb.findAllByWhere(ChatNotificationDB.class, "purpose='" + notifyTypeEnum.toString() + "' and soufunid='" + agentID + "'","id desc");
		if (infoList != null && infoList.size() > 0) {
			return infoList.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * 逻辑删除，将未删除的通知标记为已删除
	 * 
	 * @param notifyTypeEnum
	 * @param soufunid
	 * @param isdel
	 */
	public void markNotifyDeleted(NotifyTypeEnum notifyTypeEnum,String soufunid,int isdel) {
		// Every live row of the purpose and user is loaded, set to isDel 1 and updated one at a
		// time.
		List<ChatNotificationDB> infoList = finalDb.findAllByWhere(ChatNotificationDB.class, "purpose='" + notifyTypeEnum.toString() + "' and soufunid='" + soufunid + "'" + " and isDel='0'");
		if (infoList != null && infoList.size() > 0) {
			for (int i = 0; i < infoList.size(); i++) {
				ChatNotificationDB info = infoList.get(i);
				info.setIsDel(1);
				finalDb.update(info);
			}
			
		}
	}	
    
	/**
	 * 逻辑删除指定id的通知
	 * 
	 * @param notifyTypeEnum
	 * @param soufunid
	 * @param id
	 */
	public void markNotifyDeletedById(NotifyTypeEnum notifyTypeEnum,String soufunid,int id) {
		// The id must also match purpose and user, so an id from another type or user is left
		// untouched.
		List<ChatNotificationDB> infoList = finalDb.findAllByWhere(ChatNotificationDB.class, "purpose='" + notifyTypeEnum.toString() + "' and soufunid='" + soufunid + "'" + " and id='" + id + "'"+"  and isDel='0' ");
		if (infoList != null && infoList.size() > 0) {
			for (ChatNotificationDB info:infoList) {
				info.setIsDel(1);
				finalDb.update(info);
			}
		}
	}
	
	/**
	 * 删除通知消息
	 * @param infoID
	 */
	public void deleteNotifyById(int infoID) {
		// Removes the row by id alone, whatever its purpose or user.
		finalDb.deleteByWhere(ChatNotificationDB.class, "id = '" + infoID +"'");
	}
	
	/**
	 * 标记消息为已读
	 * @param infoID
	 */
	public void markNotifyOpened(int infoID) {
		// Does nothing when no row has the id; otherwise the first match is marked opened and
		// written back.
		List<ChatNotificationDB> infoList = finalDb.findAllByWhere(ChatNotificationDB.class, "id = '" + infoID +"'");
		if (infoList != null && infoList.size() > 0) {
			ChatNotificationDB tempInfo = infoList.get(0);
			tempInfo.setIsOpen(1);
			finalDb.update(infoList.get(0));
		}
	}
	
}
