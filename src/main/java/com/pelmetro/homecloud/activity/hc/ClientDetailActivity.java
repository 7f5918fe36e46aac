/*
 * Shows and edits the profile of one customer for one order. The order id and the owner id come
 * from the launching intent. The screen first fetches every option list (house status, use, room
 * type, style, rank, sex, age, household size) and turns each into parallel name and ID lists.
 * Only then does it fetch the customer's details, so stored IDs can be turned into display names.
 * Pickers write the chosen name and its ID into fields, and the save button sends the IDs to the
 * server. A snapshot taken after the detail load is compared with the current values on back, to
 * decide whether to warn about unsaved changes.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.ClientDetail;
import com.pelmetro.homecloud.entity.SelectItemInfo;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.entity.zxb.RequestResult;
import com.pelmetro.homecloud.manager.ToolsDatabaseManager;
import com.pelmetro.homecloud.nethome.AfinalHttpApi;
import com.pelmetro.homecloud.nethome.JsonUtils;
import com.pelmetro.homecloud.utils.SFRegexes;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.utils.VersionUtil;
import com.pelmetro.homecloud.view.LabelDialog;
import com.pelmetro.homecloud.view.PickWindow;
import com.pelmetro.homecloud.view.PromptDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Clicks go through onClick, which passes the view to ZXBBaseActivity first and then dispatches on
 * the view ID. Fields marked ViewInject are bound through that annotation, while the other views
 * are looked up in init.
 */
public class ClientDetailActivity extends ZXBBaseActivity implements LabelDialog.LabelDialogInfo {
	/**
	 * Parsed detail response. It stays null until a load succeeds. The back handlers and the save
	 * button both check it, because saveDate reads the channel types from it.
	 */
	private ClientDetail bean;
	/**
	 * Holds either the saving progress dialog or the unsaved-changes prompt, whichever was created
	 * last. onDestroy dismisses it if it is still showing.
	 */
	private Dialog dialog;
	@ViewInject(id = R.id.iv_jiantou1)
	private ImageView iv_jiantou1;
	@ViewInject(id = R.id.iv_jiantou2)
	private ImageView iv_jiantou2;
	@ViewInject(id = R.id.iv_jiantou3)
	private ImageView iv_jiantou3;
	@ViewInject(id = R.id.iv_jiantou4)
	private ImageView iv_jiantou4;
	@ViewInject(id = R.id.iv_jiantou5)
	private ImageView iv_jiantou5;
	@ViewInject(id = R.id.iv_jiantou6)
	private ImageView iv_jiantou6;
	@ViewInject(id = R.id.iv_jiantou7)
	private ImageView iv_jiantou7;
	@ViewInject(id = R.id.iv_jiantou8)
	private ImageView iv_jiantou8;
	@ViewInject(id = R.id.iv_jiantou9)
	private ImageView iv_jiantou9;
	@ViewInject(id = R.id.iv_jiantou10)
	private ImageView iv_jiantou10;
	@ViewInject(id = R.id.iv_jiantou11)
	private ImageView iv_jiantou11;
	private LinearLayout ll_hoursename;
	private LinearLayout ll_hoursestate;
	private LinearLayout ll_hourseuse;
	private LinearLayout ll_housettype;
	private LinearLayout ll_time;
	private LinearLayout ll_hometime;
	private LinearLayout ll_class;
	private LinearLayout ll_sex;
	private TextView tv_hoursename;
	private TextView tv_hoursestate;
	private TextView tv_hourseuse;
	private TextView tv_housettype;
	private TextView tv_time;
	private TextView tv_hometime;
	private TextView tv_class;
	private TextView tv_sex;
	private EditText et_area;
	private EditText et_clientname;
	/**
	 * Server IDs of the current choices. These, not the display names, are sent by saveDate and
	 * compared by is_Same.
	 */
	private String id_houseStatus = "";
	private String id_houseUse = "";
	private String id_room = "";
	private String id_userRank = "";
	private String id_lovestyle = "";
	/**
	 * Display names of the current choices. They are derived from the IDs through the parallel
	 * lists, or set directly by a picker's confirm callback.
	 */
	private String name_houseStatus = "";
	private String name_houseUse = "";
	private String name_room = "";
	private String name_lovestyle = "";
	private String name_userRank = "";
	/**
	 * Read from the intent in onCreate and sent both when loading and when saving.
	 */
	private String orderId;
	/**
	 * Owner id from the intent, defaulting to 0. It is sent as text in both requests.
	 */
	private int ownersoufunid;
	private String id_sex = "";
	private String id_agestar = "";
	private String id_personnum = "";
	/**
	 * Display names for sex, age band and household size, paired with the id_ fields above.
	 */
	private String sex = "";
	private String agestar = "";
	private String personnum = "";
	private String LablesString = "";

	/**
	 * Set only when the server returns a real rank, not when the default "2" is applied.
	 */
	private String before_userRank = "";
	private String version;

	private String ownername = "";
	private String ownerphone = "";
	private String ename = "";
	private String eid = "";

	/**
	 * Planned start date as a string. Empty means no date, and saveDate then leaves
	 * PlanStartBuildDate out of the request.
	 */
	private String KaigongDate = "";

	/**
	 * Delivery date as a string. Empty means no date, and saveDate then leaves DeliveryTime out of
	 * the request.
	 */
	private String HomeDate = "";

	/**
	 * Area in the same units as the text field. 0 stands for "no area", and the field then shows a
	 * hint instead of text.
	 */
	private double area;
	private String roomno = "";

	/**
	 * "1" marks a signed customer, which locks some fields when editing is allowed.
	 */
	private String isqianyue = "";

	/**
	 * Values captured by before_Value right after loading. is_Same compares the live fields
	 * against these.
	 */
	private String before_ownername = "";
	private String before_ownerphone = "";
	private String before_id_houseStatus = "";
	private String before_id_lovestyle = "";
	private String before_id_houseUse = "";
	private String before_id_room = "";
	private String before_id_userRank = "";
	private String before_eid = "";
	private String before_roomno = "";
	private String before_id_sex = "";
	private String before_id_agestar = "";
	private String before_id_personnum = "";
	private String before_KaigongDate = "";
	private String before_HomeDate = "";
	private double before_area;

	private int timeFlag = 0;

	/**
	 * Set to true only by mainchanneltype 1 or 3 in isCanEdit. It gates the locking of fields for
	 * signed customers.
	 */
	private boolean isCanChange = false;
	/**
	 * Text of the area field just before the latest change, used to roll back input the area check
	 * rejects.
	 */
	private String valueOf;

	/**
	 * Category objects from the option response. Each holds the ItemList copied into the matching
	 * list below.
	 */
	private SelectItemInfo.HousestatusInfo housestatusInfo;
	private SelectItemInfo.SexInfo sexInfo;
	private SelectItemInfo.AgeInfo ageInfo;
	private SelectItemInfo.FamilyTypeInfo familyTypeInfo;
	private SelectItemInfo.HouseuseInfo houseuseInfo;
	private SelectItemInfo.RoomtypeInfo roomInfo;
	private SelectItemInfo.LovestyleInfo lovestyleInfo;
	private SelectItemInfo.UserrankInfo rankInfo;
	private SelectItemInfo.UserrankInfo.ItemListInfo codeInfo;

	/**
	 * Full item lists from the server. Index i here matches index i in the name and ID lists that
	 * initDown builds, and every lookup helper relies on that alignment.
	 */
	private List<SelectItemInfo.HousestatusInfo.ItemListInfo> housestatusList = new ArrayList<SelectItemInfo.HousestatusInfo.ItemListInfo>();
	private List<SelectItemInfo.SexInfo.ItemListInfo> sexList = new ArrayList<SelectItemInfo.SexInfo.ItemListInfo>();
	private List<SelectItemInfo.AgeInfo.ItemListInfo> ageList = new ArrayList<SelectItemInfo.AgeInfo.ItemListInfo>();
	private List<SelectItemInfo.FamilyTypeInfo.ItemListInfo> familyTypeList = new ArrayList<SelectItemInfo.FamilyTypeInfo.ItemListInfo>();
	private List<SelectItemInfo.HouseuseInfo.ItemListInfo> houseuseList = new ArrayList<SelectItemInfo.HouseuseInfo.ItemListInfo>();
	private List<SelectItemInfo.RoomtypeInfo.ItemListInfo> roomList = new ArrayList<SelectItemInfo.RoomtypeInfo.ItemListInfo>();
	private List<SelectItemInfo.LovestyleInfo.ItemListInfo> lovestyleList =
			new ArrayList<SelectItemInfo.LovestyleInfo.ItemListInfo>();
	private List<SelectItemInfo.UserrankInfo.ItemListInfo> rankList = new ArrayList<SelectItemInfo.UserrankInfo.ItemListInfo>();
	/**
	 * Parallel name and ID lists per category. The name lists feed the pickers; the ID lists are
	 * searched when turning a stored ID into a name.
	 */
	private List<String> list_name_houseStatus = new ArrayList<String>();
	private List<String> list_sex = new ArrayList<String>();
	private List<String> list_agestar = new ArrayList<String>();
	private List<String> list_personnum = new ArrayList<String>();
	private List<String> list_name_houseUse = new ArrayList<String>();
	private List<String> list_name_room = new ArrayList<String>();
	private List<String> list_name_userRank = new ArrayList<String>();
	private List<String> list_id_houseStatus = new ArrayList<String>();
	private List<String> list_id_sex = new ArrayList<String>();
	private List<String> list_id_agestar = new ArrayList<String>();
	private List<String> list_id_personnum = new ArrayList<String>();
	private List<String> list_id_houseUse = new ArrayList<String>();
	private List<String> list_id_room = new ArrayList<String>();
	private List<String> list_id_userRank = new ArrayList<String>();
	private List<String> list_name_lovestyle = new ArrayList<String>();
	private List<String> list_id_lovestyle = new ArrayList<String>();
	/**
	 * Whole option response. It is kept only while its categories are copied out.
	 */
	private SelectItemInfo selectInfo;
	@ViewInject(id = R.id.ll_lovestyle)
	private LinearLayout ll_lovestyle;
	@ViewInject(id = R.id.tv_lovestyle)
	private TextView tv_lovestyle;
	@ViewInject(id = R.id.tv_age)
	private TextView tv_age;
	@ViewInject(id = R.id.ll_age)
	private LinearLayout ll_age;
	@ViewInject(id = R.id.ll_preson_number)
	private LinearLayout ll_preson_number;
	@ViewInject(id = R.id.tv_clientphone)
	private TextView tv_clientphone;
	private LabelDialog label_dialog;
	@ViewInject(id = R.id.tv_preson_number)
	private TextView tv_preson_number;

	private String method;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.hos_clientdetail);
		setTitle("完善客情");
		setLeft1("返回");
		setRight1("保存");
		isShouldHideInput(true);
		orderId = getIntent().getStringExtra("orderId");
		ownersoufunid = getIntent().getIntExtra("ownersoufunid", 0);
		// Read from the intent with a default of 1.
		onlyview = getIntent().getIntExtra("onlyview", 1);
		userInfo = SolviVoApplication.getSelf().getUserInfo();
		init();
		setListener();
		getSelectItemAsy();
	}

	private int onlyview = 1;

	private Userinfo userInfo;

	/**
	 * Decides from the server's channel type whether the save button shows. Types 1 and 3 show it
	 * and enable isCanChange. Type 2 shows it without enabling isCanChange, so signed customers
	 * are not locked. Any other value changes nothing.
	 */
	private void isCanEdit(int mainchanneltype) {
		switch (mainchanneltype) {
			case 1:
				setRight1("保存");
				baseLayout.ll_header_right.setVisibility(View.VISIBLE);
				isCanChange = true;
				break;
			case 2:
				baseLayout.ll_header_right.setVisibility(View.VISIBLE);
				break;
			case 3:
				setRight1("保存");
				baseLayout.ll_header_right.setVisibility(View.VISIBLE);
				isCanChange = true;
				break;
			default:
				break;
		}
	}

	/**
	 * Puts the whole form into read-only mode. It hides the save button, disables both text fields
	 * and every picker row, and hides all eleven arrow icons.
	 */
	private void unableEdit() {
		baseLayout.ll_header_right.setVisibility(View.GONE);
		et_clientname.setEnabled(false);
		et_area.setEnabled(false);
		ll_hoursename.setClickable(false);
		ll_time.setClickable(false);
		ll_class.setClickable(false);
		ll_preson_number.setClickable(false);
		ll_age.setClickable(false);
		ll_sex.setClickable(false);
		ll_hoursestate.setClickable(false);
		ll_hourseuse.setClickable(false);
		ll_hometime.setClickable(false);
		ll_housettype.setClickable(false);
		ll_lovestyle.setClickable(false);
		iv_jiantou1.setVisibility(View.GONE);
		iv_jiantou2.setVisibility(View.GONE);
		iv_jiantou3.setVisibility(View.GONE);
		iv_jiantou4.setVisibility(View.GONE);
		iv_jiantou5.setVisibility(View.GONE);
		iv_jiantou6.setVisibility(View.GONE);
		iv_jiantou7.setVisibility(View.GONE);
		iv_jiantou8.setVisibility(View.GONE);
		iv_jiantou9.setVisibility(View.GONE);
		iv_jiantou10.setVisibility(View.GONE);
		iv_jiantou11.setVisibility(View.GONE);

	}

	/**
	 *
	 * @method getDetailsTask — 根据业主id、订单id 获取客情详情
	 */
	private void getDetailsTask() {
		// OperOrderType is always sent as "1". The request address is built by VersionUtil from
		// the method name and these parameters.
		HashMap<String, String> map_up = new HashMap<String, String>();
		map_up.put("OrderID", orderId);
		map_up.put("Ownersoufunid", "" + ownersoufunid);
		map_up.put("OperOrderType", "1");
		AfinalHttpApi.getmHttpApi().get(VersionUtil.getVersionUtilSelf().getMap("v4.4", true,
				"UserDetailNew", map_up, true), new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On failure the shared failure view is shown, and its retry click repeats this
				// whole detail request.
				loadFailure(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getDetailsTask();
					}
				});
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The success view is shown before parsing, so an unparsable body still leaves the
				// form visible with its layout text.
				loadSuccess();
				if (t != null) {
					bean = JsonUtils.getJson(t, ClientDetail.class);
					if (bean != null) {
						// "1" fills the form and "0" shows the server message. Any other value
						// leaves the form untouched and takes no snapshot.
						if (bean.issuccess.equals("1")) {
							// Uses the stored owner name if present, otherwise the account name,
							// shortened by StringUtils.subString with limit 12.
							ownername =
									!StringUtils.isNullOrEmpty(bean.ownername) ? StringUtils.subString(bean.ownername, 12,
											false) : StringUtils.subString(bean.ownersoufunname, 12, false);
							// The raw phone number is kept for saving and comparing; only the
							// label shows the masked form.
							ownerphone = bean.ownerphone;
							eid = bean.estateid;
							ename = bean.estatename;
							id_houseStatus = bean.housestatus;
							id_houseUse = bean.houseuse;
							id_lovestyle = bean.preferencestyle;
							area = bean.area;
							id_room = bean.room;
							// A missing room number becomes "", so it is sent as an empty value
							// and compares equal to the snapshot.
							if (StringUtils.isNullOrEmpty(bean.roomno)) {
								roomno = "";
							} else {
								roomno = bean.roomno;
							}
							id_sex = bean.sex;
							id_agestar = bean.agestar;
							id_personnum = bean.personnum;
							isqianyue = bean.isqianyue;
							et_clientname.setText(ownername);
							et_clientname.setSelection(et_clientname.getText().length());
							tv_clientphone.setText(StringUtils.getMiddlStarStr(bean.ownerphone, 3, 4));
							// Area 0 shows the hint "面积暂无" instead of "0.0". Any other value is
							// shown through string concatenation, for example 120.5 becomes
							// "120.5" and 120 becomes "120.0".
							if (area == 0) {
								et_area.setHint("面积暂无");
							} else {
								et_area.setText("" + area);
							}
							// The date is converted to a date string. When
							// StringUtils.compare_date returns -1 for "1900-01-01" against it, the
							// date is blanked, so the label keeps its layout text and the save
							// request omits it.
							if (!StringUtils.isNullOrEmpty(bean.planstartbuilddate)) {
								String startDate = StringUtils.getStringDate(bean.planstartbuilddate);
								if (StringUtils.compare_date("1900-01-01", startDate) == -1) {
									KaigongDate = "";
								} else {
									KaigongDate = startDate;
								}
							}
							// Same rule as the start date. Here only null is checked before
							// converting.
							if (bean.deliverytime != null) {
								String deliverytime = StringUtils.getStringDate(bean.deliverytime);
								if (StringUtils.compare_date("1900-01-01", deliverytime) == -1) {
									HomeDate = "";
								} else {
									HomeDate = deliverytime;
								}
							}
							// A missing rank or "-1" falls back to ID "2" and leaves
							// before_userRank empty. Because the snapshot is taken later, the
							// default does not count as an unsaved change.
							if (StringUtils.isNullOrEmpty(bean.userrank) || "-1".equals(bean.userrank)) {
								id_userRank = "2";
							} else {
								id_userRank = bean.userrank;
								before_userRank = bean.userrank;
							}
							// Names are found through the ID lists filled earlier by initDown. If
							// the option request failed, those lists are empty and every name here
							// is "".
							name_houseStatus =
									getHousestatusName(housestatusList, list_id_houseStatus, id_houseStatus);
							name_lovestyle = getLovestyleName(lovestyleList, list_id_lovestyle, id_lovestyle);
							sex = getSexName(sexList, list_id_sex, id_sex);
							agestar = getAgeName(ageList, list_id_agestar, id_agestar);
							personnum = getFamilyTypeName(familyTypeList, list_id_personnum, id_personnum);
							name_houseUse = getHouseuseName(houseuseList, list_id_houseUse, id_houseUse);
							name_room = getRoomName(roomList, list_id_room, id_room);
							name_userRank = getRankName(rankList, list_id_userRank, id_userRank);
							// A label is overwritten only when a name was found, so unknown or
							// empty IDs leave the layout's placeholder text.
							if (!StringUtils.isNullOrEmpty(name_lovestyle)) {
								tv_lovestyle.setText(name_lovestyle);
							}
							if (!StringUtils.isNullOrEmpty(name_userRank)) {
								tv_class.setText(name_userRank);
							}
							if (!StringUtils.isNullOrEmpty(personnum)) {
								tv_preson_number.setText(personnum);
							}
							if (!StringUtils.isNullOrEmpty(agestar)) {
								tv_age.setText(agestar);
							}
							if (!StringUtils.isNullOrEmpty(sex)) {
								tv_sex.setText(sex);
							}

							if (!StringUtils.isNullOrEmpty(ename)) {
								tv_hoursename.setText(ename);
							}
							if (!StringUtils.isNullOrEmpty(name_houseStatus)) {
								tv_hoursestate.setText(name_houseStatus);
							}
							if (!StringUtils.isNullOrEmpty(name_houseUse)) {
								tv_hourseuse.setText(name_houseUse);
							}
							if (!StringUtils.isNullOrEmpty(name_room)) {
								tv_housettype.setText(name_room);
							}
							if (!StringUtils.isNullOrEmpty(KaigongDate)) {
								tv_time.setText(KaigongDate);
							}
							if (!StringUtils.isNullOrEmpty(HomeDate)) {
								tv_hometime.setText(HomeDate);
							}
							if (!StringUtils.isNullOrEmpty(name_userRank)) {
								tv_class.setText(name_userRank);
							}
							// The snapshot must come after every field above is assigned;
							// otherwise values loaded from the server would look like user edits
							// on back.
							before_Value();
							isCanEdit(bean.mainchanneltype);
							// For a signed customer with editing allowed, the name, area, estate,
							// start date and rank are locked. House status, use, room type, style,
							// sex, age and household size stay editable.
							if ("1".equals(isqianyue)) {
								if (isCanChange) {
									// 已签约时锁定部分字段
									et_clientname.setEnabled(false);
									et_area.setEnabled(false);
									ll_hoursename.setClickable(false);
									ll_time.setClickable(false);
									ll_class.setClickable(false);
								}
							}
						} else if (bean.issuccess.equals("0")) {
							Utils.toast(ClientDetailActivity.this, bean.errormessage);
						}
					} else {
						// With no parseable body the snapshot holds the defaults. The back
						// handlers still finish without a prompt, because they check bean first.
						before_Value();
					}
				}
			}
		}, 0);
	}

	/**
	 *
	 * @method saveDate – 保存客情详细信息
	 */
	private void saveDate() {
		// Builds the update from the fields as they stand. Callers must refresh area and ownername
		// from the text fields first, as onClick does.
		HashMap<String, String> map_up = new HashMap<String, String>();
		map_up.put("OwnerSolvivoID", "" + ownersoufunid);
		map_up.put("OwnerName", ownername);
		map_up.put("OrderID", orderId);
		map_up.put("ownerphone", ownerphone);
		map_up.put("EstateName", ename);
		map_up.put("EstateID", eid);
		map_up.put("HouseStatus", id_houseStatus);
		map_up.put("HouseUse", id_houseUse);
		map_up.put("Area", "" + area);
		map_up.put("Room", id_room);
		map_up.put("UserRank", id_userRank);
		// Channel types are copied from the loaded detail, which is why onClick refuses to save
		// while bean is null.
		map_up.put("MainChannelType", "" + bean.mainchanneltype);
		map_up.put("SubChannelType", "" + bean.subchanneltype);
		// Dates are added only when set, so a cleared or blanked date is omitted rather than sent
		// empty.
		if (!StringUtils.isNullOrEmpty(HomeDate)) {
			map_up.put("DeliveryTime", HomeDate);
		}
		if (!StringUtils.isNullOrEmpty(KaigongDate)) {
			map_up.put("PlanStartBuildDate", KaigongDate); // 开工日期
		}
		map_up.put("PreferenceStyle", id_lovestyle);
		map_up.put("Sex", id_sex);
		map_up.put("RoomNo", roomno);
		map_up.put("AgeStar", id_agestar);
		map_up.put("PersonNum", id_personnum);
		// The labels value is always sent empty.
		map_up.put("LablesString", "");
		AfinalHttpApi.getmHttpApi().get(VersionUtil.getVersionUtilSelf().getMap("v3.7", true,
				"UpdateUser", map_up, true), new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (dialog != null & !isFinishing()) {
					dialog.dismiss();
				}
				Utils.toast(ClientDetailActivity.this, "保存失败，请再次尝试");
			}

			@Override
			public void onStart() {
				// The progress dialog is stored in the shared dialog field, so onDestroy can close
				// it if the activity ends mid-request.
				super.onStart();
				if (!isFinishing())
					dialog = Utils.showProcessDialog(mContext, "正在保存...");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (dialog != null & !isFinishing()) {
					dialog.dismiss();
				}

				if (t != null) {
					RequestResult rr = JsonUtils.getJson(t, RequestResult.class);

					if (rr != null) {
						if (rr.issuccess.equals("1")) {
							Utils.toast(ClientDetailActivity.this, "保存成功");
							// Result code 233 tells the launching screen the profile was saved
							// before this screen closes.
							setResult(233);
							finish();
						} else {
							Utils.toast(ClientDetailActivity.this, rr.errormessage);
						}
					} else {
						Utils.toast(ClientDetailActivity.this, "保存失败，请再次尝试");
					}
				}
			}
		}, 0);
	}

	@Override
	protected void onDestroy() {
		// Closes a still-visible dialog before the activity goes away.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Fetches every option list once. Both callbacks end by running initDown and then
	 * getDetailsTask, so the details are always requested, possibly with empty option lists.
	 */
	public void getSelectItemAsy() {
		AfinalHttpApi.getmHttpApi().get(VersionUtil.getVersionUtilSelf().getMap("v3.7", true,
				"AllSelectItem", null, true), new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				initDown();
				getDetailsTask();
			}

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				if (!StringUtils.isNullOrEmpty(s)) {
					selectInfo = JsonUtils.getJson(s, SelectItemInfo.class);
					if (selectInfo != null) {
						if (selectInfo.IsSuccess.equals("1")) {
							housestatusInfo = selectInfo.Housestatus;
							sexInfo = selectInfo.Sex;
							ageInfo = selectInfo.Age;
							familyTypeInfo = selectInfo.FamilyType;
							houseuseInfo = selectInfo.Houseuse;
							roomInfo = selectInfo.Roomtype;
							lovestyleInfo = selectInfo.Lovestyle;
							rankInfo = selectInfo.Userrank;
							// Each category is copied only when present in the response. A missing
							// category leaves its list as it was, and its picker then offers no
							// new entries.
							if (housestatusInfo != null) {
								housestatusList.clear();
								housestatusList.addAll(housestatusInfo.ItemList);

							}
							if (sexInfo != null) {
								sexList.clear();
								sexList.addAll(sexInfo.ItemList);

							}
							if (ageInfo != null) {
								ageList.clear();
								ageList.addAll(ageInfo.ItemList);

							}
							if (familyTypeInfo != null) {
								familyTypeList.clear();
								familyTypeList.addAll(familyTypeInfo.ItemList);

							}
							if (houseuseInfo != null) {
								houseuseList.clear();
								houseuseList.addAll(houseuseInfo.ItemList);

							}
							if (roomInfo != null) {
								roomList.clear();
								roomList.addAll(roomInfo.ItemList);

							}
							if (lovestyleInfo != null) {
								lovestyleList.clear();
								lovestyleList.addAll(lovestyleInfo.ItemList);

							}
							if (rankInfo != null) {
								rankList.clear();
								rankList.addAll(rankInfo.ItemList);
							}
						} else {
							// Error toasts do not stop the flow; the code below still builds the
							// lists and loads the details.
							Utils.toast(mContext, selectInfo.ErrorMessage);
						}
					} else {
						Utils.toast(mContext, "请求错误");
					}
				} else {
					Utils.toast(mContext, "网络连接异常，请稍后重试！");
				}
				initDown();
				getDetailsTask();
			}

		}, 0);
	}

	/**
	 * Flattens each item list into a name list and an ID list in the same order, so one index
	 * addresses the same item in all three. It appends without clearing, so each call adds the
	 * entries again.
	 */
	private void initDown() {
		for (int i = 0; i < housestatusList.size(); i++) {
			list_name_houseStatus.add(housestatusList.get(i).Name);
			list_id_houseStatus.add(housestatusList.get(i).ID);
		}
		for (int i = 0; i < houseuseList.size(); i++) {
			list_name_houseUse.add(houseuseList.get(i).Name);
			list_id_houseUse.add(houseuseList.get(i).ID);
		}
		String rankCode;
		for (int i = 0; i < roomList.size(); i++) {
			list_name_room.add(roomList.get(i).Name);
			list_id_room.add(roomList.get(i).ID);
		}
		// Every rank entry is appended to both lists whatever its name, so the rank picker offers
		// all of them. The branches only read an entry's Code into a local.
		for (int i = 0; i < rankList.size(); i++) {
			if ("未评级".equals(rankList.get(i).Name)) {
			} else if ("E".equals(rankList.get(i).Name)) {
			} else if ("全部".equals(rankList.get(i).Name)) {
			} else if ("VIP".equals(rankList.get(i).Name)) {
				rankCode = rankList.get(i).Code;
			} else if ("A".equals(rankList.get(i).Name)) {
				rankCode = rankList.get(i).Code;
			} else if ("B".equals(rankList.get(i).Name)) {
				rankCode = rankList.get(i).Code;
			} else if ("C".equals(rankList.get(i).Name)) {
				rankCode = rankList.get(i).Code;
			}
			list_name_userRank.add(rankList.get(i).Name);
			list_id_userRank.add(rankList.get(i).ID);
		}

		for (int i = 0; i < lovestyleList.size(); i++) {
			list_name_lovestyle.add(lovestyleList.get(i).Name);
			list_id_lovestyle.add(lovestyleList.get(i).ID);
		}
		for (int i = 0; i < sexList.size(); i++) {
			list_sex.add(sexList.get(i).Name);
			list_id_sex.add(sexList.get(i).ID);
		}
		for (int i = 0; i < ageList.size(); i++) {
			list_agestar.add(ageList.get(i).Name);
			list_id_agestar.add(ageList.get(i).ID);
		}
		for (int i = 0; i < familyTypeList.size(); i++) {
			list_personnum.add(familyTypeList.get(i).Name);
			list_id_personnum.add(familyTypeList.get(i).ID);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (bean != null) {
					if (!StringUtils.isNullOrEmpty(et_area.getText().toString())) {
						// The area and name are read from the text fields first, so unsaved typing
						// counts as a change. For example, "120" parses to 120.0, which equals a
						// loaded area of 120.0.
						area = Double.parseDouble(et_area.getText().toString());
					} else {
						area = 0;
					}
					ownername = et_clientname.getText().toString();
					if (is_Same()) {
						finish();
					} else {
						madeBackDialog();
					}
				} else {
					// Without loaded details there is nothing to lose, so the screen closes
					// without asking.
					finish();
				}
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void setListener() {
		// Picker rows, the name field and the save button all go to onClick. The back button gets
		// its own listener below.
		ll_preson_number.setOnClickListener(this);
		ll_age.setOnClickListener(this);
		ll_sex.setOnClickListener(this);
		et_clientname.setOnClickListener(this);
		ll_hoursestate.setOnClickListener(this);
		ll_hourseuse.setOnClickListener(this);
		ll_time.setOnClickListener(this);
		ll_hometime.setOnClickListener(this);
		ll_class.setOnClickListener(this);
		ll_hoursename.setOnClickListener(this);
		ll_housettype.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(this);
		ll_lovestyle.setOnClickListener(this);
		// Each change to the area field is checked with SFRegexes.IsAreaNum; empty text is always
		// allowed.
		et_area.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 输入不符合面积格式时恢复为修改前的内容
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					if (!SFRegexes.IsAreaNum(s.toString(), 3, 3)) {
						// Rejected input is replaced by the text from before the change. That
						// setText runs this watcher again, and the cursor is then moved to the
						// end.
						et_area.setText(valueOf);
						valueOf = s.toString();
						et_area.setSelection(et_area.getText().toString().length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Records the text before every change so it can be restored.
				valueOf = String.valueOf(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Same unsaved-change check as the hardware back key.
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean != null) {
					if (!StringUtils.isNullOrEmpty(et_area.getText().toString())) {
						area = Double.parseDouble(et_area.getText().toString());
					} else {
						area = 0;
					}
					ownername = et_clientname.getText().toString();
					if (is_Same()) {
						finish();
					} else {
						madeBackDialog();
					}
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * Prompts before leaving with unsaved changes. leftClick closes the screen and rightClick only
	 * dismisses the prompt.
	 */
	private void madeBackDialog() {
		dialog = new PromptDialog(mContext, "", "有修改内容未保存，确定离开？", "确定", "取消", new PromptDialog.ButtonClickListener() {
			@Override
			public void rightClick() {
				dialog.dismiss();
			}

			@Override
			public void leftClick(String content) {
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Looks up the views that are not bound by ViewInject. setListener depends on these being set.
	 */
	private void init() {
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		et_clientname = (EditText) findViewById(R.id.et_clientname);
		ll_class = (LinearLayout) findViewById(R.id.ll_class);
		tv_class = (TextView) findViewById(R.id.tv_class);
		tv_hoursename = (TextView) findViewById(R.id.tv_hoursename);
		ll_hoursename = (LinearLayout) findViewById(R.id.ll_hoursename);
		ll_hoursestate = (LinearLayout) findViewById(R.id.ll_hoursestate);
		ll_hourseuse = (LinearLayout) findViewById(R.id.ll_hourseuse);
		tv_hoursestate = (TextView) findViewById(R.id.tv_hoursestate);
		ll_housettype = (LinearLayout) findViewById(R.id.ll_housettype);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_hourseuse = (TextView) findViewById(R.id.tv_hourseuse);
		et_area = (EditText) findViewById(R.id.et_area);
		tv_housettype = (TextView) findViewById(R.id.tv_housettype);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_hometime = (LinearLayout) findViewById(R.id.ll_hometime);

		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_hometime = (TextView) findViewById(R.id.tv_hometime);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked. Any result with data and result code 1 is taken as a
		// chosen estate, and its name and code replace ename and eid.
		if (data != null) {
			if (resultCode == 1) {
				ename = data.getStringExtra("estateName");
				eid = data.getStringExtra("newcode");
				UtilsLog.e("message", eid);
				tv_hoursename.setText(ename);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ll_header_right:
				// An empty name blocks saving. An empty area field sets the area to 0.
				ownername = et_clientname.getText().toString();
				if (StringUtils.isNullOrEmpty(ownername)) {
					Utils.toast(mContext, "姓名不能为空");
					return;
				}
				// An empty field stores 0, which matches an area the server returned as 0.
				if (!StringUtils.isNullOrEmpty(et_area.getText().toString())) {
					area = Double.parseDouble(et_area.getText().toString());
				} else {
					area = 0;
				}
				// saveDate reads the channel types from bean, so saving without loaded details
				// stops here with an error toast.
				if (bean == null) {
					Utils.toast(mContext, "保存失败，请再次尝试");
					return;
				}
				saveDate();
				break;
			case R.id.ll_class:
				// The current label becomes the picker's preselection only if it is one of the
				// offered names; placeholder text passes null instead.
				String u_temp = tv_class.getText().toString();
				if (!list_name_userRank.contains(u_temp)) {
					u_temp = null;
				}
				PickWindow userRank_p =
						new PickWindow(ClientDetailActivity.this, u_temp, (ArrayList<String>) list_name_userRank,
								new PickWindow.PickListener() {
									@Override
									public void confirmClick(String date) {
										tv_class.setText(date);
										name_userRank = date;
										// The picked name is turned back into its ID through the
										// same-index lookup.
										id_userRank =
												getRankId(rankList, list_name_userRank, date);
									}
								});
				userRank_p.showAtLocation(ClientDetailActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.ll_hoursename:
				// Opens the estate search with request code 1000. The chosen estate comes back in
				// onActivityResult.
				Intent intent2 = new Intent();
				intent2.setClass(ClientDetailActivity.this, SearchEstateActivity.class);
				startActivityForResult(intent2, 1000);
				break;
			case R.id.ll_hoursestate:
				String u_houseStatus = tv_hoursestate.getText().toString();
				if (!list_name_houseStatus.contains(u_houseStatus)) {
					u_houseStatus = null;
				}
				PickWindow houseStatus_p =
						new PickWindow(ClientDetailActivity.this, u_houseStatus, (ArrayList<String>) list_name_houseStatus,
								new PickWindow.PickListener() {
									@Override
									public void confirmClick(String date) {
										tv_hoursestate.setText(date);
										name_houseStatus = date;
										id_houseStatus =
												getHousestatusId(housestatusList, list_name_houseStatus, date);
									}
								});
				houseStatus_p.showAtLocation(ClientDetailActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.ll_hourseuse:
				String u_houseUse = tv_hourseuse.getText().toString();
				if (!list_name_houseUse.contains(u_houseUse)) {
					u_houseUse = null;
				}
				PickWindow houseUse_p =
						new PickWindow(ClientDetailActivity.this, u_houseUse, (ArrayList<String>) list_name_houseUse,
								new PickWindow.PickListener() {
									@Override
									public void confirmClick(String date) {
										tv_hourseuse.setText(date);
										name_houseUse = date;
										id_houseUse =
												getHouseuseId(houseuseList, list_name_houseUse, date);
									}
								});
				houseUse_p.showAtLocation(ClientDetailActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.ll_housettype:
				String u_room = tv_housettype.getText().toString();
				if (!list_name_room.contains(u_room)) {
					u_room = null;
				}
				PickWindow room_p =
						new PickWindow(ClientDetailActivity.this, u_room, (ArrayList<String>) list_name_room,
								new PickWindow.PickListener() {
									@Override
									public void confirmClick(String date) {
										tv_housettype.setText(date);
										name_room = date;
										id_room = getRoomId(roomList, list_name_room, date);
									}
								});
				room_p.showAtLocation(ClientDetailActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.ll_hometime:
				String strjf = tv_hometime.getText().toString();
				// The placeholder "请选择" means no date yet, so the picker gets null instead of a
				// preset.
				if (strjf.equals("请选择")) {
					strjf = null;
				}
				PickWindow jf =
						new PickWindow(ClientDetailActivity.this, 2, strjf, new PickWindow.PickListener() {

							@Override
							public void confirmClick(String date) {
								tv_hometime.setText(date);
								HomeDate = date;
							}
						});
				jf.showAtLocation(ClientDetailActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.ll_time:
				String strzx = tv_time.getText().toString();
				// Same placeholder rule as the delivery date.
				if (strzx.equals("请选择")) {
					strzx = null;
				}
				PickWindow zx =
						new PickWindow(ClientDetailActivity.this, 2, strzx, new PickWindow.PickListener() {

							@Override
							public void confirmClick(String date) {
								tv_time.setText(date);
								KaigongDate = date;
							}
						});
				zx.showAtLocation(ClientDetailActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.ll_lovestyle:
				String u_lovestyle = tv_lovestyle.getText().toString();
				if (!list_name_lovestyle.contains(u_lovestyle)) {
					u_lovestyle = null;
				}
				PickWindow lovestyle_p =
						new PickWindow(ClientDetailActivity.this, u_lovestyle, (ArrayList<String>) list_name_lovestyle,
								new PickWindow.PickListener() {
									@Override
									public void confirmClick(String date) {
										tv_lovestyle.setText(date);
										name_lovestyle = date;
										id_lovestyle =
												getLovestyleId(lovestyleList, list_name_lovestyle, date);
									}
								});
				lovestyle_p.showAtLocation(ClientDetailActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.ll_sex:
				String sex_str = tv_sex.getText().toString();
				if (!list_sex.contains(sex_str)) {
					sex_str = null;
				}
				PickWindow sex_popWindow =
						new PickWindow(ClientDetailActivity.this, sex_str, (ArrayList<String>) list_sex,
								new PickWindow.PickListener() {

									@Override
									public void confirmClick(String date) {
										tv_sex.setText(date);
										sex = date;
										id_sex = getSexId(sexList, list_sex, date);
									}
								});
				sex_popWindow.showAtLocation(ClientDetailActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.ll_age:
				String age_str = tv_age.getText().toString();
				if (!list_agestar.contains(age_str)) {
					age_str = null;
				}
				PickWindow age_p =
						new PickWindow(ClientDetailActivity.this, age_str, (ArrayList<String>) list_agestar,
								new PickWindow.PickListener() {
									@Override
									public void confirmClick(String date) {
										tv_age.setText(date);
										agestar = date;
										id_agestar = getAgeId(ageList, list_agestar, date);
									}
								});
				age_p.showAtLocation(ClientDetailActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.ll_preson_number:
				String per_str = tv_preson_number.getText().toString();
				if (!list_personnum.contains(per_str)) {
					per_str = null;
				}
				PickWindow personnum_p =
						new PickWindow(ClientDetailActivity.this, per_str, (ArrayList<String>) list_personnum,
								new PickWindow.PickListener() {
									@Override
									public void confirmClick(String date) {
										tv_preson_number.setText(date);
										personnum = date;
										id_personnum = getFamilyTypeId(familyTypeList, list_personnum, date);
									}
								});
				personnum_p.showAtLocation(ClientDetailActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				break;
			default:
				break;
		}
	}

	@Override
	public void getLabelMessage(List<ToolsDatabaseManager.LabelInfo.Labels> list) {

	}

	// 获取所选级别对应的ID
	private String getRankId(List<SelectItemInfo.UserrankInfo.ItemListInfo> mList, List<String> list, String str) {
		// Expects str to be one of the names in list, as happens when it comes from a picker built
		// from that list. A missing name gives index -1, and mList.get then throws.
		int indexOf = list.indexOf(str);
		return mList.get(indexOf).ID;
	}

	// 获取级别ID对应的名称
	private String getRankName(List<SelectItemInfo.UserrankInfo.ItemListInfo> mList, List<String> list, String id) {
		// Returns "" for an empty ID or an ID not found. For example, with ID list ["1","2","3"]
		// and rank names ["A","B","C"], id "2" is found at index 1 and gives "B", while "9" gives
		// "".
		String str = "";
		if (!StringUtils.isNullOrEmpty(id)) {
			int indexOf = list.indexOf(id);
			if (indexOf >= 0) {
				str = mList.get(indexOf).Name;
			}
		}
		return str;
	}

	// 获取房型对应的ID
	private String getRoomId(List<SelectItemInfo.RoomtypeInfo.ItemListInfo> mList, List<String> list, String str) {
		// Same same-index rule as getRankId, applied to room types.
		int indexOf = list.indexOf(str);
		return mList.get(indexOf).ID;
	}

	// 获取房型ID对应的名称
	private String getRoomName(List<SelectItemInfo.RoomtypeInfo.ItemListInfo> mList, List<String> list, String id) {
		// Same lookup as getRankName: an empty or unknown ID gives "".
		String str = "";
		if (!StringUtils.isNullOrEmpty(id)) {
			int indexOf = list.indexOf(id);
			if (indexOf >= 0) {
				str = mList.get(indexOf).Name;
			}
		}
		return str;
	}

	// 获取用途对应的ID
	private String getHouseuseId(List<SelectItemInfo.HouseuseInfo.ItemListInfo> mList, List<String> list, String str) {
		// Same same-index rule as getRankId, applied to house use.
		int indexOf = list.indexOf(str);
		return mList.get(indexOf).ID;
	}

	// 获取用途ID对应的名称
	private String getHouseuseName(List<SelectItemInfo.HouseuseInfo.ItemListInfo> mList, List<String> list, String id) {
		// Returns "" when the ID is empty or not in the ID list.
		String str = "";
		if (!StringUtils.isNullOrEmpty(id)) {
			int indexOf = list.indexOf(id);
			if (indexOf >= 0) {
				str = mList.get(indexOf).Name;
			}
		}
		return str;
	}

	// 获取人数对应的ID
	private String getFamilyTypeId(List<SelectItemInfo.FamilyTypeInfo.ItemListInfo> mList, List<String> list,
			String str) {
		// Same same-index rule as getRankId, applied to household size.
		int indexOf = list.indexOf(str);
		return mList.get(indexOf).ID;
	}

	// 获取人数ID对应的名称
	private String getFamilyTypeName(List<SelectItemInfo.FamilyTypeInfo.ItemListInfo> mList, List<String> list,
			String id) {
		// Returns "" when the ID is empty or not in the ID list.
		String str = "";
		if (!StringUtils.isNullOrEmpty(id)) {
			int indexOf = list.indexOf(id);
			if (indexOf >= 0) {
				str = mList.get(indexOf).Name;
			}
		}
		return str;
	}

	// 获取年龄对应的ID
	private String getAgeId(List<SelectItemInfo.AgeInfo.ItemListInfo> mList, List<String> list, String str) {
		// Same same-index rule as getRankId, applied to age bands.
		int indexOf = list.indexOf(str);
		return mList.get(indexOf).ID;
	}

	// 获取年龄ID对应的名称
	private String getAgeName(List<SelectItemInfo.AgeInfo.ItemListInfo> mList, List<String> list, String id) {
		// Returns "" when the ID is empty or not in the ID list.
		String str = "";
		if (!StringUtils.isNullOrEmpty(id)) {
			int indexOf = list.indexOf(id);
			if (indexOf >= 0) {
				str = mList.get(indexOf).Name;
			}
		}
		return str;
	}

	// 获取性别对应的ID
	private String getSexId(List<SelectItemInfo.SexInfo.ItemListInfo> mList, List<String> list, String str) {
		// Same same-index rule as getRankId, applied to sex.
		int indexOf = list.indexOf(str);
		return mList.get(indexOf).ID;
	}

	// 获取性别ID对应的名称
	private String getSexName(List<SelectItemInfo.SexInfo.ItemListInfo> mList, List<String> list, String id) {
		// Returns "" when the ID is empty or not in the ID list.
		String str = "";
		if (!StringUtils.isNullOrEmpty(id)) {
			int indexOf = list.indexOf(id);
			if (indexOf >= 0) {
				str = mList.get(indexOf).Name;
			}
		}
		return str;
	}

	// 获取偏好风格对应的ID
	private String getLovestyleId(List<SelectItemInfo.LovestyleInfo.ItemListInfo> mList, List<String> list, String str) {
		// Same same-index rule as getRankId, applied to preferred style.
		int indexOf = list.indexOf(str);
		return mList.get(indexOf).ID;
	}

	// 获取偏好风格ID对应的名称
	private String getLovestyleName(List<SelectItemInfo.LovestyleInfo.ItemListInfo> mList, List<String> list, String id) {
		// Returns "" when the ID is empty or not in the ID list.
		String str = "";
		if (!StringUtils.isNullOrEmpty(id)) {
			int indexOf = list.indexOf(id);
			if (indexOf >= 0) {
				str = mList.get(indexOf).Name;
			}
		}
		return str;
	}

	// 获取装修状况对应的ID
	private String getHousestatusId(List<SelectItemInfo.HousestatusInfo.ItemListInfo> mList, List<String> list,
			String str) {
		// Same same-index rule as getRankId, applied to house status.
		int indexOf = list.indexOf(str);
		return mList.get(indexOf).ID;
	}

	// 获取装修状况ID对应的名称
	private String getHousestatusName(List<SelectItemInfo.HousestatusInfo.ItemListInfo> mList, List<String> list,
			String id) {
		// Returns "" when the ID is empty or not in the ID list.
		String str = "";
		if (!StringUtils.isNullOrEmpty(id)) {
			int indexOf = list.indexOf(id);
			if (indexOf >= 0) {
				str = mList.get(indexOf).Name;
			}
		}
		return str;
	}

	// 记录修改前的值
	private void before_Value() {
		// Only IDs, dates, area, room number, name and phone are captured, because these are all
		// that is_Same compares; the display names are left out.
		before_ownername = ownername;
		before_ownerphone = ownerphone;
		before_eid = eid;
		before_id_houseStatus = id_houseStatus;
		before_id_lovestyle = id_lovestyle;
		before_id_houseUse = id_houseUse;
		before_id_room = id_room;
		before_id_userRank = id_userRank;
		before_id_sex = id_sex;
		before_id_agestar = id_agestar;
		before_id_personnum = id_personnum;
		before_area = area;
		before_roomno = roomno;
		before_KaigongDate = KaigongDate;
		before_HomeDate = HomeDate;
	}

	// 判断前后是否有更改

	private boolean is_Same() {
		// TextUtils.equals treats two nulls as equal, so fields the server left out do not count
		// as changes. Area is compared as a double, so "120" typed over a loaded 120.0 is still
		// the same.
		if (TextUtils.equals(before_id_houseStatus, id_houseStatus) && TextUtils.equals(before_id_houseUse, id_houseUse)
				&& TextUtils.equals(before_id_room, id_room) && TextUtils.equals(before_eid, eid) && TextUtils.equals(before_KaigongDate, KaigongDate)
				&& TextUtils.equals(before_HomeDate, HomeDate) && before_area == area && TextUtils.equals(before_roomno, roomno)
				&& TextUtils.equals(before_id_sex, id_sex) && TextUtils.equals(before_id_personnum, id_personnum)
				&& TextUtils.equals(before_id_agestar, id_agestar)
				&& TextUtils.equals(before_id_userRank, id_userRank) && TextUtils.equals(before_id_lovestyle,
				id_lovestyle) && TextUtils.equals(before_ownername, ownername) && TextUtils.equals(before_ownerphone,
				ownerphone)) {
			return true;
		} else {
			return false;
		}
	}

}
