package com.solvivo.jc.exception;

import android.content.Context;

import com.solvivo.jc.manager.db.AuthDBHelper;
import com.solvivo.jc.utils.StringUtils;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class ExceptionDbmanager {

	private FinalDb db;
	private Context mContext;
	private boolean isExist = false;

	public ExceptionDbmanager(Context context) {
		this.mContext = context;
		AuthDBHelper fdHelper = new AuthDBHelper(context);
		if (db == null)
			db = fdHelper.getFinalDb(context);
	}

	/**
	 * A new exception is saved unless the last stored row has a non-empty message and some stored
	 * row already has the same message prefix. When the table is empty, or the last message is
	 * empty, it is saved without checking for duplicates.
	 */
	public void addException(ExceptionEntity exception) {
		ExceptionEntity lastexceptionEntity = getLastException();
		if (lastexceptionEntity == null) {
			db.save(exception);
		} else {
			if (StringUtils.isEmpty(lastexceptionEntity.getExceptionmsg())) {
				db.save(exception);
			} else {
				boolean isEx = exISagreed(exception);
				if (!isEx) {
					db.save(exception);
				}
			}
		}
	}

	/**
	 * 异常信息超过200个字符时截取前199个字符，与已保存的异常信息进行比较
	 */
	public boolean exISagreed(ExceptionEntity currentException) {
		String current = currentException.getExceptionmsg();
		String currentstr="";
		// Only messages longer than 200 characters are cut, to 199 characters. A 250-character
		// message compares as 199 characters, while a 200-character one compares whole.
		if (current.length() > 200) {
			currentstr = current.substring(0, 199);
		} else {
			currentstr = current;
		}
		List<ExceptionEntity> totalException = getExceptionList();
		isExist = false;
		for (ExceptionEntity exception : totalException) {
			String last = exception.getExceptionmsg();
			if (last.length() > 200) {
				last = last.substring(0, 199);
			}
			if (last.equals(currentstr)) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	public List<ExceptionEntity> getExceptionList() {
		return db.findAll(ExceptionEntity.class);
	}

	public ExceptionEntity getLastException() {
		ExceptionEntity entity = null;
		List<ExceptionEntity> list = db.findAllByWhere(ExceptionEntity.class, null);
		if (null != list && list.size() > 0) {
			// The last element in the returned order counts as the latest entry.
			entity = list.get(list.size() - 1);
		}
		return entity;
	}

	public void cleanException() {
		try {
			List<ExceptionEntity> exceptionList = getExceptionList();
			if (exceptionList != null && exceptionList.size() > 0) {
				// With 1 to 10 rows, everything is deleted. With 11 or more, only the first 10 in
				// list order are deleted, so 15 rows leave 5.
				if (exceptionList.size() < 11) {
					db.deleteAll(ExceptionEntity.class);
				} else {
					for (int i = 0; i < 10; i++) {
						db.delete(exceptionList.get(i));
					}
				}
			}
		} catch (Exception e) {
			// A failed cleanup is only printed and never reaches the caller.
			e.printStackTrace();
		}
	}

}
