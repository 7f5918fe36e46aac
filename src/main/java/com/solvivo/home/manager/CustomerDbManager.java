/*
 * Keeps a local SQLite copy of customers (customer), their requirements (requireDisposition) and
 * follow-up notes (ClientGenjin), and tracks which rows still have to be sent to a server. Rows
 * are linked by strings: requireDisposition.ccId and ClientGenjin.CustomerClientId hold the
 * customer's UUID clientId, and requireDisposition.csId holds the customer's serverId. Two flags
 * run through every query. status 0 means live and 1 means soft-deleted. synchronize 1 means a row
 * waits for upload, and 0 means it matches the server. Local edits set synchronize to 1. Sync
 * methods upsert rows by serverId with 0, and updateCsId or updateGenJinId clear the flag after an
 * upload. Methods that write to several tables do it in one SQLite transaction and report failure
 * as false or null.
 */
package com.solvivo.home.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvivo.jc.entity.ClientGenjin;
import com.solvivo.home.entity.Customer;
import com.solvivo.jc.entity.CustomerInfo;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.jc.entity.RequireDisposition;
import com.solvivo.home.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 客户信息数据库管理类
 */
public class CustomerDbManager {
	/**
	 * The only state the class keeps. Each method calls open() on it to get the SQLiteDatabase it
	 * works on and closes it again before returning, so no database handle or cursor lives on
	 * between calls.
	 */
	private DatabaseManager mDBManager;
	
	/**
	 * Only the manager is looked up here. Nothing is opened until a method runs, so building this
	 * object costs no database work.
	 */
	public CustomerDbManager(Context context) {
		mDBManager = DatabaseManager.getInstance(context);
	}
	
	/**
	 * 获取需求处置本地版本号
	 */
	public int getRDVersion() {
		// -1 is the failure marker. MAX without GROUP BY always returns exactly one row, even on
		// an empty table (the value is then NULL), so moveToNext succeeds whenever the query runs.
		// -1 therefore reaches the caller only when an exception was caught. The status column is
		// not filtered, so soft-deleted rows still count toward the highest version.
		int rdVersion = -1;
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery("select MAX(version) from requireDisposition", null);
			if (cursor.moveToNext()) {
				rdVersion = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDBManager.close();
		}
		return rdVersion;
	}
	
	/**
	 * 获取客户信息本地版本号
	 */
	public int getCVersion() {
		// Same contract as getRDVersion, applied to the customer table: one aggregate row, -1 only
		// after a caught exception, and soft-deleted customers are included.
		int cVersion = -1;
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery("select MAX(version) from customer", null);
			if (cursor.moveToNext()) {
				cVersion = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDBManager.close();
		}
		return cVersion;
	}
	
	/**
	 * 获取agent 值
	 */
	public Object[] getAgentArr() {
		// Returns null when the customer table is empty or the query fails. Otherwise it returns a
		// two-element array holding the agentId as a boxed Integer at index 0 and agentCity as a
		// String at index 1. Only the first row is read, with no status filter and no ORDER BY, so
		// which row SQLite hands back first decides the result.
		Object[] agentArr = null;
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery("select agentId, agentCity from customer", null);
			if (cursor.moveToNext()) {
				agentArr = new Object[] { cursor.getInt(0), cursor.getString(1)};
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDBManager.close();
		}
		return agentArr;
	}
	
	/**
	 * 获取总记录数
	 */
	public int getAllCount(String key, int CATEGORY) {
		// Counts joined customer/requirement pairs, so a live customer with two live requirements
		// adds 2 to the total. The key is wrapped as %key% for each of name, tel and email. For
		// example, "138" becomes "%138%". A null key turns into the text "%null%", and any % or _
		// the key contains acts as a LIKE wildcard.
		int allCount = 0;
		Cursor cursor = null;
		try {
			// CATEGORY 1 is the "every type" case and drops the infoType condition. Any other
			// value, including 0, is bound as text (2 becomes "2") and compared with b.infoType.
			if (CATEGORY == 1) {
				cursor = mDBManager.open().rawQuery("select count(*) from customer a, requireDisposition b where (a.status = 0 and b.status = 0 and a.clientId = b.ccId) and (a.name like ? or a.tel like ? or a.email like ?)", 
					new String[]{"%" + key + "%", "%" + key + "%", "%" + key + "%"});
			}else {
				cursor = mDBManager.open().rawQuery("select count(*) from customer a, requireDisposition b where (a.status = 0 and b.status = 0 and a.clientId = b.ccId and b.infoType = ?) and (a.name like ? or a.tel like ? or a.email like ?)", 
						new String[]{CATEGORY + "", "%" + key + "%", "%" + key + "%", "%" + key + "%"});
			}
			if (cursor.moveToNext()) {
				allCount = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDBManager.close();
		}
		return allCount;
	}
	
	/**
	 * Runs a full statement built by the caller, with no bind arguments, and reads column 0 of the
	 * first row as the count. The return inside try still runs finally before the value leaves.
	 * The second return is reached only after the catch, so it yields 0.
	 */
	public int countAllMatch(String sql){
		int allMatchsCount = 0;
		Cursor cursor = null;
		try {
			// The cursor and the database are closed in finally, like every other read in this
			// class.
			cursor = mDBManager.open().rawQuery(sql, null);
			if(cursor.moveToNext()){
				allMatchsCount = cursor.getInt(0);
			}
			return allMatchsCount;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDBManager.close();
		}
		return allMatchsCount;
	}
	
	/**
	 * synchronized on this manager, so it cannot run at the same time as getCustomerInfosAllSelect
	 * or getSynchCustomers on the same instance. Columns are read by name, so the statement must
	 * select every name used below: clientId, agentId, name, tel, infoType, purpose, area,
	 * areaRange, price, priceRange, priceType, room, hall, toilet, rentType, modifyTime, infoCity,
	 * district, comarea, pricemax and pricemin. If an exception is thrown partway through, the
	 * rows built so far are still returned.
	 */
	public synchronized ArrayList<CustomerInfo> getCustomerInfoList(String sql){
		Cursor cursor = null;
		ArrayList<CustomerInfo> customerInfoList = new ArrayList<CustomerInfo>();
		try {
			cursor = mDBManager.open().rawQuery(sql, null);
			while(cursor.moveToNext()){
				CustomerInfo cic = new CustomerInfo();
				cic.clientId = cursor.getString(cursor.getColumnIndex("clientId"));
				cic.agentId = cursor.getInt(cursor.getColumnIndex("agentId"));
				cic.name = cursor.getString(cursor.getColumnIndex("name"));
				// Names differ between column and field. tel goes into phone, room/hall/toilet
				// into roomNum/hallNum/toiletNum, and rentType into hireType. Keep these pairs in
				// mind when adding columns.
				cic.phone = cursor.getString(cursor.getColumnIndex("tel"));
				cic.infoType = cursor.getInt(cursor.getColumnIndex("infoType"));
				cic.purpose = cursor.getString(cursor.getColumnIndex("purpose"));
				cic.area = cursor.getInt(cursor.getColumnIndex("area"));
				cic.areaRange = cursor.getString(cursor.getColumnIndex("areaRange"));
				cic.price = cursor.getDouble(cursor.getColumnIndex("price"));
				cic.priceRange = cursor.getString(cursor.getColumnIndex("priceRange"));
				cic.priceType = cursor.getString(cursor.getColumnIndex("priceType"));
				cic.roomNum = cursor.getInt(cursor.getColumnIndex("room"));
				cic.hallNum = cursor.getInt(cursor.getColumnIndex("hall"));
				cic.toiletNum = cursor.getInt(cursor.getColumnIndex("toilet"));
				cic.hireType = cursor.getInt(cursor.getColumnIndex("rentType"));
				// Times are stored as epoch milliseconds, since every write method binds
				// getTime(). new Date(long) turns them back into the same instant.
				cic.modifyDate = new Date(cursor.getLong(cursor.getColumnIndex("modifyTime")));
				cic.infoCity = cursor.getString(cursor.getColumnIndex("infoCity"));//房源城市
				// district and comarea are the only strings that get a non-null fallback: a NULL
				// column becomes "". Every other string field, such as purpose or priceRange, can
				// still be null.
				cic.district = cursor.getString(cursor.getColumnIndex("district"))!=null?cursor.getString(cursor.getColumnIndex("district")):"";//地区
				cic.comarea = cursor.getString(cursor.getColumnIndex("comarea"))!=null?cursor.getString(cursor.getColumnIndex("comarea")):"";//板块
				// These bounds come from the columns that updatePrice, saveRequireDisposition, the
				// update branch of synchRequireDisposition, saveCRDReturnIdAndGenJin and
				// updateCRDAndGenJin write. Rows written by other inserts may have NULL here.
				cic.pricemax = cursor.getDouble(cursor.getColumnIndex("pricemax"));//最高总价
				cic.pricemin = cursor.getDouble(cursor.getColumnIndex("pricemin"));//最低总价
				customerInfoList.add(cic);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDBManager.close();
		}
		return customerInfoList;
	}

	/**
	 * 全选查询
	 * */
	public synchronized QueryResult<CustomerInfo> getCustomerInfosAllSelect(int pagesize, int page, int CATEGORY,
			String TYPE,int CLIENT,int PAIXU,String CLIENTNAME) {
		// Builds one WHERE fragment from the filter arguments and uses it twice: once for the
		// total count and once for the page of rows. It returns both in a QueryResult, with the
		// count stored as a string.
		int allcount = 0;
		// The "1=1 " seed lets every optional filter append " and ..." without checking whether it
		// is the first condition. For CATEGORY 2, TYPE 不限, CLIENT 3 and an empty CLIENTNAME, the
		// fragment becomes "1=1  and b.infoType=2 and a.condition=2".
		String sql = "1=1 ";
		String Paixu="";
		// Here 0 means no type filter. This differs from getAllCount, where 1 plays that role.
		if (CATEGORY!=0) {
			sql+=" and b.infoType=" +CATEGORY;
		}
		// The literal 不限 skips the purpose filter. Any other value is compared exactly after its
		// single quotes are doubled. A null TYPE passes the check and String.valueOf turns it into
		// the text "null".
		if (!"不限".equals(TYPE)) {
			sql+=" and b.purpose='" +String.valueOf(TYPE).replace("'", "''")+"'";
		}
		// CLIENT is shifted down by one before it is compared. 0 means no filter, CLIENT 1 matches
		// condition 0, CLIENT 2 matches condition 1, and so on.
		if (CLIENT!=0) {
			sql+=" and a.condition=" +(String.valueOf(CLIENT - 1));
		}
		if (!StringUtils.isNullOrEmpty(CLIENTNAME)) {
			// 单引号转义，避免拼接出错
			String escapedName = CLIENTNAME.replace("'", "''");
			// Only name and tel are searched here; email is not, unlike getAllCount. The escaped
			// text goes inside the pattern, so % or _ typed by the user still act as wildcards.
			sql+=" and (a.name like '%"+escapedName+"%' or a.tel like '%"+escapedName+"%' )";
			}
		
		// PAIXU 0 sorts by the requirement's modifyTime and any other value sorts by its
		// insertTime. Both put the newest first.
		if (PAIXU==0) {
			Paixu=" order by b.modifyTime desc ";
		}else {
			Paixu=" order by b.insertTime desc ";
		}
		QueryResult<CustomerInfo> qrci = new QueryResult<CustomerInfo>();
		Cursor cursor = null;
		try {
			  // The count uses the same join, status conditions and filter text as the page query,
			  // so allcount is the number of rows the pages are cut from.
			  cursor = mDBManager
					.open()
					.rawQuery(
							"select count(*) from customer a, requireDisposition b where (a.status = 0 and b.status = 0" +
							" and a.clientId = b.ccId) and ("+sql+")",
							new String[] {  });
			
			if (cursor.moveToNext()) {
				allcount = cursor.getInt(0);
			}
			{
				// sql is reassigned here: the filter fragment is embedded and the variable then
				// holds the full statement handed to getCustomerInfoList. This must come after the
				// count query, which used the fragment alone. The limit offset is (page - 1) *
				// pagesize. For page 3 and pagesize 20 that gives "limit 40,20", which returns
				// rows 41 to 60 of the sorted result.
				sql = "select a.clientId, a.agentId, a.name, a.tel, a.condition,b.infoType, b.purpose, b.priceRange, b.price," +
						" b.priceType, b.areaRange, b.area, b.room, b.hall, b.toilet, b.rentType, b.modifyTime ," +
						" b.pricemin, b.pricemax, b.infoCity, b.district,b.comarea" +
						" from customer a, requireDisposition b where " +
						"(a.status = 0 and b.status = 0 and a.clientId = b.ccId) and ("+sql+") "+Paixu+" limit "
						+ (page - 1) * pagesize + "," + pagesize;
			}
			// If the count query throws, the catch skips both setters, and the caller gets the
			// QueryResult exactly as it was constructed.
			qrci.setAllcount(allcount + "");
			// getCustomerInfoList opens and closes the database itself while this method's count
			// cursor stays open until the finally below. Because both methods are synchronized on
			// this object, the nested call re-enters the monitor that is already held instead of
			// blocking.
			qrci.setList(getCustomerInfoList(sql));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDBManager.close();
		}
		return qrci;
	}
	
	/**
	 * 根据客户ID查询客户信息
	 */
	public List<CustomerInfo> getCustomerInfosByClientId(String ClientId){
		// Returns one CustomerInfo per live requirement of the live customer with this clientId,
		// and an empty list when there are none or the query fails. The select list has no
		// infoCity, district, comarea, pricemin or pricemax, so those fields keep whatever
		// CustomerInfo starts with.
		List<CustomerInfo> list=new ArrayList<CustomerInfo>();
		Cursor cursor=null;
		try {
			cursor=mDBManager.open().rawQuery("select a.clientId,a.agentId,a.name,a.tel,b.infoType,b.purpose," +
					"b.priceRange,b.price,b.priceType,b.areaRange,b.area,b.room,b.hall,b.toilet,b.rentType," +
					"b.modifyTime from customer a , requireDisposition b " +
					"where a.status = 0 and b.status = 0 and a.clientId = b.ccId " +
					"and a.clientId = ?",new String[]{ClientId});
			while (cursor.moveToNext()) {
				CustomerInfo cic = new CustomerInfo();
				cic.clientId = cursor.getString(cursor.getColumnIndex("clientId"));
				cic.agentId = cursor.getInt(cursor.getColumnIndex("agentId"));
				cic.name = cursor.getString(cursor.getColumnIndex("name"));
				cic.phone = cursor.getString(cursor.getColumnIndex("tel"));
				cic.infoType = cursor.getInt(cursor.getColumnIndex("infoType"));
				cic.purpose = cursor.getString(cursor.getColumnIndex("purpose"));
				cic.area = cursor.getInt(cursor.getColumnIndex("area"));
				cic.areaRange = cursor.getString(cursor.getColumnIndex("areaRange"));
				cic.price = cursor.getDouble(cursor.getColumnIndex("price"));
				cic.priceRange = cursor.getString(cursor.getColumnIndex("priceRange"));
				cic.priceType = cursor.getString(cursor.getColumnIndex("priceType"));
				cic.roomNum = cursor.getInt(cursor.getColumnIndex("room"));
				cic.hallNum = cursor.getInt(cursor.getColumnIndex("hall"));
				cic.toiletNum = cursor.getInt(cursor.getColumnIndex("toilet"));
				cic.hireType = cursor.getInt(cursor.getColumnIndex("rentType"));
				cic.modifyDate = new Date(cursor.getLong(cursor.getColumnIndex("modifyTime")));
				list.add(cic);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDBManager.close();
		}
		return list;
	}
	
	/**
	 * 根据clientId获取客户跟进
	 */
	public List<ClientGenjin> getClientGenjin(String clientId){
		// Lists all follow-ups whose CustomerClientId equals the given customer clientId, newest
		// followtime first, and returns an empty list on error. ClientGenjin has no status filter
		// here, so every stored follow-up for that customer is returned.
		List<ClientGenjin> list=new ArrayList<ClientGenjin>();
		Cursor cursor=null;
		try {
			cursor=mDBManager.open().rawQuery("select agentid, city, CustomerID,CustomerClientId," +
					"followman,followinfo,followtime, LiBai from ClientGenjin " +
					"where CustomerClientId = ? " +
					"order by followtime desc"
					,new String[]{clientId});
			while (cursor.moveToNext()) {
				String agentid = cursor.getString(cursor.getColumnIndex("agentid"));
				String city = cursor.getString(cursor.getColumnIndex("city"));
				String CustomerID = cursor.getString(cursor.getColumnIndex("CustomerID"));
				String CustomerClientId = cursor.getString(cursor.getColumnIndex("CustomerClientId"));
				String followman = cursor.getString(cursor.getColumnIndex("followman"));
				String followinfo = cursor.getString(cursor.getColumnIndex("followinfo"));
				String followtime = cursor.getString(cursor.getColumnIndex("followtime"));
				String LiBai = cursor.getString(cursor.getColumnIndex("LiBai"));
				ClientGenjin cic = new ClientGenjin();
				cic.agentid= agentid ;
				cic.city= city ;
				cic.CustomerID = CustomerID ;
				cic.CustomerClientId = CustomerClientId ;
				cic.followman = followman ;
				cic.followinfo = followinfo;
				cic.followtime = followtime ;
				cic.LiBai = LiBai ;
				list.add(cic);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDBManager.close();
		}
		return list;
	}
	
	/**
	 * 获取未上传的数据
	 */
	public List<ClientGenjin> getSynClientGenjin(){
		// Collects every follow-up still marked synchronize 1 across all customers. These are the
		// rows inserted locally by saveCRDReturnIdAndGenJin, updateCRDAndGenJin and addGenJin.
		// serverId is not selected. After upload, updateGenJinId finds each row again through
		// CustomerClientId plus followtime.
		List<ClientGenjin> list=new ArrayList<ClientGenjin>();
		Cursor cursor=null;
		try {
			cursor=mDBManager.open().rawQuery("select agentid, city, CustomerID,CustomerClientId," +
					"followman,followinfo,followtime, LiBai from ClientGenjin " +
					"where  synchronize = 1"
					,new String[]{});
			while (cursor.moveToNext()) {
				String agentid = cursor.getString(cursor.getColumnIndex("agentid"));
				String city = cursor.getString(cursor.getColumnIndex("city"));
				String CustomerID = cursor.getString(cursor.getColumnIndex("CustomerID"));
				String CustomerClientId = cursor.getString(cursor.getColumnIndex("CustomerClientId"));
				String followman = cursor.getString(cursor.getColumnIndex("followman"));
				String followinfo = cursor.getString(cursor.getColumnIndex("followinfo"));
				String followtime = cursor.getString(cursor.getColumnIndex("followtime"));
				String LiBai = cursor.getString(cursor.getColumnIndex("LiBai"));
				ClientGenjin cic = new ClientGenjin();
				cic.agentid= agentid ;
				cic.city= city ;
				cic.CustomerID = CustomerID ;
				cic.CustomerClientId = CustomerClientId ;
				cic.followman = followman ;
				cic.followinfo = followinfo;
				cic.followtime = followtime ;
				cic.LiBai = LiBai ;
				list.add(cic);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mDBManager.close();
		}
		return list;
	}
	
	
	/** 新建客户需求处置及跟进 返回customerclientID */
	public String saveCRDReturnIdAndGenJin(Customer customer,ClientGenjin clientgenjin) {
		// Inserts a new customer, its optional requirement and an optional follow-up in one
		// transaction. It returns the new customer clientId on success and null on failure. Any
		// exception, such as a malformed range, a null clientgenjin or an SQL error, ends the
		// transaction without success, so none of the rows remain.
		SQLiteDatabase db = mDBManager.open();
		db.beginTransaction();
		Cursor c = null;
		boolean flag = false;
		String customerClientId = "";
		try {
			/** 客户实体信息添加 */
			if (customer.getInsertTime() == null)
				customer.setInsertTime(new Date());
			if (customer.getModifyTime() == null)
				customer.setModifyTime(new Date());
			// The customer always gets a fresh UUID, and any clientId it already had is
			// overwritten. Changes to the Java objects are not undone by a rollback, so after a
			// null return the customer still carries the id that was never stored.
			UUID uuid = UUID.randomUUID();
			customer.setClientId(uuid.toString());
			// This insert writes the condition column. saveCRDReturnId and saveCRD leave it out.
			db.execSQL("insert into customer(clientId, agentCity, agentId, serverId, name, sex, tel, email, synchronize, imagePath,"
							+ " insertTime, modifyTime,condition) values(?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] {
							customer.getClientId(), customer.getAgentCity(), customer.getAgentId(),
							customer.getServerId(), customer.getName(), customer.getSex(), customer.getTel(), customer.getEmail(), customer.getSynchronize(), customer.getImagePath(),
							customer.getInsertTime().getTime(), customer.getModifyTime().getTime(),customer.getCondition() });
			/** 客户实体信息添加end */
			customerClientId = customer.getClientId();
			/** 需求处置添加 */
			if (customer.getRequireDisposition() != null) {
				RequireDisposition requireDisposition = customer.getRequireDisposition();
				if (requireDisposition.getInsertTime() == null)
					requireDisposition.setInsertTime(new Date());
				if (requireDisposition.getModifyTime() == null)
					requireDisposition.setModifyTime(new Date());
				/** 价格、面积格式校验（格式不对时抛出异常） */
				if (!StringUtils.isNullOrEmpty(requireDisposition.getPriceRange())) {
					// The parsed values are thrown away; the calls exist only to raise
					// NumberFormatException. "100-200" parses both parts and "150" parses one.
					// "100-" also passes, because split drops trailing empty strings and leaves
					// ["100"]. "-200" splits into ["", "200"], and Double.valueOf("") throws,
					// which rolls back the customer row already inserted above.
					if (requireDisposition.getPriceRange().split("-").length > 1) {
						Double.valueOf(requireDisposition.getPriceRange().split("-")[0]);
						Double.valueOf(requireDisposition.getPriceRange().split("-")[1]);
					} else {
						Double.valueOf(requireDisposition.getPriceRange().split("-")[0]);
					}
				}else{
					// When no range is given, a null price is accepted because doubleValue runs
					// only on a non-null value. updateCRDAndGenJin rejects the same input.
					if (requireDisposition.getPrice() != null) {
						requireDisposition.getPrice().doubleValue();
					}
				}
				if (!StringUtils.isNullOrEmpty(requireDisposition.getAreaRange())) {
					if (requireDisposition.getAreaRange().split("-").length > 1) {
						Double.valueOf(requireDisposition.getAreaRange().split("-")[0]);
						Double.valueOf(requireDisposition.getAreaRange().split("-")[1]);
					} else {
						Double.valueOf(requireDisposition.getAreaRange().split("-")[0]);
					}
				}else{
					if (requireDisposition.getArea() != null) {
						requireDisposition.getArea().doubleValue();
					}
				}
				
				// The requirement gets its own UUID. The ccId column is bound to customerClientId
				// rather than to requireDisposition.getCcId(), so the link always points at the
				// customer inserted just above.
				UUID rdUuid = UUID.randomUUID();
				requireDisposition.setClientId(rdUuid.toString());
				db.execSQL("insert into requireDisposition(clientId, agentCity, agentId, serverId, infoType, "
								+ "csId, ccId, synchronize, projname, infoCity, district, comarea, purpose, area,"
								+ " areaRange, floor, totalFloor, price, priceRange, priceType, room, hall, toilet, " + "comments, rentType, insertTime, modifyTime,pricemin,pricemax,areamin,areamax) "
								+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] {
								requireDisposition.getClientId(), requireDisposition.getAgentCity(),
								requireDisposition.getAgentId(), requireDisposition.getServerId(), requireDisposition.getInfoType(), requireDisposition.getCsId(),
								customerClientId, requireDisposition.getSynchronize(), requireDisposition.getProjname(), requireDisposition.getInfoCity(), 
								requireDisposition.getDistrict(), requireDisposition.getComarea(), requireDisposition.getPurpose(), requireDisposition.getArea(), requireDisposition.getAreaRange(), requireDisposition.getFloor(), 
								requireDisposition.getTotalFloor(),requireDisposition.getPrice(),requireDisposition.getPriceRange(),requireDisposition.getPriceType(),requireDisposition.getRoom(),
								requireDisposition.getHall(),requireDisposition.getToilet(),requireDisposition.getComments(),requireDisposition.getRentType(),requireDisposition.getInsertTime().getTime(),
								requireDisposition.getModifyTime().getTime(),requireDisposition.getPricemin(),requireDisposition.getPricemax(),
								requireDisposition.getAreamin(),requireDisposition.getAreamax()});
				// Only the Java object changes here: the row already holds this ccId, and the
				// caller's requirement now shows it too.
				customer.getRequireDisposition().setCcId(customerClientId);// 填充ccId
			}
			/** 需求处置添加end */
			
			if (!StringUtils.isNullOrEmpty(clientgenjin.followinfo)) {
				// Same object under a new name. Setting CustomerClientId here also changes the
				// caller's instance.
				ClientGenjin clientGenjin=clientgenjin;
				clientGenjin.CustomerClientId=customerClientId;
				// serverId "" and synchronize "1" mark the note as waiting for upload, which
				// getSynClientGenjin picks up. updateGenJinId fills in the real serverId later.
				db.execSQL("insert into ClientGenjin(agentid, city, CustomerID, CustomerClientId,followman,followinfo,followtime,LiBai,serverId,synchronize)" +
						" values(?,?,?,?,?,?,?,?,?,?)"
						
						, new Object[] {clientGenjin.agentid, clientGenjin.city, clientGenjin.CustomerID,
								clientGenjin.CustomerClientId,clientGenjin.followman, clientGenjin.followinfo,clientGenjin.followtime,clientGenjin.LiBai,"","1" });
			}
			
			// setTransactionSuccessful must come before endTransaction, or the work is rolled
			// back. flag becomes true only once the commit call has returned.
			db.setTransactionSuccessful();
			db.endTransaction();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			// Ending without setTransactionSuccessful rolls back every statement since
			// beginTransaction.
			db.endTransaction();
		} finally {
			if (flag && c != null && !c.isClosed()) {
				c.close();
			}
			mDBManager.close();
		}
		// The initial empty string is never returned. Success yields the UUID and failure yields
		// null.
		return flag?customerClientId:null;
}
	
	/** 新建客户需求处置 */
	public String saveCRDReturnId(Customer customer) {
		// Same flow as saveCRDReturnIdAndGenJin without the range check, the follow-up, the
		// condition column and the min/max columns. It returns the new customer clientId, or null
		// after a rollback.
		SQLiteDatabase db = mDBManager.open();
		db.beginTransaction();
		Cursor c = null;
		boolean flag = false;
		String customerClientId = "";
		try {
			/** 客户实体信息添加 */
			if (customer.getInsertTime() == null)
				customer.setInsertTime(new Date());
			if (customer.getModifyTime() == null)
				customer.setModifyTime(new Date());
			// A fresh UUID always replaces any clientId the caller set.
			UUID uuid = UUID.randomUUID();
			customer.setClientId(uuid.toString());
			db.execSQL(
					"insert into customer(clientId, agentCity, agentId, serverId, name, sex, tel, email, synchronize, imagePath,"
							+ " insertTime, modifyTime) values(?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { customer.getClientId(), customer.getAgentCity(), customer.getAgentId(),
							customer.getServerId(), customer.getName(), customer.getSex(), customer.getTel(),
							customer.getEmail(), customer.getSynchronize(), customer.getImagePath(),
							customer.getInsertTime().getTime(), customer.getModifyTime().getTime() });
			/** 客户实体信息添加end */
			customerClientId = customer.getClientId();
			/** 需求处置添加 */
			if (customer.getRequireDisposition() != null) {
				RequireDisposition requireDisposition = customer.getRequireDisposition();
				if (requireDisposition.getInsertTime() == null)
					requireDisposition.setInsertTime(new Date());
				if (requireDisposition.getModifyTime() == null)
					requireDisposition.setModifyTime(new Date());
				// The requirement's own id. Its ccId column is bound to the customer id generated
				// above.
				UUID uuid1 = UUID.randomUUID();
				requireDisposition.setClientId(uuid1.toString());
				db.execSQL(
						"insert into requireDisposition(clientId, agentCity, agentId, serverId, infoType, "
								+ "csId, ccId, synchronize, projname, infoCity, district, comarea, purpose, area,"
								+ " areaRange, floor, totalFloor, price, priceRange, priceType, room, hall, toilet, "
								+ "comments, rentType, insertTime, modifyTime) "
								+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { requireDisposition.getClientId(), requireDisposition.getAgentCity(),
								requireDisposition.getAgentId(), requireDisposition.getServerId(),
								requireDisposition.getInfoType(), requireDisposition.getCsId(), customerClientId,
								requireDisposition.getSynchronize(), requireDisposition.getProjname(),
								requireDisposition.getInfoCity(), requireDisposition.getDistrict(),
								requireDisposition.getComarea(), requireDisposition.getPurpose(),
								requireDisposition.getArea(), requireDisposition.getAreaRange(),
								requireDisposition.getFloor(), requireDisposition.getTotalFloor(),
								requireDisposition.getPrice(), requireDisposition.getPriceRange(),
								requireDisposition.getPriceType(), requireDisposition.getRoom(),
								requireDisposition.getHall(), requireDisposition.getToilet(),
								requireDisposition.getComments(), requireDisposition.getRentType(),
								requireDisposition.getInsertTime().getTime(),
								requireDisposition.getModifyTime().getTime() });
				customer.getRequireDisposition().setCcId(customerClientId);// 填充ccId
			}
			/** 需求处置添加end */
			db.setTransactionSuccessful();
			db.endTransaction();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			db.endTransaction();
		} finally {
			if (flag && c != null && !c.isClosed()) {
				c.close();
			}
			mDBManager.close();
		}
		return flag?customerClientId:null;
}


	/** 新建客户需求处置 */
	public boolean saveCRD(Customer customer) {
		// Boolean form of saveCRDReturnId. The rows written are the same, but the caller's
		// requirement object does not get its ccId set, even though the stored row has it.
		SQLiteDatabase db = mDBManager.open();
		db.beginTransaction();
		Cursor c = null;
		boolean flag = false;
		try {
			/** 客户实体信息添加 */
			if (customer.getInsertTime() == null)
				customer.setInsertTime(new Date());
			if (customer.getModifyTime() == null)
				customer.setModifyTime(new Date());
			UUID uuid = UUID.randomUUID();
			customer.setClientId(uuid.toString());
			db.execSQL(
					"insert into customer(clientId, agentCity, agentId, serverId, name, sex, tel, email, synchronize, imagePath,"
							+ " insertTime, modifyTime) values(?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { customer.getClientId(), customer.getAgentCity(), customer.getAgentId(),
							customer.getServerId(), customer.getName(), customer.getSex(), customer.getTel(),
							customer.getEmail(), customer.getSynchronize(), customer.getImagePath(),
							customer.getInsertTime().getTime(), customer.getModifyTime().getTime() });
			/** 客户实体信息添加end */
			String customerClientId = customer.getClientId();
			/** 需求处置添加 */
			if (customer.getRequireDisposition() != null) {
				RequireDisposition requireDisposition = customer.getRequireDisposition();
				if (requireDisposition.getInsertTime() == null)
					requireDisposition.setInsertTime(new Date());
				if (requireDisposition.getModifyTime() == null)
					requireDisposition.setModifyTime(new Date());
				UUID uuid1 = UUID.randomUUID();
				requireDisposition.setClientId(uuid1.toString());
				db.execSQL(
						"insert into requireDisposition(clientId, agentCity, agentId, serverId, infoType, "
								+ "csId, ccId, synchronize, projname, infoCity, district, comarea, purpose, area,"
								+ " areaRange, floor, totalFloor, price, priceRange, priceType, room, hall, toilet, "
								+ "comments, rentType, insertTime, modifyTime) "
								+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { requireDisposition.getClientId(), requireDisposition.getAgentCity(),
								requireDisposition.getAgentId(), requireDisposition.getServerId(),
								requireDisposition.getInfoType(), requireDisposition.getCsId(), customerClientId,
								requireDisposition.getSynchronize(), requireDisposition.getProjname(),
								requireDisposition.getInfoCity(), requireDisposition.getDistrict(),
								requireDisposition.getComarea(), requireDisposition.getPurpose(),
								requireDisposition.getArea(), requireDisposition.getAreaRange(),
								requireDisposition.getFloor(), requireDisposition.getTotalFloor(),
								requireDisposition.getPrice(), requireDisposition.getPriceRange(),
								requireDisposition.getPriceType(), requireDisposition.getRoom(),
								requireDisposition.getHall(), requireDisposition.getToilet(),
								requireDisposition.getComments(), requireDisposition.getRentType(),
								requireDisposition.getInsertTime().getTime(),
								requireDisposition.getModifyTime().getTime() });
			}
			/** 需求处置添加end */
			db.setTransactionSuccessful();
			db.endTransaction();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			db.endTransaction();
		} finally {
			if (flag && c != null && !c.isClosed()) {
				c.close();
			}
			mDBManager.close();
		}
		return flag;
	}

	/**
	 * 更新所有客户信息的agentId
	 */
	public boolean updateCRDAgentId(int agentId, String agentCity) {
		// Moves every live customer and requirement row to the given agentId and agentCity, and
		// sets synchronize to 1 so each one is queued for upload again. Rows with status 1 are
		// left as they are. Each row is updated by its own clientId, one statement per row
		// selected.
		boolean flag = false;
		SQLiteDatabase db = mDBManager.open();
		db.beginTransaction();
		Cursor c = null;
		try {
			// Only live customers are selected, and each clientId becomes the key of one update
			// below.
			c = db.rawQuery("select clientId from customer where status = 0", null);
			while (c.moveToNext()) {
				String ccId = c.getString(c.getColumnIndex("clientId"));
				mDBManager.open().execSQL(
						"update customer set agentId = ?, synchronize = ?, agentCity = ? where clientId = ?",
						new Object[] { agentId, 1, agentCity, ccId });
			}
			// The first cursor is closed before it is replaced. The last cursor is closed in
			// finally.
			c.close();
			// The same per-row update is then applied to live requirements.
			c = mDBManager.open().rawQuery("select clientId from requireDisposition where status = 0", null);
			while (c.moveToNext()) {
				String ccId = c.getString(c.getColumnIndex("clientId"));
				mDBManager.open().execSQL(
						"update requireDisposition set agentId = ?, synchronize = ?, agentCity = ? where clientId = ?",
						new Object[] { agentId, 1, agentCity, ccId });
			}
			// flag is set only after the commit. Any exception in either loop ends the transaction
			// without success and returns false.
			db.setTransactionSuccessful();
			db.endTransaction();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			db.endTransaction();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			mDBManager.close();
		}
		return flag;
	}

	/** 客户实体 and 需求处置 更新 */
	public boolean updateCRD(Customer customer) {
		// Writes edited customer and requirement fields back and sets synchronize 1 on both rows.
		// Rows are matched by the clientIds already on the objects, so the objects must come from
		// the database, for example from getCRD. An update that matches no row raises no error, so
		// a missing clientId still returns true.
		SQLiteDatabase db = mDBManager.open();
		boolean flag = false;
		db.beginTransaction();
		try {
			// A null insertTime is replaced by the current time and written into the insertTime
			// column. A caller that passes none therefore resets the stored creation time.
			if (customer.getInsertTime() == null)
				customer.setInsertTime(new Date());
			if (customer.getModifyTime() == null)
				customer.setModifyTime(new Date());
			db.execSQL(
					"update customer set synchronize = 1, agentId = ?, serverId = ?, version = ?, name = ?,"
							+ " sex = ?, tel = ?, email = ?, imagePath = ?, insertTime = ?, modifyTime = ? where clientId = ?",
					new Object[] { customer.getAgentId(), customer.getServerId(), customer.getVersion(),
							customer.getName(), customer.getSex(), customer.getTel(), customer.getEmail(),
							customer.getImagePath(), customer.getInsertTime().getTime(),
							customer.getModifyTime().getTime(), customer.getClientId() });
			if (customer.getRequireDisposition() != null) {
				RequireDisposition requireDisposition = customer.getRequireDisposition();
				if (requireDisposition.getInsertTime() == null)
					requireDisposition.setInsertTime(new Date());
				if (requireDisposition.getModifyTime() == null)
					requireDisposition.setModifyTime(new Date());
				// ccId is overwritten with getCcId(), so the object must still carry its customer
				// link. condition, agentCity and the min/max columns are not written by this
				// method.
				db.execSQL(
						"update requireDisposition set synchronize = 1, agentId = ?, serverId = ?, version = ?, infoType = ?, csId = ?,"
								+ " ccId = ?, projname = ?, infoCity = ?, district = ?, comarea = ?, purpose = ?,"
								+ " area = ?, areaRange = ?, floor = ?, totalFloor = ?, price = ?, priceRange = ?,"
								+ " priceType = ?, room = ?, hall = ?, toilet = ?, comments = ?, rentType = ?, "
								+ "modifyTime = ? where clientId = ? ",
						new Object[] { requireDisposition.getAgentId(), requireDisposition.getServerId(),
								requireDisposition.getVersion(), requireDisposition.getInfoType(),
								requireDisposition.getCsId(), requireDisposition.getCcId(),
								requireDisposition.getProjname(), requireDisposition.getInfoCity(),
								requireDisposition.getDistrict(), requireDisposition.getComarea(),
								requireDisposition.getPurpose(), requireDisposition.getArea(),
								requireDisposition.getAreaRange(), requireDisposition.getFloor(),
								requireDisposition.getTotalFloor(), requireDisposition.getPrice(),
								requireDisposition.getPriceRange(), requireDisposition.getPriceType(),
								requireDisposition.getRoom(), requireDisposition.getHall(),
								requireDisposition.getToilet(), requireDisposition.getComments(),
								requireDisposition.getRentType(), requireDisposition.getModifyTime().getTime(),
								requireDisposition.getClientId() });
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			db.endTransaction();
		} finally {
			mDBManager.close();
		}
		return flag;
	}
	
	/**
	 * Like updateCRD, but it also writes the customer's condition and the requirement's min/max
	 * columns, and it can add a follow-up, all in one transaction. It returns false after any
	 * rollback.
	 */
	public boolean updateCRDAndGenJin(Customer customer,ClientGenjin clientGenjin) {
		boolean flag = false;
		SQLiteDatabase db = mDBManager.open();
		db.beginTransaction();
		try {
			if (customer.getInsertTime() == null)
				customer.setInsertTime(new Date());
			if (customer.getModifyTime() == null)
				customer.setModifyTime(new Date());
			db.execSQL(
					"update customer set synchronize = 1, agentId = ?, serverId = ?, version = ?, name = ?,"
							+ " sex = ?, tel = ?, email = ?, imagePath = ?, insertTime = ?, modifyTime = ? , condition = ? where clientId = ?",
					new Object[] { customer.getAgentId(), customer.getServerId(), customer.getVersion(),
							customer.getName(), customer.getSex(), customer.getTel(), customer.getEmail(),
							customer.getImagePath(), customer.getInsertTime().getTime(),
							customer.getModifyTime().getTime(),customer.getCondition(), customer.getClientId() });
			if (customer.getRequireDisposition() != null) {
				RequireDisposition requireDisposition = customer.getRequireDisposition();
				if (requireDisposition.getInsertTime() == null)
					requireDisposition.setInsertTime(new Date());
				if (requireDisposition.getModifyTime() == null)
					requireDisposition.setModifyTime(new Date());
				/** 价格、面积格式校验（格式不对或为空时抛出异常） */
				if (!StringUtils.isNullOrEmpty(requireDisposition.getPriceRange())) {
					// The range check runs before any requirement update is written. If priceRange
					// is empty and getPrice() is null, doubleValue throws NullPointerException.
					// The whole transaction, including the customer update above, is then rolled
					// back and the method returns false.
					if (requireDisposition.getPriceRange().split("-").length > 1) {
						Double.valueOf(requireDisposition.getPriceRange().split("-")[0]);
						Double.valueOf(requireDisposition.getPriceRange().split("-")[1]);
					} else {
						Double.valueOf(requireDisposition.getPriceRange().split("-")[0]);
					}
				}else{
					requireDisposition.getPrice().doubleValue();
				}
				if (!StringUtils.isNullOrEmpty(requireDisposition.getAreaRange())) {
					if (requireDisposition.getAreaRange().split("-").length > 1) {
						Double.valueOf(requireDisposition.getAreaRange().split("-")[0]);
						Double.valueOf(requireDisposition.getAreaRange().split("-")[1]);
					} else {
						Double.valueOf(requireDisposition.getAreaRange().split("-")[0]);
					}
				}else{
					requireDisposition.getArea().doubleValue();
				}
				
				// pricemin, pricemax, areamin and areamax are taken from the object as they are,
				// not computed from the ranges. The caller supplies them, or updatePrice
				// recomputes them later.
				db.execSQL(
						"update requireDisposition set synchronize = 1, agentId = ?, serverId = ?, version = ?, infoType = ?, csId = ?,"
								+ " ccId = ?, projname = ?, infoCity = ?, district = ?, comarea = ?, purpose = ?,"
								+ " area = ?, areaRange = ?, floor = ?, totalFloor = ?, price = ?, priceRange = ?,"
								+ " priceType = ?, room = ?, hall = ?, toilet = ?, comments = ?, rentType = ?, "
								+ "modifyTime = ? , pricemin = ?, pricemax = ? ,areamin = ? ,areamax =? where clientId = ? ",
						new Object[] { requireDisposition.getAgentId(), requireDisposition.getServerId(),
								requireDisposition.getVersion(), requireDisposition.getInfoType(),
								requireDisposition.getCsId(), requireDisposition.getCcId(),
								requireDisposition.getProjname(), requireDisposition.getInfoCity(),
								requireDisposition.getDistrict(), requireDisposition.getComarea(),
								requireDisposition.getPurpose(), requireDisposition.getArea(),
								requireDisposition.getAreaRange(), requireDisposition.getFloor(),
								requireDisposition.getTotalFloor(), requireDisposition.getPrice(),
								requireDisposition.getPriceRange(), requireDisposition.getPriceType(),
								requireDisposition.getRoom(), requireDisposition.getHall(),
								requireDisposition.getToilet(), requireDisposition.getComments(),
								requireDisposition.getRentType(), requireDisposition.getModifyTime().getTime(),
								requireDisposition.getPricemin(),requireDisposition.getPricemax(),
								requireDisposition.getAreamin(),requireDisposition.getAreamax(),requireDisposition.getClientId() });
			}
			// The new note is tied to the customer's clientId and stored as waiting for upload
			// (synchronize "1"), the same way as in saveCRDReturnIdAndGenJin.
			if (!StringUtils.isNullOrEmpty(clientGenjin.followinfo)) {
				clientGenjin.CustomerClientId=customer.getClientId();
				db.execSQL("insert into ClientGenjin(agentid, city, CustomerID, CustomerClientId,followman,followinfo,followtime,LiBai,serverId,synchronize)" +
						" values(?,?,?,?,?,?,?,?,?,?)"
						, new Object[] {clientGenjin.agentid, clientGenjin.city, clientGenjin.CustomerID,clientGenjin.CustomerClientId
							,clientGenjin.followman, clientGenjin.followinfo,clientGenjin.followtime,clientGenjin.LiBai,"","1" });
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			db.endTransaction();
		} finally {
			mDBManager.close();
		}
		return flag;
	}
	
	/** 为已创建好的客户添加跟进 */
	public void addGenJin(String customerClientId,ClientGenjin clientgenjin) {
		// Adds a local follow-up to an existing customer and marks it as waiting for upload.
		// Errors end the transaction without success and are not reported, and the method returns
		// nothing, so a caller cannot tell whether the row was written.
		SQLiteDatabase db = mDBManager.open();
		db.beginTransaction();
		try {
			if (!StringUtils.isNullOrEmpty(clientgenjin.followinfo)) {
				clientgenjin.CustomerClientId=customerClientId;
				db.execSQL("insert into ClientGenjin(agentid, city, CustomerID, CustomerClientId,followman,followinfo,followtime,LiBai,serverId,synchronize)" +
						" values(?,?,?,?,?,?,?,?,?,?)"
						, new Object[] {clientgenjin.agentid, clientgenjin.city, clientgenjin.CustomerID,clientgenjin.CustomerClientId
							,clientgenjin.followman, clientgenjin.followinfo,clientgenjin.followtime,clientgenjin.LiBai,"","1" });
			}
			// The transaction is ended after the if, so it is also ended when followinfo is
			// empty.
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			db.endTransaction();
		} finally {
			mDBManager.close();
		}
	}
	/** 同步服务器时的添加跟进 */
	public void addGenJinSyn(String customerClientId,ClientGenjin clientgenjin) {
		// Differs from addGenJin only in storing synchronize "0", so a note added while syncing
		// with the server does not show up in getSynClientGenjin.
		SQLiteDatabase db = mDBManager.open();
		db.beginTransaction();
		try {
			if (!StringUtils.isNullOrEmpty(clientgenjin.followinfo)) {
				clientgenjin.CustomerClientId=customerClientId;
				db.execSQL("insert into ClientGenjin(agentid, city, CustomerID, CustomerClientId,followman,followinfo,followtime,LiBai,serverId,synchronize)" +
						" values(?,?,?,?,?,?,?,?,?,?)"
						, new Object[] {clientgenjin.agentid, clientgenjin.city, clientgenjin.CustomerID,clientgenjin.CustomerClientId
							,clientgenjin.followman, clientgenjin.followinfo,clientgenjin.followtime,clientgenjin.LiBai,"","0" });
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			db.endTransaction();
		} finally {
			mDBManager.close();
		}
	}

	/**
	 * 客户实体 and 需求处置 删除
	 */
	public boolean deleteCRD(String id) {
		// Soft-deletes a customer and its requirements by setting status 1, inside one
		// transaction. The synchronize flag depends on whether the server already knows the
		// record.
		SQLiteDatabase db = mDBManager.open();
		boolean flag = false;
		db.beginTransaction();
		Cursor c = null;
		try {
			// 单删需求处置表中数据
			c = mDBManager.open().rawQuery("select csId from requireDisposition where ccId = ?", new String[] { id });
			// Only the first matching row's csId is read, but the update below applies to every
			// requirement row with this ccId.
			if (c.moveToNext()) {
				int serverId = c.getInt(c.getColumnIndex("csId"));
				// csId holds the customer's serverId, because updateCsId(Customer) copies it
				// there. A non-zero value means the server has the customer, so the deletion is
				// queued with synchronize 1. Zero means it was never uploaded, and synchronize 0
				// keeps it out of getSynchRDs.
				if (serverId != 0) {
					db.execSQL("update requireDisposition set synchronize = 1, status = 1 where ccId = ?",
							new Object[] { id });
				} else {
					db.execSQL("update requireDisposition set synchronize = 0, status = 1 where ccId = ?",
							new Object[] { id });
				}
			}
			// 单删客户实体信息
			c.close();
			c = db.rawQuery("select serverId from customer where clientId = ?", new String[] { id });
			if (c.moveToNext()) {
				int serverId = c.getInt(c.getColumnIndex("serverId"));
				// Same rule for the customer itself. A serverId such as 57 queues the deletion for
				// upload, while 0 marks it as settled.
				if (serverId != 0) {
					db.execSQL("update customer set synchronize = 1, status = 1 where clientId = ?",
							new Object[] { id });
				} else {
					db.execSQL("update customer set synchronize = 0, status = 1 where clientId = ?",
							new Object[] { id });
				}
			}
			// Both soft deletes commit together. If neither table has a matching row, nothing
			// changes and the method still returns true.
			db.setTransactionSuccessful();
			db.endTransaction();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			db.endTransaction();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			mDBManager.close();
		}
		return flag;
	}

	/**
	 * 客户实体 and 需求处置
	 */
	public Customer getCRD(String id) {
		// Returns null unless a live customer with this clientId exists. A requirement is attached
		// only when a live one links to the customer, and only the first such row is used.
		Cursor c = null;
		Customer customer = null;
		try {
			c = mDBManager.open().rawQuery("select * from customer where clientId = ? and status = 0", new String[] { id });
			if (c.moveToNext()) {
				String clientId = c.getString(c.getColumnIndex("clientId"));
				int agentId = c.getInt(c.getColumnIndex("agentId"));
				int serverId = c.getInt(c.getColumnIndex("serverId"));
				int version = c.getInt(c.getColumnIndex("version"));
				String name = c.getString(c.getColumnIndex("name"));
				String sex = c.getString(c.getColumnIndex("sex"));
				String tel = c.getString(c.getColumnIndex("tel"));
				String email = c.getString(c.getColumnIndex("email"));
				String imagePath = c.getString(c.getColumnIndex("imagePath"));
				Date insertTime = new Date(c.getLong(c.getColumnIndex("insertTime")));
				Date modifyTime = new Date(c.getLong(c.getColumnIndex("modifyTime")));
				// Only this customer column set is read. condition and agentCity stay unset on the
				// returned object.
				customer = new Customer(agentId,version,serverId,clientId,name,sex,tel,email,insertTime,
						modifyTime,imagePath);
			}
			
			if(customer != null){
				// The customer cursor is closed before the variable is reused for the requirement
				// query. The finally block only closes whichever cursor c points to last.
				c.close();
				// ccid and ccId name the same column, because SQLite matches column names without
				// regard to case.
				c = mDBManager.open().rawQuery("select * from requireDisposition where ccid = ? and status = 0", new String[] { id });
				if (c.moveToNext()) {
					String clientId = c.getString(c.getColumnIndex("clientId"));
					int agentId = c.getInt(c.getColumnIndex("agentId"));
					int serverId = c.getInt(c.getColumnIndex("serverId"));
					int version = c.getInt(c.getColumnIndex("version"));
					int infoType = c.getInt(c.getColumnIndex("infoType"));
					int csId = c.getInt(c.getColumnIndex("csId"));
					String ccId = c.getString(c.getColumnIndex("ccId"));
					int synchronize = c.getInt(c.getColumnIndex("synchronize"));
					String projname =  c.getString(c.getColumnIndex("projname"));
					String infoCity =  c.getString(c.getColumnIndex("infoCity"));
					String district =  c.getString(c.getColumnIndex("district"));
					String comarea =  c.getString(c.getColumnIndex("comarea"));
					String purpose =  c.getString(c.getColumnIndex("purpose"));
					double area = c.getDouble(c.getColumnIndex("area"));
					String areaRange =  c.getString(c.getColumnIndex("areaRange"));
					int floor = c.getInt(c.getColumnIndex("floor"));
					int totalFloor = c.getInt(c.getColumnIndex("totalFloor"));
					double price =  c.getDouble(c.getColumnIndex("price"));
					String priceRange =  c.getString(c.getColumnIndex("priceRange"));
					String priceType =  c.getString(c.getColumnIndex("priceType"));
					int room = c.getInt(c.getColumnIndex("room"));
					int hall = c.getInt(c.getColumnIndex("hall"));
					int toilet = c.getInt(c.getColumnIndex("toilet"));
					String comments =  c.getString(c.getColumnIndex("comments"));
					int rentType = c.getInt(c.getColumnIndex("rentType"));
					Date insertTime = new Date(c.getLong(c.getColumnIndex("insertTime")));
					Date modifyTime = new Date(c.getLong(c.getColumnIndex("modifyTime")));
					// This constructor takes no min/max bounds. Use getCRDAndClientStatus when
					// those are needed.
					RequireDisposition requireDisposition  = new RequireDisposition(agentId, serverId,
							version, clientId, infoType, csId, ccId, synchronize,
							projname, infoCity, district, comarea, purpose, area,
							areaRange, floor, totalFloor, price, priceRange, priceType,
							room, hall, toilet, comments, rentType, insertTime, modifyTime);
					
					customer.setRequireDisposition(requireDisposition);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			mDBManager.close();
		}
		return customer;
	}
	
	/**
	 * 客户实体 and 需求处置
	 */
	public Customer getCRDAndClientStatus(String id) {
		// Same lookup as getCRD, but it also reads the customer's condition and the requirement's
		// pricemin, pricemax, areamin and areamax. The extra string constructor argument is passed
		// through unchanged.
		Cursor c = null;
		Customer customer = null;
		try {
			c = mDBManager.open().rawQuery("select * from customer where clientId = ? and status = 0", new String[] { id });
			if (c.moveToNext()) {
				String clientId = c.getString(c.getColumnIndex("clientId"));
				int condition = c.getInt(c.getColumnIndex("condition"));
				
				int agentId = c.getInt(c.getColumnIndex("agentId"));
				int serverId = c.getInt(c.getColumnIndex("serverId"));
				int version = c.getInt(c.getColumnIndex("version"));
				String name = c.getString(c.getColumnIndex("name"));
				String sex = c.getString(c.getColumnIndex("sex"));
				String tel = c.getString(c.getColumnIndex("tel"));
				String email = c.getString(c.getColumnIndex("email"));
				String imagePath = c.getString(c.getColumnIndex("imagePath"));
				Date insertTime = new Date(c.getLong(c.getColumnIndex("insertTime")));
				Date modifyTime = new Date(c.getLong(c.getColumnIndex("modifyTime")));
				customer = new Customer(agentId,version,serverId,clientId,name,sex,tel,email,insertTime,
						modifyTime,imagePath,condition,"yxd");
				// The cursor is closed only when a customer row was found. Otherwise c stays open
				// until finally, and the requirement query below is skipped because customer is
				// null.
				c.close();
			}
			
			if(customer != null){
				c = mDBManager.open().rawQuery("select * from requireDisposition where ccid = ? and status = 0", new String[] { id });
				if (c.moveToNext()) {
					String clientId = c.getString(c.getColumnIndex("clientId"));
					int agentId = c.getInt(c.getColumnIndex("agentId"));
					int serverId = c.getInt(c.getColumnIndex("serverId"));
					int version = c.getInt(c.getColumnIndex("version"));
					int infoType = c.getInt(c.getColumnIndex("infoType"));
					int csId = c.getInt(c.getColumnIndex("csId"));
					String ccId = c.getString(c.getColumnIndex("ccId"));
					int synchronize = c.getInt(c.getColumnIndex("synchronize"));
					String projname =  c.getString(c.getColumnIndex("projname"));
					String infoCity =  c.getString(c.getColumnIndex("infoCity"));
					String district =  c.getString(c.getColumnIndex("district"));
					String comarea =  c.getString(c.getColumnIndex("comarea"));
					String purpose =  c.getString(c.getColumnIndex("purpose"));
					double area = c.getDouble(c.getColumnIndex("area"));
					String areaRange =  c.getString(c.getColumnIndex("areaRange"));
					int floor = c.getInt(c.getColumnIndex("floor"));
					int totalFloor = c.getInt(c.getColumnIndex("totalFloor"));
					double price =  c.getDouble(c.getColumnIndex("price"));
					String priceRange =  c.getString(c.getColumnIndex("priceRange"));
					String priceType =  c.getString(c.getColumnIndex("priceType"));
					int room = c.getInt(c.getColumnIndex("room"));
					int hall = c.getInt(c.getColumnIndex("hall"));
					int toilet = c.getInt(c.getColumnIndex("toilet"));
					String comments =  c.getString(c.getColumnIndex("comments"));
					int rentType = c.getInt(c.getColumnIndex("rentType"));
					Date insertTime = new Date(c.getLong(c.getColumnIndex("insertTime")));
					Date modifyTime = new Date(c.getLong(c.getColumnIndex("modifyTime")));
					/**价格、面积*/
					double pricemin = c.getDouble(c.getColumnIndex("pricemin")); //最低预算
					double pricemax = c.getDouble(c.getColumnIndex("pricemax")); //最高预算
					double areamax = c.getDouble(c.getColumnIndex("areamax")); //最大面积
					double areamin = c.getDouble(c.getColumnIndex("areamin")); //最小面积
					RequireDisposition requireDisposition  = new RequireDisposition(agentId, serverId,
							version, clientId, infoType, csId, ccId, synchronize,
							projname, infoCity, district, comarea, purpose, area,
							areaRange, floor, totalFloor, price, priceRange, priceType,
							room, hall, toilet, comments, rentType, insertTime, modifyTime,pricemin,pricemax,areamin,areamax);
					
					customer.setRequireDisposition(requireDisposition);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			mDBManager.close();
		}
		return customer;
	}

	/**
	 * 添加客户
	 */
	public boolean saveCustomer(Customer customer) {
		// A single insert with no transaction. version defaults to 0 and clientId is always
		// replaced by a new UUID. insertTime and modifyTime must already be set: a null value
		// throws here, is caught, and the method returns false.
		boolean flag = false;
		try {
			if (customer.getVersion() == null)
				customer.setVersion(0);
			UUID uuid = UUID.randomUUID();
			customer.setClientId(uuid.toString());
			mDBManager
					.open()
					.execSQL(
							"insert into customer(clientId, agentCity, agentId, serverId, version, name, sex,"
									+ " tel, email, imagePath, insertTime, modifyTime, synchronize) "
									+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { customer.getClientId(), customer.getAgentCity(), customer.getAgentId(),
									customer.getServerId(), customer.getVersion(), customer.getName(), customer.getSex(),
									customer.getTel(), customer.getEmail(), customer.getImagePath(),
									customer.getInsertTime().getTime(), customer.getModifyTime().getTime(),
									customer.getSynchronize() });
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBManager.close();
		}
		return flag;
	}

	/**
	 * 删除客户
	 */
	public boolean deleteCustomer(String id) {
		// Only status changes. synchronize and the customer's requirements stay as they were,
		// unlike deleteCRD.
		boolean flag = false;
		try {
			mDBManager.open().execSQL("update customer set status = 1 where clientId = ?", new Object[] { id });
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBManager.close();
		}
		return flag;
	}

	/**
	 * 同步服务器==》数据库 添加客户
	 */
	public boolean synchCustomer(Customer customer) {
		// Applies one customer received from the server. If a row with the same serverId exists,
		// it is overwritten; otherwise a new row is inserted. Either way synchronize becomes 0.
		// status is copied from the server, so a deletion made there arrives here as status 1.
		SQLiteDatabase db = mDBManager.open();
		boolean flag = false;
		db.beginTransaction();
		Cursor c = null;
		try {
			/** 同步的客户实体的信息以及其结果 */
			if (customer.getInsertTime() == null)
				customer.setInsertTime(new Date());
			if (customer.getModifyTime() == null)
				customer.setModifyTime(new Date());
			// The existence check and the update below both match on serverId.
			c = mDBManager.open().rawQuery("select serverId from customer where serverId = ?",
					new String[] { customer.getServerId() + "" });
			// getServerId() + "" turns 57 into "57" for the bind. A null serverId becomes "null",
			// which matches no row, so that customer takes the insert path.
			if (c.moveToNext()) {
				db.execSQL(
						"update customer set synchronize = 0, agentCity = ?, agentId = ?, serverId = ?, version = ?,"
								+ " name = ?, sex = ?, tel = ?, email = ?, imagePath = ?, insertTime = ?, "
								+ "modifyTime = ?, status = ? where serverId = ?",
						new Object[] { customer.getAgentCity(), customer.getAgentId(), customer.getServerId(),
								customer.getVersion(), customer.getName(), customer.getSex(), customer.getTel(),
								customer.getEmail(), customer.getImagePath(), customer.getInsertTime().getTime(),
								customer.getModifyTime().getTime(), customer.getStatus(), customer.getServerId() });
			} else {
				// A clientId already present on the object is kept, so a server copy of a local
				// customer keeps the UUID that its requirements reference. A fresh UUID is
				// generated only when it is missing or empty.
				if (customer.getClientId() == null || "".equals(customer.getClientId()))
					customer.setClientId(UUID.randomUUID().toString());
				db.execSQL(
						"insert into customer(clientId, agentCity, agentId, serverId, version, name, sex, "
								+ "tel, email, imagePath, insertTime, modifyTime, synchronize, status) "
								+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { customer.getClientId(), customer.getAgentCity(), customer.getAgentId(),
								customer.getServerId(), customer.getVersion(), customer.getName(), customer.getSex(),
								customer.getTel(), customer.getEmail(), customer.getImagePath(),
								customer.getInsertTime().getTime(), customer.getModifyTime().getTime(), 0,
								customer.getStatus() });
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			db.endTransaction();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			mDBManager.close();
		}
		return flag;
	}

	/**
	 * 更新客户
	 */
	public boolean updateCustomer(Customer customer) {
		// Unlike updateCRD, this leaves synchronize unchanged, so an edit made through this method
		// is not queued for upload. Both time fields must be non-null or the method returns false.
		boolean flag = false;
		try {
			mDBManager
					.open()
					.execSQL(
							"update customer set agentId = ?, serverId = ?, version = ?, name = ?, sex = ?, tel = ?,"
									+ " email = ?, imagePath = ?, insertTime = ?, modifyTime = ? where clientId = ?",
							new Object[] { customer.getAgentId(), customer.getServerId(), customer.getVersion(),
									customer.getName(), customer.getSex(), customer.getTel(), customer.getEmail(),
									customer.getImagePath(), customer.getInsertTime().getTime(),
									customer.getModifyTime().getTime(), customer.getClientId() });
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBManager.close();
		}
		return flag;
	}

	/** 更新服务器ID */
	public boolean updateCsId(RequireDisposition requireDisposition) {
		// Records the ids the server assigned after a requirement upload and clears synchronize.
		// modifyTime must be set; a null value makes the call return false.
		boolean flag = false;
		try {
			mDBManager
					.open()
					.execSQL(
							"update requireDisposition set synchronize = 0, serverId = ?, csId = ?, modifyTime = ? where clientId = ?",
							new Object[] { requireDisposition.getServerId(), requireDisposition.getCsId(),
									requireDisposition.getModifyTime().getTime(), requireDisposition.getClientId() });
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBManager.close();
		}
		return flag;
	}
	/**
	 * Local follow-ups have an empty serverId until this point, so rows are found by
	 * CustomerClientId plus followtime. If two notes of one customer share the same followtime,
	 * both receive this serverId.
	 */
	public boolean updateGenJinId(ClientGenjin clientGenjin) {
		boolean flag = false;
		try {
			mDBManager
					.open()
					.execSQL(
							"update ClientGenjin set synchronize = 0 ,serverId = ?, CustomerID= ?  where CustomerClientId = ? and followtime = ?",
							new Object[] {clientGenjin.serverId, clientGenjin.CustomerID,
									clientGenjin.CustomerClientId,clientGenjin.followtime});
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBManager.close();
		}
		return flag;
	}
	
	/*
	 * 根据价格、面积区间更新最小/最大值
	 * */
	public void updatePrice(CustomerInfo c) {
		// Derives the four bounds from the range strings and writes them to the requirement row
		// with c.clientId. Parsing happens outside the try, so a malformed range throws
		// NumberFormatException to the caller before the database is opened.
		double pricemax = 0 ,pricemin = 0 ,areamax = 0 ,areamin = 0;
		if (!StringUtils.isNullOrEmpty(c.priceRange)) {
			// "80-120" gives pricemin 80 and pricemax 120. A single value such as "150" gives
			// pricemax 150 and leaves pricemin at 0.
			if (c.priceRange.split("-").length > 1) {
				pricemin = Double.valueOf(c.priceRange.split("-")[0]);
				pricemax = Double.valueOf(c.priceRange.split("-")[1]);
			} else {
				pricemax = Double.valueOf(c.priceRange.split("-")[0]);
			}
		}else{
			// Without a range, the single price becomes the upper bound and pricemin stays 0. For
			// example, price 95 gives pricemin 0 and pricemax 95.
			pricemax = c.price;
		}
		if (!StringUtils.isNullOrEmpty(c.areaRange)) {
			if (c.areaRange.split("-").length > 1) {
				areamin = Double.valueOf(c.areaRange.split("-")[0]);
				areamax = Double.valueOf(c.areaRange.split("-")[1]);
			} else {
				areamax = Double.valueOf(c.areaRange.split("-")[0]);
			}
		}else{
			// The area bounds follow the same rules. An areaRange of "60-90" gives areamin 60 and
			// areamax 90, and no range with area 75 gives areamin 0 and areamax 75.
			areamax = c.area;
		}
		try {
			mDBManager
					.open()
					.execSQL(
							"update requireDisposition set pricemin = ?, pricemax = ? ,areamin = ? ,areamax =?  where clientId = ?",
							new Object[] { pricemin,pricemax,areamin,areamax,c.clientId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBManager.close();
		}
	}
	
	/** 更新Customer中服务器Id */
	public boolean updateCsId(Customer customer) {
		// Runs after a customer upload. The customer row gets its serverId and synchronize 0, and
		// every requirement of that customer gets csId set to the same serverId, which deleteCRD
		// later checks. The requirements' own synchronize flags are left untouched.
		SQLiteDatabase db = mDBManager.open();
		db.beginTransaction();
		boolean flag = false;
		Cursor c = null;
		try {
			// 更新Customer中服务器Id 并设置为已同步数据
			db.execSQL("update customer set synchronize = 0, serverId = ?, modifyTime = ? where clientId = ?",
					new Object[] { customer.getServerId(), customer.getModifyTime().getTime(), customer.getClientId() });
			// 更新RequireDisposition中客户服务器Id
			db.execSQL("update requireDisposition set csId = ? where ccid = ?", new Object[] { customer.getServerId(),
					customer.getClientId() });
			db.setTransactionSuccessful();
			db.endTransaction();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			db.endTransaction();
		} finally {
			if (flag && c != null && !c.isClosed()) {
				c.close();
			}
			mDBManager.close();
		}
		return flag;
	}
	
	/** 通过客户删除处置 */
	public boolean deleteCRDByCustomer(Customer customer) {
		// The customer row is not soft-deleted here: it only receives serverId, modifyTime and
		// synchronize 0. Its requirement rows get status 1, synchronize 0, the csId and the same
		// modifyTime. modifyTime must be non-null.
		SQLiteDatabase db = mDBManager.open();
		db.beginTransaction();
		boolean flag = false;
		Cursor c = null;
		try {
			db.execSQL("update customer set synchronize = 0, serverId = ?, modifyTime = ? where clientId = ?",
					new Object[] { customer.getServerId(), customer.getModifyTime().getTime(), customer.getClientId() });
			db.execSQL("update requireDisposition set synchronize = 0, status = 1, csId = ?, modifyTime = ? where ccid = ?", 
					new Object[] { customer.getServerId(), customer.getModifyTime().getTime(), customer.getClientId() });
			db.setTransactionSuccessful();
			db.endTransaction();
			
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			// The rollback is done through the handle returned by a further open() call.
			mDBManager.open().endTransaction();
		} finally {
			if (flag && c != null && !c.isClosed()) {
				c.close();
			}
			mDBManager.close();
		}
		return flag;
	}
	
	/**
	 * 根据id获取客户
	 */
	public Customer getCustomer(String id) {
		// Returns the live customer with this clientId, or null. There is no try block, so query
		// errors reach the caller.
		Cursor c = mDBManager.open().rawQuery("select * from customer where clientId = ? and status = 0", new String[] { id });
		Customer customer = null;
		if (c.moveToNext()) {
			String clientId = c.getString(c.getColumnIndex("clientId"));
			int agentId = c.getInt(c.getColumnIndex("agentId"));
			int serverId = c.getInt(c.getColumnIndex("serverId"));
			int version = c.getInt(c.getColumnIndex("version"));
			String name = c.getString(c.getColumnIndex("name"));
			String sex = c.getString(c.getColumnIndex("sex"));
			String tel = c.getString(c.getColumnIndex("tel"));
			String email = c.getString(c.getColumnIndex("email"));
			String imagePath = c.getString(c.getColumnIndex("imagePath"));
			Date insertTime = new Date(c.getLong(c.getColumnIndex("insertTime")));
			Date modifyTime = new Date(c.getLong(c.getColumnIndex("modifyTime")));
			customer = new Customer(agentId, version, serverId, clientId, name, sex, tel, email, insertTime,
					modifyTime, imagePath);
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDBManager.close();
		return customer;
	}

	/**
	 * 客户分页
	 */
	public List<Customer> getCustomers(int pagesize, int page) {
		// LIMIT takes offset then count: page 2 with pagesize 10 binds "10" and "10" and returns
		// rows 11 to 20. With no ORDER BY, which rows fall on a page depends on SQLite's scan
		// order.
		Cursor c = mDBManager.open().rawQuery("select * from customer where status = 0 limit ?,?",
				new String[] { (page - 1) * pagesize + "", pagesize + "" });
		List<Customer> customers = new ArrayList<Customer>();
		while (c.moveToNext()) {
			String clientId = c.getString(c.getColumnIndex("clientId"));
			int agentId = c.getInt(c.getColumnIndex("agentId"));
			int serverId = c.getInt(c.getColumnIndex("serverId"));
			int version = c.getInt(c.getColumnIndex("version"));
			String name = c.getString(c.getColumnIndex("name"));
			String sex = c.getString(c.getColumnIndex("sex"));
			String tel = c.getString(c.getColumnIndex("tel"));
			String email = c.getString(c.getColumnIndex("email"));
			String imagePath = c.getString(c.getColumnIndex("imagePath"));
			Date insertTime = new Date(c.getLong(c.getColumnIndex("insertTime")));
			Date modifyTime = new Date(c.getLong(c.getColumnIndex("modifyTime")));
			customers.add(new Customer(agentId, version, serverId, clientId, name, sex, tel, email, insertTime,
					modifyTime, imagePath));
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDBManager.close();
		return customers;
	}

	/**
	 * 需要同步的客户
	 */
	public synchronized List<Customer> getSynchCustomers() {
		// Selects every customer waiting for upload, including soft-deleted ones, whose status 1
		// is passed into the object so the deletion can be sent. Live status is not required here.
		Cursor c = mDBManager.open().rawQuery("select * from customer where synchronize = 1", null);
		List<Customer> customers = new ArrayList<Customer>();
		while (c.moveToNext()) {
			String clientId = c.getString(c.getColumnIndex("clientId"));
			int agentId = c.getInt(c.getColumnIndex("agentId"));
			int serverId = c.getInt(c.getColumnIndex("serverId"));
			int version = c.getInt(c.getColumnIndex("version"));
			int status = c.getInt(c.getColumnIndex("status"));
			String agentCity = c.getString(c.getColumnIndex("agentCity"));
			String name = c.getString(c.getColumnIndex("name"));
			String sex = c.getString(c.getColumnIndex("sex"));
			String tel = c.getString(c.getColumnIndex("tel"));
			String email = c.getString(c.getColumnIndex("email"));
			String imagePath = c.getString(c.getColumnIndex("imagePath"));
			Date insertTime = new Date(c.getLong(c.getColumnIndex("insertTime")));
			Date modifyTime = new Date(c.getLong(c.getColumnIndex("modifyTime")));
			customers.add(new Customer(agentId, version, serverId, clientId, name, sex, tel, email, insertTime,
					modifyTime, imagePath, agentCity, status));
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDBManager.close();
		return customers;
	}

	/**
	 * 根据id，获取需要同步的客户实体 和 需求处置的值
	 */
	public Customer getSynchCustomer(String id) {
		// 获取客户实体的值
		Cursor c = mDBManager.open().rawQuery("select * from customer where synchronize = 1 and clientId = ?", new String[]{id});
		// Returns the customer only if it is waiting for upload. Its requirement is attached only
		// if that requirement is also still marked synchronize 1.
		Customer customer = null;
		if (c != null && c.moveToNext()) {
			String clientId = c.getString(c.getColumnIndex("clientId"));
			int agentId = c.getInt(c.getColumnIndex("agentId"));
			int serverId = c.getInt(c.getColumnIndex("serverId"));
			int version = c.getInt(c.getColumnIndex("version"));
			int status = c.getInt(c.getColumnIndex("status"));
			String agentCity = c.getString(c.getColumnIndex("agentCity"));
			String name = c.getString(c.getColumnIndex("name"));
			String sex = c.getString(c.getColumnIndex("sex"));
			String tel = c.getString(c.getColumnIndex("tel"));
			String email = c.getString(c.getColumnIndex("email"));
			String imagePath = c.getString(c.getColumnIndex("imagePath"));
			Date insertTime = new Date(c.getLong(c.getColumnIndex("insertTime")));
			Date modifyTime = new Date(c.getLong(c.getColumnIndex("modifyTime")));
			customer = new Customer(agentId, version, serverId, clientId, name, sex, tel, email, insertTime,
					modifyTime, imagePath, agentCity, status);
			// 获取每条客户实体下对应的需求处置的值
			if (customer != null) {
				// The customer cursor is closed before it is replaced.
				c.close();
				// The requirement is looked up by the customer clientId just read. If it has
				// already been synced, the customer is returned without one.
				c = mDBManager.open().rawQuery("select * from requireDisposition where synchronize = 1 and ccId = ?", 
						new String[]{ clientId });
				if (c.moveToNext()) {
					String rdclientId = c.getString(c.getColumnIndex("clientId"));
					int rdagentId = c.getInt(c.getColumnIndex("agentId"));
					int rdserverId = c.getInt(c.getColumnIndex("serverId"));
					int rdversion = c.getInt(c.getColumnIndex("version"));
					int infoType = c.getInt(c.getColumnIndex("infoType"));
					int csId = c.getInt(c.getColumnIndex("csId"));
					String ccId = c.getString(c.getColumnIndex("ccId"));
					int synchronize = c.getInt(c.getColumnIndex("synchronize"));
					int rdstatus = c.getInt(c.getColumnIndex("status"));
					String rdagentCity = c.getString(c.getColumnIndex("agentCity"));
					String projname =  c.getString(c.getColumnIndex("projname"));
					String infoCity =  c.getString(c.getColumnIndex("infoCity"));
					String district =  c.getString(c.getColumnIndex("district"));
					String comarea =  c.getString(c.getColumnIndex("comarea"));
					String purpose =  c.getString(c.getColumnIndex("purpose"));
					double area = c.getDouble(c.getColumnIndex("area"));
					String areaRange =  c.getString(c.getColumnIndex("areaRange"));
					int floor = c.getInt(c.getColumnIndex("floor"));
					int totalFloor = c.getInt(c.getColumnIndex("totalFloor"));
					double price =  c.getDouble(c.getColumnIndex("price"));
					String priceRange =  c.getString(c.getColumnIndex("priceRange"));
					String priceType =  c.getString(c.getColumnIndex("priceType"));
					int room = c.getInt(c.getColumnIndex("room"));
					int hall = c.getInt(c.getColumnIndex("hall"));
					int toilet = c.getInt(c.getColumnIndex("toilet"));
					String comments =  c.getString(c.getColumnIndex("comments"));
					int rentType = c.getInt(c.getColumnIndex("rentType"));
					Date rdinsertTime = new Date(c.getLong(c.getColumnIndex("insertTime")));
					Date rdmodifyTime = new Date(c.getLong(c.getColumnIndex("modifyTime")));
					RequireDisposition requireDisposition  = new RequireDisposition(rdagentId, rdserverId,
							rdversion, rdclientId, infoType, csId, ccId, synchronize,
							projname, infoCity, district, comarea, purpose, area,
							areaRange, floor, totalFloor, price, priceRange, priceType,
							room, hall, toilet, comments, rentType, rdinsertTime, rdmodifyTime, rdagentCity, rdstatus);
					
					customer.setRequireDisposition(requireDisposition);
				}
			}
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDBManager.close();
		return customer;
	}

	/**
	 * 客户
	 */
	public List<Customer> getCustomers() {
		// All live customers, in no particular order and without paging.
		Cursor c = mDBManager.open().rawQuery("select * from customer where status = 0", null);
		List<Customer> customers = new ArrayList<Customer>();
		while (c.moveToNext()) {
			String clientId = c.getString(c.getColumnIndex("clientId"));
			int agentId = c.getInt(c.getColumnIndex("agentId"));
			int serverId = c.getInt(c.getColumnIndex("serverId"));
			int version = c.getInt(c.getColumnIndex("version"));
			String name = c.getString(c.getColumnIndex("name"));
			String sex = c.getString(c.getColumnIndex("sex"));
			String tel = c.getString(c.getColumnIndex("tel"));
			String email = c.getString(c.getColumnIndex("email"));
			String imagePath = c.getString(c.getColumnIndex("imagePath"));
			Date insertTime = new Date(c.getLong(c.getColumnIndex("insertTime")));
			Date modifyTime = new Date(c.getLong(c.getColumnIndex("modifyTime")));
			customers.add(new Customer(agentId, version, serverId, clientId, name, sex, tel, email, insertTime,
					modifyTime, imagePath));
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDBManager.close();
		return customers;
	}

	/**
	 * 模糊查询
	 */
	public List<Customer> getCustomers(String key) {
		// The key goes inside %...% for name, tel and email. % or _ in the key act as wildcards,
		// and a null key becomes "%null%".
		Cursor c = mDBManager.open().rawQuery(
				"select * from customer where status = 0 and (name like ? or tel like ? or email like ?)",
				new String[] { "%" + key + "%", "%" + key + "%", "%" + key + "%" });
		List<Customer> customers = new ArrayList<Customer>();
		while (c.moveToNext()) {
			String clientId = c.getString(c.getColumnIndex("clientId"));
			int agentId = c.getInt(c.getColumnIndex("agentId"));
			int serverId = c.getInt(c.getColumnIndex("serverId"));
			int version = c.getInt(c.getColumnIndex("version"));
			String name = c.getString(c.getColumnIndex("name"));
			String sex = c.getString(c.getColumnIndex("sex"));
			String tel = c.getString(c.getColumnIndex("tel"));
			String email = c.getString(c.getColumnIndex("email"));
			String imagePath = c.getString(c.getColumnIndex("imagePath"));
			Date insertTime = new Date(c.getLong(c.getColumnIndex("insertTime")));
			Date modifyTime = new Date(c.getLong(c.getColumnIndex("modifyTime")));
			customers.add(new Customer(agentId, version, serverId, clientId, name, sex, tel, email, insertTime,
					modifyTime, imagePath));
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDBManager.close();
		return customers;
	}

	/**
	 * 添加需求处置
	 */
	public void saveRequireDisposition(RequireDisposition requireDisposition) {
		// Inserts one requirement with a new UUID clientId, version defaulting to 0, and the
		// min/max bounds derived the same way as in updatePrice. There is no try block and no
		// transaction. Parsing errors surface before the database is opened, and insertTime and
		// modifyTime must be non-null. Unlike saveCRD, ccId comes from the object as given.
		if (requireDisposition.getVersion() == null)
			requireDisposition.setVersion(0);
		UUID uuid = UUID.randomUUID();
		requireDisposition.setClientId(uuid.toString());
		/** 价格、面积处理 */
		double pricemax = 0 ,pricemin = 0 ,areamax = 0 ,areamin = 0;
		if (!StringUtils.isNullOrEmpty(requireDisposition.getPriceRange())) {
			if (requireDisposition.getPriceRange().split("-").length > 1) {
				pricemin = Double.valueOf(requireDisposition.getPriceRange().split("-")[0]);
				pricemax = Double.valueOf(requireDisposition.getPriceRange().split("-")[1]);
			} else {
				pricemax = Double.valueOf(requireDisposition.getPriceRange().split("-")[0]);
			}
		}else{
			// getPrice() is unboxed into a double here, so an empty priceRange together with a
			// null price throws NullPointerException.
			pricemax = requireDisposition.getPrice();
		}
		if (!StringUtils.isNullOrEmpty(requireDisposition.getAreaRange())) {
			if (requireDisposition.getAreaRange().split("-").length > 1) {
				areamin = Double.valueOf(requireDisposition.getAreaRange().split("-")[0]);
				areamax = Double.valueOf(requireDisposition.getAreaRange().split("-")[1]);
			} else {
				areamax = Double.valueOf(requireDisposition.getAreaRange().split("-")[0]);
			}
		}else{
			areamax = requireDisposition.getArea();
		}
		
		mDBManager
				.open()
				.execSQL(
						"insert into requireDisposition(clientId, agentCity, agentId, serverId, version, infoType, csId, ccId, synchronize,"
							+ " projname, infoCity, district, comarea, purpose, area, areaRange, floor, totalFloor, price, priceRange, priceType, "
							+ "room, hall, toilet, comments, rentType, insertTime, modifyTime,pricemin , pricemax , areamin ,areamax) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { requireDisposition.getClientId(), requireDisposition.getAgentCity(),
								requireDisposition.getAgentId(), requireDisposition.getServerId(),
								requireDisposition.getVersion(), requireDisposition.getInfoType(),
								requireDisposition.getCsId(), requireDisposition.getCcId(),
								requireDisposition.getSynchronize(), requireDisposition.getProjname(),
								requireDisposition.getInfoCity(), requireDisposition.getDistrict(),
								requireDisposition.getComarea(), requireDisposition.getPurpose(),
								requireDisposition.getArea(), requireDisposition.getAreaRange(),
								requireDisposition.getFloor(), requireDisposition.getTotalFloor(),
								requireDisposition.getPrice(), requireDisposition.getPriceRange(),
								requireDisposition.getPriceType(), requireDisposition.getRoom(),
								requireDisposition.getHall(), requireDisposition.getToilet(),
								requireDisposition.getComments(), requireDisposition.getRentType(),
								requireDisposition.getInsertTime().getTime(),
								requireDisposition.getModifyTime().getTime(),pricemin,pricemax,areamin,areamax });
		mDBManager.close();
	}

	/**
	 * 删除需求处置
	 */
	public void deleteRequireDisposition(String id) {
		// Soft-deletes a single requirement by its own clientId. synchronize is not changed.
		mDBManager.open().execSQL("update requireDisposition set status = 1 where clientId = ?", new Object[] { id });
		mDBManager.open().close();
	}
	
	/** 删除需求处置根据ccId */
	public void deleteRequireDispositionByCcId(String ccid) {
		// Soft-deletes every requirement of one customer, matching on ccid.
		mDBManager.open().execSQL("update requireDisposition set status = 1 where ccid = ?", new Object[] { ccid });
		mDBManager.open().close();
	}
	

	/**
	 * 需求处置 添加 == (由同步时使用，添加到数据库)
	 */
	public boolean synchRequireDisposition(RequireDisposition requireDisposition) {
		// Applies one requirement received from the server. First it resolves the local customer
		// link and an agentCity, then it updates by serverId or inserts, and it commits all of
		// this or nothing.
		SQLiteDatabase db = mDBManager.open();
		db.beginTransaction();
		boolean flag = false;
		Cursor c = null;
		try {
			// 获取customer的clientId 需求处置所需ccId; csId唯一
			c = db.rawQuery("select clientId from customer where serverId = ?", new String[]{ requireDisposition.getCsId() + "" });
			// csId is the customer's serverId, so the customer has to be synced first, through
			// synchCustomer or updateCsId, for this lookup to find its local clientId. When no
			// customer matches, ccId stays as it came on the object.
			if (c.moveToNext()) {
				String ccId = c.getString(c.getColumnIndex("clientId"));
				if (ccId != null && !"".equals(ccId))
					requireDisposition.setCcId(ccId);
			}
			// 从customer表中获取agentCity
			c.close();
			// agentCity is taken from the first customer row returned, with no filter, and
			// overwrites the object's value. If the customer table is empty, the object keeps its
			// own.
			c = db.rawQuery("select agentCity from customer", null);
			if (c.moveToNext()) {
				requireDisposition.setAgentCity(c.getString(0));
			}
			c.close();
			
			// An existing row with the same serverId is overwritten, and synchronize becomes 0 in
			// both branches.
			c = db.rawQuery("select serverId from requireDisposition where serverId = ?", 
					new String[] {requireDisposition.getServerId() + "" });
			if (c.moveToNext()) {
				if(requireDisposition.getModifyTime() == null)
					requireDisposition.setModifyTime(new Date());
				/** 价格、面积处理 */
				double pricemax = 0 ,pricemin = 0 ,areamax = 0 ,areamin = 0;
				// The bounds are computed only in this update branch. For example, priceRange
				// "200-300" stores pricemin 200 and pricemax 300.
				if (!StringUtils.isNullOrEmpty(requireDisposition.getPriceRange())) {
					if (requireDisposition.getPriceRange().split("-").length > 1) {
						pricemin = Double.valueOf(requireDisposition.getPriceRange().split("-")[0]);
						pricemax = Double.valueOf(requireDisposition.getPriceRange().split("-")[1]);
					} else {
						pricemax = Double.valueOf(requireDisposition.getPriceRange().split("-")[0]);
					}
				}else{
					pricemax = requireDisposition.getPrice();
				}
				if (!StringUtils.isNullOrEmpty(requireDisposition.getAreaRange())) {
					if (requireDisposition.getAreaRange().split("-").length > 1) {
						areamin = Double.valueOf(requireDisposition.getAreaRange().split("-")[0]);
						areamax = Double.valueOf(requireDisposition.getAreaRange().split("-")[1]);
					} else {
						areamax = Double.valueOf(requireDisposition.getAreaRange().split("-")[0]);
					}
				}else{
					areamax = requireDisposition.getArea();
				}
				db.execSQL(
						"update requireDisposition set synchronize = 0, agentCity = ?, agentId = ?, serverId = ?, version = ?, infoType = ?, csId = ?, ccId = ?,"
							+ " projname = ?, infoCity = ?, district = ?, comarea = ?, purpose = ?, area = ?, areaRange = ?, floor = ?, totalFloor = ?, price = ?,"
								+ " priceRange = ?, priceType = ?, room = ?, hall = ?, toilet = ?, comments = ?, rentType = ?, modifyTime = ?, status = ? ,pricemin = ?, pricemax = ?, areamin = ?, areamax = ? "
								+" where serverId = ?",
						new Object[] { requireDisposition.getAgentCity(),
								requireDisposition.getAgentId(), requireDisposition.getServerId(),
								requireDisposition.getVersion(), requireDisposition.getInfoType(),
								requireDisposition.getCsId(), requireDisposition.getCcId(),
								requireDisposition.getProjname(), requireDisposition.getInfoCity(),
								requireDisposition.getDistrict(), requireDisposition.getComarea(),
								requireDisposition.getPurpose(), requireDisposition.getArea(),
								requireDisposition.getAreaRange(), requireDisposition.getFloor(),
								requireDisposition.getTotalFloor(), requireDisposition.getPrice(),
								requireDisposition.getPriceRange(), requireDisposition.getPriceType(),
								requireDisposition.getRoom(), requireDisposition.getHall(),
								requireDisposition.getToilet(), requireDisposition.getComments(), 
								requireDisposition.getRentType(),requireDisposition.getModifyTime().getTime(), 
								requireDisposition.getStatus(),pricemin,pricemax,areamin,areamax,requireDisposition.getServerId()});
			} else {
				// The insert branch writes no pricemin, pricemax, areamin or areamax, and takes
				// status from the server. updatePrice writes those four columns from a
				// CustomerInfo.
				if (requireDisposition.getClientId() == null || "".equals(requireDisposition.getClientId()))
					requireDisposition.setClientId(UUID.randomUUID().toString());
				if (requireDisposition.getInsertTime() == null)
					requireDisposition.setInsertTime(new Date());
				if (requireDisposition.getModifyTime() == null)
					requireDisposition.setModifyTime(new Date());
				db.execSQL(
						"insert into requireDisposition(synchronize, clientId, agentCity, agentId, serverId, version, infoType, csId, ccId, projname, infoCity, district,"
								+ " comarea, purpose, area, areaRange, floor, totalFloor, price, priceRange, priceType, room, hall, toilet, comments, rentType, insertTime, modifyTime, status ) "
								+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { 0, requireDisposition.getClientId(), requireDisposition.getAgentCity(),
								requireDisposition.getAgentId(), requireDisposition.getServerId(),
								requireDisposition.getVersion(), requireDisposition.getInfoType(),
								requireDisposition.getCsId(), requireDisposition.getCcId(),
								requireDisposition.getProjname(), requireDisposition.getInfoCity(),
								requireDisposition.getDistrict(), requireDisposition.getComarea(),
								requireDisposition.getPurpose(), requireDisposition.getArea(),
								requireDisposition.getAreaRange(), requireDisposition.getFloor(),
								requireDisposition.getTotalFloor(), requireDisposition.getPrice(),
								requireDisposition.getPriceRange(), requireDisposition.getPriceType(),
								requireDisposition.getRoom(), requireDisposition.getHall(),
								requireDisposition.getToilet(), requireDisposition.getComments(),
								requireDisposition.getRentType(), requireDisposition.getInsertTime().getTime(),
								requireDisposition.getModifyTime().getTime(), requireDisposition.getStatus()});
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			db.endTransaction();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			mDBManager.close();
		}
		return flag;
	}
	
	/** 同步客户跟进(ClientGenJin) */
	public boolean synchClientGenJin(ClientGenjin clientgenjin) {
		// Upserts a server follow-up by serverId with synchronize 0. A null serverId is bound as
		// the text "null" and finds no row, so the note is inserted.
		SQLiteDatabase db = mDBManager.open();
		db.beginTransaction();
		boolean flag = false;
		Cursor c = null;
		try {
			// 获取对应的ClientGenJin是否存在
			c = db.rawQuery("select CustomerClientId from ClientGenjin where serverId = ?",
					new String[]{ clientgenjin.serverId + "" });
			if (c.moveToNext()) {
				db.execSQL(
						"update ClientGenjin set synchronize = 0, agentid= ? , city = ? , CustomerID = ? ,followman = ? ,followinfo =?" +
						" ,followtime = ? , LiBai = ? ,CustomerClientId= ? where serverId = ?",
						new Object[] { 
								clientgenjin.agentid,
								clientgenjin.city,
								clientgenjin.CustomerID,
								clientgenjin.followman,
								clientgenjin.followinfo,
								clientgenjin.followtime,
								clientgenjin.LiBai,
								clientgenjin.CustomerClientId,
								clientgenjin.serverId});
			} else {
				db.execSQL(
						"insert into ClientGenjin(agentid, city, CustomerID, CustomerClientId,followman,followinfo,followtime,LiBai,serverId,synchronize)" +
						" values(?,?,?,?,?,?,?,?,?,?)",
						new Object[] { 
								clientgenjin.agentid,
								clientgenjin.city,
								clientgenjin.CustomerID,
								clientgenjin.CustomerClientId,
								clientgenjin.followman,
								clientgenjin.followinfo,
								clientgenjin.followtime,
								clientgenjin.LiBai,
								clientgenjin.serverId,
								"0"});
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			db.endTransaction();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			mDBManager.close();
		}
		return flag;
	}
	
	/**
	 * 需求处置 更新
	 */
	public void updateRequireDisposition(RequireDisposition requireDisposition) {
		// Overwrites a requirement by clientId, including the synchronize flag from the object.
		// There is no try block, so errors reach the caller, and modifyTime must be non-null.
		mDBManager
				.open()
				.execSQL(
						"update requireDisposition set agentId = ?, serverId = ?, version = ?, infoType = ?, csId = ?, ccId = ?, synchronize = ?,"
							 + " projname = ?, infoCity = ?, district = ?, comarea = ?, purpose = ?, area = ?, areaRange = ?, floor = ?, totalFloor = ?,"
								+ " price = ?, priceRange = ?, priceType = ?, room = ?, hall = ?, toilet = ?, comments = ?, rentType = ?,"
								+ " modifyTime = ? where clientId = ?",
						new Object[] { requireDisposition.getAgentId(),
								requireDisposition.getServerId(), requireDisposition.getVersion(),
								requireDisposition.getInfoType(), requireDisposition.getCsId(),
								requireDisposition.getCcId(), requireDisposition.getSynchronize(),
								requireDisposition.getProjname(), requireDisposition.getInfoCity(),
								requireDisposition.getDistrict(), requireDisposition.getComarea(),
								requireDisposition.getPurpose(), requireDisposition.getArea(),
								requireDisposition.getAreaRange(), requireDisposition.getFloor(),
								requireDisposition.getTotalFloor(), requireDisposition.getPrice(),
								requireDisposition.getPriceRange(), requireDisposition.getPriceType(),
								requireDisposition.getRoom(), requireDisposition.getHall(),
								requireDisposition.getToilet(), requireDisposition.getComments(),
								requireDisposition.getRentType(),
								requireDisposition.getModifyTime().getTime(), requireDisposition.getClientId() });
		mDBManager.close();
	}

	/**
	 * 需求处置 (需要同步到服务器的)
	 */
	public List<RequireDisposition> getSynchRDs() {
		// Every requirement waiting for upload, including soft-deleted ones, whose status is
		// passed into the object.
		List<RequireDisposition> rds = new ArrayList<RequireDisposition>();
		Cursor c = mDBManager.open().rawQuery("select * from requireDisposition where synchronize = 1", null);
		while (c.moveToNext()) {
			String clientId = c.getString(c.getColumnIndex("clientId"));
			int agentId = c.getInt(c.getColumnIndex("agentId"));
			int serverId = c.getInt(c.getColumnIndex("serverId"));
			int version = c.getInt(c.getColumnIndex("version"));
			int infoType = c.getInt(c.getColumnIndex("infoType"));
			int csId = c.getInt(c.getColumnIndex("csId"));
			String ccId = c.getString(c.getColumnIndex("ccId"));
			int synchronize = c.getInt(c.getColumnIndex("synchronize"));
			int status = c.getInt(c.getColumnIndex("status"));
			String agentCity = c.getString(c.getColumnIndex("agentCity"));
			String projname =  c.getString(c.getColumnIndex("projname"));
			String infoCity =  c.getString(c.getColumnIndex("infoCity"));
			String district =  c.getString(c.getColumnIndex("district"));
			String comarea =  c.getString(c.getColumnIndex("comarea"));
			String purpose =  c.getString(c.getColumnIndex("purpose"));
			double area = c.getDouble(c.getColumnIndex("area"));
			String areaRange =  c.getString(c.getColumnIndex("areaRange"));
			int floor = c.getInt(c.getColumnIndex("floor"));
			int totalFloor = c.getInt(c.getColumnIndex("totalFloor"));
			double price =  c.getDouble(c.getColumnIndex("price"));
			String priceRange =  c.getString(c.getColumnIndex("priceRange"));
			String priceType =  c.getString(c.getColumnIndex("priceType"));
			int room = c.getInt(c.getColumnIndex("room"));
			int hall = c.getInt(c.getColumnIndex("hall"));
			int toilet = c.getInt(c.getColumnIndex("toilet"));
			String comments =  c.getString(c.getColumnIndex("comments"));
			int rentType = c.getInt(c.getColumnIndex("rentType"));
			Date insertTime = new Date(c.getLong(c.getColumnIndex("insertTime")));
			Date modifyTime = new Date(c.getLong(c.getColumnIndex("modifyTime")));
			RequireDisposition requireDisposition  = new RequireDisposition(agentId, serverId,
					version, clientId, infoType, csId, ccId, synchronize,
					projname, infoCity, district, comarea, purpose, area,
					areaRange, floor, totalFloor, price, priceRange, priceType,
					room, hall, toilet, comments, rentType, insertTime, modifyTime, agentCity, status);
			rds.add(requireDisposition);
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDBManager.close();
		return rds;
	}
	
	/** 查询对应的需求处置 */
	public RequireDisposition getRequireDispositionByCcid(String ccid) {
		// Returns the first live requirement of the given customer, or null. ccid + "" binds a
		// null argument as the text "null".
		Cursor c = mDBManager.open().rawQuery("select * from requireDisposition where ccid = ? and status = 0", new String[] { ccid + "" });
		RequireDisposition requireDisposition = null;
		if (c.moveToNext()) {
			String clientId = c.getString(c.getColumnIndex("clientId"));
			int agentId = c.getInt(c.getColumnIndex("agentId"));
			int serverId = c.getInt(c.getColumnIndex("serverId"));
			int version = c.getInt(c.getColumnIndex("version"));
			int infoType = c.getInt(c.getColumnIndex("infoType"));
			int csId = c.getInt(c.getColumnIndex("csId"));
			String ccId = c.getString(c.getColumnIndex("ccId"));
			int synchronize = c.getInt(c.getColumnIndex("synchronize"));
			String agentCity = c.getString(c.getColumnIndex("agentCity"));
			String projname =  c.getString(c.getColumnIndex("projname"));
			String infoCity =  c.getString(c.getColumnIndex("infoCity"));
			String district =  c.getString(c.getColumnIndex("district"));
			String comarea =  c.getString(c.getColumnIndex("comarea"));
			String purpose =  c.getString(c.getColumnIndex("purpose"));
			double area = c.getDouble(c.getColumnIndex("area"));
			String areaRange =  c.getString(c.getColumnIndex("areaRange"));
			int floor = c.getInt(c.getColumnIndex("floor"));
			int totalFloor = c.getInt(c.getColumnIndex("totalFloor"));
			double price =  c.getDouble(c.getColumnIndex("price"));
			String priceRange =  c.getString(c.getColumnIndex("priceRange"));
			String priceType =  c.getString(c.getColumnIndex("priceType"));
			int room = c.getInt(c.getColumnIndex("room"));
			int hall = c.getInt(c.getColumnIndex("hall"));
			int toilet = c.getInt(c.getColumnIndex("toilet"));
			String comments =  c.getString(c.getColumnIndex("comments"));
			int rentType = c.getInt(c.getColumnIndex("rentType"));
			Date insertTime = new Date(c.getLong(c.getColumnIndex("insertTime")));
			Date modifyTime = new Date(c.getLong(c.getColumnIndex("modifyTime")));
			requireDisposition  = new RequireDisposition(agentId, serverId,
					version, clientId, infoType, csId, ccId, synchronize,
					projname, infoCity, district, comarea, purpose, area,
					areaRange, floor, totalFloor, price, priceRange, priceType,
					room, hall, toilet, comments, rentType, insertTime, modifyTime, agentCity);
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDBManager.close();
		return requireDisposition;
	}
	
	/** 根据类型和用途获取需求处置列表 */
	public List<RequireDisposition> getRdList(int infoType, String purpose) {
		// No status filter, so soft-deleted requirements are included. infoType is inserted as a
		// number. purpose has its quotes doubled, and a null purpose becomes the text "null".
		List<RequireDisposition> rds = new ArrayList<RequireDisposition>();
		Cursor c = mDBManager.open().rawQuery("select * from requireDisposition where infoType = " + infoType +  " AND purpose='" + String.valueOf(purpose).replace("'", "''") + "'", null);
		while (c.moveToNext()) {
			String clientId = c.getString(c.getColumnIndex("clientId"));
			int agentId = c.getInt(c.getColumnIndex("agentId"));
			int serverId = c.getInt(c.getColumnIndex("serverId"));
			int version = c.getInt(c.getColumnIndex("version"));
			int infoType1 = c.getInt(c.getColumnIndex("infoType"));
			int csId = c.getInt(c.getColumnIndex("csId"));
			String ccId = c.getString(c.getColumnIndex("ccId"));
			int synchronize = c.getInt(c.getColumnIndex("synchronize"));
			int status = c.getInt(c.getColumnIndex("status"));
			String agentCity = c.getString(c.getColumnIndex("agentCity"));
			String projname =  c.getString(c.getColumnIndex("projname"));
			String infoCity =  c.getString(c.getColumnIndex("infoCity"));
			String district =  c.getString(c.getColumnIndex("district"));
			String comarea =  c.getString(c.getColumnIndex("comarea"));
			String purpose1 =  c.getString(c.getColumnIndex("purpose"));
			double area = c.getDouble(c.getColumnIndex("area"));
			String areaRange =  c.getString(c.getColumnIndex("areaRange"));
			int floor = c.getInt(c.getColumnIndex("floor"));
			int totalFloor = c.getInt(c.getColumnIndex("totalFloor"));
			double price =  c.getDouble(c.getColumnIndex("price"));
			String priceRange =  c.getString(c.getColumnIndex("priceRange"));
			String priceType =  c.getString(c.getColumnIndex("priceType"));
			int room = c.getInt(c.getColumnIndex("room"));
			int hall = c.getInt(c.getColumnIndex("hall"));
			int toilet = c.getInt(c.getColumnIndex("toilet"));
			String comments =  c.getString(c.getColumnIndex("comments"));
			int rentType = c.getInt(c.getColumnIndex("rentType"));
			Date insertTime = new Date(c.getLong(c.getColumnIndex("insertTime")));
			Date modifyTime = new Date(c.getLong(c.getColumnIndex("modifyTime")));
			RequireDisposition requireDisposition  = new RequireDisposition(agentId, serverId,
					version, clientId, infoType1, csId, ccId, synchronize,
					projname, infoCity, district, comarea, purpose1, area,
					areaRange, floor, totalFloor, price, priceRange, priceType,
					room, hall, toilet, comments, rentType, insertTime, modifyTime, agentCity, status);
			rds.add(requireDisposition);
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDBManager.close();
		return rds;
	}
	
	/**
	 * 得到指定类型需求下的客户信息
	 */
	public List<Customer> getCustomerList(int infoType) {
		// Joins customers to the requirements of the given type with no status filter on either
		// side. A customer with two matching requirements is returned twice. In SQLite, == is the
		// same equality test as =.
		Cursor c = mDBManager.open().rawQuery("select * from customer ,(select ccId from requireDisposition where infoType =" + infoType +") as rd where customer.clientId == rd.ccId", null);
		List<Customer> customers = new ArrayList<Customer>();
		while (c.moveToNext()) {
			String clientId = c.getString(c.getColumnIndex("clientId"));
			int agentId = c.getInt(c.getColumnIndex("agentId"));
			int serverId = c.getInt(c.getColumnIndex("serverId"));
			int version = c.getInt(c.getColumnIndex("version"));
			String name = c.getString(c.getColumnIndex("name"));
			String sex = c.getString(c.getColumnIndex("sex"));
			String tel = c.getString(c.getColumnIndex("tel"));
			String email = c.getString(c.getColumnIndex("email"));
			String imagePath = c.getString(c.getColumnIndex("imagePath"));
			Date insertTime = new Date(c.getLong(c.getColumnIndex("insertTime")));
			Date modifyTime = new Date(c.getLong(c.getColumnIndex("modifyTime")));
			customers.add(new Customer(agentId, version, serverId, clientId, name, sex, tel, email, insertTime,
					modifyTime, imagePath));
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		mDBManager.close();
		return customers;
	}
}
