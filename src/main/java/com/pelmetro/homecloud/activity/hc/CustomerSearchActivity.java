/*
 * Searches the signed-in user's customer orders by typed text, combined with filter values from
 * the launching Intent, and lists the results page by page. A GetCustomerManagelistAsy task starts
 * on a search click, on resume with non-empty text, or on scrolling to the end. The task builds a
 * SelectItemParam JSON body from the filters, pageindex and str_input, calls HttpApi.HttpGet off
 * the main thread, and fills customer_list in onPostExecute. The adapter shares that list. The
 * pageindex, isLoading and customer_list fields are shared between the scroll listener and the
 * task, and they decide whether a response replaces or extends the list.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.adapter.NewCustomerListAdapter;
import com.pelmetro.homecloud.entity.NewCustomerListEntity;
import com.pelmetro.homecloud.entity.SelectItemParam;
import com.pelmetro.homecloud.entity.SelectItemParam.ItemList;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerSearchActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private ImageView iv_search;
    private EditText et_search;
    private TextView tv_search;
    private RecyclerView rv_search;
    private TextView tv_nomessage;
    private SelectItemParam selectItemParam;    //参数类------请求列表
    private ItemList itemListInfo;
    private String str_input;   //输入框的内容
    /**
     * One-based page requested next; resetting it to 1 makes onPostExecute clear customer_list
     * before adding the response rows.
     */
    private int pageindex = 1;
    private int pagesize = 20;
    /**
     * Overwritten on every request in doInBackground, so this starting value is never sent.
     */
    private int businesstype = 4; //业务类型
    /**
     * Filter values read from the launching Intent; each is -1 when its extra is absent and is
     * sent unchanged in the request list.
     */
    private int typeid;
    private int cityid;
    private int resultid;
    private int callid;
    private int followid;
    private int version_id;
    /**
     * These strings are null when their extras are missing; doInBackground treats null and empty
     * alike.
     */
    private String version_string;
    private String starttime;
    private String endtime;

    /**
     * Cleared and refilled on each request, so a body carries only the filters read at that
     * moment.
     */
    private List<ItemList> itemLists = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    private NewCustomerListAdapter mAdapter;
    /**
     * The same list object is handed to the adapter, so appending here and then calling setData
     * keeps both in step.
     */
    private ArrayList<NewCustomerListEntity.DataBean.ListBean> customer_list = new ArrayList<>();
    /**
     * Set by the scroll listener when it starts a page load and cleared in onPostExecute, so
     * idle-scroll events don't start a second request while one is pending.
     */
    private Boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_search);
        // The status bar is made white on API 21 and up; on MIUI devices this happens only when
        // isUpVersion(6) also returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isMiUi()) {
                if (isUpVersion(6)) {
                    setBarStatus(true, Color.WHITE);
                }
            } else {
                setBarStatus(true, Color.WHITE);
            }
        }
        // initView must run first, because initData and registerListener both use the view fields
        // it fills.
        initView();
        initData();
        registerListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the box and reloads page 1 when it holds text, so returning from a detail or
        // revisit screen shows fresh data; on first start the box is empty and no request is made.
        str_input = et_search.getText().toString();
        if (!StringUtils.isNullOrEmpty(str_input)) {
            pageindex = 1;
            pagesize = 20;
            new GetCustomerManagelistAsy().execute();
        }

    }

    /**
     * Copies filter extras into fields and sets up the RecyclerView; the adapter is attached only
     * later, in onPostExecute, once rows arrive.
     */
    private void initData() {
        Intent intent = getIntent();
        typeid = intent.getIntExtra("typeid", -1);
        cityid = intent.getIntExtra("cityid", -1);
        resultid = intent.getIntExtra("resultid", -1);
        callid = intent.getIntExtra("callid", -1);
        followid = intent.getIntExtra("followid", -1);
        version_id = intent.getIntExtra("version_id", -1);
        version_string = intent.getStringExtra("versionname");
        starttime = intent.getStringExtra("starttime");
        endtime = intent.getStringExtra("endtime");

        rv_search.addOnScrollListener(mOnScrollListener);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mAdapter = new NewCustomerListAdapter(customer_list, this);
        // position indexes customer_list directly, the list the adapter shows; each case passes
        // the tapped order id, and two cases also pass its soufunid.
        mAdapter.setOnItemClickListener(new NewCustomerListAdapter.OnItemClickListener() {
            @Override
            public void OnItemClickListener(int position, View view) {
                switch (view.getId()) {
                    case R.id.rl_customer: //客户item
                        Intent intent_detail = new Intent();
                        intent_detail.putExtra("orderId", customer_list.get(position).getOrderid());
                        intent_detail.putExtra("mainchanneltype",1);
                        intent_detail.putExtra("soufunid", customer_list.get(position).getSoufunid());
                        intent_detail.setClass(CustomerSearchActivity.this, EopCustomerDetailsActivity.class);
                        startActivity(intent_detail);
                        break;
                    case R.id.bt_revisit: //补充回访
                        Intent intent_revisit = new Intent();
                        intent_revisit.putExtra("orderId", customer_list.get(position).getOrderid());
                        intent_revisit.setClass(CustomerSearchActivity.this, RevisitActivity.class);
                        startActivity(intent_revisit);
                        break;
                    case R.id.bt_draw:  //采集画像
                        Intent intent = new Intent();
                        intent.putExtra("orderId", customer_list.get(position).getOrderid());
                        intent.putExtra("yzsoufunId", customer_list.get(position).getSoufunid());
                        intent.putExtra("businesstype",1);
                        intent.setClass(CustomerSearchActivity.this, UserHuaxiangActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });

        rv_search.setLayoutManager(mLayoutManager);

    }

    /**
     * afterTextChanged keeps str_input equal to the box text, so a search click sends the current
     * text without reading the view.
     */
    private void registerListener() {
        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                str_input = editable.toString();

            }
        });
    }

    private void initView() {
        iv_back = (ImageView)findViewById( R.id.iv_back );
        iv_search = (ImageView)findViewById( R.id.iv_search );
        et_search = (EditText)findViewById( R.id.et_search );
        tv_search = (TextView)findViewById( R.id.tv_search );
        rv_search = (RecyclerView)findViewById( R.id.rv_search );
        tv_nomessage = (TextView)findViewById( R.id.tv_nomessage );
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:  //返回
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_search:    //搜索
            case R.id.iv_search:    //搜索
                // Page 1 makes the response replace the shown rows instead of extending them.
                pageindex = 1;
                new GetCustomerManagelistAsy().execute();
                break;
        }
    }

    /**
     * Whole seconds since the epoch as a decimal string, truncated by integer division; for
     * example 12,345 ms gives "12". It is parsed back to a long for the request timestamp.
     */
    private static String getNowTimeStamp() {
        String nowTimeStamp = String.valueOf((System.currentTimeMillis() / 1000));
        return nowTimeStamp;
    }

    /**
     * One-shot request task; a new instance is created for each search or page load, with its own
     * progress dialog and cancel flag.
     */
    private class GetCustomerManagelistAsy extends AsyncTask<String, Void, NewCustomerListEntity> {

        private String json;
        private Dialog mProcessDialog;
        private boolean isCancel = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProcessDialog == null) {
                mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍后...");
            }
        }

        @Override
        protected NewCustomerListEntity doInBackground(String... params) {
            // Extra parameter map passed to HttpGet alongside the JSON body.
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("test", "0");
            // itemLists is a field, so clearing it keeps entries from earlier requests out of this
            // body.
            itemLists.clear();
            itemListInfo = new ItemList();
            itemListInfo.intvalue = typeid;
            itemListInfo.selectid = 1;
            itemListInfo.stringvalue = "";
            itemLists.add(itemListInfo);

            itemListInfo = new ItemList();
            itemListInfo.intvalue = cityid;
            itemListInfo.selectid = 2;
            itemListInfo.stringvalue = "";
            itemLists.add(itemListInfo);

            itemListInfo = new ItemList();
            itemListInfo.intvalue = resultid;
            itemListInfo.selectid = 3;
            itemListInfo.stringvalue = "";
            itemLists.add(itemListInfo);

            // Entry 4 carries the time range as text: empty when neither bound is set, the one
            // bound when only one is set, otherwise both joined by a comma, so start "a" and end
            // "b" give "a,b".
            itemListInfo = new ItemList();
            itemListInfo.intvalue = 0;
            itemListInfo.selectid = 4;
            if (StringUtils.isNullOrEmpty(starttime) && StringUtils.isNullOrEmpty(endtime)) {
                itemListInfo.stringvalue = "";
            } else if (!StringUtils.isNullOrEmpty(starttime) && StringUtils.isNullOrEmpty(endtime)) {
                itemListInfo.stringvalue = starttime;
            } else if (!StringUtils.isNullOrEmpty(endtime) && StringUtils.isNullOrEmpty(starttime)) {
                itemListInfo.stringvalue = endtime;
            } else {
                itemListInfo.stringvalue = starttime + "," + endtime;
            }
            itemLists.add(itemListInfo);

            itemListInfo = new ItemList();
            itemListInfo.intvalue = callid;
            itemListInfo.selectid = 5;
            itemListInfo.stringvalue = "";
            itemLists.add(itemListInfo);

            itemListInfo = new ItemList();
            itemListInfo.intvalue = followid;
            itemListInfo.selectid = 6;
            itemListInfo.stringvalue = "";
            itemLists.add(itemListInfo);

            // The version filter goes out with selectid 6, the same as the follow entry, and with
            // version_string as its text.
            itemListInfo = new ItemList();
            itemListInfo.intvalue = version_id;
            itemListInfo.selectid = 6;
            itemListInfo.stringvalue = version_string;
            itemLists.add(itemListInfo);


            selectItemParam = new SelectItemParam();
            selectItemParam.api_key = "";
            // The business type depends on the signed-in user: identityTypeVosId "8" selects 2,
            // and any other value selects 4.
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

            selectItemParam.searchcontent = str_input;
            selectItemParam.list = itemLists;

            // Gson serializes the whole parameter object, including the seven-entry list, into the
            // body sent with the request.
            json = new Gson().toJson(selectItemParam);
            // Headers start from Apn.getHeads and gain the user's sfut cookie and sfyt values.
            Map<String, String> header = Apn.getHeads();
            header.put("sfut", mApp.getUserInfo().getSfutCookie());
            header.put("sfyt", mApp.getUserInfo().getSfyt());

            NewCustomerListEntity customerListInfo = null;
            // Any exception leaves customerListInfo null, which onPostExecute reports as a failed
            // network request.
            try {
                customerListInfo = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
                        "/homeforb/app/open/orderlist/", true, maps, header, json, NewCustomerListEntity.class);
            } catch (Exception e) {

            }
            return customerListInfo;
        }

        @Override
        protected void onPostExecute(NewCustomerListEntity result) {
            super.onPostExecute(result);
            // The dialog is closed first in every outcome, including a cancelled task, so it does
            // not stay on screen after the response.
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }
            if (!isCancel) {
                // isLoading is reset whenever a response arrives, including a null result.
                isLoading = false;
                if (null != result) {
                    if (result.getResult() == 1) {
                        if (result.getData() != null) {
                            NewCustomerListEntity.DataBean data_all = result.getData();
                            // Page 1 replaces earlier results; later pages are appended to them.
                            if (pageindex == 1) {
                                customer_list.clear();
                            }

                            // A page with rows shows the list and re-attaches the adapter after
                            // setData; an empty later page keeps the rows already shown.
                            if (data_all.getList() != null && data_all.getList().size() > 0) {
                                rv_search.setVisibility(View.VISIBLE);
                                tv_nomessage.setVisibility(View.GONE);
                                if (data_all.getList() != null && data_all.getList().size() > 0) {
                                    for (int i = 0; i < data_all.getList().size(); i++) {
                                        NewCustomerListEntity.DataBean.ListBean mListBean = data_all.getList().get(i);
                                        customer_list.add(mListBean);

                                    }

                                }
                                mAdapter.setData(customer_list);
                                rv_search.setAdapter(mAdapter);
                            } else if (customer_list.isEmpty()) {
                                // The list is hidden only when no earlier pages are in
                                // customer_list.
                                rv_search.setVisibility(View.GONE);
                                tv_nomessage.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A success code with no data, like any other result code, hides the
                            // list and shows the server's message.
                            rv_search.setVisibility(View.GONE);
                            tv_nomessage.setVisibility(View.VISIBLE);
                            Utils.toast(mContext, result.getMessage());
                        }

                    } else {
                        rv_search.setVisibility(View.GONE);
                        tv_nomessage.setVisibility(View.VISIBLE);
                        Utils.toast(mContext, result.getMessage());
                    }
                } else {
                    // The empty-message view is shown in place of the list after a failed request.
                    rv_search.setVisibility(View.GONE);
                    tv_nomessage.setVisibility(View.VISIBLE);
                    Utils.toast(mContext, "网络请求失败");

                }
            }

        }

        @Override
        protected void onCancelled(NewCustomerListEntity customerListInfo) {
            super.onCancelled(customerListInfo);
            // Marks the task cancelled so that onPostExecute, if it is reached, leaves the views
            // and isLoading untouched.
            isCancel = true;
        }
    }

    /**
     * Requests the next page when scrolling stops with the last row fully visible after a downward
     * drag.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        // Records whether the latest scroll step moved downward (dy > 0).
        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (!isLoading) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//滑到最后一项时加载下一页
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = mLayoutManager.getItemCount();

                    // Both conditions are required, so stopping at the end after scrolling upward
                    // starts no load.
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        isLoading = true;
                        // A row count that is not a multiple of 20 is taken as the last page and
                        // no request is made; otherwise the next page follows from the count, so
                        // 40 rows give pageindex 40 / 20 + 1 = 3.
                        if (customer_list.size() % 20 == 0) {
                            pageindex = customer_list.size() / 20 + 1;
                            new GetCustomerManagelistAsy().execute();

                        }

                    }
                }
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                isSlidingToLast = true;
            } else {
                isSlidingToLast = false;
            }
        }


    };

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before super.onBackPressed() finishes the activity.
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }
}
