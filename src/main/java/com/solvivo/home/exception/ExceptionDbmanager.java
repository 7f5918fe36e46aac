package com.solvivo.home.exception;

import android.content.Context;

import com.pelmetro.homecloud.manager.database_zxb.FinalDbHelper;
import com.solvivo.home.utils.StringUtils;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * Stores exception records through FinalDb and avoids saving repeats.
 */
public class ExceptionDbmanager {

	private FinalDb db;
	private boolean isExist = false;
	private Context mContext;

	public ExceptionDbmanager(Context context) {
		mContext = context;
		FinalDbHelper fdHelper = new FinalDbHelper(context);
		if (db == null)
			db = fdHelper.getFinalDb(context);
	}

	/**
	 * 保存异常数据
	 */
	public void addException(ExceptionEntity exceptionEntity) {
		// When the table is empty, or the last stored record has no message, the record is saved
		// without the duplicate check.
		ExceptionEntity last = getLastException();
		if (last == null) {
			db.save(exceptionEntity);
		} else {
			if (StringUtils.isEmpty(last.getExceptionmsg())) {
				db.save(exceptionEntity);
			} else {
				if (!exISagreed(exceptionEntity)) {
					db.save(exceptionEntity);
				}
			}
		}
	}
	
	/**
	 * 判断是否已保存过相同的异常信息（比较前199个字符）
	 */
	public boolean exISagreed(ExceptionEntity exception) {
		String current = exception.getExceptionmsg();
		String currentstr = "";
		// Messages longer than 200 characters keep their first 199. For example, a 250-character
		// message is compared by 199 characters, but a message of exactly 200 is compared whole.
		if(current.length() > 200){
			currentstr = current.substring(0,199);
		}else{
			currentstr = current;
		}
		List<ExceptionEntity> totalException = getExceptionList();
		isExist = false;
		for (ExceptionEntity exceptionEntity : totalException) {
			String last = exceptionEntity.getExceptionmsg();
			String laststr = "";
			if (last.length() > 200) {
				laststr = last.substring(0, 199);
			} else {
				laststr = last;
			}
			if(laststr.equals(currentstr)){
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * 查询所有异常数据
	 */
	public List<ExceptionEntity> getExceptionList() {
		// Loads every stored record, so each duplicate check costs a full table read.
		List<ExceptionEntity> list = db.findAll(ExceptionEntity.class);
		return list;
	}

	/**
	 * 获取最后一条异常数据
	 */
	public ExceptionEntity getLastException() {
		List<ExceptionEntity> list = db.findAllByWhere(ExceptionEntity.class,
				null);
		if (list != null && list.size() > 0) {
			// "Last" means the final element in the order findAllByWhere returns.
			return list.get(list.size() - 1);
		}
		return null;
	}

	/**
	 * 清理异常数据：不足11条时全部删除，否则删除前10条
	 */
	public void cleanException() {
		try {
			List<ExceptionEntity> list = getExceptionList();
			if (list != null && list.size() > 0) {
				if (list.size() < 11) {
					db.deleteAll(ExceptionEntity.class);
				} else {
					for (int i = 0; i < 10; i++) {
						db.delete(list.get(i));
					}
				}
			}
		} catch (Exception e) {
			// Failures are only printed, so a partial delete stays as it is.
			e.printStackTrace();
		}
		
	}

}
