/*
 * Keeps local SQLite copies of server-supplied lookup lists, each stored as id/name/code rows in
 * its own table, plus a ToolsTime table holding a last-update timestamp. ToolsDate fetches one
 * response for every name in AllTableName and, on a background task, parses it per table, then
 * clears and refills that table through DeleteToolsTable and InsertToolsTable. Read methods query
 * the table named TbName, which is fixed at construction, while the write methods take the table
 * name as an argument. GetList starts that fetch whenever its table is empty, and getLabel builds
 * label groups by parsing each row's code column as JSON.
 */
package com.pelmetro.homecloud.manager;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONArray;
import com.pelmetro.homecloud.db.ItemInfo;
import com.pelmetro.homecloud.entity.Label;
import com.pelmetro.homecloud.nethome.AfinalHttpApi;
import com.pelmetro.homecloud.nethome.XmlParserManager;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.VersionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 *<b>类名称：</b>ToolsDatabaseManager.java<br> 
 *<b>类描述：</b>用来更新工具表，该类为操作工具表的类<br> 
 */
public class ToolsDatabaseManager {

	//数据库连接
	private DatabaseManager mDBManager = null;
	//工具表名称
	public String TbName = "";
	
	//所有工具表名称
	public static final String Customertype = "customertype";//客户类型
	public static final String Jcbcustomertype = "jcbcustomertype";//客户类型
	public static final String Ordertypeenum = "ordertypeenum";//订单类型
	public static final String Allfollowstate = "allfollowstate";//跟进状态
	public static final String Designerstate = "designerstate";//量房状态
	public static final String Shigongstate = "shigongstate";//施工状态
	public static final String Housestatus = "housestatus";//售楼状态
	public static final String Citylist = "citylist";//城市集合
	public static final String AppealLable = "appeallable";//维权标签
	public static final String FeedbackType = "feedbacktype";//反馈类型
	public static final String Userrank = "userrank";//用户等级（多少星级）
	public static final String Houseuse = "houseuse";//房子用途
	public static final String Roomtype = "roomtype";//房型
	public static final String Lovestyle = "lovestyle";//喜欢风格 
	public static final String Intention = "intention";//意向
	public static final String Construction = "construction";//户型构造
	public static final String Partnergenjinlist = "partnergenjinlist";//同行跟进内容
	public static final String Age = "age";//年龄段
	public static final String Familytype = "familytype";//家族
	public static final String Sex = "sex";//性别
	public static final String Membertype = "membertype";//会员类型
	public static final String Paynote_paytype = "paynote_paytype";//交款说明
	public static final String Paystate = "paystate";//支付状态
	public static final String HandStateTitle = "handstatetitle";//放款状态
	public static final String TrusteeShipType = "trusteeshiptype";//托管类型
	public static final String Usersource = "usersource";//SaaS引导用户来源
	public static final String Identitytype = "identitytype";//身份类型
	public static final String Hometown = "hometown";//籍贯集合
	public static final String ReVisitState = "revisitstate";//回访状态
	
	/**
	 * Drives the refresh in ToolsDate: only the tables named here are parsed out of the response,
	 * cleared and refilled.
	 */
	public static String[] AllTableName = new String[] { Customertype,
			Jcbcustomertype, Ordertypeenum, Allfollowstate, Designerstate,
			Shigongstate, Housestatus, AppealLable, FeedbackType, Userrank,Houseuse,Roomtype,
			Lovestyle,Intention,Construction,Partnergenjinlist,Age,Familytype,Sex,Membertype,
			Paynote_paytype,Paystate,HandStateTitle,TrusteeShipType,Usersource,Identitytype,
			Hometown,Citylist,ReVisitState};
			
			
	//时间表名称
	public static final String ToolsTimeTbName = "ToolsTime";
	/**
	 * Counts fetch attempts for this instance and is never reset; a failure retries only while it
	 * is below 5, so attempts at counts 1 to 4 retry, giving at most five requests before giving
	 * up.
	 */
	private int requestCount = 1;
	
	
	/**
	 * 构造函数的描述
	 * @param content
	 * @param curTbName
	 */
	public ToolsDatabaseManager(Context content, String curTbName) {
		// Bound once per instance, and every read method queries this table, so each lookup table
		// needs its own manager.
		this.TbName = curTbName;
		mDBManager = DatabaseManager.getInstance(content);
	}

	
	/**
	 * <b>方法名称：</b>InsertToolsTable<br> 
	 * <b>方法描述：</b>插入工具表<br> 
	 * @param lst
	 * @param tablename
	 */
	public void InsertToolsTable(List<ItemInfo> lst,String tablename) {

		String currSql = "";
		
		// Runs one insert per item, so an empty list leaves the table as it was; the table name is
		// concatenated into the SQL and must be a plain table name.
		for (ItemInfo info : lst) {
			currSql = "insert into " + tablename
					+ " (id,name,code) values(?,?,?)";
			mDBManager.open().execSQL(currSql, new Object[] { info.id, info.name, info.code });
		}
	}

	
	/**
	 * <b>方法名称：</b>getWorkerTypeName<br> 
	 * <b>方法描述：</b>根据type获取对象<br> 
	 * @param type
	 * @return
	 */
	public ItemInfo getWorkerTypeName(String type) {
		ItemInfo itemInfo = new ItemInfo();
		Cursor cursor = null;
		String currSql = "";
			try {
				// Matches the code column against the upper-cased type, e.g. "abc" looks up code
				// "ABC"; with several matches the last row read wins, and with none the result is
				// an ItemInfo with unset fields, never null.
				currSql = "select * from " + TbName + " where "
						+ "code" + "=?";
				// A null type throws here inside the try and is caught, so the caller still gets
				// the empty ItemInfo.
				cursor = mDBManager.open().rawQuery(currSql, new String[] { type.toUpperCase() });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						itemInfo.id = cursor.getString(cursor.getColumnIndex("id"));
						itemInfo.name = cursor.getString(cursor.getColumnIndex("name"));
						itemInfo.code = cursor.getString(cursor.getColumnIndex("code"));
					}
				}
				cursor.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		return itemInfo;
	}

	
	/**
	 * <b>方法名称：</b>getItemInfo<br> 
	 * <b>方法描述：</b>根据ID获取对象<br> 
	 * @param id
	 * @return
	 */
	public ItemInfo getItemInfo(int id) {
		ItemInfo itemInfo = null;
		Cursor cursor = null;
		String currSql = "";
			// The id is concatenated into the SQL; this returns null when no row matches, and the
			// last row wins if several do.
			currSql = "select * from " + TbName + " where id" + "=" + id;
			try {
				cursor = mDBManager.open().rawQuery(currSql, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						itemInfo = new ItemInfo();
						itemInfo.id = cursor.getString(cursor.getColumnIndex("id"));
						itemInfo.name = cursor.getString(cursor.getColumnIndex("name"));
						itemInfo.code = cursor.getString(cursor.getColumnIndex("code"));
					}
				}
				cursor.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		return itemInfo;
	}

	
	/**
	 * <b>方法名称：</b>DeleteToolsTable<br> 
	 * <b>方法描述：</b>删除工具表中所有数据<br> 
	 * @param type
	 */
	public void DeleteToolsTable(String type)
	{
		// type holds the table to empty; rows are removed but the table remains, so
		// InsertToolsTable can refill it.
		String currSql = "DELETE FROM  " + type;
		mDBManager.open().execSQL(currSql);
	}

	
	/**
	 * <b>方法名称：</b>GetList<br> 
	 * <b>方法描述：</b>获取集合，为空时重新请求工具表数据<br> 
	 * @return
	 */
	public List<ItemInfo> GetList() {
		String currSql = "select * from " + TbName;

		List<ItemInfo> lst = GetListItem(currSql);
		// The refetch is asynchronous, so this call still returns the empty list; rows show up
		// only on a later call after the background insert finishes.
		if (lst == null || lst.size() <= 0)
		{
			ToolsDate();
		}
		return lst;
	}

	
	/**
	 * 方法名称：GetListItem<br> 
	 * 方法描述：执行sql语句，获取工具表数据<br> 
	 * @param currSql sql语句
	 * @return
	 */
	public List<ItemInfo> GetListItem(String currSql) {
		Cursor cursor = null;
		// Always returns a list: an empty one when nothing matches or the query throws, since the
		// exception is only printed. The query must yield id, name and code columns.
		List<ItemInfo> lessons = new ArrayList<ItemInfo>();
		try {
			cursor = mDBManager.open().rawQuery(currSql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ItemInfo lesson = new ItemInfo();
					lesson.id = cursor.getString(cursor.getColumnIndex("id"));
					lesson.name = cursor.getString(cursor.getColumnIndex("name"));
					lesson.code = cursor.getString(cursor.getColumnIndex("code"));
					lessons.add(lesson);
				}
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lessons;
	}

	
	/**
	 * <b>方法名称：</b>UpdateTimeTable<br> 
	 * <b>方法描述：</b>更新时间表时间<br> 
	 * @param mTime
	 */
	public void UpdateTimeTable(String mTime) {
		String currSql = "";
		//先删除
		currSql = "delete FROM ToolsTime";
		mDBManager.open().execSQL(currSql);
		//再插入
		currSql = "insert into ToolsTime(timename) values(?)";
		mDBManager.open().execSQL(currSql, new Object[] { mTime });
	}

	
	/**
	 * <b>方法名称：</b>FindTime<br> 
	 * <b>方法描述：</b>获取时间表中更新时间<br> 
	 * @return
	 */
	public Date FindTime() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date lastTime = null;
		Cursor cursor = null;
		try {
			String currSql = "select * from ToolsTime";
			cursor = mDBManager.open().rawQuery(currSql, null);
			String timeName ="";
			if(cursor!=null){
				// With several rows the last one read is used; an empty table leaves timeName
				// empty and null is returned.
				while(cursor.moveToNext()){
					timeName = cursor.getString(cursor.getColumnIndex("timename"));
				}
				cursor.close();
				if(!StringUtils.isNullOrEmpty(timeName)){
					// Uses the same yyyy-MM-dd HH:mm:ss pattern that writes the current time
					// below; text in another form throws, the empty catch swallows it, and null is
					// returned.
					lastTime = sf.parse(timeName);
				}
			}else{
				// Only when rawQuery gives no cursor is the current time recorded; this path still
				// returns null.
				UpdateTimeTable(sf.format(new Date()));
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lastTime;
	}


	/**
	 * 方法名称：IsFirstLogin<br> 
	 * 方法描述：第一次登陆时，获取工具表所有数据<br> 
	 */
	public void IsFirstLogin() {
		ToolsDate();
	}
	
	
	/**
	 * 方法名称：ToolsDate<br> 
	 * 方法描述：首次加载，获取所有工具表数据<br> 
	 */
	public void ToolsDate() {
		AfinalHttpApi mHttpApi = AfinalHttpApi.getmHttpApi();
		// One GET returns the lists for every lookup table at once; both failure and empty success
		// count against requestCount.
		mHttpApi.get(VersionUtil.getVersionUtilSelf().getMap("v3.7", true, "AllSelectItem", null, false), new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The retry is issued before the count is bumped, but the request is asynchronous,
				// so its callback already sees the incremented value.
				if(requestCount<5){
					IsFirstLogin();
				}
				requestCount++;
			}
			@Override
			public void onSuccess(final String t) {
				super.onSuccess(t);
				// An empty body is handled like a failure and retried under the same limit.
				if(!StringUtils.isNullOrEmpty(t)){
					//如果请求成功,将数据保存到数据库中
	                AsyncTask<Void, Void, Void> mAsyncTask = new AsyncTask<Void, Void, Void>() {
	                    @Override
	                    protected Void doInBackground(Void... params) {
	        				for (String tableName : AllTableName) {
	        					try {
	        						// Parsing comes before the delete, so a table whose parse
	        						// throws keeps its old rows, and the per-table catch lets the
	        						// remaining tables still refresh.
	        						List<ItemInfo> lst = XmlParserManager.getBeanList(t,"item", tableName, ItemInfo.class);
	        						DeleteToolsTable(tableName);
	        						InsertToolsTable(lst,tableName);
	        					} catch (Exception e) {
	        						e.printStackTrace();
	        					}
	        				}
	                        return null;
	                    }
	                };
	                mAsyncTask.execute();
				}else{
					if(requestCount<5){
						IsFirstLogin();
					}
					requestCount++;
				}
			} 
		}, true);
	}

	
	/**
	 * <br>功能简述:获取标签集合
	 * @return
	 */
	public List<LabelInfo> getLabel() {
		List<LabelInfo> llt = new ArrayList<LabelInfo>();
		List<Label> labels = new ArrayList<Label>();
		// Reads this instance's TbName table and may start the refetch when it is empty, so an
		// early call can return an empty list.
		List<ItemInfo> appeallables = GetList();
		if (appeallables.size() > 0) {
			for (int n = 0; n < appeallables.size(); n++) {
				LabelInfo info = new LabelInfo();
				info.labels = new ArrayList<LabelInfo.Labels>();
				info.id = appeallables.get(n).getId();
				info.name = appeallables.get(n).getName();
				// The code column holds a JSON array of Label objects, e.g. two objects give two
				// Labels entries; an empty code still yields a LabelInfo with an empty list, and
				// malformed JSON is not caught here and reaches the caller.
				if (!StringUtils
						.isNullOrEmpty(appeallables.get(n).code)) {
					labels = new ArrayList<Label>(JSONArray.parseArray(appeallables.get(n).code,
							Label.class));
					if (labels != null && labels.size() > 0) {
						for (Label l : labels) {
							// Labels is an inner class of LabelInfo, so each entry is created
							// through its owning info instance.
							LabelInfo.Labels label = info.new Labels();
							label.LableID = l.lableid;
							label.LableName = l.lablename;
							info.labels.add(label);
						}
					}
				}
				llt.add(info);
			}
		}
		return llt;
	}

	
	/**
	 * <b>类名称：</b>ToolsDatabaseManager.java<br> 
	 * <b>类描述：</b>标签内部类对象<br> 
	 */
	public class LabelInfo {

		/**
		 * Copied from the row's id and name by getLabel, which always sets labels, possibly to an
		 * empty list.
		 */
		public String id;
		public String name;
		public List<Labels> labels;

		@Override
		public String toString() {
			return "LabelInfo [id=" + id + ", name=" + name + ", labels="
					+ labels + "]";
		}
		
		/**
		 * <b>类名称：</b>ToolsDatabaseManager.java<br> 
		 * <b>类描述：</b>标签中的对象<br> 
		 */
		public class Labels {
			public String LableID;
			public String LableName;

			@Override
			public String toString() {
				return "Labels [LableID=" + LableID + ", LableName="
						+ LableName + "]";
			}
		}
	}
}
