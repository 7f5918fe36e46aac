/*
 * Keeps a local SQLite copy of lookup lists (rows of id, name and code) and refreshes them from
 * the server. GetList reads the table named by TbName. If that table is empty, or the time stored
 * in the one-row ToolsTime table is 24 hours old or more, it calls ToolsDate and reads again.
 * ToolsDate downloads every list in one request; its success callback rewrites each table in
 * AllTableName and stamps the current time. getItem, getItems and getGroups are thin layers over
 * these lookups, and getGroups turns JSON arrays in the code column into labels.
 */
package com.solvivo.home.manager;

import android.content.Context;
import android.database.Cursor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.home.net.AfinalHttpApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.VersionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class ToolsDatabaseManager {
	private DatabaseManager mDBManager;
	public static final String ToolsTimeTbName = "ToolsTime";
	public static final String Designerstate = "designerstate";
	public static final String Shigongstate = "shigongstate";
	public static final String Usersource = "usersource";
	public static final String Housestatus = "housestatus";
	public static final String Userrank = "userrank";
	public static final String Houseuse = "houseuse";
	public static final String Roomtype = "roomtype";
	public static final String Lovestyle = "lovestyle";
	public static final String Intention = "intention";
	public static final String Construction = "construction";
	public static final String Citylist = "citylist";

	public static final String Partnergenjinlist = "partnergenjinlist";
	public static final String Identitytype = "identitytype";
	public static final String Age = "age";
	public static final String Familytype = "familytype";
	public static final String Sex = "sex";
	public static final String Membertype = "membertype";
	public static final String Paynote_paytype = "paynote_paytype";
	public static final String Paystate = "paystate";
	public static final String Ordertypeenum = "ordertypeenum";
	public static final String Allfollowstate="allfollowstate";
	public static final String Hometown="hometown";

	/**
	 * The tables that ToolsDate clears and refills on each successful download; ToolsTime is
	 * handled separately.
	 */
	public static String[] AllTableName = { Designerstate, Shigongstate, Usersource, Housestatus, Userrank, Houseuse,
	Roomtype, Lovestyle, Intention, Construction, Citylist, Partnergenjinlist, Identitytype, Age, Familytype, Sex,
	Membertype, Paynote_paytype, Paystate, Ordertypeenum,Allfollowstate,Hometown };

	/**
	 * The table used by the lookup and list methods. InsertToolsTable and DeleteToolsTable take
	 * their own table name instead.
	 */
	public String TbName = "";

	public ToolsDatabaseManager(Context content, String TableName) {
		mDBManager = DatabaseManager.getInstance(content);
		TbName = TableName;
	}

	/**
	 * Inserts one row per item with a separate statement. An empty list inserts nothing, and
	 * existing rows are not removed first.
	 */
	public void InsertToolsTable(List<ItemInfo> list, String TbName) {
		for (ItemInfo info : list) {
			mDBManager.open().execSQL(
					"insert into " + TbName + " (id,name,code) values(?,?,?)",
					new Object[] { info.id, info.name, info.code });

		}
	}

	/**
	 * 按编码查询条目
	 */
	public ItemInfo getWorkerTypeName(String Code) {
		// Returns a non-null ItemInfo whose fields stay null when no row matches; if several rows
		// match, the last one wins.
		Cursor cs = null;
		ItemInfo ToolsItem = new ItemInfo();
		try {
			// The code is upper-cased before matching. A null code throws inside the try and
			// yields an empty item.
			cs = mDBManager.open().rawQuery("select * from " + TbName + " where code=?",
					new String[] { Code.toUpperCase() });
			if (cs != null) {
				while (cs.moveToNext()) {
					ToolsItem.id = cs.getString(cs.getColumnIndex("id"));
					ToolsItem.name = cs.getString(cs.getColumnIndex("name"));
					ToolsItem.code = cs.getString(cs.getColumnIndex("code"));
				}
			}
			cs.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return ToolsItem;
	}
    
	public ItemInfo getItemInfo(int id) {
		Cursor cs = null;
		// Stays null when no row has this id, unlike getWorkerTypeName; with several matches the
		// last row is returned.
		ItemInfo ToolsItem = null;
		try {
			cs = mDBManager.open().rawQuery("select * from " + TbName + " where id=" + id, null);
			if (cs != null) {
				while (cs.moveToNext()) {
					ToolsItem = new ItemInfo();
					ToolsItem.id = cs.getString(cs.getColumnIndex("id"));
					ToolsItem.name = cs.getString(cs.getColumnIndex("name"));
					ToolsItem.code = cs.getString(cs.getColumnIndex("code"));
				}
			}
			cs.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return ToolsItem;
	}

	public void DeleteToolsTable(String TbName) {
		mDBManager.open().execSQL("DELETE FROM  " + TbName);
	}

	/*
	 * 获取各种项目表的集合数据
	 */
	public List<ItemInfo> GetList() {
		List<ItemInfo> ToolsItemList = null ;
		String sql = "select * from " + TbName;
		// GetListItem swallows any exception from rawQuery, so the call returns an empty list,
		// never null.
		ToolsItemList = GetListItem(sql);
		// An empty table triggers a download before the re-read. Rows written by ToolsDate's
		// callback appear only if that callback has already run.
		if (ToolsItemList == null || ToolsItemList.size() <= 0) {
			ToolsDate();
			ToolsItemList = GetListItem(sql);
			return ToolsItemList;
		} else {
			if (!StringUtils.isNullOrEmpty(TbName)) {
				// FindTime stamps the current time when ToolsTime is empty, so the first check on
				// a filled table starts the 24 hour period instead of refreshing.
				Date tdate = FindTime();
				Date ndate = new Date();
				long difference = ndate.getTime() - tdate.getTime();
				// Integer division truncates: 86,399,999 ms gives 23 hours and no refresh, while
				// 90,000,000 ms gives 25 hours and a refresh.
				long hours = difference / (1000 * 60 * 60);
				if (hours >= 24) {
					ToolsDate();
					sql = "select * from " + TbName;
					ToolsItemList = GetListItem(sql);
					return ToolsItemList;
				} else {
					sql = "select * from " + TbName;
					ToolsItemList = GetListItem(sql);
					return ToolsItemList;
				}
			}
		}
		return null;
	}

	/** The item of the given code (getWorkerTypeName). */
	public ItemInfo getItem(String code) {
		return getWorkerTypeName(code);
	}

	/** The current table's items (GetList). */
	public List<ItemInfo> getItems() {
		return GetList();
	}

	/**
	 * A grouped table (e.g. userrank): each row is a group whose code column holds a JSON array of
	 * its labels ({lableid, lablename}).
	 */
	public static class ToolGroup {
		public String id;
		public String name;
		public String code;
		public List<ChildLabel> labels = new ArrayList<ChildLabel>();
		/**
		 * children refers to the same list object as labels, so a label added through either one
		 * appears in both.
		 */
		public List<ChildLabel> children = labels;

		public static class ChildLabel implements java.io.Serializable {
			public String id;
			public String name;

			@Override
			public String toString() {
				// The string form is just the label name.
				return name;
			}
		}
	}

	/** The current table's rows as groups with their labels. */
	public List<ToolGroup> getGroups() {
		List<ToolGroup> groups = new ArrayList<ToolGroup>();
		List<ItemInfo> items = GetList();
		// A null result from GetList becomes an empty list, so callers never get null.
		if (items == null) {
			return groups;
		}
		for (ItemInfo item : items) {
			ToolGroup group = new ToolGroup();
			group.id = item.id;
			group.name = item.name;
			group.code = item.code;
			// Only codes that start with [ after trimming are parsed; other rows become groups
			// with no labels. Invalid JSON here makes parseArray throw out of this method.
			if (!StringUtils.isNullOrEmpty(item.code) && item.code.trim().startsWith("[")) {
				JSONArray array = JSONArray.parseArray(item.code);
				for (int i = 0; i < array.size(); i++) {
					JSONObject o = array.getJSONObject(i);
					ToolGroup.ChildLabel label = new ToolGroup.ChildLabel();
					label.id = o.getString("lableid");
					label.name = o.getString("lablename");
					group.labels.add(label);
				}
			}
			groups.add(group);
		}
		return groups;
	}

	/**
	 * 从数据库获取集合数据
	 */
	public List<ItemInfo> GetListItem(String sql) {
		Cursor cs = null;
		// Each row becomes one ItemInfo. The query must return id, name and code columns;
		// otherwise getColumnIndex gives -1, the read throws into the catch, and only the rows
		// read so far are returned.
		List<ItemInfo> msgItemList = new ArrayList<ItemInfo>();
		ItemInfo ToolsItemInfo = null;
		try {
			cs = mDBManager.open().rawQuery(sql, null);
			if (cs != null) {
				while (cs.moveToNext()) {
					ToolsItemInfo = new ItemInfo();
					ToolsItemInfo.id = cs.getString(cs.getColumnIndex("id"));
					ToolsItemInfo.name = cs.getString(cs.getColumnIndex("name"));
					ToolsItemInfo.code = cs.getString(cs.getColumnIndex("code"));
					msgItemList.add(ToolsItemInfo);
				}
			}
			cs.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return msgItemList;
	}

	/**
	 * 更新系统时间
	 * 
	 * @param time
	 */
	public void UpdateTimeTable(String time) {
		// Deleting and then inserting keeps ToolsTime to a single row, which FindTime reads.
		mDBManager.open().execSQL("delete FROM ToolsTime");
		// time must be in yyyy-MM-dd HH:mm:ss form for FindTime to parse it.
		mDBManager.open().execSQL("insert into ToolsTime(timename) values('" + time + "')");
	}

	/**
	 * 查找系统时间
	 * 
	 * @return
	 */
	public Date FindTime() {
		Cursor cs = null;
		Date tDate = null;
		String tTime = "";
		String FormatTime = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(FormatTime);
		try {
			cs = mDBManager.open().rawQuery("select * from ToolsTime", null);
			if (cs != null) {
				while (cs.moveToNext()) {
					// If several rows exist, the last one read is used.
					tTime = cs.getString(cs.getColumnIndex("timename"));
				}
				cs.close();
				if (!StringUtils.isNullOrEmpty(tTime)) {
					tDate = sdf.parse(tTime);
				} else {
					UpdateTimeTable(sdf.format(new Date()));
					tDate = new Date();
				}
			} else {
				UpdateTimeTable(sdf.format(new Date()));
				tDate = new Date();
			}
		} catch (Exception e) {
			// A query or parse failure returns the current time without writing it, so this check
			// triggers no refresh.
			tDate = new Date();
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return tDate;
	}

	/*
	 * 从服务器获取各种项目信息
	 */
	public void IsFirstLogin() {
		ToolsDate();
	}

	/*
	 * 获取各种项目信息
	 */
	public void ToolsDate() {
		AfinalHttpApi mHttpApi = AfinalHttpApi.getmHttpApi();
		// The tables change only in onSuccess. onFailure leaves both the tables and the stored
		// time as they were.
		mHttpApi.get(VersionUtil.getVersionUtilSelf().getMap("3.7.0",true, "AllSelectItem", null, false), new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// An empty response changes nothing and does not stamp the time, so the next
				// GetList still sees the old age.
				if (!StringUtils.isNullOrEmpty(t)) {
					for (String item : AllTableName) {
						// Each table has its own try. A parse failure skips the delete and keeps
						// that table's old rows, while the other tables still refresh.
						try {
                            List<ItemInfo> listinfo=XmlParserManager.getBeanList(t,"item",item, ItemInfo.class);
							UtilsLog.e("message", item+":"+listinfo.size());
							DeleteToolsTable(item);
							InsertToolsTable(listinfo, item);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					UtilsLog.e("message", "日期:" + sdf.format(new Date()));
					// Stamped after the loop even if some tables failed, which restarts the 24
					// hour period for all of them.
					UpdateTimeTable(sdf.format(new Date()));
				}
			}
		}, true);
	}
}
