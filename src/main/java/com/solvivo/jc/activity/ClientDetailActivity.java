/*
 * Shows one client record for an order as an editable form and saves it back through the same HTTP
 * helper. onCreate reads the order and owner ids from the Intent, fills the picker lists from the
 * local tool tables in loadToolData, then requests the record in loadClientDetail. The success
 * callback turns the server codes into display names, fills the views, records a baseline with
 * snapshotOriginalValues and then applies read-only or edit mode. Picker callbacks and the save
 * button update the shared code and name fields. The back key and the header back button compare
 * those fields against the baseline before leaving, and saveClientDetail posts them.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.db.ItemInfo;
import com.solvivo.jc.entity.ClientDetail;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.manager.ToolsDatabaseManager;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.app.doufang.view.ConfirmDialog;
import com.solvivo.jc.widget.DatePickerPopup;
import com.solvivo.jc.widget.UserRankDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Is also the click listener for every form row it registers, through onClick, and receives the
 * rank tag choices from UserRankDialog through onItemsSelected.
 */
public class ClientDetailActivity extends BaseActivity implements
		UserRankDialog.OnItemsSelectedListener {
	@ViewInject(id = R.id.tv_clientphone)
	private TextView phoneText;
	@ViewInject(id = R.id.ll_age)
	private LinearLayout ageLayout;
	@ViewInject(id = R.id.tv_age)
	private TextView ageText;
	@ViewInject(id = R.id.ll_preson_number)
	private LinearLayout personNumLayout;
	@ViewInject(id = R.id.tv_preson_number)
	private TextView personNumText;
	@ViewInject(id = R.id.ll_lovestyle)
	private LinearLayout loveStyleLayout;
	@ViewInject(id = R.id.tv_lovestyle)
	private TextView loveStyleText;
	@ViewInject(id = R.id.iv_jiantou1)
	private ImageView arrowIcon1;
	@ViewInject(id = R.id.iv_jiantou2)
	private ImageView arrowIcon2;
	@ViewInject(id = R.id.iv_jiantou3)
	private ImageView arrowIcon3;
	@ViewInject(id = R.id.iv_jiantou4)
	private ImageView arrowIcon4;
	@ViewInject(id = R.id.iv_jiantou5)
	private ImageView arrowIcon5;
	@ViewInject(id = R.id.iv_jiantou6)
	private ImageView arrowIcon6;
	@ViewInject(id = R.id.iv_jiantou7)
	private ImageView arrowIcon7;
	@ViewInject(id = R.id.iv_jiantou8)
	private ImageView arrowIcon8;
	@ViewInject(id = R.id.iv_jiantou9)
	private ImageView arrowIcon9;
	@ViewInject(id = R.id.iv_jiantou10)
	private ImageView arrowIcon10;
	@ViewInject(id = R.id.iv_jiantou11)
	private ImageView arrowIcon11;
	private LinearLayout sexLayout;
	private TextView estateNameText;
	private TextView houseStateText;
	private TextView sexText;
	private TextView houseUseText;
	private EditText nameEdit;
	private EditText areaEdit;
	private TextView roomTypeText;
	private TextView moveInTimeText;
	private TextView decorationTimeText;
	private TextView rankText;
	private Dialog dialog;
	private ClientDetail clientDetail;
	private UserInfo userInfo;
	private AuthDBManager authDbManager;
	private LinearLayout houseUseLayout;
	private LinearLayout houseStateLayout;
	private LinearLayout roomTypeLayout;
	private LinearLayout decorationTimeLayout;
	private LinearLayout moveInTimeLayout;
	private LinearLayout rankLayout;
	private LinearLayout estateNameLayout;
	/**
	 * Both ids come from the starting Intent and are sent unchanged in the load and save requests.
	 */
	private String ownerSolvivoId;
	private String orderId;
	/**
	 * Each picker field is held as a pair of strings: the code that goes to the server and the
	 * name shown on screen. The code fields start as "" so the equals checks in hasUnsavedChanges
	 * have a non-null receiver before any load.
	 */
	private String houseStatusName = "";
	private String houseStatusCode = "";
	private String houseUseCode = "";
	private String houseUseName = "";
	private String area;
	private String roomCode = "";
	private String roomTypeName = "";
	private String estateId = "";
	private String rankName = "";
	private String userRankCode = "";
	private String loveStyleCode = "";
	private String loveStyleName = "";
	private String labelsString = "";
	private String sexCode = "";
	private String ageCode = "";
	private String personNumCode = "";
	private String sexName = "";
	private String ageName = "";
	private String personNumName = "";
	/**
	 * Display-name lists handed to DatePickerPopup. Index i of each list matches index i of the
	 * ids list with the same prefix below, because loadToolData fills both in one loop.
	 */
	private List<String> houseStatusNames = new ArrayList<String>();
	private List<String> sexNames = new ArrayList<String>();
	private List<String> ageNames = new ArrayList<String>();
	private List<String> personNumNames = new ArrayList<String>();
	private List<String> houseUseNames = new ArrayList<String>();
	private List<String> roomTypeNames = new ArrayList<String>();
	private List<String> rankNames = new ArrayList<String>();
	/**
	 * Id lists kept parallel to the name lists above. mapIdToName searches these by code and
	 * mapNameToId searches the name lists, and both then read the ItemInfo at the same index.
	 */
	private List<String> houseStatusIds = new ArrayList<String>();
	private List<String> sexIds = new ArrayList<String>();
	private List<String> ageIds = new ArrayList<String>();
	private List<String> personNumIds = new ArrayList<String>();
	private List<String> houseUseIds = new ArrayList<String>();
	private List<String> roomTypeIds = new ArrayList<String>();
	private List<String> rankIds = new ArrayList<String>();
	private List<String> loveStyleNames = new ArrayList<String>();
	private List<String> loveStyleIds = new ArrayList<String>();
	private String ownerName = "";
	private String ownerPhone = "";
	private String estateName = "";
	private String planStartBuildDate = "";
	/**
	 * Raw rows from the tool tables. mapIdToName and mapNameToId read the name or id from these at
	 * the index found in the parallel lists.
	 */
	private List<ItemInfo> houseStatusItems;
	private List<ItemInfo> houseUseItems;
	private List<ItemInfo> roomTypeItems;
	/**
	 * Starts as an empty list because loadToolData only appends rank groups that pass its name
	 * filter.
	 */
	private List<ItemInfo> rankItems = new ArrayList<ItemInfo>();
	private List<ItemInfo> loveStyleItems;
	private List<ItemInfo> sexItems;
	private List<ItemInfo> ageItems;
	/**
	 * "1" marks a signed record, which locks several fields in edit mode. It is only overwritten
	 * from the server in the package named in loadClientDetail.
	 */
	private String isSigned = "0";
	/**
	 * Rank groups read from the userrank table, each with a name, an id and its list of tag
	 * options.
	 */
	private List<ToolsDatabaseManager.ToolGroup> userRankGroups;
	private String deliveryTime = "";
	private List<ItemInfo> personNumItems;
	private String roomNo = "";
	private UserRankDialog userRankDialog;
	/**
	 * Tags chosen in the last non-empty UserRankDialog selection. onItemsSelected joins their ids
	 * into labelsString.
	 */
	private List<ToolsDatabaseManager.ToolGroup.ToolOption> selectedTags = new ArrayList<ToolsDatabaseManager.ToolGroup.ToolOption>();
	/**
	 * The tag list passed to UserRankDialog. It is cleared and refilled from one of the four
	 * per-rank lists below each time a rank is picked.
	 */
	private List<ToolsDatabaseManager.ToolGroup.ToolOption> rankTagItems = new ArrayList<ToolsDatabaseManager.ToolGroup.ToolOption>();
	/**
	 * Tag options per rank, copied from the matching group in loadToolData. Ranks without their
	 * own list give UserRankDialog an empty tag list.
	 */
	private List<ToolsDatabaseManager.ToolGroup.ToolOption> vipTags = new ArrayList<ToolsDatabaseManager.ToolGroup.ToolOption>();
	private List<ToolsDatabaseManager.ToolGroup.ToolOption> aTags = new ArrayList<ToolsDatabaseManager.ToolGroup.ToolOption>();
	private List<ToolsDatabaseManager.ToolGroup.ToolOption> bTags = new ArrayList<ToolsDatabaseManager.ToolGroup.ToolOption>();
	private List<ToolsDatabaseManager.ToolGroup.ToolOption> cTags = new ArrayList<ToolsDatabaseManager.ToolGroup.ToolOption>();
	/**
	 * Baseline copied by snapshotOriginalValues after a load. hasUnsavedChanges compares each
	 * field here against its live counterpart.
	 */
	private String origOwnerName = "";
	private String origOwnerPhone = "";
	private String origHouseStatus = "";
	private String origLoveStyle = "";
	private String origHouseUse = "";
	private String origRoom = "";
	private String origUserRank = "";
	private String origEstateId = "";
	private String origRoomNo = "";
	private String origSex = "";
	private String origAge = "";
	private String origPersonNum = "";
	/**
	 * Stored as "0" when the loaded area is empty, matching the "0" that the back and save paths
	 * write into area for an empty field.
	 */
	private String origArea;
	private String origStartDate = "";
	private String origDeliveryTime = "";
	/**
	 * Read from the "onlyview" extra in onCreate. 1 means read-only and any other value means
	 * editable.
	 */
	private int viewMode = 0;
	/**
	 * Set to true only by applyViewMode in edit mode. The signed-record lock in loadClientDetail
	 * depends on it.
	 */
	private boolean canEdit = false;
	private String userRankRaw = "";
	/**
	 * Text of the area field just before the current edit, captured in beforeTextChanged so
	 * onTextChanged can put it back.
	 */
	private String previousText;
	/**
	 * Chosen once in onCreate from the user type. Only the load request uses them; the save
	 * request always names its own version and method.
	 */
	private String apiVersion;
	private String apiMethod;

	/**
	 * The order of the calls matters: findViews must run before bindListeners, which attaches
	 * listeners to those views, and loadToolData fills the lookup lists before the load callback
	 * maps server codes to names.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.clientdetail);
		setTitle("完善客情");
		setLeft1("返回");
		isShouldHideInput(true);
		Analytics.EventTracker.trackPage(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-完善客情");
		orderId = getIntent().getStringExtra("orderId");
		ownerSolvivoId = getIntent().getStringExtra("ownersoufunid");
		// A missing extra gives 1, so the screen opens read-only unless the caller passes another
		// value.
		viewMode = getIntent().getIntExtra("onlyview", 1);
		userInfo = mApp.getInstance().getUserInfo2();
		// A user type of "0" with knowcurrent 0 selects the v3.7 UserDetail call; every other
		// combination selects v4.8 UserDetailNew. loadClientDetail applies the same test to pick
		// OperOrderType.
		if (userInfo.getUsertype().equals("0") && userInfo.knowcurrent == 0) {
			apiVersion = "v3.7";
			apiMethod = "UserDetail";
		} else {
			apiVersion = "v4.8";
			apiMethod = "UserDetailNew";
		}
		// findViews also builds userRankDialog, so the dialog exists before any rank click reaches
		// onClick.
		findViews();
		bindListeners();
		authDbManager = new AuthDBManager(mContext);
		// This runs synchronously, so the lists are full before the load request's callback can
		// use them.
		loadToolData();
		loadClientDetail();
	}

	/**
	 * Runs only after a successful load, so the save button appears once there is a record to
	 * save. canEdit is set here because the signed-record lock in loadClientDetail checks it right
	 * after this call.
	 */
	private void applyViewMode() {
		if (viewMode == 1) {
			setReadOnlyView();
		} else {
			baseLayout.ll_header_right.setVisibility(View.VISIBLE);
			setRight1("保存");
			canEdit = true;
		}
	}

	/**
	 * Hides the save button, disables the two text fields, makes every picker row unclickable and
	 * hides the eleven arrow icons. Rows stay in place, so loaded values remain visible.
	 */
	private void setReadOnlyView() {
		baseLayout.ll_header_right.setVisibility(View.GONE);
		nameEdit.setEnabled(false);
		areaEdit.setEnabled(false);
		estateNameLayout.setClickable(false);
		houseStateLayout.setClickable(false);
		rankLayout.setClickable(false);
		personNumLayout.setClickable(false);
		ageLayout.setClickable(false);
		sexLayout.setClickable(false);
		houseUseLayout.setClickable(false);
		roomTypeLayout.setClickable(false);
		moveInTimeLayout.setClickable(false);
		decorationTimeLayout.setClickable(false);
		loveStyleLayout.setClickable(false);
		arrowIcon1.setVisibility(View.GONE);
		arrowIcon2.setVisibility(View.GONE);
		arrowIcon3.setVisibility(View.GONE);
		arrowIcon4.setVisibility(View.GONE);
		arrowIcon5.setVisibility(View.GONE);
		arrowIcon6.setVisibility(View.GONE);
		arrowIcon7.setVisibility(View.GONE);
		arrowIcon8.setVisibility(View.GONE);
		arrowIcon9.setVisibility(View.GONE);
		arrowIcon10.setVisibility(View.GONE);
		arrowIcon11.setVisibility(View.GONE);
	}

	/**
	 * Loads the client record for orderId and ownerSolvivoId, fills the form, then takes the
	 * baseline that the back-navigation check compares against. A failure shows a retry view that
	 * calls this method again.
	 */
	private void loadClientDetail() {
		HashMap<String, String> map_up = new HashMap<String, String>();
		map_up.put("OrderID", orderId);
		map_up.put("Ownersoufunid", ownerSolvivoId);
		// Uses the same condition as the apiVersion choice in onCreate: "0" goes with the v3.7
		// call, "1" with the v4.8 call.
		if (userInfo.knowcurrent == 0 && "0".equals(userInfo.getUsertype())) {
			map_up.put("OperOrderType", "0");
		} else {
			map_up.put("OperOrderType", "1");
		}
		mHttpApi.request(paramFactory(apiVersion, true, apiMethod,
				map_up, true), new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				loadStart();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The retry listener repeats the whole request, including its onStart loading
				// state.
				loadFailure(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadClientDetail();
					}
				});
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				loadSuccess();
				if (t != null) {
					// issuccess "1" fills the form, "0" logs the error message and closes the
					// screen, and any other value leaves the form empty without a baseline.
					clientDetail = JsonParser.parse(t, ClientDetail.class);
					if (clientDetail != null) {
						if (clientDetail.issuccess.equals("1")) {
							// Uses ownername when it is present and otherwise falls back to
							// ownersoufunname, passing either through StringUtils.truncate with a
							// limit of 12.
							ownerName = !StringUtils
									.isNullOrEmpty(clientDetail.ownername) ? StringUtils
									.truncate(clientDetail.ownername, 12, false)
									: StringUtils.truncate(
											clientDetail.ownersoufunname, 12,
											false);
							ownerPhone = clientDetail.ownerphone;
							estateId = clientDetail.estateid;
							estateName = clientDetail.estatename;
							houseStatusCode = clientDetail.housestatus;
							houseUseCode = clientDetail.houseuse;
							loveStyleCode = clientDetail.preferencestyle;

							area = clientDetail.area;
							roomCode = clientDetail.room;
							// A null or empty room number is stored as "" so the baseline
							// comparison on roomNo has a non-null value.
							if (StringUtils.isNullOrEmpty(clientDetail.roomno)) {
								roomNo = "";
							} else {
								roomNo = clientDetail.roomno;
							}
							sexCode = clientDetail.sex;
							ageCode = clientDetail.agestar;
							personNumCode = clientDetail.personnum;
							// isqianyue is read only when the package is com.solvivo.home; in any
							// other package isSigned stays "0" and signed records remain fully
							// editable.
							if ("com.solvivo.home".equals(getApplicationContext()
									.getPackageName())) {
								isSigned = clientDetail.isqianyue;
							}
							nameEdit.setText(ownerName);
							nameEdit.setSelection(nameEdit.getText().length());
							phoneText.setText(clientDetail.ownerphone);
							// An area of "0" counts as no area: the field is left empty with a
							// hint. The back and save paths then turn that empty field back into
							// "0", which matches origArea.
							if (StringUtils.isNullOrEmpty(area) || "0".equals(area)) {
								areaEdit.setHint("面积暂无");
							} else {
								areaEdit.setText(area);
							}
							if (!StringUtils
									.isNullOrEmpty(clientDetail.planstartbuilddate)) {

								String time = StringUtils
										.formatDate(clientDetail.planstartbuilddate);
								// The date is kept only when StringUtils.compareDate with the
								// 2010-01-01 baseline does not return -1; on -1 the field stays ""
								// and the picker row keeps its placeholder text.
								if (StringUtils.compareDate("2010-01-01", time) == -1) {
									planStartBuildDate = "";
								} else {
									planStartBuildDate = time;
								}
							}
							// Unlike the start date above, this only guards against null, so an
							// empty delivery time still goes through formatDate and the same
							// 2010-01-01 check.
							if (clientDetail.deliverytime != null) {
								String deliveryTimestamp = StringUtils
										.formatDate(clientDetail.deliverytime);
								if (StringUtils.compareDate("2010-01-01",
										deliveryTimestamp) == -1) {
									deliveryTime = "";
								} else {
									deliveryTime = deliveryTimestamp;
								}
							}
							// An empty rank or "-1" defaults the code to "2" without setting
							// userRankRaw. So a record with no rank starts at whatever rank has id
							// "2", and that default also becomes the baseline.
							if (StringUtils.isNullOrEmpty(clientDetail.userrank)
									|| "-1".equals(clientDetail.userrank)) {
								userRankCode = "2";
							} else {
								userRankCode = clientDetail.userrank;
								userRankRaw = clientDetail.userrank;
							}
							// Each code is turned into its display name through the parallel id
							// list. A code that is not in the list gives "", and the guards below
							// then leave that view's existing text alone.
							houseStatusName = mapIdToName(houseStatusItems,
									houseStatusIds, houseStatusCode);
							loveStyleName = mapIdToName(loveStyleItems,
									loveStyleIds, loveStyleCode);
							sexName = mapIdToName(sexItems, sexIds, sexCode);
							ageName = mapIdToName(ageItems, ageIds, ageCode);
							personNumName = mapIdToName(personNumItems,
									personNumIds, personNumCode);
							houseUseName = mapIdToName(houseUseItems,
									houseUseIds, houseUseCode);
							roomTypeName = mapIdToName(roomTypeItems,
									roomTypeIds, roomCode);
							rankName = mapIdToName(rankItems, rankIds,
									userRankCode);
							// Each view is written only when a name was found, so unmatched codes
							// keep the layout's default text. The date pickers in onClick check
							// for that default "请选择" text.
							if (!StringUtils.isNullOrEmpty(loveStyleName))
								loveStyleText.setText(loveStyleName);
							if (!StringUtils.isNullOrEmpty(rankName))
								rankText.setText(rankName);
							if (!StringUtils.isNullOrEmpty(personNumName))
								personNumText.setText(personNumName);
							if (!StringUtils.isNullOrEmpty(ageName))
								ageText.setText(ageName);
							if (!StringUtils.isNullOrEmpty(sexName))
								sexText.setText(sexName);
							if (!StringUtils.isNullOrEmpty(estateName)) {
								estateNameText.setText(estateName);
							}
							if (!StringUtils.isNullOrEmpty(houseStatusName)) {
								houseStateText.setText(houseStatusName);
							}
							if (!StringUtils.isNullOrEmpty(houseUseName)) {
								houseUseText.setText(houseUseName);
							}
							if (!StringUtils.isNullOrEmpty(roomTypeName)) {
								roomTypeText.setText(roomTypeName);
							}
							if (!StringUtils.isNullOrEmpty(planStartBuildDate)) {
								decorationTimeText.setText(planStartBuildDate);
							}
							if (!StringUtils.isNullOrEmpty(deliveryTime)) {
								moveInTimeText.setText(deliveryTime);
							}
							if (!StringUtils.isNullOrEmpty(rankName))
								rankText.setText(rankName);
							// The baseline is taken after every field is filled from the server
							// and before any user edit. Taking it earlier would make the loaded
							// values themselves count as changes.
							snapshotOriginalValues();
							// Must run before the lock below, because the lock checks canEdit,
							// which only applyViewMode sets.
							applyViewMode();
							// On a signed record in edit mode, the name, area, estate, decoration
							// date and rank are locked. House status, use, room type, move-in
							// date, style, sex, age and household size stay editable.
							if ("1".equals(isSigned) && canEdit) {
								nameEdit.setEnabled(false);
								areaEdit.setEnabled(false);
								estateNameLayout.setClickable(false);
								decorationTimeLayout.setClickable(false);
								rankLayout.setClickable(false);
							}
						} else if (clientDetail.issuccess.equals("0")) {
							LogUtils.debug("MainActivity", clientDetail.errormessage);
							finish();
						}
					} else {
						// A response that does not parse still records a baseline. clientDetail
						// stays null here, so the back paths finish at once without comparing.
						snapshotOriginalValues();
					}
				}

			}
		}, Boolean.valueOf(true));
	}

	/**
	 * Sends every form field, including labelsString from the rank tag dialog. The two dates are
	 * added only when set, so a cleared date is left out of the request instead of being sent as
	 * "".
	 */
	private void saveClientDetail() {
		HashMap<String, String> map_up = new HashMap<String, String>();
		map_up.put("OwnerSolvivoID", ownerSolvivoId);
		map_up.put("OwnerName", ownerName);
		map_up.put("OrderID", orderId);
		map_up.put("ownerphone", ownerPhone);
		map_up.put("EstateName", estateName);
		map_up.put("EstateID", estateId);
		map_up.put("HouseStatus", houseStatusCode);
		map_up.put("HouseUse", houseUseCode);
		map_up.put("Area", area);
		map_up.put("Room", roomCode);
		map_up.put("UserRank", userRankCode);
		// Channel types are copied from the loaded clientDetail, so saving depends on a completed
		// load.
		map_up.put("MainChannelType", clientDetail.mainchanneltype + "");
		map_up.put("SubChannelType", clientDetail.subchanneltype + "");
		if (!StringUtils.isNullOrEmpty(deliveryTime)) {
			map_up.put("DeliveryTime", deliveryTime);
		}
		if (!StringUtils.isNullOrEmpty(planStartBuildDate)) {
			map_up.put("PlanStartBuildDate", planStartBuildDate);
		}
		map_up.put("PreferenceStyle", loveStyleCode);
		map_up.put("Sex", sexCode);
		map_up.put("AgeStar", ageCode);
		map_up.put("PersonNum", personNumCode);
		map_up.put("LablesString", labelsString);
		// Always calls v3.7 UpdateUser, whichever load method onCreate chose.
		mHttpApi.request(
				paramFactory("v3.7", true, "UpdateUser", map_up,
						true), new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// The loading dialog is stored in the shared dialog field so the callbacks
						// below and onDestroy can dismiss it.
						if (!ClientDetailActivity.this.isFinishing())
							dialog = ToastUtils2.showLoadingDialog(mContext,
									"正在保存...");
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (dialog != null
								& !ClientDetailActivity.this.isFinishing()) {
							dialog.dismiss();
						}
						ToastUtils2.showToast(ClientDetailActivity.this,
								"保存失败，请再次尝试");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (dialog != null
								& !ClientDetailActivity.this.isFinishing()) {
							dialog.dismiss();
						}
						if (t != null) {
							RequestResult requestResult = JsonParser.parse(t,
									RequestResult.class);
							if (requestResult != null) {
								if (requestResult.issuccess.equals("1")) {
									ToastUtils2.showToast(ClientDetailActivity.this,
											"保存成功");
									// Result code 233 with finish tells the calling screen that
									// the record was saved. A server refusal instead shows the
									// server's errormessage and keeps the form open.
									ClientDetailActivity.this.setResult(233);
									ClientDetailActivity.this.finish();
								} else {
									ToastUtils2.showToast(ClientDetailActivity.this,
											requestResult.errormessage);
								}
							} else {
								ToastUtils2.showToast(ClientDetailActivity.this,
										"保存失败，请再次尝试");
							}
						}
					}
				}, Boolean.valueOf(true));
	}

	/**
	 * dialog may hold either the saving dialog or the unsaved-changes dialog. Dismissing it before
	 * the window goes away keeps Android from reporting a leaked window.
	 */
	@Override
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			this.dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Each tool table is read into its item list, and the name and id lists are filled index by
	 * index. The userrank table is read as groups and filtered instead of as flat items.
	 */
	private void loadToolData() {
		ToolsDatabaseManager toolsDatabaseManager = new ToolsDatabaseManager(
				ClientDetailActivity.this, "housestatus");// 房屋状况
		houseStatusItems = toolsDatabaseManager.getItems();
		for (int i = 0; i < houseStatusItems.size(); i++) {
			houseStatusNames.add(houseStatusItems.get(i).name);
			houseStatusIds.add(houseStatusItems.get(i).id);
		}

		ToolsDatabaseManager toolsDatabaseManager2 = new ToolsDatabaseManager(
				ClientDetailActivity.this, "houseuse");// 用途类型
		houseUseItems = toolsDatabaseManager2.getItems();
		for (int i = 0; i < houseUseItems.size(); i++) {
			houseUseNames.add(houseUseItems.get(i).name);
			houseUseIds.add(houseUseItems.get(i).id);
		}
		ToolsDatabaseManager toolsDatabaseManager3 = new ToolsDatabaseManager(
				ClientDetailActivity.this, "roomtype");// 户型
		roomTypeItems = toolsDatabaseManager3.getItems();
		for (int i = 0; i < roomTypeItems.size(); i++) {
			roomTypeNames.add(roomTypeItems.get(i).name);
			roomTypeIds.add(roomTypeItems.get(i).id);
		}
		ToolsDatabaseManager toolsDatabaseManager4 = new ToolsDatabaseManager(
				ClientDetailActivity.this, "userrank");// 客户等级
		// Each rank group becomes an ItemInfo with the group's name and id, so ranks go through
		// the same mapIdToName and mapNameToId lookups as the other pickers.
		userRankGroups = toolsDatabaseManager4.getGroups();
		for (int i = 0; i < userRankGroups.size(); i++) {
			ItemInfo itemInfo3 = new ItemInfo();
			itemInfo3.name = userRankGroups.get(i).name;
			itemInfo3.id = userRankGroups.get(i).id;
			// Groups named "未评级", "E" or "全部" are never offered in the rank picker. A loaded rank
			// code pointing to one of them finds no name, and rankText keeps its default text.
			if (!"未评级".equals(itemInfo3.name) && !"E".equals(itemInfo3.name)
					&& !"全部".equals(itemInfo3.name)) {
				rankItems.add(itemInfo3);
				if ("VIP".equals(itemInfo3.name)) {
					vipTags.addAll(userRankGroups.get(i).options);
				} else if ("A".equals(itemInfo3.name)) {
					aTags.addAll(userRankGroups.get(i).options);
				} else if ("B".equals(itemInfo3.name)) {
					bTags.addAll(userRankGroups.get(i).options);
				} else if ("C".equals(itemInfo3.name)) {
					cTags.addAll(userRankGroups.get(i).options);
				}
			}

		}
		// Filled after the filter, so rankNames and rankIds line up index by index with rankItems
		// rather than with userRankGroups.
		for (int i = 0; i < rankItems.size(); i++) {
			rankNames.add(rankItems.get(i).name);
			rankIds.add(rankItems.get(i).id);
		}
		ToolsDatabaseManager toolsDatabaseManager5 = new ToolsDatabaseManager(
				mContext, "lovestyle");// 偏好风格
		loveStyleItems = toolsDatabaseManager5.getItems();
		for (int i = 0; i < loveStyleItems.size(); i++) {
			loveStyleNames.add(loveStyleItems.get(i).name);
			loveStyleIds.add(loveStyleItems.get(i).id);
		}
		ToolsDatabaseManager toolsDatabaseManager6 = new ToolsDatabaseManager(
				mContext, "sex");// 性别
		sexItems = toolsDatabaseManager6.getItems();
		for (int i = 0; i < sexItems.size(); i++) {
			sexNames.add(sexItems.get(i).name);
			sexIds.add(sexItems.get(i).id);
		}
		ToolsDatabaseManager toolsDatabaseManager7 = new ToolsDatabaseManager(
				mContext, "age");// 年龄段
		ageItems = toolsDatabaseManager7.getItems();
		for (int i = 0; i < ageItems.size(); i++) {
			ageNames.add(ageItems.get(i).name);
			ageIds.add(ageItems.get(i).id);
		}
		ToolsDatabaseManager toolsDatabaseManager8 = new ToolsDatabaseManager(
				mContext, "familytype");// 常住人口
		personNumItems = toolsDatabaseManager8.getItems();
		for (int i = 0; i < personNumItems.size(); i++) {
			personNumNames.add(personNumItems.get(i).name);
			personNumIds.add(personNumItems.get(i).id);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Copies the form text into area and ownerName before comparing. An empty area becomes "0"
		// here, as with the save button. Unchanged data closes at once; changed data asks for
		// confirmation.
		case KeyEvent.KEYCODE_BACK:
			// Without a loaded record there is no baseline to compare against, so the screen
			// closes directly.
			if (clientDetail != null) {
				if (!StringUtils.isNullOrEmpty(areaEdit.getText().toString())) {
					area = areaEdit.getText().toString();
				} else {
					area = "0";
				}
				ownerName = nameEdit.getText().toString();
				if (hasUnsavedChanges()) {
					finish();
				} else {
					showUnsavedDialog();
				}
			} else {
				finish();
			}
			return true;
		default:
			break;
		}
		// Only the back key is handled here; every other key goes to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The activity itself is the listener for every row and the save header, and onClick tells
	 * them apart by view id. The header back button gets its own listener below.
	 */
	private void bindListeners() {
		personNumLayout.setOnClickListener(this);
		ageLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		nameEdit.setOnClickListener(this);
		houseStateLayout.setOnClickListener(this);
		houseUseLayout.setOnClickListener(this);
		decorationTimeLayout.setOnClickListener(this);
		moveInTimeLayout.setOnClickListener(this);
		rankLayout.setOnClickListener(this);
		estateNameLayout.setOnClickListener(this);
		roomTypeLayout.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(this);
		loveStyleLayout.setOnClickListener(this);
		// Checks each edit of the area with TextUtil.isValidDecimal(text, 3, 3). An empty field is
		// always allowed, since the back and save paths turn it into "0".
		areaEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					boolean p = TextUtil.isValidDecimal(s.toString(), 3, 3);
					if (!p) {
						// reject the edit by restoring the previous text
						areaEdit.setText(previousText);
						previousText = s.toString();
						areaEdit.setSelection(areaEdit.getText().toString()
								.length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs before every change, including the one caused by setText in the rejection
				// branch, so previousText always holds the text as it was just before the latest
				// edit.
				previousText = String.valueOf(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Repeats the back-key logic of onKeyDown so the on-screen back button and the hardware
		// key both ask before discarding changes.
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clientDetail != null) {
					if (!StringUtils.isNullOrEmpty(areaEdit.getText().toString())) {
						area = areaEdit.getText().toString();
					} else {
						area = "0";
					}
					ownerName = nameEdit.getText().toString();
					if (hasUnsavedChanges()) {
						finish();
					} else {
						showUnsavedDialog();
					}
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * The confirmation dialog replaces whatever the shared dialog field held. leftClick closes the
	 * screen without saving and rightClick only closes the dialog, keeping the edits.
	 */
	private void showUnsavedDialog() {
		dialog = new ConfirmDialog(mContext, "", "有修改内容未保存，确定离开？",
				"确定", "取消", new ConfirmDialog.ConfirmDialogListener() {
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
	 * userRankDialog is built with the rankTagItems list itself, and setOptions later passes the
	 * same list, which the rank picker refills before showing the dialog.
	 */
	private void findViews() {
		sexLayout = (LinearLayout) findViewById(R.id.ll_sex);
		nameEdit = (EditText) findViewById(R.id.et_clientname);
		rankLayout = (LinearLayout) findViewById(R.id.ll_class);
		rankText = (TextView) findViewById(R.id.tv_class);
		estateNameText = (TextView) findViewById(R.id.tv_hoursename);
		estateNameLayout = (LinearLayout) findViewById(R.id.ll_hoursename);
		houseStateLayout = (LinearLayout) findViewById(R.id.ll_hoursestate);
		houseUseLayout = (LinearLayout) findViewById(R.id.ll_hourseuse);
		houseStateText = (TextView) findViewById(R.id.tv_hoursestate);
		roomTypeLayout = (LinearLayout) findViewById(R.id.ll_housettype);
		sexText = (TextView) findViewById(R.id.tv_sex);
		houseUseText = (TextView) findViewById(R.id.tv_hourseuse);
		areaEdit = (EditText) findViewById(R.id.et_area);
		roomTypeText = (TextView) findViewById(R.id.tv_housettype);
		decorationTimeLayout = (LinearLayout) findViewById(R.id.ll_time);
		moveInTimeLayout = (LinearLayout) findViewById(R.id.ll_hometime);
		decorationTimeText = (TextView) findViewById(R.id.tv_time);
		moveInTimeText = (TextView) findViewById(R.id.tv_hometime);
		userRankDialog = new UserRankDialog(mContext, rankTagItems,
				ClientDetailActivity.this);
	}

	/**
	 * Only a result with code 1 and data updates the estate; the request code 1000 is not checked.
	 * A cancelled search leaves estateId unchanged, so hasUnsavedChanges sees no change.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The estate search returns the name under "estateName" and the id under "newcode".
		// estateId is what the unsaved-changes check and the save request use.
		if (data != null && resultCode == 1) {
			estateName = data.getStringExtra("estateName");
			estateId = data.getStringExtra("newcode");
			LogUtils.info("message", estateId);
			estateNameText.setText(estateName);
		}
	}

	/**
	 * Each picker row preselects its current text only when that text is one of the list's names;
	 * otherwise it passes null, for example when the row still shows its default text.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_sex:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "性别");
			// Confirming a choice sets the shown text and the name, then maps the name back to its
			// code, which is the value that is saved and compared.
			String sex_str = sexText.getText().toString();
			if (!sexNames.contains(sex_str)) {
				sex_str = null;
			}
			DatePickerPopup sex_popWindow = new DatePickerPopup(this, sex_str,
					(ArrayList<String>) sexNames, new DatePickerPopup.DateSelectListener() {
						@Override
						public void confirmClick(String date) {
							sexText.setText(date);
							sexName = date;
							sexCode = mapNameToId(sexItems, sexNames, date);
						}

					});
			sex_popWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.ll_hoursestate:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "选择房屋状况");
			String houseStatus = houseStateText.getText().toString();
			if (!houseStatusNames.contains(houseStatus)) {
				houseStatus = null;
			}
			DatePickerPopup houseStatus_p = new DatePickerPopup(this,
					houseStatus, (ArrayList<String>) houseStatusNames,
					new DatePickerPopup.DateSelectListener() {
						@Override
						public void confirmClick(String date) {
							houseStateText.setText(date);
							houseStatusName = date;
							houseStatusCode = mapNameToId(houseStatusItems,
									houseStatusNames, date);
						}

					});
			houseStatus_p.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.ll_time:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "选择预计装修时间");
			String strzx = decorationTimeText.getText().toString();
			// Date rows use the "请选择" placeholder instead of a list check, because dates have no
			// fixed list. Mode 2 is passed to DatePickerPopup for both date rows.
			if (strzx.equals("请选择")) {
				strzx = null;
			}
			DatePickerPopup zx = new DatePickerPopup(this,
					2, strzx, new DatePickerPopup.DateSelectListener() {
						@Override
						public void confirmClick(String date) {
							decorationTimeText.setText(date);
							planStartBuildDate = date;
						}
					});
			zx.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

			break;
		case R.id.ll_preson_number:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "常住人口");
			String per_str = personNumText.getText().toString();
			if (!personNumNames.contains(per_str)) {
				per_str = null;
			}
			DatePickerPopup personnum_p = new DatePickerPopup(this, per_str,
					(ArrayList<String>) personNumNames, new DatePickerPopup.DateSelectListener() {
						@Override
						public void confirmClick(String date) {
							personNumText.setText(date);
							personNumName = date;
							personNumCode = mapNameToId(personNumItems,
									personNumNames, date);
						}

					});
			personnum_p.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.ll_header_right:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "保存");
			// The name is read from the field at save time, so any typing since the last back
			// check is included.
			ownerName = nameEdit.getText().toString();
			// Saving is blocked when the name is empty. An empty area field sends "0" rather than
			// "".
			if (StringUtils.isNullOrEmpty(ownerName)) {
				ToastUtils2.showToast(mContext, "姓名不能为空");
				return;
			}
			if (!StringUtils.isNullOrEmpty(areaEdit.getText().toString())) {
				area = areaEdit.getText().toString();
			} else {
				area = "0";
			}
			saveClientDetail();
			break;
		case R.id.et_clientname:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "修改业主姓名");
			break;
		case R.id.ll_class:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "选择客户等级");
			String rank = rankText.getText().toString();
			if (!rankNames.contains(rank)) {
				rank = null;
			}
			DatePickerPopup userRank_p = new DatePickerPopup(this, rank,
					(ArrayList<String>) rankNames, new DatePickerPopup.DateSelectListener() {
						@Override
						public void confirmClick(String date) {
							rankText.setText(date);
							rankName = date;
							userRankCode = mapNameToId(rankItems, rankNames,
									date);
							// Picking a rank replaces the tag list with that rank's options and
							// opens UserRankDialog right away. For example, picking "A" loads
							// aTags, and a rank outside VIP, A, B and C opens the dialog with an
							// empty list.
							rankTagItems.clear();
							if ("VIP".equals(date)) {
								rankTagItems.addAll(vipTags);
							} else if ("A".equals(date)) {
								rankTagItems.addAll(aTags);
							} else if ("B".equals(date)) {
								rankTagItems.addAll(bTags);
							} else if ("C".equals(date)) {
								rankTagItems.addAll(cTags);
							}
							userRankDialog.setOptions(rankTagItems);
							userRankDialog.show();

						}
					});

			userRank_p.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.ll_hoursename:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "输入楼盘");
			// The estate is chosen on another screen, and its answer arrives in onActivityResult.
			Intent intent2 = new Intent();
			intent2.setClass(ClientDetailActivity.this,
					SearchEstateActivity.class);
			startActivityForResult(intent2, 1000);
			break;
		case R.id.ll_hourseuse:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "选择装修用途");
			String houseUse = houseUseText.getText().toString();
			if (!houseUseNames.contains(houseUse)) {
				houseUse = null;
			}
			DatePickerPopup houseUse_p = new DatePickerPopup(this, houseUse,
					(ArrayList<String>) houseUseNames, new DatePickerPopup.DateSelectListener() {
						@Override
						public void confirmClick(String date) {
							houseUseText.setText(date);
							houseUseName = date;
							houseUseCode = mapNameToId(houseUseItems,
									houseUseNames, date);
						}
					});
			houseUse_p.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.ll_housettype:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "选择户型");
			String roomType = roomTypeText.getText().toString();
			if (!roomTypeNames.contains(roomType)) {
				roomType = null;
			}
			DatePickerPopup room_p = new DatePickerPopup(this, roomType,
					(ArrayList<String>) roomTypeNames, new DatePickerPopup.DateSelectListener() {
						@Override
						public void confirmClick(String date) {
							roomTypeText.setText(date);
							roomTypeName = date;
							roomCode = mapNameToId(roomTypeItems, roomTypeNames,
									date);
						}
					});
			room_p.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
					0, 0);
			break;
		case R.id.ll_hometime:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "选择预计交房时间");
			String strjf = moveInTimeText.getText().toString();
			if (strjf.equals("请选择")) {
				strjf = null;
			}
			DatePickerPopup jf = new DatePickerPopup(this,
					2, strjf, new DatePickerPopup.DateSelectListener() {
						@Override
						public void confirmClick(String date) {
							moveInTimeText.setText(date);
							deliveryTime = date;
						}
					});
			jf.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.ll_lovestyle:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "偏好风格");
			String loveStyle = loveStyleText.getText().toString();
			if (!loveStyleNames.contains(loveStyle)) {
				loveStyle = null;
			}
			DatePickerPopup lovestyle_p = new DatePickerPopup(this, loveStyle,
					(ArrayList<String>) loveStyleNames, new DatePickerPopup.DateSelectListener() {
						@Override
						public void confirmClick(String date) {
							loveStyleText.setText(date);
							loveStyleName = date;
							loveStyleCode = mapNameToId(loveStyleItems,
									loveStyleNames, date);
						}
					});
			lovestyle_p.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.ll_age:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "年龄段");
			String age_str = ageText.getText().toString();
			if (!ageNames.contains(age_str)) {
				age_str = null;
			}
			DatePickerPopup age_p = new DatePickerPopup(this, age_str,
					(ArrayList<String>) ageNames, new DatePickerPopup.DateSelectListener() {
						@Override
						public void confirmClick(String date) {
							ageText.setText(date);
							ageName = date;
							ageCode = mapNameToId(ageItems, ageNames, date);
						}

					});
			age_p.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,
					0);
			break;
		}
	}

	/**
	 * Finds the code's position in the id list and returns the ItemInfo name at that position. A
	 * null, empty or unknown code returns "", so the callers' isNullOrEmpty guards skip setting
	 * that view.
	 */
	private String mapIdToName(List<ItemInfo> mList, List<String> list,
			String id) {
		String result = "";
		if (!StringUtils.isNullOrEmpty(id)) {
			int indexOf = list.indexOf(id);
			if (indexOf >= 0) {
				result = mList.get(indexOf).name;
			}
		}
		return result;

	}

	/**
	 * Finds the chosen name in the name list and returns the ItemInfo id at the same index,
	 * relying on the two lists being filled together in loadToolData.
	 */
	private String mapNameToId(List<ItemInfo> mList, List<String> list,
			String value) {
		int indexOf = list.indexOf(value);
		return mList.get(indexOf).id;
	}

	/**
	 * Copies every editable value into its orig field. ownerName is the truncated display name, so
	 * the back paths compare the field text against that truncated value.
	 */
	private void snapshotOriginalValues() {
		origOwnerName = ownerName;
		origOwnerPhone = ownerPhone;
		origEstateId = estateId;
		origHouseStatus = houseStatusCode;
		origLoveStyle = loveStyleCode;
		origHouseUse = houseUseCode;
		origRoom = roomCode;
		origUserRank = userRankCode;
		origSex = sexCode;
		origAge = ageCode;
		origPersonNum = personNumCode;
		// Gives the same result as the back path for an empty area: a server area of "" becomes
		// "0" here, an empty field becomes "0" there, and the two are equal.
		origArea = StringUtils.isNullOrEmpty(area) ? "0" : area;
		origRoomNo = roomNo;
		origStartDate = planStartBuildDate;
		origDeliveryTime = deliveryTime;
	}

	// true when every field still equals the values loaded from the server
	private boolean hasUnsavedChanges() {
		return origHouseStatus.equals(houseStatusCode)
				&& origHouseUse.equals(houseUseCode)
				&& origRoom.equals(roomCode)
				&& origEstateId.equals(estateId)
				&& origStartDate.equals(planStartBuildDate)
				&& origDeliveryTime.equals(deliveryTime)
				&& origArea.equals(area) && origRoomNo.equals(roomNo)
				&& origSex.equals(sexCode)
				&& origPersonNum.equals(personNumCode)
				&& origAge.equals(ageCode)
				&& origUserRank.equals(userRankCode)
				&& origLoveStyle.equals(loveStyleCode)
				&& origOwnerName.equals(ownerName)
				&& origOwnerPhone.equals(ownerPhone);
	}

	/**
	 * Receives the tags confirmed in UserRankDialog. A null or empty list leaves both selectedTags
	 * and labelsString as they were.
	 */
	@Override
	public void onItemsSelected(
			List<ToolsDatabaseManager.ToolGroup.ToolOption> list) {
		if (list != null && list.size() > 0) {
			selectedTags.clear();
			selectedTags.addAll(list);
			// Joins the tag ids with "|" and no trailing separator. For example, ids 3, 7 and 9
			// give "3|7|9", and a single id 5 gives "5".
			StringBuffer sb = new StringBuffer();
			if (selectedTags != null && selectedTags.size() > 0) {
				for (int i = 0; i < selectedTags.size(); i++) {
					sb.append(selectedTags.get(i).id);
					if (i != selectedTags.size() - 1) {
						sb.append("|");
					}
				}
			}
			labelsString = sb.toString();
		}
	}

}
