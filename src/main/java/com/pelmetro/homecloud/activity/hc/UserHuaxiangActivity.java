/*
 * Shows a customer profile screen for one order. Each time the screen resumes, it fetches the
 * profile in the background, turns the grouped interest lists into label/value rows for a
 * ListView, and offers chat, call and follow-up actions along the bottom. GetUserHXInfoAsy sends
 * the order and customer ids with the session tokens, then stores the reply in hInfo and the
 * string and list fields. It then calls initData, which rebuilds the parallel keyList and
 * resultList that UserTypeAdapter reads by position. The reply decides whether content, an empty
 * message or a tap-to-reload failure message is shown. Chat and call need a loaded reply and a
 * paid flag, or the pay dialog appears instead.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.ZXBUserHXInfo;
import com.pelmetro.homecloud.entity.zxb.QueryResult;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.CircleTransform;
import com.pelmetro.homecloud.utils.ClickUtils;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.usertrack.FUTAnalytics;
import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the click listener itself, so the chat, call, revisit and reload views share one
 * onClick switch keyed by view id.
 */
public class UserHuaxiangActivity extends BaseActivity implements android.view.View.OnClickListener {

    private RelativeLayout title_content_rl;
    private LinearLayout bottom_ll;
    private TextView nodata_tv;                                        // 刷新
    private ImageView photo_img;                             // 头像
    private TextView phone_tv;                               // 电话号码
    private TextView from_tv;                                // 来源
    private TextView revisitState_tv;                       // 回访状态
    private LinearLayout chat_ll;                                // 聊天
    private LinearLayout call_ll;                                // 打电话
    private TextView revisit_tv;                            // 回访
    /**
     * Holds the last non-null reply and stays null until the first one arrives; the chat and call
     * handlers test it before acting.
     */
    private ZXBUserHXInfo hInfo;
    private UserTypeAdapter typeAdapter;
    private ListView mListView;
    private Dialog mProcessDialog;
    /**
     * These start as empty objects but are overwritten with the matching parts of each successful
     * reply, so after a reply any of them may be null. They are only read inside onPostExecute.
     */
    private ZXBUserHXInfo.DataInfo hxDataInfo = new ZXBUserHXInfo.DataInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo hxFocusInfo = new ZXBUserHXInfo.DataInfo.FocusInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.CityInfo hxCityInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.CityInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.HouseTypeInfo hxTypeInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.HouseTypeInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.HouseAreaInfo hxAreaInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.HouseAreaInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.DesignTypeInfo hxDesignInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.DesignTypeInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.SearchWordInfo hxSearchInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.SearchWordInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.MaterialBrandInfo hxBrandInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.MaterialBrandInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.RoomTypeInfo hxRoomInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.RoomTypeInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.BudgetInfo budgetInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.BudgetInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.DecorationTimeInfo decorationTimeInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.DecorationTimeInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.DecorationTypeInfo decorationTypeInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.DecorationTypeInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.DistrictInfo districtInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.DistrictInfo();
    private ZXBUserHXInfo.DataInfo.FocusInfo.ProjectInfo projectInfo = new ZXBUserHXInfo.DataInfo.FocusInfo.ProjectInfo();
    /**
     * One list per interest group, cleared and refilled from the reply on each successful load;
     * initData joins each list's names into a single row.
     */
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.CityInfo.OrderByPVList> cityList = new ArrayList<ZXBUserHXInfo.DataInfo.FocusInfo.CityInfo.OrderByPVList>();
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.HouseTypeInfo.OrderByPVList> houseTypeList = new ArrayList<ZXBUserHXInfo.DataInfo.FocusInfo.HouseTypeInfo.OrderByPVList>();
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.HouseAreaInfo.OrderByPVList> houseAreaList = new ArrayList<ZXBUserHXInfo.DataInfo.FocusInfo.HouseAreaInfo.OrderByPVList>();
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.DesignTypeInfo.OrderByPVList> designTypeList = new ArrayList<ZXBUserHXInfo.DataInfo.FocusInfo.DesignTypeInfo.OrderByPVList>();
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.SearchWordInfo.OrderByPVList> searchWordList = new ArrayList<ZXBUserHXInfo.DataInfo.FocusInfo.SearchWordInfo.OrderByPVList>();
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.MaterialBrandInfo.OrderByPVList> materialBrandList = new ArrayList<ZXBUserHXInfo.DataInfo.FocusInfo.MaterialBrandInfo.OrderByPVList>();
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.RoomTypeInfo.OrderByPVList> roomTypeList = new ArrayList<ZXBUserHXInfo.DataInfo.FocusInfo.RoomTypeInfo.OrderByPVList>();
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.BudgetInfo.OrderByPVList> budgetList = new ArrayList<ZXBUserHXInfo.DataInfo.FocusInfo.BudgetInfo.OrderByPVList>();
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.DecorationTimeInfo.OrderByPVList> decorationTimeList = new ArrayList<ZXBUserHXInfo.DataInfo.FocusInfo.DecorationTimeInfo.OrderByPVList>();
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.DecorationTypeInfo.OrderByPVList> decorationTypeList = new ArrayList<ZXBUserHXInfo.DataInfo.FocusInfo.DecorationTypeInfo.OrderByPVList>();
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.DistrictInfo.OrderByPVList> districtList = new ArrayList<ZXBUserHXInfo.DataInfo.FocusInfo.DistrictInfo.OrderByPVList>();
    private List<ZXBUserHXInfo.DataInfo.FocusInfo.ProjectInfo.OrderByPVList> projectList = new ArrayList<ZXBUserHXInfo.DataInfo.FocusInfo.ProjectInfo.OrderByPVList>();

    /**
     * Proposed call time from the reply. It is reset to null on each successful reply before being
     * read, so a value from an earlier reply never adds the last row.
     */
    private String timeStr = null;
    /**
     * resultList and keyList are parallel: the adapter counts rows from resultList and reads the
     * label at the same index from keyList, so initData always adds to both together.
     */
    ArrayList<String> resultList = new ArrayList<String>();
    ArrayList<String> keyList = new ArrayList<String>();
    private String orderid = null;
    private String yzsoufunid = null;
    /**
     * Read from the intent with default 0. It picks the page name and decides whether onResume
     * sends tracking parameters.
     */
    private int businesstype;
    private Bitmap bitmap = null;
    private String photoUrlStr = null;
    private String phoneStr = null;
    private String souceNameStr = null;
    private String revisitStr = null;
    private GetUserHXInfoAsy getUserHXInfoAsy;
    /**
     * Set from the outbound-call screen's result and cleared once the number-completion screen has
     * been opened.
     */
    private boolean isCanOutCall = false;
    /**
     * Reused tracking parameter map; onResume puts the same key each time, so it holds a single
     * entry.
     */
    HashMap<String, String> map = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_zxbcustomer_details);
        setTitle("用户画像");
        // init must run first, because it finds the views that onClicker registers on and creates
        // the adapter. No data is loaded here; onResume starts the first fetch.
        init();
        onClicker();


    }

    @Override
    public String getPageName() {
        // Maps the business type to a page name: 1, 3 and 2 each have their own name, and any
        // other value, including the default 0, falls back to the base class. businesstype is only
        // set in init, so a call made before that gets the fallback.
        if (businesstype == 1) {
            return "zx_khgl^xq_jiajuapp";
        } else if (businesstype == 3) {
            return "qk_khgl^xq_jiajuapp";
        } else if (businesstype == 2) {
            return "jc_khgl^xq_jiajuapp";
        } else {
            return super.getPageName();
        }
    }

    private void init() {
        // Both ids come from the launching intent and are sent as they are in the fetch; a missing
        // extra gives null.
        orderid = getIntent().getStringExtra("orderId");
        yzsoufunid = getIntent().getStringExtra("yzsoufunId");
        businesstype = getIntent().getIntExtra("businesstype",0);
        title_content_rl = (RelativeLayout) findViewById(R.id.zxb_customer_details_title_name_rl);
        bottom_ll = (LinearLayout) findViewById(R.id.zxb_customer_details_bottom_ll);
        nodata_tv = (TextView) findViewById(R.id.zxb_customer_details_nodata);
        photo_img = (ImageView) findViewById(R.id.zxb_customer_details_photo_img);
        phone_tv = (TextView) findViewById(R.id.zxb_customer_details_phone_num_tv);
        from_tv = (TextView) findViewById(R.id.zxb_customer_details_laiyuan_tv);
        revisitState_tv = (TextView) findViewById(R.id.zxb_customer_details_callstatus_tv);
        chat_ll = (LinearLayout) findViewById(R.id.zxb_customer_details_bottom_chat_ll);
        call_ll = (LinearLayout) findViewById(R.id.zxb_customer_details_bottom_call_ll);
        revisit_tv = (TextView) findViewById(R.id.zxb_customer_details_bottom_revisit_tv);
        mListView = (ListView) findViewById(R.id.zxb_customer_details_content_lv);
        // The adapter keeps a reference to resultList itself, so initData refills that same list
        // and then only needs to notify.
        typeAdapter = new UserTypeAdapter(resultList);
        mListView.setAdapter(typeAdapter);



    }

    /**
     * Copies the stored reply fields into the header views and rebuilds the rows. It reads only
     * fields that onPostExecute sets, so it must run after them.
     */
    private void initData() {
        if (!isFinishing()) {
            // The avatar is only loaded while the activity is not finishing. With no URL, the
            // default image resource goes through the same placeholder, error image and circular
            // transform, so both cases look alike.
            if (!StringUtils.isNullOrEmpty(photoUrlStr)) {
                Glide.with(this).load(photoUrlStr).placeholder(R.drawable.default_photo).error(R.drawable.error_photo).transform(new CircleTransform(this)).into(photo_img);
            } else {
                int resId = R.drawable.default_photo;
                Glide.with(this).load(resId).placeholder(R.drawable.default_photo).error(R.drawable.error_photo).transform(new CircleTransform(this)).into(photo_img);
            }
        }

        // A phone number is written only when hInfo is set; with a number but no hInfo, the view
        // keeps its previous text. An empty number always shows the placeholder text.
        if (!StringUtils.isNullOrEmpty(phoneStr)) {
            if (hInfo != null) {
                phone_tv.setText(phoneStr);
            }
        } else {
            phone_tv.setText("电话暂无");
        }


        if (!StringUtils.isNullOrEmpty(souceNameStr)) {
            from_tv.setText("来源：" + souceNameStr);
        } else {
            from_tv.setText("来源：暂无");
        }

        if (!StringUtils.isNullOrEmpty(revisitStr)) {
            revisitState_tv.setText(revisitStr);
        } else {
            revisitState_tv.setText("");
        }

        // Both lists are cleared together so they stay the same length before the groups are
        // appended.
        if (resultList != null) {
            resultList.clear();
            keyList.clear();
        }

        // Names are joined with newlines, and no separator is added while the text is still null
        // or empty. For example, "A", "B", "C" give "A\nB\nC", while "", "B" gives just "B". An
        // empty list adds no row, so a label never appears without its group.
        if (cityList != null && cityList.size() > 0) {
            String s = null;
            for (int i = 0; i < cityList.size(); i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = cityList.get(i).name;
                } else {
                    s = s + "\n" + cityList.get(i).name;
                }


            }
            // Rows follow the order of these blocks: city first, then house type, area, style,
            // search words, brands, rooms, budget, decoration time, decoration type, district and
            // project, with the call time last.
            keyList.add("关注城市");
            resultList.add(s);
        }

        if (houseTypeList != null && houseTypeList.size() > 0) {
            String s = null;
            for (int i = 0; i < houseTypeList.size(); i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = houseTypeList.get(i).name;
                } else {
                    s = s + "\n" + houseTypeList.get(i).name;
                }

            }
            keyList.add("关注户型");
            resultList.add(s);
        }

        if (houseAreaList != null && houseAreaList.size() > 0) {
            String s = null;
            for (int i = 0; i < houseAreaList.size(); i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = houseAreaList.get(i).name;
                } else {
                    s = s + "\n" + houseAreaList.get(i).name;
                }

            }
            keyList.add("关注面积");
            resultList.add(s);
        }

        if (designTypeList != null && designTypeList.size() > 0) {
            String s = null;
            for (int i = 0; i < designTypeList.size(); i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = designTypeList.get(i).name;
                } else {
                    s = s + "\n" + designTypeList.get(i).name;
                }

            }
            // Same joining rule as the city block; only the source list and the label change.
            keyList.add("关注的装修风格");
            resultList.add(s);
        }

        if (searchWordList != null && searchWordList.size() > 0) {
            String s = null;
            for (int i = 0; i < searchWordList.size(); i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = searchWordList.get(i).name;
                } else {
                    s = s + "\n" + searchWordList.get(i).name;
                }

            }
            keyList.add("搜索的关键词");
            resultList.add(s);
        }

        if (materialBrandList != null && materialBrandList.size() > 0) {
            String s = null;
            for (int i = 0; i < materialBrandList.size(); i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = materialBrandList.get(i).name;
                } else {
                    s = s + "\n" + materialBrandList.get(i).name;
                }

            }
            keyList.add("关注的建材品牌");
            resultList.add(s);
        }

        if (roomTypeList != null && roomTypeList.size() > 0) {
            String s = null;
            for (int i = 0; i < roomTypeList.size(); i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = roomTypeList.get(i).name;
                } else {
                    s = s + "\n" + roomTypeList.get(i).name;
                }

            }
            keyList.add("关注的功能间");
            resultList.add(s);
        }

        if (budgetList != null && budgetList.size() > 0) {
            String s = null;
            for (int i = 0; i < budgetList.size(); i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = budgetList.get(i).name;
                } else {
                    s = s + "\n" + budgetList.get(i).name;
                }

            }
            keyList.add("装修预算");
            resultList.add(s);
        }

        if (decorationTimeList != null && decorationTimeList.size() > 0) {
            String s = null;
            for (int i = 0; i < decorationTimeList.size(); i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = decorationTimeList.get(i).name;
                } else {
                    s = s + "\n" + decorationTimeList.get(i).name;
                }

            }

            keyList.add("装修时间");
            resultList.add(s);
        }

        if (decorationTypeList != null && decorationTypeList.size() > 0) {
            String s = null;
            for (int i = 0; i < decorationTypeList.size(); i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = decorationTypeList.get(i).name;
                } else {
                    s = s + "\n" + decorationTypeList.get(i).name;
                }

            }
            keyList.add("装修类型");
            resultList.add(s);
        }

        if (districtList != null && districtList.size() > 0) {
            String s = null;
            for (int i = 0; i < districtList.size(); i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = districtList.get(i).name;
                } else {
                    s = s + "\n" + districtList.get(i).name;
                }

            }
            keyList.add("关注的区域");
            resultList.add(s);
        }


        if (projectList != null && projectList.size() > 0) {
            String s = null;
            for (int i = 0; i < projectList.size(); i++) {
                if (StringUtils.isNullOrEmpty(s)) {
                    s = projectList.get(i).name;
                } else {
                    s = s + "\n" + projectList.get(i).name;
                }

            }
            keyList.add("关注楼盘");
            resultList.add(s);
        }

        // The call time is a single string rather than a list, so it becomes one row only when it
        // is non-empty.
        if (!StringUtils.isNullOrEmpty(timeStr)) {
            keyList.add("推荐致电时间");
            resultList.add(timeStr);
        }


        // The adapter is refreshed after every rebuild, including one that produces no rows, so
        // the ListView always matches the lists.
        if (resultList != null) {
            typeAdapter.notifyDataSetChanged();
        }


    }

    /**
     * All four views route to this activity's onClick; ids that are not listed there fall to
     * default and do nothing.
     */
    private void onClicker() {
        chat_ll.setOnClickListener(this);
        call_ll.setOnClickListener(this);
        revisit_tv.setOnClickListener(this);
        nodata_tv.setOnClickListener(this);


    }

    @Override
    protected void handleHeaderEventlift() {
        super.handleHeaderEventlift();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.zxb_customer_details_bottom_chat_ll:        //聊天
                // Chat needs a loaded reply. If IsPay is anything other than "1", the pay dialog
                // is shown instead of opening the chat.
                if (hInfo != null) {
                    if ("1".equals(hInfo.IsPay)) {            // 付费
                        // The chat target is built from the solvivoName with an "l:" prefix, and
                        // trueName is passed along with it.
                        TelviVel chat = Tools.getJumpChat("l:" + hInfo.solvivoName, hInfo.trueName);
                        Intent intent1 = new Intent(this, ChatActivity.class);
                        intent1.putExtra("chat", chat);
                        intent1.putExtra("onLine", "1");
                        startActivity(intent1);
                    } else {
                        showPayDialog();
                    }
                } else {
                    Utils.toast(this, "无数据");
                }
                break;
            case R.id.zxb_customer_details_bottom_call_ll:
                // Repeated taps on the call button within ClickUtils' interval are rejected with a
                // toast, before any dial or screen start.
                if (ClickUtils.isFastDoubleClick(R.id.zxb_customer_details_bottom_call_ll)) {
                    Utils.toast(mContext, "操作过于频繁，请稍后再试");
                    return;
                }
                if (hInfo != null) {

                    if ("1".equals(hInfo.IsPay)) {                // 付费
                        // isOutCall picks the route: "0" dials the customer directly and logs the
                        // call in the background, "1" goes through the outbound-call screen, and
                        // any other value does nothing.
                        if ("0".equals(hInfo.isOutCall)) {    // 直接呼出

                            IntentUtils.dialPhone(this, hInfo.phone);

                            // Logging starts right after the dial intent is handed off, without
                            // waiting for the call, and its result is not used.
                            new RecordCallAsy().execute();
                        } else if ("1".equals(hInfo.isOutCall)) {        // 外呼

                            // Only a user whose BStatus is 3 may start an outbound call; everyone
                            // else sees a toast.
                            if (mApp.getUserInfo().BStatus == 3) {
                                Intent sintent = new Intent();
                                sintent.setClass(this, OutCallActivity.class);
                                sintent.putExtra("orderid", orderid);
                                sintent.putExtra("cityid", hInfo.customercityid);
                                // Request code 1100 ties the result back to onActivityResult,
                                // which reads the isOutCall flag from it.
                                startActivityForResult(sintent, 1100);
                            } else {
                                Utils.toast(this, "未认证，不支持外呼");
                            }
                        }
                    } else {
                        showPayDialog();
                    }


                } else {
                    Utils.toast(this, "无数据");
                }
                break;
            case R.id.zxb_customer_details_bottom_revisit_tv:    //回访
                // The revisit screen needs no loaded reply; it is only given the order id.
                Intent intent = new Intent(this, RevisitActivity.class);
                intent.putExtra("orderId", orderid);
                startActivity(intent);
                break;
            case R.id.zxb_customer_details_nodata:                // 刷新
                // nodata_tv doubles as a reload button in both the failure and the empty states.
                getDataTask();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the outbound-call result is read, and a missing intent leaves isCanOutCall as it
        // was. onResume runs after this and reloads, and that reload's onPostExecute uses the flag
        // to decide whether to open the completion screen.
        if (requestCode == 1100) {

            if (data != null) {
                isCanOutCall = data.getBooleanExtra("isOutCall", false);

            }

        }
    }

    /**
     * Reads hInfo, so it is only reached from branches that have already checked that hInfo is
     * non-null.
     */
    private void showPayDialog() {
        // 1.拿到Activity对象
        Activity activity = this;
        // 取最顶层的父Activity作为创建AlertDialog的Context
        while (activity.getParent() != null) {
            // Climbing to the topmost parent matters when this activity is embedded in another
            // one, because the dialog needs an activity that owns a window.
            activity = activity.getParent();
        }
        // 2. 直接创建AlertDialog建造者
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // 3. 拿到AlertDialog要显示的视图
        View view = View.inflate(activity, R.layout.alert_dialog_customer_call_layout, null);
        //  第一步4：将自定义的布局文件设置给dialog
        builder.setView(view);
        // 第一步5：设置cancel 属性，返回键可以取消
        builder.setCancelable(true);
        final AlertDialog calertDialog = builder.create();

        // The back key dismisses the dialog, but a tap outside it does not.
        calertDialog.setCanceledOnTouchOutside(false);
        calertDialog.show();
        WindowManager.LayoutParams lp = calertDialog.getWindow().getAttributes();
        // The width is in pixels, not dp, so the dialog's physical size depends on screen density.
        lp.width = 750;
        calertDialog.getWindow().setAttributes(lp);
        TextView toast_tv = (TextView) view.findViewById(R.id.alert_customer_toast_tv);
        TextView cancel_tv = (TextView) view.findViewById(R.id.alert_customer_cancel);
        TextView call_tv = (TextView) view.findViewById(R.id.alert_customer_call);

        // The server's FreeTosta text is preferred; the fixed message is used only when it is null
        // or empty.
        if (!StringUtils.isNullOrEmpty(hInfo.FreeTosta)) {
            toast_tv.setText(hInfo.FreeTosta);
        } else {
            toast_tv.setText("仅付费商家可联系业主，开通付费商家请联系010-*******");
        }
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calertDialog != null && calertDialog.isShowing()) {
                    calertDialog.dismiss();
                }
            }
        });

        call_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tell = "";
                // The service number from the reply is used when present, otherwise a fixed
                // number. ACTION_CALL places the call at once instead of opening the dialer, and
                // Android requires the CALL_PHONE permission for it.
                if (!StringUtils.isNullOrEmpty(hInfo.ServiceTel)) {
                    tell = hInfo.ServiceTel;
                } else {
                    tell = "010-12345678";
                }
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tell));
                startActivity(intent);

                if (calertDialog != null && calertDialog.isShowing()) {
                    calertDialog.dismiss();
                }
            }
        });
    }


    /**
     * Downloads and decodes an image on the calling thread, so it must run off the main thread,
     * where Android rejects network access. A malformed URL or an I/O error is printed and gives
     * null, as does a stream that BitmapFactory cannot decode.
     */
    public Bitmap getImageBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL imgUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Keeps at most one fetch alive: an earlier task is cancelled before a new one starts, so its
     * late reply goes to onCancelled and is not applied.
     */
    private void getDataTask() {
        if (getUserHXInfoAsy != null && !getUserHXInfoAsy.isCancelled()) {
            getUserHXInfoAsy.cancel(true);
        }
        getUserHXInfoAsy = new GetUserHXInfoAsy();
        getUserHXInfoAsy.execute();
    }


    /**
     * Used for every failed reply. It hides the title, list and bottom bar and turns nodata_tv
     * into a reload prompt with the network-error image.
     */
    public void loadFailure() {
        title_content_rl.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        bottom_ll.setVisibility(View.GONE);
        nodata_tv.setVisibility(View.VISIBLE);
        nodata_tv.setText("点击屏幕重新加载");
        Drawable drawable = this.getResources().getDrawable(R.drawable.net_error);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first; without bounds the image would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        nodata_tv.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Only toggles visibility; the text and image last set on nodata_tv stay on it but are hidden.
     */
    public void loadSuccess() {
        title_content_rl.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
        bottom_ll.setVisibility(View.VISIBLE);
        nodata_tv.setVisibility(View.GONE);

    }

    /**
     * Same layout as loadFailure but with the empty-data text and image; tapping nodata_tv still
     * reloads.
     */
    public void loadDataEmpty() {
        title_content_rl.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        bottom_ll.setVisibility(View.GONE);
        nodata_tv.setVisibility(View.VISIBLE);
        nodata_tv.setText("暂无数据");
        Drawable drawable = this.getResources().getDrawable(R.drawable.data_null);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        nodata_tv.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * All twelve lists are emptied before a reply is copied in, so groups that are missing from
     * that reply do not show old names.
     */
    private void clearFocusLists() {
        cityList.clear();
        houseTypeList.clear();
        houseAreaList.clear();
        designTypeList.clear();
        searchWordList.clear();
        materialBrandList.clear();
        roomTypeList.clear();
        budgetList.clear();
        decorationTimeList.clear();
        decorationTypeList.clear();
        districtList.clear();
        projectList.clear();
    }

    /**
     * Runs the profile request off the main thread and applies the reply on the main thread.
     */
    class GetUserHXInfoAsy extends AsyncTask<String, Void, ZXBUserHXInfo> {
        /**
         * Set by onCancelled; onPostExecute returns early when it is true.
         */
        private boolean isCancel = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog is created only when none is held. Every path that dismisses the dialog
            // also sets the field to null, so the next fetch shows a fresh one.
            if (mProcessDialog == null) {
                mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍后...");
            }
        }

        @Override
        protected ZXBUserHXInfo doInBackground(String... params) {
            // This per-request map shadows the activity's tracking map of the same name.
            HashMap<String, String> map = new HashMap<String, String>();
            JSONObject json = new JSONObject();
            // The order and customer ids and the two session tokens travel inside one JSON string
            // under Parameter. The other keys name the handler and method and ask for JSON output.
            json.put("Value", yzsoufunid);
            json.put("orderid", orderid);
            json.put("sfut", mApp.getUserInfo().getSfutCookie());
            json.put("sfyt", mApp.getUserInfo().getSfyt());
            map.put("Parameter", json.toString());
            map.put("opersoufunid", "0");
            map.put("opertype", "0");
            map.put("version", "v4.8");
            map.put("output", "json");
            map.put("messagename", "getHandler_CustomerPortrait");
            map.put("method", "CustomerPortrait");

            ZXBUserHXInfo userHXInfo = null;
            try {
                // Any exception is swallowed and leaves null, which onPostExecute reports as a
                // failed request.
                userHXInfo = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "/GetHandler.ashx", false, map, ZXBUserHXInfo.class);
            } catch (Exception e) {
            }

            return userHXInfo;
        }


        @Override
        protected void onPostExecute(ZXBUserHXInfo zxbUserHXInfo) {
            super.onPostExecute(zxbUserHXInfo);
            // The dialog is closed before the cancel check, so it goes away even when the reply is
            // dropped.
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }

           if (isCancel) {
                return;
            }

            // Outcomes: a null reply shows the failure state with a toast, an empty code shows the
            // failure state, a code other than "1" shows the failure state with the server's
            // message, and code "1" stores the fields and rebuilds the rows.
            if (zxbUserHXInfo != null) {

                // The content layout is shown before the code is checked; the failure calls below
                // hide it again.
                loadSuccess();
                hInfo = zxbUserHXInfo;
                if (hInfo != null) {
                    if (!StringUtils.isNullOrEmpty(hInfo.code)) {

                        photoUrlStr = hInfo.portraitUrl;
                        if (hInfo.code.equals("1")) {
                            photoUrlStr = hInfo.portraitUrl;
                            phoneStr = hInfo.phone;
                            souceNameStr = hInfo.sourceName;
                            revisitStr = hInfo.stateName;
                            // timeStr and the lists are reset before data is read, so a reply
                            // without data leaves no rows from an earlier reply.
                            timeStr = null;
                            clearFocusLists();
                            hxDataInfo = hInfo.data;
                            if (hxDataInfo != null) {
                                timeStr = hxDataInfo.proposedCallTime;
                                hxFocusInfo = hxDataInfo.focus;
                                if (hxFocusInfo != null) {
                                    hxCityInfo = hxFocusInfo.city;
                                    hxTypeInfo = hxFocusInfo.houseType;
                                    hxAreaInfo = hxFocusInfo.houseArea;
                                    hxDesignInfo = hxFocusInfo.designType;
                                    hxSearchInfo = hxFocusInfo.searchWord;
                                    hxBrandInfo = hxFocusInfo.materialBrand;
                                    hxRoomInfo = hxFocusInfo.roomType;
                                    budgetInfo = hxFocusInfo.budget;
                                    decorationTimeInfo = hxFocusInfo.decorationTime;
                                    decorationTypeInfo = hxFocusInfo.decorationType;
                                    districtInfo = hxFocusInfo.district;
                                    projectInfo = hxFocusInfo.project;

                                    // The lists are rebuilt only if at least one focus group or
                                    // the proposed call time came back. When none did, the lists
                                    // stay empty, as they were already cleared for this reply.
                                    if (hxCityInfo != null || hxTypeInfo != null || hxAreaInfo != null || hxDesignInfo != null || hxSearchInfo != null || hxBrandInfo != null || hxRoomInfo != null || budgetInfo != null || decorationTimeInfo != null || decorationTypeInfo != null || districtInfo != null || projectInfo != null || !StringUtils.isNullOrEmpty(timeStr)) {
                                        if (hxCityInfo != null) {
                                            cityList.addAll(hxCityInfo.orderByPV);
                                        }

                                        if (hxTypeInfo != null) {
                                            houseTypeList.addAll(hxTypeInfo.orderByPV);
                                        }

                                        if (hxAreaInfo != null) {
                                            houseAreaList.addAll(hxAreaInfo.orderByPV);
                                        }

                                        if (hxDesignInfo != null) {
                                            designTypeList.addAll(hxDesignInfo.orderByPV);
                                        }

                                        if (hxSearchInfo != null) {
                                            searchWordList.addAll(hxSearchInfo.orderByPV);
                                        }

                                        if (hxBrandInfo != null) {
                                            materialBrandList.addAll(hxBrandInfo.orderByPV);
                                        }

                                        if (hxRoomInfo != null) {
                                            roomTypeList.addAll(hxRoomInfo.orderByPV);
                                        }

                                        if (budgetInfo != null) {
                                            budgetList.addAll(budgetInfo.orderByPV);
                                        }

                                        if (decorationTimeInfo != null) {
                                            decorationTimeList.addAll(decorationTimeInfo.orderByPV);
                                        }

                                        if (decorationTypeInfo != null) {
                                            decorationTypeList.addAll(decorationTypeInfo.orderByPV);
                                        }

                                        if (districtInfo != null) {
                                            districtList.addAll(districtInfo.orderByPV);
                                        }


                                        if (projectInfo != null) {
                                            projectList.addAll(projectInfo.orderByPV);
                                        }
                                    }
                                }
                            } else {
                                // When data is missing and the header fields are empty too, the
                                // empty state is shown with the server's message. initData still
                                // runs next, and with the reset lists it produces no rows.
                                if (StringUtils.isNullOrEmpty(photoUrlStr) && StringUtils.isNullOrEmpty(phoneStr) && StringUtils.isNullOrEmpty(souceNameStr) && StringUtils.isNullOrEmpty(revisitStr)) {
                                    loadDataEmpty();
                                    Utils.toast(mContext, hInfo.message);
                                }

                            }
                            // Runs for every code "1" reply, with or without data, so the header
                            // and rows always match the latest such reply.
                            initData();

                        } else { // 失败弹出错误提示
                            loadFailure();
                            Utils.toast(mContext, hInfo.message);
                        }


                    } else {
                        loadFailure();
                        Utils.toast(mContext, "请求错误");
                    }
                } else {
                    Utils.toast(mContext, "网络连接异常，请稍后重试！");
                    loadFailure();
                }
            } else {

                Utils.toast(mContext, "网络请求失败");
                loadFailure();

            }


            // isCanOutCall is only true after the outbound-call screen returned it. A CanTryCount
            // other than "0" then opens the completion screen with the number and the remaining
            // tries, and the flag is cleared so later reloads do not open that screen again.
            if (isCanOutCall && !"0".equals(hInfo.CanTryCount)) {
                Intent intent = new Intent(mContext, CompletionPhoneNumActivity.class);
                intent.putExtra("phoneNum", hInfo.phone);
                intent.putExtra("orderid", orderid);
                intent.putExtra("completeTimes", hInfo.CanTryCount);
                startActivity(intent);
                isCanOutCall = false;
            }

        }

        @Override
        protected void onCancelled(ZXBUserHXInfo zxbUserHXInfo) {
            super.onCancelled(zxbUserHXInfo);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }
            isCancel = true;
        }
    }


    /**
     * Shows one label/value row per entry. The row count comes from the list given to the
     * constructor (resultList), and each label is read from keyList at the same position.
     */
    public class UserTypeAdapter extends BaseAdapter {
        private List<String> itemsList;


        private ViewHolder viewHolder;

        private class ViewHolder {
            public TextView key_tv;
            public TextView value_tv;
        }


        public UserTypeAdapter(List<String> list) {
            this.itemsList = list;
        }

        @Override
        public int getCount() {
            return itemsList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled: a view is inflated and its holder stored in the tag only
            // when none is passed in, so findViewById runs once per row view.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                getLayoutInflater();
                // Inflating with a null parent means the layout params of the item layout's root
                // are not applied.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.jcb_customer_details_listview_item, null);
                viewHolder.key_tv = (TextView) convertView.findViewById(R.id.jcb_customer_details_key_tv);
                viewHolder.value_tv = (TextView) convertView.findViewById(R.id.jcb_customer_details_value_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // keyList must be at least as long as resultList here, which initData ensures by
            // always adding to both.
            viewHolder.key_tv.setText(keyList.get(position));
            viewHolder.value_tv.setText(itemsList.get(position));

            return convertView;

        }

    }

    /**
     * 记录直拨电话
     */
    class RecordCallAsy extends AsyncTask<String, Void, QueryResult> {

        /**
         * Builds the call record from hInfo and the logged-in user's ids. It reads hInfo from the
         * background thread, relying on hInfo having been set before the call button was handled.
         */
        @Override
        protected QueryResult doInBackground(String... params) {
            HashMap<String, String> parameter = new HashMap<String, String>();
            parameter.put("messagename", "RecordCallDirectlyInfo");
            parameter.put("orderid", orderid);
            parameter.put("ordertype", hInfo.orderType);
            parameter.put("callednum", hInfo.phone);
            // customercityid is turned into a string by concatenation with an empty string.
            parameter.put("customercityid", hInfo.customercityid + "");
            parameter.put("customercityname", hInfo.customercityname);
            // trueName is used when present; otherwise solvivoName is sent as the customer name.
            parameter.put("customername", !StringUtils.isNullOrEmpty(hInfo.trueName) ? hInfo.trueName : hInfo.solvivoName);
            parameter.put("operatorsoufunidoremail", mApp.getUserInfo().PassportID);
            parameter.put("operatorname", mApp.getUserInfo().PassportUserName);
            parameter.put("isxml", "0");

            QueryResult queryResult = null;
            try {
                // Any exception is swallowed, and the result only goes to the base onPostExecute,
                // so nothing on screen changes either way.
                queryResult = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "/CD/Outbound/RecordCallDirectlyInfo/", false, parameter, QueryResult.class);
            } catch (Exception e) {
            }


            return queryResult;
        }

        @Override
        protected void onPostExecute(QueryResult queryResult) {
            super.onPostExecute(queryResult);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling on stop keeps a reply from being applied while the screen is hidden; onResume
        // starts a fresh fetch when it comes back.
        if (getUserHXInfoAsy != null && !getUserHXInfoAsy.isCancelled()) {
            getUserHXInfoAsy.cancel(true);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the dialog is closed here; the task keeps running until onStop cancels it.
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.dismiss();
            mProcessDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is fetched again on every resume: the first time after onCreate and after each
        // return from the chat, call or revisit screens, so changes made there show up.
        getDataTask();
        // Tracking parameters are sent only for business types 1 and 3, and a null order id is
        // sent as an empty string.
        if (businesstype == 1||businesstype==3) {
            map.put("w.orderid", StringUtils.isNullOrEmpty(orderid) ? "" : orderid);
            FUTAnalytics.onPageParameters(map);
        }
    }
}
