package com.solvivo.jc.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvivo.jc.db.ItemInfo;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.RequestBuilder;
import com.solvivo.jc.utils.StringUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 工具表(下拉选项的字典表, 如 userrank、housestatus): 从接口 AllSelectItem 取得全部工具表, 每张表存入本地数据库的同名表(id, name, code)
 */
public class ToolsDatabaseManager {
	private static final String TAG = "ToolsDatabaseManager";
	private final Context context;
	/** 当前操作的工具表名 */
	private final String tableName;

	public ToolsDatabaseManager(Context context, String tableName) {
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
		this.tableName = tableName;
	}

	/** 请求全部工具表并保存到本地 */
	public void init() {
		AfinalHttpApi.getInstance().sendRequestWithInterface(
				RequestBuilder.getInstance().build("v3.7", true, "AllSelectItem", null, false),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (StringUtils.isNullOrEmpty(t)) {
							return;
						}
						try {
							save(parseTables(t));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LogUtils.log(TAG, "工具表请求失败 " + strMsg);
					}
				}, true);
	}

	/** 当前工具表的全部项; 本地还没有该表时为空列表, 并重新请求工具表 */
	public List<ItemInfo> getItems() {
		List<ItemInfo> items = new ArrayList<ItemInfo>();
		if (tableName == null || !tableName.matches("[a-z0-9_]+")) {
			return items;
		}
		SQLiteDatabase db = new ToolsOpenHelper(context).getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { tableName });
			boolean exists = c.moveToFirst();
			c.close();
			if (exists) {
				c = db.query(tableName, new String[] { "id", "name", "code" }, null, null, null, null, null);
				while (c.moveToNext()) {
					ItemInfo item = new ItemInfo();
					item.id = c.getString(0);
					item.name = c.getString(1);
					item.code = c.getString(2);
					items.add(item);
				}
				c.close();
			}
		} finally {
			db.close();
		}
		if (items.isEmpty()) {
			init();
		}
		return items;
	}

	/** 分组的工具表(如客户等级): 每项为一组, 组内的选项(标签)在该项的 code 里, 为 JSON 数组({lableid, lablename}) */
	public static class ToolGroup {
		public String id;
		public String name;
		public String code;
		public List<ToolOption> options = new ArrayList<ToolOption>();

		public static class ToolOption {
			public String id;
			public String name;
		}
	}

	/** 当前工具表的各组及组内选项 */
	public List<ToolGroup> getGroups() {
		List<ToolGroup> groups = new ArrayList<ToolGroup>();
		for (ItemInfo item : getItems()) {
			ToolGroup group = new ToolGroup();
			group.id = item.id;
			group.name = item.name;
			group.code = item.code;
			if (!StringUtils.isNullOrEmpty(item.code) && item.code.trim().startsWith("[")) {
				JSONArray array = JSONArray.parseArray(item.code);
				for (int i = 0; i < array.size(); i++) {
					JSONObject o = array.getJSONObject(i);
					ToolGroup.ToolOption option = new ToolGroup.ToolOption();
					option.id = o.getString("lableid");
					option.name = o.getString("lablename");
					group.options.add(option);
				}
			}
			groups.add(group);
		}
		return groups;
	}

	/** 按 id 找一项, 没有为 null */
	public ItemInfo getItemById(int id) {
		for (ItemInfo item : getItems()) {
			if (String.valueOf(id).equals(item.id)) {
				return item;
			}
		}
		return null;
	}

	/** xml 中含有 item 子节点的节点为一张表: 表名 -> 行(id, name, code) */
	private static Map<String, List<ContentValues>> parseTables(String xml) throws Exception {
		Map<String, List<ContentValues>> tables = new LinkedHashMap<String, List<ContentValues>>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		List<String> path = new ArrayList<String>();
		ContentValues row = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName().toLowerCase();
				if ("item".equals(name) && !path.isEmpty()) {
					row = new ContentValues();
					String table = path.get(path.size() - 1);
					if (!tables.containsKey(table)) {
						tables.put(table, new ArrayList<ContentValues>());
					}
					tables.get(table).add(row);
					path.add(name);
				} else if (row != null && ("id".equals(name) || "name".equals(name) || "code".equals(name))) {
					row.put(name, parser.nextText());
				} else {
					path.add(name);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("item".equalsIgnoreCase(parser.getName())) {
					row = null;
				}
				if (!path.isEmpty() && path.get(path.size() - 1).equalsIgnoreCase(parser.getName())) {
					path.remove(path.size() - 1);
				}
			}
			eventType = parser.next();
		}
		return tables;
	}

	/** 每张表先清空再写入 */
	private void save(Map<String, List<ContentValues>> tables) {
		SQLiteDatabase db = new ToolsOpenHelper(context).getWritableDatabase();
		try {
			for (Map.Entry<String, List<ContentValues>> entry : tables.entrySet()) {
				String table = entry.getKey();
				if (!table.matches("[a-z0-9_]+")) {
					continue;
				}
				db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id varchar(20), name varchar(50), code varchar(20))");
				db.beginTransaction();
				try {
					db.delete(table, null, null);
					for (ContentValues row : entry.getValue()) {
						db.insert(table, null, row);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		} finally {
			db.close();
		}
	}

	private static class ToolsOpenHelper extends SQLiteOpenHelper {
		ToolsOpenHelper(Context context) {
			super(context, "solvivo_jc_tools.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** 按 code 找一项, 没有为 null */
	public ItemInfo getItemByCode(String code) {
		for (ItemInfo item : getItems()) {
			if (code != null && code.equals(item.code)) {
				return item;
			}
		}
		return null;
	}
}
