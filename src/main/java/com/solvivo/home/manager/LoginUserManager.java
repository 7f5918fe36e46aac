package com.solvivo.home.manager;

import android.content.Context;

import com.pelmetro.homecloud.manager.database_zxb.FinalDbHelper;
import com.solvivo.home.db.LoginUserNamePwd;

import net.tsz.afinal.FinalDb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The accounts saved on the login screen, kept in the app database (table loginUserNamePwd):
 * one row per user name, the most recently saved first.
 */
public class LoginUserManager {
	private final FinalDb db;

	public LoginUserManager(Context context) {
		db = new FinalDbHelper(context).getFinalDb(context);
	}

	/** All saved accounts, newest first. */
	public List<LoginUserNamePwd> getAll() {
		List<LoginUserNamePwd> all = new ArrayList<LoginUserNamePwd>(db.findAll(LoginUserNamePwd.class));
		Collections.sort(all, new Comparator<LoginUserNamePwd>() {
			@Override
			public int compare(LoginUserNamePwd a, LoginUserNamePwd b) {
				long ta = a.getModifyTime() == null ? 0 : a.getModifyTime().getTime();
				long tb = b.getModifyTime() == null ? 0 : b.getModifyTime().getTime();
				return ta < tb ? 1 : (ta == tb ? 0 : -1);
			}
		});
		return all;
	}

	/** Saves the account, replacing an earlier row of the same (encrypted) user name. */
	public void save(LoginUserNamePwd user) {
		delete(user.getUserName());
		db.save(user);
	}

	/** Deletes the rows of this (encrypted) user name. */
	public void delete(String userName) {
		for (LoginUserNamePwd saved : db.findAll(LoginUserNamePwd.class)) {
			if (userName != null && userName.equals(saved.getUserName())) {
				db.delete(saved);
			}
		}
	}
}
