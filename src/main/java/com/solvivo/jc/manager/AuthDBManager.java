/*
 * Stores and queries one user's permission data in a local FinalDb database: module auths, role
 * sub-auths, movable cities, statistics and a saved date. Every read and delete is limited to the
 * user ID captured in the constructor, which is placed in a soufunid where clause. Most save
 * methods first clear the user's rows and then insert the new ones, so a save replaces the stored
 * rows instead of merging with them. Many lookups take an int type, which getConstCode turns into
 * a CONSTCODE string; PageAuth lists the same numbers. The matching sub-auth row then supplies a
 * flag, minimum requirements, or a JSON ExStr map that becomes a ChargeItem or PayOption list.
 */
package com.solvivo.jc.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.db.AuthDBInfo;
import com.solvivo.jc.db.CurrentTime;
import com.solvivo.jc.db.CustomerCityList;
import com.solvivo.jc.db.RoleSubAuthDBInfo;
import com.solvivo.jc.db.StatisticsDataInfo;
import com.solvivo.jc.manager.db.AuthDBHelper;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 权限处理类
 *
 */
public class AuthDBManager {

    private Context context;
    /**
     * Every where clause below filters on this ID, so each manager only ever sees and changes rows
     * belonging to one user.
     */
    private String solvivoId;
    private FinalDb db;
    private AuthDBHelper dbHelper;

    public AuthDBManager(Context context){
        this.context = context;
        // The ID is read once, here, from the app's current user info and is never refreshed. A
        // manager built before the user changes keeps querying the earlier user's rows.
        solvivoId =  AgentApp.getInstance().getUserInfo2().soufunid;
        dbHelper = new AuthDBHelper(this.context);
        if (db == null) {
            // All reads, saves and deletes in this class go through this handle from the helper.
            db = dbHelper.getFinalDb(this.context);
        }
    }
    /**
     * 保存更新验证auth数据
     * @param authList
     */
    public void replaceAuthList(List<AuthDBInfo> authList){
        // All of this user's auth rows are removed before inserting, so no earlier row survives
        // next to the new ones. authList must not be null, because its size is read without a
        // check.
        clearAuthList();
        for (int i = 0; i < authList.size(); i++) {
            AuthDBInfo authDB = authList.get(i);
            db.save(authDB);
        }
    }
    /**
     * 清空auth列表数据
     */
    public void clearAuthList(){
        // Only this user's rows are deleted; rows of other users in the same table remain.
        db.deleteByWhere(AuthDBInfo.class,"soufunid='"+solvivoId+"'");
    }

    /**
     * 获取可见的auth列表
     * @return
     */
    public List<AuthDBInfo> getVisibleAuthList(){
        // Uses the same filter as getEnabledAuthList but also drops the rows named messagebox and
        // customermanager. Status is compared as the text '1'.
        return db.findAllByWhere(AuthDBInfo.class, "soufunid='"+solvivoId+"' and status='1' and name not in('messagebox' , 'customermanager')");
    }
    /**
     * 获取启用的auth列表
     * @return
     */
    public List<AuthDBInfo> getEnabledAuthList(){
        // Enabled means status '1'. hasWindowAuth searches this list.
        return db.findAllByWhere(AuthDBInfo.class, "soufunid='"+solvivoId+"' and status='1'");
    }
    /**
     * 保存子权限列表
     * @param subAuthList
     */
    public void saveRoleSubAuths(List<RoleSubAuthDBInfo> subAuthList){
        // The clear runs unconditionally, so a null or empty list leaves the user with no
        // sub-auths. saveCustomerCities behaves differently and keeps the old rows in that case.
        clearRoleSubAuths();
        if (subAuthList!= null && subAuthList.size()> 0) {
            for (RoleSubAuthDBInfo subAuth : subAuthList) {
                db.save(subAuth);
            }
        }
    }
    /**
     * 清空角色权限列表
     */
    public void clearRoleSubAuths(){
        db.deleteByWhere(RoleSubAuthDBInfo.class,"soufunid='"+solvivoId+"'");
    }

    /**
     * 获取权限列表
     */
    public List<RoleSubAuthDBInfo> getRoleSubAuths(){
        // Returns all of the user's sub-auth rows, unfiltered. getAuthsByType and
        // getMoreRoleSubAuths filter this result in memory.
        return db.findAllByWhere(RoleSubAuthDBInfo.class, "soufunid='"+solvivoId+"'");
    }

    /**
     * 删除所有Auth权限
     */
    public void clearAllAuths(){
        // Runs the same deletes as clearAuthList and clearRoleSubAuths. Cities, statistics and the
        // saved time are left untouched.
        db.deleteByWhere(AuthDBInfo.class,"soufunid='"+solvivoId+"'");
        db.deleteByWhere(RoleSubAuthDBInfo.class,"soufunid='"+solvivoId+"'");
    }
    /**
     * 保存可移动城市列表
     * @param cities
     */
    public void saveCustomerCities(List<CustomerCityList> cities){
        // Only a non-empty list clears and replaces the stored cities. Null or empty input is
        // ignored, and the earlier cities remain.
        if (cities!= null && cities.size()> 0) {
            clearCustomerCities();
            for (CustomerCityList cityInfo : cities) {
                db.save(cityInfo);
            }
        }
    }
    /**
     * 清空可移动城市列表
     */
    public void clearCustomerCities(){
        db.deleteByWhere(CustomerCityList.class,"soufunid='"+solvivoId+"'");
    }
    /**
     * 获取可移动城市列表
     */
    public List<CustomerCityList> getCustomerCities(){
        return db.findAllByWhere(CustomerCityList.class, "soufunid='"+solvivoId+"'");
    }
    /**
     * 根据类型获取特定模块的子权限列表，仅类型为1时有结果
     * @param type
     * @return
     */
    public List<RoleSubAuthDBInfo> getAuthsByType(int type){
        // Any type other than 1 returns this empty list, never null.
        List<RoleSubAuthDBInfo> roleList = new ArrayList<RoleSubAuthDBInfo>();
        if (type == 1) {
            List<RoleSubAuthDBInfo> list = getRoleSubAuths();
            if (list!= null && list.size()> 0) {
                for (RoleSubAuthDBInfo subAuth : list) {
                    // Keeps rows that have a non-empty auth name and whose code passes
                    // isInSpecialCodes.
                    if (!StringUtils.isNullOrEmpty(subAuth.getAuthName())) {
                        if (isInSpecialCodes(subAuth.getCONSTCODE())) {
                            roleList.add(subAuth);
                        }
                    }
                }
            }
        }
        return roleList;
    }
    /**
     * 获取默认的流程权限
     * @return
     */
    public List<RoleSubAuthDBInfo> getDefaultRoleSubAuths(){
        List<RoleSubAuthDBInfo> roleList = new ArrayList<RoleSubAuthDBInfo>();
        // These rows are built in memory, not read from the database. They are two fixed
        // sub-auths: customerfind with no minimums and followadd requiring 20 text characters and
        // 3 images. A value of -1 is not positive, so the checks in getMinRequirements would treat
        // it as 0.
        RoleSubAuthDBInfo d = new RoleSubAuthDBInfo();
        d.setRoleId("2");
        d.setAuthName("完善客情");
        d.setSubAuthId("2");
        d.setMinTextLength("-1");
        d.setMinImageCount("-1");
        d.setOnlyView("0");
        d.setCONSTCODE("customerfind");
        d.setExInt("-1");
        d.setExStr("");
        roleList.add(0, d);
        d = new RoleSubAuthDBInfo();
        d.setRoleId("3");
        d.setAuthName("加跟进");
        d.setSubAuthId("3");
        d.setMinTextLength("20");
        d.setMinImageCount("3");
        d.setOnlyView("-1");
        d.setCONSTCODE("followadd");
        d.setExInt("-1");
        d.setExStr("");
        roleList.add(1, d);
        return roleList;
    }
    /**
     * 更多流程权限
     * @return
     */
    public List<RoleSubAuthDBInfo> getMoreRoleSubAuths(){
        List<RoleSubAuthDBInfo> morelist = new ArrayList<RoleSubAuthDBInfo>();
        // Filters the stored sub-auths the same way as getAuthsByType, but against the shorter
        // list in isInMoreList. Rows with an empty auth name are skipped.
        List<RoleSubAuthDBInfo> list = getRoleSubAuths();
        if (list!= null && list.size()> 0) {
            for (RoleSubAuthDBInfo subAuth : list) {
                if (!StringUtils.isNullOrEmpty(subAuth.getAuthName())) {
                    if (isInMoreList(subAuth.getCONSTCODE())) {
                        morelist.add(subAuth);
                    }
                }
            }
        }
        return morelist;
    }
    /**
     * 判断模块是否在更多列表中
     * @param desc
     * @return
     */
    private boolean isInMoreList(String desc){
        // A null desc also yields false, because the split list contains no null entry.
        boolean isExist = false;
        //需要添加的模块code
        String regex = "followadd,customerfind,movecities";
        // List lookup: only a code equal to one of these entries counts.
        if (Arrays.asList(regex.split(",")).contains(desc)) {
            isExist = true;
        }
        return isExist;
    }
    /**
     * 判断模块code是否存在在特定的列表中
     * @param desc
     * @return
     */
    private boolean isInSpecialCodes(String desc){
        // addtransact and movecities, both produced by getConstCode, are absent from this list, so
        // getAuthsByType never returns their rows.
        boolean isExist = false;
        //需要处理判断的模块code
        String regex = "customerfind,followadd,receivemoney,teamworkprice,businessprice,materialapply,signin,polling,checkaccept," +
                "assignwork,assignorder,applyconstruct,applydesign,applyzxb,abolishzxb,reviewzxb,appeal,applyacceptance,sf_assignorder";
        // Same list lookup as isInMoreList: only a code equal to one of these entries counts.
        if (Arrays.asList(regex.split(",")).contains(desc)) {
            isExist = true;
        }
        return isExist;
    }
    /**
     * 判断某些模块是否只有查看权限
     * @param type
     * @return
     */
    public boolean isOnlyView(int type){
        boolean view = false;
        // Finds the sub-auth whose CONSTCODE matches the code for type. Only the first row found
        // is read, and only the exact text "1" in its onlyView means view-only. If no row is
        // found, the result is false.
        List<RoleSubAuthDBInfo> list = db.findAllByWhere(RoleSubAuthDBInfo.class, "soufunid='"+solvivoId+"' and CONSTCODE='"+getConstCode(type)+"'");
        if (list!= null && list.size()> 0) {
            RoleSubAuthDBInfo roleSubAuth = list.get(0);
            if (roleSubAuth.getOnlyView().equals("1")) {
                view = true;
            }
        }
        return view;
    }
    /**
     * 判断是否有某项权限
     * @param type
     * @return
     */
    public boolean hasRoleSubAuth(int type){
        boolean view = false;
        // Returns true once at least one of this user's rows has the code for type; the row's
        // contents are not examined.
        List<RoleSubAuthDBInfo> list = db.findAllByWhere(RoleSubAuthDBInfo.class, "soufunid='"+solvivoId+"' and CONSTCODE='"+getConstCode(type)+"'");
        if (list!= null && list.size()> 0) {
            view = true;
        }
        return view;
    }
    
    /**
     * 获取某个权限的最小要求，拍摄图片数、输入文本字符数
     * @param type
     * @return
     */
    public int[] getMinRequirements(int type){
        // Index 0 is the minimum image count and index 1 the minimum text length. Both stay 0 when
        // no matching row is found.
        int[] arrAuth = {0,0};
        String constCode = getConstCode(type);
        if (!StringUtils.isNullOrEmpty(constCode)) {
            List<RoleSubAuthDBInfo> list = db.findAllByWhere(RoleSubAuthDBInfo.class, "soufunid='"+solvivoId+"' and CONSTCODE='"+constCode+"'");
            if (list!= null && list.size()> 0) {
                RoleSubAuthDBInfo roleSubAuth = list.get(0);
                // Counts that are not positive are clamped to 0: a stored "3" gives 3, while "-1"
                // gives 0. The text must be an integer, or parseInt throws NumberFormatException.
                if (!StringUtils.isNullOrEmpty(roleSubAuth.getMinImageCount()) && Integer.parseInt(roleSubAuth.getMinImageCount())> 0) {
                    arrAuth[0] = Integer.parseInt(roleSubAuth.getMinImageCount());
                }else{
                    arrAuth[0] = 0;
                }
                // Follows the same rule as the image count. For example, a row with minImageCount
                // "3" and minTextLength "20" returns {3, 20}.
                if (!StringUtils.isNullOrEmpty(roleSubAuth.getMinTextLength()) && Integer.parseInt(roleSubAuth.getMinTextLength())> 0) {
                    arrAuth[1] = Integer.parseInt(roleSubAuth.getMinTextLength());
                }else{
                    arrAuth[1] = 0;
                }
            }
        }
        return arrAuth;
    }

    /**
     * 根据code类型获取constCode
     * @param type
     * @return
     */
    public String getConstCode(int type){
        // Maps an int type (the numbers in PageAuth) to the CONSTCODE string stored on sub-auth
        // rows; for example, 14 gives assignorder. Type 1 and any number outside 2–31 have no case
        // and keep the initial value.
        String constCode = "";
        switch (type) {
            case 2:
                constCode = "customerfind";
                break;
            case 3:
                constCode = "followadd";
                break;
            case 4:
                constCode = "addtransact";
                break;
            case 5:
                constCode = "receivemoney";
                break;
            case 6:
                constCode = "checkaccept";
                break;
            case 7:
                constCode = "teamworkprice";
                break;
            case 8:
                constCode = "businessprice";
                break;
            case 9:
                constCode = "polling";
                break;
            case 10:
                constCode = "add_customer";
                break;
            case 11:
                constCode = "assignwork";
                break;
            case 12:
                constCode = "materialapply";
                break;
            case 13:
                constCode = "uploadcontract";
                break;
            case 14:
                constCode = "assignorder";
                break;
            case 15:
                constCode = "applyconstruct";
                break;
            case 16:
                constCode = "applydesign";
                break;
            case 17:
                constCode = "telphone";
                break;
            case 18:
                constCode = "sendmessage";
                break;
            case 19:
                constCode = "auditauth";
                break;
            case 20:
                constCode = "movecities";
                break;
            case 21:
                constCode = "applyzxb";
                break;
            case 22:
                constCode = "abolishzxb";
                break;
            case 23:
                constCode = "reviewzxb";
                break;
            case 24:
                constCode = "appeal";
                break;
            case 25:
                constCode = "applyacceptance";
                break;
            case 26:
                constCode = "sf_assignorder";
                break;
            case 27:
                constCode = "callouttwo";
                break;
            case 28:
                constCode = "calloutone";
                break;
            case 29:
                constCode = "calloutold";
                break;
            case 30:
                constCode = "brandcustomeredit";
                break;
            case 31:
                //用户画像
                constCode = "user_portrait";
                break;
        }
        return constCode;
    }
    /**
     * 获取可用的收款方式列表如：现金支付、刷卡支付、手机刷卡
     * @return
     */
    public List<ChargeItem> getChargeItems(int type){
    	String JsonStr = "";
    	List<ChargeItem> chargList  = new ArrayList<ChargeItem>();
    	String value = getConstCode(type);
        // Only the first matching sub-auth's ExStr is used. It must be a JSON object whose values
        // are numeric strings.
        List<RoleSubAuthDBInfo> list = db.findAllByWhere(RoleSubAuthDBInfo.class, "soufunid='"+solvivoId+"' and CONSTCODE='"+value+"'");
        if(list!= null && list.size()> 0){
        	RoleSubAuthDBInfo roleSubAuthDBInfo = list.get(0);
    		if (roleSubAuthDBInfo != null && !StringUtils.isNullOrEmpty(roleSubAuthDBInfo.getExStr())) {
    			JsonStr = roleSubAuthDBInfo.getExStr();
			}
        }
        if(!StringUtils.isNullOrEmpty(JsonStr)){
        	// Each entry becomes one ChargeItem, with the key as its name and the value selecting
        	// its icons. For {"cash":"1"} the item gets Name cash, Value 1 and the cash_pay icons.
        	// Values 2 and 3 share the pos icons, and other numbers leave ImgID and grayImgID at
        	// 0. A non-numeric value makes parseInt throw.
        	Map<String,String> map = (Map<String,String>) JSON.parse(JsonStr);
        	if (map != null && map.size() > 0) {
	    		for(Map.Entry entry : map.entrySet()){  
	    			String key = entry.getKey().toString();  
	    			ChargeItem info = new ChargeItem();
	    			info.Name = key;
	    			info.Value = entry.getValue().toString();
	    			switch (Integer.parseInt(info.Value)) {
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
						default:
							break;
					}
			    	chargList.add(info); 
	    		}
        	}
        }
        return chargList;
    }
    /**
     * 保存统计列表
     * @param list
     */
    public void saveStatistics(List<StatisticsDataInfo> list){
        // The clear runs even for a null or empty list, so an empty save removes all of the user's
        // statistics.
        clearStatistics();
        if (list!= null && list.size()> 0) {
            for (StatisticsDataInfo sta : list) {
                db.save(sta);
            }
        }
    }
    /**
     * 清空统计列表
     */
    public void clearStatistics(){
        db.deleteByWhere(StatisticsDataInfo.class,"soufunid='"+solvivoId+"'");
    }
    /**
     * 获取统计列表
     */
    public List<StatisticsDataInfo> getStatistics(){
        List<StatisticsDataInfo> list = db.findAllByWhere(StatisticsDataInfo.class, "soufunid='"+solvivoId+"'");
        // Unlike the other getters, this one returns null for an empty result, so callers must
        // check for null rather than size.
        if (list== null || list.size()== 0 ) {
            list = null;
        }
        return list;
    }
    
    /**
     * 判断保存的时间是否是今天
     */
    public boolean isCurrentTimeToday(){
        boolean isToday = false;
        // Only the first stored CurrentTime row is compared; if there is no row, the answer is
        // false.
        List<CurrentTime> list = db.findAllByWhere(CurrentTime.class, "soufunid='"+solvivoId+"'");
        if (list!= null && list.size()> 0) {
            Date date = new Date();
            // Today's date is formatted as yyyy-MM-dd in the device's default time zone.
            // StringUtils.isSameDate then compares it with the stored text.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String currentdate = formatter.format(date);
            String dbdate = list.get(0).getCurrenttime();
            isToday = StringUtils.isSameDate(dbdate, currentdate);
        }
        return isToday;
    }
    /**
     * 保存当前时间
     */
    public void saveCurrentTime(CurrentTime currentTime){
        // Deleting this user's rows first keeps an earlier time from being the first row that
        // isCurrentTimeToday reads.
        clearCurrentTime();
        db.save(currentTime);
    }
    /**
     * 清空当前时间
     */
    public void clearCurrentTime(){
        db.deleteByWhere(CurrentTime.class,"soufunid='"+solvivoId+"'");
    }
    
    /**
     * 将某个权限扩展配置中的选项解析为列表
     * @return
     */
    public List<PayOption> getPayOptions(int type){
    	String JsonStr = "";
    	List<PayOption> aoList  = new ArrayList<PayOption>();
    	String value = getConstCode(type);
        // Reads the same ExStr source as getChargeItems, with the same rules: first matching row
        // only, numeric values required.
        List<RoleSubAuthDBInfo> list = db.findAllByWhere(RoleSubAuthDBInfo.class, "soufunid='"+solvivoId+"' and CONSTCODE='"+value+"'");
        if(list!= null && list.size()> 0){
        	RoleSubAuthDBInfo roleSubAuthDBInfo = list.get(0);
    		if (roleSubAuthDBInfo != null && !StringUtils.isNullOrEmpty(roleSubAuthDBInfo.getExStr())) {
    			JsonStr = roleSubAuthDBInfo.getExStr();
			}
        }
        if(!StringUtils.isNullOrEmpty(JsonStr)){
        	Map<String,String> map = (Map<String,String>) JSON.parse(JsonStr);
        	if (map != null && map.size() > 0) {
	    		for(Map.Entry entry : map.entrySet()){  
	    			String key = entry.getKey().toString();  
	    			PayOption info = new PayOption();
	    			info.Key = key;
	    			info.Value = entry.getValue().toString();
	    			// Translates the stored value into Code: 1 stays 1, 2 becomes 5, 3 becomes 4,
	    			// 4 becomes 3, and both 5 and 6 become 2. For example, a value of "4" gives
	    			// Code 3. Any other number leaves Code at 0, while Value keeps the raw text.
	    			switch (Integer.parseInt(info.Value)) {
						case 1:
							info.Code = 1;
							break;
						case 2:
							info.Code = 5;
							break;
						case 3:
							info.Code = 4;
							break;
						case 4:
							info.Code = 3;
							break;
						case 5:
							info.Code = 2;
							break;
						case 6:
							info.Code = 2;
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
    /**
     * 将某个权限扩展配置中的选项解析为列表，只识别值1和2
     * @return
     */
    public List<PayOption> getPayOptionsSimple(int type){
    	String JsonStr = "";
    	List<PayOption> aoList  = new ArrayList<PayOption>();
    	String value = getConstCode(type);
        List<RoleSubAuthDBInfo> list = db.findAllByWhere(RoleSubAuthDBInfo.class, "soufunid='"+solvivoId+"' and CONSTCODE='"+value+"'");
        if(list!= null && list.size()> 0){
        	RoleSubAuthDBInfo roleSubAuthDBInfo = list.get(0);
    		if (roleSubAuthDBInfo != null && !StringUtils.isNullOrEmpty(roleSubAuthDBInfo.getExStr())) {
    			JsonStr = roleSubAuthDBInfo.getExStr();
			}
        }
        if(!StringUtils.isNullOrEmpty(JsonStr)){
        	Map<String,String> map = (Map<String,String>) JSON.parse(JsonStr);
        	if (map != null && map.size() > 0) {
	    		for(Map.Entry entry : map.entrySet()){  
	    			String key = entry.getKey().toString();  
	    			PayOption info = new PayOption();
	    			info.Key = key;
	    			info.Value = entry.getValue().toString();
	    			// Only the values 1 and 2 are mapped, each to the same number, and everything
	    			// else leaves Code at 0. getPayOptions reads the same ExStr, so the two
	    			// methods give different codes for one row, such as 5 versus 2 for the value
	    			// 2.
	    			switch (Integer.parseInt(info.Value)) {
						case 1:
							info.Code = 1;
							break;
						case 2:
							info.Code = 2;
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
    /**
     * 获取派单权限状态
     * @return
     */
    /** The customer page's sub-auths (getAuthsByType). */
    public List<RoleSubAuthDBInfo> getAuthList(int type){
        return getAuthsByType(type);
    }
    /** The auths of a self-run (channel 2) customer: the default flow auths. */
    public List<RoleSubAuthDBInfo> getSelfRunAuthList(){
        return getDefaultRoleSubAuths();
    }
    /** The options of an auth (getPayOptions). */
    public List<PayOption> getSubAuthList(int type){
        return getPayOptions(type);
    }
    /** 0: no assign-order options; 1: none of value 6; 2: one of value 6 (getAssignOrderState). */
    public int getRoleType(){
        return getAssignOrderState();
    }
    public int getAssignOrderState(){
    	//0.无配置  1.有配置但不含值6  2.配置中含值6
    	int assignstate=0;
    	// Reads the options stored for assignorder (PageAuth value 14). State 2 depends on the raw
    	// Value text, not on the mapped Code, which is 2 for both 5 and 6.
    	List<PayOption> aoList = getPayOptions(AuthDBManager.PageAuth.assignorder.value());
    	if(aoList != null && aoList.size() > 0){
    		assignstate = 1;
    		for (AuthDBManager.PayOption item : aoList) {
				if(item.Value.equals("6")){
					assignstate = 2;
					break;
				}
			}
    	}
    	return assignstate;
    }
    /**
     * 收款方式
     */
    public enum ChargeType{
    	/**
    	 * The codes 0–3 are the same numbers getChargeItems switches on when picking icons.
    	 */
    	线上支付(0),现金支付(1),Pos刷卡(2),易宝Pos刷卡(3);
    	 private int Code;
    	    private ChargeType(int code) {
		      Code = code;
		    }
    	    /** 获取编码 */
    	    public int value() {
		    return Code;
    	    }
    }
    
	/**
	 * 系统权限
	 */
	public enum PageAuth{
		/**
		 * These codes are the int type accepted by getConstCode and the lookups built on it.
		 * Customer (1) has no code there and is the only type for which getAuthsByType returns
		 * rows.
		 */
		Customer(1),
		Complete(2),/**完善客情*/
		Follow(3),/**添加跟进*/ 
		Wait(4),
		Payment(5),
		Check(6),/**验收验证*/
		CooperationPrice(7),/**协作价*/
		Business(8),
		Examine(9),
		AddCustomer(10),/**添加客户*/
		AssignWork(11),
		Materialapply(12),/**材料申请*/
		UploadContract(13),/**上传合同*/
		assignorder(14),
		applyconstruct(15),
		applydesign(16),/**申请设计*/
		telphone(17),
		sendmessage(18),
		auditauth(19),
		movecities(20),/**可移动城市*/
		applyzxb(21),
		abolishzxb(22),
		reviewzxb(23),
		appeal(24),/**申诉*/
		applyacceptance(25),
		sf_assignorder(26),
		callouttwo(27),
		calloutone(28),
		calloutold(29),
		brandcustomeredit(30),
		userportrait(31),/**用户画像*/
		;
		private int Code;
	    private PageAuth(int code) {
	      Code = code;
	    }
	    /** 获取编码 */
	    public int value() {
	    return Code;
	    }
	}
	 
	/**
	 * As a non-static inner class, each instance belongs to an AuthDBManager. getChargeItems fills
	 * Name, Value and the icon IDs, while isHas and isSelected are left at 0 for callers to set.
	 */
	public class ChargeItem{
		public String Name;
		public String Value;
		public int ImgID;
		public int grayImgID;
		public int isHas;//是否有权限	
		public int isSelected;//是否选择
		@Override
		public String toString() {
			return "Charge [Name=" + Name + ", Value=" + Value + ", ImgID="
					+ ImgID + ", grayImgID=" + grayImgID + ", isHas=" + isHas
					+ ", isSelected=" + isSelected + "]";
		}
	}
	
	/**
	 * Filled by getPayOptions and getPayOptionsSimple. Key and Value hold the raw JSON entry, and
	 * Code holds the translated number, or 0 when the value is not mapped.
	 */
	public class PayOption{
		public int Code;
		public String Key;
		public String Value;
	}

	/**
	 * 验证当前app是否包含某个权限，根据window判断.
	 * @param windowid
	 * @return
	 */
	public boolean hasWindowAuth(int windowid) {
		
		boolean isExists = false;
		// Scans only enabled auths (status '1'), and the first one whose window ID equals windowid
		// ends the loop. The result is also written to the log.
		List<AuthDBInfo> authList = getEnabledAuthList();
		for (AuthDBInfo auth : authList) {
			if (windowid == auth.getWindowID()) {
				isExists = true;
				break;
			}
		}
		LogUtils.log("str", "判断首页是否存在某个权限"+isExists);
		return isExists;
	}
}
