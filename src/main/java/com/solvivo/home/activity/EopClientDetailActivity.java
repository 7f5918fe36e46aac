/*
 * Shows a read-only summary of an order owner's details. onCreate first uses loadDictionaries to
 * fill, from the local tools database, parallel id and name lists for each coded field, then
 * requests the detail from the UserDetailNew endpoint. On success showDetail stores the raw coded
 * values, formats the dates and turns each code into a label with lookupName against those lists.
 * loadDictionaries runs synchronously before the request is sent, so the lists are filled before
 * any response reaches showDetail.
 */
package com.solvivo.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.jc.entity.ClientDetail;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class EopClientDetailActivity extends BaseActivity {
	@ViewInject(id = R.id.tv_eop_clientname)
	private TextView nameView;// 业主姓名
	@ViewInject(id = R.id.tv_eop_clientphone)
	private TextView phoneView;// 电话
	@ViewInject(id = R.id.tv_eop_area)
	private TextView areaView;// 建面
	@ViewInject(id = R.id.tv_eop_hoursename)
	private TextView estateNameView;// 房屋小区
	@ViewInject(id = R.id.tv_eop_hoursestate)
	private TextView stateView;// 房屋状态
	@ViewInject(id = R.id.tv_eop_hourseuse)
	private TextView useView;// 房屋用途
	@ViewInject(id = R.id.tv_eop_lovestyle)
	private TextView loveStyleView;// 风格偏好
	@ViewInject(id = R.id.tv_eop_preson_number)
	private TextView personNumView;// 家庭类型

	@ViewInject(id = R.id.tv_eop_class)
	private TextView classView;// 客户等级

	@ViewInject(id = R.id.tv_eop_preson_number)
	private TextView personNumAltView;// 家庭类型

	@ViewInject(id = R.id.tv_eop_age)
	private TextView ageView;// 年龄段
	@ViewInject(id = R.id.tv_eop_sex)
	private TextView sexView;// 性别
	@ViewInject(id = R.id.tv_eop_hometime)
	private TextView hometimeView;// 交房时间
	@ViewInject(id = R.id.tv_eop_housettype)
	private TextView housetypeView;// 房屋户型
	@ViewInject(id = R.id.tv_eop_time)
	private TextView timeView;// 计划开工时间
	/** 量房时间 */
	@ViewInject(id = R.id.tv_eop_measureroomtime)
	private TextView measureRoomTimeView;
	private String orderId;
	private AuthDBManager authDbManager;
	private int ownerSolvivoId;
	private ClientDetail clientDetail;
	/**
	 * Each of these item lists holds dictionary rows read in loadDictionaries. The matching Ids
	 * and Names lists are filled in the same loop, so index i in each refers to the same row,
	 * which lookupName relies on.
	 */
	private List<ItemInfo> housestatusItems;
	private List<ItemInfo> houseuseItems;
	private List<ItemInfo> roomItems;
	private List<ToolsDatabaseManager.ToolGroup> userrankGroups;
	private List<ItemInfo> lovestyleItems;
	private List<ItemInfo> sexItems;
	private List<ItemInfo> ageItems;
	private List<ItemInfo> familyItems;
	// 详情中各字段的取值
	private String housestatus = "", houseuse = "", room = "", userrank = "", preferenceStyle = "",
			sex = "", ageStar = "", personNum = "",startBuildDate="",deliveryTime="",measureRoomTime="";
	// 各字段对应的显示名称
	private String housestatusText = "", houseuseText = "", roomText = "", lovestyleText = "", userrankText = "";
	private String sexText = "", ageText = "", personNumText = "";
	/**
	 * Only user rank groups that pass the name filter in loadDictionaries end up here, and
	 * userrankIds is built from this list rather than from userrankGroups.
	 */
	private List<ItemInfo> userrankItems = new ArrayList<ItemInfo>();// 客户等级
	private List<String> housestatusNames = new ArrayList<String>();
	private List<String> sexNames = new ArrayList<String>();
	private List<String> ageNames = new ArrayList<String>();
	private List<String> familyNames = new ArrayList<String>();
	private List<String> houseuseNames = new ArrayList<String>();
	private List<String> roomNames = new ArrayList<String>();// 房屋户型
	private List<String> userrankNames = new ArrayList<String>();// 客户级别
	private List<String> housestatusIds = new ArrayList<String>();
	private List<String> sexIds = new ArrayList<String>();
	private List<String> ageIds = new ArrayList<String>();
	private List<String> familyIds = new ArrayList<String>();
	private List<String> houseuseIds = new ArrayList<String>();
	private List<String> roomIds = new ArrayList<String>();
	private List<String> userrankIds = new ArrayList<String>();// 客户级别ID
	private List<String> lovestyleNames = new ArrayList<String>();
	private List<String> lovestyleIds = new ArrayList<String>();
	/**
	 * Children of the VIP, A, B and C rank groups, filled in loadDictionaries.
	 */
	private List<ToolsDatabaseManager.ToolGroup.ChildLabel> vipMembers = new ArrayList<ToolsDatabaseManager.ToolGroup.ChildLabel>();
	private List<ToolsDatabaseManager.ToolGroup.ChildLabel> aMembers = new ArrayList<ToolsDatabaseManager.ToolGroup.ChildLabel>();
	private List<ToolsDatabaseManager.ToolGroup.ChildLabel> bMembers = new ArrayList<ToolsDatabaseManager.ToolGroup.ChildLabel>();
	private List<ToolsDatabaseManager.ToolGroup.ChildLabel> cMembers = new ArrayList<ToolsDatabaseManager.ToolGroup.ChildLabel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_eop_client_detail);
		setTitle("完善客情");
		setLeft1("返回");
		orderId = getIntent().getStringExtra("orderId");
		// The owner id arrives as an int extra, defaults to 0 when absent, and is sent as a
		// decimal string in the request.
		ownerSolvivoId = getIntent().getIntExtra("ownersoufunid", 0);
		authDbManager = new AuthDBManager(context);
		// Must finish before loadUserDetail's response arrives, because showDetail looks up labels
		// in the lists filled here.
		loadDictionaries();// 加载列表字段
		loadUserDetail(); // 加载用户信息
	}

	/**
	 * 加载用户详情信息
	 */
	private void loadUserDetail() {
		HashMap<String, String> map_up = new HashMap<String, String>();
		map_up.put("OrderID", orderId);
		map_up.put("Ownersoufunid", "" + ownerSolvivoId);
		AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				loadStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				loadSuccess();
				// An empty, null or unparsable body, or any issuccess other than "1" or "0", is
				// ignored silently, with no toast or retry view. Only a network failure offers a
				// retry.
				if (!StringUtils.isNullOrEmpty(t)) {
					clientDetail = JsonParser.parse(t, ClientDetail.class);
					if (clientDetail != null) {
						if (clientDetail.issuccess.equals("1")) {
							showDetail(clientDetail);
						} else if (clientDetail.issuccess.equals("0")) {
							ToastUtils.showToast(context, clientDetail.errormessage);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				loadFailure(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadUserDetail();
					}
				});
			}

		};
		httpClient.get(
				buildRequestUrl("4.4.0", true, "UserDetailNew", map_up, true),
				callBack,
				true);
	}

	/**
	 * 根据服务器返回结果显示详情
	 */
	protected void showDetail(ClientDetail bean) {
		// Raw coded values are stored first so the lookups below can translate them. The date and
		// rank fields are derived further down.
		housestatus = bean.housestatus;
		houseuse = bean.houseuse;
		preferenceStyle = bean.preferencestyle;
		room = bean.room;
		sex = bean.sex;
		ageStar = bean.agestar;
		personNum = bean.personnum;
		// 姓名
		if (!StringUtils.isNullOrEmpty(bean.ownername)) {
			nameView.setText(bean.ownername);
		}
		// 手机
		phoneView.setText(StringUtils.hideMiddle(bean.ownerphone, 3, 4));
		// 面积
		if (StringUtils.isNullOrEmpty(bean.area) || Double.parseDouble(bean.area) == 0.0) {
			// A non-empty area is parsed as a double, so it must be numeric. An empty or zero area
			// leaves the text unset and shows a hint instead: "0" or "0.00" show the hint, while
			// "89.5" is shown as is.
			areaView.setHint("面积暂无");
		} else {
			areaView.setText("" + bean.area);
		}

		// 计划开工时间
		String stringDate;
		// The plan date is skipped when null or empty, while the delivery and measure-room times
		// are only checked for null. Each formatted date is kept unless compareDate against the
		// fixed date returns -1. In that case the field is set to empty, and its view is later
		// left untouched.
		if (!StringUtils.isNullOrEmpty(bean.planstartbuilddate)) {
			stringDate = StringUtils.formatDate(bean.planstartbuilddate);
			if (StringUtils.compareDate("2010-01-01", stringDate) == -1) {// 与2010-01-01比较结果为-1时不显示
				startBuildDate = "";
			} else {
				startBuildDate = stringDate;
			}
		}
		// 交房时间
		if (bean.deliverytime != null) {
			stringDate = StringUtils.formatDate(bean.deliverytime);
			if (StringUtils.compareDate("2010-01-01", stringDate) == -1) {// 与2010-01-01比较结果为-1时不显示
				deliveryTime = "";
			} else {
				deliveryTime = stringDate;
			}
		}
		// 量房时间
		if (bean.measureroomtime != null) {
			stringDate = StringUtils.formatDate(bean.measureroomtime);
			if (StringUtils.compareDate("2010-01-01", stringDate) == -1) {// 与2010-01-01比较结果为-1时不显示
				measureRoomTime = "";
			} else {
				measureRoomTime = stringDate;
			}
		}
		// A missing rank or "-1" falls back to rank id "2". classView then shows whichever kept
		// rank group has id "2", or keeps its layout text if none does.
		if (!StringUtils.isNullOrEmpty(bean.userrank) && !"-1".equals(bean.userrank)) {
			userrank = bean.userrank;
		} else {
			userrank = "2";
		}

		// 房屋状态
		housestatusText = lookupName(housestatusItems, housestatusIds, housestatus);
		lovestyleText = lookupName(lovestyleItems, lovestyleIds, preferenceStyle);
		sexText = lookupName(sexItems, sexIds, sex);
		ageText = lookupName(ageItems, ageIds, ageStar);
		personNumText = lookupName(familyItems, familyIds, personNum);
		houseuseText = lookupName(houseuseItems, houseuseIds, houseuse);
		roomText = lookupName(roomItems, roomIds, room);
		userrankText = lookupName(userrankItems, userrankIds, userrank);
		// Each view is written only when its label is non-empty, so a missing value never clears
		// the text the layout already shows.
		if (!StringUtils.isNullOrEmpty(lovestyleText)) {
			loveStyleView.setText(lovestyleText);
		}
		if (!StringUtils.isNullOrEmpty(userrankText)) {
			classView.setText(userrankText);
		}
		if (!StringUtils.isNullOrEmpty(personNumText)) {
			personNumView.setText(personNumText);
		}
		if (!StringUtils.isNullOrEmpty(ageText)) {
			ageView.setText(ageText);
		}
		if (!StringUtils.isNullOrEmpty(sexText)) {
			sexView.setText(sexText);
		}
		if (!StringUtils.isNullOrEmpty(bean.estatename)) {
			estateNameView.setText(bean.estatename);
		}
		if (!StringUtils.isNullOrEmpty(housestatusText)) {
			stateView.setText(housestatusText);
		}
		if (!StringUtils.isNullOrEmpty(houseuseText)) {
			useView.setText(houseuseText);
		}
		if (!StringUtils.isNullOrEmpty(roomText)) {
			housetypeView.setText(roomText);
		}
		if (!StringUtils.isNullOrEmpty(startBuildDate)) {
			timeView.setText(startBuildDate);
		}
		if (!StringUtils.isNullOrEmpty(deliveryTime)) {
			hometimeView.setText(deliveryTime);
		}
		if (!StringUtils.isNullOrEmpty(measureRoomTime)) {
			measureRoomTimeView.setText(measureRoomTime);
		}
		// 级别
		if (!StringUtils.isNullOrEmpty(userrankText)) {
			classView.setText(userrankText);
		}

	}

	/**
	 * 从本地数据库加载各字段的选项，并填充对应的名称和ID列表
	 */
	private void loadDictionaries() {
		// 房屋状态
		ToolsDatabaseManager toolsDatabaseManager = new ToolsDatabaseManager(this,
				"housestatus");
		// Each dictionary is read through its own ToolsDatabaseManager keyed by table name, and
		// the results are appended to the lists, so calling this twice would duplicate every
		// entry.
		housestatusItems = toolsDatabaseManager.getItems();
		for (int i = 0; i < housestatusItems.size(); i++) {
			housestatusNames.add(housestatusItems.get(i).name);
			housestatusIds.add(housestatusItems.get(i).id);
		}
		// 房屋用途
		ToolsDatabaseManager toolsDatabaseManager2 = new ToolsDatabaseManager(this,
				"houseuse");
		houseuseItems = toolsDatabaseManager2.getItems();
		for (int i = 0; i < houseuseItems.size(); i++) {
			houseuseNames.add(houseuseItems.get(i).name);
			houseuseIds.add(houseuseItems.get(i).id);
		}
		// 房屋户型
		ToolsDatabaseManager toolsDatabaseManager3 = new ToolsDatabaseManager(this,
				"roomtype");
		roomItems = toolsDatabaseManager3.getItems();
		for (int i = 0; i < roomItems.size(); i++) {
			roomNames.add(roomItems.get(i).name);
			roomIds.add(roomItems.get(i).id);
		}
		// 客户等级
		ToolsDatabaseManager toolsDatabaseManager4 = new ToolsDatabaseManager(this,
				"userrank");
		// User rank is read as groups rather than as flat items, and each kept group becomes an
		// ItemInfo carrying the group's name and id.
		userrankGroups = toolsDatabaseManager4.getGroups();
		for (int i = 0; i < userrankGroups.size(); i++) {
			ItemInfo itemInfo = new ItemInfo();
			itemInfo.name = userrankGroups.get(i).name;
			itemInfo.id = userrankGroups.get(i).id;
			// Groups named "未评级", "E" or "全部" are left out, so lookupName can never resolve their
			// ids to a label.
			if (!"未评级".equals(itemInfo.name) && !"E".equals(itemInfo.name) && !"全部".equals(itemInfo.name)) {
				userrankItems.add(itemInfo);
				// Children of kept groups named VIP, A, B or C go into the matching member list.
				// Other kept groups contribute only their name and id.
				if ("VIP".equals(itemInfo.name)) {
					vipMembers.addAll(userrankGroups.get(i).children);
				} else if ("A".equals(itemInfo.name)) {
					aMembers.addAll(userrankGroups.get(i).children);
				} else if ("B".equals(itemInfo.name)) {
					bMembers.addAll(userrankGroups.get(i).children);
				} else if ("C".equals(itemInfo.name)) {
					cMembers.addAll(userrankGroups.get(i).children);
				}
			}

		}
		// Built only after filtering, so userrankIds stays index-aligned with userrankItems rather
		// than with userrankGroups.
		for (int i = 0; i < userrankItems.size(); i++) {
			userrankNames.add(userrankItems.get(i).name);
			userrankIds.add(userrankItems.get(i).id);
		}
		// 风格偏好
		ToolsDatabaseManager toolsDatabaseManager5 = new ToolsDatabaseManager(context,
				"lovestyle");
		lovestyleItems = toolsDatabaseManager5.getItems();
		for (int i = 0; i < lovestyleItems.size(); i++) {
			lovestyleNames.add(lovestyleItems.get(i).name);
			lovestyleIds.add(lovestyleItems.get(i).id);
		}
		// 性别
		ToolsDatabaseManager toolsDatabaseManager6 = new ToolsDatabaseManager(context, "sex");
		sexItems = toolsDatabaseManager6.getItems();
		for (int i = 0; i < sexItems.size(); i++) {
			sexNames.add(sexItems.get(i).name);
			sexIds.add(sexItems.get(i).id);
		}
		// 年龄段
		ToolsDatabaseManager toolsDatabaseManager7 = new ToolsDatabaseManager(context, "age");
		ageItems = toolsDatabaseManager7.getItems();
		for (int i = 0; i < ageItems.size(); i++) {
			ageNames.add(ageItems.get(i).name);
			ageIds.add(ageItems.get(i).id);
		}
		// 家庭类型
		ToolsDatabaseManager toolsDatabaseManager8 = new ToolsDatabaseManager(context, "familytype");
		familyItems = toolsDatabaseManager8.getItems();
		for (int i = 0; i < familyItems.size(); i++) {
			familyNames.add(familyItems.get(i).name);
			familyIds.add(familyItems.get(i).id);
		}
	}

	/**
	 * 通过Id取列表值
	 */
	private String lookupName(List<ItemInfo> mList, List<String> idList, String id) {
		int indexn;
		String name = "";
		// Example: with idList ["1","2","3"] and id "2", indexOf returns 1 and the name of mList
		// element 1 is returned. An id not in the list gives -1, and the result stays "".
		if (!StringUtils.isNullOrEmpty(id)) {
			indexn = idList.indexOf(id);
			if (indexn >= 0) {
				name = mList.get(indexn).name;
			}
		}
		return name;
	}
}
