package com.solvivo.jc.manager;

import android.content.Context;

import com.pelmetro.homecloud.db.Contact;
import com.pelmetro.homecloud.db.ContactInfo;
import com.pelmetro.homecloud.manager.database_zxb.FinalDbHelper;
import com.pelmetro.homecloud.utils.ConstactUtil;
import com.solvivo.jc.AgentApp;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 通讯录: 手机联系人, 与已添加为客户的号码(zxbContact 表, 按 J 的登录用户 soufunname 区分)
 */
public class ContactManager {

	private Context context;
	private FinalDb db;

	public ContactManager(Context context) {
		this.context = context;
		db = new FinalDbHelper(context).getFinalDb(context);
	}

	/**
	 * 手机里的联系人, 每个合法号码一条 (J 不启动通讯录同步, 故直接读手机)
	 */
	public List<ContactInfo> getPhoneContacts() {
		return ConstactUtil.getAllCallRecord(context, 0);
	}

	/**
	 * 保存已添加的号码; 当前用户已有该号码时不再保存
	 */
	public void saveContact(Contact c) {
		if (!isHasContact(c.getPhone())) {
			db.save(c);
		}
	}

	public boolean isHasContact(String phone) {
		List<Contact> list = db.findAllByWhere(Contact.class, "phone='" + escapeSql(phone)
				+ "' and soufunname='" + escapeSql(getSolvivoName()) + "'");
		return list != null && list.size() > 0;
	}

	/**
	 * 当前用户已添加的号码; 没有时返回 null
	 */
	public List<Contact> getAllContacts() {
		List<Contact> list = db.findAllByWhere(Contact.class, "soufunname='" + escapeSql(getSolvivoName()) + "'");
		if (list == null || list.size() == 0) {
			return null;
		}
		return list;
	}

	private String getSolvivoName() {
		return AgentApp.getInstance().getUserInfo2().soufunname;
	}

	// 转义单引号 (FinalDb 的 where 不带参数)
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
