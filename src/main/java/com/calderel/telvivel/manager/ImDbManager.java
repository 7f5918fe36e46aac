/*
 * Reads and writes the signed-in IM account's local chat data in SQLite tables for contacts,
 * user-made contact groups, joined chat groups, chat group members and a cache of recent chat
 * partners. Every statement goes through mDBManager.open(). Nearly every query and write binds the
 * username captured at construction, so each account sees only its own rows. The exceptions, which
 * leave the username column unfiltered, are getAll, getgroupavatar, updateQunName, the name-card
 * methods and deleteAllRecentContact. Inserts fill a missing remark from the stored one first, and
 * the member and recent-contact readers make a second pass that copies LogoUrl and remark from
 * matching im_contact rows. Most methods lock on the instance; failures are mostly printed and
 * swallowed, but the bare execSQL updates and deletes let them reach the caller.
 */
package com.calderel.telvivel.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.entity.ImChatGroupMember;
import com.calderel.telvivel.entity.ImContact;
import com.solvivo.telvivel.entity.ImContactGroup;
import com.calderel.telvivel.entity.SolviVoIMTempContact;
import com.calderel.telvivel.utils.TelviVelStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps no rows in memory: each call queries the database again. The synchronized methods lock on
 * this instance only, so two ImDbManager objects do not exclude each other's calls.
 */
public class ImDbManager {
	/**
	 * Recent-contact cache table. imuserName holds the owning account and userName the peer, which
	 * is how getAllImRecentContact and getImRecentContact filter it.
	 */
	public static final String tableSolviVoIMTempContact = "SolviVoIMTempContact"; // 缓存一份聊天用户
	/**
	 * Owning account name, read once from ChatInit at construction and bound as the username
	 * filter in most statements. It is public and never refreshed here, so changing it redirects
	 * later calls. The methods that call ChatInit.getImusername() directly ignore this field.
	 */
	public String username;
	/**
	 * Database helper; open() is called before every statement instead of holding one database
	 * object.
	 */
	private ChatDatabaseManager mDBManager;
	/**
	 * Contact rows. insertContact deletes before inserting, so that path keeps one row per peer
	 * name per account.
	 */
	public final static String tableContact = "im_contact";
	public final static String tableContactGroup = "im_contact_group";// 用户创建的组
	public final static String tableChatGroup = "im_chat_group";// 用户加入的组
	/**
	 * In practice member rows are identified by name, Chat_group_id and username, the triple used
	 * by daleteChatGroupMember and getGroupMemRemark.
	 */
	public final static String tableChatGroupMember = "im_chatgroup_member"; // 用户群成员
	/**
	 * 日志
	 */
	private static final String TAG = "ImDbManager";

	/**
	 * The account name is fixed at this moment. An instance built before ChatInit knows the IM
	 * user keeps whatever getImusername returned then.
	 */
	public ImDbManager(Context context) {
		this.mDBManager = ChatDatabaseManager.getInstance(context);
		this.username = ChatInit.getImusername();// 这个表面的username是imusername
	}

	/**
	 * 插入联系人
	 * 
	 * @param contact
	 */
	public synchronized void insertContact(ImContact contact) {
		// A blank online state is stored as "0" and also written back into the caller's object, as
		// is the remark resolved below.
		if (TelviVelStringUtils.isNullOrEmpty(contact.online))
			contact.online = "0";
		String remarksName = contact.RemarksName;
		// With no remark supplied, the remark already stored for this name is kept. This lookup
		// must run before daleteContact below, which removes that very row. Example: stored remark
		// "Boss", incoming RemarksName null → getRemarkname returns "Boss" → the new row keeps
		// "Boss".
		if (TelviVelStringUtils.isNullOrEmpty(remarksName)) {
			remarksName = getRemarkname(contact.name);
		}
		contact.RemarksName = remarksName;
		// Deleting any old row for the name turns the insert into a replace. A failed delete is
		// only printed, and the insert still runs.
		daleteContact(contact.name);
		try {
			// Twenty placeholders in column order. The username column gets the manager's own
			// username, not contact.username.
			mDBManager
					.open()
					.execSQL(
							"INSERT INTO im_contact(name,nickname,potrait,online,isDelete,Contact_group_id,username,agentid,imusername,usertype,SolvivoId,SolvivoName,LogoUrl,CityName,OrgName,Phone,TrueName,Introduction,RemarksName,isStar) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { contact.name, contact.nickname, contact.potrait,
									contact.online, contact.isdelete, contact.contact_group_id,
									username, contact.agentid, contact.imusername, contact.usertype,
									contact.SolvivoId, contact.SolvivoName, contact.LogoUrl,
									contact.CityName, contact.OrgName, contact.Phone, contact.TrueName,
									contact.Introduction, contact.RemarksName, contact.isStar });
		} catch (Exception e) {
			// The old row is already gone when an insert failure lands here, so after a failure
			// the name has no row at all.
			e.printStackTrace();
		}
	}
	
	/**
	 * 插入临时联系人
	 * 
	 * @param contact
	 */
	public synchronized void insertSolviVoIMTempContact(SolviVoIMTempContact contact) {

		// Plain insert with no delete, so repeated calls for the same userName add more rows;
		// getImRecentContact then returns the last row its cursor yields.
		try {
			mDBManager
					.open()
					.execSQL(
							"INSERT INTO SolviVoIMTempContact(contactGroupName,logoUrl,nickName,remark,userName,imuserName,timeStamp)VALUES(?,?,?,?,?,?,?)",
							new Object[] { contact.contactGroupName, contact.logoUrl, contact.nickName,
									 contact.remark, contact.userName,
									contact.imuserName, contact.timestamp });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 插入联系人组
	 * 
	 * @param contactGroup
	 */
	public synchronized void insertContactGroup(ImContactGroup contactGroup) {
		// No duplicate check, so the same group name can be stored twice. deleteContactGroup then
		// removes all of those rows together.
		try {
			mDBManager
					.open()
					.execSQL("INSERT INTO im_contact_group(name,num_member,username) VALUES(?,?,?)",
							new Object[] { contactGroup.name, contactGroup.num_member, username });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据名称删除联系人组
	 * 
	 * @param name
	 */
	public synchronized void deleteContactGroup(String name) {
		// Removes every group row with this name for the account. Any failure is ignored without
		// even a log line.
		String sql = "DELETE FROM " + tableContactGroup + " WHERE name = ? and username = ?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { name, username });
		} catch (Exception e) {
		}
	}

	/**
	 * 插入聊天群
	 * 
	 * @param chatgroup
	 */
	public synchronized void insertChatGroup(ImChatGroup chatgroup) {
		try {
			// grouphost_agentid is stored in the group_manager column, and the group readers map
			// that column back to grouphost_agentid. No existing row for the serverid is removed
			// first.
			mDBManager
					.open()
					.execSQL(
							"INSERT INTO im_chat_group(name,potrait,description,Count,serverid,num_member,username,group_manager,notifyState,role) VALUES(?,?,?,?,?,?,?,?,?,?)",
							new Object[] { chatgroup.name, chatgroup.potrait, chatgroup.description,
									chatgroup.count, chatgroup.serverid, chatgroup.num_member,
									username, chatgroup.grouphost_agentid, chatgroup.notifyState,
									chatgroup.role });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入群成员
	 * 
	 * @param chatgroupMember
	 */
	public synchronized void insertChatGroupMember(ImChatGroupMember chatgroupMember) {
		String remarksName = chatgroupMember.RemarksName;
		// A missing remark falls back to the one on this member's existing row in the same group
		// (getGroupMemRemark), not to the contact table.
		if (TelviVelStringUtils.isNullOrEmpty(remarksName)) {
			remarksName = getGroupMemRemark(chatgroupMember);
		}
		chatgroupMember.RemarksName = remarksName;
		try {
			// Unlike insertChatGroupMember_ZX, this does not delete an existing row first, so
			// inserting a member already present leaves two rows for the same name and group.
			// Thirty columns and thirty placeholders: Chat_group_id comes from the member object,
			// and username comes from the manager.
			mDBManager
					.open()
					.execSQL("INSERT INTO im_chatgroup_member(Contact_id,Chat_group_id,name,nickname,"
							+ "online,company,tel,district,comarea,city,Chat_group_name,Chat_group_name_card,Chat_group_potrait,"
							+ "username,joinTime,jobskill,interest,motto,imusername,usertype,SolvivoId,SolvivoName,LogoUrl,CityName,OrgName,Phone,TrueName,Introduction,RemarksName,role)"
							+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { chatgroupMember.contact_id,
									chatgroupMember.chat_group_id, chatgroupMember.name,
									chatgroupMember.nickname, chatgroupMember.online,
									chatgroupMember.company, chatgroupMember.tel,
									chatgroupMember.district, chatgroupMember.comarea,
									chatgroupMember.city, chatgroupMember.chat_group_name,
									chatgroupMember.chat_group_name_card,
									chatgroupMember.chat_group_potrait, username,
									chatgroupMember.joinTime, chatgroupMember.jobskill,
									chatgroupMember.interest, chatgroupMember.motto,
									chatgroupMember.imusername, chatgroupMember.usertype,
									chatgroupMember.SolvivoId, chatgroupMember.SolvivoName,
									chatgroupMember.LogoUrl, chatgroupMember.CityName,
									chatgroupMember.OrgName, chatgroupMember.Phone,
									chatgroupMember.TrueName, chatgroupMember.Introduction,
									chatgroupMember.RemarksName, chatgroupMember.role });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A contact's fetched details, written to its rows in the group member table (the member
	 * fields a contact has; see updateGroupMember(ImChatGroupMember)).
	 */
	public synchronized void updateGroupMember(ImContact contact) {
		ImChatGroupMember member = new ImChatGroupMember();
		member.name = contact.name;
		member.nickname = contact.nickname;
		member.online = contact.online;
		member.company = contact.company;
		member.tel = contact.tel;
		member.district = contact.district;
		member.comarea = contact.comarea;
		member.city = contact.city;
		member.jobskill = contact.jobskill;
		member.interest = contact.interest;
		member.motto = contact.motto;
		member.imusername = contact.imusername;
		member.usertype = contact.usertype;
		member.SolvivoId = contact.SolvivoId;
		member.SolvivoName = contact.SolvivoName;
		member.LogoUrl = contact.LogoUrl;
		member.CityName = contact.CityName;
		member.OrgName = contact.OrgName;
		member.Phone = contact.Phone;
		member.TrueName = contact.TrueName;
		member.Introduction = contact.Introduction;
		member.RemarksName = contact.RemarksName;
		// The member overload also fills a blank RemarksName from the contact table before it
		// builds the update.
		updateGroupMember(member);
	}

	/**
	 * 更新群成员
	 * 
	 * @param contact
	 */
	public synchronized void updateGroupMember(ImChatGroupMember contact) {
		String remarksName = contact.RemarksName;
		// A blank remark falls back to the contact table's RemarksName for the same name. If there
		// is none, it stays null and that column is left untouched below.
		if (TelviVelStringUtils.isNullOrEmpty(remarksName)) {
			remarksName = getRemarkname(contact.name);
		}
		contact.RemarksName = remarksName;

		try {
			ContentValues values = new ContentValues();
			// Each column is written only when its value is non-null, so a partly filled object
			// changes only the columns it carries. An empty string is non-null and does overwrite.
			if (contact.nickname != null) {
				values.put("nickname", contact.nickname);
			}
			if (contact.chat_group_name_card != null) {
				values.put("Chat_group_name_card", contact.chat_group_name_card);
			}
			if (contact.chat_group_potrait != null) {
				values.put("Chat_group_potrait", contact.chat_group_potrait);
			}
			if (contact.imusername != null) {
				values.put("imusername", contact.imusername);
			}
			if (contact.usertype != null) {
				values.put("usertype", contact.usertype);
			}
			if (contact.SolvivoId != null) {
				values.put("SolvivoId", contact.SolvivoId);
			}
			if (contact.SolvivoName != null) {
				values.put("SolvivoName", contact.SolvivoName);
			}
			if (contact.LogoUrl != null) {
				values.put("LogoUrl", contact.LogoUrl);
			}
			if (contact.CityName != null) {
				values.put("CityName", contact.CityName);
			}
			if (contact.OrgName != null) {
				values.put("OrgName", contact.OrgName);
			}
			if (contact.Phone != null) {
				values.put("Phone", contact.Phone);
			}
			if (contact.TrueName != null) {
				values.put("TrueName", contact.TrueName);
			}
			if (contact.Introduction != null) {
				values.put("Introduction", contact.Introduction);
			}
			if (contact.RemarksName != null) {
				values.put("RemarksName", contact.RemarksName);
			}
			if (contact.role != null) {
				values.put("role", contact.role);
			}
			// The update is skipped when nothing is set, because SQLiteDatabase.update rejects
			// empty ContentValues. A member of one group (its card name and role are that group's)
			// changes that group's row; a person's details (no group) change every group row of
			// that member.
			if (values.size() > 0 && contact.chat_group_id != null)
				mDBManager.open().update(tableChatGroupMember, values, "name = ? and username = ? and Chat_group_id = ?",
						new String[] { contact.name, username, contact.chat_group_id });
			else if (values.size() > 0)
				mDBManager.open().update(tableChatGroupMember, values,
						"name = ? and username = ?", new String[] { contact.name, username });
		} catch (Exception e) {
			// Errors are printed and ignored. An update that matches no row is not an error; it
			// simply changes nothing.
			e.printStackTrace();
		}
	}

	/**
	 * 获取好友联系人列表
	 * 
	 * @return
	 */
	public synchronized List<ImContact> getListContact() {
		List<ImContact> list = new ArrayList<ImContact>();
		Cursor cursor = null;
		// Friend list: only rows in the '我的好友' group whose isDelete is '1', newest _id first.
		String sqlonline = "select * from " + tableContact + " where username=?"
				+ " and Contact_group_id='我的好友' and isDelete='1' order by _id desc ";
		try {
			cursor = mDBManager.open().rawQuery(sqlonline, new String[] { username });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImContact contact = new ImContact();
					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					// Rows with a null or empty name are dropped before any other column is read.
					if (TelviVelStringUtils.isNullOrEmpty(contact.name))
						continue;
					contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					contact.online = cursor.getString(cursor.getColumnIndex("online"));
					contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					contact.contact_group_id = cursor.getString(cursor
							.getColumnIndex("Contact_group_id"));
					contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					contact.username = cursor.getString(cursor.getColumnIndex("username"));
					contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
					contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
					contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
					contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
					contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
					contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
					contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
					contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
					contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					contact.isStar = cursor.getString(cursor.getColumnIndex("isStar"));
					list.add(contact);
				}
			}
		} catch (Exception e) {
			// After an error, the rows gathered so far are still returned; the list is never null.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 获取黑名单联系人列表
	 * 
	 * @return
	 */
	public synchronized List<ImContact> getListBlackContact() {
		List<ImContact> list = new ArrayList<ImContact>();
		Cursor cursor = null;
		// Same row mapping as getListContact, but for the '黑名单' group. Errors here are swallowed
		// without a log and yield whatever was read before the failure.
		String sqlonline = "select * from " + tableContact + " where username=?"
				+ " and Contact_group_id='黑名单'and isDelete='1' order by _id desc ";
		try {
			cursor = mDBManager.open().rawQuery(sqlonline, new String[] { username });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImContact contact = new ImContact();
					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					if (TelviVelStringUtils.isNullOrEmpty(contact.name))
						continue;
					contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					contact.online = cursor.getString(cursor.getColumnIndex("online"));
					contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					contact.contact_group_id = cursor.getString(cursor
							.getColumnIndex("Contact_group_id"));
					contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					contact.username = cursor.getString(cursor.getColumnIndex("username"));
					contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
					contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
					contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
					contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
					contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
					contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
					contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
					contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
					contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					contact.isStar = cursor.getString(cursor.getColumnIndex("isStar"));
					list.add(contact);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取客服联系人列表
	 * 
	 * @return
	 */
	public synchronized HashMap<String, ImContact> getListKefuContact() {
		HashMap<String, ImContact> mapList = new HashMap<String, ImContact>();
		Cursor cursor = null;
		// Contacts in the '客服' group whose isDelete is '1', returned as a map keyed by name.
		String sqlonline = "select * from " + tableContact + " where username=?"
				+ " and Contact_group_id='客服'and isDelete='1' order by _id desc ";
		try {
			cursor = mDBManager.open().rawQuery(sqlonline, new String[] { username });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImContact contact = new ImContact();
					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					if (TelviVelStringUtils.isNullOrEmpty(contact.name))
						continue;
					contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					contact.online = cursor.getString(cursor.getColumnIndex("online"));
					contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					contact.contact_group_id = cursor.getString(cursor
							.getColumnIndex("Contact_group_id"));
					contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					contact.username = cursor.getString(cursor.getColumnIndex("username"));
					contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
					contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
					contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
					contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
					contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
					contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
					contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
					contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
					contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					contact.isStar = cursor.getString(cursor.getColumnIndex("isStar"));
					// Rows arrive newest _id first and put overwrites, so for a repeated name the
					// oldest row wins. Example: rows with _id 9 and _id 4, both named "k", leave
					// the _id 4 row in the map.
					mapList.put(contact.name, contact);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mapList;
	}

	/**
	 * 更新客服信息
	 * 
	 * @param contact
	 */
	public synchronized void updateKefuInfo(ImContact contact) {
		// Updates only the '客服' row for this name. It reads the account from ChatInit on each call
		// rather than from the username field, and SQL errors reach the caller.
		String sql = "update " + tableContact
				+ " set imusername = ?,nickname = ?,potrait = ?,LogoUrl = ? where name = ? and username = ? and Contact_group_id = ?";
		mDBManager.open().execSQL(
				sql,
				new Object[] { contact.imusername, contact.nickname, contact.potrait,
						contact.LogoUrl, contact.name, ChatInit.getImusername(), "客服" });
	}

	/**
	 * 获取所有的联系人列表
	 * 
	 * @return
	 */
	public HashMap<String, ImContact> getMapContent() {
		HashMap<String, ImContact> map = new HashMap<String, ImContact>();
		Cursor cursor = null;
		// Every contact row of the account, whatever its group or isDelete value, keyed by name.
		// There is no ORDER BY, so which of two same-named rows survives depends on SQLite's row
		// order. This method is not synchronized.
		String sql = "select * from " + tableContact + " where  username=?";
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { username });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImContact contact = new ImContact();
					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					contact.online = cursor.getString(cursor.getColumnIndex("online"));
					contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					contact.contact_group_id = cursor.getString(cursor
							.getColumnIndex("Contact_group_id"));
					contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					contact.username = cursor.getString(cursor.getColumnIndex("username"));
					contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
					contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
					contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
					contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
					contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
					contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
					contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
					contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
					contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					contact.isStar = cursor.getString(cursor.getColumnIndex("isStar"));
					map.put(contact.name, contact);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	/**
	 *  更新联系人表中的备注、分组、在线、删除和标星字段
	 * @param contact
	 */
	public synchronized void updateContactInfoNew(ImContact contact) {
		// Overwrites six columns with the object's values, nulls included, on every row of this
		// name for the current ChatInit account. Errors reach the caller.
		String sql = "update "+tableContact+" set RemarksName = ?,imusername = ?,Contact_group_id = ?,online = ?,isDelete = ?,isStar = ?  where name = ? and username = ?";
		mDBManager.open().execSQL(sql, new Object[]{contact.RemarksName,contact.imusername,contact.contact_group_id,contact.online,contact.isdelete,contact.isStar,contact.name,ChatInit.getImusername()});
	}
	
	
	/**
	 * 模糊匹配 通讯录
	 * 
	 * @param search
	 * @return
	 */
	public synchronized List<ImContact> searchImcontact(String search) {
		List<ImContact> contacts = new ArrayList<ImContact>();
		Cursor cursor = null;
		// Wrapped for a substring LIKE match. A null search becomes "%null%" by Java string
		// concatenation, and any % or _ typed by the user acts as a wildcard.
		String like = "%" + search + "%";
		// The five LIKE alternatives are parenthesised, so the account, isDelete and friend-group
		// filters apply to all of them. The argument array below must keep this order: username,
		// then five copies of the pattern.
		String sql = "select * from " + tableContact
				+ " where  username=? and (name like ?"
				+ " or RemarksName like ?"
				+ " or nickname like ?"
				+ " or  SolvivoName like ?"
				+ " or TrueName like ?) "
				+ " and isDelete=1 and Contact_group_id='我的好友'";
		// Only the SQL text with its placeholders is logged, never the bound search text.
		Log.d("sql", sql);
		try {
			 cursor = mDBManager.open().rawQuery(sql, new String[] { username, like, like, like, like, like });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImContact contact = new ImContact();
					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					try {
						// The account's own contact row is left out. A null name throws inside
						// equals; that is caught, and the row is then kept.
						if(contact.name.equals(username)){
							continue;
						}
					} catch (Exception e) {
					}
					contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					contact.online = cursor.getString(cursor.getColumnIndex("online"));
					contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					contact.contact_group_id = cursor.getString(cursor
							.getColumnIndex("Contact_group_id"));
					contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					contact.username = cursor.getString(cursor.getColumnIndex("username"));
					contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
					contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
					contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
					contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
					contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
					contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
					contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
					contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
					contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					contact.isStar = cursor.getString(cursor.getColumnIndex("isStar"));
					contacts.add(contact);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contacts;
	}

	/**
	 * 获取我的联系人组列表
	 * 
	 * @return
	 */
	public synchronized List<ImContactGroup> getListContactGroup() {
		List<ImContactGroup> list = null;
		Cursor cursor = null;
		// Groups come back in insertion order (_id ascending). The list is created inside the try,
		// so a failed query still returns it, empty or partly filled.
		String sql = "select * from " + tableContactGroup + " where username=?"
				+ " order by _id asc";
		try {
			list = new ArrayList<ImContactGroup>();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImContactGroup contactgroup = new ImContactGroup();
					contactgroup._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contactgroup.name = cursor.getString(cursor.getColumnIndex("name"));
					contactgroup.num_member = cursor.getString(cursor.getColumnIndex("num_member"));
					list.add(contactgroup);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取聊天群集合
	 * 
	 * @return
	 */
	public synchronized HashMap<String, ImChatGroup> getMapChatGroup() {
		HashMap<String, ImChatGroup> map = new HashMap<String, ImChatGroup>();
		Cursor cursor = null;
		// Keyed by serverid in _id ascending order, so a later row with the same serverid replaces
		// an earlier one. _id is not copied into the objects.
		String sql = "select * from " + tableChatGroup + " where username=?"
				+ " order by _id asc";
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { username });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImChatGroup chatgroup = new ImChatGroup();
					chatgroup.name = cursor.getString(cursor.getColumnIndex("name"));
					chatgroup.serverid = cursor.getString(cursor.getColumnIndex("serverid"));
					chatgroup.notifyState = cursor.getString(cursor.getColumnIndex("notifyState"));
					chatgroup.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					chatgroup.description = cursor.getString(cursor.getColumnIndex("description"));
					chatgroup.count = cursor.getString(cursor.getColumnIndex("Count"));
					chatgroup.num_member = cursor.getString(cursor.getColumnIndex("num_member"));
					chatgroup.grouphost_agentid = cursor.getString(cursor
							.getColumnIndex("group_manager"));
					chatgroup.notifyState = cursor.getString(cursor.getColumnIndex("notifyState"));
					chatgroup.role = cursor.getString(cursor.getColumnIndex("role"));
					map.put(chatgroup.serverid, chatgroup);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	/**
	 * 获取好友和黑名单联系人集合
	 * 
	 * @return
	 */
	public HashMap<String, ImContact> getMapFriendAndBlackContact() {
		HashMap<String, ImContact> map = new HashMap<String, ImContact>();
		Cursor cursor = null;
		// Rows from both the '黑名单' and '我的好友' groups with isDelete '1', keyed by name. With _id
		// descending, the oldest of several same-named rows ends up in the map. This method is not
		// synchronized.
		String sql = "select * from " + tableContact
				+ " where  username=?"
				+ " and (Contact_group_id='黑名单'or Contact_group_id='我的好友')"
				+ " and isDelete='1' order by _id desc";
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { username });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImContact contact = new ImContact();
					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					contact.online = cursor.getString(cursor.getColumnIndex("online"));
					contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					contact.contact_group_id = cursor.getString(cursor
							.getColumnIndex("Contact_group_id"));
					contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					contact.username = cursor.getString(cursor.getColumnIndex("username"));
					contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
					contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
					contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
					contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
					contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
					contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
					contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
					contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
					contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					contact.isStar = cursor.getString(cursor.getColumnIndex("isStar"));
					map.put(contact.name, contact);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	/**
	 * 获取聊天群列表
	 * 
	 * @return
	 */
	public synchronized List<ImChatGroup> getListChatGroup() {
		List<ImChatGroup> list = new ArrayList<ImChatGroup>();
		Cursor cursor = null;
		// Same columns as getMapChatGroup plus _id, but returned as an ordered list, so rows
		// sharing a serverid all appear.
		String sql = "select * from " + tableChatGroup + " where username=?"
				+ " order by _id asc";
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { username });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImChatGroup chatgroup = new ImChatGroup();
					chatgroup._id = cursor.getInt(cursor.getColumnIndex("_id"));
					chatgroup.name = cursor.getString(cursor.getColumnIndex("name"));
					chatgroup.num_member = cursor.getString(cursor.getColumnIndex("num_member"));
					chatgroup.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					chatgroup.description = cursor.getString(cursor.getColumnIndex("description"));
					chatgroup.serverid = cursor.getString(cursor.getColumnIndex("serverid"));
					chatgroup.count = cursor.getString(cursor.getColumnIndex("Count"));
					chatgroup.grouphost_agentid = cursor.getString(cursor
							.getColumnIndex("group_manager"));
					chatgroup.notifyState = cursor.getString(cursor.getColumnIndex("notifyState"));
					chatgroup.role = cursor.getString(cursor.getColumnIndex("role"));
					list.add(chatgroup);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取群消息
	 * 
	 * @param serverid
	 * @return
	 */
	public synchronized ImChatGroup getChatGroupByID(String serverid) {
		ImChatGroup chatgroup = null;
		Cursor cursor = null;
		// Returns null when the account has no group with this serverid. With several matching
		// rows, the loop keeps the last one read, which is the highest _id.
		String sql = "select * from " + tableChatGroup + " where username=?"
				+ " and serverid=? order by _id asc";
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, serverid });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImChatGroup group = new ImChatGroup();
					group._id = cursor.getInt(cursor.getColumnIndex("_id"));
					group.name = cursor.getString(cursor.getColumnIndex("name"));
					group.num_member = cursor.getString(cursor.getColumnIndex("num_member"));
					group.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					group.description = cursor.getString(cursor.getColumnIndex("description"));
					group.serverid = cursor.getString(cursor.getColumnIndex("serverid"));
					group.count = cursor.getString(cursor.getColumnIndex("Count"));
					group.grouphost_agentid = cursor.getString(cursor
							.getColumnIndex("group_manager"));
					group.notifyState = cursor.getString(cursor.getColumnIndex("notifyState"));
					group.role = cursor.getString(cursor.getColumnIndex("role"));
					chatgroup = group;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Also null when the query fails, because that exception is swallowed silently.
		return chatgroup;
	}

	/**
	 * 模糊搜索群成员
	 * 
	 * @return
	 */
	public synchronized List<ImChatGroupMember> searchChatGroupMembers(String chat_group_id,
			String search) {
		List<ImChatGroupMember> list = new ArrayList<ImChatGroupMember>();
		Cursor cursor = null;
		String cor = "";
		// Without search text the statement has two placeholders and args keeps two values. With
		// text, cor adds five LIKE placeholders and args grows to seven, matched in the same
		// order.
		String[] args = new String[] { username, chat_group_id };
		if (!TelviVelStringUtils.isNullOrEmpty(search)) {
			String like = "%" + search + "%";
			cor = " and (name like ?"
					+ " or RemarksName like ?"
					+ " or nickname like ?"
					+ " or  SolvivoName like ?"
					+ " or TrueName like ?) ";
			args = new String[] { username, chat_group_id, like, like, like, like, like };
		}
		// The filter is written chat_group_id here and Chat_group_id in other statements. SQLite
		// column names ignore case, so both refer to the same column.
		String sql = "select * from " + tableChatGroupMember + " where username=?"
				+ " and chat_group_id=?" + cor + " order by _id asc ";
		try {
			cursor = mDBManager.open().rawQuery(sql, args);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImChatGroupMember member = new ImChatGroupMember();
					member._id = cursor.getInt(cursor.getColumnIndex("_id"));
					member.name = cursor.getString(cursor.getColumnIndex("name"));
					member.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					member.contact_id = cursor.getString(cursor.getColumnIndex("Contact_id"));
					member.chat_group_id = cursor.getString(cursor.getColumnIndex("Chat_group_id"));
					member.chat_group_name = cursor.getString(cursor
							.getColumnIndex("Chat_group_name"));
					member.chat_group_name_card = cursor.getString(cursor
							.getColumnIndex("Chat_group_name_card"));
					member.chat_group_potrait = cursor.getString(cursor
							.getColumnIndex("Chat_group_potrait"));
					member.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					member.online = cursor.getString(cursor.getColumnIndex("online"));
					member.company = cursor.getString(cursor.getColumnIndex("company"));
					member.tel = cursor.getString(cursor.getColumnIndex("tel"));
					member.district = cursor.getString(cursor.getColumnIndex("district"));
					member.comarea = cursor.getString(cursor.getColumnIndex("comarea"));
					member.city = cursor.getString(cursor.getColumnIndex("city"));
					member.jobskill = cursor.getString(cursor.getColumnIndex("jobskill"));
					member.interest = cursor.getString(cursor.getColumnIndex("interest"));
					member.motto = cursor.getString(cursor.getColumnIndex("motto"));
					member.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					member.username = cursor.getString(cursor.getColumnIndex("username"));
					member.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
					member.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
					member.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
					member.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					member.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
					member.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
					member.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
					member.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
					member.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
					member.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					member.role = cursor.getString(cursor.getColumnIndex("role"));
					list.add(member);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		//根据imusername从im_contact表查询头像
		String sql_query = "select LogoUrl,RemarksName from im_contact where im_contact.imusername=? and im_contact.username = ?";
		Cursor cursor1 = null;
		try {
			for(ImChatGroupMember temp : list){
				// Each member's name is matched against im_contact.imusername. A match overwrites
				// LogoUrl and RemarksName even with nulls, and no match leaves the member's own
				// values. One try covers the whole loop, so an error stops the lookup for every
				// remaining member.
				cursor1 = mDBManager.open().rawQuery(sql_query, new String[] { temp.name, username });
				if (cursor1 != null) {
					while (cursor1.moveToNext()) {
						temp.LogoUrl = cursor1.getString(cursor1.getColumnIndex("LogoUrl"));
						temp.RemarksName = cursor1.getString(cursor1.getColumnIndex("RemarksName"));
					}
					cursor1.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor1 != null) {
				cursor1.close();
			}
		}

		return list;
	}

	/**
	 * 获取群成员（群主在前，最多取count个）
	 * 
	 */
	public synchronized List<ImChatGroupMember> getListChatGroupMember(String chat_group_id,
			int count) {
		List<ImChatGroupMember> list = new ArrayList<ImChatGroupMember>();

		Cursor cursor_host = null;
		// First query: at most one host row (role '1'), the lowest _id, placed at the front of the
		// list.
		String sql_host = "select * from " + tableChatGroupMember + " where username=?"
				+ " and chat_group_id=? and role='1'"
				+ " order by _id asc limit 1" + " offset 0";
		try {
			cursor_host = mDBManager.open().rawQuery(sql_host, new String[] { username, chat_group_id });
			if (cursor_host != null) {
				while (cursor_host.moveToNext()) {
					list.add(getMemberInfo(cursor_host));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor_host != null) {
				cursor_host.close();
			}
		}

		Cursor cursor = null;
		int offset = 0;
		// Second query adds up to count - 1 non-host members, so the total stays at count: count
		// 10 gives one host plus up to 9 others. Count 1 gives limit 0, so only the host is
		// returned. Count 0 gives limit -1, which SQLite reads as no limit. With no host row, the
		// list holds at most count - 1 members. Rows whose role is NULL match neither role='1' nor
		// role!='1', so they are not returned.
		String sql = "select * from " + tableChatGroupMember + " where username=?"
				+ " and chat_group_id=? and role!='1'"
				+ " order by _id asc limit " + (count - 1) + " offset " + offset;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, chat_group_id });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(getMemberInfo(cursor));
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// 头像和备注从im_contact表中获取
		String sql_query = "select LogoUrl,RemarksName from im_contact where im_contact.imusername=? and im_contact.username = ?";
		Cursor cursor1 = null;
		// Unlike searchChatGroupMembers, each lookup has its own try. A failing member is skipped,
		// and the rest still get LogoUrl and RemarksName from im_contact.
		for(ImChatGroupMember temp : list){
			try {
				cursor1 = mDBManager.open().rawQuery(sql_query, new String[] { temp.name, username });
				if (cursor1 != null) {
					while (cursor1.moveToNext()) {
						temp.LogoUrl = cursor1.getString(cursor1.getColumnIndex("LogoUrl"));
						temp.RemarksName = cursor1.getString(cursor1.getColumnIndex("RemarksName"));
					}
					cursor1.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (cursor1 != null) {
			cursor1.close();
		}
		return list;
	}
	
	/**
	 * Maps the current cursor row to a member. The caller must already have moved the cursor onto
	 * a row of a select * on the member table; this method neither advances nor closes the cursor.
	 */
	private ImChatGroupMember getMemberInfo(Cursor cursor){
		ImChatGroupMember member = new ImChatGroupMember();
		member._id = cursor.getInt(cursor.getColumnIndex("_id"));
		member.name = cursor.getString(cursor.getColumnIndex("name"));
		member.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
		member.contact_id = cursor.getString(cursor.getColumnIndex("Contact_id"));
		member.chat_group_id = cursor.getString(cursor.getColumnIndex("Chat_group_id"));
		member.chat_group_name = cursor.getString(cursor.getColumnIndex("Chat_group_name"));
		member.chat_group_name_card = cursor.getString(cursor.getColumnIndex("Chat_group_name_card"));
		member.chat_group_potrait = cursor.getString(cursor.getColumnIndex("Chat_group_potrait"));
		member.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
		member.online = cursor.getString(cursor.getColumnIndex("online"));
		member.company = cursor.getString(cursor.getColumnIndex("company"));
		member.tel = cursor.getString(cursor.getColumnIndex("tel"));
		member.district = cursor.getString(cursor.getColumnIndex("district"));
		member.comarea = cursor.getString(cursor.getColumnIndex("comarea"));
		member.city = cursor.getString(cursor.getColumnIndex("city"));
		member.jobskill = cursor.getString(cursor.getColumnIndex("jobskill"));
		member.interest = cursor.getString(cursor.getColumnIndex("interest"));
		member.motto = cursor.getString(cursor.getColumnIndex("motto"));
		member.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
		member.username = cursor.getString(cursor.getColumnIndex("username"));
		member.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
		member.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
		member.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
		member.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
		member.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
		member.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
		member.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
		member.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
		member.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
		member.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
		member.role = cursor.getString(cursor.getColumnIndex("role"));
		return member;
	}

	/**
	 * 获取我的群成员信息
	 * 
	 * @return
	 */
	public synchronized ImChatGroupMember getChatGroupNameCard(String chat_group_id) {
		Cursor cursor = null;
		// Finds the account's own member row by using username as the name filter; the username
		// column itself is not filtered.
		String sql = "select * from " + tableChatGroupMember + " where name=? and Chat_group_id=? order by _id asc";
		// A blank member object, not null, is returned when the account has no row in the group or
		// when the query fails. With several rows, the last one read fills the object.
		ImChatGroupMember member = new ImChatGroupMember();
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, chat_group_id });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					member._id = cursor.getInt(cursor.getColumnIndex("_id"));
					member.name = cursor.getString(cursor.getColumnIndex("name"));
					member.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					member.contact_id = cursor.getString(cursor.getColumnIndex("Contact_id"));
					member.chat_group_id = cursor.getString(cursor.getColumnIndex("Chat_group_id"));
					member.chat_group_name = cursor.getString(cursor
							.getColumnIndex("Chat_group_name"));
					member.chat_group_name_card = cursor.getString(cursor
							.getColumnIndex("Chat_group_name_card"));
					member.chat_group_potrait = cursor.getString(cursor
							.getColumnIndex("Chat_group_potrait"));
					member.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					member.online = cursor.getString(cursor.getColumnIndex("online"));
					member.company = cursor.getString(cursor.getColumnIndex("company"));
					member.tel = cursor.getString(cursor.getColumnIndex("tel"));
					member.district = cursor.getString(cursor.getColumnIndex("district"));
					member.comarea = cursor.getString(cursor.getColumnIndex("comarea"));
					member.city = cursor.getString(cursor.getColumnIndex("city"));
					member.jobskill = cursor.getString(cursor.getColumnIndex("jobskill"));
					member.interest = cursor.getString(cursor.getColumnIndex("interest"));
					member.motto = cursor.getString(cursor.getColumnIndex("motto"));
					member.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					member.username = cursor.getString(cursor.getColumnIndex("username"));
					member.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
					member.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
					member.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
					member.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					member.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
					member.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
					member.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
					member.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
					member.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
					member.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					member.role = cursor.getString(cursor.getColumnIndex("role"));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return member;
	}
	
	/**
	 * 获取我的群名片
	 * 
	 * @return
	 */
	public String getGroupNameCard(String chat_group_id) {
		Cursor cursor = null;
		// Not synchronized. Returns null when there is no row or on error; otherwise it returns
		// the card of the last row read.
		String sql = "select * from " + tableChatGroupMember + " where name=? and Chat_group_id=? order by _id asc";
		String cardname = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, chat_group_id });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					cardname = cursor.getString(cursor.getColumnIndex("Chat_group_name_card"));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cardname;
	}


	/**
	 * 更新我的群名片
	 * 
	 * @param member
	 */
	public synchronized void updateGroupNameCard(ImChatGroupMember member) {
		// Sets the card on the account's own row (name = username) in the group. It does not
		// filter by the username column, and errors reach the caller.
		String sql = "update " + tableChatGroupMember
				+ " set Chat_group_name_card = ? where Chat_group_id = ? and name = ?";
		mDBManager.open().execSQL(sql,
				new Object[] { member.chat_group_name_card, member.chat_group_id, username });
	}

	/**
	 * 更新群成员群名片
	 * 
	 * @param member
	 */
	public synchronized void updateOthersGroupNameCard(ImChatGroupMember member) {
		// Same statement as updateGroupNameCard, but for member.name, so any member's card in that
		// group can be changed.
		String sql = "update " + tableChatGroupMember
				+ " set Chat_group_name_card = ? where Chat_group_id = ? and name = ?";
		mDBManager.open().execSQL(sql,
				new Object[] { member.chat_group_name_card, member.chat_group_id, member.name });
	}

	/**
	 * 获取群成员(除去自己)
	 * 
	 * @return
	 */
	public synchronized List<ImChatGroupMember> getListChatGroupMember_removeMyself(
			String chat_group_id) {
		List<ImChatGroupMember> list = null;
		Cursor cursor = null;
		// Lists every member of the group except the account itself. username is bound twice: once
		// for the account column and once for the name != exclusion.
		String sql = "select * from " + tableChatGroupMember + " where username=?"
				+ " and name!=? and chat_group_id=?"
				+ " order by _id asc";
		try {
			list = new ArrayList<ImChatGroupMember>();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, username, chat_group_id });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImChatGroupMember member = new ImChatGroupMember();
					member._id = cursor.getInt(cursor.getColumnIndex("_id"));
					member.name = cursor.getString(cursor.getColumnIndex("name"));
					member.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					member.contact_id = cursor.getString(cursor.getColumnIndex("Contact_id"));
					member.chat_group_id = cursor.getString(cursor.getColumnIndex("Chat_group_id"));
					member.chat_group_name = cursor.getString(cursor
							.getColumnIndex("Chat_group_name"));
					member.chat_group_potrait = cursor.getString(cursor
							.getColumnIndex("Chat_group_potrait"));
					member.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					member.online = cursor.getString(cursor.getColumnIndex("online"));
					member.company = cursor.getString(cursor.getColumnIndex("company"));
					member.tel = cursor.getString(cursor.getColumnIndex("tel"));
					member.district = cursor.getString(cursor.getColumnIndex("district"));
					member.comarea = cursor.getString(cursor.getColumnIndex("comarea"));
					member.city = cursor.getString(cursor.getColumnIndex("city"));
					member.jobskill = cursor.getString(cursor.getColumnIndex("jobskill"));
					member.interest = cursor.getString(cursor.getColumnIndex("interest"));
					member.motto = cursor.getString(cursor.getColumnIndex("motto"));
					member.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					member.username = cursor.getString(cursor.getColumnIndex("username"));
					member.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
					member.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
					member.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
					member.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					member.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
					member.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
					member.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
					member.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
					member.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
					member.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					member.role = cursor.getString(cursor.getColumnIndex("role"));
					list.add(member);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取群成员集合
	 * 
	 * @return
	 */
	public HashMap<String, ImChatGroupMember> getMapChatgroupMember(String chat_group_id) {
		HashMap<String, ImChatGroupMember> map = new HashMap<String, ImChatGroupMember>();
		Cursor cursor = null;
		// Keyed by name in _id order, so a later duplicate replaces an earlier one. This method is
		// not synchronized.
		String sql = "select * from " + tableChatGroupMember + " where username=?"
				+ " and chat_group_id=? order by _id asc";
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, chat_group_id });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImChatGroupMember member = new ImChatGroupMember();
					member._id = cursor.getInt(cursor.getColumnIndex("_id"));
					member.name = cursor.getString(cursor.getColumnIndex("name"));
					member.contact_id = cursor.getString(cursor.getColumnIndex("Contact_id"));
					member.chat_group_id = cursor.getString(cursor.getColumnIndex("Chat_group_id"));
					member.chat_group_name = cursor.getString(cursor
							.getColumnIndex("Chat_group_name"));
					member.chat_group_name_card = cursor.getString(cursor
							.getColumnIndex("Chat_group_name_card"));
					member.chat_group_potrait = cursor.getString(cursor
							.getColumnIndex("Chat_group_potrait"));
					member.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					member.jobskill = cursor.getString(cursor.getColumnIndex("jobskill"));
					member.interest = cursor.getString(cursor.getColumnIndex("interest"));
					member.motto = cursor.getString(cursor.getColumnIndex("motto"));
					member.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					member.username = cursor.getString(cursor.getColumnIndex("username"));
					member.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
					member.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
					member.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
					member.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					member.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
					member.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
					member.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
					member.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
					member.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
					member.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					member.role = cursor.getString(cursor.getColumnIndex("role"));
					map.put(member.name, member);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	/**
	 * 获取群头像
	 */
	public synchronized String getgroupavatar(String id) {
		String avatar = "";
		// Returns "" when no group row has this id. There is no account filter, so the last
		// matching row of any account wins. A query error is not caught here.
		String sql = "select potrait from " + tableChatGroup + " where serverid =?";
		Cursor cursor = mDBManager.open().rawQuery(sql, new String[] { id });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				avatar = cursor.getString(cursor.getColumnIndex("potrait"));
			}
			cursor.close();
		}
		return avatar;
	}

	/**
	 * 获取头像地址
	 * 
	 * @param chat
	 * @return
	 */
	public synchronized String getphotourlforchat(TelviVel chat) {
		String avatar = "";
		Cursor cursor = null;

		// Avatar for the chat's tousername, in priority order: the member row's
		// Chat_group_potrait, then its LogoUrl. Each member row read replaces the result, so the
		// last row decides.
		String sql_chatgroup_member = "select chat_group_potrait,LogoUrl from "
				+ ImDbManager.tableChatGroupMember + " where username=?"
				+ " and name=?";
		try {
			cursor = mDBManager.open().rawQuery(sql_chatgroup_member,
					new String[] { username, chat.tousername });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					avatar = cursor.getString(cursor.getColumnIndex("Chat_group_potrait"));
					if (avatar == null || "".equals(avatar)) {
						avatar = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Only when the member pass leaves the avatar blank does the contact table answer, potrait
		// first and then LogoUrl. Example: member rows blank, contact potrait "" and LogoUrl "u" →
		// returns "u". The starting "" is returned only when neither table has a row.
		if (TelviVelStringUtils.isNullOrEmpty(avatar)) {
			String sql_contact = "select potrait,LogoUrl from " + ImDbManager.tableContact
					+ " where username=? and name=?";
			Cursor cursor2 = null;
			try {
				cursor2 = mDBManager.open().rawQuery(sql_contact,
						new String[] { username, chat.tousername });
				if (cursor2 != null) {
					while (cursor2.moveToNext()) {
						avatar = cursor2.getString(cursor2.getColumnIndex("potrait"));
						if (avatar == null || "".equals(avatar)) {
							avatar = cursor2.getString(cursor2.getColumnIndex("LogoUrl"));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor2 != null) {
					cursor2.close();
				}
			}
		}
		return avatar;
	}

	/**
	 * 根据名字删除通讯录人员
	 * 
	 * @param userName
	 */
	public synchronized void daleteContactByUserName(String userName) {
		// Removes every contact row with this name for the account, using the same statement as
		// daleteContact.
		String sql = "DELETE FROM " + tableContact + " WHERE name = ? and username = ?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { userName, username });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据名字删除联系人
	 * 
	 * @param name
	 */
	public synchronized void daleteContact(String name) {
		// insertContact also calls this to clear the old row before re-inserting.
		String sql = "DELETE FROM " + tableContact + " WHERE name = ? and username = ?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { name, username });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据name删除群成员
	 * 
	 * @param member
	 */
	public synchronized void daleteChatGroupMember(ImChatGroupMember member) {
		// Deletes the member's row only within member.chat_group_id. insertChatGroupMember_ZX
		// relies on it to replace a row.
		String sql = "DELETE FROM " + tableChatGroupMember
				+ " WHERE name = ? and Chat_group_id = ? and username = ?";
		try {
			mDBManager.open().execSQL(sql,
					new Object[] { member.name, member.chat_group_id, username });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否是我的好友
	 * 
	 * @param name
	 * @return
	 */
	public synchronized boolean isMyContact(String name, String groupName) {
		// Returns true only for a row in the given group whose isDelete is '1'. The lowercase
		// contact_group_id matches Contact_group_id because SQLite column names ignore case.
		String sql = "select * from " + tableContact + " where name=? and username=? and "
				+ "isDelete=? and contact_group_id=? order by _id desc ";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { name, username, "1", groupName });
			if (cursor.moveToNext()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			// A null cursor throws at moveToNext, and that case, like any other error, ends up
			// here and returns false.
			return false;
		} finally {
			// The finally block closes the cursor after whichever return ran.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * 判断是否标星联系人
	 * 
	 * @param name
	 * @return
	 */
	public synchronized boolean isStarContact(String name) {
		// True when any row of this name with isDelete '1' has isStar equal to the string '1'. Any
		// error gives false.
		String sql = "select * from " + tableContact + " where name=? and username=? and "
				+ "isDelete=? and isStar=? order by _id desc ";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { name, username, "1", "1" });
			if (cursor.moveToNext()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * 删除自己创建的群
	 * 
	 * @param serverid
	 */
	public synchronized void deleteChatGroupMy(String serverid) {
		// Removes the group row only; its member rows remain until deleteChatGroup runs. Errors
		// reach the caller.
		String sql = "DELETE FROM " + tableChatGroup + " WHERE serverid=? and username=?";
		mDBManager.open().execSQL(sql, new Object[] { serverid, username });
	}

	/**
	 * 获取联系人所在分组
	 * 
	 * @param name
	 * @return
	 */
	public synchronized String getGroupName(String name) {
		String groupName = "";
		Cursor cursor = null;
		// Returns the Contact_group_id of the newest row for the name, which is the first row of
		// the _id descending cursor. It returns "" when there is none or on error. The finally
		// block still closes the cursor after the early return.
		String sql = "select * from " + tableContact
				+ " where name=? and username=? order by _id desc ";
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { name, username });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					groupName = cursor.getString(cursor.getColumnIndex("Contact_group_id"));
					return groupName;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return groupName;
	}

	/**
	 * 删除群成员
	 * 
	 * @param serverid
	 * @param name
	 */
	public synchronized void deleteMemeberFromChatGroup(String serverid, String name) {
		// Removes one member from one group for this account. Unlike daleteChatGroupMember, errors
		// reach the caller.
		String sql = "DELETE FROM " + tableChatGroupMember
				+ " WHERE Chat_group_id=? and name=? and username=?";
		mDBManager.open().execSQL(sql, new Object[] { serverid, name, username });
	}

	/**
	 * 删除我的好友
	 * 
	 * @param name
	 */
	public synchronized void deleteMemeberFromGroup(String name) {
		// Deletes the contact row whatever its group, like daleteContact but without catching
		// errors.
		String sql = "DELETE FROM " + tableContact + " WHERE name=? and username=?";
		mDBManager.open().execSQL(sql, new Object[] { name, username });
	}

	/**
	 * 删除群内所有成员
	 * 
	 * @param serverid
	 */
	public synchronized void deleteChatGroup(String serverid) {
		// Clears all member rows of the group for this account. The im_chat_group row itself
		// stays; deleteChatGroupMy removes that.
		String sql = "DELETE FROM " + tableChatGroupMember + " WHERE Chat_group_id=? and username=?";
		mDBManager.open().execSQL(sql, new Object[] { serverid, username });
	}
	
	/**
	 * 修改群名称
	 * 
	 * @param groupinfo
	 */
	public synchronized void updateGroupName(ImChatGroup groupinfo) {
		// Renames one group for this account only. Compare updateQunName, which renames the
		// serverid's rows for every account.
		String sql = "update " + tableChatGroup + " set name = ? where serverid = ? and username = ?";
		mDBManager.open().execSQL(sql, new Object[] { groupinfo.name, groupinfo.serverid, username });
	}

	/**
	 * 根据名字获取联系人
	 * 
	 * @param name
	 * @return
	 */
	public synchronized ImContact getContact(String name) {
		ImContact contact = null;
		String sql = "select * from " + tableContact + " where username=?"
				+ " and isDelete='1' and name=?";
		Cursor cursor = null;
		try {
			// A non-null ImContact is returned even when no row with isDelete '1' matches, with
			// nothing filled in by this method, so callers must test a field such as name rather
			// than null. With several matches, the last row read wins.
			contact = new ImContact();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, name });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					contact.online = cursor.getString(cursor.getColumnIndex("online"));
					contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					contact.contact_group_id = cursor.getString(cursor
							.getColumnIndex("Contact_group_id"));
					contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					contact.username = cursor.getString(cursor.getColumnIndex("username"));
					contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
					contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
					contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
					contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
					contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
					contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
					contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
					contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
					contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					contact.isStar = cursor.getString(cursor.getColumnIndex("isStar"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contact;
	}

	/**
	 * 获取所有联系人
	 * 
	 * @return
	 */
	public ArrayList<ImContact> getAll() {
		// Every contact row of every account, because there is no WHERE clause. This method is not
		// synchronized.
		String sql = "select * from " + tableContact;
		ArrayList<ImContact> list = new ArrayList<ImContact>();
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImContact contact = new ImContact();
					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					contact.online = cursor.getString(cursor.getColumnIndex("online"));
					contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					contact.contact_group_id = cursor.getString(cursor
							.getColumnIndex("Contact_group_id"));
					contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					contact.username = cursor.getString(cursor.getColumnIndex("username"));
					contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
					contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
					contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
					contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
					contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
					contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
					contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
					contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
					contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					contact.isStar = cursor.getString(cursor.getColumnIndex("isStar"));
					list.add(contact);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 根据名字获取联系人
	 * 
	 * @param name
	 * @return
	 */
	public synchronized ImContact getAllContact(String name) {
		ImContact contact = null;
		// Unlike getContact, this ignores isDelete and returns null when there is no row. The last
		// of several rows wins.
		String sql = "select * from " + tableContact + " where username=?"
				+ " and name=?";
		Cursor cursor = null;
		try {

			cursor = mDBManager.open().rawQuery(sql, new String[] { username, name });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					contact = new ImContact();
					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					contact.online = cursor.getString(cursor.getColumnIndex("online"));
					contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					contact.contact_group_id = cursor.getString(cursor
							.getColumnIndex("Contact_group_id"));
					contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					contact.username = cursor.getString(cursor.getColumnIndex("username"));
					contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
					contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
					contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
					contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
					contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
					contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
					contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
					contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
					contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					contact.isStar = cursor.getString(cursor.getColumnIndex("isStar"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contact;
	}

	/**
	 * 更新联系人状态
	 * 
	 * @param online
	 * @param name
	 */
	public synchronized void updateOnLineState(String online, String name) {
		// Sets the online state on this account's rows for the name. Errors reach the caller.
		String sql = "update " + tableContact + " set online = ? where name = ? and username = ?";
		mDBManager.open().execSQL(sql, new Object[] { online, name, username });
	}

	/**
	 * 更新群人数
	 * 
	 * @param count
	 * @param serverid
	 */
	public synchronized void updateChatGroupCount(String count, String serverid) {
		// Writes only the Count column; num_member is a separate column and stays as it was.
		String sql = "update " + tableChatGroup + " set Count = ? where serverid = ? and username=?" ;
		mDBManager.open().execSQL(sql, new Object[] { count, serverid,username });
	}

	/**
	 * 获取备注名
	 * 
	 * @param name
	 */
	public synchronized String getRemarkname(String name) {
		// Returns the RemarksName of the last row read for this name, or null when there is none
		// or the query fails. insertContact and updateGroupMember use it as their fallback remark.
		String remarkname = null;
		String sql = "select * from " + tableContact + " where username=?"
				+ " and name=?";
		Cursor cursor = null;
		try {
			new ImContact();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, name });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					remarkname = cursor.getString(cursor.getColumnIndex("RemarksName"));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return remarkname;
	}

	/**
	 * 获取群成员备注名
	 * 
	 * @param member
	 */
	public synchronized String getGroupMemRemark(ImChatGroupMember member) {
		// Fallback remark for insertChatGroupMember and insertChatGroupMember_ZX, taken from the
		// member's existing row in the same group. Returns null when there is none.
		String removename = null;
		String sql = "select * from " + tableChatGroupMember + " WHERE Chat_group_id=? and name=? and username=?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] {member.chat_group_id, member.name, username });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					removename = cursor.getString(cursor.getColumnIndex("RemarksName"));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return removename;
	}

	/**
	 * 更新群名字
	 * 
	 * @param newName
	 * @param serverid
	 */
	public synchronized void updateQunName(String newName, String serverid) {
		// Renames by serverid with no account filter, so the rows of every account with that
		// serverid change. Errors reach the caller.
		String sql = "update " + tableChatGroup + " set name = ? where serverid = ?";
		mDBManager.open().execSQL(sql, new Object[] { newName, serverid });
	}

	/**
	 * 更新群消息屏蔽状态
	 * 
	 * @param state
	 * @param serverid
	 */
	public synchronized void updateQunState(String state, String serverid) {
		// Stores notifyState as the given string for this account's group row. Errors reach the
		// caller.
		String sql = "update " + tableChatGroup + " set notifyState = ? where serverid = ? and username = ?";
		mDBManager.open().execSQL(sql, new Object[] { state, serverid, username });
	}

	/**
	 * 插入群成员（先删除旧记录）
	 * 
	 * @param chatgroupMember
	 */
	public synchronized void insertChatGroupMember_ZX(ImChatGroupMember chatgroupMember) {
		try {
			String RemarksName = chatgroupMember.RemarksName;
			// The remark must be read before daleteChatGroupMember removes the row it comes from.
			// Example: stored remark "Lead" and incoming null → the re-inserted row keeps "Lead".
			if (TelviVelStringUtils.isNullOrEmpty(RemarksName)) {
				RemarksName = getGroupMemRemark(chatgroupMember);
			}
			// Delete then insert leaves one row per name and group for this account. If the insert
			// then fails, the old row is already gone, and the error is only printed.
			daleteChatGroupMember(chatgroupMember);
			chatgroupMember.RemarksName = RemarksName;
			mDBManager
					.open()
					.execSQL("INSERT INTO im_chatgroup_member(Contact_id,Chat_group_id,name,nickname,"
							+ "online,company,tel,district,comarea,city,Chat_group_name,Chat_group_name_card,Chat_group_potrait,"
							+ "username,joinTime,jobskill,interest,motto,imusername,usertype,SolvivoId,SolvivoName,LogoUrl,CityName,OrgName,Phone,TrueName,Introduction,RemarksName,role)"
							+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { chatgroupMember.contact_id,
									chatgroupMember.chat_group_id, chatgroupMember.name,
									chatgroupMember.nickname, chatgroupMember.online,
									chatgroupMember.company, chatgroupMember.tel,
									chatgroupMember.district, chatgroupMember.comarea,
									chatgroupMember.city, chatgroupMember.chat_group_name,
									chatgroupMember.chat_group_name_card,
									chatgroupMember.chat_group_potrait, username,
									chatgroupMember.joinTime, chatgroupMember.jobskill,
									chatgroupMember.interest, chatgroupMember.motto,
									chatgroupMember.imusername, chatgroupMember.usertype,
									chatgroupMember.SolvivoId, chatgroupMember.SolvivoName,
									chatgroupMember.LogoUrl, chatgroupMember.CityName,
									chatgroupMember.OrgName, chatgroupMember.Phone,
									chatgroupMember.TrueName, chatgroupMember.Introduction,
									chatgroupMember.RemarksName, chatgroupMember.role });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新备注名
	 * @param remarkName
	 * @param name
	 */
	public synchronized void updateImContactRemarksName(String remarkName, String name) {
		// Changes the remark on the contact row only. Group member rows keep their own remark
		// until updateGroupMemberRemarksName is called.
		String sql = "update " + tableContact + " set RemarksName = ? where name = ? and username = ?";
		mDBManager.open().execSQL(sql, new Object[] { remarkName, name,username });
	}
	
	/**
	 * 修改好友标星状态
	 * @param star
	 * @param name
	 */
	public synchronized void updateImContactStarMark(int star, String name) {
		// star is bound as an int. isStarContact compares isStar with the string "1".
		String sql = "update " + tableContact + " set isStar = ? where name = ? and username = ?";
		mDBManager.open().execSQL(sql, new Object[] { star, name,username });
	}

	/**
	 * 更新群成员备注
	 * @param remarkName
	 * @param name
	 */
	public synchronized void updateGroupMemberRemarksName(String remarkName, String name) {
		// Applies to this name's row in every group of the account, not just one group.
		String sql = "update " + tableChatGroupMember + " set RemarksName = ? where name = ? and username = ?";
		mDBManager.open().execSQL(sql, new Object[] { remarkName, name,username });
	}
	
	/**
	 * 获取群聊中昵称
	 * @param chat
	 * @return
	 */
	public synchronized String getNickNameforchatGroup(TelviVel chat) {
		String nickname = null;
		Cursor cursor = null;

		// Display name for the chat's tousername: the group card first, then nickname, then
		// TrueName, each used only when the one before is null or empty. Rows span all of the
		// account's groups and each row replaces the result, so the last row decides. Returns null
		// when there is no row.
		String sql_chatgroup_member = "select nickname,TrueName,chat_group_name_card from "
				+ ImDbManager.tableChatGroupMember + " where username=?"
				+ " and name=?";
		try {
			cursor = mDBManager.open().rawQuery(sql_chatgroup_member,
					new String[] { username, chat.tousername });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					nickname = cursor.getString(cursor.getColumnIndex("chat_group_name_card"));
					if (nickname == null || "".equals(nickname)) {
						nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					}
					if (nickname == null || "".equals(nickname)) {
						nickname = cursor.getString(cursor.getColumnIndex("TrueName"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	
		return nickname;
	}
	
	/**
	 * 更新群信息
	 * 
	 * @param info
	 */
	public synchronized void updateChatGroup(ImChatGroup info) {
		// Overwrites six group columns with the object's values, nulls included, whereas
		// updateGroupMember skips nulls. The update is scoped to serverid and account, and errors
		// reach the caller.
		String sql = "update " + tableChatGroup
				+ " set name = ?, group_manager = ? , potrait = ? , description = ? ,notifyState = ?,role = ?  where serverid = ? and username = ?";
		mDBManager.open().execSQL(sql,
				new Object[] { info.name,info.grouphost_agentid, info.potrait,info.description,
						info.notifyState, info.role,info.serverid, username });
	}
	
	/**
	 * 获取最近联系人列表，头像和备注从im_contact表中获取
	 * 
	 */
	public synchronized List<SolviVoIMTempContact> getAllImRecentContact() {
		List<SolviVoIMTempContact> list = new ArrayList<SolviVoIMTempContact>();
		Cursor cursor = null;
		// Cache rows owned by this account (imuserName = username). Only nickName, userName,
		// imuserName and timeStamp are read in this first pass.
		String sql = "select * from " + tableSolviVoIMTempContact + " where SolviVoIMTempContact.imuserName = ? ";
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[]{username});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					SolviVoIMTempContact recentcontact = new SolviVoIMTempContact();
					recentcontact.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
					recentcontact.userName = cursor.getString(cursor.getColumnIndex("userName"));
					recentcontact.imuserName = cursor.getString(cursor.getColumnIndex("imuserName"));
					recentcontact.timestamp = cursor.getString(cursor.getColumnIndex("timeStamp"));
					list.add(recentcontact);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		//根据imusername从im_contact表查询头像 及备注
		String sql_query = "select LogoUrl,RemarksName from im_contact where im_contact.imusername=? and im_contact.username = ?";
		Cursor cursor1 = null;
		try {
			for(SolviVoIMTempContact temp : list){
				// userName is matched against im_contact.imusername to fill logoUrl and remark;
				// with no match, both stay unset. One try spans the loop, so an error ends the
				// lookup for the remaining entries.
				cursor1 = mDBManager.open().rawQuery(sql_query, new String[] { temp.userName, username });
				if (cursor1 != null) {
					while (cursor1.moveToNext()) {
						temp.logoUrl = cursor1.getString(cursor1.getColumnIndex("LogoUrl"));
						temp.remark = cursor1.getString(cursor1.getColumnIndex("RemarksName"));
					}
					cursor1.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor1 != null) {
				cursor1.close();
			}
		}
			
		
		return list;
	}
	
	/**
	 * 根据名字获取最近联系人
	 * 
	 * @param name
	 * @return
	 */
	public synchronized SolviVoIMTempContact getImRecentContact(String name) {
		SolviVoIMTempContact recentcontact = null;
		// Returns null when the account has no cached row for this peer. When repeated
		// insertSolviVoIMTempContact calls left duplicates, the last row read wins.
		String sql = "select * from " + tableSolviVoIMTempContact + " where imuserName=? and userName=?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, name });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					recentcontact = new SolviVoIMTempContact();
					recentcontact.contactGroupName = cursor.getString(cursor.getColumnIndex("contactGroupName"));
					recentcontact.logoUrl = cursor.getString(cursor.getColumnIndex("logoUrl"));
					recentcontact.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
					recentcontact.remark = cursor.getString(cursor.getColumnIndex("remark"));
					recentcontact.userName = cursor.getString(cursor.getColumnIndex("userName"));
					recentcontact.imuserName = cursor.getString(cursor.getColumnIndex("imuserName"));
					recentcontact.timestamp = cursor.getString(cursor.getColumnIndex("timeStamp"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return recentcontact;
	}
	
	
	/**
	 * 更新im_contact中的联系人详情
	 * @param contact
	 */
	public synchronized void updateImContactInfos(ImContact contact) {
		// Overwrites nickname, SolvivoId, SolvivoName and LogoUrl, nulls included.
		// updateImContactInfos2 is the variant that keeps a blank nickname or LogoUrl from
		// replacing stored values.
		String sql = "update " + tableContact + " set nickname = ?,SolvivoId = ?,SolvivoName = ?,LogoUrl = ?  where name = ? and username = ?";
		mDBManager.open().execSQL(sql, new Object[]{contact.nickname,contact.SolvivoId,contact.SolvivoName,contact.LogoUrl,contact.name,ChatInit.getImusername()});
	}

	/**
	 * 更新im_contact中的联系人详情，昵称和头像为空时不更新
	 * @param contact
	 */
	public synchronized void updateImContactInfos2(ImContact contact) {
		StringBuffer sb = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// The six fixed SET values go first, matching the fixed part of the statement built below.
		args.add(contact.SolvivoId);
		args.add(contact.SolvivoName);
		args.add(contact.CityName);
		args.add(contact.OrgName);
		args.add(contact.Phone);
		args.add(contact.Introduction);
		// nickname and LogoUrl are added only when non-blank, so an empty value never clears a
		// stored one. Each fragment starts with a comma because it follows the fixed column list.
		if(!TelviVelStringUtils.isNullOrEmpty(contact.nickname)){
			sb.append(",nickname = ?");
			args.add(contact.nickname);
		}
		if(!TelviVelStringUtils.isNullOrEmpty(contact.LogoUrl)){
			sb.append(",LogoUrl = ?");
			args.add(contact.LogoUrl);
		}
		// Name and account go last to match the WHERE clause. Example: blank nickname and LogoUrl
		// "u" → the SQL ends "Introduction = ?,LogoUrl = ? where name = ? and username = ?",
		// giving nine placeholders and nine args: the six fixed values, "u", name, account. Adding
		// a column means adding its fragment and its argument at the same point.
		args.add(contact.name);
		args.add(ChatInit.getImusername());
		String sql = "update " + tableContact + " set SolvivoId = ?,SolvivoName = ?,CityName = ?,OrgName = ?,Phone = ?,Introduction = ?" +sb.toString()+" where name = ? and username = ?";
		mDBManager.open().execSQL(sql, args.toArray());
	}
	
	/**
	 * 删除缓存表 SolviVoIMTempContact
	 */
	public synchronized void deleteAllRecentContact() {
		// Empties the cache table for every account, not only this one. Errors reach the caller.
		String sql = "DELETE FROM " + tableSolviVoIMTempContact ;
		mDBManager.open().execSQL(sql);
	}
}
