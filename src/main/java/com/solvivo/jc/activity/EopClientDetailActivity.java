/*
 * Shows one client order's details without editing. onCreate reads the order id and owner id from
 * the intent, then loadDictionaries fills code tables from ToolsDatabaseManager, each split into
 * an items list and parallel name and id lists. It then sends the "UserDetailNew" request. On
 * success showClientDetail copies the coded fields from ClientDetail and resolves each code to a
 * display name through findNameById on those parallel lists. It only sets a TextView when a value
 * was found. loadDictionaries runs synchronously before the request is sent, so the lists are
 * ready when the response is shown.
 */
package com.solvivo.jc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.db.ItemInfo;
import com.solvivo.jc.entity.ClientDetail;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.manager.ToolsDatabaseManager;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * eop客户详情页面
 * 
 */
public class EopClientDetailActivity extends BaseActivity {
	@ViewInject(id = R.id.tv_eop_clientname)
	private TextView clientNameView;
	@ViewInject(id = R.id.tv_eop_clientphone)
	private TextView clientPhoneView;
	@ViewInject(id = R.id.tv_eop_hoursename)
	private TextView estateNameView;
	@ViewInject(id = R.id.tv_eop_hoursestate)
	private TextView houseStateView;
	@ViewInject(id = R.id.tv_eop_hourseuse)
	private TextView houseUseView;
	@ViewInject(id = R.id.tv_eop_housettype)
	private TextView houseTypeView;
	@ViewInject(id = R.id.tv_eop_area)
	private TextView areaView;
	@ViewInject(id = R.id.tv_eop_time)
	private TextView timeView;
	@ViewInject(id = R.id.tv_eop_sex)
	private TextView sexView;
	@ViewInject(id = R.id.tv_eop_age)
	private TextView ageView;
	@ViewInject(id = R.id.tv_eop_hometime)
	private TextView homeTimeView;
	@ViewInject(id = R.id.tv_eop_preson_number)
	private TextView personNumView;
	@ViewInject(id = R.id.tv_eop_preson_number)
	private TextView secondPersonNumView;
	@ViewInject(id = R.id.tv_eop_measureroomtime)
	private TextView measureRoomTimeView;
	@ViewInject(id = R.id.tv_eop_lovestyle)
	private TextView loveStyleView;
	@ViewInject(id = R.id.tv_eop_class)
	private TextView classView;

	/**
	 * Sent as OrderID. Kept in a field so the failure retry can resend the same request.
	 */
	private String orderId;
	/**
	 * Read from the "ownersoufunid" extra. It is 0 when the extra is absent.
	 */
	private int ownerSolvivoId;
	private ClientDetail clientDetail;

	/**
	 * Raw codes and formatted dates taken from the response. Each stays "" until showClientDetail
	 * assigns it, and a date is reset to "" when the compareDate check rejects it.
	 */
	private String houseStatus = "", houseUse = "", room = "", userRank = "",
			preferenceStyle = "", sex = "", ageStar = "", personNum = "",planStartBuildDate="", deliveryTime="", measureRoomTime = "";
	/**
	 * Display names produced by findNameById. Each is "" when its code is empty or not found, and
	 * its view is then left untouched.
	 */
	private String houseStatusName = "", houseUseName = "", roomName = "", loveStyleName = "", userRankName = "", sexName = "", 
			 ageName = "", personNumName = "";;
	/**
	 * Dictionary rows per table. Index i here matches index i of the table's ...Ids and ...Names
	 * lists, which findNameById relies on.
	 */
	private List<ItemInfo> houseStatusItems, houseUseItems, roomTypeItems,
			loveStyleItems, sexItems, ageItems, familyTypeItems ;
	private List<ToolsDatabaseManager.ToolGroup> userRankGroups;
	/**
	 * Built from the "userrank" groups, not from plain items, and excludes groups named "未评级", "E"
	 * or "全部".
	 */
	private List<ItemInfo> userRankItems = new ArrayList<ItemInfo>();
	private List<String> housestatusNames = new ArrayList<String>();
	private List<String> sexNames = new ArrayList<String>();
	private List<String> ageNames = new ArrayList<String>();
	private List<String> familyTypeNames = new ArrayList<String>();
	private List<String> houseUseNames = new ArrayList<String>();
	private List<String> roomNames = new ArrayList<String>();
	private List<String> userRankNames = new ArrayList<String>();

	/**
	 * Id lists parallel to the items lists. findNameById looks a code up here with indexOf and
	 * reads the name at the same index.
	 */
	private List<String> housestatusIds = new ArrayList<String>();
	private List<String> sexIds = new ArrayList<String>();
	private List<String> ageIds = new ArrayList<String>();
	private List<String> familyTypeIds = new ArrayList<String>();
	private List<String> houseUseIds = new ArrayList<String>();
	private List<String> roomIds = new ArrayList<String>();
	private List<String> userRankIds = new ArrayList<String>();
	private List<String> loveStyleNames = new ArrayList<String>();
	private List<String> loveStyleIds = new ArrayList<String>();
	/**
	 * Options of the groups named VIP, A, B and C, collected by loadDictionaries.
	 */
	private List<ToolsDatabaseManager.ToolGroup.ToolOption> vipCustomers = new ArrayList<ToolsDatabaseManager.ToolGroup.ToolOption>();
	private List<ToolsDatabaseManager.ToolGroup.ToolOption> aCustomers = new ArrayList<ToolsDatabaseManager.ToolGroup.ToolOption>();
	private List<ToolsDatabaseManager.ToolGroup.ToolOption> bCustomers = new ArrayList<ToolsDatabaseManager.ToolGroup.ToolOption>();
	private List<ToolsDatabaseManager.ToolGroup.ToolOption> cCustomers = new ArrayList<ToolsDatabaseManager.ToolGroup.ToolOption>();
	private AuthDBManager authDBManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_eop_client_detail);
		setTitle("完善客情");
		setLeft1("返回");

		// The orderId extra is null if the intent lacks it, and it is sent as is.
		orderId = getIntent().getStringExtra("orderId");
		ownerSolvivoId = getIntent().getIntExtra("ownersoufunid",0);
		authDBManager = new AuthDBManager(mContext);
		// Dictionaries must be loaded before the response arrives, otherwise every findNameById
		// lookup returns "".
		loadDictionaries();
		loadClientDetail();
	}

	/**
	 * Requests the detail for orderId and ownerSolvivoId. OperOrderType is "0" only when the user's
	 * knowcurrent is 0, and "1" for any other value.
	 */
	private void loadClientDetail() {
		HashMap<String, String> map_up = new HashMap<String, String>();
		map_up.put("OrderID", orderId);
		map_up.put("Ownersoufunid", ownerSolvivoId+"");
		if (AgentApp.getInstance().getUserInfo2().knowcurrent == 0) {
			map_up.put("OperOrderType", "0");
		} else {
			map_up.put("OperOrderType", "1");
		}
		// The callback hands page state to loadStart, loadFailure and loadSuccess, so the screen
		// shows loading, an error with retry, or the content.
		mHttpApi.request(paramFactory("v4.4", true, "UserDetailNew", map_up, true),new AjaxCallBack<Object>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								loadFailure(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Retry re-sends the whole request. The listener gets the
										// same params because orderId and ownerSolvivoId are
										// fields.
										loadClientDetail();
									}
								});
							}

							@Override
							public void onStart() {
								super.onStart();
								loadStart();
							}

							@Override
							public void onSuccess(Object t) {
								// loadSuccess runs before parsing. The page leaves its loading
								// state even when the body is empty, fails to parse, or has an
								// issuccess other than "1" or "0", in which case nothing is shown.
								String resultJson = (String) t;
								super.onSuccess(resultJson);
								loadSuccess();
								if (!StringUtils.isNullOrEmpty(resultJson)) {
									clientDetail = JsonParser.parse(resultJson,ClientDetail.class);
									if (clientDetail!=null) {
										if (clientDetail.issuccess.equals("1")) {
											showClientDetail(clientDetail);
										}else if (clientDetail.issuccess.equals("0")) {
											ToastUtils2.toast(mContext, clientDetail.errormessage);
										}
									}
								}
							}
						}, true);
	}

	/**
	 * show数据
	 * 
	 * @param bean
	 */
	protected void showClientDetail(ClientDetail bean) {
		// Codes are copied into fields first because the findNameById calls below read them.
		houseStatus = bean.housestatus;
		houseUse = bean.houseuse;
		preferenceStyle = bean.preferencestyle;
		room = bean.room;
		sex = bean.sex;
		ageStar = bean.agestar;
		personNum = bean.personnum;

		if (!StringUtils.isNullOrEmpty(bean.ownername))
			clientNameView.setText(bean.ownername);
		clientPhoneView.setText(StringUtils.hide(
				bean.ownerphone, 3, 4));
		// 面积
		if (!StringUtils.isNullOrEmpty(bean.area)&&!"0".equals(bean.area)) {
			areaView.setText(bean.area);
		}else{
			areaView.setHint("面积暂无");
		}
		// 开工时间
		if (!StringUtils.isNullOrEmpty(bean.planstartbuilddate)) {
			// When compareDate returns -1 for this pair, the date is blanked and timeView keeps
			// its layout text. Only this date checks for an empty string; the two below only check
			// for null.
			String t = StringUtils.formatDate(bean.planstartbuilddate);
			if (StringUtils.compareDate("2010-01-01", t)==-1) {
				planStartBuildDate = "";
			}else {
				planStartBuildDate = t;
			}
		}
		// 交房时间
		if(bean.deliverytime!=null){
			String t = StringUtils.formatDate(bean.deliverytime);
			if (StringUtils.compareDate("2010-01-01", t)==-1) {
				deliveryTime = "";
			}else {
				deliveryTime  =t;
			}
		}
		// 量房时间
		if(bean.measureroomtime!=null){
			String t = StringUtils.formatDate(bean.measureroomtime);
			if (StringUtils.compareDate("2010-01-01", t)==-1) {
				measureRoomTime = "";
			}else {
				measureRoomTime  =t;
			}
		}
		
		// 客户层级
		if (!StringUtils.isNullOrEmpty(bean.userrank)
				&& !"-1".equals(bean.userrank))
			userRank = bean.userrank;
		else
			userRank = "2";
		
		// Each call must pair a table's items list with that same table's ids list, or indexes
		// would point at the wrong names.
		houseStatusName = findNameById(houseStatusItems,housestatusIds,houseStatus);
		loveStyleName = findNameById(loveStyleItems, loveStyleIds,
				preferenceStyle);
		sexName = findNameById(sexItems,sexIds,sex);
		ageName = findNameById(ageItems, ageIds,ageStar);
		personNumName = findNameById(familyTypeItems,familyTypeIds,personNum);
		houseUseName = findNameById(houseUseItems, houseUseIds,houseUse);
		roomName = findNameById(roomTypeItems,roomIds, room);
		userRankName = findNameById(userRankItems,userRankIds,userRank);
		
		// Views are set only for found names, so an unknown code leaves the layout's default text.
		if (!StringUtils.isNullOrEmpty(loveStyleName)) {
			loveStyleView.setText(loveStyleName);
		}
		if (!StringUtils.isNullOrEmpty(userRankName)) {
			classView.setText(userRankName);
		}
		if (!StringUtils.isNullOrEmpty(personNumName)) {
			personNumView.setText(personNumName);
		}
		if (!StringUtils.isNullOrEmpty(ageName)) {
			ageView.setText(ageName);
		}
		if (!StringUtils.isNullOrEmpty(sexName)) {
			sexView.setText(sexName);
		}
		// 楼盘
		if (!StringUtils.isNullOrEmpty(bean.estatename))
			estateNameView.setText(bean.estatename);
		// 进展
		if (!StringUtils.isNullOrEmpty(houseStatusName))
			houseStateView.setText(houseStatusName);
		// 用途
		if (!StringUtils.isNullOrEmpty(houseUseName))
			houseUseView.setText(houseUseName);
		// 户型
		if (!StringUtils.isNullOrEmpty(roomName))
			houseTypeView.setText(roomName);
		// 开工时间
		if (!StringUtils.isNullOrEmpty(planStartBuildDate))
			timeView.setText(planStartBuildDate);
		// 交房时间
		if (!StringUtils.isNullOrEmpty(deliveryTime))
			homeTimeView.setText(deliveryTime);
		// 量房时间
		if(!StringUtils.isNullOrEmpty(measureRoomTime))
			measureRoomTimeView.setText(measureRoomTime);
		// 客户层级
		if (!StringUtils.isNullOrEmpty(userRankName))
			classView.setText(userRankName);
	}

	/**
	 * For each table, reads the rows and appends each row's name and id at the same index of the
	 * table's name and id lists. Calling it twice would append duplicates, since the lists are
	 * never cleared.
	 */
	private void loadDictionaries() {
		ToolsDatabaseManager toolsDatabaseManager = new ToolsDatabaseManager(this, "housestatus");
		houseStatusItems = toolsDatabaseManager.getItems();
		for (int i = 0; i < houseStatusItems.size(); i++) {
			housestatusNames.add(houseStatusItems.get(i).name);
			housestatusIds.add(houseStatusItems.get(i).id);
		}
		toolsDatabaseManager = new ToolsDatabaseManager(this,"houseuse");
		houseUseItems = toolsDatabaseManager.getItems();
		for (int i = 0; i < houseUseItems.size(); i++) {
			houseUseNames.add(houseUseItems.get(i).name);
			houseUseIds.add(houseUseItems.get(i).id);
		}
		toolsDatabaseManager = new ToolsDatabaseManager(this, "roomtype");
		roomTypeItems = toolsDatabaseManager.getItems();
		for (int i = 0; i < roomTypeItems.size(); i++) {
			roomNames.add(roomTypeItems.get(i).name);
			roomIds.add(roomTypeItems.get(i).id);
		}
		toolsDatabaseManager = new ToolsDatabaseManager(this, "userrank");
		// "userrank" uses getGroups. Each group is turned into an ItemInfo carrying the group's
		// name and id.
		userRankGroups = toolsDatabaseManager.getGroups();
		for (int i = 0; i < userRankGroups.size(); i++) {
			ItemInfo item = new ItemInfo();
			item.name = userRankGroups.get(i).name;
			item.id = userRankGroups.get(i).id;
			// Skipped groups never reach userRankIds, so a response carrying one of their ids gets
			// no rank name.
			if ("未评级".equals(item.name)||"E".equals(item.name)||"全部".equals(item.name)) {
				continue;
			}
			userRankItems.add(item);
			if ("VIP".equals(item.name)) {
				vipCustomers.addAll(userRankGroups.get(i).options);
			}else if("A".equals(item.name)){
				aCustomers.addAll(userRankGroups.get(i).options);
			}else if("B".equals(item.name)){
				bCustomers.addAll(userRankGroups.get(i).options);
			}else if("C".equals(item.name)){
				cCustomers.addAll(userRankGroups.get(i).options);
			}
		}
		// Names and ids are built after filtering so their indexes match userRankItems.
		for (int i = 0; i < userRankItems.size(); i++) {
			userRankNames.add(userRankItems.get(i).name);
			userRankIds.add(userRankItems.get(i).id);
		}
		
		toolsDatabaseManager = new ToolsDatabaseManager(mContext, "lovestyle");
		loveStyleItems = toolsDatabaseManager.getItems();
		for (int i = 0; i < loveStyleItems.size(); i++) {
			loveStyleNames.add(loveStyleItems.get(i).name);
			loveStyleIds.add(loveStyleItems.get(i).id);
		}
		toolsDatabaseManager = new ToolsDatabaseManager(mContext, "sex");
		sexItems = toolsDatabaseManager.getItems();
		for (int i = 0; i < sexItems.size(); i++) {
			sexNames.add(sexItems.get(i).name);
			sexIds.add(sexItems.get(i).id);
		}
		
		toolsDatabaseManager = new ToolsDatabaseManager(mContext, "age");
		ageItems = toolsDatabaseManager.getItems();
		for (int i = 0; i < ageItems.size(); i++) {
			ageNames.add(ageItems.get(i).name);
			ageIds.add(ageItems.get(i).id);
		}
		
		toolsDatabaseManager = new ToolsDatabaseManager(mContext, "familytype");
		familyTypeItems = toolsDatabaseManager.getItems();
		for (int i = 0; i < familyTypeItems.size(); i++) {
			familyTypeNames.add(familyTypeItems.get(i).name);
			familyTypeIds.add(familyTypeItems.get(i).id);
		}
	}
	/**
	 * Returns "" for a null or empty id, or for an id not in ids. Otherwise it returns the name at
	 * the same index in items. For example, ids ["1","2","3"] with id "2" gives index 1, so the
	 * result is items.get(1).name. With duplicate ids the first match wins.
	 */
	private String findNameById(List<ItemInfo> items, List<String> ids,String id) {
		String name = "";
		if (!StringUtils.isNullOrEmpty(id)) {
			int index = ids.indexOf(id);
			if (index>=0) {
				name = items.get(index).name;
			}
		}
		return name;
	}

}
