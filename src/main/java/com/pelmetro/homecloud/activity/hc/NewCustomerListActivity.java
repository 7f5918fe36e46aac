/*
 * Shows a paged list of customer orders fetched from a server and lets the user narrow it with
 * four drop-down filter panels: source, revisit status, a date range, and a grid of further
 * options. Each filter choice writes into shared activity fields, resets pageindex to 1 and starts
 * one of two AsyncTasks, chosen by the launching intent's "tag" extra, which turn those fields
 * into a JSON request. On page 1 a successful response replaces the customer list and rebuilds the
 * option lists that feed the panels; later pages append rows. Scrolling to the bottom asks for the
 * next page, and returning from child screens triggers a reload or an in-place row refresh.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.adapter.NewCustomerListAdapter;
import com.pelmetro.homecloud.entity.NewCustomerListEntity;
import com.pelmetro.homecloud.entity.SelectItemParam;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.MyGridView;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新版客户列表
 */

public class NewCustomerListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private ImageView iv_addcustomer;
    private ImageView iv_attension;
    private EditText et_search;
    private ImageView iv_search;
    private RelativeLayout rl_search;
    private LinearLayout ll_select;
    private RelativeLayout rl_type;
    private RelativeLayout rl_result;
    private RelativeLayout rl_status;
    private SwipeRefreshLayout swiperefreshlayout;
    private RelativeLayout rl_more;
    private TextView tv_type;
    private TextView tv_result;
    private TextView tv_status;
    private TextView tv_more;
    private ImageView iv_type;
    private ImageView iv_result;
    private ImageView iv_status;
    private ImageView iv_more;
    private RecyclerView rv_customer;
    /**
     * The four popups (source, status, time, more) are created once in initPopAndList and reused.
     * Their show methods re-attach listeners and adapters on every opening, and onClick keeps at
     * most one of them open at a time.
     */
    private PopupWindow resourcePop;
    private View resourcePopView;
    private ListView lv_customer;
    private View view_customer;
    private PopupWindow statusPop;
    private View statusPopView;
    private ListView lv_customer_status;
    private View view_customer_status;
    private PopupWindow timePop;
    private View timePopView;
    private TextView tv_starttime;
    private TextView tv_endtime;
    private Button bt_timeconfirm;
    private View view_time;
    private MyAdapter resource_adapter; //来源适配器
    private MyAdapter status_adapter; //回访状态适配器
    /**
     * Parallel lists: the name at index i in resource_list belongs to the id at the same index in
     * resource_list_id. Both are refilled on page-1 responses from config entries with
     * selectitemid 1, and a click uses one index to read both, so they must stay the same length.
     */
    private ArrayList<String> resource_list = new ArrayList<>();
    private ArrayList<Integer> resource_list_id = new ArrayList<>();
    /**
     * Parallel name and id lists for the revisit-status panel, filled from config entries with
     * selectitemid 3.
     */
    private ArrayList<String> status_list = new ArrayList<>();
    private ArrayList<Integer> status_list_id = new ArrayList<>();
    private String selected_resource;
    private String selected_status;
    /**
     * Chosen start and end dates as year-month-day text without zero padding, built in the date
     * pickers. An empty string means no bound on that side and shapes the comma-joined range sent
     * as filter item 4.
     */
    private String selected_startime = "";
    private String selected_endtime = "";
    /**
     * Parallel name and id lists for the call grid in the "more" panel, filled from config entries
     * with selectitemid 5.
     */
    private ArrayList<String> call_status_list = new ArrayList<>();
    private ArrayList<Integer> call_status_list_id = new ArrayList<>();
    /**
     * Parallel name and id lists for the follow grid, filled from selectitemid 5's neighbour
     * entry, selectitemid 6.
     */
    private ArrayList<String> follow_list = new ArrayList<>();
    private ArrayList<Integer> follow_list_id = new ArrayList<>();
    /**
     * Parallel name and id lists for the city grid, filled from config entries with selectitemid
     * 2.
     */
    private ArrayList<String> city_list = new ArrayList<>();
    private ArrayList<Integer> city_list_id = new ArrayList<>();
    /**
     * Parallel name and id lists for the version grid, filled from selectitemid 7. The chosen name
     * is also sent as the string value of filter item 7.
     */
    private ArrayList<String> version_list = new ArrayList<>();
    private ArrayList<Integer> version_list_id = new ArrayList<>();
    private PopupWindow morePop;
    private View morePopView;
    private MyGridView gv_call;
    private MyGridView gv_follow;
    private MyGridView gv_city;
    private MyGridView gv_version;
    private Button bt_more_confirm;
    private View view_more;
    /**
     * Highlighted grid cell per group in the "more" panel. The grid adapters are rebuilt every
     * time the panel opens, so these positions carry the highlight across openings. They start at
     * 0, which highlights the first cell before any choice.
     */
    private int select_call_position = 0;
    private int select_follow_position = 0;
    private int select_city_position = 0;
    private int select_version_position = 0;
    /**
     * Backing list shared by reference with NewCustomerListAdapter. Page-1 responses clear it,
     * every non-empty page appends to it, and the refresh task swaps single rows in place.
     */
    private ArrayList<NewCustomerListEntity.DataBean.ListBean> customer_list = new ArrayList<>();
    private MyGridAdapter myGridAdapter_call;
    private MyGridAdapter myGridAdapter_follow;
    private MyGridAdapter myGridAdapter_city;
    private MyGridAdapter myGridAdapter_version;
    private TextView tv_customer_total;
    /**
     * String forms of the server's companyid and isdependdesigner numbers, forwarded to
     * AddCustomerActivity. When both are "0" the add button is hidden. They stay null until a
     * successful response arrives.
     */
    private String companyid;
    private String isdependdesigner;
    private TextView tv_nomessage;
    private TextView tv_goto_distribute;
    /**
     * Filter ids sent as the int values of filter items 1, 2, 3, 5, 6 and 7. -1 means no filter;
     * when all are -1 and both dates are empty, the empty-list message invites adding customers
     * instead of changing conditions.
     */
    private int typeid = -1;
    private int cityid = -1;
    private int resultid = -1;
    private int call_id = -1;
    private int follow_id = -1;
    private int version_id = -1;
    private String version_string = "";
    /**
     * One-based page number of the next request and rows per page. The scroll listener and the
     * row-to-page arithmetic in the item click handler use a literal 20 rather than pagesize, so
     * the two must agree.
     */
    private int pageindex = 1;
    private int pagesize = 20;
    private LinearLayoutManager mLayoutManager;
    private NewCustomerListAdapter mAdapter;
    /**
     * Recomputed in every request: 2 when the user's identityTypeVosId is "8", otherwise 4.
     */
    private int businesstype = 4;
    /**
     * Scratch request objects that every doInBackground rebuilds from scratch before serialising;
     * itemLists is cleared first so earlier entries never leak into a new request.
     */
    private SelectItemParam selectItemParam;
    private SelectItemParam.ItemList itemListInfo;
    private List<SelectItemParam.ItemList> itemLists = new ArrayList<>();
    /**
     * Set by the scroll listener when the bottom is reached, so one idle event does not start
     * several page loads. Cleared in the list tasks when a non-null result comes back.
     */
    private Boolean isLoading = false;
    /**
     * Taken from the launching intent's "tag" extra; 1 routes every reload through
     * GetTXQKCustomerManagelistAsy (the mydistribute path), any other value through the orderlist
     * tasks.
     */
    private int tag;
    /**
     * Server-reported total from the latest list response. The scroll listener uses it to know
     * when all rows are loaded, and the refresh task compares it to decide between an in-place
     * update and a full reload.
     */
    private int total_count;
    /**
     * Order id of the last row the user opened, and the 1-based page that row sits on.
     * GetCustomerManagelistForRefreshAsy uses both to re-fetch that page and replace the row.
     */
    private String select_name;
    private int select_index = 1;

    /**
     * The call order matters: initView binds the views the others use, initRecy creates mAdapter
     * before registerListener attaches its click listener, and initData needs tv_type bound before
     * it sets the label and starts the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcustomerlist);
        //设置状态栏样式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and above the status bar style is applied, except on MIUI below version
            // 6, where it is skipped.
            if (isMiUi()) {
                if (isUpVersion(6)) {//MIUI 6 及以上
                    setBarStatus(true, -1);
                }
            } else {
                setBarStatus(true, -1);
            }
        }
        initView();
        initRecy();
        initData();
        initPopAndList();
        registerListener();
    }

    /**
     * Attaches the paging scroll listener and a vertical LinearLayoutManager, and gives the
     * adapter customer_list itself, so later appends to that list show after mAdapter.setData.
     */
    private void initRecy() {
        rv_customer.addOnScrollListener(mOnScrollListener);
        //设置布局管理器
        mLayoutManager = new LinearLayoutManager(NewCustomerListActivity.this, OrientationHelper.VERTICAL, false);
        mAdapter = new NewCustomerListAdapter(customer_list, this);
        rv_customer.setLayoutManager(mLayoutManager);
        rv_customer.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Maps the "flag" extra to the source filter and its label. A missing extra (-1) shows "全部", 0
     * and 1 show named sources, and 2 is turned back into -1 so no source filter is sent while the
     * label reads "来源". Other values keep their id but leave the layout's label.
     */
    private void initData() {
        Intent intent = getIntent();
        typeid = intent.getIntExtra("flag", -1);
        if (typeid == -1) {
            tv_type.setText("全部");
        } else if (typeid == 0) {
            tv_type.setText("天下潜客");
        } else if (typeid == 1) {
            tv_type.setText("装修帮");
        } else if (typeid == 2) {
            typeid = -1;
            tv_type.setText("来源");
        }
        // The "tag" extra picks the endpoint for this first load and, through the tag field, for
        // every later reload.
        tag = intent.getIntExtra("tag", -1);
        if (tag == 1) {
            new GetTXQKCustomerManagelistAsy().execute();
        } else {
            new GetCustomerManagelistAsy().execute();
        }
    }

    /**
     * Source and status panels inflate the same layout separately, so each gets its own ListView
     * and dimmed backdrop view. The popups are built focusable here, but each show method switches
     * focus off before displaying.
     */
    private void initPopAndList() {
        resourcePopView = LayoutInflater.from(this).inflate(R.layout.resource_popview, null);
        resourcePop = new PopupWindow(resourcePopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        lv_customer = (ListView) resourcePopView.findViewById(R.id.lv_customer);
        view_customer = resourcePopView.findViewById(R.id.view_customer);
        statusPopView = LayoutInflater.from(this).inflate(R.layout.resource_popview, null);
        statusPop = new PopupWindow(statusPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        lv_customer_status = (ListView) statusPopView.findViewById(R.id.lv_customer);
        view_customer_status = statusPopView.findViewById(R.id.view_customer);
        timePopView = LayoutInflater.from(this).inflate(R.layout.time_popview, null);
        timePop = new PopupWindow(timePopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        tv_starttime = (TextView) timePopView.findViewById(R.id.tv_starttime);
        tv_endtime = (TextView) timePopView.findViewById(R.id.tv_endtime);
        bt_timeconfirm = (Button) timePopView.findViewById(R.id.bt_timeconfirm);
        view_time = timePopView.findViewById(R.id.view_time);
        morePopView = LayoutInflater.from(this).inflate(R.layout.more_popview, null);
        morePop = new PopupWindow(morePopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        gv_call = (MyGridView) morePopView.findViewById(R.id.gv_call);
        gv_follow = (MyGridView) morePopView.findViewById(R.id.gv_follow);
        gv_city = (MyGridView) morePopView.findViewById(R.id.gv_city);
        bt_more_confirm = (Button) morePopView.findViewById(R.id.bt_more_confirm);
        view_more = morePopView.findViewById(R.id.view_more);
        gv_version = (MyGridView) morePopView.findViewById(R.id.gv_version);
    }

    private void registerListener() {
        iv_back.setOnClickListener(this);
        rl_search.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        et_search.setOnClickListener(this);
        iv_addcustomer.setOnClickListener(this);
        iv_attension.setOnClickListener(this);
        rl_type.setOnClickListener(this);
        rl_result.setOnClickListener(this);
        rl_status.setOnClickListener(this);
        rl_more.setOnClickListener(this);
        swiperefreshlayout.setColorSchemeResources(R.color.blue_75aefc);
        // Pull-to-refresh restarts from page 1 with 20 rows; the spinner is stopped in the task's
        // onPostExecute.
        swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageindex = 1;
                pagesize = 20;
                if (tag == 1) {
                    new GetTXQKCustomerManagelistAsy().execute();
                } else {
                    new GetCustomerManagelistAsy().execute();
                }
            }
        });
        // The adapter reports which child was tapped. Each case records the row's order id and
        // page so that a return with request code 100 can refresh that row in place.
        mAdapter.setOnItemClickListener(new NewCustomerListAdapter.OnItemClickListener() {
            @Override
            public void OnItemClickListener(int position, View view) {
                switch (view.getId()) {
                    case R.id.rl_customer:
                        select_name = customer_list.get(position).getOrderid();
                        // Integer division maps a list position to its 1-based page of 20; for
                        // example position 45 gives 45 / 20 = 2, plus 1 = page 3.
                        select_index = position / 20 + 1;
                        Intent intent_detail = new Intent();
                        intent_detail.putExtra("orderId", customer_list.get(position).getOrderid());
                        intent_detail.putExtra("mainchanneltype", 1);
                        intent_detail.putExtra("soufunid", customer_list.get(position).getSoufunid());
                        intent_detail.setClass(NewCustomerListActivity.this, EopCustomerDetailsActivity.class);
                        // Request code 100 makes onActivityResult refresh the list when the detail
                        // screen returns.
                        NewCustomerListActivity.this.startActivityForResult(intent_detail, 100);
                        break;
                    case R.id.bt_revisit:
                        select_name = customer_list.get(position).getOrderid();
                        select_index = position / 20 + 1;
                        Intent intent_revisit = new Intent();
                        intent_revisit.putExtra("orderId", customer_list.get(position).getOrderid());
                        intent_revisit.setClass(NewCustomerListActivity.this, RevisitActivity.class);
                        NewCustomerListActivity.this.startActivityForResult(intent_revisit, 100);
                        break;
                    case R.id.bt_draw:
                        select_name = customer_list.get(position).getOrderid();
                        select_index = position / 20 + 1;
                        Intent intent = new Intent();
                        // Users whose identityTypeVosId is "8" get JCBCustomerDetailsActivity
                        // through plain startActivity, so returning from it triggers no refresh.
                        // Everyone else opens UserHuaxiangActivity with code 100.
                        if ("8".equals(mApp.getUserInfo().identityTypeVosId)) {
                            intent.setClass(NewCustomerListActivity.this, JCBCustomerDetailsActivity.class);
                            intent.putExtra("orderId", customer_list.get(position).getOrderid());
                            startActivity(intent);
                        } else {
                            intent.putExtra("orderId", customer_list.get(position).getOrderid());
                            intent.putExtra("yzsoufunId", customer_list.get(position).getSoufunid());
                            intent.putExtra("businesstype", 1);
                            intent.setClass(NewCustomerListActivity.this, UserHuaxiangActivity.class);
                            NewCustomerListActivity.this.startActivityForResult(intent, 100);
                        }
                        break;
                }
            }

        });
        tv_goto_distribute.setOnClickListener(this);
    }

    /**
     * Must run first in onCreate; every other setup method dereferences the views bound here.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_addcustomer = (ImageView) findViewById(R.id.iv_addcustomer);
        iv_attension = (ImageView) findViewById(R.id.iv_attension);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        et_search = (EditText) findViewById(R.id.et_search);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        ll_select = (LinearLayout) findViewById(R.id.ll_select);
        rl_type = (RelativeLayout) findViewById(R.id.rl_type);
        rl_result = (RelativeLayout) findViewById(R.id.rl_result);
        rl_status = (RelativeLayout) findViewById(R.id.rl_status);
        swiperefreshlayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        rl_more = (RelativeLayout) findViewById(R.id.rl_more);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_result = (TextView) findViewById(R.id.tv_result);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_more = (TextView) findViewById(R.id.tv_more);
        iv_type = (ImageView) findViewById(R.id.iv_type);
        iv_result = (ImageView) findViewById(R.id.iv_result);
        iv_status = (ImageView) findViewById(R.id.iv_status);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        rv_customer = (RecyclerView) findViewById(R.id.rv_customer);
        tv_customer_total = (TextView) findViewById(R.id.tv_customer_total);
        tv_nomessage = (TextView) findViewById(R.id.tv_nomessage);
        tv_goto_distribute = (TextView) findViewById(R.id.tv_goto_distribute);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_goto_distribute:
                Intent goto_dis = new Intent();
                goto_dis.setClass(this, DistributeOderActivity.class);
                startActivity(goto_dis);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_search:
            case R.id.iv_search:
            case R.id.et_search:
                // The else-if chain closes at most one open panel and resets its arrow, which
                // matches the rule that only one panel is shown at a time.
                if (resourcePop != null && resourcePop.isShowing()) {
                    resourcePop.dismiss();
                    iv_type.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else if (statusPop != null && statusPop.isShowing()) {
                    statusPop.dismiss();
                    iv_result.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else if (morePop != null && morePop.isShowing()) {
                    morePop.dismiss();
                    iv_more.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else if (timePop != null && timePop.isShowing()) {
                    timePop.dismiss();
                    iv_status.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                }
                // Hands every current filter value to the search screen; request code 101 makes
                // onActivityResult reload from page 1 on return.
                Intent intent_search = new Intent();
                intent_search.putExtra("typeid", typeid);
                intent_search.putExtra("cityid", cityid);
                intent_search.putExtra("resultid", resultid);
                intent_search.putExtra("callid", call_id);
                intent_search.putExtra("followid", follow_id);
                intent_search.putExtra("starttime", selected_startime);
                intent_search.putExtra("endtime", selected_endtime);
                intent_search.putExtra("versionid", version_id);
                intent_search.putExtra("versionname", version_string);
                intent_search.setClass(mContext, CustomerSearchActivity.class);
                startActivityForResult(intent_search, 101);
                break;
            case R.id.iv_addcustomer:
                if (resourcePop != null && resourcePop.isShowing()) {
                    resourcePop.dismiss();
                    iv_type.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else if (statusPop != null && statusPop.isShowing()) {
                    statusPop.dismiss();
                    iv_result.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else if (morePop != null && morePop.isShowing()) {
                    morePop.dismiss();
                    iv_more.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else if (timePop != null && timePop.isShowing()) {
                    timePop.dismiss();
                    iv_status.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                }
                // companyid and isdependdesigner come from the last successful list response. Code
                // 101 reloads page 1 when the add screen returns.
                Intent intent = new Intent();
                intent.putExtra("companyid", companyid);
                intent.putExtra("isdependdesigner", isdependdesigner);
                intent.setClass(mContext, AddCustomerActivity.class);
                startActivityForResult(intent, 101);
                break;
            case R.id.iv_attension:
                if (resourcePop != null && resourcePop.isShowing()) {
                    resourcePop.dismiss();
                    iv_type.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else if (statusPop != null && statusPop.isShowing()) {
                    statusPop.dismiss();
                    iv_result.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else if (morePop != null && morePop.isShowing()) {
                    morePop.dismiss();
                    iv_more.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else if (timePop != null && timePop.isShowing()) {
                    timePop.dismiss();
                    iv_status.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                }
                // Opens the attention screen with an empty "sphone" extra; no result is requested,
                // so the list is not reloaded afterwards.
                Intent ebs_a = new Intent(this, AttentionActivity.class);
                ebs_a.putExtra("sphone", "");
                startActivity(ebs_a);
                break;
            // Panel toggle pattern shared by the four filter headers: first close whichever other
            // panel is open, then close this one if it is showing, or else switch its arrow to
            // down_arrow and open it. The popup's dismiss listener restores down_button_arrow
            // however it closes.
            case R.id.rl_type:
                if (statusPop != null && statusPop.isShowing()) {
                    statusPop.dismiss();
                    iv_result.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else if (timePop != null && timePop.isShowing()) {
                    timePop.dismiss();
                    iv_status.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else if (morePop != null && morePop.isShowing()) {
                    morePop.dismiss();
                    iv_more.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                }
                if (resourcePop != null && resourcePop.isShowing()) {
                    resourcePop.dismiss();
                    iv_type.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else {
                    iv_type.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
                    showResourcePop();
                }
                break;
            // Same toggle for the revisit-status panel, whose arrow is iv_result.
            case R.id.rl_result:
                if (resourcePop != null && resourcePop.isShowing()) {
                    resourcePop.dismiss();
                    iv_type.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else if (timePop != null && timePop.isShowing()) {
                    timePop.dismiss();
                    iv_status.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else if (morePop != null && morePop.isShowing()) {
                    morePop.dismiss();
                    iv_more.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                }
                if (statusPop != null && statusPop.isShowing()) {
                    statusPop.dismiss();
                    iv_result.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else {
                    iv_result.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
                    showStatusPop();
                }
                break;
            // Same toggle for the date panel, whose arrow is iv_status.
            case R.id.rl_status:
                if (resourcePop != null && resourcePop.isShowing()) {
                    resourcePop.dismiss();
                    iv_type.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else if (statusPop != null && statusPop.isShowing()) {
                    statusPop.dismiss();
                    iv_result.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else if (morePop != null && morePop.isShowing()) {
                    morePop.dismiss();
                    iv_more.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                }
                if (timePop != null && timePop.isShowing()) {
                    timePop.dismiss();
                    iv_status.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else {
                    iv_status.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
                    showTimePop();
                }
                break;
            // Same toggle for the "more" grid panel, whose arrow is iv_more.
            case R.id.rl_more:
                if (resourcePop != null && resourcePop.isShowing()) {
                    resourcePop.dismiss();
                    iv_type.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else if (timePop != null && timePop.isShowing()) {
                    timePop.dismiss();
                    iv_status.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else if (statusPop != null && statusPop.isShowing()) {
                    statusPop.dismiss();
                    iv_result.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                }
                if (morePop != null && morePop.isShowing()) {
                    morePop.dismiss();
                    iv_more.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
                } else {
                    iv_more.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
                    showMorePop();
                }
                break;
        }

    }

    /**
     * Rebuilds the four grid adapters over the current option lists on every opening and restores
     * each highlight. Cell taps only record the choice; nothing is requested until bt_more_confirm
     * is pressed.
     */
    private void showMorePop() {
        myGridAdapter_call = new MyGridAdapter(call_status_list, 0);
        myGridAdapter_call.setSelectedItem(select_call_position);
        myGridAdapter_follow = new MyGridAdapter(follow_list, 0);
        myGridAdapter_follow.setSelectedItem(select_follow_position);
        myGridAdapter_city = new MyGridAdapter(city_list, 0);
        myGridAdapter_city.setSelectedItem(select_city_position);
        myGridAdapter_version = new MyGridAdapter(version_list, 0);
        myGridAdapter_version.setSelectedItem(select_version_position);
        gv_call.setAdapter(myGridAdapter_call);
        gv_follow.setAdapter(myGridAdapter_follow);
        gv_city.setAdapter(myGridAdapter_city);
        gv_version.setAdapter(myGridAdapter_version);
        gv_call.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                myGridAdapter_call.setSelectedItem(i);
                select_call_position = i;
                // The id is read at the same index as the tapped name, so this relies on the
                // parallel list pair being filled together.
                call_id = call_status_list_id.get(i);
            }
        });
        gv_follow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                myGridAdapter_follow.setSelectedItem(i);
                select_follow_position = i;
                follow_id = follow_list_id.get(i);
            }
        });
        gv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                myGridAdapter_city.setSelectedItem(i);
                select_city_position = i;
                cityid = city_list_id.get(i);
            }
        });
        gv_version.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                myGridAdapter_version.setSelectedItem(i);
                select_version_position = i;
                // Both the version name and its id are kept, because the request sends the id as
                // item 7's int value and the name as its string value.
                version_string = version_list.get(i);
                version_id = version_list_id.get(i);
            }
        });
        // Applies all grid choices at once: closes the panel and reloads from page 1, keeping the
        // current pagesize.
        bt_more_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (morePop != null && morePop.isShowing()) {
                    morePop.dismiss();
                }
                pageindex = 1;
                if (tag == 1) {
                    new GetTXQKCustomerManagelistAsy().execute();
                } else {
                    new GetCustomerManagelistAsy().execute();
                }
            }
        });
        // Tapping the dimmed area under the grids closes the panel without applying a reload;
        // choices already tapped stay in the fields for the next request.
        view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                morePop.dismiss();
            }
        });
        // Restores the closed arrow however the panel is dismissed, whether by confirm, backdrop
        // tap or the header toggle.
        morePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_more.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
            }
        });
        // A ColorDrawable of 0 is fully transparent. Focus and outside touches are turned off so
        // taps on the filter bar still reach onClick, which then toggles the panels.
        morePop.setBackgroundDrawable(new ColorDrawable(0));
        morePop.setOutsideTouchable(false);
        morePop.setFocusable(false);
        // Shown under the filter bar through the version-aware helper at the end of this class.
        showAsDropDown(morePop, ll_select, 0, 0);
    }

    /**
     * Fills the two date labels from the stored selection or placeholders, then wires pickers that
     * open on today's date. A picked date is stored at once; the confirm button only triggers the
     * reload.
     */
    private void showTimePop() {
        final Calendar calendar  = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);//获取日历实例的年份
        int month = calendar.get(Calendar.MONTH);//获取日历实例的月份
        int day = calendar.get(Calendar.DAY_OF_MONTH);//获取日历实例的天
        if (StringUtils.isNullOrEmpty(selected_startime)) {
            tv_starttime.setText("开始时间");
        } else {
            tv_starttime.setText(selected_startime);
        }
        if (StringUtils.isNullOrEmpty(selected_endtime)) {
            tv_endtime.setText("结束时间");
        } else {
            tv_endtime.setText(selected_endtime);
        }
        tv_starttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(year, monthOfYear, dayOfMonth);
                        // The end label is read back and any dots are turned into dashes. While it
                        // still shows the "结束时间" placeholder, no comparison is made and any start
                        // date is accepted.
                        String endDate = tv_endtime.getText().toString().replace(".", "-");
                        // Month is zero-based in the picker, hence the plus one; no zero padding
                        // is added, so a picked month index 0 gives "1" in the text.
                        String startDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        if (!StringUtils.isNullOrEmpty(endDate) && !endDate.contains("结束时间")) {
                            // Only a start strictly later than the end is rejected; equal dates
                            // pass because isDateOneBigger returns false for them.
                            if (isDateOneBigger(startDate, endDate)) {
                                Utils.toast(mContext, "开始日期应小于结束日期");
                            } else {
                                tv_starttime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                                selected_startime = tv_starttime.getText().toString();
                            }
                        } else {
                            tv_starttime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            selected_startime = tv_starttime.getText().toString();
                        }
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });
        // Closes the panel and reloads page 1 with whatever dates are stored, including dates
        // picked earlier and never confirmed.
        bt_timeconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timePop != null && timePop.isShowing()) {
                    timePop.dismiss();
                }
                pageindex = 1;
                if (tag == 1) {
                    new GetTXQKCustomerManagelistAsy().execute();
                } else {
                    new GetCustomerManagelistAsy().execute();
                }

            }
        });
        tv_endtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(year, monthOfYear, dayOfMonth);
                        // Mirror of the start picker: the start label is checked, and the
                        // placeholder "开始时间" skips the comparison.
                        String startDate = tv_starttime.getText().toString().replace(".", "-");
                        String endDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        if (!StringUtils.isNullOrEmpty(startDate) && !startDate.contains("开始时间")) {
                            // Arguments are start then end, so an end date earlier than the start
                            // is refused with a toast and not stored; equal dates are kept.
                            if (isDateOneBigger(startDate, endDate)) {
                                Utils.toast(mContext, "结束日期应大于开始日期");
                            } else {
                                tv_endtime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                                selected_endtime = tv_endtime.getText().toString();
                            }
                        } else {
                            tv_endtime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            selected_endtime = tv_endtime.getText().toString();
                        }
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });
        // The backdrop closes the date panel without reloading.
        view_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePop.dismiss();
            }
        });
        timePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_status.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
            }
        });
        timePop.setBackgroundDrawable(new ColorDrawable(0));
        timePop.setOutsideTouchable(false);
        timePop.setFocusable(false);
        showAsDropDown(timePop, ll_select, 0, 0);
    }

    /**
     * Selecting a status closes the panel, stores its name and id, and reloads page 1 at once. An
     * entry containing "全部" restores the "回访状态" header text instead of showing its own name.
     */
    private void showStatusPop() {
        status_adapter = new MyAdapter(this, status_list);
        lv_customer_status.setAdapter(status_adapter);
        lv_customer_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (statusPop != null && statusPop.isShowing()) {
                    statusPop.dismiss();
                }
                selected_status = status_list.get(i);
                resultid = status_list_id.get(i);
                if (selected_status.contains("全部")) {
                    tv_result.setText("回访状态");
                } else {
                    tv_result.setText(selected_status);
                }
                pageindex = 1;
                if (tag == 1) {
                    new GetTXQKCustomerManagelistAsy().execute();
                } else {
                    new GetCustomerManagelistAsy().execute();
                }
            }
        });
        view_customer_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (statusPop != null && statusPop.isShowing()) {
                    statusPop.dismiss();
                }

            }
        });
        statusPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_result.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
            }
        });
        statusPop.setBackgroundDrawable(new ColorDrawable(0));
        statusPop.setOutsideTouchable(false);
        statusPop.setFocusable(false);
        showAsDropDown(statusPop, ll_select, 0, 0);
    }

    /**
     * Same flow for the source panel. Picking an entry overwrites typeid, which initData first set
     * from the intent, and a "全部" entry puts back the "来源" header.
     */
    private void showResourcePop() {
        resource_adapter = new MyAdapter(NewCustomerListActivity.this, resource_list);
        lv_customer.setAdapter(resource_adapter);
        lv_customer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (resourcePop != null && resourcePop.isShowing()) {
                    resourcePop.dismiss();
                }
                selected_resource = resource_list.get(i);
                typeid = resource_list_id.get(i);
                if (selected_resource.contains("全部")) {
                    tv_type.setText("来源");
                } else {
                    tv_type.setText(selected_resource);
                }
                pageindex = 1;
                if (tag == 1) {
                    new GetTXQKCustomerManagelistAsy().execute();
                } else {
                    new GetCustomerManagelistAsy().execute();
                }
            }
        });
        view_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resourcePop != null && resourcePop.isShowing()) {
                    resourcePop.dismiss();
                }

            }
        });
        resourcePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_type.setImageDrawable(getResources().getDrawable(R.drawable.down_button_arrow));
            }
        });
        resourcePop.setBackgroundDrawable(new ColorDrawable(0));
        resourcePop.setOutsideTouchable(false);
        resourcePop.setFocusable(false);
        showAsDropDown(resourcePop, ll_select, 0, 0);
    }

    /**
     * Plain string-list adapter for the two list panels. It keeps the list reference it is given,
     * so clearing and refilling resource_list or status_list changes what it shows after the next
     * notify.
     */
    class MyAdapter extends BaseAdapter {

        private ArrayList<String> list;
        private Context context;

        public void setData(Context context, ArrayList<String> list) {
            this.list = list;
            this.context = context;
            notifyDataSetChanged();
        }

        public MyAdapter(NewCustomerListActivity newCustomerListActivity, ArrayList<String> rescource_list) {
            this.context = newCustomerListActivity;
            this.list = rescource_list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses rows through a ViewHolder stored in the view tag. The TextView is made
         * non-clickable so taps fall through to the ListView's item click listener rather than
         * being eaten by the child.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.customer_list_item, null);
                holder.tv_customer_item = (TextView) view.findViewById(R.id.tv_customer_item);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tv_customer_item.setClickable(false);
            holder.tv_customer_item.setText(list.get(i));
            return view;
        }

        class ViewHolder {
            TextView tv_customer_item;
        }
    }

    /**
     * Grid adapter that shows a list of names and highlights one position. The constructor's
     * position is overwritten by setSelectedItem right after creation in showMorePop.
     */
    class MyGridAdapter extends BaseAdapter {
        List<String> list;
        int selectedItem;

        public MyGridAdapter(List<String> list, int position) {
            this.list = list;
            this.selectedItem = position;
        }

        public int getSelectedItem() {
            return selectedItem;
        }

        /**
         * Changing the highlight redraws the grid through notifyDataSetChanged, so the previous
         * cell goes back to the unselected style.
         */
        public void setSelectedItem(int selectedItem) {
            this.selectedItem = selectedItem;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_more_item, null);
                holder.tv_grid_item = (TextView) convertView.findViewById(R.id.tv_grid_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_grid_item.setText(list.get(position));
            // Every cell is restyled on each bind, which matters because recycled views may carry
            // the selected style from another position. A selectedItem outside the list highlights
            // nothing.
            if (position == selectedItem) {
                holder.tv_grid_item.setBackgroundResource(R.drawable.grid_item_select);
                holder.tv_grid_item.setTextColor(Color.parseColor("#008AFF"));
            } else {
                holder.tv_grid_item.setBackgroundResource(R.drawable.grid_item_unselect);
                holder.tv_grid_item.setTextColor(Color.parseColor("#394043"));
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_grid_item;
        }
    }

    // 判断第一个日期是否大于第二个日期
    public static boolean isDateOneBigger(String str1, String str2) {
        // Returns true only when the first date is strictly later than the second; equal dates
        // return false.
        boolean isBigger = false;
        // With "-" separating the fields, parsing accepts unpadded numbers such as a one-digit
        // month or day, which is the form the pickers produce.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = sdf.parse(str1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            dt2 = sdf.parse(str2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (dt1.getTime() > dt2.getTime()) {
            isBigger = true;
        } else if (dt1.getTime() < dt2.getTime()) {
            isBigger = false;
        }
        return isBigger;
    }

    /**
     * 获取当前时间戳（秒）
     */
    private static String getNowTimeStamp() {
        // Integer division drops the milliseconds; for example 12345 ms gives "12". The callers
        // parse this back into a long for the request's timestamp.
        String nowTimeStamp =  String.valueOf(System.currentTimeMillis() / 1000);
        return nowTimeStamp;
    }

    // tag 为 1 时的客户列表接口
    private class GetTXQKCustomerManagelistAsy extends AsyncTask<String, Void, NewCustomerListEntity> {
        /**
         * Loads the list from the mydistribute path; the activity uses it for every reload when
         * tag is 1. Each instance shows its own progress dialog from onPreExecute until
         * onPostExecute.
         */
        private Dialog mProcessDialog;
        private boolean isCancel = false;
        private String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProcessDialog == null) {
                mProcessDialog = Utils.showProcessDialog(mContext,
                        "正在获取数据，请稍后...");
            }
        }

        @Override
        protected NewCustomerListEntity doInBackground(String... params) {
            // Fixed query parameter sent with every list request.
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("test", "0");
            // Rebuilds the shared filter list as seven entries with selectid 1 to 7 in a fixed
            // order. Each entry carries the current id as intvalue and, for dates and version, a
            // string value.
            itemLists.clear();
            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = typeid;
            itemListInfo.selectid = 1;
            itemListInfo.stringvalue = "";
            itemLists.add(itemListInfo);

            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = cityid;
            itemListInfo.selectid = 2;
            itemListInfo.stringvalue = "";
            itemLists.add(itemListInfo);

            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = resultid;
            itemListInfo.selectid = 3;
            itemListInfo.stringvalue = "";
            itemLists.add(itemListInfo);

            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = 0;
            itemListInfo.selectid = 4;
            // Date range text: both empty gives "", start only gives "start,", end only gives
            // ",end", and both give "start,end". The int value of this entry is always 0.
            if (StringUtils.isNullOrEmpty(selected_startime) && StringUtils.isNullOrEmpty(selected_endtime)) {
                itemListInfo.stringvalue = "";
            } else if (!StringUtils.isNullOrEmpty(selected_startime) && StringUtils.isNullOrEmpty(selected_endtime)) {
                itemListInfo.stringvalue = selected_startime + ",";
            } else if (!StringUtils.isNullOrEmpty(selected_endtime) && StringUtils.isNullOrEmpty(selected_startime)) {
                itemListInfo.stringvalue = "," + selected_endtime;
            } else {
                itemListInfo.stringvalue = selected_startime + "," + selected_endtime;
            }
            itemLists.add(itemListInfo);

            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = call_id;
            itemListInfo.selectid = 5;
            itemListInfo.stringvalue = "";
            itemLists.add(itemListInfo);

            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = follow_id;
            itemListInfo.selectid = 6;
            itemListInfo.stringvalue = "";
            itemLists.add(itemListInfo);

            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = version_id;
            itemListInfo.selectid = 7;
            itemListInfo.stringvalue = version_string;
            itemLists.add(itemListInfo);

            // api_key and signature go out as empty strings. Paging, the seconds timestamp, the
            // user's PassportID and the filter list complete the body.
            selectItemParam = new SelectItemParam();
            selectItemParam.api_key = "";
            if (!"8".equals(mApp.getUserInfo().identityTypeVosId)) {
                businesstype = 4;
            } else {
                businesstype = 2;
            }
            selectItemParam.businesstype = businesstype;
            selectItemParam.signature = "";
            selectItemParam.pageindex = pageindex;
            selectItemParam.pagesize = pagesize;
            selectItemParam.timestamp = Long.parseLong(getNowTimeStamp());
            selectItemParam.soufunid = mApp.getUserInfo().PassportID;
            selectItemParam.searchcontent = "";
            selectItemParam.list = itemLists;
            Gson gson = new Gson();
            // The serialised SelectItemParam is handed to HttpApi.HttpGet together with the query
            // map and headers.
            json = gson.toJson(selectItemParam);
            // The default headers from Apn are extended with the user's sfut and sfyt values on
            // each request.
            Map<String, String> header = Apn.getHeads();
            header.put("sfut", mApp.getUserInfo().getSfutCookie());
            header.put("sfyt", mApp.getUserInfo().getSfyt());
            NewCustomerListEntity entity = null;
            try {
                // Any exception is swallowed, so a failed call reaches onPostExecute as a null
                // result and shows "网络请求失败".
                entity = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "/homeforb/app/order/mydistribute", true, maps, header, json, NewCustomerListEntity.class);
            } catch (Exception exception) {
            }
            return entity;
        }

        @Override
        protected void onPostExecute(NewCustomerListEntity result) {
            super.onPostExecute(result);
            // The dialog and the pull-to-refresh spinner are stopped before any result branch, so
            // they end even on failure.
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }
            if (swiperefreshlayout.isRefreshing()) {
                swiperefreshlayout.setRefreshing(false);
            }
            // isCancel is only set by onCancelled; in that case the filter bar and list are hidden
            // and a failure toast is shown.
            if (isCancel) {
                ll_select.setVisibility(View.GONE);
                swiperefreshlayout.setVisibility(View.GONE);
                Utils.toast(mContext, "网络请求失败");
                return;
            }
            if (result != null) {
                // Reopens paging for the scroll listener now that a response is in.
                isLoading = false;
                if (result.getResult() == 1) {
                    if (result.getData() != null) {
                        String roleType = mApp.getUserInfo().roleType;
                        // The distribute link is shown when the user's roleType is empty or "1".
                        if (StringUtils.isNullOrEmpty(roleType) || "1".equals(roleType)) {
                            tv_goto_distribute.setVisibility(View.VISIBLE);
                            tv_goto_distribute.setText("去分单");
                        }
                        NewCustomerListEntity.DataBean data_all = result.getData();
                        companyid = data_all.getCompanyid() + "";
                        isdependdesigner = data_all.getIsdependdesigner() + "";
                        // companyid and isdependdesigner are refreshed from each response; both
                        // equal to "0" hides the add-customer button.
                        if ("0".equals(companyid) && "0".equals(isdependdesigner)) {
                            iv_addcustomer.setVisibility(View.GONE);
                        } else {
                            iv_addcustomer.setVisibility(View.VISIBLE);
                        }
                        // Stored on every page so the scroll listener can stop once
                        // customer_list.size() reaches it.
                        total_count = data_all.getCount();
                        tv_customer_total.setText("客户数：" + data_all.getCount());
                        // Only page 1 clears the rows and rebuilds every option list; later pages
                        // keep the options and append rows.
                        if (pageindex == 1) {
                            customer_list.clear();
                            if (data_all.getConfiglist() != null && data_all.getConfiglist().size() > 0) {
                                ll_select.setVisibility(View.VISIBLE);
                                List<NewCustomerListEntity.DataBean.ConfiglistBean> configlist = data_all.getConfiglist();
                                resource_list.clear();
                                resource_list_id.clear();
                                city_list.clear();
                                city_list_id.clear();
                                status_list.clear();
                                status_list_id.clear();
                                call_status_list.clear();
                                call_status_list_id.clear();
                                follow_list.clear();
                                follow_list_id.clear();
                                version_list.clear();
                                version_list_id.clear();
                                // Sorts each config group into its parallel name and id lists by
                                // selectitemid: 1 source, 2 city, 3 status, 5 call, 6 follow and 7
                                // version. The date range comes from the pickers instead.
                                for (int i1 = 0; i1 < configlist.size(); i1++) {
                                    if (configlist.get(i1).getSelectitemid() == 1) {
                                        for (int j = 0; j < configlist.get(i1).getList().size(); j++) {
                                            resource_list.add(configlist.get(i1).getList().get(j).getName());
                                            resource_list_id.add(configlist.get(i1).getList().get(j).getId());
                                        }
                                    }

                                    if (configlist.get(i1).getSelectitemid() == 2) {
                                        for (int j = 0; j < configlist.get(i1).getList().size(); j++) {
                                            city_list.add(configlist.get(i1).getList().get(j).getName());
                                            city_list_id.add(configlist.get(i1).getList().get(j).getId());
                                        }
                                    }

                                    if (configlist.get(i1).getSelectitemid() == 3) {
                                        for (int j = 0; j < configlist.get(i1).getList().size(); j++) {
                                            status_list.add(configlist.get(i1).getList().get(j).getName());
                                            status_list_id.add(configlist.get(i1).getList().get(j).getId());
                                        }
                                    }

                                    if (configlist.get(i1).getSelectitemid() == 4) {
                                        if (configlist.get(i1).getList() != null) {

                                        }
                                    }
                                    if (configlist.get(i1).getSelectitemid() == 5) {
                                        for (int j = 0; j < configlist.get(i1).getList().size(); j++) {
                                            call_status_list.add(configlist.get(i1).getList().get(j).getName());
                                            call_status_list_id.add(configlist.get(i1).getList().get(j).getId());
                                        }
                                    }
                                    if (configlist.get(i1).getSelectitemid() == 6) {
                                        for (int j = 0; j < configlist.get(i1).getList().size(); j++) {
                                            follow_list.add(configlist.get(i1).getList().get(j).getName());
                                            follow_list_id.add(configlist.get(i1).getList().get(j).getId());
                                        }
                                    }
                                    if (configlist.get(i1).getSelectitemid() == 7) {
                                        for (int j = 0; j < configlist.get(i1).getList().size(); j++) {
                                            version_list.add(configlist.get(i1).getList().get(j).getName());
                                            version_list_id.add(configlist.get(i1).getList().get(j).getId());
                                        }
                                    }
                                }
                            } else {
                                // A page-1 response without config hides the whole filter bar and
                                // shows "获取筛选栏信息失败".
                                ll_select.setVisibility(View.GONE);
                                Utils.toast(mContext, "获取筛选栏信息失败");
                            }

                        }
                        // Non-empty pages append their rows in server order and redraw the
                        // adapter, so page 2 follows page 1's twenty rows.
                        if (data_all.getList() != null && data_all.getList().size() > 0) {
                            swiperefreshlayout.setVisibility(View.VISIBLE);
                            tv_nomessage.setVisibility(View.GONE);
                            if (data_all.getList() != null && data_all.getList().size() > 0) {
                                for (int i1 = 0; i1 < data_all.getList().size(); i1++) {
                                    NewCustomerListEntity.DataBean.ListBean listBean = data_all.getList().get(i1);
                                    customer_list.add(listBean);
                                }
                            }
                            mAdapter.setData(customer_list);
                        } else if (pageindex == 1) {
                            if (typeid == -1 && cityid == -1 && resultid == -1 && call_id == -1 && follow_id == -1 && version_id == -1
                                    && StringUtils.isNullOrEmpty(selected_startime) && StringUtils.isNullOrEmpty(selected_endtime)) {
                                tv_nomessage.setText("您还没有客户信息\n立即购买产品或点击添加客户按钮");
                            } else {
                                tv_nomessage.setText("没有符合条件的客户\n您可以换个条件试试!");
                            }
                            swiperefreshlayout.setVisibility(View.GONE);
                            tv_goto_distribute.setVisibility(View.GONE);
                            tv_nomessage.setVisibility(View.VISIBLE);
                            Utils.toast(mContext, result.getMessage());
                        }
                    } else {
                        // Success code but no data: list and filter bar are hidden, and the server
                        // message is toasted, or a generic failure text when it is empty.
                        ll_select.setVisibility(View.GONE);
                        swiperefreshlayout.setVisibility(View.GONE);
                        tv_goto_distribute.setVisibility(View.GONE);
                        tv_nomessage.setVisibility(View.VISIBLE);
                        if (!StringUtils.isNullOrEmpty(result.getMessage())) {
                            Utils.toast(mContext, result.getMessage());
                        } else {
                            Utils.toast(mContext, "网络请求失败");
                        }
                    }
                } else {
                    // A result code other than 1 gets the same hidden state and message handling
                    // as missing data.
                    ll_select.setVisibility(View.GONE);
                    swiperefreshlayout.setVisibility(View.GONE);
                    tv_goto_distribute.setVisibility(View.GONE);
                    tv_nomessage.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(result.getMessage())) {
                        Utils.toast(mContext, result.getMessage());
                    } else {
                        Utils.toast(mContext, "网络请求失败");
                    }
                }
            } else {
                // A null result, from a swallowed exception or an empty reply, hides the filter
                // bar and list but leaves the distribute link as it was.
                ll_select.setVisibility(View.GONE);
                swiperefreshlayout.setVisibility(View.GONE);
                Utils.toast(mContext, "网络请求失败");
            }
        }

        @Override
        protected void onCancelled(NewCustomerListEntity customerListInfo) {
            super.onCancelled(customerListInfo);
            isCancel = true;
        }
    }

    // 客户列表页初始接口
    private class GetCustomerManagelistAsy extends AsyncTask<String, Void, NewCustomerListEntity> {
        /**
         * Loads the list from the orderlist path, used whenever tag is not 1. Request building and
         * result handling follow the same steps as GetTXQKCustomerManagelistAsy, so changes
         * usually belong in both.
         */
        private Dialog mProcessDialog;
        private boolean isCancel = false;
        private String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProcessDialog == null) {
                mProcessDialog = Utils.showProcessDialog(mContext,
                        "正在获取数据，请稍后...");
            }
        }

        @Override
        protected NewCustomerListEntity doInBackground(String... params) {
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("test", "0");
            // Filter item order and meaning must match the tag-1 task; the server receives
            // selectid 1 to 7 in this order.
            itemLists.clear();
            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = typeid;
            itemListInfo.selectid = 1;
            itemListInfo.stringvalue = "";
            itemLists.add(itemListInfo);

            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = cityid;
            itemListInfo.selectid = 2;
            itemListInfo.stringvalue = "";
            itemLists.add(itemListInfo);

            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = resultid;
            itemListInfo.selectid = 3;
            itemListInfo.stringvalue = "";
            itemLists.add(itemListInfo);

            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = 0;
            itemListInfo.selectid = 4;
            // Same comma-joined range rule: only the missing side is left empty.
            if (StringUtils.isNullOrEmpty(selected_startime) && StringUtils.isNullOrEmpty(selected_endtime)) {
                itemListInfo.stringvalue = "";
            } else if (!StringUtils.isNullOrEmpty(selected_startime) && StringUtils.isNullOrEmpty(selected_endtime)) {
                itemListInfo.stringvalue = selected_startime + ",";
            } else if (!StringUtils.isNullOrEmpty(selected_endtime) && StringUtils.isNullOrEmpty(selected_startime)) {
                itemListInfo.stringvalue = "," + selected_endtime;
            } else {
                itemListInfo.stringvalue = selected_startime + "," + selected_endtime;
            }
            itemLists.add(itemListInfo);

            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = call_id;
            itemListInfo.selectid = 5;
            itemListInfo.stringvalue = "";
            itemLists.add(itemListInfo);

            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = follow_id;
            itemListInfo.selectid = 6;
            itemListInfo.stringvalue = "";
            itemLists.add(itemListInfo);

            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = version_id;
            itemListInfo.selectid = 7;
            itemListInfo.stringvalue = version_string;
            itemLists.add(itemListInfo);

            selectItemParam = new SelectItemParam();
            selectItemParam.api_key = "";
            // businesstype depends on identityTypeVosId exactly as in the other tasks.
            if (!"8".equals(mApp.getUserInfo().identityTypeVosId)) {
                businesstype = 4;
            } else {
                businesstype = 2;
            }
            selectItemParam.businesstype = businesstype;
            selectItemParam.signature = "";
            selectItemParam.pageindex = pageindex;
            selectItemParam.pagesize = pagesize;
            selectItemParam.timestamp = Long.parseLong(getNowTimeStamp());
            selectItemParam.soufunid = mApp.getUserInfo().PassportID;
            selectItemParam.searchcontent = "";
            selectItemParam.list = itemLists;
            Gson gson = new Gson();
            json = gson.toJson(selectItemParam);
            Map<String, String> header = Apn.getHeads();
            header.put("sfut", mApp.getUserInfo().getSfutCookie());
            header.put("sfyt", mApp.getUserInfo().getSfyt());
            NewCustomerListEntity entity = null;
            try {
                // Errors are swallowed here as well, so onPostExecute treats them like a null
                // reply.
                entity = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "/homeforb/app/open/orderlist/", true, maps, header, json, NewCustomerListEntity.class);
            } catch (Exception exception) {
            }
            return entity;
        }

        @Override
        protected void onPostExecute(NewCustomerListEntity result) {
            super.onPostExecute(result);
            // Dialog and spinner are stopped before any branch so the screen never stays blocked.
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }
            if (swiperefreshlayout.isRefreshing()) {
                swiperefreshlayout.setRefreshing(false);
            }
            if (isCancel) {
                ll_select.setVisibility(View.GONE);
                swiperefreshlayout.setVisibility(View.GONE);
                Utils.toast(mContext, "网络请求失败");
                return;
            }
            if (result != null) {
                // Clears the scroll listener's guard so the next bottom-of-list event may request
                // another page.
                isLoading = false;
                if (result.getResult() == 1) {
                    if (result.getData() != null) {
                        String roleType = mApp.getUserInfo().roleType;
                        if (StringUtils.isNullOrEmpty(roleType) || "1".equals(roleType)) {
                            tv_goto_distribute.setVisibility(View.VISIBLE);
                            tv_goto_distribute.setText("去分单");
                        }
                        NewCustomerListEntity.DataBean data_all = result.getData();
                        companyid = data_all.getCompanyid() + "";
                        isdependdesigner = data_all.getIsdependdesigner() + "";
                        if ("0".equals(companyid) && "0".equals(isdependdesigner)) {
                            iv_addcustomer.setVisibility(View.GONE);
                        } else {
                            iv_addcustomer.setVisibility(View.VISIBLE);
                        }
                        total_count = data_all.getCount();
                        tv_customer_total.setText("客户数：" + data_all.getCount());
                        // Page 1 replaces both the rows and the option lists behind the four
                        // panels; pages after it only append rows.
                        if (pageindex == 1) {
                            customer_list.clear();
                            if (data_all.getConfiglist() != null && data_all.getConfiglist().size() > 0) {
                                ll_select.setVisibility(View.VISIBLE);
                                List<NewCustomerListEntity.DataBean.ConfiglistBean> configlist = data_all.getConfiglist();
                                resource_list.clear();
                                resource_list_id.clear();
                                city_list.clear();
                                city_list_id.clear();
                                status_list.clear();
                                status_list_id.clear();
                                call_status_list.clear();
                                call_status_list_id.clear();
                                follow_list.clear();
                                follow_list_id.clear();
                                version_list.clear();
                                version_list_id.clear();
                                // Each selectitemid fills one parallel pair; the ids here must
                                // match the selectid values sent in the request items.
                                for (int i1 = 0; i1 < configlist.size(); i1++) {
                                    if (configlist.get(i1).getSelectitemid() == 1) {
                                        for (int j = 0; j < configlist.get(i1).getList().size(); j++) {
                                            resource_list.add(configlist.get(i1).getList().get(j).getName());
                                            resource_list_id.add(configlist.get(i1).getList().get(j).getId());
                                        }
                                    }

                                    if (configlist.get(i1).getSelectitemid() == 2) {
                                        for (int j = 0; j < configlist.get(i1).getList().size(); j++) {
                                            city_list.add(configlist.get(i1).getList().get(j).getName());
                                            city_list_id.add(configlist.get(i1).getList().get(j).getId());
                                        }
                                    }

                                    if (configlist.get(i1).getSelectitemid() == 3) {
                                        for (int j = 0; j < configlist.get(i1).getList().size(); j++) {
                                            status_list.add(configlist.get(i1).getList().get(j).getName());
                                            status_list_id.add(configlist.get(i1).getList().get(j).getId());
                                        }
                                    }
                                    if (configlist.get(i1).getSelectitemid() == 4) {
                                        if (configlist.get(i1).getList() != null) {

                                        }
                                    }
                                    if (configlist.get(i1).getSelectitemid() == 5) {
                                        for (int j = 0; j < configlist.get(i1).getList().size(); j++) {
                                            call_status_list.add(configlist.get(i1).getList().get(j).getName());
                                            call_status_list_id.add(configlist.get(i1).getList().get(j).getId());
                                        }
                                    }
                                    if (configlist.get(i1).getSelectitemid() == 6) {
                                        for (int j = 0; j < configlist.get(i1).getList().size(); j++) {
                                            follow_list.add(configlist.get(i1).getList().get(j).getName());
                                            follow_list_id.add(configlist.get(i1).getList().get(j).getId());
                                        }
                                    }
                                    if (configlist.get(i1).getSelectitemid() == 7) {
                                        for (int j = 0; j < configlist.get(i1).getList().size(); j++) {
                                            version_list.add(configlist.get(i1).getList().get(j).getName());
                                            version_list_id.add(configlist.get(i1).getList().get(j).getId());
                                        }
                                    }
                                }
                            } else {
                                ll_select.setVisibility(View.GONE);
                                Utils.toast(mContext, "获取筛选栏信息失败");
                            }

                        }
                        // Appends this page's rows to customer_list and redraws.
                        if (data_all.getList() != null && data_all.getList().size() > 0) {
                            swiperefreshlayout.setVisibility(View.VISIBLE);
                            tv_nomessage.setVisibility(View.GONE);
                            if (data_all.getList() != null && data_all.getList().size() > 0) {
                                for (int i1 = 0; i1 < data_all.getList().size(); i1++) {
                                    NewCustomerListEntity.DataBean.ListBean listBean = data_all.getList().get(i1);
                                    customer_list.add(listBean);
                                }
                            }
                            mAdapter.setData(customer_list);
                        } else if (pageindex == 1) {
                            if (typeid == -1 && cityid == -1 && resultid == -1 && call_id == -1 && follow_id == -1 && version_id == -1
                                    && StringUtils.isNullOrEmpty(selected_startime) && StringUtils.isNullOrEmpty(selected_endtime)) {
                                tv_nomessage.setText("您还没有客户信息\n立即购买产品或点击添加客户按钮");
                            } else {
                                tv_nomessage.setText("没有符合条件的客户\n您可以换个条件试试!");
                            }
                            swiperefreshlayout.setVisibility(View.GONE);
                            tv_goto_distribute.setVisibility(View.GONE);
                            tv_nomessage.setVisibility(View.VISIBLE);
                            Utils.toast(mContext, result.getMessage());
                        }
                    } else {
                        // Missing data hides the list and filter bar and shows the server message
                        // when there is one.
                        ll_select.setVisibility(View.GONE);
                        swiperefreshlayout.setVisibility(View.GONE);
                        tv_goto_distribute.setVisibility(View.GONE);
                        tv_nomessage.setVisibility(View.VISIBLE);
                        if (!StringUtils.isNullOrEmpty(result.getMessage())) {
                            Utils.toast(mContext, result.getMessage());
                        } else {
                            Utils.toast(mContext, "网络请求失败");
                        }
                    }
                } else {
                    // Non-1 result codes are reported the same way as missing data.
                    ll_select.setVisibility(View.GONE);
                    swiperefreshlayout.setVisibility(View.GONE);
                    tv_goto_distribute.setVisibility(View.GONE);
                    tv_nomessage.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(result.getMessage())) {
                        Utils.toast(mContext, result.getMessage());
                    } else {
                        Utils.toast(mContext, "网络请求失败");
                    }
                }
            } else {
                // A null result hides the list and filter bar with a generic toast.
                ll_select.setVisibility(View.GONE);
                swiperefreshlayout.setVisibility(View.GONE);
                Utils.toast(mContext, "网络请求失败");
            }
        }

        @Override
        protected void onCancelled(NewCustomerListEntity customerListInfo) {
            super.onCancelled(customerListInfo);
            isCancel = true;
        }
    }


    // 接客详情返回后刷新列表接口
    private class GetCustomerManagelistForRefreshAsy extends AsyncTask<String, Void, NewCustomerListEntity> {
        /**
         * Used after a row's detail screen returns when tag is not 1. It re-fetches only the page
         * holding the opened row and swaps that row in place, so the scroll position and the other
         * loaded pages stay as they are.
         */
        private Dialog mProcessDialog;
        private boolean isCancel = false;
        private String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProcessDialog == null) {
                mProcessDialog = Utils.showProcessDialog(mContext,
                        "正在获取数据，请稍后...");
            }
        }

        @Override
        protected NewCustomerListEntity doInBackground(String... params) {
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("test", "0");
            // Filters are sent exactly as for the full list, so the re-fetched page has the same
            // content and order the user saw.
            itemLists.clear();
            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = typeid;
            itemListInfo.selectid = 1;
            itemListInfo.stringvalue = "";
            itemLists.add(itemListInfo);

            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = cityid;
            itemListInfo.selectid = 2;
            itemListInfo.stringvalue = "";
            itemLists.add(itemListInfo);

            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = resultid;
            itemListInfo.selectid = 3;
            itemListInfo.stringvalue = "";
            itemLists.add(itemListInfo);

            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = 0;
            itemListInfo.selectid = 4;
            if (StringUtils.isNullOrEmpty(selected_startime) && StringUtils.isNullOrEmpty(selected_endtime)) {
                itemListInfo.stringvalue = "";
            } else if (!StringUtils.isNullOrEmpty(selected_startime) && StringUtils.isNullOrEmpty(selected_endtime)) {
                itemListInfo.stringvalue = selected_startime + ",";
            } else if (!StringUtils.isNullOrEmpty(selected_endtime) && StringUtils.isNullOrEmpty(selected_startime)) {
                itemListInfo.stringvalue = "," + selected_endtime;
            } else {
                itemListInfo.stringvalue = selected_startime + "," + selected_endtime;
            }
            itemLists.add(itemListInfo);

            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = call_id;
            itemListInfo.selectid = 5;
            itemListInfo.stringvalue = "";
            itemLists.add(itemListInfo);

            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = follow_id;
            itemListInfo.selectid = 6;
            itemListInfo.stringvalue = "";
            itemLists.add(itemListInfo);

            itemListInfo = new SelectItemParam.ItemList();
            itemListInfo.intvalue = version_id;
            itemListInfo.selectid = 7;
            itemListInfo.stringvalue = version_string;
            itemLists.add(itemListInfo);

            selectItemParam = new SelectItemParam();
            selectItemParam.api_key = "";
            if (!"8".equals(mApp.getUserInfo().identityTypeVosId)) {
                businesstype = 4;
            } else {
                businesstype = 2;
            }
            selectItemParam.businesstype = businesstype;
            selectItemParam.signature = "";
            // Uses select_index instead of pageindex; for example a row opened at position 45
            // re-fetches page 3, rows 41 to 60.
            selectItemParam.pageindex = select_index;
            selectItemParam.pagesize = pagesize;
            selectItemParam.timestamp = Long.parseLong(getNowTimeStamp());
            selectItemParam.soufunid = mApp.getUserInfo().PassportID;
            selectItemParam.searchcontent = "";
            selectItemParam.list = itemLists;
            Gson gson = new Gson();
            json = gson.toJson(selectItemParam);
            Map<String, String> header = Apn.getHeads();
            header.put("sfut", mApp.getUserInfo().getSfutCookie());
            header.put("sfyt", mApp.getUserInfo().getSfyt());
            NewCustomerListEntity entity = null;
            try {
                entity = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "/homeforb/app/open/orderlist/", true, maps, header, json, NewCustomerListEntity.class);
            } catch (Exception exception) {
            }
            return entity;
        }

        @Override
        protected void onPostExecute(NewCustomerListEntity result) {
            super.onPostExecute(result);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }

            // On cancellation it returns quietly, unlike the full-list tasks, and leaves the
            // screen unchanged.
            if (isCancel) {
                return;
            }
            if (result != null) {
                if (result.getResult() == 1) {
                    if (result.getData() != null) {
                        // An unchanged total is taken to mean row positions have not shifted, so
                        // an in-place replacement is enough. Any change in count falls through to
                        // a full reload from page 1.
                        if (total_count == result.getData().getCount()) {
                            NewCustomerListEntity.DataBean data_all = result.getData();
                            if (data_all.getList() != null && data_all.getList().size() > 0) {
                                for (int i = 0; i < data_all.getList().size(); i++) {
                                    // Every row on the fetched page whose order id matches
                                    // select_name replaces every matching row in customer_list, so
                                    // duplicate order ids are all updated.
                                    if (data_all.getList().get(i).getOrderid().equals(select_name)) {
                                        for (int j = 0; j < customer_list.size(); j++) {
                                            if (customer_list.get(j).getOrderid().equals(select_name)) {
                                                customer_list.set(j, data_all.getList().get(i));
                                            }
                                        }
                                    }
                                }
                                mAdapter.setData(customer_list);
                            } else {
                                if (typeid == -1 && cityid == -1 && resultid == -1 && call_id == -1 && follow_id == -1 && version_id == -1
                                        && StringUtils.isNullOrEmpty(selected_startime) && StringUtils.isNullOrEmpty(selected_endtime)) {
                                    tv_nomessage.setText("您还没有客户信息\n立即购买产品或点击添加客户按钮");
                                } else {
                                    tv_nomessage.setText("没有符合条件的客户\n您可以换个条件试试!");
                                }
                                swiperefreshlayout.setVisibility(View.GONE);
                                tv_goto_distribute.setVisibility(View.GONE);
                                tv_nomessage.setVisibility(View.VISIBLE);
                                Utils.toast(mContext, result.getMessage());
                            }
                        } else {
                            // The count changed, so the row may have moved or vanished; paging
                            // restarts from page 1 through the task matching tag.
                            pageindex = 1;
                            pagesize = 20;
                            if (tag == 1) {
                                new GetTXQKCustomerManagelistAsy().execute();
                            } else {
                                new GetCustomerManagelistAsy().execute();
                            }
                        }

                    } else {
                        // Missing data hides the list, the filter bar and the distribute link and
                        // reports the server message or a generic failure.
                        ll_select.setVisibility(View.GONE);
                        swiperefreshlayout.setVisibility(View.GONE);
                        tv_goto_distribute.setVisibility(View.GONE);
                        tv_nomessage.setVisibility(View.VISIBLE);
                        if (!StringUtils.isNullOrEmpty(result.getMessage())) {
                            Utils.toast(mContext, result.getMessage());
                        } else {
                            Utils.toast(mContext, "网络请求失败");
                        }
                    }
                } else {
                    // A non-1 result code hides the list and filter bar; the distribute link is
                    // left as it was.
                    ll_select.setVisibility(View.GONE);
                    swiperefreshlayout.setVisibility(View.GONE);
                    tv_nomessage.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(result.getMessage())) {
                        Utils.toast(mContext, result.getMessage());
                    } else {
                        Utils.toast(mContext, "网络请求失败");
                    }
                }
            } else {
                // A null reply is reported with the generic failure toast.
                ll_select.setVisibility(View.GONE);
                swiperefreshlayout.setVisibility(View.GONE);
                Utils.toast(mContext, "网络请求失败");
            }
        }

        @Override
        protected void onCancelled(NewCustomerListEntity customerListInfo) {
            super.onCancelled(customerListInfo);
            isCancel = true;
        }
    }

    /**
     * resultCode and data are not checked, so any return from these screens reloads. Code 100
     * comes from the row screens and code 101 from search and add; other codes do nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // With tag 1 there is no in-place refresh path, so a detail return reloads
                // everything from page 1.
                if (tag == 1) {
                    pageindex = 1;
                    pagesize = 20;
                    new GetTXQKCustomerManagelistAsy().execute();
                } else {
                    new GetCustomerManagelistForRefreshAsy().execute();
                }
                break;
            case 101:
                // Search and add can change which rows exist, so paging restarts from the first
                // page.
                pageindex = 1;
                pagesize = 20;
                if (tag == 1) {
                    new GetTXQKCustomerManagelistAsy().execute();
                } else {
                    new GetCustomerManagelistAsy().execute();
                }
                break;
        }
    }

    /**
     * Loads the next page when the list stops scrolling with its last item fully visible after a
     * downward scroll. The direction flag keeps a scroll that ends at the bottom after moving up
     * from triggering a load.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // 判断是否 是 滚动到 底部
            if (!isLoading) {
                // Only idle events are checked, so a fling triggers at most one check once it
                // settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获得 最后 显示的 item
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    // 获得 总数量
                    int totalItemCount = mLayoutManager.getItemCount();

                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        // 修改为 true
                        isLoading = true;
                        // Only full pages request more. For example 40 loaded with total 57
                        // passes, while 57 loaded fails the modulo test and 40 loaded with total
                        // 40 fails the count test.
                        if ((customer_list.size() % 20 == 0) && (customer_list.size() != total_count)) {
                            // The next page follows the pages already held; 40 rows gives 40 / 20
                            // + 1 = page 3.
                            pageindex = (customer_list.size() / 20) + 1;
                            if (tag == 1) {
                                new GetTXQKCustomerManagelistAsy().execute();
                            } else {
                                new GetCustomerManagelistAsy().execute();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // 如果 dy 大于 0 是要向下移动 也就是 滑动到底部
            if (dy > 0) {
                // Positive dy is a downward scroll; any other dy, including 0, clears the flag.
                isSlidingToLast = true;
            } else {
                isSlidingToLast = false;
            }
        }
    };

    /**
     * PopupWindow方式展示，解决7.0以上显示异常问题
     */
    public void showAsDropDown(PopupWindow pw, View anchor, int xoff, int yoff) {
        // From Android N on, the popup is placed at absolute screen coordinates just below the
        // anchor instead of using the built-in drop-down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            //7.1系统适配：弹框高度限制为锚点下方的屏幕剩余高度
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                WindowManager wm = (WindowManager) pw.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
                int screenHeight = wm.getDefaultDisplay().getHeight();
                // On N_MR1 the height is limited to the space under the anchor; for example a 1920
                // px screen, anchor top 300, anchor height 100 and yoff 0 give 1520.
                pw.setHeight(screenHeight - location[1] - anchor.getHeight() - yoff);
            }
            // xoff is used as an absolute x, and y is the anchor's bottom edge on screen plus
            // yoff.
            pw.showAtLocation(anchor, Gravity.NO_GRAVITY, xoff, location[1] + anchor.getHeight() + yoff);
        } else {
            // Below Android N the platform's own drop-down placement is used.
            pw.showAsDropDown(anchor, xoff, yoff);
        }
    }
}
