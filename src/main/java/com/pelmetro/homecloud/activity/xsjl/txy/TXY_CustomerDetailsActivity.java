/*
 * Shows one sales lead's detail screen. On every resume GetCustomerDetailsAsy fetches the customer
 * record over HTTP, and setVoluation fills the header, the interest profile, a merged follow-up
 * timeline and the call log. A radio group switches between the follow-up list (ZAdapter) and the
 * call-record list (YAdapter), and the shared flag field keeps that choice across reloads. All
 * call-record rows play recordings through one Player held by the activity, tracked by playPos and
 * playHolder. The title's right button toggles a full-screen popup whose entries open web editors
 * at the URLs saved from the last load, and the bottom bar places a masked outbound call or opens
 * the add-follow-up screen. showDialog, showResultDialog and CompletePhoneSignAsy form a
 * phone-completion check that can end by reloading the details.
 */
package com.pelmetro.homecloud.activity.xsjl.txy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmetro.homecloud.MainActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.BaseWebActivity;
import com.pelmetro.homecloud.adapter.BaseListAdapter;
import com.pelmetro.homecloud.entity.CustomerCompletePhone;
import com.pelmetro.homecloud.entity.TXY_CallLogListInfo;
import com.pelmetro.homecloud.entity.TXY_CustomerDetailsResult;
import com.pelmetro.homecloud.entity.TXY_CustomerPictureInfo;
import com.pelmetro.homecloud.entity.TXY_FollowListInfo;
import com.pelmetro.homecloud.entity.TXY_OutCallInfo;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.Player;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.TXY_OutCallUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.CompletePhoneDialog;
import com.pelmetro.homecloud.view.CompletePhoneResultDialog;
import com.pelmetro.homecloud.view.ErrorLayout;
import com.pelmetro.homecloud.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * mApp, mContext, errorLayout, the error-view helpers and startActivityForAnima are used here
 * without being declared, so they come from the MainActivity superclass chain; onClick calls super
 * first so the superclass's own click handling still runs.
 */
public class TXY_CustomerDetailsActivity extends MainActivity {

    /**
     * Base host passed to HttpApi.HttpGet by both the detail request and the phone-completion
     * request.
     */
    private String DOMAINURL = UtilsLog.HTTP_HOST_XF;

    private RelativeLayout rl_cd_title,rl_cd_title_left,rl_cd_title_right;
    private LinearLayout ll_title_pop;
    private ScrollView sv_body;
    private LinearLayout ll_cd_portrait,ll_cd_portrait_concern_region,ll_cd_portrait_concern_loupan,ll_cd_portrait_concern_huxing,ll_cd_portrait_concern_area,ll_cd_portrait_concern_total,ll_cd_portrait_concern_time;
    private LinearLayout ll_cd_bottom_call;
    private RelativeLayout rl_content;

    private RadioGroup radio_group_genjin;
    private RadioButton btn_genjin,btn_record;
    private TextView tv_cd_callstate,tv_genjin_state,tv_nodata,tv_cd_user_phone,tv_cd_user_source,tv_cd_portrait_concern_region,tv_cd_portrait_concern_loupan,
            tv_cd_portrait_concern_huxing,tv_cd_portrait_concern_area,tv_cd_portrait_concern_total,tv_cd_portrait_concern_time,tv_cd_bottom_addgenjin;
    private MyListView lv_genjin,lv_record;

    /**
     * Progress dialog shared by both AsyncTasks. GetCustomerDetailsAsy creates one only when this
     * is null and nulls it after dismissing, and onDestroy dismisses any that is still showing.
     */
    private Dialog mProcessDialog;
    /**
     * Request parameters read once in initData; userid and passportid both hold the logged-in
     * user's passport ID, and customerid and customerPassportID come from the launching intent.
     */
    private String newcode,customerid,userid,passportid,passportphone,city,customerPassportID;
    /**
     * Filled by setVoluation. genjin and record hold the two tab counts as text, the two URLs feed
     * the popup's edit entries, and customerPhone holds the number used both for outbound calls
     * and for the completion check.
     */
    private String genjin,record,mBasicWapUrl,mIntWapUrl,customerPhone,customerState,isShowRealPhone;
    private TXY_CustomerPictureInfo mCusPicture;
    private List<TXY_FollowListInfo> mFollowList = new ArrayList<>();
    private List<TXY_CallLogListInfo> mCallLogList = new ArrayList<>();
    /**
     * statusbarHeight stays -1 until getStatusBarHeight finds the platform dimension and is the
     * popup's y offset on API 24 and later; titleHeight is measured once in initPopView.
     */
    private int statusbarHeight = -1,titleHeight = 0;
    /**
     * flag is 0 for the follow-up tab and 1 for the call-record tab; setVoluation reads it to
     * restore the visible list after a reload. isRightOrError is 0 for a mismatch or failed submit
     * and 1 for a match, and it picks the branch and icon of showResultDialog.
     */
    private int flag = 0,isRightOrError = 0;
    /**
     * Both adapters are rebuilt on every successful load, so these references always point at the
     * adapters of the latest response.
     */
    private YAdapter yAapter;
    private ZAdapter zAdapter;

    /**
     * player, playPos and playHolder are shared by every call-record row, so a single row is
     * tracked as playing; playPos -1 means no row is playing.
     */
    private Player player;// 录音播放
    private int playPos = -1; // 当前播放
    private YAdapter.ViewHolder playHolder;// 当前viewholder

    /**
     * setImmersionView must come first because initView looks up views in that layout, and
     * initView must precede registerListener because the listeners attach to those views. No data
     * loads here; onResume does that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmersionView(R.layout.txy_activity_cd_main);
        initData();
        initView();
        registerListener();
    }

    /**
     * Fetching on every resume means that returning from the add-follow-up screen or a web editor
     * shows fresh data without any result callback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new GetCustomerDetailsAsy().execute();
    }

    /**
     * Only the two IDs come from the intent; everything else is the logged-in user's info, with
     * NewCode read through the SolviVoApplication singleton and the rest through mApp.
     */
    private void initData() {
        customerid = getIntent().getStringExtra("CustomerID");
        newcode = SolviVoApplication.getSelf().getUserInfo().NewCode;
        userid = mApp.getUserInfo().getPassportID();
        passportid = mApp.getUserInfo().getPassportID();
        passportphone = mApp.getUserInfo().getPassportPhone();
        city = mApp.getUserInfo().BCity;
        customerPassportID = getIntent().getStringExtra("CustomerPassportID");
    }

    private void initView() {
        sv_body = (ScrollView) findViewById(R.id.sv_body);

        rl_cd_title = (RelativeLayout) findViewById(R.id.rl_cd_title);
        rl_cd_title_left = (RelativeLayout) findViewById(R.id.rl_cd_title_left);
        rl_cd_title_right = (RelativeLayout) findViewById(R.id.rl_cd_title_right);
        ll_title_pop = (LinearLayout) findViewById(R.id.ll_title_pop);

        tv_cd_callstate = (TextView) findViewById(R.id.tv_cd_callstate);
        tv_cd_user_phone = (TextView) findViewById(R.id.tv_cd_user_phone);
        tv_cd_user_source = (TextView) findViewById(R.id.tv_cd_user_source);

        ll_cd_portrait = (LinearLayout) findViewById(R.id.ll_cd_portrait);
        tv_cd_portrait_concern_region = (TextView) findViewById(R.id.tv_cd_portrait_concern_region);
        tv_cd_portrait_concern_loupan = (TextView) findViewById(R.id.tv_cd_portrait_concern_loupan);
        tv_cd_portrait_concern_huxing = (TextView) findViewById(R.id.tv_cd_portrait_concern_huxing);
        tv_cd_portrait_concern_area = (TextView) findViewById(R.id.tv_cd_portrait_concern_area);
        tv_cd_portrait_concern_total = (TextView) findViewById(R.id.tv_cd_portrait_concern_total);
        tv_cd_portrait_concern_time = (TextView) findViewById(R.id.tv_cd_portrait_concern_time);

        ll_cd_portrait_concern_region = (LinearLayout) findViewById(R.id.ll_cd_portrait_concern_region);
        ll_cd_portrait_concern_loupan = (LinearLayout) findViewById(R.id.ll_cd_portrait_concern_loupan);
        ll_cd_portrait_concern_huxing = (LinearLayout) findViewById(R.id.ll_cd_portrait_concern_huxing);
        ll_cd_portrait_concern_area = (LinearLayout) findViewById(R.id.ll_cd_portrait_concern_area);
        ll_cd_portrait_concern_total = (LinearLayout) findViewById(R.id.ll_cd_portrait_concern_total);
        ll_cd_portrait_concern_time = (LinearLayout) findViewById(R.id.ll_cd_portrait_concern_time);

        radio_group_genjin = (RadioGroup) findViewById(R.id.radio_group_genjin);
        btn_genjin = (RadioButton) findViewById(R.id.btn_genjin);
        btn_record = (RadioButton) findViewById(R.id.btn_record);
        tv_genjin_state = (TextView) findViewById(R.id.tv_genjin_state);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);

        lv_genjin = (MyListView) findViewById(R.id.lv_genjin);
        lv_record = (MyListView) findViewById(R.id.lv_record);

        // Starting state is the follow-up tab, matching flag's initial value of 0.
        lv_genjin.setVisibility(View.VISIBLE);
        lv_record.setVisibility(View.GONE);
        tv_nodata.setVisibility(View.GONE);

        ll_cd_bottom_call = (LinearLayout) findViewById(R.id.ll_cd_bottom_call);
        tv_cd_bottom_addgenjin = (TextView) findViewById(R.id.tv_cd_bottom_addgenjin);

        //ErrorLayout
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        // The error view is built over rl_content and stored in the inherited errorLayout field,
        // which the superclass's error-visibility helpers called from GetCustomerDetailsAsy work
        // with.
        errorLayout = new ErrorLayout(this, rl_content, -1);

        // Text is cleared before the first response arrives. initPopView must run after
        // rl_cd_title is found, because it measures that view.
        setAllNull();
        //初始化弹出menu
        initPopView();

    }

    /**
     * The activity itself handles the clicks and onClick dispatches by view id; setVoluation
     * attaches the radio listener again on each load.
     */
    private void registerListener() {
        rl_cd_title_left.setOnClickListener(this);
        rl_cd_title_right.setOnClickListener(this);
        radio_group_genjin.setOnCheckedChangeListener(onChangeListener);
        ll_cd_bottom_call.setOnClickListener(this);
        tv_cd_bottom_addgenjin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_cd_title_left:
                finish();
                break;
            case R.id.rl_cd_title_right:
                showTopRight();
                break;
            case R.id.ll_cd_bottom_call:
                // Without a phone number only a toast appears and no outbound-call request is
                // sent.
                if (StringUtils.isNullOrEmpty(customerPhone)) {
                    Utils.toast(mContext, "该客户没有电话");
                    return;
                }
                //外呼
                TXY_OutCallUtils.getOutCallUtils().OutCall(customerPhone, passportphone, city, null, null, null, null, "6", null, new TXY_OutCallUtils.ResultCallback() {

                    @Override
                    public void onError(String message) {
                        Utils.toast(mContext, message);
                    }

                    @Override
                    public void onResponse(final TXY_OutCallInfo outCallInfo) {
                        // A non-empty virtual number means the call was set up. The toast adds a
                        // five-minute validity note and the dialer opens pre-filled with that
                        // number, because ACTION_DIAL does not place the call itself. Otherwise
                        // only the server message is shown.
                        if (!StringUtils.isNullOrEmpty(outCallInfo.CustomerVirtualPhone)) {
                            Utils.toast(mContext, outCallInfo.ResultMsg + "，有效期5分钟");
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + outCallInfo.CustomerVirtualPhone));
                            mContext.startActivity(intent);
                        } else {
                            Utils.toast(mContext, outCallInfo.ResultMsg);
                        }
                    }

                });
                break;
            case R.id.tv_cd_bottom_addgenjin:
                // Only the customer ID is passed; the new follow-up shows up through onResume's
                // reload when the user comes back.
                Intent addFollowIntent = new Intent(this, TXY_AddFollowUpActivity.class);
                addFollowIntent.putExtra("CustomerID", customerid);
                startActivityForAnima(addFollowIntent);
                break;
        }
    }

    /**
     * Switches the two tabs and records the choice in flag. The record branch calls yAapter, so it
     * depends on setVoluation having built the adapters from a completed load.
     */
    RadioGroup.OnCheckedChangeListener onChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.btn_genjin:
                    flag = 0;
                    btn_genjin.setChecked(true);
                    lv_genjin.setVisibility(View.VISIBLE);
                    lv_record.setVisibility(View.GONE);
                    tv_nodata.setVisibility(View.GONE);
                    // Leaving the record tab stops any playback and resets playPos, so the next
                    // play tap starts a new Player.
                    if (player != null) {
                        player.stop();
                    }
                    playPos = -1;
                    break;
                case R.id.btn_record:
                    flag = 1;
                    btn_record.setChecked(true);
                    // Rebinds the adapter to the current mCallLogList, which a newer response may
                    // have replaced in setVoluation.
                    yAapter.yUpDates(mCallLogList);
                    yAapter.notifyDataSetChanged();
                    // An empty call log shows the no-data text in place of both lists.
                    if (mCallLogList != null && mCallLogList.size() > 0) {
                        lv_genjin.setVisibility(View.GONE);
                        lv_record.setVisibility(View.VISIBLE);
                        tv_nodata.setVisibility(View.GONE);
                    } else {
                        lv_genjin.setVisibility(View.GONE);
                        lv_record.setVisibility(View.GONE);
                        tv_nodata.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

    };

    /**
     * 给缺失的文案赋值
     *
     * @param result
     * @return void
     */
    private void setVoluation(TXY_CustomerDetailsResult result) {
        // Renders a successful detail response and is called only from GetCustomerDetailsAsy when
        // the result code is "1". Both adapters and both lists are rebuilt here, so the screen
        // reflects this response alone.
        sv_body.setVisibility(View.VISIBLE);
        //**************************头部信息**************************
        //通话状态
        if (!StringUtils.isNullOrEmpty(result.getCallStatus())) {
            tv_cd_callstate.setVisibility(View.VISIBLE);
            tv_cd_callstate.setText(result.getCallStatus());
            // The call-success status text gets the teal style; any other non-empty status gets
            // the orange one.
            if ("通话成功".equals(result.getCallStatus())) {
                tv_cd_callstate.setBackgroundResource(R.drawable.blue3_corner_bg);
                tv_cd_callstate.setTextColor(Color.parseColor("#5FC8C9"));
            } else {
                tv_cd_callstate.setBackgroundResource(R.drawable.yellow_corner_bg);
                tv_cd_callstate.setTextColor(Color.parseColor("#F5886E"));
            }
        } else {
            tv_cd_callstate.setVisibility(View.GONE);
        }
        setContent(tv_cd_user_phone, result.getCustomerPhone(), "");
        // FllowType values 1, 2 and 3 map to the visited, subscribed and signed labels with the
        // teal style. Any other value is treated like an empty one: the label is hidden and
        // customerState is set to empty.
        if (!StringUtils.isNullOrEmpty(result.getFllowType())) {
            tv_genjin_state.setVisibility(View.VISIBLE);
            if ("1".equals(result.getFllowType())) {
                customerState = "已到访";
                tv_genjin_state.setBackgroundResource(R.drawable.blue3_corner_bg);
                tv_genjin_state.setTextColor(Color.parseColor("#5FC8C9"));
            } else if ("2".equals(result.getFllowType())) {
                customerState = "已认购";
                tv_genjin_state.setBackgroundResource(R.drawable.blue3_corner_bg);
                tv_genjin_state.setTextColor(Color.parseColor("#5FC8C9"));
            } else if ("3".equals(result.getFllowType())) {
                customerState = "已签约";
                tv_genjin_state.setBackgroundResource(R.drawable.blue3_corner_bg);
                tv_genjin_state.setTextColor(Color.parseColor("#5FC8C9"));
            } else {
                customerState = "";
                tv_genjin_state.setVisibility(View.GONE);
            }
            tv_genjin_state.setText(customerState);
        } else {
            customerState = "";
            tv_genjin_state.setVisibility(View.GONE);
        }
        // The value from getInitCustomerPhone, not the displayed getCustomerPhone value, is kept
        // for calling and for the completion check in showDialog.
        customerPhone = result.getInitCustomerPhone();
        setContent(tv_cd_user_source, result.getCustomerSourceStr(), "");
        //**************************编辑信息**************************
        mBasicWapUrl = result.getBasicInfoEditWapUrl();
        mIntWapUrl = result.getIntentEditWapUrl();
        //**************************客户画像**************************
        mCusPicture = result.getCustomerPicture();
        if (!StringUtils.isNullOrEmpty(mCusPicture.getConcernedDistricts())) {
            ll_cd_portrait_concern_region.setVisibility(View.VISIBLE);
            setContent(tv_cd_portrait_concern_region, mCusPicture.getConcernedDistricts(), "");
        } else {
            ll_cd_portrait_concern_region.setVisibility(View.GONE);
        }
        if (!StringUtils.isNullOrEmpty(mCusPicture.getConcernedProjects())) {
            ll_cd_portrait_concern_loupan.setVisibility(View.VISIBLE);
            setContent(tv_cd_portrait_concern_loupan, mCusPicture.getConcernedProjects(), "");
        } else {
            ll_cd_portrait_concern_loupan.setVisibility(View.GONE);
        }
        if (!StringUtils.isNullOrEmpty(mCusPicture.getConcernedStyles())) {
            ll_cd_portrait_concern_huxing.setVisibility(View.VISIBLE);
            setContent(tv_cd_portrait_concern_huxing, mCusPicture.getConcernedStyles(), "");
        } else {
            ll_cd_portrait_concern_huxing.setVisibility(View.GONE);
        }
        if (!StringUtils.isNullOrEmpty(mCusPicture.getConcernedArea())) {
            ll_cd_portrait_concern_area.setVisibility(View.VISIBLE);
            setContent(tv_cd_portrait_concern_area, mCusPicture.getConcernedArea(), "");
        } else {
            ll_cd_portrait_concern_area.setVisibility(View.GONE);
        }
        if (!StringUtils.isNullOrEmpty(mCusPicture.getConcernedTotalPrices())) {
            ll_cd_portrait_concern_total.setVisibility(View.VISIBLE);
            setContent(tv_cd_portrait_concern_total, mCusPicture.getConcernedTotalPrices(), "");
        } else {
            ll_cd_portrait_concern_total.setVisibility(View.GONE);
        }
        if (!StringUtils.isNullOrEmpty(mCusPicture.getProposedCallTime())) {
            ll_cd_portrait_concern_time.setVisibility(View.VISIBLE);
            setContent(tv_cd_portrait_concern_time, mCusPicture.getProposedCallTime(), "");
        } else {
            ll_cd_portrait_concern_time.setVisibility(View.GONE);
        }
        // The whole portrait block is hidden only when all six fields are empty.
        if (StringUtils.isNullOrEmpty(mCusPicture.getConcernedDistricts()) &&
                StringUtils.isNullOrEmpty(mCusPicture.getConcernedProjects()) &&
                StringUtils.isNullOrEmpty(mCusPicture.getConcernedStyles()) &&
                StringUtils.isNullOrEmpty(mCusPicture.getConcernedArea()) &&
                StringUtils.isNullOrEmpty(mCusPicture.getProposedCallTime()) &&
                StringUtils.isNullOrEmpty(mCusPicture.getConcernedTotalPrices())) {
            ll_cd_portrait.setVisibility(View.GONE);
        } else {
            ll_cd_portrait.setVisibility(View.VISIBLE);
        }

        //**************************跟进信息**************************
        if (mFollowList != null) mFollowList.clear();
        // The timeline starts with a generated lead-created entry stamped with the customer's
        // creation time. An optional binding entry follows, then one entry for each server
        // follow-up.
        TXY_FollowListInfo fInfo1 = new TXY_FollowListInfo();
        fInfo1.setInsertTime(result.getCustomerCreateTime());
        fInfo1.setFollowContent("线索生成");
        mFollowList.add(fInfo1);
        // The binding entry is added only when the saler ID is non-empty and parses to a positive
        // integer; for example "0" adds nothing.
        if (!StringUtils.isNullOrEmpty(result.getBindSalerUserID()) && Integer.valueOf(result.getBindSalerUserID()) > 0) {
            TXY_FollowListInfo fInfo2 = new TXY_FollowListInfo();
            fInfo2.setInsertTime(result.getBindSalerTime());
            fInfo2.setFollowContent("客户【" + result.getCustomerName() + "】绑定置业顾问【" + result.getBindSalerUserName() + "】");
            mFollowList.add(fInfo2);
        }
        // Reset for each follow-up, so one with no recognised type shows no state label.
        String genjinState = "";
        if (result.getFollowList() != null && result.getFollowList().size() > 0) {
            for (int i = 0; i < result.getFollowList().size(); i++) {
                TXY_FollowListInfo fInfo = new TXY_FollowListInfo();
                fInfo.setInsertTime(result.getFollowList().get(i).getInsertTime());
                genjinState = "";
                if ("1".equals(result.getFollowList().get(i).getFllowType())) {
                    genjinState = "【已到访】";
                } else if ("2".equals(result.getFollowList().get(i).getFllowType())) {
                    genjinState = "【已认购】";
                } else if ("3".equals(result.getFollowList().get(i).getFllowType())) {
                    genjinState = "【已签约】";
                }
                // Entry text is the role, the bracketed real name and a fixed suffix, a newline,
                // the state tag if any, then the content. For example, a type "2" follow-up puts
                // 【已认购】 directly before its content.
                fInfo.setFollowContent(result.getFollowList().get(i).getUserRole() + "【" + result.getFollowList().get(i).getUserRealName() + "】添加跟进：\n" + genjinState + result.getFollowList().get(i).getFollowContent());
                mFollowList.add(fInfo);
            }
        }
        //倒序排序
        Collections.reverse(mFollowList);
        // After the reversal the server's last follow-up sits at index 0 and the lead-created
        // entry is last. The count includes the generated entries: a lead, a binding and three
        // follow-ups give "5".
        genjin = mFollowList.size() + "";

        //**************************通话记录**************************
        if (mCallLogList != null) mCallLogList.clear();
        // The response's list replaces the field rather than being copied in; record stays "0"
        // when the server sends no calls.
        if (result.getCallLogList() != null && result.getCallLogList().size() > 0) {
            mCallLogList = result.getCallLogList();
            record = mCallLogList.size() + "";
        } else {
            record = "0";
        }
        // The tabs appear only when at least one call exists; otherwise only the follow-up list
        // can be reached, and the tab labels keep whatever text they had.
        if (mCallLogList != null && mCallLogList.size() > 0) {
            radio_group_genjin.setVisibility(View.VISIBLE);
            radio_group_genjin.setOnCheckedChangeListener(onChangeListener);
            btn_genjin.setText("跟进记录（" + genjin + "）");
            btn_record.setText("通话记录（" + record + "）");
        } else {
            radio_group_genjin.setVisibility(View.GONE);
        }
        // flag restores whichever tab was chosen before this reload.
        if (flag == 0) {
            lv_genjin.setVisibility(View.VISIBLE);
            lv_record.setVisibility(View.GONE);
        } else {
            lv_genjin.setVisibility(View.GONE);
            lv_record.setVisibility(View.VISIBLE);
        }
        tv_nodata.setVisibility(View.GONE);
        // New adapters are built on each load and bound directly to the lists built above.
        zAdapter = new ZAdapter(mContext, mFollowList);
        lv_genjin.setAdapter(zAdapter);
        yAapter = new YAdapter(mContext, mCallLogList);
        lv_record.setAdapter(yAapter);
    }

    /**
     * 控制文字赋值
     *
     * @param textView
     * @param result
     * @return void
     */
    private void setContent(TextView textView, String result, String text) {
        // A non-empty value is shown trimmed; a null or empty one shows the fallback text, and
        // every caller here passes an empty fallback.
        if (!StringUtils.isNullOrEmpty(result)) textView.setText(result.trim());
        else textView.setText(text);
    }

    /**
     * 控件赋空值
     *
     * @return void
     */
    private void setAllNull() {
        // Clears the header and portrait texts so nothing from the layout shows before the first
        // response.
        tv_cd_callstate.setText("");
        tv_cd_user_phone.setText("");
        tv_cd_user_source.setText("");
        tv_cd_portrait_concern_region.setText("");
        tv_cd_portrait_concern_loupan.setText("");
        tv_cd_portrait_concern_huxing.setText("");
        tv_cd_portrait_concern_area.setText("");
        tv_cd_portrait_concern_total.setText("");
        tv_cd_portrait_concern_time.setText("");
    }

    /**
     * popupWindow
     */
    private PopupWindow mPopView_right;
    /**
     * popMainEntrance is inflated once and reused by every PopupWindow that showTopRight creates;
     * widthPixels and popwidth place the menu card.
     */
    private View popMainEntrance;
    private int widthPixels;
    private LinearLayout ll_main_pop, ll_user_edit, ll_purchase_edit;
    private int popwidth;

    /**
     * Sizes and positions the menu card inside the popup layout and wires its two edit entries. It
     * needs rl_cd_title from initView because it measures it.
     */
    private void initPopView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        //pop布局
        getStatusBarHeight();
        popMainEntrance = LayoutInflater.from(this).inflate(R.layout.txy_pop_cb_change_entrance, null);
        ll_main_pop = (LinearLayout) popMainEntrance.findViewById(R.id.ll_main_pop);
        ll_user_edit = (LinearLayout) popMainEntrance.findViewById(R.id.ll_user_edit);
        ll_purchase_edit = (LinearLayout) popMainEntrance.findViewById(R.id.ll_purchase_edit);
        popMainEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopRight();
            }
        });
        //计算title高度
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // A size of 0 with UNSPECIFIED lets both views report their natural size before any layout
        // pass; titleHeight and popwidth come from this measurement.
        rl_cd_title.measure(w, h);
        ll_main_pop.measure(w, h);
        titleHeight = rl_cd_title.getMeasuredHeight();
        popwidth = ll_main_pop.getMeasuredWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_main_pop.getLayoutParams();
        // Right-aligns the card 5dp from the screen edge and places it 14dp above the title's
        // bottom. For example, a width of 1080px at density 3 with popwidth 300 gives a left
        // margin of 1080 - 15 - 300 = 765, and a 144px title gives a top margin of 144 - 42 = 102.
        layoutParams.setMargins(widthPixels - dip2px(this, 5)
                        - popwidth,
                titleHeight - dip2px(this, 14), 0, 0);
        ll_main_pop.setLayoutParams(layoutParams);
        // An empty listener still makes the title clickable, so the title consumes taps on it.
        rl_cd_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //基本编辑信息
        ll_user_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the basic-info editor at the URL from the last load, then calls
                // showTopRight to close the menu; coming back triggers onResume's reload.
                Intent intent = new Intent(TXY_CustomerDetailsActivity.this, BaseWebActivity.class);
                intent.putExtra("title", "基本信息编辑");
                intent.putExtra("url", mBasicWapUrl);
                startActivityForAnima(intent);
                showTopRight();
            }
        });
        //求购编辑信息
        ll_purchase_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the basic-info entry, but for the purchase-intent editor URL.
                Intent purchaseIntent = new Intent(TXY_CustomerDetailsActivity.this, BaseWebActivity.class);
                purchaseIntent.putExtra("title", "购房信息编辑");
                purchaseIntent.putExtra("url", mIntWapUrl);
                startActivityForAnima(purchaseIntent);
                showTopRight();
            }
        });
    }

    /**
     * Toggles the menu. When no window is stored, or the stored one is not showing, it builds a
     * new full-screen focusable PopupWindow over popMainEntrance and shows it. A showing window is
     * dismissed and the field nulled, so the next call builds a fresh one. Only a window built
     * while the field is null is outside-touchable; one rebuilt from a stored, non-showing window
     * is not.
     */
    public void showTopRight() {
        if (mPopView_right == null) {
            mPopView_right = new PopupWindow(popMainEntrance, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            mPopView_right.setBackgroundDrawable(new ColorDrawable(0x0000));
            mPopView_right.setOutsideTouchable(true);
            mPopView_right.getBackground().setAlpha(200);
            // Below API 24 the window drops down from ll_title_pop. From API 24 on it is centered
            // with statusbarHeight as the y offset, which stays -1 if no status-bar dimension was
            // found.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                mPopView_right.showAsDropDown(ll_title_pop, 0, 0);
            } else {
                mPopView_right.showAtLocation(ll_title_pop, Gravity.CENTER, 0,
                        statusbarHeight);
            }
            mPopView_right.update();
        } else {
            if (mPopView_right.isShowing()) {
                mPopView_right.dismiss();
                mPopView_right = null;
            } else {
                mPopView_right = null;
                mPopView_right = new PopupWindow(popMainEntrance, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                mPopView_right.setBackgroundDrawable(new ColorDrawable(0x0000));
                mPopView_right.setOutsideTouchable(false);
                mPopView_right.getBackground().setAlpha(200);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    mPopView_right.showAsDropDown(ll_title_pop, 0, 0);
                } else {
                    mPopView_right.showAtLocation(ll_title_pop, Gravity.CENTER, 0,
                            statusbarHeight);
                }
                mPopView_right.update();
            }
        }
    }

    /**
     * 获取手机的状态栏高度
     */
    private void getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0
        // when that name does not exist, which leaves statusbarHeight at -1.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusbarHeight = getResources().getDimensionPixelSize(resourceId);
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; for example
        // 5dp at density 2.75 is 13.75 + 0.5 = 14.25, which gives 14.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog that is still showing so it does not outlive the activity's
        // window.
        super.onDestroy();
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.dismiss();
            mProcessDialog = null;
        }
    }

    @Override
    protected void onStop() {
        // Stops playback when the screen goes out of view and resets playPos, so a later tap
        // creates a new Player.
        super.onStop();
        if (player != null) player.stop();
        playPos = -1;
    }

    /**
     * Asks for the middle four digits of customerPhone while showing its first three and last four
     * characters; for example 13812345678 shows 138 and 5678. It expects at least 11 characters
     * when the phone is non-empty.
     */
    private void showDialog() {
        String phoneBefore = "";
        String phoneAfter = "";
        if (!StringUtils.isNullOrEmpty(customerPhone)) {
            phoneBefore = customerPhone.substring(0, 3);
            phoneAfter = customerPhone.substring(7, 11);
        }
        final CompletePhoneDialog.Builder builder = new CompletePhoneDialog.Builder(mContext);
        builder.setPhoneBefore(phoneBefore)
                .setPhoneAfter(phoneAfter)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty input, or input that is not exactly four characters long, only
                        // produces a toast and leaves the dialog open; the check counts
                        // characters, not digits.
                        String updateContent = builder.get_editconte();
                        if (StringUtils.isNullOrEmpty(updateContent)) {
                            Utils.toast(mContext, "请输入手机号中间四位");
                        } else {
                            if (updateContent.length() != 4) {
                                Utils.toast(mContext, "请输入四位数字");
                            } else {
                                // The rebuilt number must equal customerPhone exactly. A match
                                // submits CompletePhoneSignAsy; a mismatch sets isRightOrError to
                                // 0 and shows the failure dialog without any request.
                                String completePhone = builder.getPhoneBefore() + updateContent + builder.getPhoneAfter();
                                if (completePhone.equals(customerPhone)) {
                                    new CompletePhoneSignAsy().execute();
                                } else {
                                    isRightOrError = 0;
                                    showResultDialog();
                                }
                                dialog.dismiss();
                            }
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Branches on isRightOrError, which also selects the icon. With 0 the user can close the
     * dialog or reopen showDialog to try again; with 1 the confirm button reloads the details.
     */
    private void showResultDialog() {
        CompletePhoneResultDialog.Builder builder = new CompletePhoneResultDialog.Builder(mContext);
        if (isRightOrError == 0) {
            builder.setMessage("手机号匹配不正确")
                    .setIcon(isRightOrError)
                    .setPositiveButton("下次补全", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton("重新补全", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showDialog();
                    dialog.dismiss();
                }
            }).show();
        } else {
            builder.setMessage("手机号匹配成功")
                    .setIcon(isRightOrError)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new GetCustomerDetailsAsy().execute();
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Submits the completed phone for this customer and the logged-in seller. The string "true" in
     * result counts as success and anything else as failure; a null response only shows a toast
     * and opens no result dialog.
     */
    class CompletePhoneSignAsy extends AsyncTask<String, Void, CustomerCompletePhone> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProcessDialog = Utils.showProcessDialog(mContext, "正在提交数据，请稍后...");
        }

        @Override
        protected CustomerCompletePhone doInBackground(String... strings) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("customerpassportid", customerid);
            map.put("sellerpassportid", mApp.getUserInfo().getPassportID());
            return HttpApi.HttpGet(DOMAINURL, "xft/check/UpMyCustomer", false, map, CustomerCompletePhone.class);
        }

        @Override
        protected void onPostExecute(CustomerCompletePhone result) {
            super.onPostExecute(result);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
            if (result != null) {
                if ("true".equals(result.result)) {
                    isRightOrError = 1;
                } else {
                    isRightOrError = 0;
                }
                showResultDialog();
            } else {
                Utils.toast(mContext, "网络异常，请稍后重试!");
            }
        }

    }

    /**
     * 获取用户详情页
     */
    class GetCustomerDetailsAsy extends AsyncTask<String, Void, TXY_CustomerDetailsResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new progress dialog is created only when none is referenced. Any error view is
            // hidden before each load, so a retry starts from a clean screen.
            if (mProcessDialog == null) {
                mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍后...");
            }
            //设置错误页面消失
            getAllErrorGone();
        }

        @Override
        protected TXY_CustomerDetailsResult doInBackground(String... strings) {
            // Every parameter comes from initData; this runs on the background thread, and the
            // parsed result goes to onPostExecute on the UI thread.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("CustomerID", customerid);
            map.put("NewCode", newcode);
            map.put("UserID", userid);
            map.put("PassPortID", passportid);
            map.put("CustomerPassportID", customerPassportID);
            return HttpApi.HttpGet(DOMAINURL, "nhe/api/Customer/CustomerDetail", false, map, TXY_CustomerDetailsResult.class);
        }

        @Override
        protected void onPostExecute(TXY_CustomerDetailsResult result) {
            super.onPostExecute(result);
            // Nulling the field after dismissal lets the next reload's onPreExecute show a fresh
            // dialog.
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }
            if (result != null) {
                // Only result code "1" renders data. An empty or different code shows the
                // data-error view, while a null response means the request failed and shows a
                // toast plus the network-error view.
                if (!StringUtils.isNullOrEmpty(result.getResult())) {
                    if ("1".equals(result.getResult())) {
                        setVoluation(result);
                    } else {
                        //数据错误
                        getDataErrorVisible();
                    }
                } else {
                    //数据错误
                    getDataErrorVisible();
                }
            } else {
                Utils.toast(mContext, "网络连接异常，请稍后重试！");
                //网络异常
                getNetErrorVisible();
            }
        }

    }

    /**
     * Adapter for the call-record list. Its rows drive the activity's shared player, playPos and
     * playHolder rather than keeping playback state per row.
     */
    private class YAdapter extends BaseListAdapter {

        private List<TXY_CallLogListInfo> mCalList = new ArrayList<>();

        /**
         * The list is kept by reference with an unchecked cast; yUpDates swaps the reference and
         * notifies the list view.
         */
        public YAdapter(Context context, List<?> values) {
            super(context, values);
            this.mCalList = (List<TXY_CallLogListInfo>) values;
        }

        public void yUpDates(List<?> values) {
            this.mCalList = (List<TXY_CallLogListInfo>) values;
            notifyDataSetChanged();
        }

        /**
         * Reuses a recycled row through its ViewHolder tag. Each text is either set or reset to
         * empty, so a recycled row never shows another call's values.
         */
        @Override
        protected View getItemView(View convertView, final int position) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.txy_activity_cd_record, null);
                holder.tv_record_name = (TextView) convertView.findViewById(R.id.tv_record_name);
                holder.tv_record_time = (TextView) convertView.findViewById(R.id.tv_record_time);
                holder.tv_record_result = (TextView) convertView.findViewById(R.id.tv_record_result);
                holder.tv_record_date = (TextView) convertView
                        .findViewById(R.id.tv_record_date);
                holder.iv_record_player = (ImageView) convertView
                        .findViewById(R.id.iv_record_player);
                holder.music_progress=(SeekBar) convertView.findViewById(R.id.music_progress);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            final TXY_CallLogListInfo info = mCalList.get(position);
            if (!StringUtils.isNullOrEmpty(info.getCallType())) {
                holder.tv_record_name.setText(info.getCallType());
            } else {
                holder.tv_record_name.setText("");
            }
            if (!StringUtils.isNullOrEmpty(info.getCallLen())) {
                holder.tv_record_time.setText(info.getCallLen() + "s");
            } else {
                holder.tv_record_time.setText("");
            }
            if (!StringUtils.isNullOrEmpty(info.getCallResultStr())) {
                holder.tv_record_result.setText("结果：" + info.getCallResultStr());
            } else {
                holder.tv_record_result.setText("");
            }
            if (!StringUtils.isNullOrEmpty(info.getCallStartTime())) {
                holder.tv_record_date.setText(info.getCallStartTime());
            } else {
                holder.tv_record_date.setText("");
            }
            // Each bind resets the icon to play, so a recycled view does not keep another row's
            // pause icon.
            holder.iv_record_player.setImageResource(R.drawable.mxf_cd_player);
            final ViewHolder finalHolder = holder;
            holder.iv_record_player.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows without a recording URL ignore taps. With nothing playing, the tap
                    // starts this row. Tapping the playing row pauses it and clears playPos.
                    // Tapping any other row pauses the current player, restores that row's icon
                    // and starts a new Player for this one.
                    if (!StringUtils.isNullOrEmpty(info.getCallRecord())) {
                        if (playPos < 0) {
                            playPos = position;
                            playHolder = finalHolder;
                            // The local rowPlayer keeps the background thread on this Player even
                            // if a later tap replaces the field. playUrl runs on a new thread so
                            // loading the recording does not block the UI thread.
                            final Player rowPlayer = player = new Player(finalHolder.music_progress,playHolder.iv_record_player);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    rowPlayer.playUrl(info.getCallRecord());
                                }
                            }).start();
                            finalHolder.iv_record_player.setImageResource(R.drawable.mxf_cd_pause);
                        } else if (playPos == position) {
                            // The player is paused rather than stopped, and playPos becomes -1, so
                            // the next tap on any row builds a new Player.
                            player.pause();
                            finalHolder.iv_record_player.setImageResource(R.drawable.mxf_cd_player);
                            playPos = -1;
                        } else {
                            player.pause();
                            playHolder.iv_record_player.setImageResource(R.drawable.mxf_cd_player);
                            playPos = position;
                            playHolder = finalHolder;
                            final Player rowPlayer = player = new Player(finalHolder.music_progress,playHolder.iv_record_player);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    rowPlayer.playUrl(info.getCallRecord());
                                }
                            }).start();
                            finalHolder.iv_record_player.setImageResource(R.drawable.mxf_cd_pause);
                        }
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            private ImageView iv_record_player; //播放
            private SeekBar music_progress;//播放拖动条
            private TextView tv_record_name, tv_record_time, // 类型，时长
                    tv_record_date, tv_record_result;// 日期，结果
        }
    }

    /**
     * Adapter for the follow-up timeline, bound to mFollowList after setVoluation has reversed it.
     */
    private class ZAdapter extends BaseListAdapter {

        private List<TXY_FollowListInfo> mFolList = new ArrayList<>();

        public ZAdapter(Context context, List<?> values) {
            super(context, values);
            this.mFolList = (List<TXY_FollowListInfo>) values;
        }

        public void zUpDates(List<?> values) {
            this.mFolList = (List<TXY_FollowListInfo>) values;
            notifyDataSetChanged();
        }

        @Override
        protected View getItemView(View convertView, int position) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.txy_activity_cd_genjin, null);
                holder.rl_picture_location_1 = (RelativeLayout) convertView
                        .findViewById(R.id.rl_picture_location_1);
                holder.rl_picture_location_2 = (RelativeLayout) convertView
                        .findViewById(R.id.rl_picture_location_2);
                holder.rl_picture_location_3 = (RelativeLayout) convertView
                        .findViewById(R.id.rl_picture_location_3);
                holder.tv_cd_genjin = (TextView) convertView.findViewById(R.id.tv_cd_genjin);
                holder.tv_cd_genjin_time = (TextView) convertView
                        .findViewById(R.id.tv_cd_genjin_time);
                holder.view = convertView.findViewById(R.id.view);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            TXY_FollowListInfo info = mFolList.get(position);
            // Row 0 shows the first marker layout and every later row shows the third; the second
            // marker is hidden in both branches.
            if (position == 0) {
                holder.rl_picture_location_1.setVisibility(View.VISIBLE);
                holder.rl_picture_location_2.setVisibility(View.GONE);
                holder.rl_picture_location_3.setVisibility(View.GONE);
            } else {
                holder.rl_picture_location_1.setVisibility(View.GONE);
                holder.rl_picture_location_2.setVisibility(View.GONE);
                holder.rl_picture_location_3.setVisibility(View.VISIBLE);
            }
            // Hides the divider after the last item and shows it on every other item.
            if (position == mFolList.size() - 1) {
                holder.view.setVisibility(View.GONE);
            } else {
                holder.view.setVisibility(View.VISIBLE);
            }
            // Texts are reset to empty when absent, so recycled rows do not keep earlier entries'
            // content or time.
            if (!StringUtils.isNullOrEmpty(info.getFollowContent())) {
                holder.tv_cd_genjin.setText(info.getFollowContent());
            } else {
                holder.tv_cd_genjin.setText("");
            }
            if (!StringUtils.isNullOrEmpty(info.getInsertTime())) {
                holder.tv_cd_genjin_time.setText(info.getInsertTime());
            } else {
                holder.tv_cd_genjin_time.setText("");
            }
            return convertView;
        }

        class ViewHolder {
            private RelativeLayout rl_picture_location_1, rl_picture_location_2, rl_picture_location_3; //点
            private TextView tv_cd_genjin, tv_cd_genjin_time; // 内容，时间
            private View view;//分隔线
        }
    }

}
