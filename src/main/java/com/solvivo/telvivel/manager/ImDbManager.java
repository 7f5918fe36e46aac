/*
 * Keeps the signed-in account's IM contacts, contact groups, group chats and group-chat members in
 * four SQLite tables reached through the shared ChatDatabaseManager. Every statement filters on,
 * or writes, the username column using this instance's username, so several accounts' rows can sit
 * side by side in one database. Readers run a query, copy each cursor row into the public fields
 * of an entity object, and close the cursor in finally. Replacing a contact or member is done as
 * read-old-values, delete, then insert, so the stored remark name and visibility flag must be read
 * before the delete. Failures in the try-wrapped methods are logged or ignored and an empty or
 * null result comes back; the single-statement updates and deletes have no try, so their
 * exceptions reach the caller.
 */
package com.solvivo.telvivel.manager;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.telvivel.activity.ChatCustomerListActivity;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.entity.ImChatGroup;
import com.solvivo.telvivel.entity.ImChatGroupMember;
import com.solvivo.telvivel.entity.ImContact;
import com.solvivo.telvivel.entity.ImContactGroup;
import com.solvivo.telvivel.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImDbManager {
	private static final String TAG = "ImDbManager";
	/**
	 * Table names used to build most statements; several statements below spell im_contact,
	 * im_chat_group and im_chatgroup_member literally instead of using these constants, so a table
	 * rename has to touch those strings as well.
	 */
	public static final String tableContact = "im_contact";// 联系人
	public static final String tableContactGroup = "im_contact_group";// 联系人分组
	public static final String tableChatGroup = "im_chat_group";// 群聊
	public static final String tableChatGroupMember = "im_chatgroup_member";// 群成员

	/**
	 * Shared database helper obtained from getInstance; each method calls open() before its
	 * statement, and the code here only ever closes cursors, never the database.
	 */
	private ChatDatabaseManager mDBManager;
	/**
	 * Account that scopes every query and insert. It is read once when the instance is built, so
	 * unless a caller reassigns this public field, an instance keeps using that account even after
	 * the signed-in user changes.
	 */
	public String username = ChatInit.getImusername();

	/**
	 * Re-reads the account name after the field initializer, so the value in force is the one
	 * current when the constructor runs.
	 */
	public ImDbManager(Context context) {
		System.currentTimeMillis();
		mDBManager = ChatDatabaseManager.getInstance(context);
		username = ChatInit.getImusername();
	}


	/**
	 * Adds one contact row for this account, replacing an existing one of the same name. Order
	 * matters: online is defaulted, a blank remark is filled from the stored row, and only then is
	 * the old row deleted, because getRemarkname can find nothing once the delete has run.
	 */
	public synchronized void insertContact(ImContact contact) {
		// getListContact only returns rows whose online is '1' or '0', so a contact inserted with
		// a null online would never show in that list; "0" makes it appear among the offline ones.
		if (StringUtils.isNullOrEmpty(contact.online)) {
			contact.online = "0";
		}
		String remarksName = contact.RemarksName;
		// Example: the incoming contact "alice" has no remark while the stored alice row has
		// RemarksName "Boss"; remarksName becomes "Boss" and the new row keeps it.
		if (StringUtils.isNullOrEmpty(remarksName)) {
			remarksName = getRemarkname(contact.name);
		}
		contact.RemarksName = remarksName;
		UtilsLog.e("tts", "备注名--" + contact.toString());

		// imContactVisibleOrNot returns the isDelete value of the stored row, or null when there
		// is none.
		String isdelete = imContactVisibleOrNot(contact.name);
		// The old row is removed only when its isDelete is "1" or "0"; with no stored row, or one
		// whose isDelete is null or some other value, nothing is deleted and the insert adds a row
		// beside whatever is there. The isDelete written below comes from the incoming object, not
		// from the old row.
		if("1".equals(isdelete) || "0".equals(isdelete)){
			daleteContact(contact.name);

		}

		// 28 columns matched position by position with the 28 values below; adding a column means
		// adding a name, a placeholder and a value in the same place. The username column takes
		// this manager's account, not contact.username.
		try {
			mDBManager.open().execSQL("INSERT INTO " + tableContact + "(name,nickname,potrait,online,company,tel,district,comarea,city,platform,isDelete,Contact_group_id,username,agentid,jobskill,interest,motto,imusername,usertype,SolvivoId,SolvivoName,LogoUrl,CityName,OrgName,Phone,TrueName,Introduction,RemarksName) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] {
							contact.name,
							contact.nickname,
							contact.potrait,
							contact.online,
							contact.company,
							contact.tel,
							contact.district,
							contact.comarea,
							contact.city,
							contact.platform,
							contact.isdelete,
							contact.contact_group_id,
							username,
							contact.agentid,
							contact.jobskill,
							contact.interest,
							contact.motto,
							contact.imusername,
							contact.usertype,
							contact.SolvivoId,
							contact.SolvivoName,
							contact.LogoUrl,
							contact.CityName,
							contact.OrgName,
							contact.Phone,
							contact.TrueName,
							contact.Introduction,
							contact.RemarksName
					});

		} catch (Exception e) {
			// On failure the contact is not inserted, but the delete made above has already run
			// and is not undone.
			e.printStackTrace();
			UtilsLog.e("tt", "---------insertContact---------" + e);

		} finally {

		}
	}

	/**
	 * Inserts one contact-group row for this account with no check for an existing group of the
	 * same name, so calling it twice stores two rows.
	 */
	public synchronized void insertContactGroup(ImContactGroup contactGroup) {
		try {
			mDBManager.open().execSQL(
					"INSERT INTO " + tableContactGroup
							+ "(name,num_member,username) VALUES(?,?,?)",
					new Object[] { contactGroup.name, contactGroup.num_member,
							username });
		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "---------insertContactGroup---------" + e);

		} finally {

		}
	}

	/**
	 * Removes every contact-group row of that name for this account; a failure is logged and
	 * ignored.
	 */
	public synchronized void deleteContactGroup(String name) {
		String sql = "DELETE FROM " + tableContactGroup
				+ " WHERE name = ? and username = ?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { name, username });
		} catch (Exception e) {
			UtilsLog.e("tt", "------daleteContactGroup-----" + e);
		}
	}




	/**
	 * Adds one group-chat row. The object's count field goes into the Count column and
	 * grouphost_agentid into group_manager. There is no duplicate check on serverid, and readers
	 * that loop over rows by ascending _id end up with the newest copy.
	 */
	public synchronized void insertChatGroup(ImChatGroup chatGroup) {
		try {
			mDBManager
					.open()
					.execSQL(
							"INSERT INTO "
									+ tableChatGroup
									+ "(name,potrait,description,Count,serverid,num_member,username,group_manager,notifyState) VALUES(?,?,?,?,?,?,?,?,?)",
							new Object[] {
									chatGroup.name, chatGroup.potrait,
									chatGroup.description, chatGroup.count,
									chatGroup.serverid, chatGroup.num_member,
									username, chatGroup.grouphost_agentid,chatGroup.notifyState });

		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "---------insertChatGroup---------" + e);

		} finally {

		}
	}

	/**
	 * Adds one member row without removing an existing one for the same group and name. A blank
	 * RemarksName is filled from the stored member row of the same group through
	 * getGroupMemRemark, so the lookup has to happen while that row still exists.
	 */
	public synchronized void insertChatGroupMember(
			ImChatGroupMember chatGroupMember) {
		String remarksName = chatGroupMember.RemarksName;
		if (StringUtils.isNullOrEmpty(remarksName)) {
			remarksName = getGroupMemRemark(chatGroupMember);
		}
		chatGroupMember.RemarksName = remarksName;
		UtilsLog.e("tt", "-------insertChatGroupMember---------");
		try {
			// 28 columns in the same order as the value array; the username column is stamped with
			// this manager's account.
			mDBManager
					.open()
					.execSQL(
							"INSERT INTO "
									+ tableChatGroupMember
									+ "(Contact_id,Chat_group_id,name,nickname,online,company,tel,district,comarea,city,Chat_group_name,Chat_group_potrait,username,joinTime,jobskill,interest,motto,imusername,usertype,SolvivoId,SolvivoName,LogoUrl,CityName,OrgName,Phone,TrueName,Introduction,RemarksName) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] {
									chatGroupMember.contact_id,
									chatGroupMember.chat_group_id,
									chatGroupMember.name,
									chatGroupMember.nickname,
									chatGroupMember.online,
									chatGroupMember.company,
									chatGroupMember.tel,
									chatGroupMember.district,
									chatGroupMember.comarea,
									chatGroupMember.city,
									chatGroupMember.chat_group_name,
									chatGroupMember.chat_group_potrait,
									username,
									chatGroupMember.joinTime,
									chatGroupMember.jobskill,
									chatGroupMember.interest,
									chatGroupMember.motto,
									chatGroupMember.imusername,
									chatGroupMember.usertype,
									chatGroupMember.SolvivoId,
									chatGroupMember.SolvivoName,
									chatGroupMember.LogoUrl,
									chatGroupMember.CityName,
									chatGroupMember.OrgName,
									chatGroupMember.Phone,
									chatGroupMember.TrueName,
									chatGroupMember.Introduction,
									chatGroupMember.RemarksName

							});

		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "---------insertChatGroupMember---------" + e);

		} finally {

		}
	}

	/**
	 * Refreshes member rows from contact data. The WHERE clause has no group condition, so every
	 * member row with that name under this account changes, in all groups at once.
	 * Chat_group_potrait is filled from contact.photourl and joinTime from contact.registdate.
	 */
	public synchronized void updateGroupMember(ImContact contact) {
		String remarksName = contact.RemarksName;
		// A blank remark is taken from the contact table through getRemarkname, not from the
		// member table, so member rows then carry the contact's remark.
		if (StringUtils.isNullOrEmpty(remarksName)) {
			remarksName = getRemarkname(contact.name);
		}
		contact.RemarksName = remarksName;
		UtilsLog.e("tt", "-------updateGroupMember---------");
		try {
			mDBManager
					.open()
					.execSQL(
							"update im_chatgroup_member set " +
									"nickname=?,online=?,company=?,tel=?,district=?,comarea=?,city=?,Chat_group_potrait=?,joinTime=?,jobskill=?,interest=?,motto=?,imusername=?, usertype=?,SolvivoId=?,SolvivoName=?,LogoUrl=?,CityName=?,OrgName=?,Phone=?,TrueName=?,Introduction=?,RemarksName=? where name = ? and username = ?",
							new Object[] {
									contact.nickname, contact.online,
									contact.company, contact.tel,
									contact.district, contact.comarea,
									contact.city, contact.photourl,
									contact.registdate, contact.jobskill,
									contact.interest, contact.motto,
									contact.imusername, contact.usertype,
									contact.SolvivoId, contact.SolvivoName,
									contact.LogoUrl, contact.CityName,
									contact.OrgName, contact.Phone,
									contact.TrueName, contact.Introduction,
									contact.RemarksName,
									contact.name, username});

		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "---------updateGroupMember---------" + e);

		} finally {

		}
	}


	/**
	 * Returns the account's visible contacts (isDelete '1') in two passes, online ones first and
	 * then offline ones, each newest first by _id. After the first pass
	 * ChatCustomerListActivity.onlineCount is set to the list size, so the first onlineCount
	 * entries are the online contacts. Example: 3 online and 5 offline rows give onlineCount 3 and
	 * a list of 8, with indexes 0 to 2 online. The count is set only when the first query returns
	 * a cursor and its loop finishes without an exception.
	 */
	public synchronized List<ImContact> getListContact() {
		List<ImContact> list = new ArrayList<ImContact>();
		Cursor cursor = null;
		Cursor cursor1 = null;


		// The two queries differ only in the online value, so a row whose online is null or
		// anything other than '1' or '0' appears in neither pass.
		String sqlonline = "select * from " + tableContact
				+ " where username=? and online='1' and isDelete='1' order by _id desc ";


		String sqloutofline = "select * from " + tableContact
				+ " where username=? and online='0' and isDelete='1' order by _id desc ";

		try {
			cursor = mDBManager.open().rawQuery(sqlonline, new String[] { username });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImContact imContact = new ImContact();
					imContact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					imContact.name = cursor.getString(cursor.getColumnIndex("name"));
					// A row with a null or empty name is not added at all, and it is not counted
					// in onlineCount.
					if(!StringUtils.isNullOrEmpty(imContact.name)) {
						imContact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
						imContact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
						imContact.online = cursor.getString(cursor.getColumnIndex("online"));
						imContact.company = cursor.getString(cursor.getColumnIndex("company"));
						imContact.tel = cursor.getString(cursor.getColumnIndex("tel"));
						imContact.district = cursor.getString(cursor.getColumnIndex("district"));
						imContact.comarea = cursor.getString(cursor.getColumnIndex("comarea"));
						imContact.city = cursor.getString(cursor.getColumnIndex("city"));
						imContact.platform = cursor.getString(cursor.getColumnIndex("platform"));
						imContact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
						imContact.contact_group_id = cursor.getString(cursor
								.getColumnIndex("Contact_group_id"));
						imContact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
						imContact.jobskill = cursor.getString(cursor.getColumnIndex("jobskill"));
						imContact.interest = cursor.getString(cursor.getColumnIndex("interest"));
						imContact.motto = cursor.getString(cursor.getColumnIndex("motto"));
						imContact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
						imContact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
						imContact.username = cursor.getString(cursor.getColumnIndex("username"));
						imContact.usertype = cursor
								.getString(cursor.getColumnIndex("usertype"));
						imContact.SolvivoId = cursor
								.getString(cursor.getColumnIndex("SolvivoId"));
						imContact.SolvivoName = cursor
								.getString(cursor.getColumnIndex("SolvivoName"));
						imContact.LogoUrl = cursor.getString(cursor
								.getColumnIndex("LogoUrl"));
						imContact.CityName = cursor.getString(cursor
								.getColumnIndex("CityName"));
						imContact.OrgName = cursor.getString(cursor
								.getColumnIndex("OrgName"));
						imContact.Phone = cursor.getString(cursor
								.getColumnIndex("Phone"));
						imContact.TrueName = cursor.getString(cursor
								.getColumnIndex("TrueName"));
						imContact.Introduction = cursor.getString(cursor
								.getColumnIndex("Introduction"));
						imContact.RemarksName = cursor.getString(cursor
								.getColumnIndex("RemarksName"));

						UtilsLog.e("ImDbManager", "在线好友=====>" + imContact.imusername);
						list.add(imContact);
						}
					}

				// 此时列表中只有在线好友
				ChatCustomerListActivity.onlineCount = list.size();
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// The offline pass uses its own cursor and try block, so it still runs if the online pass
		// threw; any exception in either pass is swallowed without a log.
		try {
			cursor1 = mDBManager.open().rawQuery(sqloutofline, new String[] { username });
			if (cursor1 != null) {
				while (cursor1.moveToNext()) {
					ImContact imContact = new ImContact();
					imContact._id = cursor1.getInt(cursor1.getColumnIndex("_id"));
					imContact.name = cursor1.getString(cursor1.getColumnIndex("name"));
					if(!StringUtils.isNullOrEmpty(imContact.name)) {
						imContact.nickname = cursor1.getString(cursor1.getColumnIndex("nickname"));
						imContact.potrait = cursor1.getString(cursor1.getColumnIndex("potrait"));
						imContact.online = cursor1.getString(cursor1.getColumnIndex("online"));
						imContact.company = cursor1.getString(cursor1.getColumnIndex("company"));
						imContact.tel = cursor1.getString(cursor1.getColumnIndex("tel"));
						imContact.district = cursor1.getString(cursor1.getColumnIndex("district"));
						imContact.comarea = cursor1.getString(cursor1.getColumnIndex("comarea"));
						imContact.city = cursor1.getString(cursor1.getColumnIndex("city"));
						imContact.platform = cursor1.getString(cursor1.getColumnIndex("platform"));
						imContact.isdelete = cursor1.getString(cursor1.getColumnIndex("isDelete"));
						imContact.contact_group_id = cursor1.getString(cursor1
								.getColumnIndex("Contact_group_id"));
						imContact.agentid = cursor1.getString(cursor1.getColumnIndex("agentid"));
						imContact.jobskill = cursor1.getString(cursor1.getColumnIndex("jobskill"));
						imContact.interest = cursor1.getString(cursor1.getColumnIndex("interest"));
						imContact.motto = cursor1.getString(cursor1.getColumnIndex("motto"));
						imContact.agentid = cursor1.getString(cursor1.getColumnIndex("agentid"));
						imContact.imusername = cursor1.getString(cursor1.getColumnIndex("imusername"));
						imContact.username = cursor1.getString(cursor1.getColumnIndex("username"));
						imContact.usertype = cursor1
								.getString(cursor1.getColumnIndex("usertype"));
						imContact.SolvivoId = cursor1
								.getString(cursor1.getColumnIndex("SolvivoId"));
						imContact.SolvivoName = cursor1
								.getString(cursor1.getColumnIndex("SolvivoName"));
						imContact.LogoUrl = cursor1.getString(cursor1
								.getColumnIndex("LogoUrl"));
						imContact.CityName = cursor1.getString(cursor1
								.getColumnIndex("CityName"));
						imContact.OrgName = cursor1.getString(cursor1
								.getColumnIndex("OrgName"));
						imContact.Phone = cursor1.getString(cursor1
								.getColumnIndex("Phone"));
						imContact.TrueName = cursor1.getString(cursor1
								.getColumnIndex("TrueName"));
						imContact.Introduction = cursor1.getString(cursor1
								.getColumnIndex("Introduction"));
						imContact.RemarksName = cursor1.getString(cursor1
								.getColumnIndex("RemarksName"));
						UtilsLog.e("ImDbManager", "不在线好友=====>" + imContact.imusername);
						list.add(imContact);
						}
					}

				}
		} catch (Exception e) {

		} finally {
			if (cursor1 != null) {
				cursor1.close();
			}
		}
		return list;
	}


	/**
	 * Maps name to contact for visible rows of this account, excluding rows whose Contact_group_id
	 * equals the literal in the WHERE clause. Unlike the other readers it is not synchronized.
	 */
	public HashMap<String, ImContact> getMapContent(){
		HashMap<String, ImContact> mapContact = new HashMap<String, ImContact>();

		Cursor cursor = null;
		// The "is null" branch is needed because in SQL, NULL != 'x' is not true, so without it
		// every contact with no group would be dropped as well.
		String sql = "select * from " + tableContact
				+ " where  username=? and isDelete='1' and (Contact_group_id is null or Contact_group_id!='临时客户') order by _id desc ";

		try{
			cursor = mDBManager.open().rawQuery(sql, new String[] { username });
			if(cursor != null){
				while (cursor.moveToNext()) {
					ImContact imContact = new ImContact();
					imContact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					imContact.name = cursor.getString(cursor.getColumnIndex("name"));
					imContact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					imContact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					imContact.online = cursor.getString(cursor.getColumnIndex("online"));
					imContact.company = cursor.getString(cursor.getColumnIndex("company"));
					imContact.tel = cursor.getString(cursor.getColumnIndex("tel"));
					imContact.district = cursor.getString(cursor.getColumnIndex("district"));
					imContact.comarea = cursor.getString(cursor.getColumnIndex("comarea"));
					imContact.city = cursor.getString(cursor.getColumnIndex("city"));
					imContact.platform = cursor.getString(cursor.getColumnIndex("platform"));
					imContact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					imContact.contact_group_id = cursor.getString(cursor.getColumnIndex("Contact_group_id"));
					imContact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					imContact.jobskill = cursor.getString(cursor.getColumnIndex("jobskill"));
					imContact.interest = cursor.getString(cursor.getColumnIndex("interest"));
					imContact.motto = cursor.getString(cursor.getColumnIndex("motto"));
					imContact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					imContact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					imContact.username = cursor.getString(cursor.getColumnIndex("username"));
					imContact.usertype = cursor
							.getString(cursor.getColumnIndex("usertype"));
					imContact.SolvivoId = cursor
							.getString(cursor.getColumnIndex("SolvivoId"));
					imContact.SolvivoName = cursor
							.getString(cursor.getColumnIndex("SolvivoName"));
					imContact.LogoUrl = cursor.getString(cursor
							.getColumnIndex("LogoUrl"));
					imContact.CityName = cursor.getString(cursor
							.getColumnIndex("CityName"));
					imContact.OrgName = cursor.getString(cursor
							.getColumnIndex("OrgName"));
					imContact.Phone = cursor.getString(cursor
							.getColumnIndex("Phone"));
					imContact.TrueName = cursor.getString(cursor
							.getColumnIndex("TrueName"));

					imContact.Introduction = cursor.getString(cursor
							.getColumnIndex("Introduction"));
					imContact.RemarksName = cursor.getString(cursor
							.getColumnIndex("RemarksName"));
					// With rows read in descending _id order, a later put replaces an earlier one.
					// Example: two "bob" rows with _id 9 and 5 are read in that order, so the map
					// ends up with the _id 5 row.
					mapContact.put(imContact.name,imContact);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "---------getListContact----online-----" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mapContact;
	}

	/**
	 * Returns the account's groups, oldest first, whose name contains the text, or that have a
	 * member whose nickname matches it. Each group whose name misses costs one extra query through
	 * searchImChatGroupMember; that call is synchronized on the same instance, and Java locks are
	 * reentrant, so it does not block. notifyState is not read here.
	 */
	public synchronized List<ImChatGroup> searchListChatGroup(String searchContent) {
		List<ImChatGroup> list = null;
		Cursor cursor = null;

		String sql = "select * from " + tableChatGroup
				+ " where username=? order by _id asc";
		try {
			list = new ArrayList<ImChatGroup>();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					UtilsLog.e("tt", "========getListChatGroup=======");
					ImChatGroup chatGroup = new ImChatGroup();
					chatGroup._id = cursor.getInt(cursor.getColumnIndex("_id"));
					chatGroup.name = cursor.getString(cursor.getColumnIndex("name"));
					chatGroup.num_member = cursor.getString(cursor
							.getColumnIndex("num_member"));
					chatGroup.potrait = cursor.getString(cursor
							.getColumnIndex("potrait"));
					chatGroup.description = cursor.getString(cursor
							.getColumnIndex("description"));
					chatGroup.serverid = cursor.getString(cursor
							.getColumnIndex("serverid"));
					chatGroup.count = cursor.getString(cursor.getColumnIndex("Count"));
					chatGroup.grouphost_agentid = cursor.getString(cursor
							.getColumnIndex("group_manager"));
					// contains is case-sensitive and an empty search text matches every group. A
					// null name in a row, or a null searchContent, throws here; the catch logs it
					// and the groups gathered before that row are returned.
					if (chatGroup.name.contains(searchContent)) {
						list.add(chatGroup);
					} else {
						if (searchImChatGroupMember(searchContent,chatGroup.serverid)) {
							list.add(chatGroup);
						}
					}

				}
			}
		} catch (Exception e) {

			UtilsLog.e("tt", "-----getListChatGroup------" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * True once the first member row of the given group matches the nickname pattern, false when
	 * none match or the query fails. The finally block still closes the cursor after the early
	 * return.
	 */
	public synchronized boolean searchImChatGroupMember(String searchContent,String serverid) {
		List<ImChatGroupMember> list = new ArrayList<ImChatGroupMember>();

		Cursor cursor = null;
		String sql = "select * from " + tableChatGroupMember
				+ " where  username=? and Chat_group_id=? and nickname like ? ";
		try {
			cursor = mDBManager.open().rawQuery(sql,
					new String[] { username, serverid, "%" + searchContent + "%" });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * Substring LIKE match on the group name only; no ORDER BY is given, so the order of results
	 * is whatever SQLite yields, and notifyState is left unread.
	 */
	public synchronized List<ImChatGroup> searchImChatGroup(String searchContent) {
		List<ImChatGroup> list = new ArrayList<ImChatGroup>();

		Cursor cursor = null;
		String sql = "select * from " + tableChatGroup
				+ " where  username=? and name like ? ";
		try {
			list = new ArrayList<ImChatGroup>();
			cursor = mDBManager.open().rawQuery(sql,
					new String[] { username, "%" + searchContent + "%" });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					UtilsLog.e("tt", "========getListChatGroup=======");
					ImChatGroup chatGroup = new ImChatGroup();
					chatGroup._id = cursor.getInt(cursor.getColumnIndex("_id"));
					chatGroup.name = cursor.getString(cursor.getColumnIndex("name"));
					chatGroup.num_member = cursor.getString(cursor
							.getColumnIndex("num_member"));
					chatGroup.potrait = cursor.getString(cursor
							.getColumnIndex("potrait"));
					chatGroup.description = cursor.getString(cursor
							.getColumnIndex("description"));
					chatGroup.serverid = cursor.getString(cursor
							.getColumnIndex("serverid"));
					chatGroup.count = cursor.getString(cursor.getColumnIndex("Count"));
					chatGroup.grouphost_agentid = cursor.getString(cursor
							.getColumnIndex("group_manager"));
					list.add(chatGroup);
				}
			}
		} catch (Exception e) {

			UtilsLog.e("tt", "-----getListChatGroup------" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * Visible contacts whose name, remark, nickname, SolvivoName or TrueName contains the text. The
	 * account's own entry is left out.
	 */
	public synchronized List<ImContact> searchImcontact(String searchContent) {
		List<ImContact> list = new ArrayList<ImContact>();
		Cursor cursor = null;

		// The same %text% pattern is bound five times, once per searched column, and a row is
		// returned if any of the five matches.
		String sql = "select * from " + tableContact
				+ " where  username=?"
				+ " and (name like ? or RemarksName like ? or nickname like ? " +
				"or  SolvivoName like ? or TrueName like ?) " +
				" and isDelete=1";
		String like = "%" + searchContent + "%";
		Log.d("sql",sql);

		try {
			cursor = mDBManager.open().rawQuery(sql,
					new String[] { username, like, like, like, like, like });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImContact imContact = new ImContact();
					imContact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					imContact.name = cursor.getString(cursor.getColumnIndex("name"));

					// A null name makes equals throw; the empty catch lets that row carry on, so
					// rows with a null name are still added to the result.
					try{
						if (imContact.name.equals(username)) {
							continue;
						}
					} catch (Exception e){

					}

					imContact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					imContact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					imContact.online = cursor.getString(cursor.getColumnIndex("online"));
					imContact.company = cursor.getString(cursor.getColumnIndex("company"));
					imContact.tel = cursor.getString(cursor.getColumnIndex("tel"));
					imContact.district = cursor.getString(cursor.getColumnIndex("district"));
					imContact.comarea = cursor.getString(cursor.getColumnIndex("comarea"));
					imContact.city = cursor.getString(cursor.getColumnIndex("city"));
					imContact.platform = cursor.getString(cursor.getColumnIndex("platform"));
					imContact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					imContact.contact_group_id = cursor.getString(cursor
							.getColumnIndex("Contact_group_id"));
					imContact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					imContact.jobskill = cursor.getString(cursor.getColumnIndex("jobskill"));
					imContact.interest = cursor.getString(cursor.getColumnIndex("interest"));
					imContact.motto = cursor.getString(cursor.getColumnIndex("motto"));
					imContact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					imContact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					imContact.username = cursor.getString(cursor.getColumnIndex("username"));
					imContact.usertype = cursor
							.getString(cursor.getColumnIndex("usertype"));
					imContact.SolvivoId = cursor
							.getString(cursor.getColumnIndex("SolvivoId"));
					imContact.SolvivoName = cursor
							.getString(cursor.getColumnIndex("SolvivoName"));
					imContact.LogoUrl = cursor.getString(cursor
							.getColumnIndex("LogoUrl"));
					imContact.CityName = cursor.getString(cursor
							.getColumnIndex("CityName"));
					imContact.OrgName = cursor.getString(cursor
							.getColumnIndex("OrgName"));
					imContact.Phone = cursor.getString(cursor
							.getColumnIndex("Phone"));
					imContact.TrueName = cursor.getString(cursor
							.getColumnIndex("TrueName"));

					imContact.Introduction = cursor.getString(cursor
							.getColumnIndex("Introduction"));
					imContact.RemarksName = cursor.getString(cursor
							.getColumnIndex("RemarksName"));
					list.add(imContact);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "---------getListContact----online-----" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}


	/**
	 * Returns every contact group of this account, oldest first, with only _id, name and
	 * num_member filled.
	 */
	public synchronized List<ImContactGroup> getListContactGroup() {
		List<ImContactGroup> list = null;
		Cursor cursor = null;
		String sql = "select * from " + tableContactGroup
				+ " where username=? order by _id asc";
		try {
			list = new ArrayList<ImContactGroup>();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					UtilsLog.e("tt", "========getListContactGroup=======");
					ImContactGroup imContactGroup = new ImContactGroup();
					imContactGroup._id = cursor.getInt(cursor.getColumnIndex("_id"));
					imContactGroup.name = cursor.getString(cursor.getColumnIndex("name"));
					imContactGroup.num_member = cursor.getString(cursor
							.getColumnIndex("num_member"));

					list.add(imContactGroup);
				}
			}
		} catch (Exception e) {

			UtilsLog.e("tt", "-----getListContactGroup------" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// list is created before anything in the try can throw, so it is never null at this point.
		UtilsLog.e("tt", "========getListContactGroup=======" + list.size());
		return list;
	}

	/**
	 * Builds a serverid-to-group map in which only name and serverid are filled. Rows are read
	 * oldest first, so if two rows share a serverid, the newer one replaces the older in the map.
	 */
	public synchronized HashMap<String, ImChatGroup> getMapChatGroup() {
		HashMap<String, ImChatGroup> mapChatGroup = null;
		Cursor cursor = null;

		String sql = "select * from " + tableChatGroup
				+ " where username=? order by _id asc";
		try {
			mapChatGroup = new HashMap<String, ImChatGroup>();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					UtilsLog.e("tt", "========getMapChatGroup=======");
					ImChatGroup chatGroup = new ImChatGroup();
					chatGroup.name = cursor.getString(cursor.getColumnIndex("name"));
					chatGroup.serverid = cursor.getString(cursor
							.getColumnIndex("serverid"));

					mapChatGroup.put(chatGroup.serverid, chatGroup);
				}
			}
		} catch (Exception e) {

			UtilsLog.e("tt", "-----getMapChatGroup------" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mapChatGroup;
	}

	/**
	 * 获取所有的群聊
	 * @return
	 */
	public synchronized List<ImChatGroup> getListChatGroup() {
		List<ImChatGroup> list = null;
		Cursor cursor = null;

		// Unlike the search methods, this reader also fills notifyState; the list is empty, not
		// null, when the query fails.
		String sql = "select * from " + tableChatGroup
				+ " where username=? order by _id asc";
		try {
			list = new ArrayList<ImChatGroup>();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					UtilsLog.e("tt", "========getListChatGroup=======");
					ImChatGroup chatGroup = new ImChatGroup();
					chatGroup._id = cursor.getInt(cursor.getColumnIndex("_id"));
					chatGroup.name = cursor.getString(cursor.getColumnIndex("name"));
					chatGroup.num_member = cursor.getString(cursor
							.getColumnIndex("num_member"));
					chatGroup.potrait = cursor.getString(cursor
							.getColumnIndex("potrait"));
					chatGroup.description = cursor.getString(cursor
							.getColumnIndex("description"));
					chatGroup.serverid = cursor.getString(cursor
							.getColumnIndex("serverid"));
					chatGroup.count = cursor.getString(cursor.getColumnIndex("Count"));
					chatGroup.grouphost_agentid = cursor.getString(cursor
							.getColumnIndex("group_manager"));
					chatGroup.notifyState = cursor.getString(cursor
							.getColumnIndex("notifyState"));

					list.add(chatGroup);
				}
			}
		} catch (Exception e) {

			UtilsLog.e("tt", "-----getListChatGroup------" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}


	/**
	 * 根据ID获取群聊
	 * @param serverid
	 * @return
	 */
	public synchronized ImChatGroup getChatGroupByID(String serverid){
		ImChatGroup chatGroup = null;
		Cursor cursor = null;
		// If more than one row has this serverid, the loop keeps overwriting, so the newest row
		// (highest _id) is returned; null means no row matched or the query failed.
		String sql = "select * from " + tableChatGroup
				+ " where username=?"
				+ " and serverid=?"
				+" order by _id asc";
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, serverid });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					UtilsLog.e("tt", "========getListChatGroup=======");
					ImChatGroup imChatGroup = new ImChatGroup();
					imChatGroup._id = cursor.getInt(cursor.getColumnIndex("_id"));
					imChatGroup.name = cursor.getString(cursor.getColumnIndex("name"));
					imChatGroup.num_member = cursor.getString(cursor
							.getColumnIndex("num_member"));
					imChatGroup.potrait = cursor.getString(cursor
							.getColumnIndex("potrait"));
					imChatGroup.description = cursor.getString(cursor
							.getColumnIndex("description"));
					imChatGroup.serverid = cursor.getString(cursor
							.getColumnIndex("serverid"));
					imChatGroup.count = cursor.getString(cursor.getColumnIndex("Count"));
					imChatGroup.grouphost_agentid = cursor.getString(cursor
							.getColumnIndex("group_manager"));
					imChatGroup.notifyState = cursor.getString(cursor
							.getColumnIndex("notifyState"));

					chatGroup = imChatGroup;
				}
			}
		} catch (Exception e) {

			UtilsLog.e("tt", "-----getListChatGroup------" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return chatGroup;
	}

	/**
	 * 简单获取群成员信息
	 * @param chat_group_id
	 * @return
	 */
	public synchronized List<ImChatGroupMember> getListChatGroupMember_lite(
			String chat_group_id) {
		List<ImChatGroupMember> list = null;
		Cursor cursor = null;

		// SQLite matches column names regardless of case, so chat_group_id in the WHERE clause
		// finds the Chat_group_id column. Only name, nickname, contact_id and chat_group_potrait
		// are copied into each member.
		String sql = "select * from " + tableChatGroupMember
				+ " where username=? and chat_group_id=? order by _id asc";
		try {
			list = new ArrayList<ImChatGroupMember>();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, chat_group_id });
			if (cursor != null) {
				while (cursor.moveToNext()) {

					ImChatGroupMember imChatGroupMember = new ImChatGroupMember();
					imChatGroupMember.name = cursor.getString(cursor
							.getColumnIndex("name"));
					imChatGroupMember.nickname = cursor.getString(cursor
							.getColumnIndex("nickname"));
					imChatGroupMember.contact_id = cursor.getString(cursor
							.getColumnIndex("Contact_id"));
					imChatGroupMember.chat_group_potrait = cursor.getString(cursor
							.getColumnIndex("Chat_group_potrait"));

					UtilsLog.e("tt", "========getListChatGroupMember======="
							+ imChatGroupMember.name);

					list.add(imChatGroupMember);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getListChatGroup------" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * Full member rows for one group under this account, oldest first; returns an empty list when
	 * nothing matches or the query fails.
	 */
	public synchronized List<ImChatGroupMember> getListChatGroupMember(
			String chat_group_id) {
		List<ImChatGroupMember> list = null;
		Cursor cursor = null;

		String sql = "select * from " + tableChatGroupMember
				+ " where username=? and chat_group_id=? order by _id asc";
		try {
			list = new ArrayList<ImChatGroupMember>();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, chat_group_id });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImChatGroupMember imChatGroupMember = new ImChatGroupMember();
					imChatGroupMember._id = cursor.getInt(cursor
							.getColumnIndex("_id"));
					imChatGroupMember.name = cursor.getString(cursor
							.getColumnIndex("name"));
					imChatGroupMember.nickname = cursor.getString(cursor
							.getColumnIndex("nickname"));
					imChatGroupMember.contact_id = cursor.getString(cursor
							.getColumnIndex("Contact_id"));
					imChatGroupMember.chat_group_id = cursor.getString(cursor
							.getColumnIndex("Chat_group_id"));
					imChatGroupMember.chat_group_name = cursor.getString(cursor
							.getColumnIndex("Chat_group_name"));
					imChatGroupMember.chat_group_potrait = cursor.getString(cursor
							.getColumnIndex("Chat_group_potrait"));
					imChatGroupMember.isdelete = cursor.getString(cursor
							.getColumnIndex("isDelete"));
					imChatGroupMember.online = cursor.getString(cursor
							.getColumnIndex("online"));
					imChatGroupMember.company = cursor.getString(cursor
							.getColumnIndex("company"));
					imChatGroupMember.tel = cursor.getString(cursor
							.getColumnIndex("tel"));
					imChatGroupMember.district = cursor.getString(cursor
							.getColumnIndex("district"));
					imChatGroupMember.comarea = cursor.getString(cursor
							.getColumnIndex("comarea"));
					imChatGroupMember.city = cursor.getString(cursor
							.getColumnIndex("city"));
					imChatGroupMember.jobskill = cursor.getString(cursor
							.getColumnIndex("jobskill"));
					imChatGroupMember.interest = cursor.getString(cursor
							.getColumnIndex("interest"));
					imChatGroupMember.motto = cursor.getString(cursor
							.getColumnIndex("motto"));
					imChatGroupMember.imusername = cursor.getString(cursor
							.getColumnIndex("imusername"));
					imChatGroupMember.username = cursor.getString(cursor
							.getColumnIndex("username"));
					imChatGroupMember.usertype = cursor.getString(cursor
							.getColumnIndex("usertype"));
					imChatGroupMember.SolvivoId = cursor.getString(cursor
							.getColumnIndex("SolvivoId"));
					imChatGroupMember.SolvivoName = cursor.getString(cursor
							.getColumnIndex("SolvivoName"));
					imChatGroupMember.LogoUrl = cursor.getString(cursor
							.getColumnIndex("LogoUrl"));
					imChatGroupMember.CityName = cursor.getString(cursor
							.getColumnIndex("CityName"));
					imChatGroupMember.OrgName = cursor.getString(cursor
							.getColumnIndex("OrgName"));
					imChatGroupMember.Phone = cursor.getString(cursor
							.getColumnIndex("Phone"));
					imChatGroupMember.TrueName = cursor.getString(cursor
							.getColumnIndex("TrueName"));

					imChatGroupMember.Introduction = cursor.getString(cursor
							.getColumnIndex("Introduction"));
					imChatGroupMember.RemarksName = cursor.getString(cursor
							.getColumnIndex("RemarksName"));
					UtilsLog.e("tt", "========getListChatGroupMember======="
							+ imChatGroupMember.name);

					list.add(imChatGroupMember);
				}
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "-----getListChatGroup------" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}
	/**
	 * Maps member name to member for one group, oldest row first, so a later row with the same
	 * name replaces an earlier one. It is not synchronized, and nickname, online, company, tel,
	 * district, comarea and city are not read, so those fields stay unfilled.
	 */
	public HashMap<String, ImChatGroupMember> getMapChatgroupMember(
			String chat_group_id) {
		HashMap<String, ImChatGroupMember> mapChatGroupMember = null;
		Cursor cursor = null;

		String sql = "select * from " + tableChatGroupMember
				+ " where username=? and chat_group_id=? order by _id asc";
		try {
			mapChatGroupMember = new HashMap<String, ImChatGroupMember>();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, chat_group_id });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					UtilsLog.e("tt", "========getListChatGroupMember=======");
					ImChatGroupMember imChatGroupMember = new ImChatGroupMember();
					imChatGroupMember._id = cursor.getInt(cursor
							.getColumnIndex("_id"));
					imChatGroupMember.name = cursor.getString(cursor
							.getColumnIndex("name"));
					imChatGroupMember.contact_id = cursor.getString(cursor
							.getColumnIndex("Contact_id"));
					imChatGroupMember.chat_group_id = cursor.getString(cursor
							.getColumnIndex("Chat_group_id"));
					imChatGroupMember.chat_group_name = cursor.getString(cursor
							.getColumnIndex("Chat_group_name"));
					imChatGroupMember.chat_group_potrait = cursor.getString(cursor
							.getColumnIndex("Chat_group_potrait"));
					imChatGroupMember.isdelete = cursor.getString(cursor
							.getColumnIndex("isDelete"));
					imChatGroupMember.jobskill = cursor.getString(cursor
							.getColumnIndex("jobskill"));
					imChatGroupMember.interest = cursor.getString(cursor
							.getColumnIndex("interest"));
					imChatGroupMember.motto = cursor.getString(cursor
							.getColumnIndex("motto"));
					imChatGroupMember.imusername = cursor.getString(cursor
							.getColumnIndex("imusername"));
					imChatGroupMember.username = cursor.getString(cursor
							.getColumnIndex("username"));
					imChatGroupMember.usertype = cursor.getString(cursor
							.getColumnIndex("usertype"));
					imChatGroupMember.SolvivoId = cursor.getString(cursor
							.getColumnIndex("SolvivoId"));
					imChatGroupMember.SolvivoName = cursor.getString(cursor
							.getColumnIndex("SolvivoName"));
					imChatGroupMember.LogoUrl = cursor.getString(cursor
							.getColumnIndex("LogoUrl"));
					imChatGroupMember.CityName = cursor.getString(cursor
							.getColumnIndex("CityName"));
					imChatGroupMember.OrgName = cursor.getString(cursor
							.getColumnIndex("OrgName"));
					imChatGroupMember.Phone = cursor.getString(cursor
							.getColumnIndex("Phone"));
					imChatGroupMember.TrueName = cursor.getString(cursor
							.getColumnIndex("TrueName"));

					imChatGroupMember.Introduction = cursor.getString(cursor
							.getColumnIndex("Introduction"));
					imChatGroupMember.RemarksName = cursor.getString(cursor
							.getColumnIndex("RemarksName"));

					mapChatGroupMember.put(imChatGroupMember.name,
							imChatGroupMember);
				}
			}
		} catch (Exception e) {

			UtilsLog.e("tt", "-----getmapChatGroup------" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mapChatGroupMember;
	}

	/**
	 * Finds an avatar for chat.tousername: first among this account's member rows in any group,
	 * taking Chat_group_potrait and falling back to LogoUrl; if that yields nothing, among contact
	 * rows, taking potrait and falling back to LogoUrl. Returns null when neither table gives a
	 * value. A null chat throws at the log line below, before any try.
	 */
	public synchronized String getphotourlforchat(Chat chat) {
		String userphoto = null;
		Cursor cursor1 = null;

		UtilsLog.e("tt", "------chat------" + chat.tousername);
		String sql = "select chat_group_potrait,LogoUrl from " + tableChatGroupMember
				+ " where username=? and name=?";

		try {
			cursor1 = mDBManager.open().rawQuery(sql, new String[] { username, chat.tousername });
			if (cursor1 != null) {
				// Each row overwrites userphoto, so the last row's value stands even if it is
				// empty; an empty result then sends the lookup on to the contact table.
				while (cursor1.moveToNext()) {

					userphoto = cursor1.getString(cursor1
							.getColumnIndex("Chat_group_potrait"));

					UtilsLog.e("tt", "--------chat_group_potrait-------"
							+ userphoto);

					if (userphoto == null || "".equals(userphoto)) {
						userphoto = cursor1.getString(cursor1
								.getColumnIndex("LogoUrl"));
					}

				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor1 != null) {
				cursor1.close();
			}
		}


		// The contact table is consulted only when the member rows gave nothing, so a member row's
		// avatar takes precedence over the contact's.
		if (StringUtils.isNullOrEmpty(userphoto)) {
			String sq = "select potrait,LogoUrl from " + tableContact
					+ " where username=? and name=?";
			Cursor cursor2 = null;

			try {
				cursor2 = mDBManager.open().rawQuery(sq, new String[] { username, chat.tousername });
				if (cursor2 != null) {
					while (cursor2.moveToNext()) {

						userphoto = cursor2.getString(cursor2
								.getColumnIndex("potrait"));

						if (userphoto == null || "".equals(userphoto)) {
							userphoto = cursor2.getString(cursor2
									.getColumnIndex("LogoUrl"));
						}

						UtilsLog.e("tt", "--------potrait-------"
								+ userphoto);


					}
				}
			} catch (Exception e) {

			} finally {
				if (cursor2 != null) {
					cursor2.close();
				}
			}
		}

		return userphoto;
	}
	/**
	 * 通过群组成员对象去数据库查头像
	 * @param member
     * @return
     */
	public synchronized String getPhotoUrlForMember(ImChatGroupMember member) {
		// Starts as the empty string, which is returned for a null member or a blank name. Once
		// the database is searched, the result is whatever the last row held, which can be null.
		String userphoto = "";
		Cursor cursor1 = null;

		if(member == null){
			return userphoto;
		}
		else if(!StringUtils.isNullOrEmpty(member.LogoUrl)){
			return member.LogoUrl;
		} else if(StringUtils.isNullOrEmpty(member.name)){
			return userphoto;
		} else {
			String sql = "select LogoUrl,chat_group_potrait from " + tableChatGroupMember
					+ " where username=? and name=?";

			try {
				cursor1 = mDBManager.open().rawQuery(sql, new String[] { username, member.name });
				if (cursor1 != null) {
					while (cursor1.moveToNext()) {
						userphoto = cursor1.getString(cursor1
								.getColumnIndex("LogoUrl"));

						if (StringUtils.isNullOrEmpty(userphoto)) {
							userphoto = cursor1.getString(cursor1
									.getColumnIndex("chat_group_potrait"));
						}

					}
				}
			} catch (Exception e) {

			} finally {
				if (cursor1 != null) {
					cursor1.close();
					cursor1 = null;
				}
			}

			if(StringUtils.isNullOrEmpty(userphoto)){
				String sq = "select LogoUrl,potrait from " + tableContact
						+ " where username=? and name=?";
				Cursor cursor2 = null;

				try {
					cursor2 = mDBManager.open().rawQuery(sq, new String[] { username, member.name });
					if (cursor2 != null) {
						while (cursor2.moveToNext()) {

							userphoto = cursor2.getString(cursor2
									.getColumnIndex("LogoUrl"));
							if (StringUtils.isNullOrEmpty(userphoto)){
								userphoto = cursor2.getString(cursor2
										.getColumnIndex("potrait"));
							}
						}
					}
				} catch (Exception e) {

				} finally {
					if (cursor2 != null) {
						cursor2.close();
					}
				}
			}
		}



		return userphoto;
	}



	/**
	 * Deletes every contact row of that name for this account, whatever its isDelete value;
	 * failures are logged and ignored. The two methods below run the same statement from a plain
	 * name.
	 */
	public synchronized void daleteContact(ImContact contact) {
		UtilsLog.e("mwqsb", "------daleteContact-----" + contact.name + "=========" + username);
		String sql = "DELETE FROM " + tableContact
				+ " WHERE name = ? and username = ?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { contact.name, username });
		} catch (Exception e) {
			UtilsLog.e("tt", "------daleteContact-----" + e);
		}
	}

	public synchronized void daleteContactByUserName(String contactName) {
		UtilsLog.e("mwqsb", "------daleteContact-----" + contactName+ "=========" + username);
		String sql = "DELETE FROM " + tableContact
				+ " WHERE name = ? and username = ?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { contactName, username });
		} catch (Exception e) {
			UtilsLog.e("tt", "------daleteContact-----" + e);
		}
	}


	/**
	 * Used by insertContact to clear the old row before re-inserting, so changing this statement
	 * changes how insertContact replaces rows.
	 */
	public synchronized void daleteContact(String name) {
		String sql = "DELETE FROM " + tableContact
				+ " WHERE name = ? and username = ?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { name, username });
		} catch (Exception e) {
			UtilsLog.e("tt", "------daleteContact-----" + e);
		}
	}

	/**
	 * Removes a member from one group only; rows for the same name in other groups are left as
	 * they are.
	 */
	public synchronized void daleteChatGroupMember(
			ImChatGroupMember chatGroupMember) {
		String sql = "DELETE FROM " + tableChatGroupMember
				+ " WHERE name = ? and Chat_group_id = ? and username = ?";
		try {
			mDBManager.open().execSQL(
					sql,
					new Object[] { chatGroupMember.name,
							chatGroupMember.chat_group_id, username });
		} catch (Exception e) {
			UtilsLog.e("tt", "------daleteChatGroupMember-----" + e);
		}
	}

	/**
	 * 是否为我的联系人
	 * @param userName 用户名
	 * @return 联系人是否存在
	 */
	public synchronized boolean isMyContact(String userName, String groupName) {
		Cursor cursor = null;

		// isDelete is bound as "1", so a stored contact whose isDelete is "0" or null counts as
		// not being a contact.
		String sql = "select * from " + tableContact + " where name=? and username=? and isDelete=? order by _id desc ";
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { userName, username, "1" });
			if (cursor.moveToNext()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "------isMyContact-----" + e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return false;
	}


	/**
	 * Removes only the group row; the group's member rows stay until deleteChatGroup, which
	 * removes members but not the group row, is also called. No try block, so failures reach the
	 * caller.
	 */
	public synchronized void deleteChatGroupMy(String serverid) {
		String sql = "DELETE FROM " + tableChatGroup
				+ " WHERE serverid=? and username=?";

		mDBManager.open().execSQL(
				sql,
				new Object[] {serverid , username });
	}

	/**
	 * 获取联系人所在分组
	 * @param userName 用户名
	 * @return 分组名
	 */
	public synchronized String getGroupName(String userName) {
		Cursor cursor = null;
		// No isDelete filter, and rows come newest first, so the group of the most recent row is
		// returned even for a hidden contact; "" when no row matches or the query fails, and null
		// when the column itself is null.
		String sql = "select * from " + tableContact + " where name=? and username=? order by _id desc ";
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { userName, username });
			if (cursor == null) {
				return "";
			}
			if (cursor.moveToNext()) {
				return cursor.getString(cursor.getColumnIndex("Contact_group_id"));
			}else {
				return "";
			}
		} catch (Exception e) {
			UtilsLog.e("tt", "------isMyContact-----" + e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return "";
	}

	/**
	 * 从群组中提出某人
	 * @param name
	 */
	public synchronized void deleteMemeberFromChatGroup(String Chat_group_id,String name){
		String sql = "DELETE FROM " + tableChatGroupMember
				+ " WHERE Chat_group_id=? and name=? and username=?";

		mDBManager.open().execSQL(
				sql,
				new Object[] {Chat_group_id , name, username });
	}

	/**
	 * 从联系人中删除某人
	 * @param userName 用户名
	 */
	public synchronized void deleteMemeberFromGroup(String userName){
		String sql = "DELETE FROM " + tableContact
				+ " WHERE name=? and username=?";

		mDBManager.open().execSQL(
				sql,
				new Object[] {userName, username });
	}
	
	/**
	 * 某人是否在联系人中
	 * @param name
	 */
	public synchronized boolean isHaveInGroup(String name){


		// Same test as isMyContact: true only when a visible (isDelete '1') row exists for the
		// name.
		String sql = "select * from " + tableContact
				+ " where username=? and isDelete='1' and name=?";
		Cursor cursor = null;
		
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, name });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}
	
	/**
	 * 退群
	 * @param serverid
	 */
	public synchronized void deleteChatGroup(String serverid) {
		// Clears every member row of the group for this account; the group row itself is removed
		// by deleteChatGroupMy.
		String sql = "DELETE FROM " + tableChatGroupMember
				+ " WHERE Chat_group_id=? and username=?";

		mDBManager.open().execSQL(
				sql,
				new Object[] {serverid , username });
	}

	/**
	 * 修改群组名称
	 * @param groupinfo
	 */
	public synchronized void updateGroupName(ImChatGroup groupinfo) {
		// Renames the group only in this account's rows; updateQunName runs the same change
		// without the username condition.
		String sql = "update im_chat_group set name = ? where serverid = ? and username = ?";

		mDBManager.open().execSQL(
				sql,
				new Object[] { groupinfo.name,groupinfo.serverid,  username });
	}

	/**
	 * 单个联系人信息
	 * @param name
	 * @return
     */
	public synchronized ImContact getContact(String name){

		// The ImContact is created before the query, so a non-null object is returned even when no
		// visible row matches; callers have to check a field such as name rather than compare with
		// null. With several matching rows, the last one read fills the fields.
		ImContact contact = null;

		String sql = "select * from " + tableContact
				+ " where username=? and isDelete='1' and name=?";
		Cursor cursor = null;


		try {
			contact = new ImContact();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, name });
			if (cursor != null) {
				while (cursor.moveToNext()) {

					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					contact.online = cursor.getString(cursor.getColumnIndex("online"));
					contact.company = cursor.getString(cursor.getColumnIndex("company"));
					contact.tel = cursor.getString(cursor.getColumnIndex("tel"));
					contact.district = cursor.getString(cursor.getColumnIndex("district"));
					contact.comarea = cursor.getString(cursor.getColumnIndex("comarea"));
					contact.city = cursor.getString(cursor.getColumnIndex("city"));
					contact.platform = cursor.getString(cursor.getColumnIndex("platform"));
					contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					contact.contact_group_id = cursor.getString(cursor
							.getColumnIndex("Contact_group_id"));
					contact.agentid= cursor.getString(cursor
							.getColumnIndex("agentid"));
					contact.jobskill= cursor.getString(cursor
							.getColumnIndex("jobskill"));
					contact.interest= cursor.getString(cursor
							.getColumnIndex("interest"));
					contact.motto= cursor.getString(cursor
							.getColumnIndex("motto"));
					contact.agentid= cursor.getString(cursor
							.getColumnIndex("agentid"));
					contact.imusername= cursor.getString(cursor
							.getColumnIndex("imusername"));
					contact.username= cursor.getString(cursor
							.getColumnIndex("username"));
					contact.usertype= cursor.getString(cursor
							.getColumnIndex("usertype"));
					contact.SolvivoId= cursor.getString(cursor
							.getColumnIndex("SolvivoId"));
					contact.SolvivoName= cursor.getString(cursor
							.getColumnIndex("SolvivoName"));
					contact.LogoUrl= cursor.getString(cursor
							.getColumnIndex("LogoUrl"));
					contact.CityName= cursor.getString(cursor
							.getColumnIndex("CityName"));
					contact.OrgName= cursor.getString(cursor
							.getColumnIndex("OrgName"));
					contact.Phone= cursor.getString(cursor
							.getColumnIndex("Phone"));
					contact.TrueName= cursor.getString(cursor
							.getColumnIndex("TrueName"));
					contact.Introduction= cursor.getString(cursor
							.getColumnIndex("Introduction"));
					contact.RemarksName= cursor.getString(cursor
							.getColumnIndex("RemarksName"));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return contact;
	}

	/**
	 * Same as getContact but without the isDelete filter, so hidden rows are found too; it still
	 * returns an empty ImContact, not null, when nothing matches.
	 */
	public synchronized ImContact getAllContact(String name){

		ImContact contact = null;

		String sql = "select * from " + tableContact
				+ " where username=? and name=?";
		Cursor cursor = null;


		try {
			contact = new ImContact();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, name });
			if (cursor != null) {
				while (cursor.moveToNext()) {

					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					contact.online = cursor.getString(cursor.getColumnIndex("online"));
					contact.company = cursor.getString(cursor.getColumnIndex("company"));
					contact.tel = cursor.getString(cursor.getColumnIndex("tel"));
					contact.district = cursor.getString(cursor.getColumnIndex("district"));
					contact.comarea = cursor.getString(cursor.getColumnIndex("comarea"));
					contact.city = cursor.getString(cursor.getColumnIndex("city"));
					contact.platform = cursor.getString(cursor.getColumnIndex("platform"));
					contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					contact.contact_group_id = cursor.getString(cursor
							.getColumnIndex("Contact_group_id"));
					contact.agentid= cursor.getString(cursor
							.getColumnIndex("agentid"));
					contact.jobskill= cursor.getString(cursor
							.getColumnIndex("jobskill"));
					contact.interest= cursor.getString(cursor
							.getColumnIndex("interest"));
					contact.motto= cursor.getString(cursor
							.getColumnIndex("motto"));
					contact.agentid= cursor.getString(cursor
							.getColumnIndex("agentid"));
					contact.imusername= cursor.getString(cursor
							.getColumnIndex("imusername"));
					contact.username= cursor.getString(cursor
							.getColumnIndex("username"));
					contact.usertype= cursor.getString(cursor
							.getColumnIndex("usertype"));
					contact.SolvivoId= cursor.getString(cursor
							.getColumnIndex("SolvivoId"));
					contact.SolvivoName= cursor.getString(cursor
							.getColumnIndex("SolvivoName"));
					contact.LogoUrl= cursor.getString(cursor
							.getColumnIndex("LogoUrl"));
					contact.CityName= cursor.getString(cursor
							.getColumnIndex("CityName"));
					contact.OrgName= cursor.getString(cursor
							.getColumnIndex("OrgName"));
					contact.Phone= cursor.getString(cursor
							.getColumnIndex("Phone"));
					contact.TrueName= cursor.getString(cursor
							.getColumnIndex("TrueName"));
					contact.Introduction= cursor.getString(cursor
							.getColumnIndex("Introduction"));
					contact.RemarksName= cursor.getString(cursor
							.getColumnIndex("RemarksName"));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return contact;
	}

	/**
	 * Nickname of the first matching row, visible or not; "" when none matches or the query fails,
	 * and null when the stored nickname is null.
	 */
	public synchronized String getCustomerNickName(String name){

		String nickname = "";
		String sql = "select * from " + tableContact
				+ " where username=? and name=?";
		Cursor cursor = null;

		try {

			cursor = mDBManager.open().rawQuery(sql, new String[] { username, name });
			if (cursor != null && cursor.moveToNext()) {
				nickname = cursor.getString(cursor.getColumnIndex("nickname"));
				return nickname;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return nickname;
	}


	/**
	 * Sets online on every contact row with that name for this account; getListContact puts '1'
	 * rows in the online section and '0' rows in the offline one, and other values in neither.
	 */
	public synchronized void updateOnLineState(String online,String name) {
		String sql = "update im_contact set online = ? where name = ? and username = ?";


		mDBManager.open().execSQL(
				sql,
				new Object[] { online ,name,  username });
	}

	/**
	 * Replaces a member row by delete and insert. The stored remark replaces whatever RemarksName
	 * the object carried, even when the stored one is null, and it has to be read before the
	 * delete, since afterwards insertChatGroupMember's own lookup finds no row.
	 */
	public synchronized void updateChatGroupMember(ImChatGroupMember chatGroupMember) {
		String remarksName = getGroupMemRemark(chatGroupMember);
		chatGroupMember.RemarksName = remarksName;
		deleteMemeberFromChatGroup(chatGroupMember.chat_group_id, chatGroupMember.name);
		insertChatGroupMember(chatGroupMember);

	}

	/**
	 * Replaces a contact row while keeping the stored isDelete and remark name, both read before
	 * daleteContact removes the row. When no row exists, both become null and the contact is
	 * inserted with them. Not synchronized itself; each call it makes takes the lock on its own.
	 */
	public void updateContactInfo(ImContact contact) {
		String isdelete = imContactVisibleOrNot(contact.name);

		String remarksName = getRemarkname(contact.name);
		contact.RemarksName = remarksName;
		contact.isdelete = isdelete;
		daleteContact(contact);
		insertContact(contact);

	}

	/**
	 * When a stored row exists with isDelete "1" or "0", only its Contact_group_id is changed in
	 * the database; the isdelete set on the object is not written. Otherwise the object is
	 * inserted as given, with its own contact_group_id rather than the parameter.
	 */
	public void moveContactInfo(ImContact contact, String contact_group_id) {
		String isdelete = imContactVisibleOrNot(contact.name);

		if("1".equals(isdelete) || "0".equals(isdelete)){
			contact.isdelete = "1";
			updateContactInfo(contact_group_id,contact.name);
		}else{
			insertContact(contact);

		}

	}



	/**
	 * Changes the group column of every contact row with that name for this account; other columns
	 * are left as they are.
	 */
	public synchronized void updateContactInfo(String contact_group_id,String name) {
		String sql = "update im_contact set Contact_group_id = ? where name = ? and username=?";


		mDBManager.open().execSQL(
				sql,
				new Object[] {contact_group_id,name,  username });
	}

	/**
	 * Stores the given Count string as passed for the matching group of this account.
	 */
	public synchronized void updateChatGroupCount(String Count,String serverid) {
		String sql = "update "+tableChatGroup+" set Count = ? where serverid = ? and username=?";


		mDBManager.open().execSQL(
				sql,
				new Object[] {Count,serverid,  username });
	}

	/**
	 * Returns the isDelete of the last matching row, or null when no row exists or the query
	 * fails; insertContact, updateContactInfo and moveContactInfo use the null case to mean "not
	 * stored yet".
	 */
	public synchronized String imContactVisibleOrNot(String name){

		String isdelete = null;
		ImContact contact;

		String sql = "select * from " + tableContact
				+ " where username=? and name=?";
		Cursor cursor = null;


		try {
			contact = new ImContact();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, name });
			if (cursor != null) {
				while (cursor.moveToNext()) {

					isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return isdelete;
	}

	/**
	 * Returns the stored RemarksName of the last matching contact row, or null when none exists;
	 * callers use it to keep a remark across a delete and re-insert.
	 */
	public synchronized String getRemarkname(String name){

		String remarkname = null;
		ImContact contact;

		String sql = "select * from " + tableContact
				+ " where username=? and name=?";
		Cursor cursor = null;


		try {
			contact = new ImContact();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, name });
			if (cursor != null) {
				while (cursor.moveToNext()) {

					remarkname = cursor.getString(cursor.getColumnIndex("RemarksName"));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return remarkname;
	}



	/**
	 * Remark of the member row for the same group and name, or null; it only works while that row
	 * still exists.
	 */
	public synchronized String getGroupMemRemark(ImChatGroupMember chatGroupMember){


		Cursor cursor = null;
		String remarkname = null;

		String sql = "select * from " + tableChatGroupMember
				+ " WHERE Chat_group_id=? and name=? and username=?";

		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { chatGroupMember.chat_group_id, chatGroupMember.name,  username });
			if (cursor != null) {
				while (cursor.moveToNext()) {

					remarkname = cursor.getString(cursor.getColumnIndex("RemarksName"));
				}

			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return remarkname;

	}

	/**
	 * 修改群组名
	 * @param newname
	 * @param serverid
	 */
	public  synchronized void updateQunName( String newname, String serverid) {

		UtilsLog.e("tt", newname+"----updateQunName----"+serverid);
		// No username condition, so the group row with this serverid is renamed under every
		// account stored in the database.
		String sql = "update im_chat_group set name = ? where serverid = ?";

		mDBManager.open().execSQL(
				sql,
				new Object[] { newname, serverid });
	}



	/**
	 * Saves the notification state string as given; getQunState reads it back for this account.
	 */
	public synchronized void updateQunState(String state ,String serverid) {

		UtilsLog.e("tt", state+"----updateQunName----"+serverid);
		String sql = "update im_chat_group set notifyState = ? where serverid = ? and username=?";

		mDBManager.open().execSQL(
				sql,
				new Object[] { state, serverid, username });
	}


	/**
	 * notifyState of the last matching group row for this account, or null when the group is not
	 * stored.
	 */
	public synchronized String getQunState(String serverid){

		Cursor cursor = null;
		String state = null;

		String sql = "select notifyState from " + tableChatGroup
				+ " where username=? and serverid=?";

		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, serverid });
			if (cursor != null) {
				while (cursor.moveToNext()) {

					state = cursor.getString(cursor
							.getColumnIndex("notifyState"));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return state;
	}








	/**
	 * Looks the name up by serverid alone, so a row stored under another account can supply it;
	 * null when no row exists.
	 */
	public synchronized String getQunName(String serverid){

		Cursor cursor = null;
		String name = null;
		UtilsLog.e("tt","-----serverid------"+serverid);

		String sql = "select name from " + tableChatGroup
				+ " where serverid=?";

		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { serverid });
			if (cursor != null) {
				while (cursor.moveToNext()) {

					name = cursor.getString(cursor
							.getColumnIndex("name"));
					UtilsLog.e("tt","-----name------"+name);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return name;
	}


	/**
	 * Replaces a member row: the old row for the same group and name is deleted first, then the
	 * object is inserted. Unlike insertChatGroupMember, a blank RemarksName is not filled from the
	 * stored row, so it is written as it is.
	 */
	public synchronized void insertChatGroupMember_ZX(
			ImChatGroupMember chatGroupMember) {
		UtilsLog.e("tt", "-------insertChatGroupMember_ZX---------");
		try {
			String remarksName = chatGroupMember.RemarksName;
			// daleteChatGroupMember catches its own failure, so the insert is still tried; if the
			// insert then fails, the delete is not undone.
			daleteChatGroupMember(chatGroupMember);
			chatGroupMember.RemarksName = remarksName;
			mDBManager
					.open()
					.execSQL(
							"INSERT INTO "
									+ tableChatGroupMember
									+ "(Contact_id,Chat_group_id,name,nickname,online,company,tel,district,comarea,city,Chat_group_name,Chat_group_potrait,username,joinTime,jobskill,interest,motto,imusername,usertype,SolvivoId,SolvivoName,LogoUrl,CityName,OrgName,Phone,TrueName,Introduction,RemarksName) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] {
									chatGroupMember.contact_id,
									chatGroupMember.chat_group_id,
									chatGroupMember.name,
									chatGroupMember.nickname,
									chatGroupMember.online,
									chatGroupMember.company,
									chatGroupMember.tel,
									chatGroupMember.district,
									chatGroupMember.comarea,
									chatGroupMember.city,
									chatGroupMember.chat_group_name,
									chatGroupMember.chat_group_potrait,
									username,
									chatGroupMember.joinTime,
									chatGroupMember.jobskill,
									chatGroupMember.interest,
									chatGroupMember.motto,
									chatGroupMember.imusername,
									chatGroupMember.usertype,
									chatGroupMember.SolvivoId,
									chatGroupMember.SolvivoName,
									chatGroupMember.LogoUrl,
									chatGroupMember.CityName,
									chatGroupMember.OrgName,
									chatGroupMember.Phone,
									chatGroupMember.TrueName,
									chatGroupMember.Introduction,
									chatGroupMember.RemarksName

							});

		} catch (Exception e) {
			e.printStackTrace();
			UtilsLog.e("tt", "---------insertChatGroupMember_ZX---------" + e);

		} finally {

		}
	}

	/**
	 * The imusername argument is matched against the name column, changing the remark on every
	 * contact row with that name for this account.
	 */
	public synchronized void updateImContactRemarksName(String remarksName, String imusername) {
		String sql = "update im_contact set RemarksName = ? where name = ? and username = ?";

		mDBManager.open().execSQL(sql, new Object[] { remarksName, imusername,  username });
	}

	/**
	 * No group condition, so the remark changes in every group the member belongs to.
	 */
	public synchronized void updateGroupMemberRemarksName(String remarksName, String imusername) {
		String sql = "update im_chatgroup_member set RemarksName = ? where name = ? and username = ?";

		mDBManager.open().execSQL(sql, new Object[] { remarksName, imusername,  username });
	}

	/**
	 * Display name for chat.tousername from member rows in any group: nickname, falling back to
	 * TrueName; the last row's value wins, and null comes back when there is no row. It does not
	 * fall back to the contact table, unlike getphotourlforchat.
	 */
	public synchronized String getNickNameforchatGroup(Chat chat) {
		String nickname = null;
		Cursor cursor1 = null;



		UtilsLog.e("tt", "------chat------" + chat.tousername);
		String sql = "select nickname,TrueName from " + tableChatGroupMember
				+ " where username=? and name=?";

		try {
			cursor1 = mDBManager.open().rawQuery(sql, new String[] { username, chat.tousername });
			if (cursor1 != null) {
				while (cursor1.moveToNext()) {

					nickname = cursor1.getString(cursor1
							.getColumnIndex("nickname"));

					if (nickname == null || "".equals(nickname)) {
						nickname = cursor1.getString(cursor1
								.getColumnIndex("TrueName"));
					}

				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor1 != null) {
				cursor1.close();
			}
		}




		return nickname;
	}


	public synchronized void deleteAllChatGroup(){
		// Removes every group row of this account, while member rows stay in im_chatgroup_member.
		String sql = "DELETE FROM " + tableChatGroup
				+ " WHERE username=?";

		mDBManager.open().execSQL(
				sql,
				new Object[] {username });
	}

	/**
	 * 更新群组信息
	 * @param chatGroup
	 */
	public synchronized void updateChatGroup(ImChatGroup chatGroup) {
		// Only name and group_manager change; the log records the SQL text, not the bound values.
		String sql = "update im_chat_group set name = ?, group_manager = ? where serverid = ? and username = ?";
		UtilsLog.e("gyz","更新群信息"+sql);
		mDBManager.open().execSQL(sql, new Object[] {chatGroup.name,chatGroup.grouphost_agentid,chatGroup.serverid ,  username });
	}
}
