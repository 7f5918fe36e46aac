/*
 * Shows and edits one client's profile for an order, then sends the changes to the server.
 * onCreate fills parallel name and id lists from the local tool tables and then requests the
 * client record, whose ids are mapped back to display names. Picker popups, the estate search
 * screen and the label popup each write the chosen id and name into the shared fields. The save
 * button, the back key and the header-left button read the two free-text fields into that same
 * state; the back paths compare it with the snapshot taken by saveOriginalValues and either leave
 * or ask to save. The tool lists must be loaded before the record arrives, because the name
 * lookups in the load callback search them.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.jc.entity.ClientDetail;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.manager.ToolsDatabaseManager.ToolGroup;
import com.solvivo.home.manager.ToolsDatabaseManager.ToolGroup.ChildLabel;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.EncodeUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.CustomDialog;
import com.solvivo.jc.widget.DatePickerPopup;
import com.solvivo.jc.widget.DatePickerPopup.DateSelectListener;
import com.solvivo.jc.activity.SearchEstateActivity;
import com.solvivo.home.widget.LabelSelectPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Also acts as the label popup's listener, so the labels picked after a rank change come back
 * through onLabelsSelected.
 */
public class ClientDetailActivity extends BaseActivity implements LabelSelectPopup.LabelSelectListener {
    private LinearLayout llSex;
    private TextView tvEstateName, tvRoomType;
    private LinearLayout llHouseStatus, llHouseUse, llRoomType;
    private TextView tvUserRank, tvHouseUse, tvDecorTime, tvHomeTime;
    private android.widget.LinearLayout llDecorTime, llHomeTime, llUserRank, llEstateName;
    /**
     * Set from the server value on load and from the area field only when saving or leaving; 0
     * means no area, and the field then shows a hint instead of a number.
     */
    private double area;
    /**
     * Current selections as the server expects them. Each picker callback updates a name and its
     * id together, and saveClientDetail sends the ids. labelsString holds the ids of the chosen
     * labels joined with "|".
     */
    private String houseStatusId = "", houseUseId = "", roomTypeId = "", userRankId = "", loveStyleId = "", houseStatusName = "", houseUseName = "",
            roomTypeName = "", loveStyleName = "", userRankName = "", sexId = "", ageStarId = "", personNumId = "", sexName = "", ageName = "", personNumName = "", labelsString = "";
    /**
     * Each names list and its ids list are built in the same loop as their ItemInfo list, so one
     * index refers to the same entry in all three; getIdByName and getNameById depend on that
     * alignment.
     */
    private List<String> houseStatusNames = new ArrayList<String>();
    private List<String> houseUseNames = new ArrayList<String>();
    private List<String> roomTypeNames = new ArrayList<String>();
    private List<String> userRankNames = new ArrayList<String>();
    private List<String> houseUseIds = new ArrayList<String>();
    private List<String> roomTypeIds = new ArrayList<String>();
    private List<String> houseStatusIds = new ArrayList<String>();
    private List<String> userRankIds = new ArrayList<String>();
    // 修改后获取到的性别，年龄，常住人口
    private List<String> sexIds = new ArrayList<String>();
    private List<String> sexNames = new ArrayList<String>();
    private List<String> ageIds = new ArrayList<String>();
    private List<String> ageNames = new ArrayList<String>();
    private List<String> familyTypeIds = new ArrayList<String>();
    private List<String> familyTypeNames = new ArrayList<String>();
    private List<String> loveStyleNames = new ArrayList<String>();
    private List<String> loveStyleIds = new ArrayList<String>();
    private EditText etArea, etClientName;
    private TextView tvHouseStatus, tvSex;
    private String ownerName = "", ownerPhone = "", estateName = "", estateId = "", planStartBuildDate = "", deliveryTime = "", roomNo = "",
            isSigned = "";
    /**
     * Snapshot of the loaded values, filled by saveOriginalValues and compared field by field in
     * isUnchanged. originalUserRankId is separate: it is set only when the server sends a real
     * rank, and the save checks use it to decide whether labels are required.
     */
    private String originalOwnerName = "", originalOwnerPhone = "", originalEstateId = "", originalHouseStatus = "", originalLoveStyle = "",
            originalHouseUse = "", originalRoomType = "", originalUserRank = "", originalSex = "", originalAgeStar = "", originalPersonNum = "",
            originalRoomNo = "", originalPlanStartBuildDate = "", originalDeliveryTime = "", originalUserRankId = "";
    /**
     * The area as loaded, compared with area by isUnchanged.
     */
    private double lastArea;
    /**
     * Area text captured in beforeTextChanged, put back when an edit makes the field invalid.
     */
    private String lastAreaText;
    private String orderId;
    @ViewInject(id = R.id.tv_clientphone)
    private TextView tvClientPhone;
    private ClientDetail clientDetail;
    private Dialog loadingDialog;
    /**
     * Falls back to 0 when the intent has no such extra; it is sent as a string in both the load
     * and the save request.
     */
    private int ownerSolvivoId;
    @ViewInject(id = R.id.ll_age)
    private LinearLayout llAge;
    @ViewInject(id = R.id.tv_age)
    private TextView tvAge;
    
    @ViewInject(id = R.id.ll_preson_number)
    private LinearLayout llPersonNumber;
    @ViewInject(id = R.id.tv_preson_number)
    private TextView tvPersonNumber;
    @ViewInject(id = R.id.ll_lovestyle)
    private LinearLayout llLoveStyle;
    @ViewInject(id = R.id.tv_lovestyle)
    private TextView tvLoveStyle;
    /**
     * Rows read from the tool tables in initToolData; null until that method runs, so it must run
     * before any lookup.
     */
    private List<ItemInfo> houseStatusItems;
    private List<ItemInfo> houseUseItems;
    private List<ItemInfo> roomTypeItems;
    private List<ToolGroup> userRankGroups;
    private List<ItemInfo> loveStyleItems;
    private List<ItemInfo> sexItems;
    private List<ItemInfo> ageItems;
    private List<ItemInfo> familyTypeItems;
    private int pendingCount = 0;
    /**
     * Only the ranks kept by initToolData: unrated, "E" and "全部" are filtered out, so the rank
     * picker never offers them.
     */
    private List<ItemInfo> userRankItems = new ArrayList<ItemInfo>();// 客户等级
    private List<ChildLabel> selectedLabels = new ArrayList<ChildLabel>();// 选择的标签
    /**
     * The same list instance is handed to labelPopup in initViews, and the rank callback refills
     * it before each show.
     */
    private List<ChildLabel> popupLabels = new ArrayList<ChildLabel>();// 弹窗显示的标签
    private List<ChildLabel> vipLabels = new ArrayList<ChildLabel>();// VIP客户的标签
    private List<ChildLabel> aLabels = new ArrayList<ChildLabel>();// A级客户的标签
    private List<ChildLabel> bLabels = new ArrayList<ChildLabel>();// B级客户的标签
    private List<ChildLabel> cLabels = new ArrayList<ChildLabel>();// C级客户的标签
    private AuthDBManager authDBManager;
    private LabelSelectPopup labelPopup;

    /**
     * The order matters. Views must exist before listeners attach to them, authDBManager before
     * the permission check, and the tool lists before loadClientDetail so the response can be
     * turned into names.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.clientdetail);
        setHeaderTitle("完善客情");
        setLeft1("返回");
        setRight1("保存");
        baseLayout.ll_header_right.setVisibility(View.VISIBLE);
        // The order id and client id are the keys for both the UserDetail and the UpdateUser
        // request.
        orderId = getIntent().getStringExtra("orderId");
        ownerSolvivoId = getIntent().getIntExtra("ownersoufunid", 0);
        initViews();
        initListeners();
        authDBManager = new AuthDBManager(mContext);
        initToolData();
        loadClientDetail();
        // In view-only mode the save button is hidden and every input is disabled, so the back
        // paths find no changes and simply finish.
        if (authDBManager.isOnlyView(AuthDBManager.PageAuth.Complete.value()))
        {
            baseLayout.ll_header_right.setVisibility(View.GONE);
            etClientName.setEnabled(false);
            etArea.setEnabled(false);
            llEstateName.setClickable(false);
            llDecorTime.setClickable(false);
            llUserRank.setClickable(false);
            llPersonNumber.setClickable(false);
            llAge.setClickable(false);
            llSex.setClickable(false);
            llHouseStatus.setClickable(false);
            llHouseUse.setClickable(false);
            llRoomType.setClickable(false);
            llHomeTime.setClickable(false);
            llLoveStyle.setClickable(false);
        }else{
            baseLayout.ll_header_right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the client record. Success fills the state fields and views and takes the snapshot.
     * A server "0" closes the screen, and a network failure shows a retry view that calls this
     * method again.
     */
    private void loadClientDetail() {
        Map<String, String> map_up = new HashMap<String, String>();
        map_up.put("OrderID", orderId);
        map_up.put("Ownersoufunid", ownerSolvivoId + "");
        // buildRequestUrl builds the request from the method name and the parameter map; the load
        // overlay is driven by onStart and by the success and failure callbacks.
        httpClient.get(buildRequestUrl("3.7.0", true, "UserDetail", map_up, true), new AjaxCallBack() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                // The load overlay is cleared before parsing, so an unparsable reply still leaves
                // the screen visible.
                loadSuccess();
                if (t != null) {
                    clientDetail = JsonParser.parse((String) t, ClientDetail.class);
                    if (clientDetail != null) {
                        // Only "1" fills the form; "0" logs the error and closes, and any other
                        // value leaves the form empty with no snapshot taken.
                        if (clientDetail.issuccess.equals("1")) {
                            ownerName = clientDetail.ownername;
                            ownerPhone = clientDetail.ownerphone;
                            estateId = clientDetail.estateid;
                            estateName = clientDetail.estatename;
                            houseStatusId = clientDetail.housestatus;
                            houseUseId = clientDetail.houseuse;
                            loveStyleId = clientDetail.preferencestyle;
                            // The server sends the area as text, so a value such as "120" becomes
                            // 120.0 and is later shown as "120.0".
                            area = Double.parseDouble(clientDetail.area);
                            roomTypeId = clientDetail.room;
                            if (StringUtils.isNullOrEmpty(clientDetail.roomno))
                                roomNo = "";
                            else
                                roomNo = clientDetail.roomno;
                            sexId = clientDetail.sex;
                            ageStarId = clientDetail.agestar;
                            personNumId = clientDetail.personnum;
                            isSigned = clientDetail.isqianyue;
                            etClientName.setText(ownerName);
                            etClientName.setSelection(etClientName.getText().length());
                            tvClientPhone.setText(StringUtils.hide(clientDetail.ownerphone, 3, 4));
                            // 0 is treated as no area, so the field stays empty with a hint and an
                            // unedited save sends "0.0".
                            if (area == 0)
                                etArea.setHint("面积暂无");
                            else
                                etArea.setText(area + "");
                            if (!StringUtils.isNullOrEmpty(clientDetail.planstartbuilddate)) {
                                // The date is formatted first; when StringUtils.compareDate
                                // returns -1 for the 2010-01-01 cutoff against it, the date is
                                // cleared so the field keeps its placeholder and no date is sent.
                                String tmp = StringUtils.formatDate(clientDetail.planstartbuilddate);
                                // 判断计划最早的时间
                                if (StringUtils.compareDate("2010-01-01", tmp) == -1) {
                                    planStartBuildDate = "";
                                } else {
                                    planStartBuildDate = tmp;
                                }

                            }
                            if (clientDetail.deliverytime != null) {
                                // Unlike the build date above, this one is tested only for null,
                                // so an empty string is still passed to formatDate.
                                String tmp = StringUtils.formatDate(clientDetail.deliverytime);
                                // 判断计划的最早的时间
                                if (StringUtils.compareDate("2010-01-01", tmp) == -1) {
                                    deliveryTime = "";
                                } else {
                                    deliveryTime = tmp;
                                }

                            }
                            // A missing rank or "-1" becomes "2" and originalUserRankId stays "".
                            // For example, a server rank of "-1" gives userRankId "2"; the save
                            // checks then see "" differ from "2" and refuse to save until labels
                            // are picked. isUnchanged, by contrast, compares against the "2"
                            // snapshotted below.
                            if (StringUtils.isNullOrEmpty(clientDetail.userrank) || "-1".equals(clientDetail.userrank)) {
                                userRankId = "2";
                            }else{
                                userRankId = clientDetail.userrank;
                                originalUserRankId = clientDetail.userrank;
                            }
                            // 修改完善信息回显
                            houseStatusName = getNameById(houseStatusItems, houseStatusIds, houseStatusId);
                            // Each lookup returns "" when the id is empty or not in its list, and
                            // the matching view is then left with its layout text.
                            loveStyleName = getNameById(loveStyleItems, loveStyleIds, loveStyleId);
                            sexName = getNameById(sexItems, sexIds, sexId);
                            ageName = getNameById(ageItems, ageIds, ageStarId);
                            personNumName = getNameById(familyTypeItems, familyTypeIds, personNumId);
                            houseUseName = getNameById(houseUseItems, houseUseIds, houseUseId);
                            roomTypeName = getNameById(roomTypeItems, roomTypeIds, roomTypeId);
                            userRankName = getNameById(userRankItems, userRankIds, userRankId);

                            if (!StringUtils.isNullOrEmpty(loveStyleName)) {
                                tvLoveStyle.setText(loveStyleName);
                            }

                            if (!StringUtils.isNullOrEmpty(userRankName)) {
                                tvUserRank.setText(userRankName);
                            }
                            if (!StringUtils.isNullOrEmpty(personNumName)) {
                                tvPersonNumber.setText(personNumName);
                            }
                            if (!StringUtils.isNullOrEmpty(ageName)) {
                                tvAge.setText(ageName);
                            }

                            if (!StringUtils.isNullOrEmpty(sexName)) {
                                tvSex.setText(sexName);
                            }
                            if (!StringUtils.isNullOrEmpty(estateName)) {
                                tvEstateName.setText(estateName);
                            }
                            if (!StringUtils.isNullOrEmpty(houseStatusName)) {
                                tvHouseStatus.setText(houseStatusName);
                            }
                            if (!StringUtils.isNullOrEmpty(houseUseName)) {
                                tvHouseUse.setText(houseUseName);
                            }
                            if (!StringUtils.isNullOrEmpty(roomTypeName)) {
                                tvRoomType.setText(roomTypeName);
                            }
                            if (!StringUtils.isNullOrEmpty(planStartBuildDate)) {
                                tvDecorTime.setText(planStartBuildDate);
                            }
                            if (!StringUtils.isNullOrEmpty(deliveryTime)) {
                                tvHomeTime.setText(deliveryTime);
                            }
                            if (!StringUtils.isNullOrEmpty(userRankName)) {
                                tvUserRank.setText(userRankName);
                            }

                            // The snapshot is taken after all defaults and date cut-offs, so
                            // isUnchanged compares the user's edits against exactly what is on
                            // screen.
                            saveOriginalValues();
                            // For a signed client the name, area, estate, build date and rank stay
                            // fixed, while the other fields can still be edited.
                            if ("1".equals(isSigned)) {
                                etClientName.setEnabled(false);
                                etArea.setEnabled(false);
                                llEstateName.setClickable(false);
                                llDecorTime.setClickable(false);
                                llUserRank.setClickable(false);
                            }

                        } else if (clientDetail.issuccess.equals("0")) {
                            // The error message goes only to the log; the screen just closes.
                            LogUtils.debug("MainActivity", clientDetail.errormessage);
                            finish();
                        }
                    } else {
                        // With no parsable reply the snapshot holds the initial empty values, and
                        // clientDetail stays null, so the back paths finish without asking.
                        saveOriginalValues();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The retry listener repeats the whole request, including a new onStart and load
                // overlay.
                loadFailure(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadClientDetail();
                    }
                });
            }

            @Override
            public void onStart() {
                super.onStart();
                loadStart();
            }
        }, true);
    }

    /**
     * Sends every field as a string; the two dates are added only when set, and the others go even
     * when empty. Success shows a toast, returns result code 233 to the caller and closes; a
     * server error shows its message and keeps the screen open.
     */
    private void saveClientDetail() {
        Map<String, String> map_up = new HashMap<String, String>();
        map_up.put("OwnerSolvivoID", ownerSolvivoId + "");
        map_up.put("OwnerName", ownerName);
        map_up.put("OrderID", orderId);
        map_up.put("ownerphone", ownerPhone);
        map_up.put("EstateName", estateName);
        map_up.put("EstateID", estateId);
        map_up.put("HouseStatus", houseStatusId);
        map_up.put("HouseUse", houseUseId);
        // Doubles print with a fraction, so 120 is sent as "120.0" and no area as "0.0".
        map_up.put("Area", area + "");
        map_up.put("Room", roomTypeId);
        map_up.put("UserRank", userRankId);
        if (!StringUtils.isNullOrEmpty(deliveryTime)) {
            map_up.put("DeliveryTime", deliveryTime);
        }
        if (!StringUtils.isNullOrEmpty(planStartBuildDate)) {
            map_up.put("PlanStartBuildDate", planStartBuildDate);
        }
        map_up.put("PreferenceStyle", loveStyleId);
        map_up.put("Sex", sexId);
        map_up.put("RoomNo", roomNo);
        map_up.put("AgeStar", ageStarId);
        map_up.put("PersonNum", personNumId);
        // Holds the label ids from the last non-empty label selection, or "" if none was made.
        map_up.put("LablesString", labelsString);
        // onStart shows a progress dialog, and both result callbacks dismiss it.
        httpClient.get(buildRequestUrl("3.7.0", true, "UpdateUser", map_up, true), new AjaxCallBack() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                // The dismiss is skipped once the activity is finishing; onDestroy closes a dialog
                // that is still showing.
                if (loadingDialog != null & !isFinishing()) {
                    loadingDialog.dismiss();
                }
                if (t != null) {
                    RequestResult rr = JsonParser.parse((String) t, RequestResult.class);
                    if (rr != null) {
                        if (rr.issuccess.equals("1")) {
                            ToastUtils.showToast(ClientDetailActivity.this, "保存成功");
                            // 233 is the result code the calling screen receives after a
                            // successful save.
                            setResult(233);
                            finish();
                        } else {
                            ToastUtils.showToast(ClientDetailActivity.this, rr.errormessage);
                        }
                    } else {
                        ToastUtils.showToast(ClientDetailActivity.this, "网络连接异常，请稍后重试！");
                    }

                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (loadingDialog != null & !isFinishing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showToast(ClientDetailActivity.this, "网络连接异常，请稍后重试！");
            }

            @Override
            public void onStart() {
                super.onStart();
                // No dialog is opened while the activity is closing, which leaves loadingDialog as
                // it was.
                if (!isFinishing()) {
                    loadingDialog = ToastUtils.showProgressDialog(mContext, "正在保存...");
                }
            }
        }, true);
    }

    /*
     * 关闭弹出框
     */
    @Override
    protected void onDestroy() {
        // Closes a progress dialog left open by a save, so it does not outlive the activity.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Reads each tool table once and builds the parallel name and id lists the pickers and lookups
     * use. The user-rank table is read as groups, and each group's labels are kept per rank for
     * the label popup.
     */
    private void initToolData() {
        //房屋状态
        ToolsDatabaseManager hsDatabaseManager = new ToolsDatabaseManager(this, "housestatus");
        // Each table is opened by name through its own ToolsDatabaseManager; the loop copies names
        // and ids in row order.
        houseStatusItems = hsDatabaseManager.getItems();
        for (int i = 0; i < houseStatusItems.size(); i++) {
            houseStatusNames.add(houseStatusItems.get(i).name);
            houseStatusIds.add(houseStatusItems.get(i).id);
        }
        //装修用途
        ToolsDatabaseManager hUseDatabaseManager = new ToolsDatabaseManager(this, "houseuse");
        houseUseItems = hUseDatabaseManager.getItems();
        for (int i = 0; i < houseUseItems.size(); i++) {
            houseUseNames.add(houseUseItems.get(i).name);
            houseUseIds.add(houseUseItems.get(i).id);
        }
        //户型
        ToolsDatabaseManager rmDatabaseManager = new ToolsDatabaseManager(this, "roomtype");
        roomTypeItems = rmDatabaseManager.getItems();
        for (int i = 0; i < roomTypeItems.size(); i++) {
            roomTypeNames.add(roomTypeItems.get(i).name);
            roomTypeIds.add(roomTypeItems.get(i).id);
        }
        //用户等级
        ToolsDatabaseManager rkDatabaseManager = new ToolsDatabaseManager(this, "userrank");
        // Groups rather than plain items, because each rank group carries the labels offered after
        // that rank is chosen.
        userRankGroups = rkDatabaseManager.getGroups();
        for (int i = 0; i < userRankGroups.size(); i++) {
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.name = userRankGroups.get(i).name;
            itemInfo.id = userRankGroups.get(i).id;
            // Skipped ranks are neither listed nor given labels, so a server rank with one of
            // these names gets no display name in getNameById.
            if ("未评级".equals(itemInfo.name) || "E".equals(itemInfo.name) || "全部".equals(itemInfo.name)) {
                continue;
            }
            userRankItems.add(itemInfo);
            // Only VIP, A, B and C get label lists; any other kept rank opens an empty label
            // popup.
            if ("VIP".equals(itemInfo.name)) {
                vipLabels.addAll(userRankGroups.get(i).labels);
            } else if ("A".equals(itemInfo.name)) {
                aLabels.addAll(userRankGroups.get(i).labels);
            } else if ("B".equals(itemInfo.name)) {
                bLabels.addAll(userRankGroups.get(i).labels);
            } else if ("C".equals(itemInfo.name)) {
                cLabels.addAll(userRankGroups.get(i).labels);
            }
        }
        // Built after the filtering so that these lists stay aligned with userRankItems rather
        // than with userRankGroups.
        for (int i = 0; i < userRankItems.size(); i++) {
            userRankNames.add(userRankItems.get(i).name);
            userRankIds.add(userRankItems.get(i).id);
        }
        //偏好风格
        ToolsDatabaseManager loveStyleDatabaseManager = new ToolsDatabaseManager(mContext, "lovestyle");
        loveStyleItems = loveStyleDatabaseManager.getItems();
        for (int i = 0; i < loveStyleItems.size(); i++) {
            loveStyleNames.add(loveStyleItems.get(i).name);
            loveStyleIds.add(loveStyleItems.get(i).id);
        }
        //性别
        ToolsDatabaseManager sexDatabaseManager = new ToolsDatabaseManager(mContext, "sex");
        sexItems = sexDatabaseManager.getItems();
        for (int i = 0; i < sexItems.size(); i++) {
            sexNames.add(sexItems.get(i).name);
            sexIds.add(sexItems.get(i).id);
        }
        //年龄
        ToolsDatabaseManager ageDatabaseManager = new ToolsDatabaseManager(mContext, "age");
        ageItems = ageDatabaseManager.getItems();
        for (int i = 0; i < ageItems.size(); i++) {
            ageNames.add(ageItems.get(i).name);
            ageIds.add(ageItems.get(i).id);
        }
        //常住人口
        ToolsDatabaseManager peopleDatabaseManager = new ToolsDatabaseManager(mContext, "familytype");
        familyTypeItems = peopleDatabaseManager.getItems();
        for (int i = 0; i < familyTypeItems.size(); i++) {
            familyTypeNames.add(familyTypeItems.get(i).name);
            familyTypeIds.add(familyTypeItems.get(i).id);
        }
    }

    /**
     * The back key follows the same path as the header-left button: read the free-text fields into
     * state, then leave at once if nothing changed, otherwise ask whether to save.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                 // The area and name fields are read here because, unlike the pickers, they do not
                 // update the state as they change; without this, edits to them would be missed by
                 // isUnchanged.
                 if(clientDetail!=null){
                     if (!StringUtils.isNullOrEmpty(etArea.getText().toString())) {
                         area = Double.parseDouble(etArea.getText().toString());
                     } else {
                         area = 0;
                     }
                     ownerName = etClientName.getText().toString();
                     // For example, with only the area edited from 120 to 130, lastArea 120.0
                     // differs from area 130.0, so the save dialog is shown.
                     if(isUnchanged()){
                         finish();
                     }else{
                         showSaveDialog();
                     }
                 }else{
                     finish();
                 }
                return true;
            default:
                break;
        }
        // The super call runs only for keys other than back, which is fully handled above.
        return super.onKeyDown(keyCode, event);


    }

    /**
     * Every row and the save button share this activity's onClick; the area field gets a watcher
     * and the back button its own handler.
     */
    private void initListeners() {
        llPersonNumber.setOnClickListener(this);
        llAge.setOnClickListener(this);
        llSex.setOnClickListener(this);
        etClientName.setOnClickListener(this);
        llHouseStatus.setOnClickListener(this);
        llHouseUse.setOnClickListener(this);
        llDecorTime.setOnClickListener(this);
        llHomeTime.setOnClickListener(this);
        llUserRank.setOnClickListener(this);
        llEstateName.setOnClickListener(this);
        llRoomType.setOnClickListener(this);
        baseLayout.ll_header_right.setOnClickListener(this);
        llLoveStyle.setOnClickListener(this);
        // Keeps the area field valid while typing: the text before each change is recorded, and an
        // invalid result is replaced by it.
        etArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 输入不合法时恢复为修改前的内容
                if (!StringUtils.isNullOrEmpty(s.toString()) && (!EncodeUtils.isValidNumber(s.toString(), 3, 3))) {
                    // setText fires this watcher again with the restored text, and the cursor is
                    // moved to the end because setText resets it.
                    etArea.setText(lastAreaText);
                    lastAreaText = s.toString();
                    etArea.setSelection(etArea.getText().toString().length());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every change, so it always holds the text that was shown just before
                // the current edit.
                lastAreaText = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same change check as the back key: read the name and area, then finish or ask whether to
        // save.
        baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clientDetail!=null){
                if (!StringUtils.isNullOrEmpty(etArea.getText().toString())) {
                    area = Double.parseDouble(etArea.getText().toString());
                } else {
                    area = 0;
                }
                ownerName = etClientName.getText().toString();
                if(isUnchanged()){
                    finish();
                }else{
                    showSaveDialog();
                }
            }else{
                finish();
            }
            }
        });
    }

    /**
     * "是" repeats the save button's checks (non-empty name, labels required after a rank change)
     * before saving; "否" discards the edits and closes. The caller has already copied the area
     * into area.
     */
    private void showSaveDialog() {
        new CustomDialog.CustomDialogBuilder(this)
                .setTitle("提示")
                .setMessage("是否保存本次修改?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ownerName = etClientName.getText().toString();
                        if (StringUtils.isNullOrEmpty(ownerName)) {
                            ToastUtils.showToast(mContext, "姓名不能为空");
                        } else {
                            // If a check fails only a toast is shown and the screen stays open, so
                            // the user can fix the rank or labels and save again.
                            if (!originalUserRankId.equals(userRankId) && StringUtils.isNullOrEmpty(labelsString)) {
                                ToastUtils.showToast(mContext, "未选择标签，请重新选择客户等级");
                            } else {
                                saveClientDetail();
                            }
                        }
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes without saving; the caller gets no result code.
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    private void initViews() {
        llSex = (LinearLayout) findViewById(R.id.ll_sex);
        etClientName = (EditText) findViewById(R.id.et_clientname);
        llUserRank = (LinearLayout) findViewById(R.id.ll_class);
        tvUserRank = (TextView) findViewById(R.id.tv_class);
        tvEstateName = (TextView) findViewById(R.id.tv_hoursename);
        llEstateName = (LinearLayout) findViewById(R.id.ll_hoursename);
        llHouseStatus = (LinearLayout) findViewById(R.id.ll_hoursestate);
        llHouseUse = (LinearLayout) findViewById(R.id.ll_hourseuse);
        tvHouseStatus = (TextView) findViewById(R.id.tv_hoursestate);
        llRoomType = (LinearLayout) findViewById(R.id.ll_housettype);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvHouseUse = (TextView) findViewById(R.id.tv_hourseuse);
        etArea = (EditText) findViewById(R.id.et_area);
        tvRoomType = (TextView) findViewById(R.id.tv_housettype);
        llDecorTime = (LinearLayout) findViewById(R.id.ll_time);
        llHomeTime = (LinearLayout) findViewById(R.id.ll_hometime);
        tvDecorTime = (TextView) findViewById(R.id.tv_time);
        tvHomeTime = (TextView) findViewById(R.id.tv_hometime);
        // Limits the client name to 20 characters.
        StringUtils.setMaxLength(etClientName, 20);
        // The popup is given popupLabels once; later rank choices refill that list and call
        // setLabels before showing it again.
        labelPopup = new LabelSelectPopup(mContext, popupLabels, this);
    }

    /**
     * Receives the estate picked in SearchEstateActivity. The request code is not checked; only a
     * result code of 1 with data updates the estate name and id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search or a different result code leaves the previous estate in place.
        if (data != null && resultCode == 1) {
            estateName = data.getStringExtra("estateName");
            estateId = data.getStringExtra("newcode");
            LogUtils.info("message", estateId);
            tvEstateName.setText(estateName);
        }

    }

    /**
     * Each picker row opens a popup preselected with the current value and, on confirm, stores the
     * name, resolves its id and updates the view. The save row checks the name and the rank/label
     * rule before saving. Each case also sends an analytics event.
     */
    @Override
    public void onClick(View v) {
        // The base class click handling runs first, then the rows specific to this screen are
        // handled.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_sex:
                Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "性别");
                // Text not in the list, such as the layout placeholder, is replaced by null so the
                // popup opens without a preselection.
                String sex_str = tvSex.getText().toString();
                if (!sexNames.contains(sex_str)) {
                    sex_str = null;
                }
                DatePickerPopup sex_popWindow =
                        new DatePickerPopup(this, sex_str, (ArrayList<String>) sexNames, new DateSelectListener() {
                            public void confirmClick(String date) {
                                tvSex.setText(date);
                                sexName = date;
                                // The confirmed name comes back as date and is resolved to its id
                                // through the aligned lists.
                                sexId = getIdByName(sexItems, sexNames, date);
                            }
                        });
                sex_popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;


            case R.id.ll_hoursestate:
                Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "选择房屋状况");
                String str = tvHouseStatus.getText().toString();
                if (!houseStatusNames.contains(str)) {
                    str = null;
                }
                DatePickerPopup houseStatus_p =
                        new DatePickerPopup(this, str, (ArrayList<String>) houseStatusNames, new DateSelectListener() {

                            public void confirmClick(String date) {
                                tvHouseStatus.setText(date);
                                houseStatusName = date;
                                houseStatusId = getIdByName(houseStatusItems, houseStatusNames, date);
                            }
                        });
                houseStatus_p.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;

            case R.id.ll_time:
                Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "选择预计装修时间");
                // The placeholder "请选择" means no date yet, so the popup gets null instead of that
                // text.
                String decorTimeText = tvDecorTime.getText().toString();
                if (decorTimeText.equals("请选择"))
                    decorTimeText = null;
                // A date picker form of the popup; it stores the confirmed text as the build date,
                // which is sent only when non-empty.
                DatePickerPopup decorTimePopup = new DatePickerPopup(this, 2, decorTimeText, new DateSelectListener() {
                    @Override
                    public void confirmClick(String date) {
                        tvDecorTime.setText(date);
                        planStartBuildDate = date;
                    }
                });
                decorTimePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.ll_preson_number:
                Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "常住人口");
                String per_str = tvPersonNumber.getText().toString();
                if (!familyTypeNames.contains(per_str)) {
                    per_str = null;
                }

                DatePickerPopup personnum_p =
                        new DatePickerPopup(this, per_str, (ArrayList<String>) familyTypeNames, new DateSelectListener() {

                            public void confirmClick(String date) {
                                tvPersonNumber.setText(date);
                                personNumName = date;
                                personNumId = getIdByName(familyTypeItems, familyTypeNames, date);

                            }
                        });
                personnum_p.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.ll_header_right:
                Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "保存");
                // The name is read from the field here because the name field does not update
                // ownerName while typing.
                ownerName = etClientName.getText().toString();
                if (StringUtils.isNullOrEmpty(ownerName)) {
                    ToastUtils.showToast(mContext, "姓名不能为空");
                    return;
                }
                // As in the back handlers, an empty area field sets the area to 0.
                if (!StringUtils.isNullOrEmpty(etArea.getText().toString())) {
                    area = Double.parseDouble(etArea.getText().toString());
                } else {
                    area = 0;
                }
                // 若客户等级发生改变，则判断是否选择了标签
                if (!originalUserRankId.equals(userRankId) && StringUtils.isNullOrEmpty(labelsString)) {
                    // For example, changing the rank from "A" to "VIP" without confirming any
                    // label keeps labelsString "", so the save stops here.
                    ToastUtils.showToast(mContext, "未选择标签，请重新选择客户等级");
                    return;
                }
                saveClientDetail();
                break;
            case R.id.et_clientname:
                Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "修改业主姓名");
                break;

            case R.id.ll_class:
                Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "选择客户等级");
                // Same preselect rule as the other pickers: a name missing from userRankNames
                // becomes null.
                String str2 = tvUserRank.getText().toString();
                if (!userRankNames.contains(str2)) {
                    str2 = null;
                }
                DatePickerPopup userRank_p =
                        new DatePickerPopup(this, str2, (ArrayList<String>) userRankNames, new DateSelectListener() {

                            public void confirmClick(String date) {
                                tvUserRank.setText(date);
                                userRankName = date;
                                // The rank id changes before any label is picked; labelsString
                                // keeps an earlier selection until a new non-empty list arrives in
                                // onLabelsSelected.
                                userRankId = getIdByName(userRankItems, userRankNames, date);
                                // popupLabels is the list the popup was built with, so it is
                                // cleared and refilled in place and then passed to setLabels.
                                popupLabels.clear();
                                //选择完等级后弹出对应等级的标签
                                if ("VIP".equals(date)) {
                                    popupLabels.addAll(vipLabels);
                                } else if ("A".equals(date)) {
                                    popupLabels.addAll(aLabels);
                                } else if ("B".equals(date)) {
                                    popupLabels.addAll(bLabels);
                                } else if ("C".equals(date)) {
                                    popupLabels.addAll(cLabels);
                                }
                                labelPopup.setLabels(popupLabels);// 重新设置弹出界面
                                labelPopup.show();
                            }
                        });
                userRank_p.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.ll_hoursename:
                Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "输入楼盘");
                Intent intent2 = new Intent();
                intent2.setClass(this, SearchEstateActivity.class);
                // The result comes back in onActivityResult, which checks only the result code.
                startActivityForResult(intent2, 1000);
                break;
            case R.id.ll_hourseuse:
                Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "选择装修用途");
                String str1 = tvHouseUse.getText().toString();
                if (!houseUseNames.contains(str1)) {
                    str1 = null;
                }
                DatePickerPopup houseUse_p =
                        new DatePickerPopup(this, str1, (ArrayList<String>) houseUseNames, new DateSelectListener() {

                            public void confirmClick(String date) {
                                tvHouseUse.setText(date);
                                houseUseName = date;
                                houseUseId = getIdByName(houseUseItems, houseUseNames, date);
                            }
                        });
                houseUse_p.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.ll_housettype:
                Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "选择户型");
                String str3 = tvRoomType.getText().toString();
                if (!roomTypeNames.contains(str3)) {
                    str3 = null;
                }
                DatePickerPopup room_p =
                        new DatePickerPopup(this, str3, (ArrayList<String>) roomTypeNames, new DateSelectListener() {

                            public void confirmClick(String date) {
                                tvRoomType.setText(date);
                                roomTypeName = date;
                                roomTypeId = getIdByName(roomTypeItems, roomTypeNames, date);
                            }
                        });
                room_p.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.ll_hometime:
                Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "选择预计交房时间");

                String homeTimeText = tvHomeTime.getText().toString();
                if (homeTimeText.equals("请选择"))
                    homeTimeText = null;
                DatePickerPopup homeTimePopup = new DatePickerPopup(this, 2, homeTimeText, new DateSelectListener() {

                    @Override
                    public void confirmClick(String date) {
                        tvHomeTime.setText(date);
                        deliveryTime = date;

                    }
                });
                homeTimePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

                break;
            case R.id.ll_lovestyle:
                // 偏好风格
                Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "偏好风格");
                String str5 = tvLoveStyle.getText().toString();
                if (!loveStyleNames.contains(str5)) {
                    str5 = null;
                }
                DatePickerPopup lovestyle_p =
                        new DatePickerPopup(this, str5, (ArrayList<String>) loveStyleNames, new DateSelectListener() {

                            public void confirmClick(String date) {
                                tvLoveStyle.setText(date);
                                loveStyleName = date;// 偏好风格名称
                                loveStyleId = getIdByName(loveStyleItems, loveStyleNames, date);
                            }
                        });
                lovestyle_p.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.ll_age:
                Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "年龄段");
                String age_str = tvAge.getText().toString();
                if (!ageNames.contains(age_str)) {
                    age_str = null;
                }
                DatePickerPopup age_p = new DatePickerPopup(this, age_str, (ArrayList<String>) ageNames, new DateSelectListener() {

                    @Override
                    public void confirmClick(String date) {
                        tvAge.setText(date);
                        ageName = date;
                        ageStarId = getIdByName(ageItems, ageNames, date);

                    }
                });
                age_p.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            default:
                break;
        }
    }

    /*
     * 根据名字获取id
     */
    private String getIdByName(List<ItemInfo> items, List<String> names, String name) {
        // The name must be in names: indexOf returns -1 otherwise and items.get(-1) throws. The
        // callers pass names taken from the same list the popup was given.
        String id = "";
        int index = names.indexOf(name);
        id = items.get(index).id;
        return id;
    }
    
    /*
     * 根据id获取名字
     */
    private String getNameById(List<ItemInfo> items, List<String> ids, String id) {
        // Unlike getIdByName, an empty or unknown id gives "" instead of throwing. For example, id
        // "3" at index 2 of ids returns items.get(2).name.
        String name = "";
        if (!StringUtils.isNullOrEmpty(id)) {
            int index = ids.indexOf(id);
            if (index >= 0) {
                name = items.get(index).name;
            }
        }
        return name;
    }

    // 记录页面初始值
    private void saveOriginalValues() {
        // Called once per successful load, or after an unreadable reply; every later comparison in
        // isUnchanged uses these values.
        originalOwnerName = ownerName;
        originalOwnerPhone = ownerPhone;
        originalEstateId = estateId;
        originalHouseStatus = houseStatusId;
        originalLoveStyle = loveStyleId;
        originalHouseUse = houseUseId;
        originalRoomType = roomTypeId;
        originalUserRank = userRankId;
        originalSex = sexId;
        originalAgeStar = ageStarId;
        originalPersonNum = personNumId;
        lastArea = area;
        originalRoomNo = roomNo;
        originalPlanStartBuildDate = planStartBuildDate;
        originalDeliveryTime = deliveryTime;
    }

    /*
     * 页面值与初始值是否相同
     */
    private boolean isUnchanged() {
        // Compares every edited id, both dates, the area, the room number, the name and the phone
        // with the snapshot; labels and the original rank id are not part of it. Any single
        // difference sends the back paths to showSaveDialog.
        if (originalHouseStatus.equals(houseStatusId) && originalHouseUse.equals(houseUseId) && originalRoomType.equals(roomTypeId) && originalEstateId.equals(estateId)
                && originalPlanStartBuildDate.equals(planStartBuildDate) && originalDeliveryTime.equals(deliveryTime) && lastArea == area && originalRoomNo.equals(roomNo)
                && originalSex.equals(sexId) && originalPersonNum.equals(personNumId) && originalAgeStar.equals(ageStarId) && originalUserRank.equals(userRankId)
                && originalLoveStyle.equals(loveStyleId) && originalOwnerName.equals(ownerName) && originalOwnerPhone.equals(ownerPhone)) {// 如果都结果是一样的
            return true;
        }
        return false;
    }

    /**
     * Turns the confirmed labels into the "|"-joined id string sent as LablesString, and replaces
     * the previous selection.
     */
    @Override
    public void onLabelsSelected(List<ChildLabel> list) {
        // A null or empty list changes nothing, so an earlier label string survives a dismissed
        // popup.
        if (list != null && list.size() > 0) {
            selectedLabels.clear();
            selectedLabels.addAll(list);
            // For example, labels with ids 12, 15 and 7 give "12|15|7"; no separator follows the
            // last id.
            StringBuffer sb = new StringBuffer();
            if (selectedLabels != null && selectedLabels.size() > 0) {
                for (int i = 0; i < selectedLabels.size(); i++) {
                    sb.append(selectedLabels.get(i).id);
                    if (i != selectedLabels.size() - 1) {
                        sb.append("|");// 以“|”作为分割符
                    }
                }
            }
            // This non-empty string is what lets the save checks pass after a rank change.
            labelsString = sb.toString();

        }
    }
}
