package com.solvivo.jc.manager;

import android.content.Context;

import com.solvivo.jc.db.LoginUserNamePwd;
import com.solvivo.jc.manager.db.AuthDBHelper;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 登录页保存的账号: 最近登录的在前, 同一用户名只保存一条
 */
public class LoginAccountManager {
	private final FinalDb db;

	public LoginAccountManager(Context context) {
		db = new AuthDBHelper(context).getFinalDb(context);
	}

	/** 保存的账号, 按修改时间从新到旧 */
	public List<LoginUserNamePwd> getAccounts() {
		return db.findAll(LoginUserNamePwd.class, "modifyTime desc");
	}

	/** 保存账号: 先删去同一用户名的旧记录 */
	public void saveAccount(LoginUserNamePwd account) {
		deleteAccount(account.getUserName());
		db.save(account);
	}

	/** 删除用户名(加密文本)对应的账号 */
	public void deleteAccount(String userName) {
		for (LoginUserNamePwd a : db.findAll(LoginUserNamePwd.class)) {
			if (userName != null && userName.equals(a.getUserName())) {
				db.delete(a);
			}
		}
	}
}
