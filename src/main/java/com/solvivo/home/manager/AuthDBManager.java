/*
 * Caches one user's permission data in the local FinalDb store: main auth entries, sub-auths,
 * customer cities, statistics and a saved date. Every query is scoped by the soufunid column, set
 * to the user id read in the constructor, and by a type column from getAuthType. Each save method
 * deletes the user's rows for that type before inserting, so saving replaces rather than appends.
 * Sub-auth readers turn an integer page code into a CONSTCODE string through getConstCode and read
 * the first matching row: its only-view flag, its minimum image and text counts, or its ExStr
 * JSON, which becomes ChargeItem or AuthOption lists.
 */
package com.solvivo.home.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.pelmetro.homecloud.db.AuthDBInfo;
import com.solvivo.jc.db.CurrentTime;
import com.solvivo.home.db.CustomerCityList;
import com.solvivo.jc.db.RoleSubAuthDBInfo;
import com.solvivo.jc.db.StatisticsDataInfo;
import com.pelmetro.homecloud.manager.database_zxb.FinalDbHelper;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 权限相关数据
 *
 */
public class AuthDBManager {
	private Context context;
	/**
	 * Database handle shared by every query and save in this manager.
	 */
	private FinalDb finalDb;;
	private FinalDbHelper dbHelper;
	private String solvivoId;
	public AuthDBManager(Context context) {
		this.context = context;
		// solvivoId is captured once at construction, so a manager built before a user switch keeps
		// querying the previous user's rows.
		solvivoId=AgentApp.getInstance().getUserInfo().soufunid;
		dbHelper = new FinalDbHelper(context);
		if (finalDb == null) finalDb = dbHelper.getFinalDb(context);
	}
	
	/**
	 * 存储权限
	 * 
	 * @param authlist
	 */
	public void saveAuthList(List<AuthDBInfo> authlist) {
		// Items are saved as given; later reads find them only if each already carries the user's
		// soufunid and the current type, since nothing here sets those columns.
		int type=getAuthType();
		// Deleting first makes the save a full replacement; a null list throws at size() after the
		// delete has already removed the old rows.
		deleteAuthByType(type);
		for (int i = 0; i < authlist.size(); i++) {
			AuthDBInfo authdbinfo=authlist.get(i);
			finalDb.save(authdbinfo);
		}
	}
	
	/**
	 * 删除权限
	 * 
	 * @param type
	 */
	public void deleteAuthByType(int type) {
		finalDb.deleteByWhere(AuthDBInfo.class, "soufunid='" + solvivoId + "'and type='"+type+"'");
	}
	
	/**
	 *  获取权限
	 */
	public List<AuthDBInfo> getAuthList() {
		int type=getAuthType();
		List<AuthDBInfo> authlist =finalDb.findAllByWhere(AuthDBInfo.class, "soufunid='"+ solvivoId +"' and type='"+ type +"'");
		return authlist;
	}
	
	/**
	 * 获取已启用的权限（type=0）
	 * 
	 * @return
	 */
	public List<AuthDBInfo> getEnabledAuthList()
	{
		// Ignores getAuthType and always reads type 0; only rows with status '1' whose name is in
		// this fixed list of eight names are returned.
		List<AuthDBInfo> authlist =finalDb.findAllByWhere(AuthDBInfo.class, "soufunid='"+ solvivoId +"' and status='1' and type='0' and name in('potentialclient','grab_list','constructionontime','asiordermanagement','workerapprove','decorationdiary','customersexchange','myappeal')");
		return authlist;
	}
	
	/**
	 * 获取已启用的权限（type=1）
	 * 
	 * @return
	 */
	public List<AuthDBInfo> getEnabledReviewAuthList()
	{		
		// Type 1 counterpart of getEnabledAuthList; its name list has the same eight names plus
		// contractreview and abolishreview.
		List<AuthDBInfo> authlist =finalDb.findAllByWhere(AuthDBInfo.class, "soufunid='"+ solvivoId +"' and status='1' and type='1' and name in('potentialclient','grab_list','constructionontime','asiordermanagement','workerapprove','decorationdiary','customersexchange','contractreview','abolishreview','myappeal')");
		return authlist;
	}
	
	/**
	 * 保存子权限
	 * 
	 * @param subauthlist
	 */
	public void saveRoleSubAuths(List<RoleSubAuthDBInfo> subauthlist) {
		int type=getAuthType();
		deleteRoleSubAuths(type);
		// Unlike saveAuthList, a null or empty list just leaves the type's sub-auths cleared.
		if (subauthlist!=null&&subauthlist.size()>0) {
			for (RoleSubAuthDBInfo roleSubAuthDBInfo : subauthlist) {
				finalDb.save(roleSubAuthDBInfo);
			}
		}
	}
	
	/**
	 * 删除子权限
	 * 
	 * @param type
	 */
	public void deleteRoleSubAuths(int type) {
		finalDb.deleteByWhere(RoleSubAuthDBInfo.class, "soufunid='" + solvivoId +"' and type='"+type+"'");
	}
	
	/**
	 *  获取子权限
	 */
	public List<RoleSubAuthDBInfo> getRoleSubAuths() {
		int type=getAuthType();
		List<RoleSubAuthDBInfo> subauthlist =finalDb.findAllByWhere(RoleSubAuthDBInfo.class, "soufunid='" + solvivoId +"' and type='"+type+"'");
		return subauthlist;
	}
	
	/**
	 * 清空权限
	 */
	public void clearAllAuths() {
		// Removes both tables' rows for this user across both types, not just the current one.
		finalDb.deleteByWhere(AuthDBInfo.class, "soufunid='" + solvivoId+"'");
		finalDb.deleteByWhere(RoleSubAuthDBInfo.class, "soufunid='" + solvivoId+"'");
	}
	
	/**
	 * 保存客户城市列表
	 * 
	 * @param list
	 */
	public void saveCustomerCities(List<CustomerCityList> list) {
		int type = getAuthType();
		// The delete sits inside the check, so a null or empty list keeps the previously stored
		// cities.
		if (list!=null&&list.size()>0) {
			finalDb.deleteByWhere(CustomerCityList.class, "soufunid='" + solvivoId+"' and type='"+ type +"'");
			for (CustomerCityList city : list) {
				finalDb.save(city);
			}
		}
	}
	
	/**
	 * 获取客户城市列表
	 * 
	 * @return
	 */
	public List<CustomerCityList> getCustomerCities() {
		int type = getAuthType();
		List<CustomerCityList> customercitylist = finalDb.findAllByWhere(CustomerCityList.class, "soufunid='" + solvivoId+"' and type='"+ type +"'");
		return customercitylist;
	}
	
	/**
	 * 获取审核子角色
	 * 
	 * @return
	 */
	public List<RoleSubAuthDBInfo> getAuthorizedRoles(int enumType) {
		List<RoleSubAuthDBInfo> roleList=new ArrayList<RoleSubAuthDBInfo>();
		// Any enumType other than 1 gives an empty list; for 1, a sub-auth is kept when its auth
		// name is not empty and its CONSTCODE is one of REVIEW_AUTH_CODES.
		if (enumType==1)
		{
			List<RoleSubAuthDBInfo> list = getRoleSubAuths();
			if (list!= null && list.size() >0) {
				for (RoleSubAuthDBInfo mRoleSubAuthDBInfo : list) {
					if (!StringUtils.isEmpty(mRoleSubAuthDBInfo.getAuthName())) {
						if (isReviewAuthCode(mRoleSubAuthDBInfo.getCONSTCODE())){
							roleList.add(mRoleSubAuthDBInfo);
						}
					}
				}		
			}	
		}				
		return roleList;
	}
	/** The page's sub-auths (getAuthorizedRoles). */
	public List<RoleSubAuthDBInfo> getPageAuths(int enumType) {
		return getAuthorizedRoles(enumType);
	}

	/** The options of a page's auth (getAuthOptions). */
	public List<AuthOption> getRoleAuths(int enumType) {
		return getAuthOptions(enumType);
	}

	/** 0: no assign-order options; 1: none of value 6; 2: one of value 6 (getAssignOrderState). */
	public int getRoleType() {
		return getAssignOrderState();
	}

	/**
	 * 获取更多子角色
	 * 
	 * @return
	 */
	public List<RoleSubAuthDBInfo> getMoreAuthRoles() {
		// Same filter as getAuthorizedRoles but against MORE_AUTH_CODES; the result is never null,
		// at worst empty.
		List<RoleSubAuthDBInfo> morelist= new ArrayList<RoleSubAuthDBInfo>();
		List<RoleSubAuthDBInfo> list = getRoleSubAuths();
		if (list!= null && list.size() >0) {
			for (RoleSubAuthDBInfo mRoleSubAuthDBInfo : list) {
				if (!StringUtils.isEmpty(mRoleSubAuthDBInfo.getAuthName())) {
					if (isMoreAuthCode(mRoleSubAuthDBInfo.getCONSTCODE())){
						morelist.add(mRoleSubAuthDBInfo);			
					}
				}
			}		
		}
		return morelist;
	}
	
	// The code lists are split once; the checks below run for every row of the auth loops.
	private static final List<String> MORE_AUTH_CODES = Arrays.asList(
			"followadd,customerfind,movecities".split(","));
	private static final List<String> REVIEW_AUTH_CODES = Arrays.asList(
			"customerfind,followadd,receivemoney,teamworkprice,businessprice,materialapply,signin,polling,checkaccept,assignwork,assignorder,applyconstruct,applydesign,applyzxb,abolishzxb,reviewzxb,appeal,applyacceptance,sf_assignorder".split(","));

	private boolean isMoreAuthCode(String des)
	{
		// Only a whole code of the list matches; an empty, partial or null code does not.
		return MORE_AUTH_CODES.contains(des);
	}
	
	private boolean isReviewAuthCode(String des)
	{
		// Same whole-code rule as isMoreAuthCode.
		return REVIEW_AUTH_CODES.contains(des);
	}
	
	/**
	* 判断是否是 只读权限
	* 子权限值 
	* @param enumType
	* @return
	*/
	public boolean isOnlyView(int enumType)
	{
		boolean result=false;
		int type=getAuthType();	
		
		// Only the first matching row is read; an enumType without a code searches for CONSTCODE
		// ''.
		List<RoleSubAuthDBInfo> list = finalDb.findAllByWhere(RoleSubAuthDBInfo.class, 
		        "soufunid='" + solvivoId + "' and type='"+type+"' and CONSTCODE='" 
		                + getConstCode(enumType) + "'");
		
		if (list != null && list.size() > 0) {
		    RoleSubAuthDBInfo roleSubAuthDBInfo = list.get(0);
		    // Only the exact string "1" counts as read-only; a null only-view value throws
		    // NullPointerException.
		    if (roleSubAuthDBInfo.getOnlyView().equals("1")) {
		        result = true;
		    }
		}
		
		return result;
	}
	
	/**
	 * 判断是否有子权限
	 * 
	 * @param enumType
	 * @return
	 */
	public boolean hasRoleSub(int enumType) {
		int type = getAuthType();
		List<RoleSubAuthDBInfo> list = finalDb.findAllByWhere(RoleSubAuthDBInfo.class,
				"soufunid='" + solvivoId + "' and type='" + type + "' and CONSTCODE='" + getConstCode(enumType) + "'");
		// True as soon as any sub-auth row exists for the page code, whatever its fields hold.
		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	* 获取最小图片和字数数据
	* 子权限值 
	* @param enumType
	* @return
	*/
	public  int[] getImageAndTextLimits(int enumType)
	{
		int type=getAuthType();	
		// Defaults of zero are returned when the page code is empty or no sub-auth row exists.
		int[] arr={0, 0};
		String value=getConstCode(enumType);
		if (!StringUtils.isEmpty(value)) {
			List<RoleSubAuthDBInfo> list= finalDb.findAllByWhere(RoleSubAuthDBInfo.class, "soufunid='"+ solvivoId +"' and type='"+ type +"' and CONSTCODE='"+ value +"'");		
			if (list!=null&&list.size()>0) {
				RoleSubAuthDBInfo info=list.get(0);
				// A count is used only when it parses to a positive number, e.g. MinImageCount "3"
				// and MinTextLength "" give {3, 0}, and "-2" also gives 0; non-numeric text throws
				// NumberFormatException.
				if (!StringUtils.isEmpty(info.getMinImageCount())&&Integer.parseInt(info.getMinImageCount())>0) {
					arr[0]=Integer.parseInt(info.getMinImageCount());
				}
				else {
					arr[0]=0;
				}
				if (!StringUtils.isEmpty(info.getMinTextLength())&&Integer.parseInt(info.getMinTextLength())>0) {
					arr[1]=Integer.parseInt(info.getMinTextLength());
				}
				else {
					arr[1]=0;
				}						
			}
		}			
		return arr;

	}	
	
	/**
	 * 通过子权限找到相应的模块
	 * 
	 * @param type 
	 * @return
	 */
	public String getConstCode(int type)
	{
		// Numbers without a case, including 1 (PageAuth.Customer) and anything outside 2 to 29,
		// return the empty string, which the sub-auth queries then match against CONSTCODE ''.
		String constCode="";
		switch(type)
		{
			case 2:
				constCode="customerfind";
				break;
			case 3:
				constCode="followadd";
				break;
			case 4:
				constCode="addtransact";
				break;
			case 5:
				constCode="receivemoney";
				break;
			case 6:
				constCode="checkaccept";
				break;
			case 7:
				constCode="teamworkprice";
				break;
			case 8:
				constCode="businessprice";
				break;
			case 9:
				constCode="polling";
				break;
			case 10:
				constCode="add_customer";
				break;
			case 11:
				constCode="assignwork";
				break;
			case 12:
				constCode="materialapply";
				break;
			case 13:
				constCode="uploadcontract";
				break;
			case 14:
				constCode="assignorder";
				break;
			case 15:
				constCode="applyconstruct";
				break;
			case 16:
				constCode="applydesign";
				break;
			case 17:
				constCode="telphone";
				break;
			case 18:
				constCode="sendmessage";
				break;
			case 19:
				constCode="auditauth";
				break;
			case 20:
				constCode="movecities";
				break;
			case 21:
				constCode="applyzxb";
				break;
			case 22:
				constCode="abolishzxb";
				break;
			case 23:
				constCode="reviewzxb";
				break;
			case 24:
				constCode="appeal";
				break;
			case 25:
				constCode="applyacceptance";
				break;
			case 26:
				constCode="sf_assignorder";
				break;
			case 27:
				constCode = "callouttwo";
				break;
			case 28:
				constCode = "calloutone";
				break;
		    case 29:
		        constCode = "calloutold";
			default:
				break;
		}
		
		return constCode;
	}
	
	/**
	 * 根据权限获取收款方式
	 * 
	 * @param enumType
	 * @return
	 */
	public List<ChargeItem> getChargeList(int enumType)
	{
		// Reads the first sub-auth row for the page code and expects its ExStr to be a JSON object
		// mapping a payment name to its numeric code.
		int type=getAuthType();	
		String JsonStr="";
		List<ChargeItem> chargList=new ArrayList<ChargeItem>();
		String value=getConstCode(enumType);
		List<RoleSubAuthDBInfo> list= finalDb.findAllByWhere(RoleSubAuthDBInfo.class, "soufunid='"+ solvivoId +"' and type='"+ type +"' and CONSTCODE='"+ value +"'");	
		
		if (list!=null&&list.size()>0) {
			RoleSubAuthDBInfo info=list.get(0);
			if (info!=null&&!StringUtils.isEmpty(info.getExStr())) {
				JsonStr=info.getExStr();
			}	
		}
		if (!StringUtils.isEmpty(JsonStr)) {
			// Each JSON entry becomes one ChargeItem in the parsed map's iteration order; e.g.
			// {"cash":"1"} gives Name "cash", Value "1" and the cash icons.
			Map<String, String> map = (Map) JSON.parse(JsonStr);
			if (map!=null&&map.size()>0) {
				for (Map.Entry entry : map.entrySet()) { 
					String key = entry.getKey().toString(); 
					ChargeItem info=new ChargeItem();
					info.Name = key;
					info.Value = entry.getValue().toString();
					// Codes 2 and 3 share the POS icons; any other number leaves both icon ids at
					// 0, and a non-numeric value throws NumberFormatException.
					switch(Integer.parseInt(info.Value))
					{
						case 0:
							info.ImgID = R.drawable.online_pay;
							info.grayImgID = R.drawable.online_pay_gray;
							break;
						case 1:
							info.ImgID = R.drawable.cash_pay;
							info.grayImgID = R.drawable.cash_pay_gray;
							break;
						case 2:
							info.ImgID = R.drawable.pos_icon;
							info.grayImgID = R.drawable.pos_icon_gray;
							break;
						case 3:
							info.ImgID = R.drawable.pos_icon;
							info.grayImgID = R.drawable.pos_icon_gray;
							break;
					}
					chargList.add(info);
				}			
			}
		}

		return chargList;
	}
	
	/**
	 * 保存统计数据
	 * 
	 * @param data
	 */
	public void saveStatisticsData(List<StatisticsDataInfo> data) {
		// Clears the current type's statistics before inserting, so a null or empty list leaves
		// none stored.
		deleteStatisticsData();
		if (data != null && data.size() > 0) {
			for (StatisticsDataInfo info : data) {
				finalDb.save(info);
			}
		}
	}
	
	/**
	 * 删除统计数据
	 */
	public void deleteStatisticsData() {
		int type = getAuthType();
		finalDb.deleteByWhere(StatisticsDataInfo.class, "soufunid='" + solvivoId + "' and type='" + type + "'");
	}
	
	/**
	 * 获取统计数据，没有数据时返回null
	 * 
	 * @return
	 */
	public List<StatisticsDataInfo> getStatisticsData() {
		int type = getAuthType();
		List<StatisticsDataInfo> list = finalDb.findAllByWhere(StatisticsDataInfo.class,
				"soufunid='" + solvivoId + "' and type='" + type + "'");
		// Returns null rather than an empty list when nothing is stored, so callers must check for
		// null.
		if (list == null || list.size() <= 0) {
			list = null;
		}
		return list;
	}
	
	/**
	 * 将保存的日期与今天的日期（yyyy-MM-dd）比较，没有保存的日期时返回false
	 * 
	 * @return
	 */
	public boolean checkSavedDate() {
		int type = getAuthType();
		List<CurrentTime> list = finalDb.findAllByWhere(CurrentTime.class, "soufunid='" + solvivoId + "' and type='" + type + "'");
		boolean result;
		if (list != null && list.size() > 0) {
			Date date = new Date();
			// Today is formatted with the device's default time zone and compared with the first
			// stored row's date; equality only, so any other day gives false.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String currentdate = format.format(date);
			String dbdate = list.get(0).getCurrenttime();
			result = StringUtils.compareDate(dbdate, currentdate) == 0;
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * 保存日期，替换已有的记录
	 * 
	 * @param currentTime
	 */
	public void saveCurrentTime(CurrentTime currentTime) {
		// Deletes the current type's saved date first so at most one row per user and type
		// remains, provided currentTime carries them.
		deleteCurrentTime();
		finalDb.save(currentTime);
	}
	
	/**
	 * 删除保存的日期
	 */
	public void deleteCurrentTime() {
		int type = getAuthType();
		finalDb.deleteByWhere(CurrentTime.class, "soufunid='" + solvivoId + "' and type='" + type + "'");
	}
	
	public enum ChargeType
	{
		/**
		 * The codes 0 to 3 match the Value numbers that getChargeList turns into icons.
		 */
		线上支付(0),
		现金支付(1),
		Pos刷卡(2),
		易宝Pos刷卡(3);
         
		private int code;
          
		private ChargeType(int _value) {
			this.code =  _value;
		}
          
		public int value() {
			return code;
		}
	}
	
	/**
	 * Inner class, so each instance is tied to an AuthDBManager; isHas and isSelected are not set
	 * here and stay 0 until a caller sets them.
	 */
	public class ChargeItem {
		 public String Name; //收款类型
		 public String Value;
		 public int ImgID; //正常显示时的图标
		 public int grayImgID;//灰色显示时的图标
		 public int isHas;//是否存在
		 public int isSelected;//是否被选中
         
		 @Override
		 public String toString()
		 {
			 return "Charge [Name=" + Name + ", Value=" + Value + ", ImgID="	+ ImgID + ", grayImgID=" + grayImgID + ", isHas=" + isHas + ", isSelected=" + isSelected + "]";
		 }
	}
	
/**
 * 模块权限
 */
    public static enum PageAuth {
        /**
         * Each value() is the enumType passed to getConstCode; value 1 has no case there, so
         * Customer lookups use an empty code, while 2 to 29 line up with its cases.
         */
        Customer(1), // 客户管理
        Complete(2), // 成交管理
        Follow(3), // 跟进管理
        Wait(4), // 待启管理
        Payment(5), // 收款管理
        Check(6), // 验收管理
        CooperationPrice(7), // 合作者提出价格
        Business(8), // 业务定价
        Examine(9), // 工程审批
        AddCustomer(10),// 新增客户
        AssignWork(11),// 人员分配
        Materialapply(12),// 物料领用
        UploadContract(13),// 上传合同
        assignorder(14), // 指派订单
        applyconstruct(15), //申请相关-施工
        applydesign(16), //申请相关-设计
        telphone(17), //打电话给客户权限
        sendmessage(18), //发短信给客户权限
        auditauth(19), //工程审批权限
        movecities(20), //客户移动到其他管辖城市权限
        applyzxb(21), //申请装修宝权限
        abolishzxb(22), //废单审批
        reviewzxb(23), //跟单审批
        appeal(24), //申诉权限 
        applyacceptance(25), //申请验收
        sf_assignorder(26),//指派订单
        callouttwo(27),//双号外呼
        calloutone(28),//单号外呼
        calloutold(29);
        private int code;
           
        private PageAuth(int _value) {
                code = _value;
            }
          
        public int value() {
                return code;
            }
    }
	
    /**
     * One option parsed from a sub-auth's ExStr JSON: key is the JSON key, value its code text,
     * type the number mapped from it.
     */
    public class AuthOption {
        public String key;
        public String value;
        public int type;
        // The screens read the key as name/roleName, the value as code and the type as askType.
        public String name, roleName, code;
        public int askType;
    }
    
    /**
     * 得到权限的所有主选项
     * 
     * @param enumType
     * @return
     */
    public List<AuthOption> getAuthOptions(int enumType) {
        List<AuthOption> aoList = new ArrayList<AuthOption>();
        int type = getAuthType();

        String JsonStr = "";
        // Same row lookup and ExStr parsing as getChargeList; only the mapping of each value
        // differs.
        String value = getConstCode(enumType);
        List<RoleSubAuthDBInfo> list = finalDb.findAllByWhere(RoleSubAuthDBInfo.class,
                "soufunid='" + solvivoId + "' and type='" + type + "' and CONSTCODE='" + value + "'");

        if (list != null && list.size() > 0) {
            RoleSubAuthDBInfo info = list.get(0);
            if (info != null && !StringUtils.isEmpty(info.getExStr())) {
                JsonStr = info.getExStr();
            }
        }

        if (!StringUtils.isEmpty(JsonStr)) {
            Map<String, String> map = (Map) JSON.parse(JsonStr);
            if (map != null && map.size() > 0) {
                for (Map.Entry entry : map.entrySet()) {
                    String key = entry.getKey().toString();
                    AuthOption info = new AuthOption();
                    info.key = key;
                    info.value = entry.getValue().toString();
                    info.name = info.roleName = key;
                    info.code = info.value;
                    // Values map 1→1, 2→5, 3→4, 4→3, 5 and 6→2, and any other number leaves type
                    // 0; e.g. {"X":"3"} gives type and askType 4.
                    switch (Integer.parseInt(info.value)) {
                        case 1:
                            info.type = 1;
                            break;
                        case 2:
                            info.type = 5;
                            break;
                        case 3:
                            info.type = 4;
                            break;
                        case 4:
                            info.type = 3;
                            break;
                        case 5:
                            info.type = 2;
                            break;
                        case 6:
                            info.type = 2;
                            break;
                    }
                    info.askType = info.type;
                    aoList.add(info);
                }
            }
        }

        return aoList;
    }

    /**
     * 返回0,1,2;0:没有指派订单的选项；1：选项中没有值为6的项；2：选项中有值为6的项
     * 
     * @return
     */
    public int getAssignOrderState() {
        // Reads the options of page code 14, which getConstCode turns into "assignorder".
        List<AuthOption> aoList = getAuthOptions(PageAuth.assignorder.value());
        if (aoList != null && aoList.size() > 0) {
            // Starts at 1 once any option exists and becomes 2 on the first value "6"; e.g. values
            // "1" and "6" give 2, and no options gives 0.
            int count = 1;
            for (AuthOption info : aoList) {
                if (info.value.equals("6")) {
                    count = 2;
                    break;
                }
            }
            return count;
        }
        return 0;
    }
    
    
    /**
     * 得到权限的所有选项，只区分值1和2
     * 
     * @param enumType
     * @return
     */
    public List<AuthOption> getAuthOptionsSimple(int enumType) {
        List<AuthOption> aoList = new ArrayList<AuthOption>();
        int type = getAuthType();
        
        String JsonStr = "";
        String value = getConstCode(enumType);
        List<RoleSubAuthDBInfo> list = finalDb.findAllByWhere(RoleSubAuthDBInfo.class,
                "soufunid='" + solvivoId + "' and type='" + type + "' and CONSTCODE='" + value + "'");

        if (list != null && list.size() > 0) {
            RoleSubAuthDBInfo info = list.get(0);
            if (info != null && !StringUtils.isEmpty(info.getExStr())) {
                JsonStr = info.getExStr();
            }
        }

        if (!StringUtils.isEmpty(JsonStr)) {
            Map<String, String> map = (Map) JSON.parse(JsonStr);
            if (map != null && map.size() > 0) {
                for (Map.Entry entry : map.entrySet()) {
                    String key = entry.getKey().toString();
                    AuthOption info = new AuthOption();
                    info.key = key;
                    info.value = entry.getValue().toString();
                    info.name = info.roleName = key;
                    info.code = info.value;
                    // Only values 1 and 2 get a type, each keeping its own number, where
                    // getAuthOptions maps 2 to 5; every other value stays 0.
                    switch (Integer.parseInt(info.value)) {
                        case 1:
                            info.type = 1;
                            break;
                        case 2:
                            info.type = 2;
                            break;
                    }
                    info.askType = info.type;
                    aoList.add(info);
                }
            }
        }

        return aoList;
    }
    
    /**
     * 判断首页权限列表中是否存在指定窗口的权限
     * 
     * @param windowid
     * @return
     */
    public boolean hasWindowAuth(int windowid) {
        boolean isExists = false;
        List<AuthDBInfo> authList=getAuthList();
        // Scans the main auth list of the current type for a matching window id and stops at the
        // first hit.
        for (AuthDBInfo auth : authList) {
            if (windowid == auth.getWindowID()) {
                isExists = true;
                break;
            }
        }
        LogUtils.debug("str", "判断首页是否存在某个权限" + isExists);
        return isExists;
    }

    
    public int getAuthType() {
        int type = 0;
        // Read from the app's user info on every call, unlike solvivoId, so the type follows a
        // later change of knowcurrent: 5 gives 1, anything else 0.
        type = AgentApp.getInstance().getUserInfo().knowcurrent == 5 ? 1 : 0;
       return type;
    }
}
