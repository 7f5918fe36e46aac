/*
 * Caches the signed-in user's permission data in a local FinalDb database and answers permission
 * questions from it. Every row is keyed by `soufunid`, read once from the application's user info
 * in the constructor, and usually also by a `type` from `getCurrentType`, which returns 0. Each
 * writer deletes the existing rows for that key before saving the new list. Readers query by the
 * same key, often narrowed to the `CONSTCODE` that `getConstcode` derives from a `PageAuth`
 * number. Several readers parse the first matching row's `ExStr` JSON into `Charge` or
 * `AssignOrder` lists.
 */
package com.pelmetro.homecloud.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.db.AuthDBInfo;
import com.pelmetro.homecloud.db.CurrentTime;
import com.pelmetro.homecloud.db.CustomerCityList;
import com.pelmetro.homecloud.db.RoleSubAuthDBInfo;
import com.pelmetro.homecloud.db.StatisticsDataInfo;
import com.pelmetro.homecloud.manager.database_zxb.FinalDbHelper;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UtilsLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 权限Manager
 * 
 */
public class AuthDBManager {
	private Context mContext;
	private FinalDb db = null;
	private FinalDbHelper fdHelper = null;
	/**
	 * Captured once at construction, so a manager keeps querying the user who was signed in when
	 * it was created.
	 */
	private String soufunid;

	public AuthDBManager(Context context) {
		mContext = context;
		soufunid = SolviVoApplication.getSelf().getUserInfo().PassportID;
		fdHelper = new FinalDbHelper(context);
		if (db == null) {
			db = fdHelper.getFinalDb(context);
		}
	}

	// ** 添加自己的所有权限 */
	public void AddAuth(List<AuthDBInfo> list) {
		// `list` must be non-null; it is iterated without a check, and the old rows are deleted
		// before the loop starts.
		int type=getCurrentType();
		deleteAuth(type);
		for (int i = 0; i < list.size(); i++) {
			AuthDBInfo authDBInfo = list.get(i);
			db.save(authDBInfo);
		}
	}

	/** 删除 */
	public void deleteAuth(int type) {
		db.deleteByWhere(AuthDBInfo.class, "soufunid='" + soufunid + "'and type='"
				+ type + "'");
	}

	// ** 获取所有功能列表 */
	public List<AuthDBInfo> getAuthList() {
		int type=getCurrentType();
		List<AuthDBInfo> authlst = db.findAllByWhere(AuthDBInfo.class, "soufunid='" + soufunid
				+ "' and type='"+type+"'");

		return authlst;
	}

	// ** 获取ebs的功能列表 */
	public List<AuthDBInfo> getAuthEBSList() {
		// Does not use `getCurrentType`; it is fixed to type 0 and to a set of feature names that
		// only count when `status` is '1'.
		List<AuthDBInfo> authlst = db
				.findAllByWhere(
						AuthDBInfo.class,
						"soufunid='"
								+ soufunid
								+ "' and status='1' and type='0' and name in('potentialclient','grab_list','constructionontime','asiordermanagement','workerapprove','decorationdiary','customersexchange','myappeal')");
		return authlst;
	}

	// ** 获取eop的功能列表 */
	public List<AuthDBInfo> getAuthEOPList() {
		// Same as the EBS query but for type 1; the name list also includes `contractreview` and
		// `abolishreview`.
		List<AuthDBInfo> authlst = db
				.findAllByWhere(
						AuthDBInfo.class,
						"soufunid='"
								+ soufunid
								+ "' and status='1' and type='1' and name in('potentialclient','grab_list','constructionontime','asiordermanagement','workerapprove','decorationdiary','customersexchange','contractreview','abolishreview','myappeal')");
		return authlst;
	}

	// /** 添加角色二级权限列表 */
	public void AddRoleSubAuth(List<RoleSubAuthDBInfo> list) {
		int type=getCurrentType();

		// The delete runs before the empty check, so passing null or an empty list clears this
		// user's sub-permissions for the current type.
		deleteRoleSubAuth(type);
		if(list==null||list.size()<=0){
			return;
		}
		for (RoleSubAuthDBInfo sub : list) {
			db.save(sub);
		}
	}

	/** 删除角色二级权限列表 */
	public void deleteRoleSubAuth(int type) {
		db.deleteByWhere(RoleSubAuthDBInfo.class, "soufunid='" + soufunid
				+ "' and type='"+type+"'");
	}

	// ** 获取角色二级权限列表 */
	public List<RoleSubAuthDBInfo> getRoleSubAuthList() {
		int type=getCurrentType();
		List<RoleSubAuthDBInfo> sublist = db.findAllByWhere(
				RoleSubAuthDBInfo.class, "soufunid='" + soufunid
						+ "' and type='"+type+"'");
		return sublist;
	}

	// ** 删除该用户所有的获取角色二级权限列表 */
	public void delete() {

		// Covers every type for this user, but leaves cities, statistics and the stored date in
		// place.
		db.deleteByWhere(AuthDBInfo.class, "soufunid='" + soufunid + "'");
		db.deleteByWhere(RoleSubAuthDBInfo.class, "soufunid='" + soufunid + "'");
	}

	// ** 添加客户城市列表 */
	public void AddCustomerCityList(List<CustomerCityList> clist) {
		int type=getCurrentType();

		// Unlike `AddRoleSubAuth`, an empty or null list returns before the delete, so previously
		// stored cities stay.
		if(clist==null||clist.size()<=0){
			return;
		}
		db.deleteByWhere(CustomerCityList.class, "soufunid='" + soufunid+"' and type='"+type+"'" );
		for (CustomerCityList city : clist) {
			db.save(city);
		}
	}

	public List<CustomerCityList> getCustomerCityList() {
		int type=getCurrentType();
		List<CustomerCityList> rlst = db.findAllByWhere(CustomerCityList.class, "soufunid='" + soufunid
				+ "' and type='"+type+"'");
		return rlst;
	}

	// ** 获取我的拥有权限二级权限列表 */
	public List<RoleSubAuthDBInfo> getMySubAuth(int foenum) {
		List<RoleSubAuthDBInfo> roleList = new ArrayList<RoleSubAuthDBInfo>();
		// Any value other than 1 yields an empty list. With 1, a row is kept only if it has a
		// non-empty auth name and its `CONSTCODE` is in the customer-page whitelist.
		if (foenum == 1) {
			List<RoleSubAuthDBInfo> list = getRoleSubAuthList();
			if (list != null && list.size() > 0) {
				for (RoleSubAuthDBInfo info : list) {

					if (!StringUtils.isNullOrEmpty(info.getAuthName())
							&& isCustomer(info.getCONSTCODE()))
						roleList.add(info);

				}
			}

		}
		return roleList;
	}

	// ** 获取4S的权限二级权限列表 */
	public List<RoleSubAuthDBInfo> get4SSubAuth() {
		// Built in memory without touching the database. It always returns the same two entries,
		// `customerfind` then `followadd`, in that order.
		List<RoleSubAuthDBInfo> roleList = new ArrayList<RoleSubAuthDBInfo>();
		RoleSubAuthDBInfo Info = new RoleSubAuthDBInfo();
		Info.setRoleId("2");
		Info.setAuthName("完善客情");
		Info.setSubAuthId("2");
		Info.setMinTextLength("-1");
		Info.setMinImageCount("-1");
		Info.setOnlyView("0");
		Info.setCONSTCODE("customerfind");
		Info.setExInt("-1");
		Info.setExStr("");
		roleList.add(0, Info);

		RoleSubAuthDBInfo Info_fllow = new RoleSubAuthDBInfo();
		Info_fllow.setRoleId("3");
		Info_fllow.setAuthName("加跟进");
		Info_fllow.setSubAuthId("3");
		Info_fllow.setMinTextLength("20");
		Info_fllow.setMinImageCount("3");
		Info_fllow.setOnlyView("-1");
		Info_fllow.setCONSTCODE("followadd");
		Info_fllow.setExInt("-1");
		Info_fllow.setExStr("");
		roleList.add(1, Info_fllow);

		return roleList;
	}

	// ** 获取更多页面的二级权限列表 */
	public List<RoleSubAuthDBInfo> getCustomerMore() {
		List<RoleSubAuthDBInfo> morelist = new ArrayList<RoleSubAuthDBInfo>();
		List<RoleSubAuthDBInfo> list = getRoleSubAuthList();

		if (list != null && list.size() > 0) {
			for (RoleSubAuthDBInfo info : list) {
				if (!StringUtils.isNullOrEmpty(info.getAuthName())
						&& isCustomerMore(info.getCONSTCODE()))
					morelist.add(info);
			}
		}
		return morelist;
	}

	// ** 判断是否是我更多页面的CONSTCODE */
	private boolean isCustomerMore(String des) {

		// Matching is against whole comma-separated tokens, so "followadd" matches but "follow"
		// does not.
		String str = "followadd,customerfind,movecities";

		if (des != null && Arrays.asList(str.split(",")).contains(des)) {
			return true;
		}

		return false;

	}

	// ** 判断是否是客户页面的权限CONSTCODE */
	private boolean isCustomer(String des) {

		// Example: "sf_assignorder" is in the set, while "addtransact" is not, so rows carrying
		// that code are dropped by `getMySubAuth`.
		String str = "customerfind,followadd,receivemoney,teamworkprice,businessprice,materialapply,signin,polling,checkaccept,assignwork,assignorder,applyconstruct,applydesign,applyzxb,abolishzxb,reviewzxb,appeal,applyacceptance,sf_assignorder";

		if (des != null && Arrays.asList(str.split(",")).contains(des)) {
			return true;
		}

		return false;

	}

	/***
	 * 判断是否有拥在某页面的权限
	 * 
	 * @param authenum
	 *            权限值
	 * @return true 插件可见
	 */
	public boolean getMyPageRoleSubAuth(int authenum) {

		boolean onlyView = false;
		int type=getCurrentType();

		// When the number has no mapping, `getConstcode` gives an empty string and the query looks
		// for `CONSTCODE=''`.
		List<RoleSubAuthDBInfo> list = db.findAllByWhere(
				RoleSubAuthDBInfo.class, "soufunid='" + soufunid+"' and type='"+type+"' "
						+ "and CONSTCODE='" + getConstcode(authenum) + "'");

		if (list != null && list.size() > 0) {

			RoleSubAuthDBInfo info = list.get(0);
			// Only the first matching row is consulted. The result is true only when its
			// `OnlyView` is exactly "1"; no row, or "0", gives false.
			if (info.getOnlyView().equals("1")) {
				onlyView = true;
			}
		}

		return onlyView;
	}

	/***
	 * 判断表中是否含有此权限的信息记录
	 * 
	 * @param authenum
	 *            插件权限
	 * @return
	 */
	public boolean isHasSubAuth(int authenum) {
		int type=getCurrentType();

		List<RoleSubAuthDBInfo> list = db.findAllByWhere(
				RoleSubAuthDBInfo.class, "soufunid='" + soufunid+"' and type='"+type+"' "
						+ "and CONSTCODE='" + getConstcode(authenum) + "'");
		if (list != null && list.size() > 0) {
			return true;
		}

		return false;
	}

	/***
	 * 获取对应权限的最小图片和最小总字数
	 * 
	 * @param authenum
	 *            权限的值
	 * @return
	 */

	public int[] getImgAndTextAuthMap(int authenum) {
		int type=getCurrentType();

		// Both slots stay 0 when the code is unmapped, no row exists, or a stored value is empty
		// or not positive.
		int[] authMap = { 0, 0 }; // 初始化数组，第一位是图片的最小数，第二位是总字数的最小数

		RoleSubAuthDBInfo info = null;
		String value = getConstcode(authenum);
		if (!StringUtils.isNullOrEmpty(value)) {
			List<RoleSubAuthDBInfo> addWorkAuth = db.findAllByWhere(
					RoleSubAuthDBInfo.class, "soufunid='" + soufunid+"' and type='"+type+"' "
							+ "and CONSTCODE='"
							+ getConstcode(authenum) + "'");
			if (addWorkAuth != null && addWorkAuth.size() > 0) {
				info = addWorkAuth.get(0);
				// Example: a row with `MinImageCount` "3" and `MinTextLength` "20" gives {3, 20},
				// while "-1" becomes 0. A non-numeric value makes `Integer.parseInt` throw
				// `NumberFormatException`.
				if (!StringUtils.isNullOrEmpty(info.getMinImageCount())
						&& Integer.parseInt(info.getMinImageCount()) > 0)
					authMap[0] = Integer.parseInt(info.getMinImageCount());
				else
					authMap[0] = 0;

				if (!StringUtils.isNullOrEmpty(info.getMinTextLength())
						&& Integer.parseInt(info.getMinTextLength()) > 0)
					authMap[1] = Integer.parseInt(info.getMinTextLength());
				else
					authMap[1] = 0;
			}
		}
		
		return authMap;
	}

	/**
	 * 根据首页枚举获取Constcode
	 * 
	 * @param authenum
	 * @return
	 */
	public String getConstcode(int authenum) {
		// Numbers follow `PageAuth` values, e.g. `PageAuth.assignorder` (14) gives "assignorder".
		// `Customer` (1), and any number outside 2..30, falls to default and returns "".
		String authStr = "";
		switch (authenum) {
		case 2:
			authStr = "customerfind";
			break;
		case 3:
			authStr = "followadd";
			break;
		case 4:
			authStr = "addtransact";
			break;
		case 5:
			authStr = "receivemoney";
			break;
		case 6:
			authStr = "checkaccept";
			break;
		case 7:
			authStr = "teamworkprice";
			break;
		case 8:
			authStr = "businessprice";
			break;
		case 9:
			authStr = "polling";
			break;
		case 10:
			authStr = "add_customer";
			break;
		case 11:
			authStr = "assignwork";
			break;
		case 12:
			authStr = "materialapply";
			break;
		case 13:
			authStr = "uploadcontract";
			break;
		case 14:
			authStr = "assignorder";
			break;
		case 15:
			authStr = "applyconstruct";
			break;
		case 16:
			authStr = "applydesign";
			break;
		case 17:
			authStr = "telphone";
			break;
		case 18:
			authStr = "sendmessage";
			break;
		case 19:
			authStr = "auditauth";
			break;
		case 20:
			authStr = "movecities";
			break;
		case 21:
			authStr = "applyzxb";
			break;
		case 22:
			authStr = "abolishzxb";
			break;
		case 23:
			authStr = "reviewzxb";
			break;
		case 24:
			authStr = "appeal";
			break;
		case 25:
			authStr = "applyacceptance";
			break;
		case 26:
			authStr = "sf_assignorder";
			break;
		case 27:
			authStr = "callouttwo";
			break;
		case 28:
			authStr = "calloutone";
			break;
		case 29:
			authStr = "calloutold";
			break;
		case 30:
			authStr = "brandcustomeredit";
			break;
		default:
			break;
		}

		return authStr;

	}

	public List<Charge> getPayList(int authenum) {
		int type=getCurrentType();

		String JsonStr = "";
		List<Charge> chargList = new ArrayList<AuthDBManager.Charge>();

		String value = getConstcode(authenum);
		List<RoleSubAuthDBInfo> addWorkAuth = db.findAllByWhere(
				RoleSubAuthDBInfo.class, "soufunid='" + soufunid +"' and type='"+type+"' "
						+ "and CONSTCODE='" + value + "'");
		if (addWorkAuth != null && addWorkAuth.size() > 0) {
			RoleSubAuthDBInfo info = addWorkAuth.get(0);
			// `ExStr` is expected to hold a JSON object mapping display names to numeric code
			// strings.
			if (info != null && !StringUtils.isNullOrEmpty(info.getExStr()))
				JsonStr = info.getExStr();
		}

		
		
		if (!StringUtils.isNullOrEmpty(JsonStr)) {

			// fastjson returns a `JSONObject`, which is a `Map`, for an object. A JSON array here
			// would fail the cast with `ClassCastException`.
			Map<String, String> maps = (Map<String, String>) JSON
					.parse(JsonStr);

			if (maps != null && maps.size() > 0) {
				for (Map.Entry map : maps.entrySet()) {

					String key = map.getKey().toString();

					Charge info = new Charge();
					info.Name = key;
					info.Value = map.getValue().toString();

					// Codes match `ChargeType`. Codes 2 and 3 share the POS icons. Any other
					// number leaves both icon ids at 0, but the entry is still added. A
					// non-numeric value throws `NumberFormatException`.
					switch (Integer.parseInt(info.Value)) {
					case 0:
						// 线上支付
						info.ImgID = R.drawable.online_pay;
						info.grayImgID = R.drawable.online_pay_gray;
						break;
					case 1:
						// 现金支付
						info.ImgID = R.drawable.cash_pay;
						info.grayImgID = R.drawable.cash_pay_gray;

						break;
					case 2:
						// Pos刷卡
						info.ImgID = R.drawable.pos_icon;
						info.grayImgID = R.drawable.pos_icon_gray;

						break;
					case 3:
						// 易宝Pos刷卡
						info.ImgID = R.drawable.pos_icon;
						info.grayImgID = R.drawable.pos_icon_gray;
						break;
					default:
						break;
					}
					
					// Entries come out in the parsed map's iteration order.
					chargList.add(info);

				}

			}

		}
		return chargList;
	}

	/***
	 * 未支付内容
	 * 
	 */
	public class Charge {

		public String Name;
		public String Value;
		public int ImgID;
		public int grayImgID;
		/**
		 * Not set by this class; left at 0 for callers to fill.
		 */
		public int isHas; // 0表示否，1表示可选
		public int isSelected; // 0表示未被选中，1表示被选中

		@Override
		public String toString() {
			return "Charge [Name=" + Name + ", Value=" + Value + ", ImgID="
					+ ImgID + ", grayImgID=" + grayImgID  +  ", isHas=" 
					+ isHas + ", isSelected=" + isSelected + "]";
		}


	}

	/***
	 * 支付类型
	 */
	public enum ChargeType {

		/**
		 * The int values are the payment codes that `getPayList` switches on.
		 */
		线上支付(0), 现金支付(1), Pos刷卡(2), 易宝Pos刷卡(3);

		private int value = 0;

		private ChargeType(int value) {
			this.value = value;
		}

		public int value() {
			return this.value;
		}
	}

	/***
	 * 页面功能类型
	 */
	public enum PageAuth {

		/**
		 * Each value is the `authenum` number that `getConstcode` turns into a `CONSTCODE` string.
		 */
		Customer(1), Complete(2), Follow(3), Wait(4), Payment(5), Check(6), CooperationPrice(
				7), Business(8), Examine(9), AddCustomer(10), // 添加C档业务机会
		AssignWork(11), Materialapply(12), // 申请主材
		UploadContract(13), assignorder(14), applyconstruct(15), applydesign(16), telphone(
				17), sendmessage(18), // 发送短信
		auditauth(19), movecities(20), applyzxb(21), // 项目经理拆项
		abolishzxb(22), // 项目经理报废
		reviewzxb(23), // 项目经理拆项复核
		appeal(24), applyacceptance(25),
		sf_assignorder(26),//闪访派单
		callouttwo(27),//试运营直呼客户
		calloutone(28),//蜂销一号直呼客户
		calloutold(29),//试运营直呼老客户
		brandcustomeredit(30);
		private int value = 0;

		private PageAuth(int value) {
			this.value = value;
		}

		public int value() {
			return this.value;
		}
	}

	public class AssignOrder {

		public String aoName;
		/**
		 * Same numbering throughout: 1 home decoration consultant, 2 designer, 3 project manager,
		 * 4 engineering steward, 5 main materials consultant, as set in `getCustomerOrder`.
		 */
		public int aoType;
		public String aoValue;
	}

	public List<AssignOrder> getCustomerOrder() {
		// Fixed list of five assignment targets, built without the database; `aoValue` is left
		// null in every entry.
		List<AssignOrder> aoList = new ArrayList<AssignOrder>();
		for (int i = 0; i < 5; i++) {

			AssignOrder info = new AssignOrder();

			switch (i) {
			case 0:
				info.aoName = "分派工程管家";
				info.aoType = 4;
				break;
			case 1:
				info.aoName = "分派项目经理";
				info.aoType = 3;
				break;
			case 2:
				info.aoName = "分派主材顾问";
				info.aoType = 5;
				break;
			case 3:
				info.aoName = "分派家装顾问";
				info.aoType = 1;
				break;
			case 4:
				info.aoName = "分派设计师";
				info.aoType = 2;
				break;
			default:
				break;
			}

			aoList.add(info);
		}
		return aoList;
	}

	public List<AssignOrder> getAssignOrder(int authenum) {
		int type=getCurrentType();

		String JsonStr = "";
		List<AssignOrder> aoList = new ArrayList<AssignOrder>();

		String value = getConstcode(authenum);
		List<RoleSubAuthDBInfo> addWorkAuth = db.findAllByWhere(
				RoleSubAuthDBInfo.class, "soufunid='" + soufunid +"' and type='"+type+"' "
						+ "and CONSTCODE='" + value + "'");
		if (addWorkAuth != null && addWorkAuth.size() > 0) {
			RoleSubAuthDBInfo info = addWorkAuth.get(0);
			if (info != null && !StringUtils.isNullOrEmpty(info.getExStr()))
				JsonStr = info.getExStr();
		}

		

		if (!StringUtils.isNullOrEmpty(JsonStr)) {

			Map<String, String> maps = (Map<String, String>) JSON
					.parse(JsonStr);

			if (maps != null && maps.size() > 0) {
				for (Map.Entry map : maps.entrySet()) {

					String key = map.getKey().toString();

					AssignOrder info = new AssignOrder();
					info.aoName = key;
					info.aoValue = map.getValue().toString();
					
					// Maps server codes to the local `aoType` numbering. Codes 5 and 6 both become
					// 2 (designer). Unlisted codes keep `aoType` 0 but are still added.
					switch (Integer.parseInt(info.aoValue)) {
					case 1:
						//室内家装顾问
						info.aoType=1;
						break;
					case 2:
						//宅配顾问
						info.aoType=5;

						break;
					case 3:
						//工程管家
						info.aoType=4;

						break;
					case 4:
						//项目经理
						info.aoType=3;

						break;
					case 5:
						//设计师
						info.aoType=2;
						break;
					case 6:
						//强设计师
						info.aoType=2;

						break;
					default:
						break;
					}
					aoList.add(info);
					
					

				}

			}

		}
		return aoList;
	}

	public List<AssignOrder> getSfAssignOrder(int authenum) {
		int type=getCurrentType();

		String JsonStr = "";
		List<AssignOrder> aoList = new ArrayList<AssignOrder>();

		String value = getConstcode(authenum);
		List<RoleSubAuthDBInfo> addWorkAuth = db.findAllByWhere(
				RoleSubAuthDBInfo.class, "soufunid='" + soufunid +"' and type='"+type+"' "
						+ "and CONSTCODE='" + value + "'");
		if (addWorkAuth != null && addWorkAuth.size() > 0) {
			RoleSubAuthDBInfo info = addWorkAuth.get(0);
			if (info != null && !StringUtils.isNullOrEmpty(info.getExStr()))
				JsonStr = info.getExStr();
		}

		

		if (!StringUtils.isNullOrEmpty(JsonStr)) {

			Map<String, String> maps = (Map<String, String>) JSON
					.parse(JsonStr);

			if (maps != null && maps.size() > 0) {
				for (Map.Entry map : maps.entrySet()) {

					String key = map.getKey().toString();

					AssignOrder info = new AssignOrder();
					info.aoName = key;
					info.aoValue = map.getValue().toString();
					
					// Only codes 1 and 2 are mapped, directly to the same `aoType`; anything else
					// stays 0. `aoValue` is kept as the raw string.
					switch (Integer.parseInt(info.aoValue)) {
					case 1:
						info.aoType=1;
						break;
					case 2:
						info.aoType=2;

						break;

					default:
						break;
					}
					aoList.add(info);
					
					

				}

			}

		}
		return aoList;
	}

	/***
	 * 判断是否存在分派团队的权限
	 * 
	 * 返回值： 0 无；1 既往订单派单；2 既往订单对接团队长
	 */

	public int isAssignTeam() {
		// Goes through `getConstcode(14)`, i.e. the "assignorder" row. `getAssignOrder` never
		// returns null, so the null test is only defensive.
		List<AssignOrder> aoList = getAssignOrder(PageAuth.assignorder.value);
		int type = 0;

		if (aoList != null && aoList.size() > 0) {

			// Any entry at all gives 1; one with `aoValue` "6" raises it to 2 and stops the scan.
			// Example: values {"1","6"} give 2, values {"1","3"} give 1.
			type = 1;

			for (AssignOrder info : aoList) {
				if (info.aoValue.equals("6")) {
					type = 2;
					break;
				}

			}

		}

		return type;
	}

	// ** 判断首页是否存在某权限 */
	public boolean isAuthExists(int windowid) {
		boolean isExists = false;
		List<AuthDBInfo> getmAuthList_ebs = getAuthList();

		for (AuthDBInfo auth : getmAuthList_ebs) {
			// Matches on the window id of the current type's feature rows, not on feature names.
			if (windowid == auth.getWindowID()) {
				isExists = true;
				break;
			}
		}
		UtilsLog.i("str","判断首页是否存在某个权限"+isExists);
		return isExists;
	}
	
	// ** 统计报表数据表 */

	public void addStatisticsData(List<StatisticsDataInfo> slist) {

		// Deletes first, so an empty or null list still clears the stored statistics for this user
		// and type.
		deleteStatisticsData();
		if (slist == null || slist.size() <= 0) {
			return;
		}
		for (StatisticsDataInfo city : slist) {
			db.save(city);
		}
	}

	/** 删除 */
	public void deleteStatisticsData() {
		int type = getCurrentType();
		db.deleteByWhere(StatisticsDataInfo.class, "soufunid='" + soufunid+"' and type='"+type+"'");
	}

	public List<StatisticsDataInfo> getStatisticsData() {
		int type = getCurrentType();
		List<StatisticsDataInfo> rlst = db.findAllByWhere(
				StatisticsDataInfo.class, "soufunid='" + soufunid
						+ "' and type='" + type + "'");
		// Returns null rather than an empty list when nothing is stored, so callers must check for
		// null.
		if (rlst == null || rlst.size() <= 0)
			return null;
		return rlst;
	}
	
	// ** 当天时间 */
	public boolean isCurrentTime() {

		int stype = getCurrentType();
		List<CurrentTime> alist = db.findAllByWhere(CurrentTime.class, "soufunid='" + soufunid
				+ "' and type='"+stype+"'");
		boolean curtime = false;
		if (alist != null && alist.size() > 0) {
			Date date = new Date();
			// Today's date is formatted as yyyy-MM-dd. The result is whatever
			// `StringUtils.compareForDate` reports for the stored string against it; no stored row
			// gives false.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String currentdate = format.format(date);
			String str = alist.get(0).getCurrenttime();
			curtime = StringUtils.compareForDate(str, currentdate);
		} else {
			curtime = false;
		}
		return curtime;
	}
	
	

	public void addCurrentTime(CurrentTime c) {
		// The delete removes this user's current-type rows first, so repeated calls do not pile up
		// old dates under that key.
		deleteCurrentTime();
		db.save(c);
	}

	

	/** 删除 */
	public void deleteCurrentTime() {
		int type = getCurrentType();
		db.deleteByWhere(CurrentTime.class, "soufunid='" + soufunid+"' and type='"+type+"'");
	}
	
	public int getCurrentType() {

		// Always 0, so every reader and writer that uses it works on type-0 rows only.
		int type = 0;
		return type;
	}
}
