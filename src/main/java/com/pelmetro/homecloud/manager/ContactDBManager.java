/*
 * Stores contacts for the logged-in account and a ContactInfo table through an afinal FinalDb
 * obtained from FinalDbHelper. Contact queries are limited to the account name held by the
 * application object. The WHERE text is built by string concatenation, with single quotes doubled
 * by escapeSql.
 */
package com.pelmetro.homecloud.manager;

import android.content.Context;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.db.Contact;
import com.pelmetro.homecloud.db.ContactInfo;
import com.pelmetro.homecloud.manager.database_zxb.FinalDbHelper;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 数据库操作管理类
 */
public class ContactDBManager {
	private FinalDb fdb;
	private FinalDbHelper fdHelper;

	/**
	 * 初始化数据库
	 * 
	 * @param c
	 */
	public ContactDBManager(Context c) {
		fdHelper = new FinalDbHelper(c);
		if (fdb == null) {
			fdb = fdHelper.getFinalDb(c);
		}

	}

	public void addContact(Contact c) {
		// A contact is saved only when the same phone is not yet recorded for the current account.
		if (!isHasContact(c.getPhone()))

			fdb.save(c);

		
	}

	public boolean isHasContact(String phone) {
		List<Contact> list = fdb.findAllByWhere(
				Contact.class,
				"phone='" + escapeSql(phone) + "' and soufunname='"
						+ escapeSql(SolviVoApplication.getSelf().getUserInfo().PassportUserName)+ "'");
        return list != null && list.size() > 0;

	}

	public synchronized void   AddContactInfo(List<ContactInfo> list) {
		if(list!=null&&list.size()>0){
			for(ContactInfo info : list){
				fdb.save(info);
			}
		}
		// Order matters: the new rows are saved first, then rows with type 1 (the previous batch)
		// are deleted, then every remaining row is set to type 1. New rows survive only if they
		// were saved with a type other than 1.
		fdb.deleteByWhere(ContactInfo.class, "type=1");
		fdb.findDbModelBySQL("update zxbContactInfo set type=1;");
	}

	public void DeleteContact() {
		fdb.delete(ContactInfo.class);
	}
	public  void AddContactInfoNewPhone(List<ContactInfo> list){
		if(list!=null&&list.size()>0){
			for(ContactInfo info : list){
				fdb.save(info);
			}
		}
	}

	public ContactInfo getLastContactInfo() {
		// An empty condition with "id desc" puts the row with the highest id first; an empty table
		// gives null.
		List<ContactInfo> list = fdb.findAllByWhere(ContactInfo.class, "", "id desc");
		return list != null && list.size() > 0 ? list.get(0) : null;
	}
	public List<ContactInfo> getContactInfoList(){
		return fdb.findAllByWhere(ContactInfo.class, "type=1");
	}
	
	public List<Contact> getAllContact() {
		List<Contact> list = fdb.findAllByWhere(
				Contact.class, "soufunname='"
						+ escapeSql(SolviVoApplication.getSelf().getUserInfo().PassportUserName)
						+ "'");
		// No contacts yields null, not an empty list.
		if (list == null || list.size() <= 0)
			return null;
		else
			return list;
	}

	// 转义单引号，避免拼接的SQL被篡改
	private static String escapeSql(String value) {
		// Doubling quotes turns it's into it''s; null stays null, and concatenation then puts the
		// text null into the query.
		return value == null ? null : value.replace("'", "''");
	}
}
