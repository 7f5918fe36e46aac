/*
 * Shows the signed-in user's design cases as a paged list, with pull-to-refresh, load-more on
 * scroll, a tap-to-retry label, and sharing for each row. onResume resets to page 1 and calls
 * getDataTask, which asks the server for 20 cases per page. Its onSuccess parses the XML reply,
 * replaces or extends caseList (the same list object the adapter reads), and advances PAGE_INDEX;
 * onRefresh, loadMore and the retry label all start getDataTask again. Tapping a row's share icon
 * copies that row's fields into activity fields and opens the share popup. Picking a target then
 * builds the share text and URL and sends a share record to the server.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.adapter.BaseListLoadMoreListener;
import com.pelmetro.homecloud.adapter.BaseRecyclerViewAdapter;
import com.pelmetro.homecloud.entity.RequestResult;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.entity.ZXBMyCaseBean;
import com.pelmetro.homecloud.entity.zxb.QueryResult;
import com.pelmetro.homecloud.nethome.JsonUtils;
import com.pelmetro.homecloud.nethome.XmlParserManager;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.recycleView.DividerLine;
import com.share.SolvivoShare;
import com.share.bean.ShareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * [我的案例]
 */

public class MyCaseActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseListLoadMoreListener.LoadMoreListener, View.OnClickListener {

    /**
     * Set to false when any load starts and back to true only when a parsed reply has a numeric
     * count; onRefresh starts a new load only while it is true. Being static, it is shared by
     * every instance of this activity.
     */
    public static boolean isEnd = true;
    private TextView nodata_tv;
    private SwipeRefreshLayout swipe_refresh_layout;
    private RecyclerView case_recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private MyCaseAdapter caseAdapter;
    /**
     * The adapter's list field refers to this same object, so addAll or clear here followed by
     * notifyDataSetChanged is what changes the rows on screen.
     */
    private ArrayList<ZXBMyCaseBean> caseList = new ArrayList<>();
    private QueryResult<ZXBMyCaseBean> caseInfo;
    /**
     * One-based number of the next page to request. It is reset to 1 by onResume, onRefresh and
     * the retry label, and is incremented only after a page with count > 0 has been appended;
     * after pages 1 and 2 have loaded it is 3.
     */
    private int PAGE_INDEX = 1;
    private int pageSize = 20;
    /**
     * Created in onStart and dismissed and set back to null on success or failure, so the next
     * first load can create a fresh dialog.
     */
    private Dialog mProcessDialog;
    /**
     * True on resume and on retry, and set false once a reply parses, so later pages from
     * load-more load without the progress dialog.
     */
    private boolean isFirst = true;
    private SolvivoShare share;
    private ShareInfo shareinfo;
    private String shareUrlString;//分享url
    private String imgUrlString;//分享图片url
    private String priceString;
    /**
     * Target code sent both as the "to" URL parameter and as ShareTo; it stays "0" until a popup
     * item is chosen.
     */
    private String shareToString = "0";
    private String casenoString = "";
    private SolviVoApplication mApp;
    private Userinfo user;
    /**
     * These fields and the URL fields above are copied from the tapped row; if a row's field is
     * null, the value from an earlier tap is kept.
     */
    private String casenameString = "";
    private String styleString = "";
    private String roomString = "";
    private int flag = 0;
    private String contentString;
    /**
     * Server's total case count as text, parsed with Integer.parseInt both in onSuccess and in
     * loadMore.
     */
    private String count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_my_case);
        setTitle("我的案例");
        mApp = SolviVoApplication.getSelf();
        user = mApp.getUserInfo();
        // init must run before onClicker, because onClicker uses nodata_tv, which init looks up.
        init();
        onClicker();
    }

    /**
     * 初始化
     */
    private void init() {
        // One label serves as the error state, the empty state and the retry button.
        nodata_tv = (TextView) findViewById(R.id.my_case_nodata_tv);
        initRecycleView();
    }

    private void onClicker() {
        nodata_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Retry shows the progress dialog again and asks for page 1, so a successful reply
            // clears the list before adding rows.
            case R.id.my_case_nodata_tv:
                isFirst = true;
                PAGE_INDEX = 1;
                getDataTask();
                break;
        }
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecycleView() {
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.my_case_swiperefreshlayout);
        case_recyclerView = (RecyclerView) findViewById(R.id.my_case_recyclerview);

        linearLayoutManager = new LinearLayoutManager(this);
        caseAdapter = new MyCaseAdapter(this, caseList);
        case_recyclerView.setAdapter(caseAdapter);
        case_recyclerView.setHasFixedSize(true);
        case_recyclerView.setLayoutManager(linearLayoutManager);
        case_recyclerView.setItemAnimator(new DefaultItemAnimator());// 设置增加或删除条目的动画
        case_recyclerView.addItemDecoration(new DividerLine(0, getResources().getColor(R.color.divider_gray), mContext));// 添加分割线

        // Watches scrolling through the layout manager and adapter and calls back into this
        // activity's loadMore.
        BaseListLoadMoreListener loadMoreListener = new BaseListLoadMoreListener(linearLayoutManager, caseAdapter);
        loadMoreListener.setLoadMoreListener(this);

        case_recyclerView.addOnScrollListener(loadMoreListener);
        swipe_refresh_layout.setOnRefreshListener(this);
        // 设置下拉刷新进度的颜色
        swipe_refresh_layout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipe_refresh_layout.setColorSchemeResources(R.color.blue123);
    }

    /**
     * 分享功能
     */
    private void share() {
        // A new ShareInfo and share instance are made on every tap; shareContent fills them only
        // after a popup item is chosen.
        shareinfo = new ShareInfo();
        share = SolvivoShare.createInstance(this);
        share.setOnItemClick(share.new OnSolvivoShareItemCilckLisner() {
            @Override
            public void OnClick(int which) {
                super.OnClick(which);
                // Maps popup item ids to ShareTo codes: 100 to 106 give "1", "2", "3", "7", "6",
                // "5" and "4" (so 103 gives "7"). Any other id sets no share info.
                switch (which) {
                    case 100:
                        shareToString = "1";
                        shareContent();
                        break;
                    case 101:
                        shareToString = "2";
                        shareContent();
                        break;
                    case 102:
                        shareToString = "3";
                        shareContent();
                        break;
                    case 103:
                        shareToString = "7";
                        shareContent();
                        break;
                    case 104:
                        shareToString = "6";
                        shareContent();
                        break;
                    case 105:
                        shareToString = "5";
                        shareContent();
                        break;
                    case 106:
                        shareToString = "4";
                        shareContent();
                        break;
                    default:
                        break;
                }
            }
        });
        share.setShareID("", "YOUR_WECHAT_APP_ID", "");
        share.showPopup(this);
    }

    /**
     * 分享的内容
     */
    private void shareContent() {
        shareinfo.title = casenameString + "装修案例";
        // Appends agentid, to and isshare to the row's share URL. With shareToString "2", the URL
        // ends in "&to=2&isshare=share".
        shareinfo.shareUrl = shareUrlString + "&agentid=" + mApp.getUserInfo().PassportID + "&to=" + shareToString + "&isshare=share";
        contentString = "这套【" + styleString + "】的【" + roomString + "】超棒，只花了【" + priceString + "】，速来围观！";
        // This call must come after contentString is built, because the record request sends
        // contentString as ShareContent; moved earlier, it would send the previous tap's text or
        // null.
        shareRecordTask();
        shareinfo.content = contentString;
        shareinfo.imageUrl = imgUrlString;
        share.setShareInfo(shareinfo);
    }

    /**
     * 每次分享时请求一次分享记录接口
     */
    private void shareRecordTask() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Agentid", user.PassportID);
        params.put("ShareContent", contentString);
        params.put("ShareNO", casenoString);
        params.put("ShareType", "1");
        params.put("ShareTo", shareToString);
        // The record gets the row's bare URL, without the parameters that shareContent appends.
        params.put("ShareUrl", shareUrlString);
        // The reply is only logged; neither success nor failure changes the screen.
        mHttpApi.get(paramFactory("v4.8", true, "ShareRecord", params, false), new AjaxCallBack<String>() {
            private RequestResult bean;

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (!StringUtils.isNullOrEmpty(t)) {
                    bean = JsonUtils.getJson(t, RequestResult.class);
                    if (bean != null) {
                        if (!StringUtils.isNullOrEmpty(bean.issuccess)) {
                            if (bean.issuccess.equals("1")) {
                                UtilsLog.i("url---anlishare", bean.errormessage);
                            } else {
                                UtilsLog.i("url---anlishare", bean.errormessage);
                            }
                        }
                    }
                } else {
                    UtilsLog.i("url---anlishare", "网络请求失败");
                }
            }
        }, true);
    }

    /**
     * 加载数据
     */
    private void getDataTask() {
        // Stays false while this request is running, so a pull-to-refresh during a load does not
        // start a second page-1 request.
        isEnd = false;
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "CaseSearchForNewzxb");
        params.put("solvivoId", user.PassportID);
        params.put("companyid", user.customerId);
        params.put("sort", "1");
        // For page 2 with size 20, the request sends Page "2" and Size "20".
        params.put("Page", String.valueOf(PAGE_INDEX));
        params.put("Size", String.valueOf(pageSize));
        params.put("sfut", mApp.getUserInfo().getSfutCookie());
        params.put("sfyt", mApp.getUserInfo().getSfyt());
        mHttpApi.get(params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (null != mProcessDialog && mProcessDialog.isShowing()) {
                    mProcessDialog.dismiss();
                    mProcessDialog = null;
                }
                loadFailure();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Only a first load shows the dialog, and the null check stops a second dialog
                // from stacking on one that is already showing.
                if (isFirst && mProcessDialog == null) {
                    mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍后...");
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (null != mProcessDialog && mProcessDialog.isShowing()) {
                    mProcessDialog.dismiss();
                    mProcessDialog = null;
                }
                try {
                    // Reads "case" elements into ZXBMyCaseBean objects. A null result shows the
                    // error state and a toast; any exception is printed and the screen is left as
                    // it was.
                    QueryResult result = XmlParserManager.getQueryResult(t, "case", ZXBMyCaseBean.class);
                    if (result != null) {
                        loadSuccess();
                        swipe_refresh_layout.setRefreshing(false);
                        caseAdapter.setLoadMore(4);
                        caseInfo = result;
                        try {
                            count = caseInfo.count;
                            isFirst = false;
                            // count is the server's total, not the size of this page. Page 1
                            // clears the list so a refresh replaces the rows; later pages append.
                            // With count 45, page 1 adds 20 rows and PAGE_INDEX becomes 2.
                            if (Integer.parseInt(count) > 0) {
                                if (1 == PAGE_INDEX) {
                                    caseList.clear();
                                }
                                ArrayList<ZXBMyCaseBean> caseListdata = (ArrayList<ZXBMyCaseBean>) caseInfo.getList();
                                caseList.addAll(caseListdata);
                                caseAdapter.notifyDataSetChanged();

                                ++PAGE_INDEX;
                                isEnd = true;
                            } else {
                                // A count of zero shows the empty state and leaves PAGE_INDEX
                                // unchanged. A non-numeric count throws, and the exception is
                                // caught below with the list untouched.
                                isEnd = true;
                                loadDataEmpty();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        loadFailure();
                        Utils.toast(mContext, "请求失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true);

    }

    /**
     * Hides the list and shows the label with the network-error icon above its text; tapping the
     * label reloads page 1.
     */
    public void loadFailure() {
        swipe_refresh_layout.setVisibility(View.GONE);
        nodata_tv.setVisibility(View.VISIBLE);
        nodata_tv.setText("点击屏幕重新加载");
        Drawable drawable = getResources().getDrawable(R.drawable.net_error);
        // setCompoundDrawables draws a drawable at its own bounds, so without setBounds the icon
        // would have zero size and not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        nodata_tv.setCompoundDrawables(null, drawable, null, null);
    }

    public void loadSuccess() {
        swipe_refresh_layout.setVisibility(View.VISIBLE);
        nodata_tv.setVisibility(View.GONE);
    }

    /**
     * Same layout swap as loadFailure, but with the no-data text and icon.
     */
    public void loadDataEmpty() {
        swipe_refresh_layout.setVisibility(View.GONE);
        nodata_tv.setVisibility(View.VISIBLE);
        nodata_tv.setText("暂无数据");
        Drawable drawable = getResources().getDrawable(R.drawable.data_null);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        nodata_tv.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        if (Utils.isNetConn(this)) {
            // Page 1 is set only when no load is running, so a running request keeps its page.
            if (isEnd) {
                PAGE_INDEX = 1;
                getDataTask();
            }
        } else {
            // With no network no request starts, so the spinner must be stopped here.
            swipe_refresh_layout.setRefreshing(false);
            Utils.toast(this, "网络连接异常！");
        }
    }

    @Override
    public void loadMore() {
        // Stops once the loaded rows match the server total; with count "45" and three pages of
        // 20, 20 and 5 rows, the list size is 45 and no further request is made. Otherwise the
        // next page is fetched using the current PAGE_INDEX.
        if (Integer.parseInt(count) == caseList.size()) {
            Utils.toast(this, "您的案例只有这么多哟~!", Toast.LENGTH_SHORT);
            caseAdapter.setLoadMore(6);
        } else if (Utils.isNetConn(this)) {
            getDataTask();
        } else {
            caseAdapter.setLoadMore(5);
            Utils.toast(this, "网络连接异常！");
        }
    }

    /**
     * An inner class, so its click handlers write straight into the activity's share fields.
     */
    public class MyCaseAdapter extends BaseRecyclerViewAdapter<ZXBMyCaseBean> {
        private Context context;
        private List<ZXBMyCaseBean> list = new ArrayList<>();

        public MyCaseAdapter(Context context, List<ZXBMyCaseBean> list) {
            super(context, list);
            this.context = context;
            // Keeps the caller's list object, so changes to caseList show here.
            this.list = list;
        }

        @Override
        protected RecyclerView.ViewHolder CreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_case_item, parent, false);
            return new MyCaseAdapter.CaseHolder(view);
        }

        @Override
        protected void BindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyCaseAdapter.CaseHolder) {
                final ZXBMyCaseBean casee = list.get(position);
                if (casee != null) {
                    ((CaseHolder) holder).loupanName_tv.setText("" + casee.casename);
                    ((CaseHolder) holder).no_tv.setText("编号:" + casee.caseno);
                    ((CaseHolder) holder).share_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //分享:
                            if (casee.shareurl != null) {
                                shareUrlString = casee.shareurl;
                            }
                            if (casee.picurl != null) {
                                imgUrlString = casee.picurl;
                            }
                            if (casee.price != null) {
                                priceString = casee.price;
                            }
                            if (casee.casename != null) {
                                casenameString = casee.casename;
                            }
                            if (casee.casestyle != null) {
                                styleString = casee.casestyle;
                            }
                            if (casee.caseroomname != null) {
                                roomString = casee.caseroomname;
                            }
                            if (casee.caseno != null) {
                                casenoString = casee.caseno;
                            }
                            // Runs after all fields are copied, since shareContent reads them once
                            // a target is chosen.
                            share();
                        }
                    });
                }
            }
        }

        /**
         * Looks up the three views once for each inflated row, so binding does not search the
         * layout again.
         */
        public class CaseHolder extends RecyclerView.ViewHolder {
            public TextView loupanName_tv;
            public TextView no_tv;
            public ImageView share_img;

            public CaseHolder(View itemView) {
                super(itemView);
                loupanName_tv = (TextView) itemView.findViewById(R.id.my_case_loupan_name_tv);
                no_tv = (TextView) itemView.findViewById(R.id.my_case_no_tv);
                share_img = (ImageView) itemView.findViewById(R.id.my_case_share_img);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate too, so the first load of each visit happens here. A new adapter
        // over the same caseList is installed, and the list is reloaded from page 1 with the
        // progress dialog.
        PAGE_INDEX = 1;
        isFirst = true;
        caseAdapter = new MyCaseAdapter(this, caseList);
        case_recyclerView.setAdapter(caseAdapter);
        getDataTask();
    }
}
