/*
 * Shows the detail screen of one order, identified by the "orderId" extra. It loads the customer
 * detail first. After that succeeds it fetches the permission buttons, the paged follow-up
 * records, the follow state, the acceptance results and, after each follow page, the service team.
 * One XListView driven by MyAdapter draws everything: a header row, a tab row, then either follow
 * records or a payment row. Most state lives in activity fields that the network callbacks write
 * and the adapters read on the UI thread. After a sign-in, sign-out or delete, a handler message
 * reloads the detail.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.db.CityDao;
import com.pelmetro.homecloud.entity.ConstructSign;
import com.pelmetro.homecloud.entity.EopCustomerDetails;
import com.pelmetro.homecloud.entity.FollowDetail;
import com.pelmetro.homecloud.entity.OrderLogicInfo;
import com.pelmetro.homecloud.entity.ReservationList;
import com.pelmetro.homecloud.entity.RoleAuthInfo;
import com.pelmetro.homecloud.entity.ServiceList;
import com.pelmetro.homecloud.entity.zxb.LocationInfo;
import com.pelmetro.homecloud.entity.zxb.RequestResult;
import com.pelmetro.homecloud.manager.AlterInfoDbManager;
import com.pelmetro.homecloud.manager.AuthDBManager;
import com.pelmetro.homecloud.nethome.AfinalHttpApi;
import com.pelmetro.homecloud.nethome.JsonUtils;
import com.pelmetro.homecloud.utils.GPSInfoProvider;
import com.pelmetro.homecloud.utils.GlideUtils;
import com.pelmetro.homecloud.utils.RoleAuthInfoUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.utils.VersionUtil;
import com.pelmetro.homecloud.view.ExpandableListViewInScrollView;
import com.pelmetro.homecloud.view.ListViewInScrollView;
import com.pelmetro.homecloud.view.MyGridView;
import com.pelmetro.homecloud.view.PickWindow;
import com.pelmetro.homecloud.view.PromptDialog;
import com.pelmetro.homecloud.view.TopPopWindow;
import com.pelmetro.homecloud.view.zxbxlist.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import com.solvivo.jc.activity.NodeAcceptanceActivity;

/**
 * Also the listener for the overflow popup (popItemClick), for location results
 * (locationSuccess/locationError) and for pull-to-refresh and load-more (onRefresh/onLoadMore).
 * The click handler in onClick serves the views registered in setListener.
 */
public class EopCustomerDetailsActivity extends ZXBBaseActivity implements TopPopWindow.PopClickListener, GPSInfoProvider.BLocationListener, XListView.IXListViewListener {
    //刷新列表消息
    private final static int UPDATEDATA = 1008;
    @ViewInject(id = R.id.tv_back)
    private TextView tv_back;// 返回
    // 跟进状态Id
    private final static int COMPLAINT_ID = 100010;
    /**
     * COMPLAINT_ID and this value are compared with FollowList.followstateid. Rows with either id
     * show a category and status line, hide the comment count and praise area, and do not open
     * DiaryActivity when tapped.
     */
    private final static int SERVICE_REPAIR_ID = 110010;
    /**
     * Together with ASSIGNORDER_ID, hides a row's rl_zan area. The LIANGFANG_ID check applies only
     * when the record's pagesource is 12. ASSIGNORDER_ID applies whatever the pagesource.
     */
    private final static int LIANGFANG_ID = 130010;
    private final static int ASSIGNORDER_ID = 90030;
    @ViewInject(id = R.id.hos_customerdetail_bottom_hx_tv)
    private TextView bottom_hx_tv;// 用户画像
    @ViewInject(id = R.id.hos_customerdetail_bottom_revisit_tv)
    private TextView bottome_revisit_tv;// 回访
    /**
     * Sent as "optype" to the IsAttention service. attentionState always resets it to "0", which
     * queries the state. clickMyAttention sets it to "1" or "2" from JUDGE before postAttention
     * sends it.
     */
    private String OpType = "0";//0委托状态，1我关注的，2取消关注
    /**
     * The last parsed CustomerDetailNew response. It is null until the first response parses, and
     * it is replaced on every reload even when issuccess is not 1. Permission button clicks are
     * ignored while it is null.
     */
    private EopCustomerDetails cd;
    /**
     * Read from the intent in onCreate and sent with almost every request, so it must be set
     * before customerdetail runs.
     */
    private String orderid;// 订单id
    private FollowDetail fd;
    /**
     * Follow state as last reported by the server. 0 means not yet known, 1 means not following
     * (hollow icon, next tap follows), 2 means following (next tap unfollows).
     */
    private int JUDGE;
    /**
     * The same list instance is handed to MyAdapter, so appending here and calling
     * notifyDataSetChanged is enough to show new rows. Only a page-1 response clears it.
     */
    private ArrayList<FollowDetail.FollowList> list = new ArrayList<FollowDetail.FollowList>();
    @ViewInject(id = R.id.lv)
    private XListView lv;
    private MyAdapter adapter;
    /**
     * Number of the next page to request. followDetail increments it only after a page has been
     * appended, and refresh and onResume reset it to 1.
     */
    private int page = 1;// 页数
    private int pagesize = 10;// 每页加载条数
    /**
     * Total record count reported by FollowDetail. onLoadMore stops requesting once list.size()
     * reaches it.
     */
    private int count;// 总条数
    private String soufunid;// 业主的soufunid
    private PickWindow dateDialog;

    /**
     * Read and flipped by the header row's rl_team click listener in MyAdapter, so the expanded
     * state survives rebinding of the header.
     */
    private int teamshow = 2;// 售后团队展开状态,1展开,2收起

    @ViewInject(id = R.id.btn_follow)
    private Button btn_follow;

    @ViewInject(id = R.id.btn_order)
    private Button btn_order;

    /**
     * Selects the list body. 1 shows the follow records under the tab row with pull refresh and
     * load-more enabled; 2 shows only the payment row, with both disabled. onClick, the tab-row
     * listeners in MyAdapter, the scroll listener and getCount/getItemViewType all read it.
     */
    private int detailtype = 1;// 1跟进详情，2装修订单

    /**
     * A field, not a local. addView uses it as its loop counter, so after addView it holds the
     * last loop bound. The click listeners do not read it; they read the view tag instead.
     */
    private int i = 0;

    @ViewInject(id = R.id.ll_select)
    private LinearLayout ll_select;

    private Dialog dialog;

    /**
     * True until the first successful detail response. That response creates the adapter exactly
     * once. While true, failures show the full-page retry view instead of a toast, and onResume
     * skips its reload.
     */
    private boolean isFirstLoad = true;

    /**
     * Set to 1 by onResume so the next follow response replaces the list even when list.size()
     * already equals count. followDetail resets it to 0 once it has used it.
     */
    private int isFrom = 0; // 判断是否来源于添加跟进返回

    private SignPopwindow signpopwindow;

    /**
     * Chooses the toast that customerdetail shows when a progress dialog is open: 0 sign-in, 1
     * sign-out, 2 delete. onResume sets 3, which matches no branch, so reloads after returning to
     * the screen stay silent.
     */
    private int signType = 0; // 0为签到,1为签出,2为删除

    private String location;
    private double latitude;
    private double longitude;

    /**
     * Labels of the permission entries shown in the "更多" popup, in order. addView rebuilds it, and
     * the sign methods rename the SIGNIN entry at index i - showOutNumber.
     */
    private ArrayList<String> name = new ArrayList<String>();

    private PromptDialog pDialog;
    AlterInfoDbManager dbManager;

    private boolean isrefresh = true;

    /**
     * The liveness dialog is shown at most once per activity instance. It is cleared after the
     * first show even though every follow response schedules the check again.
     */
    private boolean isRequestLiveness = true; // 默认请求活跃提示
    private int mainchanneltype;
    private AuthDBManager am;
    @ViewInject(id = R.id.ll_power)
    private LinearLayout ll_power;
    @ViewInject(id = R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(id = R.id.rl_detail)
    private RelativeLayout rl_detail;
    private TopPopWindow topPopWindow;
    /**
     * False while a FollowDetail request is in flight. onRefresh and onLoadMore start a new
     * request only when it is true, so pages are not requested twice at once.
     */
    private boolean isEnd = false; // 跟进详情请求是否结束

    @ViewInject(id = R.id.iv_myAttention)
    private ImageView iv_myAttention;

    private picAdapter picadapter;

    /**
     * Whether the acceptance result list in the header row is expanded. It is kept here so that
     * rebinding the header after notifyDataSetChanged keeps the user's choice.
     */
    private boolean showReceivingReport = false;

    /**
     * Replaced, not appended to, by each successful ConstructSign response. An empty list hides
     * the acceptance section in the header row.
     */
    private List<ConstructSign.ConstuctItem> constuctItems = new ArrayList<ConstructSign.ConstuctItem>();

    private ReceivingreportAdapter reportAdapter;

    /**
     * Starts as an empty ServiceList, so ASSIGNORDER can pass it to EopAssignOrderActivity even
     * before getServiceList has answered.
     */
    private ServiceList serviceList = new ServiceList();

    private List<ServiceList.BCpersonList> bclist = new ArrayList<ServiceList.BCpersonList>();

    private List<ServiceList.CompanyList> companyLists = new ArrayList<ServiceList.CompanyList>();

    private ComTeamAdapter comTeamAdapter;

    private TeamAdapter teamAdapter;

    /**
     * When true, MyAdapter shows at most three rows, hides the source text, uses the grouped
     * company list instead of the flat team list, and follow rows do not open details. click()
     * passes zxbsign "0" and an empty companyid to AddFollowUpActivity.
     */
    private boolean iseop = false;

    private List<ReservationList.ReservationItemList> yuyueList = new ArrayList<ReservationList.ReservationItemList>();

    /**
     * Booked acceptance times, as returned in yuyuetime. ReservationList appends to it and never
     * clears it, and DatePopWindow refuses any slot whose text is already present.
     */
    private ArrayList<String> list_time = new ArrayList<String>(); // 已预约时间

    private RoleAuthInfo roleAuthInfo = new RoleAuthInfo();

    private List<RoleAuthInfo.RoleInfo> roleAuthList = new ArrayList<RoleAuthInfo.RoleInfo>();

    private List<RoleAuthInfo.RoleInfo> jc_roleAuthList = new ArrayList<RoleAuthInfo.RoleInfo>();
    /**
     * Set from the OnlyView field of the CUSTOMERFIND permission when GetAuthTask succeeds. If
     * several entries carry that code, the last one wins.
     */
    private int onlyview = 1;
    /**
     * Null until the first OrderLogic response parses. click() needs it for APPLYACCEPTANCE
     * (zxbSign), and CompanyListAdapter uses its companyid to mark the order's company group.
     */
    private OrderLogicInfo orderLogicInfo;

    /**
     * Reads the three intent extras before any request is built, since every request uses orderid.
     * customerdetail then starts the load chain, and its success triggers all the other requests.
     * The attention icon listener is wired last; until attentionState answers, JUDGE is 0 and taps
     * send nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.hos_customerdetails);
        closeTitle();

        setLoadPage(rl_title);

        orderid = getIntent().getStringExtra("orderId");
        soufunid = getIntent().getStringExtra("soufunid");
        // Defaults to 0 when the extra is absent. customerdetail then replaces a 0 with the value
        // from the detail response.
        mainchanneltype = getIntent().getIntExtra("mainchanneltype", 0);

        setListener();

        initData();

        customerdetail();

        clickMyAttention();

    }


    /**
     * Loads the user's permissions and turns them into the button row through addView, on success
     * and on failure alike. A failure redraws whatever roleAuthList already held, which is empty
     * on the first load. OrderLogic is started at the same time, without waiting for this
     * response.
     */
    private void GetAuthTask() {

        Map<String, String> map = VersionUtil.getVersionUtilSelf().getMap(
                "v3.7", true, "GetAuths", null, true);
        AfinalHttpApi.getmHttpApi().get(map, new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                addView(roleAuthList);

            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);

                if (s != null) {
                    // If parsing yields null, roleAuthList is left as it was and addView redraws
                    // the previous buttons.
                    roleAuthInfo = JsonUtils.getJson(s, RoleAuthInfo.class);

                    if (roleAuthInfo != null) {
                        // Cleared before refilling so that repeated reloads (onResume, result code
                        // 233) do not duplicate buttons. RoleSubAuthS being null leaves the list
                        // empty, and addView then draws no buttons.
                        roleAuthList.clear();

                        if (roleAuthInfo.RoleSubAuthS != null) {
                            roleAuthList.addAll(roleAuthInfo.RoleSubAuthS);
                            RoleAuthInfoUtils.setAuthList(roleAuthInfo.RoleSubAuthS);


                            if (roleAuthList != null && roleAuthList.size() > 0) {

                                for (int i = 0; i < roleAuthList.size(); i++) {
                                    if ("CUSTOMERFIND".equals(roleAuthList.get(i).ConstCode)) {

                                        // OnlyView must be a decimal integer string, because
                                        // Integer.valueOf throws NumberFormatException otherwise.
                                        onlyview = Integer.valueOf(roleAuthList.get(i).OnlyView);

                                    }
                                }

                            }

                        }

                    }
                }

                // Called even for an empty list, because addView first removes all existing
                // buttons from ll_power.
                addView(roleAuthList);

            }

        }, 0);

        // Runs in parallel with the permission request. orderLogicInfo may therefore arrive before
        // or after the buttons are drawn.
        OrderLogic();
    }


    /**
     * Stores the parsed OrderLogic response in orderLogicInfo. A failure or a null response leaves
     * the previous value in place. onResume also calls this, so the value is refreshed whenever
     * the user comes back to the screen.
     */
    private void OrderLogic() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderid", orderid);

        Map<String, String> map = VersionUtil.getVersionUtilSelf().getMap(
                "v4.4", true, "OrderLogic", params, true);
        AfinalHttpApi.getmHttpApi().get(map, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                if (t != null) {
                    orderLogicInfo = JsonUtils.getJson(t, OrderLogicInfo.class);
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        }, 0);
    }


    /**
     * Maps the current follow state to a request: JUDGE 1 sends "1" (follow) and JUDGE 2 sends "2"
     * (unfollow). While JUDGE is still 0, OpType keeps the "0" set by attentionState and nothing
     * is posted. Utils.isFastDoubleClick filters repeated quick taps so one tap sends one request.
     */
    public void clickMyAttention() {

        iv_myAttention.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    if(JUDGE==1){//0委托状态，1我关注的，2取消关注
                        OpType="1";
                    }else if(JUDGE==2){
                        OpType="2";
                    }
                    if (!StringUtils.isNullOrEmpty(OpType) && !OpType.equals("0")) {
                        postAttention();
                    }

                }
            }
        });


    }

    /**
     * Asks the server for the current follow state with optype "0" and sets JUDGE and the icon
     * from atstate. atstate "1" gives JUDGE 1 and the hollow icon; "2" gives JUDGE 2 and the
     * filled icon. A response with an empty atstate changes nothing, not even the error toast.
     * customerdetail schedules this through run 500 ms after its success.
     */
    private void attentionState() {
        // Reset first, so this query never carries a pending follow or unfollow value, and the
        // next tap must derive OpType from JUDGE again.
        OpType = "0";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderid", orderid);
        params.put("OperOrderType", "1");
        params.put("optype", OpType);
        mHttpApi.get(paramFactory("v4.0", true, "IsAttention", params, true), new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                if (!StringUtils.isNullOrEmpty(t)) {
                    RequestResult bean = JsonUtils
                            .getJson(t, RequestResult.class);
                    if (bean != null && !StringUtils.isNullOrEmpty(bean.atstate)) {
                        if (bean.issuccess.equals("1")) {
                            if (bean.atstate.equals("1")) {
                                JUDGE = 1;
                                iv_myAttention.setBackgroundResource(R.drawable.my_attention_no);
                            } else if (bean.atstate.equals("2")) {
                                JUDGE = 2;
                                iv_myAttention.setBackgroundResource(R.drawable.my_attention_yes);
                            }

                        } else {
                            Utils.toast(mContext, bean.errormessage);
                        }
                    }
                }
            }
        }, 0);

    }

    /**
     * Sends the follow (optype "1") or unfollow (optype "2") request built by clickMyAttention. On
     * success it flips JUDGE so the next tap does the opposite. For example, unfollowing sets
     * JUDGE 1, and the next tap sends "1". A failure is silent and leaves JUDGE and the icon
     * unchanged.
     */
    private void postAttention() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderid", orderid);
        params.put("optype", OpType);// 1关注 2取消关注
        params.put("OperOrderType", "1");

        Map<String, String> map = VersionUtil.getVersionUtilSelf().getMap(
                "v4.0", true, "IsAttention", params, true);
        AfinalHttpApi.getmHttpApi().get(map, new AjaxCallBack<String>() {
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
                    if (bean != null && !StringUtils.isNullOrEmpty(bean.issuccess)) {
                        if (bean.issuccess.equals("1")) {
                            // OpType is read again when the response arrives. It still holds the
                            // value that was sent unless another tap or attentionState changed it
                            // in between.
                            if (OpType.equals("2")) {
                                iv_myAttention.setBackgroundResource(R.drawable.my_attention_no);
                                Utils.toast(mContext, "已取消关注");
                                JUDGE = 1;
                            } else if (OpType.equals("1")) {
                                iv_myAttention.setBackgroundResource(R.drawable.my_attention_yes);
                                Utils.toast(mContext, "关注成功");
                                JUDGE = 2;
                            }

                        } else {
                            Utils.toast(mContext, bean.errormessage);
                        }
                    }
                }

            }
        }, 0);

    }

    /**
     * Result code 233 is the only one handled, whatever the request code was. ClientDetailActivity
     * is started with request code 233, and children returning 233 trigger a full reload. The
     * buttons are removed here and rebuilt by addView once GetAuthTask finishes after the new
     * detail response.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 233) { // 刷新页面
            customerdetail();
            ll_power.removeAllViews();
            isrefresh = true;
        }
    }

    /**
     * Runs after onCreate as well, so OrderLogic is requested on first display in addition to the
     * call from GetAuthTask. On later resumes the follow list restarts at page 1, and isFrom = 1
     * makes that page replace the list.
     */
    @Override
    protected void onResume() {
        super.onResume();

        OrderLogic();  //返回刷新orderLogic接口

        // Set on every resume. A reload caused by coming back therefore never shows a sign-in,
        // sign-out or delete toast, even if the shared dialog field still points at an old dialog.
        signType = 3; //刷新时不提示签到结果

        if (!isFirstLoad) {

            isFrom = 1;
            page = 1;// 页数
            ll_power.removeAllViews();

            // Waits 500 ms off the UI thread, then posts message 1. The handler belongs to the
            // main thread, so customerdetail runs there.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }).start();

        }


    }

    //显示的个数
    private int showOutNumber = 1;

    /**
     * Rebuilds the permission button row. The first min(size, showOutNumber) entries become inline
     * buttons. With showOutNumber 1 and 5 entries, entry 0 is inline and entries 1 to 4 go behind
     * a "更多" button. Each inline button stores its ConstCode as its tag and calls click() with it,
     * but only once cd has loaded.
     */
    private void addView(List<RoleAuthInfo.RoleInfo> aList) {
        ll_power.removeAllViews();
        if (aList != null && aList.size() > 0) {
            for (i = 0; i < (aList.size() > showOutNumber ? showOutNumber : aList.size()); i++) {
                final View view = LayoutInflater.from(mContext).inflate(R.layout.hos_customerauth_item, null);
                ImageView iv_item_client = (ImageView) view.findViewById(R.id.iv_item_client);
                TextView tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
                view.setBackgroundResource(R.drawable.header_btn_bg);
                setLogo(aList.get(i).ConstCode, iv_item_client);
                tv_item_name.setText(aList.get(i).AuthName);
                view.setTag(aList.get(i).ConstCode);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (cd != null) {
                            click((String) view.getTag(), v);
                        }

                    }
                });
                ll_power.addView(view);

            }


            // The overflow button exists only when there are more entries than inline slots. Its
            // popup is built at tap time from the name and logo lists filled below.
            if (aList.size() > showOutNumber) {
                final View view = LayoutInflater.from(mContext).inflate(R.layout.hos_customerauth_item, null);
                ImageView iv_item_client = (ImageView) view.findViewById(R.id.iv_item_client);
                TextView tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
                view.setBackgroundResource(R.drawable.header_btn_bg);
                iv_item_client.setImageResource(R.drawable.cd_more);
                tv_item_name.setText("更多");
                view.setTag("more");

                // A new list each time, so a popup created from an earlier build keeps its own
                // labels. The sign methods then edit the new list by index.
                name = new ArrayList<String>();
                final ArrayList<Integer> logo = new ArrayList<Integer>();
                // Fills the popup labels and icons in roleAuthList order. For users whose
                // identityTypeVosId is "8", POLLING and CHECKACCEPT are left out, so popup
                // positions no longer line up with roleAuthList. popItemClick compensates by
                // removing those two codes from roleAuthList.
                for (i = showOutNumber; i < aList.size(); i++) {

                    // 身份为8时不显示巡检和验收
                    if ("8".equals(mApp.getUserInfo().identityTypeVosId)) {
                        if (!aList.get(i).ConstCode.equals("POLLING") && !aList.get(i).ConstCode.equals("CHECKACCEPT")) {

                            name.add(aList.get(i).AuthName);
                            logo.add(this.getLogo(aList.get(i).ConstCode));
                        }
                    } else {
                        name.add(aList.get(i).AuthName);
                        logo.add(this.getLogo(aList.get(i).ConstCode));
                    }


                }

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        topPopWindow = new TopPopWindow(EopCustomerDetailsActivity.this, name, logo);

                        // The popup is placed 40 px from the left and spans screenWidth - 40. Its
                        // top is the title bar height plus the status bar height, so it opens just
                        // below the title.
                        int x = mApp.screenWidth - 40;
                        topPopWindow.showAt(rl_detail, 40, 0, x, rl_title.getHeight() + Utils.getStatusBarHeight(mContext));
                    }
                });

                ll_power.addView(view);
            }

        }
    }


    /**
     * The activity itself is the click listener for the bottom bar, the back button and the sticky
     * tab buttons, and onClick dispatches on the view id. Pull refresh and load-more start enabled
     * because detailtype starts at 1.
     */
    private void setListener() {

        bottom_hx_tv.setOnClickListener(this);
        bottome_revisit_tv.setOnClickListener(this);
        btn_follow.setOnClickListener(this);
        btn_order.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);

        lv.setXListViewListener(this);
        lv.setPullRefreshEnable(true);
        lv.setPullLoadEnable(true);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Rows 0 (header) and 1 (tab row) are the list's own header area. Once the first
                // visible item is past index 1, the sticky ll_select copy of the tab buttons is
                // shown, and it is hidden again when scrolling back up.
                if (firstVisibleItem > 1) {
                    ll_select.setVisibility(View.VISIBLE);
                } else {
                    ll_select.setVisibility(View.GONE);
                }

                // Runs on every scroll callback and keeps the sticky buttons' look and
                // clickability in step with detailtype. The selected tab is made unclickable so it
                // cannot be re-selected.
                if (detailtype == 1) {
                    btn_follow.setBackgroundResource(R.drawable.zcmxleftpress);
                    btn_order.setBackgroundResource(R.drawable.zcmxrightunpress);
                    btn_follow.setTextColor(getResources().getColor(R.color.white_01));
                    btn_order.setTextColor(getResources().getColor(R.color.blue123));
                    btn_order.setClickable(true);
                    btn_follow.setClickable(false);
                } else if (detailtype == 2) {
                    btn_order.setBackgroundResource(R.drawable.zcmxrightpress);
                    btn_follow.setBackgroundResource(R.drawable.zcmxleftunpress);
                    btn_order.setTextColor(getResources().getColor(R.color.white_01));
                    btn_follow.setTextColor(getResources().getColor(R.color.blue123));
                    btn_order.setClickable(false);
                    btn_follow.setClickable(true);
                }
            }
        });
    }

    private void initData() {
        am = new AuthDBManager(mContext);
        dbManager = new AlterInfoDbManager(mContext);

    }

    /**
     * Handles the back button, the sticky tab buttons and the bottom bar. Back returns RESULT_OK
     * to the caller. Switching tabs changes detailtype and lets the adapter redraw, so getCount
     * and getItemViewType switch between follow rows and the payment row.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_follow:
                detailtype = 1;
                btn_follow.setBackgroundResource(R.drawable.zcmxleftpress);
                btn_order.setBackgroundResource(R.drawable.zcmxrightunpress);
                btn_follow.setTextColor(getResources().getColor(R.color.white_01));
                btn_order.setTextColor(getResources().getColor(R.color.blue123));
                btn_order.setClickable(true);
                btn_follow.setClickable(false);
                lv.setPullRefreshEnable(true);
                lv.setPullLoadEnable(true);
                adapter.notifyDataSetChanged();

                break;
            case R.id.btn_order:
                detailtype = 2;
                btn_order.setBackgroundResource(R.drawable.zcmxrightpress);
                btn_follow.setBackgroundResource(R.drawable.zcmxleftunpress);
                btn_order.setTextColor(getResources().getColor(R.color.white_01));
                btn_follow.setTextColor(getResources().getColor(R.color.blue123));
                btn_order.setClickable(false);
                btn_follow.setClickable(true);
                // The payment view is a single static row, so pulling to refresh or loading more
                // is turned off until the follow tab is chosen again.
                lv.setPullRefreshEnable(false);
                lv.setPullLoadEnable(false);
                adapter.notifyDataSetChanged();

                break;
            case R.id.hos_customerdetail_bottom_hx_tv:
                Intent intent = new Intent();
                intent.putExtra("orderId", orderid);
                // Users whose identityTypeVosId is "8" open JCBCustomerDetailsActivity with only
                // the order id. Others open UserHuaxiangActivity, which also gets the owner id and
                // businesstype 1.
                if ("8".equals(mApp.getUserInfo().identityTypeVosId)) {
                    intent.setClass(this, JCBCustomerDetailsActivity.class);
                } else {
                    intent.putExtra("yzsoufunId", soufunid);
                    intent.putExtra("businesstype", 1);
                    intent.setClass(this, UserHuaxiangActivity.class);
                }

                startActivity(intent);
                break;
            case R.id.hos_customerdetail_bottom_revisit_tv:
                Intent intent_revisit = new Intent();
                intent_revisit.putExtra("orderId", orderid);
                intent_revisit.setClass(this, RevisitActivity.class);
                startActivity(intent_revisit);
                break;


        }
    }

    /**
     * 验收结果列表
     */
    private void ConstructSign() {
        // Posts ConstructSign for this order. When IsSuccess is "1", it replaces constuctItems,
        // builds a new ReceivingreportAdapter over that list, and asks MyAdapter to redraw so the
        // header row binds the new adapter. Failures and other responses leave the previous
        // results on screen.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("orderid", orderid);
        mHttpApi.post(paramFactory("v4.3", false, "ConstructSign", parameter, true), new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                UtilsLog.e("tag", "得到的结果" + t);
                if (!StringUtils.isNullOrEmpty(t)) {
                    ConstructSign bean = JsonUtils.getJson(t, ConstructSign.class);
                    if (bean != null && bean.IsSuccess.equals("1")) {
                        constuctItems = bean.list;
                        reportAdapter = new ReceivingreportAdapter(constuctItems);
                        // Goes through MyAdapter's handler with the UPDATEDATA code, which calls
                        // notifyDataSetChanged. adapter is non-null here because ConstructSign is
                        // only started after the first successful detail response created it.
                        adapter.mHandler.sendEmptyMessage(UPDATEDATA);
                    }
                }
            }
        }, 0);
    }

    /**
     * @Title: customerdetail
     * @Description: 客户详情
     */
    private void customerdetail() {
        // Loads the customer detail, the root of the whole screen. On first load it drives the
        // full-page loading, success and failure views. After that, failures only toast. A
        // successful response (issuccess 1) starts the permission, follow list, follow state and
        // acceptance requests.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("orderid", orderid);
        parameter.put("OperOrderType", "1");
        mHttpApi.get(paramFactory("v4.4", true, "CustomerDetailNew",
                parameter, true), new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

                super.onFailure(t, errorNo, strMsg);
                // On the first load, the retry view calls this method again. Later failures keep
                // the current content and only toast.
                if (isFirstLoad) {

                    Utils.toast(mContext, "网络连接异常，请检查网络设置再尝试！");

                    loadFailure(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            customerdetail();

                        }
                    });

                } else {

                    Utils.toast(mContext, "网络连接异常！");

                }
            }

            @Override
            public void onStart() {

                super.onStart();

                if (isFirstLoad) {

                    loadStart();

                }


            }

            @Override
            public void onSuccess(String t) {

                super.onSuccess(t);
                // dialog is the shared progress dialog opened by the sign, sign-out, delete and
                // other actions. A sign action stays open until this reload answers, and its toast
                // is chosen here by signType.
                if (dialog != null) {
                    dialog.dismiss();

                    if (signType == 0) {
                        Utils.toast(mContext, "签到成功");
                    } else if (signType == 1) {
                        Utils.toast(mContext, "签出成功");
                    } else if (signType == 2) {
                        Utils.toast(mContext, "删除成功");
                    }


                }
                // Parsed from the raw response whatever the HTTP result. A body that does not
                // parse leaves cd null and shows the retry view. A parsed body whose issuccess is
                // not 1 shows its errormessage and the retry view.
                cd = JsonUtils.getJson(t, EopCustomerDetails.class);
                if (cd != null) {
                    if (cd.issuccess == 1) {
                        // The adapter is created and attached only once. Later reloads reuse it
                        // and its shared list.
                        if (isFirstLoad) {
                            adapter = new MyAdapter(mContext, list);
                            lv.setAdapter(adapter);
                            isFirstLoad = false;
                        }
                        // A non-zero value passed in the intent takes precedence over the one in
                        // the response.
                        if (mainchanneltype == 0) {
                            mainchanneltype = cd.mainchanneltype;
                        }

                        // These four requests run concurrently. followDetail's success also
                        // triggers getServiceList and the liveness check, and the follow-state
                        // query waits 500 ms through handler and run.
                        GetAuthTask();
                        followDetail();

                        /**
                         * 客户详情结束后再请求关注状态
                         * */
                        handler.postDelayed(run, 500);
                        ConstructSign();
                    } else {
                        if (!StringUtils.isNullOrEmpty(cd.errormessage)) {
                            Utils.toast(mContext, cd.errormessage);
                        }
                        loadFailure(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                customerdetail();

                            }
                        });

                    }
                } else {
                    loadFailure(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            customerdetail();

                        }
                    });

                }

            }

        }, 0);

    }

    /**
     * Posted by customerdetail with a 500 ms delay, so the follow-state query runs on the main
     * thread after the detail has loaded.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {

            attentionState();

        }
    };

    /**
     * Created in a field initializer, so it is bound to the main looper and background threads can
     * use it to get back to the UI thread. Message 1 reloads the customer detail (sign actions and
     * onResume); message 2 reloads the follow list (praise with position -1).
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    customerdetail();
                    break;
                case 2:
                    followDetail();
                    break;
            }
        }
    };

    /**
     * @Title: followDetail
     * @Description: 跟进详情
     */
    private void followDetail() {
        // Requests one page of follow records using page and pagesize. While it is in flight isEnd
        // is false, which blocks refresh and load-more. Every success also refreshes the service
        // team and schedules the liveness check, whatever the parsed result.
        isEnd = false;
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("orderid", orderid);
        parameter.put("Page", "" + page);
        parameter.put("PageSize", "" + pagesize);
        mHttpApi.post(paramFactory("v4.4", false, "FollowDetail", parameter,
                true), new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The retry view on first-load failure restarts from customerdetail rather than
                // from this method, so the whole chain runs again.
                if (isFirstLoad) {
                    loadFailure(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customerdetail();
                        }
                    });
                } else {
                    lv.loadMoreFailure();
                    Utils.toast(mContext, "网络连接异常！");
                }
                isEnd = true;

            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                loadSuccess();

                getServiceList(); // 获取售后团队

                owenerLivenessPrompt(); // 提示用户业主是否活跃

                fd = JsonUtils.getJson(t, FollowDetail.class);
                if (fd != null) {
                    if (fd.issuccess == 1) {
                        count = fd.count;
                        // Appends only when more records exist, or when onResume forced a reload
                        // with isFrom. For example, with count 23 and pagesize 10, pages 1 and 2
                        // bring the list to 20. Page 3 brings it to 23 and sets page to 4. After
                        // that, onLoadMore sees list.size() == count and stops.
                        if (list.size() < count || isFrom == 1) {
                            isFrom = 0;
                            // Page 1 means a fresh load, so old rows are dropped just before the
                            // new page is added, and the list never shows a half-cleared state.
                            if (page == 1) {
                                list.clear();
                            }
                            list.addAll(fd.followlist);
                            adapter.notifyDataSetChanged();
                            page++;
                        }
                    } else {
                        Utils.toast(mContext, fd.errormessage);
                    }
                    isEnd = true;
                }

                // Both pull indicators are stopped after any success response, whichever gesture
                // started it.
                onLoad();

            }

        }, 0);

    }

    /**
     * @Title: getServiceList
     * @Description: 获取售后团队
     */
    private void getServiceList() {

        // Fetches the service team. On issuccess 1 it builds three adapters: TeamAdapter for
        // BCpersonList, ComTeamAdapter for everyone across all companies as one flat list, and
        // CompanyListAdapter grouped by company. It then redraws MyAdapter so the header binds
        // them. Failures are ignored and the previous team stays shown.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("orderid", orderid);
        mHttpApi.get(paramFactory("v4.4", true, "ServiceList", parameter, true), new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                serviceList = JsonUtils.getJson(t, ServiceList.class);
                if (serviceList != null) {
                    if (serviceList.issuccess == 1) {
                        bclist = serviceList.BCpersonList;
                        companyLists = serviceList.CompanyList;
                        teamAdapter = new TeamAdapter(bclist);
                        // Flattens the companies' person lists in order. For example, two
                        // companies with 2 and 3 people give a 5-row ComTeamAdapter. With no
                        // companies, comTeamAdapter keeps its previous value.
                        if (serviceList.CompanyList.size() > 0) {
                            List<ServiceList.CompanyList.personList> lists = new ArrayList<ServiceList.CompanyList.personList>();
                            for (ServiceList.CompanyList companyList : serviceList.CompanyList) {
                                lists.addAll(companyList.personList);
                            }
                            comTeamAdapter = new ComTeamAdapter(lists);
                        }
                        companyListAdapter = new CompanyListAdapter(companyLists);

                        adapter.notifyDataSetChanged();

                    }
                }

            }
        }, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        livenessRunnable.interrupt();
    }

    /**
     * Used only as a Runnable: owenerLivenessPrompt posts it to a Handler created on the main
     * thread, so run() executes on the UI thread, where the Dialog can be built. It shows the
     * prompt with cd's texts and sends an SMS invitation when confirmed.
     */
    Thread livenessRunnable = new Thread() {
        @Override
        public void run() {
            try {

                // Shown only when cd.IsSignin is 1 and the prompt has not been shown yet. Any
                // exception, for example cd being null, is caught and printed, and nothing is
                // shown.
                if (isRequestLiveness && cd.IsSignin == 1) {

                    final Dialog livenessDialog = new Dialog(mContext, R.style.DialogFull);

                    livenessDialog.setContentView(R.layout.dialog_owerner_liveness);
                    livenessDialog.setCanceledOnTouchOutside(false);
                    TextView tv_content = (TextView) livenessDialog.findViewById(R.id.tv_dialog_content);
                    TextView tv_title = (TextView) livenessDialog.findViewById(R.id.tv_dialog_title);

                    tv_title.setText(cd.UnSignTex);

                    Button bt_ok = (Button) livenessDialog.findViewById(R.id.bt_dialog_confirm);
                    Button bt_cacel = (Button) livenessDialog.findViewById(R.id.bt_dialog_cancel);

                    bt_cacel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            livenessDialog.dismiss();
                        }
                    });

                    bt_ok.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            final Dialog sendMessageDialog = Utils.createProcessDialog(mContext);

                            HashMap<String, String> parameter = new HashMap<String, String>();

                            // SendType "0" is this liveness invitation; showUnDowlowDialog sends
                            // the same request with "1".
                            parameter.put("SendType", "0");
                            parameter.put("Orderid", orderid);
                            parameter.put("OperSoufunid", mApp.getUserInfo().PassportID);
                            parameter.put("FollowID", cd.FollowID + "");

                            CityDao cityDao = CityDao.getCityDao(mContext);
                            // The city name falls back to "北京" when the user's BCity is empty. The
                            // "fromcity" parameter is the pinyin code CityDao finds for that name.
                            String cityName = StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity) ? "北京" : mApp.getUserInfo().BCity;

                            String mCityCodePinYin = cityDao.queryPinyinCodeByName(cityName);

                            parameter.put("fromcity", cityDao.queryPinyinCodeByName(StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity) ? "北京" : mApp.getUserInfo().BCity));
                            mHttpApi.get(
                                    paramFactory(
                                            "v3.9", true,
                                            "SendMessage",
                                            parameter, true),
                                    new AjaxCallBack<String>() {
                                        @Override
                                        public void onFailure(
                                                Throwable t,
                                                int errorNo,
                                                String strMsg) {
                                            super.onFailure(t,
                                                    errorNo, strMsg);
                                            sendMessageDialog.dismiss();
                                            Utils.toast(
                                                    mContext,
                                                    "短信邀请失败，请重试");
                                        }

                                        @Override
                                        public void onSuccess(
                                                String t) {
                                            super.onSuccess(t);
                                            sendMessageDialog.dismiss();
                                            RequestResult result = JsonUtils
                                                    .getJson(
                                                            t,
                                                            RequestResult.class);
                                            if (result != null) {

                                                // Only a result with issuccess "1" closes the
                                                // prompt. Any other outcome closes just the progress
                                                // dialog and toasts, so the user can confirm again.
                                                if ("1".equals(result.issuccess)) {

                                                    livenessDialog.dismiss();
                                                    Utils.toast(mContext, "短信邀请成功");

                                                } else {
                                                    Utils.toast(
                                                            mContext,
                                                            result.errormessage);
                                                }
                                            } else {
                                                Utils.toast(
                                                        mContext,
                                                        "网络连接异常！");
                                            }
                                        }
                                    }, 0);


                        }
                    });

                    String content = cd.UnSighInSendMessageTex;

                    tv_content.setText(content);
                    livenessDialog.show();
                    // Cleared after the first display, so later follow pages, which post this
                    // runnable again, do not reopen it.
                    isRequestLiveness = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * @Title: owenerLivenessPrompt
     * @Description: 业主不活跃提示用户
     */

    private void owenerLivenessPrompt() {
        // Posts the liveness check 15 seconds after a follow response. Every follow response posts
        // it again, and isRequestLiveness keeps it from showing more than once.
        Handler handler = new Handler();
        handler.postDelayed(livenessRunnable, 15 * 1000);
    }

    /**
     * 正向签到
     */
    private void sign() {
        // Starts an on-site sign-in with the position from the last locationSuccess call. latitude
        // goes in PosX and longitude in PosY. It is reached only through locationSuccess when
        // cd.issign is 0. The progress dialog it reports under was opened by SignPopwindow before
        // location started.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("Orderid", orderid);
        parameter.put("Position", location);
        parameter.put("PosX", latitude + "");
        parameter.put("PosY", longitude + "");
        mHttpApi.get(paramFactory("v3.7", true, "MySignSiteBegin", parameter,
                true), new AjaxCallBack<String>() {
            @Override
            public void onStart() {

                super.onStart();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

                super.onFailure(t, errorNo, strMsg);
                // Only an open progress dialog gets the network toast; without one the failure is
                // silent.
                if (dialog != null) {
                    dialog.dismiss();
                    Utils.toast(mContext, "网络连接异常！");
                }
            }

            @Override
            public void onSuccess(String t) {

                super.onSuccess(t);
                if (t != null) {
                    RequestResult rr = JsonUtils.getJson(t,
                            RequestResult.class);
                    if (rr != null) {
                        if ("1".equals(rr.issuccess)) {
                            // The progress dialog stays open here. The reload posted below
                            // dismisses it in customerdetail and shows the toast chosen by
                            // signType.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                        Message msg = handler
                                                .obtainMessage();
                                        msg.what = 1;
                                        handler.sendMessage(msg);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }).start();


                            // After a sign-in, the SIGNIN entry's label becomes "结束签到". An entry
                            // past the inline buttons is changed in the popup name list at
                            // i - showOutNumber. Otherwise the text of the inline child view at
                            // index i is changed. The page itself reloads 1 second later through
                            // handler message 1.
                            for (int i = 0; i < roleAuthList.size(); i++) {
                                if (roleAuthList.get(i).ConstCode.equals("SIGNIN")) {
                                    if (i >= showOutNumber) {
                                        name.set(i - showOutNumber, "结束签到");
                                    } else {
                                        TextView title = (TextView) ll_power.getChildAt(i).findViewById(R.id.tv_item_name);
                                        title.setText("结束签到");
                                    }
                                }
                            }


                        } else {
                            // A rejected sign-in closes the dialog at once and shows the server's
                            // message; no reload happens.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            Utils.toast(mContext, rr.errormessage);
                        }
                    }
                }
            }
        }, 0);
    }

    /**
     * 正向签出
     */
    private void outsign() {
        // Ends the current sign-in identified by cd.signid, with the latest location. It is
        // reached through locationSuccess when cd.issign is 1. On success it reloads the detail
        // after one second and sets the SIGNIN entry's label back to "签到" in the same
        // inline-or-popup way sign() uses.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("signId", cd.signid + "");
        parameter.put("Position", location);
        parameter.put("PosX", latitude + "");
        parameter.put("PosY", longitude + "");
        mHttpApi.get(paramFactory("v3.7", true, "MySignSiteEnd", parameter,
                true), new AjaxCallBack<String>() {
            @Override
            public void onStart() {

                super.onStart();

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

                super.onFailure(t, errorNo, strMsg);
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Unlike sign(), the network toast here appears even when no dialog is open.
                Utils.toast(mContext, "网络连接异常！");
            }

            @Override
            public void onSuccess(String t) {

                super.onSuccess(t);
                if (t != null) {
                    RequestResult rr = JsonUtils.getJson(t,
                            RequestResult.class);
                    if (rr != null) {
                        if ("1".equals(rr.issuccess)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                        Message msg = handler
                                                .obtainMessage();
                                        msg.what = 1;
                                        handler.sendMessage(msg);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }).start();
                            for (int i = 0; i < roleAuthList.size(); i++) {
                                if (roleAuthList.get(i).ConstCode.equals("SIGNIN")) {
                                    if (i >= showOutNumber) {
                                        name.set(i - showOutNumber, "签到");
                                    } else {
                                        TextView title = (TextView) ll_power.getChildAt(i).findViewById(R.id.tv_item_name);
                                        title.setText("签到");
                                    }
                                }
                            }

                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            Utils.toast(mContext, rr.errormessage);
                        }
                    }
                }
            }
        }, 0);

    }

    /**
     * 删除签到
     */
    private void deletesign() {
        // Deletes the current sign-in record (cd.signid) without needing a location. Unlike sign
        // and sign-out, it opens its own progress dialog. On success, the one-second reload shows
        // the delete toast, because SignPopwindow set signType to 2, and the SIGNIN label is reset
        // to "签到".
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("signId", cd.signid + "");
        mHttpApi.get(paramFactory("v3.7", true, "MySignSiteDelete",
                parameter, true), new AjaxCallBack<String>() {
            @Override
            public void onStart() {

                super.onStart();
                dialog = Utils.showProcessDialog(mContext, "正在删除...");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

                super.onFailure(t, errorNo, strMsg);
                if (dialog != null) {
                    dialog.dismiss();
                }
                Utils.toast(mContext, "网络连接异常！");
            }

            @Override
            public void onSuccess(String t) {

                super.onSuccess(t);
                if (t != null) {
                    RequestResult rr = JsonUtils.getJson(t,
                            RequestResult.class);
                    if (rr != null) {
                        if ("1".equals(rr.issuccess)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                        Message msg = handler
                                                .obtainMessage();
                                        msg.what = 1;
                                        handler.sendMessage(msg);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }).start();

                            for (int i = 0; i < roleAuthList.size(); i++) {
                                if (roleAuthList.get(i).ConstCode.equals("SIGNIN")) {
                                    if (i >= showOutNumber) {
                                        name.set(i - showOutNumber, "签到");
                                    } else {
                                        TextView title = (TextView) ll_power.getChildAt(i).findViewById(R.id.tv_item_name);
                                        title.setText("签到");
                                    }
                                }
                            }

                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            Utils.toast(mContext, rr.errormessage);
                        }
                    }
                }
            }
        }, 0);

    }


    /**
     * Asks for acceptance at the chosen time (yuyuetime). The result is only reported by toast; no
     * screen data is reloaded.
     */
    private void BusinessAskAcceptance(String date) {
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("orderid", orderid);
        parameter.put("yuyuetime", date);

        mHttpApi.get(paramFactory("v4.4", true, "BusinessAskAcceptance",
                parameter, true), new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t) {

                super.onSuccess(t);
                RequestResult rr = JsonUtils.getJson(t,
                        RequestResult.class);

                if ("1".equals(rr.issuccess)) {
                    Utils.toast(mContext, "系统成功通知监理尽快验收", 600);
                } else {
                    if (!StringUtils.isNullOrEmpty(rr.errormessage)) {
                        Utils.toast(mContext, rr.errormessage, 800);
                    }
                }
            }
        }, 0);

    }


    /**
     * Fetches the already booked acceptance times, adds each yuyuetime to list_time, then opens
     * the time picker. A failure or a non-"1" result does not open the picker. Times from earlier
     * calls stay in list_time, so they remain blocked for the life of the activity.
     */
    private void ReservationList() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("orderid", orderid);

        mHttpApi.get(paramFactory("v4.4", true, "ReservationList", map,
                true), new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

                super.onFailure(t, errorNo, strMsg);
                if (dialog != null) {
                    dialog.dismiss();
                }
                Utils.toast(mContext, "获取不到已预约时间", 600);

            }

            @Override
            public void onStart() {
                super.onStart();
                dialog = Utils.showProcessDialog(mContext, "正在获取验收预约时间...");
            }

            @Override
            public void onSuccess(String t) {

                super.onSuccess(t);
                if (dialog != null) {
                    dialog.dismiss();
                }
                ReservationList reservationList = JsonUtils.getJson(t, ReservationList.class);
                if ("1".equals(reservationList.issuccess)) {

                    yuyueList = reservationList.ReservationItemList;
                    for (int i = 0; i < yuyueList.size(); i++) {

                        list_time.add(yuyueList.get(i).yuyuetime);

                    }
                    DatePopWindow();
                } else {

                    if (!StringUtils.isNullOrEmpty(reservationList.errormessage)) {
                        Utils.toast(mContext, reservationList.errormessage, 800);
                    }

                }

            }
        }, 0);
    }


    private void DatePopWindow() {
        ArrayList<String> hours = new ArrayList<String>();
        // The picker offers four start hours, each at minute "00", so each day has four bookable
        // slots.
        hours.add("09");
        hours.add("12");
        hours.add("15");
        hours.add("18");

        ArrayList<String> minutes = new ArrayList<String>();
        minutes.add("00");

        dateDialog = new PickWindow(this, hours, minutes, new PickWindow.PickListener() {
            @Override
            public void confirmClick(String date) {

                // Seconds are appended so the picked value can be compared as a whole string with
                // the yuyuetime entries. Only an exact text match counts as booked.
                String str = date + ":00";
                if (list_time.indexOf(str) == -1) {

                    BusinessAskAcceptance(str);

                    UtilsLog.d("str", "没这个时间" + str);

                    dateDialog.dismiss();
                } else {

                    UtilsLog.d("str", "此时间段已经预约" + str);

                    // A taken slot keeps the picker open so another time can be chosen; a free
                    // slot sends the request and closes it.
                    Utils.toast(mContext, "此时间段已经预约", 600);
                }

            }
        });

        dateDialog.showAtLocation(
                EopCustomerDetailsActivity.this.getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * @Title: praise
     * @param: @param followid
     * @param: @param ishasgood
     * @param: @param position -1：刷新接口，否则刷新单条
     */
    private void praise(int followid, int ishasgood, final int position) {
        // Sends the praise toggle: GoodType is the desired state, 1 to praise and 0 to withdraw.
        // For row positions, the server's goodtype decides the change. For example, goodnum 5 with
        // goodtype 1 in the reply becomes ishasgood 1 and goodnum 6. Position -1 reloads the
        // follow list through handler message 2 one second later instead.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("OperSolvivoName", mApp.getUserInfo().PassportUserName);
        parameter.put("FollowID", followid + "");
        parameter.put("GoodType", ishasgood + "");
        parameter.put("DataType", "0");
        mHttpApi.get(paramFactory("v3.7", true, "PutGood", parameter, true),
                new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);

                        // MyAdapter passes position - 2, which is never below 0, so the row branch
                        // is the one used from the list.
                        if (position > -1) { // 刷新单条
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            RequestResult rr = JsonUtils.getJson(t,
                                    RequestResult.class);
                            if (rr != null) {
                                if ("1".equals(rr.issuccess)) {
                                    if (rr.goodtype == 0) {
                                        list.get(position).ishasgood = 0;
                                        list.get(position).goodnum = list
                                                .get(position).goodnum - 1;
                                    } else if (rr.goodtype == 1) {
                                        list.get(position).ishasgood = 1;
                                        list.get(position).goodnum = list
                                                .get(position).goodnum + 1;
                                    }

                                    adapter.notifyDataSetChanged();
                                } else {
                                    Utils.toast(mContext, "点赞失败");
                                }
                            }
                        } else { // 刷新接口
                            handler.sendEmptyMessageDelayed(2, 1000);
                        }

                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog = Utils.showProcessDialog(mContext,
                                "正在加载...");
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Utils.toast(mContext, "点赞失败");
                    }
                }, 0);
    }

    /**
     * @Title: applyDesign
     * @Description: 工长申请设计
     */
    private void applyDesign(String remark) {
        // Submits a request for a design with AskType "2" and the given remark. On success it
        // marks cd as already requested, closes pDialog and reloads the detail. Issuccess "0" or
        // an unparsable reply toasts a failure and keeps pDialog open.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("OrderID", orderid);
        parameter.put("AskType", "2"); // 2申请设计
        parameter.put("AskRemark", remark);
        mHttpApi.post(paramFactory("v4.3", false, "NewAskForGj", parameter,
                true), new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                dialog = Utils.showProcessDialog(mContext, "正在提交...");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (dialog != null) {
                    dialog.dismiss();
                }
                RequestResult rr = JsonUtils.getJson(t, RequestResult.class);
                if (rr != null) {
                    if ("1".equals(rr.issuccess)) {
                        Utils.toast(mContext, "保存成功");
                        // Updated locally so the flags are already set before the reload started
                        // on the next line answers.
                        cd.isclickaskdes = 0;
                        cd.askdelerrormsg = "该订单已经申请设计，请等待派单";
                        pDialog.dismiss();
                        customerdetail();
                    } else if ("0".equals(rr.issuccess)) {
                        Utils.toast(mContext, "保存失败，请再次尝试");
                    }
                } else {
                    Utils.toast(mContext, "保存失败，请再次尝试");
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (dialog != null) {
                    dialog.dismiss();
                }
                Utils.toast(mContext, "网络连接异常！");
            }
        }, 0);
    }

    /**
     * Only active on the follow tab. When offline, the refresh indicator is stopped and a toast is
     * shown; the list is kept.
     */
    @Override
    public void onRefresh() {
        if (detailtype == 1) {
            if (Utils.isNetConn(mContext)) {
                lv.stopRefresh();
                // The refresh is stopped at once. Page 1 clears the list when its response
                // arrives. If a request is still in flight, no new one starts and page is kept.
                if (isEnd) {
                    page = 1;
                    followDetail();
                }

            } else {
                lv.stopRefresh();
                Utils.toast(mContext, "网络连接异常！");
            }
        }

    }

    /**
     * Only active on the follow tab. It requests the next page while fewer than count records are
     * loaded and no request is in flight; otherwise it stops the indicator. The "已加载完" toast is
     * skipped when count is 0, so an empty list shows no message.
     */
    @Override
    public void onLoadMore() {
        if (detailtype == 1) {
            if (Utils.isNetConn(mContext)) {
                if (list.size() < count) {
                    if (isEnd) {
                        followDetail();
                    }
                } else {
                    lv.stopLoadMore();
                    if (count != 0) {
                        Utils.toast(mContext, "已加载完", Toast.LENGTH_SHORT);
                    }
                }
            } else {
                lv.loadMoreFailure();
                Utils.toast(mContext, "网络连接异常！");
            }
        }
    }

    /**
     * @Title: onLoad
     * @Description: 加载刷新完成
     */
    private void onLoad() {

        // Called after every successful follow response to end whichever of the two XListView
        // gestures was running.
        lv.stopRefresh();
        lv.stopLoadMore();
    }

    /**
     * Sets the icon for an inline permission button. A code with no branch leaves the image from
     * the inflated layout. Popup icons come from getLogo instead, and some codes map differently
     * there.
     */
    public void setLogo(String str, ImageView v) {
        if ("CUSTOMERFIND".equals(str)) {
            v.setImageResource(R.drawable.cd_improve);
        } else if ("FOLLOWADD".equals(str)) {
            v.setImageResource(R.drawable.cd_follow);
        } else if ("ADD_CUSTOMER".equals(str)) {
            v.setImageResource(R.drawable.cd_follow);
        } else if ("POLLING".equals(str)) {
            v.setImageResource(R.drawable.cd_xunjian);
        } else if ("ASSIGNORDER".equals(str)) {
            v.setImageResource(R.drawable.cd_assignorder);
        } else if ("CHECKACCEPT".equals(str)) {
            v.setImageResource(R.drawable.cd_yanshou);
        } else if ("AUDITAUTH".equals(str)) {
            v.setImageResource(R.drawable.cd_dingjin);
        } else if ("RECEIVEMONEY".equals(str)) {
            v.setImageResource(R.drawable.cd_dingjin);
        } else if ("TEAMWORKPRICE".equals(str)) {
            v.setImageResource(R.drawable.cd_shoukuan);
        } else if ("BUSINESSPRICE".equals(str)) {
            v.setImageResource(R.drawable.cd_shoukuan);
        } else if ("MATERIALAPPLY".equals(str)) {
            v.setImageResource(R.drawable.cd_lingliao);
        } else if ("SIGNIN".equals(str)) {
            v.setImageResource(R.drawable.cd_qiandao);
        } else if ("ASSIGNWORK".equals(str)) {
            v.setImageResource(R.drawable.cd_paihuo);
        } else if ("SF_ASSIGNORDER".equals(str)) {
            v.setImageResource(R.drawable.cd_assignorder);
        } else if ("APPLYCONSTRUCT".equals(str)) {
            v.setImageResource(R.drawable.cd_applyconstruct);
        } else if ("APPLYDESIGN".equals(str)) {
            v.setImageResource(R.drawable.cd_applydesign);
        } else if ("APPLYZXB".equals(str)) {
            v.setImageResource(R.drawable.cd_applydesign);
        } else if ("ABOLISHZXB".equals(str)) {
            v.setImageResource(R.drawable.cd_applydesign);
        } else if ("REVIEWZXB".equals(str)) {
            v.setImageResource(R.drawable.cd_applydesign);
        } else if ("APPEAL".equals(str)) {
            v.setImageResource(R.drawable.cd_applydesign);
        } else if ("APPLYACCEPTANCE".equals(str)) {
            v.setImageResource(R.drawable.cd_applydesign);
        }
    }

    /**
     * Returns the popup icon for a code, starting from cd_dingjin. AUDITAUTH, RECEIVEMONEY and
     * ADD_CUSTOMER keep that default, because the nested checks skip them. For example,
     * getLogo("ADD_CUSTOMER") returns cd_dingjin, while setLogo gives that code cd_follow. A code
     * that matches nothing in the final chain returns 0.
     */
    public int getLogo(String str) {
        int i = R.drawable.cd_dingjin;
        if ("CUSTOMERFIND".equals(str)) {
            i = R.drawable.cd_improve;
        } else if ("FOLLOWADD".equals(str)) {
            i = R.drawable.cd_follow;
        } else if (!"ADD_CUSTOMER".equals(str)) {
            if ("POLLING".equals(str)) {
                i = R.drawable.cd_xunjian;
            } else if ("ASSIGNORDER".equals(str)) {
                i = R.drawable.cd_assignorder;
            } else if ("CHECKACCEPT".equals(str)) {
                i = R.drawable.cd_yanshou;
            } else if (!"AUDITAUTH".equals(str) && !"RECEIVEMONEY".equals(str)) {
                i = "BUSINESSPRICE".equals(str) ? R.drawable.cd_shoukuan
                        : "TEAMWORKPRICE".equals(str) ? R.drawable.cd_shoukuan
                        : "MATERIALAPPLY".equals(str) ? R.drawable.cd_lingliao
                        : "SIGNIN".equals(str) ? R.drawable.cd_qiandao
                        : "ASSIGNWORK".equals(str) ? R.drawable.cd_paihuo
                        : "SF_ASSIGNORDER".equals(str) ? R.drawable.cd_assignorder
                        : "APPLYCONSTRUCT".equals(str) ? R.drawable.cd_applyconstruct
                        : "APPLYDESIGN".equals(str) ? R.drawable.cd_applydesign
                        : "APPLYZXB".equals(str) ? R.drawable.applyzxb
                        : "ABOLISHZXB".equals(str) ? R.drawable.abolishzxb
                        : "REVIEWZXB".equals(str) ? R.drawable.reviewzxb
                        : "APPEAL".equals(str) ? R.drawable.appeal
                        : "APPLYACCEPTANCE".equals(str) ? R.drawable.applyacceptance : 0;
            }
        }
        return i;
    }

    /**
     * Draws the whole scrolling page. Row 0 is the header (TYPE_1) and row 1 is the tab row
     * (TYPE_4). On the follow tab, rows 2 and up are follow records values[position - 2] (TYPE_3);
     * on the payment tab, row 2 is the payment row (TYPE_2). It reads the activity's fields (cd,
     * fd, detailtype, iseop, team and report adapters) each time a row is bound.
     */
    public class MyAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        List<FollowDetail.FollowList> values = new ArrayList<FollowDetail.FollowList>();

        final int TYPE_1 = 0;
        final int TYPE_2 = 1;
        final int TYPE_3 = 2;
        final int TYPE_4 = 3;
        /**
         * One holder per row type, kept on the adapter and reassigned whenever a row of that type
         * is bound. The header and tab-row click listeners read these fields at click time, so
         * they act on the holder bound most recently.
         */
        viewHolder holder = null;
        viewHolder1 holder1 = null;
        viewHolder2 holder2 = null;
        viewHolder3 holder3 = null;

        /**
         * Created on the main thread, so ConstructSign's UPDATEDATA message redraws the list
         * there. It notifies the activity's adapter, which is this same instance.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATEDATA:

                        adapter.notifyDataSetChanged();

                        break;
                }

                super.handleMessage(msg);
            }
        };

        public class viewHolder {

            private ImageView iv_zan;
            private RelativeLayout rl_zan;

            private ImageView iv_msg;
            private TextView tv_content;
            private TextView tv_name;
            private TextView tv_sf;
            private TextView tv_state;
            private TextView tv_time;
            private TextView tv_zancount;
            private TextView tv_msgcount;
            private LinearLayout ll_zan;
            private LinearLayout ll_item;
            private MyGridView gv;
            private ImageView iv_dot;
            private TextView tv_site;// 定位
            private ImageView iv_site;// 定位图片
            private View view;
            private RelativeLayout rl_category_status;
            private TextView tv_category;
            private TextView tv_status;
            private ImageView iv_evaluate_label; // 鲜花标签
        }

        /**
         * Header row views: owner, estate and stage lines, the collapsible service team section
         * (flat list or grouped companies), and the collapsible acceptance result list.
         */
        public class viewHolder1 {
            private TextView tv_name;
            private TextView tv_from;
            private TextView tv_site;
            private ImageView iv_arrow;
            private TextView tv_node;
            private ListViewInScrollView lv_team;
            private RelativeLayout rl_team;
            private LinearLayout ll_serviceteam;
            private LinearLayout allteam;//售后团队展开收起
            private LinearLayout ll_companylist;
            private LinearLayout ll_companyteam;
            private ListViewInScrollView lv_companyteam;
            private ExpandableListViewInScrollView eplv_serviceteam;//可展开收起集合
            private RelativeLayout rl_receivingreport; //验收结果
            private ImageView iv_rr_arrow; //验收结果收起展开箭头
            private LinearLayout ll_receivingreport; //点击显示验收结果
            private ListViewInScrollView lv_receivingreport;//验收结果列表
            private TextView tv_httime;


        }

        /**
         * Payment row views: totals paid and unpaid with the paid share, and the current payment
         * step's time, state, amount and charge type.
         */
        public class viewHolder2 {
            private TextView tv_total;
            private TextView tv_pay;
            private TextView tv_paidproportion;
            private TextView tv_nopay;
            private TextView tv_time;
            private TextView tv_state;
            private TextView tv_bag;
            private TextView tv_paystate;

        }

        /**
         * The in-list copy of the follow and payment tab buttons; the activity's btn_follow and
         * btn_order are the sticky copy shown in ll_select.
         */
        public class viewHolder3 {
            private Button btn_follow;
            private Button btn_order;

        }

        public MyAdapter(Context context, List<FollowDetail.FollowList> values) {
            super();
            this.context = context;
            this.values = values;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // When iseop is true and there is at least one record, the list is capped at three
            // rows: header, tab row and one more row.
            if (iseop && values.size() > 0) { // 品牌跟进详情默认不显示
                return 3;
            }
            // On the follow tab there are two fixed rows plus one per record, so 7 records give 9
            // rows and an empty list gives only the header and tab row.
            if (detailtype == 1) {
                return values.size() + 2;
            } else {
                return 3;
            }


        }

        @Override
        public Object getItem(int position) {
            if (position == 0 || position == 1) {
                return null;
            } else {
                return values.get(position - 2);
            }
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Row 2 is the only position whose type depends on the tab: TYPE_2 for the payment tab,
         * otherwise the first follow record. Every later row is a follow record.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_1;
            } else if (position == 1) {
                return TYPE_4;
            } else if (position == 2) {
                if (detailtype == 2) {
                    return TYPE_2;
                } else {
                    return TYPE_3;
                }
            } else {
                return TYPE_3;

            }
        }

        /**
         * Must stay equal to the number of TYPE_ constants so the ListView recycles each row only
         * into a view of the same type. The tag cast in getView depends on that.
         */
        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * Inflates and tags a holder for a new row, or reuses the tagged holder of a recycled one,
         * then binds by type. Listeners are set again on every bind, so they always capture the
         * current position and record.
         */
        @Override
        public View getView(final int position, View v, final ViewGroup parent) {
            int type = getItemViewType(position);
            if (v == null) {
                inflater = LayoutInflater.from(context);
                switch (type) {
                    case TYPE_1:
                        v = inflater.inflate(R.layout.eopcustomerdetails_head,
                                parent, false);
                        holder1 = new viewHolder1();
                        holder1.tv_name = (TextView) v.findViewById(R.id.tv_name);
                        holder1.tv_from = (TextView) v.findViewById(R.id.tv_from);
                        holder1.tv_site = (TextView) v.findViewById(R.id.tv_site);
                        holder1.tv_node = (TextView) v.findViewById(R.id.tv_node);
                        holder1.iv_arrow = (ImageView) v.findViewById(R.id.iv_arrow);
                        holder1.rl_team = (RelativeLayout) v.findViewById(R.id.rl_team);
                        holder1.ll_serviceteam = (LinearLayout) v.findViewById(R.id.ll_serviceteam);
                        holder1.allteam = (LinearLayout) v.findViewById(R.id.allteam);
                        holder1.ll_companylist = (LinearLayout) v.findViewById(R.id.ll_companylist);
                        holder1.ll_companyteam = (LinearLayout) v.findViewById(R.id.ll_companyteam);
                        holder1.lv_team = (ListViewInScrollView) v.findViewById(R.id.lv_team);
                        holder1.lv_companyteam = (ListViewInScrollView) v.findViewById(R.id.lv_companyteam);
                        holder1.eplv_serviceteam = (ExpandableListViewInScrollView) v.findViewById(R.id.eplv_serviceteam);
                        holder1.rl_receivingreport = (RelativeLayout) v.findViewById(R.id.rl_receivingreport);
                        holder1.iv_rr_arrow = (ImageView) v.findViewById(R.id.iv_rr_arrow);
                        holder1.ll_receivingreport = (LinearLayout) v.findViewById(R.id.ll_receivingreport);
                        holder1.lv_receivingreport = (ListViewInScrollView) v.findViewById(R.id.lv_receivingreport);
                        holder1.tv_httime = (TextView) v.findViewById(R.id.tv_httime);

                        v.setTag(holder1);
                        break;
                    case TYPE_2:
                        v = inflater.inflate(R.layout.hos_customerdetails_order,
                                parent, false);
                        holder2 = new viewHolder2();
                        holder2.tv_total = (TextView) v.findViewById(R.id.tv_total);
                        holder2.tv_pay = (TextView) v.findViewById(R.id.tv_pay);
                        holder2.tv_nopay = (TextView) v.findViewById(R.id.tv_nopay);
                        holder2.tv_time = (TextView) v.findViewById(R.id.tv_time);
                        holder2.tv_state = (TextView) v.findViewById(R.id.tv_state);
                        holder2.tv_bag = (TextView) v.findViewById(R.id.tv_bag);
                        holder2.tv_paystate = (TextView) v.findViewById(R.id.tv_paystate);
                        holder2.tv_paidproportion = (TextView) v.findViewById(R.id.tv_paidproportion);
                        v.setTag(holder2);
                        break;
                    case TYPE_3:
                        holder = new viewHolder();
                        v = inflater.inflate(R.layout.hos_customerdetails_item,
                                parent, false);
                        holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
                        holder.tv_sf = (TextView) v.findViewById(R.id.tv_sf);
                        holder.tv_state = (TextView) v.findViewById(R.id.tv_state);
                        holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
                        holder.tv_zancount = (TextView) v.findViewById(R.id.tv_zancount);
                        holder.tv_content = (TextView) v.findViewById(R.id.tv_content);
                        holder.tv_msgcount = (TextView) v.findViewById(R.id.tv_msgcount);
                        holder.ll_item = (LinearLayout) v.findViewById(R.id.ll_item);
                        holder.ll_zan = (LinearLayout) v.findViewById(R.id.ll_zan);
                        holder.iv_zan = (ImageView) v.findViewById(R.id.iv_zan);
                        holder.iv_msg = (ImageView) v.findViewById(R.id.iv_msg);
                        holder.iv_dot = (ImageView) v.findViewById(R.id.iv_dot);
                        holder.gv = (MyGridView) v.findViewById(R.id.gv);
                        holder.rl_zan = (RelativeLayout) v.findViewById(R.id.rl_zan);
                        holder.tv_site = (TextView) v.findViewById(R.id.tv_site);
                        holder.view = v.findViewById(R.id.view);
                        holder.iv_site = (ImageView) v.findViewById(R.id.iv_site);
                        holder.iv_evaluate_label = (ImageView) v.findViewById(R.id.iv_evaluate_label);
                        holder.rl_category_status = (RelativeLayout) v.findViewById(R.id.rl_category_status);
                        holder.tv_category = (TextView) v.findViewById(R.id.tv_category);
                        holder.tv_status = (TextView) v.findViewById(R.id.tv_status);
                        holder.gv.setFocusable(false);
                        holder.gv.setPressed(false);
                        holder.gv.setEnabled(false);
                        holder.gv.setClickable(false);
                        v.setTag(holder);
                        break;
                    case TYPE_4:
                        holder3 = new viewHolder3();
                        v = inflater.inflate(R.layout.hos_customerdetails_select,
                                parent, false);
                        holder3.btn_follow = (Button) v.findViewById(R.id.btn_follow);
                        holder3.btn_order = (Button) v.findViewById(R.id.btn_order);
                        v.setTag(holder3);
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_1:
                        holder1 = (viewHolder1) v.getTag();
                        break;
                    case TYPE_2:
                        holder2 = (viewHolder2) v.getTag();
                        break;
                    case TYPE_3:
                        holder = (viewHolder) v.getTag();
                        break;
                    case TYPE_4:
                        holder3 = (viewHolder3) v.getTag();
                        break;
                }
            }


            switch (type) {
                //客户详情第一个view
                case TYPE_1:
                    // 身份为8时隐藏售后团队
                    if ("8".equals(mApp.getUserInfo().identityTypeVosId)) {
                        holder1.lv_team.setVisibility(View.GONE);
                        holder1.rl_team.setVisibility(View.GONE);
                    } else {
                        holder1.lv_team.setVisibility(View.VISIBLE);
                        holder1.rl_team.setVisibility(View.VISIBLE);
                    }

                    //业主信息
                    if (cd != null) {
                        // The owner's real name is preferred, with ownersoufunname as the fallback
                        // when it is empty.
                        holder1.tv_name.setText(!StringUtils.isNullOrEmpty(cd.ownername) ? cd.ownername : cd.ownersoufunname);
                        if (iseop) {
                            holder1.tv_from.setVisibility(View.INVISIBLE);
                        } else {
                            holder1.tv_from.setVisibility(View.VISIBLE);
                            holder1.tv_from.setText(!StringUtils.isNullOrEmpty(cd.usersource) ? "来源：" + cd.usersource : "");
                        }
                        // Builds "estate+room | area". A 0 area shows "面积暂无", and an empty
                        // estatename shows "楼盘暂无". For example, an empty estate with area 0 gives
                        // "楼盘暂无 | 面积暂无".
                        holder1.tv_site.setText(StringUtils.isNullOrEmpty(cd.estatename) ? ("楼盘暂无 | " + (cd.area == 0 ? "面积暂无" : cd.area + "㎡")) : ((cd.estatename + cd.roomno) + " | " + (cd.area == 0 ? "面积暂无" : cd.area + "㎡")));
                        holder1.tv_node.setText(cd.shigongstatename);

                        if (!StringUtils.isNullOrEmpty(cd.projecttime)) {
                            holder1.tv_httime.setText(cd.projecttime);
                        } else {
                            holder1.tv_httime.setText("暂无");
                        }
                    }
                    // The team adapters are null until getServiceList answers. getServiceList then
                    // calls notifyDataSetChanged, which binds them here.
                    holder1.lv_team.setAdapter(teamAdapter);
                    if (iseop) { // 品牌隐藏售后团队小中队
                        holder1.ll_companyteam.setVisibility(View.GONE);
                        holder1.ll_companylist.setVisibility(View.VISIBLE);
                        holder1.eplv_serviceteam.setAdapter(companyListAdapter);
                    } else {
                        holder1.ll_companyteam.setVisibility(View.VISIBLE);
                        holder1.ll_companylist.setVisibility(View.GONE);
                        holder1.lv_companyteam.setAdapter(comTeamAdapter);
                    }
                    //展开售后团队
                    holder1.rl_team.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // teamshow 1 means expanded and 2 means collapsed. Only expanding
                            // notifies the adapter, so the newly shown team lists can be measured
                            // with their data.
                            if (teamshow == 1) {
                                holder1.allteam.setVisibility(View.GONE);
                                holder1.iv_arrow.setBackgroundResource(R.drawable.down_image);
                                teamshow = 2;
                            } else if (teamshow == 2) {
                                holder1.allteam.setVisibility(View.VISIBLE);
                                holder1.iv_arrow.setBackgroundResource(R.drawable.up_image);
                                teamshow = 1;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });

                    //验收结果
                    if (constuctItems.size() == 0) {
                        holder1.rl_receivingreport.setVisibility(View.GONE);
                        holder1.ll_receivingreport.setVisibility(View.GONE);
                    } else {
                        // Visible whenever there are results. The inner list's expanded state
                        // comes from showReceivingReport, so a rebind keeps the user's choice.
                        holder1.rl_receivingreport.setVisibility(View.VISIBLE);
                        holder1.lv_receivingreport.setAdapter(reportAdapter);
                        if (showReceivingReport) {
                            holder1.ll_receivingreport.setVisibility(View.VISIBLE);

                        } else {
                            holder1.ll_receivingreport.setVisibility(View.GONE);

                        }
                    }

                    holder1.rl_receivingreport.setOnClickListener(new OnClickListener() {


                        @Override
                        public void onClick(View view) {

                            if (showReceivingReport) {

                                holder1.ll_receivingreport.setVisibility(View.GONE);
                                holder1.iv_rr_arrow.setBackgroundResource(R.drawable.down_image);
                                showReceivingReport = false;

                            } else {
                                holder1.ll_receivingreport.setVisibility(View.VISIBLE);
                                holder1.iv_rr_arrow.setBackgroundResource(R.drawable.up_image);
                                showReceivingReport = true;
                            }

                        }


                    });
                    break;
                case TYPE_2:
                    if (cd != null) {
                        // Amounts are formatted through StringUtils.getleavePointBehindTwo. Each
                        // field is left empty or unchanged when cd has not loaded yet.
                        holder2.tv_total.setText(StringUtils.getleavePointBehindTwo(cd.orderamount + ""));
                        holder2.tv_pay.setText(StringUtils.getleavePointBehindTwo(cd.paidamount + ""));
                        holder2.tv_paidproportion.setText(!StringUtils.isNullOrEmpty(cd.paidproportion) ? "(" + cd.paidproportion + ")" : "");
                        holder2.tv_nopay.setText(StringUtils.getleavePointBehindTwo(cd.unpayamont + ""));
                        holder2.tv_time.setText(cd.curpaytime);
                        holder2.tv_state.setText(cd.curpaystatename);
                        holder2.tv_bag.setText(StringUtils.getleavePointBehindTwo(cd.curpayamount + ""));
                        holder2.tv_paystate.setText(cd.curpaychargetypename);
                    }
                    break;
                case TYPE_3:
                    //跟进详情列表
                    final FollowDetail.FollowList detail = values.get(position - 2);
                    // This row's record; position is at least 2 for TYPE_3 rows, so the index
                    // starts at 0.
                    if (detail != null) {
                        // The divider above the first record is hidden so it does not sit directly
                        // under the tab row.
                        if (position == 2) {
                            holder.view.setVisibility(View.INVISIBLE);
                        } else {
                            holder.view.setVisibility(View.VISIBLE);
                        }
                        if (fd != null) {
                            // Shows the total record count on both tab buttons: the in-list one in
                            // holder3 and the sticky one in the activity.
                            holder3.btn_follow.setText("跟进详情(" + fd.count + ")");
                            btn_follow.setText("跟进详情(" + fd.count + ")");
                        }
                        // Records whose operator name is "系统分派" hide the identity label and show
                        // that name. Others show the identity and prefer operrealname over
                        // opername.
                        if (!StringUtils.isNullOrEmpty(detail.operrealname) && detail.operrealname.equals("系统分派")) {
                            holder.tv_sf.setVisibility(View.GONE);
                            holder.tv_name.setText(detail.operrealname);
                        } else {
                            holder.tv_sf.setVisibility(View.VISIBLE);
                            holder.tv_sf.setText(detail.operidentityname);
                            holder.tv_name.setText(!StringUtils.isNullOrEmpty(detail.operrealname) ? detail.operrealname : detail.opername);
                        }
                        holder.tv_state.setText(detail.followstatename);
                        if (1 == detail.isred) {
                            holder.tv_state.setBackgroundResource(R.drawable.state_true);
                            holder.iv_dot.setBackgroundResource(R.drawable.state_dian_true);
                        } else {
                            holder.iv_dot.setBackgroundResource(R.drawable.state_dian_true);
                            holder.tv_state.setBackgroundResource(R.drawable.state_false);
                        }
                        // Drops the first two and the last three characters of createtime. A
                        // 19-character value keeps the 14 characters from index 2 to index 15.
                        // createtime must be at least 5 characters long, or substring throws.
                        holder.tv_time.setText(detail.createtime.substring(2, detail.createtime.length() - 3));
                        // The content uses "|" as a line separator, and each one becomes a line
                        // break.
                        holder.tv_content.setText(detail.content.replace("|", "\n"));
                        holder.tv_zancount.setText(detail.goodnum + "");
                        holder.tv_msgcount.setText(detail.commentnum + "");

                        //鲜花标签
                        if (detail.FreshFlowers == 0) {
                            holder.iv_evaluate_label.setVisibility(View.GONE);
                        } else {
                            // FreshFlowers 1 shows the flower label; any other non-zero value
                            // shows the egg label.
                            holder.iv_evaluate_label.setVisibility(View.VISIBLE);
                            // 鲜花
                            if (1 == detail.FreshFlowers) {
                                holder.iv_evaluate_label.setBackgroundResource(R.drawable.others_flower);
                            } else { // 臭鸡蛋
                                holder.iv_evaluate_label.setBackgroundResource(R.drawable.badegg);
                            }
                        }

                        if (!StringUtils.isNullOrEmpty(detail.postion)) {
                            holder.iv_site.setVisibility(View.VISIBLE);
                            holder.tv_site.setText(detail.postion);
                        } else {
                            holder.iv_site.setVisibility(View.GONE);
                            holder.tv_site.setText(detail.postion);
                        }
                        if (detail.ishasgood == 0) {
                            holder.iv_zan.setBackgroundResource(R.drawable.zan_unpressed);
                        } else if (detail.ishasgood == 1) {
                            holder.iv_zan.setBackgroundResource(R.drawable.zan_pressed);
                        }
                        // pics is a comma-separated list of image addresses. Each bind creates a
                        // new picAdapter, which shows at most four of them.
                        if (!StringUtils.isNullOrEmpty(detail.pics)) {
                            holder.gv.setVisibility(View.VISIBLE);
                            picadapter = new picAdapter(EopCustomerDetailsActivity.this, detail.pics.split(","));
                            holder.gv.setAdapter(picadapter);
                        } else {
                            holder.gv.setVisibility(View.GONE);
                        }

                        // Sends the opposite of the current state: 1 when the record is not yet
                        // praised, 0 when it is. The row is then updated in place by index.
                        holder.ll_zan.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                praise(detail.followid,
                                        detail.ishasgood == 0 ? 1 : 0,
                                        position - 2);
                            }
                        });
                        // Opens the record's details with request code 133. onActivityResult
                        // reacts only to result code 233, and onResume reloads on return.
                        holder.ll_item.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!Utils.isFastDoubleClick()) {
                                    if (!iseop && detail.followstateid != COMPLAINT_ID && detail.followstateid != SERVICE_REPAIR_ID) { // 品牌和抱怨服修不可点击

                                        Intent intent = new Intent();
                                        intent.setClass(
                                                EopCustomerDetailsActivity.this,
                                                DiaryActivity.class);
                                        intent.putExtra(
                                                "orderid",
                                                orderid);
                                        intent.putExtra("FollowList",
                                                detail);
                                        intent.putExtra("estatename", cd.estatename);
                                        startActivityForResult(
                                                intent, 133);

                                    }
                                }
                            }
                        });

                        //抱怨服务修字段展示
                        if (detail.followstateid == COMPLAINT_ID || detail.followstateid == SERVICE_REPAIR_ID) {
                            holder.rl_category_status.setVisibility(View.VISIBLE);
                            holder.tv_category.setText(detail.cr_confirmtypename);
                            holder.tv_status.setText(detail.cr_statusname);
                            // Complaint and repair rows show the confirm type and status instead
                            // of the comment and praise controls. INVISIBLE keeps their space so
                            // the row layout does not shift.
                            holder.tv_msgcount.setVisibility(View.INVISIBLE);
                            holder.iv_msg.setVisibility(View.INVISIBLE);
                            holder.ll_zan.setVisibility(View.INVISIBLE);
                        } else {
                            holder.rl_category_status.setVisibility(View.GONE);
                            holder.tv_msgcount.setVisibility(View.VISIBLE);
                            holder.iv_msg.setVisibility(View.VISIBLE);
                            holder.ll_zan.setVisibility(View.VISIBLE);
                        }

                        //量房和派单隐藏点赞
                        if (detail.followstateid == LIANGFANG_ID && detail.pagesource == 12 || detail.followstateid == ASSIGNORDER_ID) {
                            // && binds tighter than ||, so this hides the praise area for
                            // LIANGFANG_ID records with pagesource 12, and for every
                            // ASSIGNORDER_ID record.
                            holder.rl_zan.setVisibility(View.INVISIBLE);
                        } else {
                            holder.rl_zan.setVisibility(View.VISIBLE);
                        }

                    }
                    break;
                case TYPE_4:
                    // Mirrors the sticky tab buttons' look for the current detailtype. Its
                    // listeners below do the same switching as the activity's onClick, but on this
                    // row's buttons.
                    if (detailtype == 1) {
                        holder3.btn_follow.setBackgroundResource(R.drawable.zcmxleftpress);
                        holder3.btn_order.setBackgroundResource(R.drawable.zcmxrightunpress);
                        holder3.btn_follow.setTextColor(getResources().getColor(R.color.white_01));
                        holder3.btn_order.setTextColor(getResources().getColor(R.color.blue123));
                        holder3.btn_order.setClickable(true);
                        holder3.btn_follow.setClickable(false);
                    } else if (detailtype == 2) {
                        holder3.btn_order.setBackgroundResource(R.drawable.zcmxrightpress);
                        holder3.btn_follow.setBackgroundResource(R.drawable.zcmxleftunpress);
                        holder3.btn_order.setTextColor(getResources().getColor(R.color.white_01));
                        holder3.btn_follow.setTextColor(getResources().getColor(R.color.blue123));
                        holder3.btn_order.setClickable(false);
                        holder3.btn_follow.setClickable(true);
                    }
                    holder3.btn_follow.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailtype = 1;
                            holder3.btn_follow.setBackgroundResource(R.drawable.zcmxleftpress);
                            holder3.btn_order.setBackgroundResource(R.drawable.zcmxrightunpress);
                            holder3.btn_follow.setTextColor(getResources().getColor(R.color.white_01));
                            holder3.btn_order.setTextColor(getResources().getColor(R.color.blue123));
                            holder3.btn_order.setClickable(true);
                            holder3.btn_follow.setClickable(false);
                            lv.setPullRefreshEnable(true);
                            lv.setPullLoadEnable(true);
                            MyAdapter.this.notifyDataSetChanged();
                        }
                    });
                    holder3.btn_order.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailtype = 2;
                            holder3.btn_order.setBackgroundResource(R.drawable.zcmxrightpress);
                            holder3.btn_follow.setBackgroundResource(R.drawable.zcmxleftunpress);
                            holder3.btn_order.setTextColor(getResources().getColor(R.color.white_01));
                            holder3.btn_follow.setTextColor(getResources().getColor(R.color.blue123));
                            holder3.btn_order.setClickable(false);
                            holder3.btn_follow.setClickable(true);
                            lv.setPullRefreshEnable(false);
                            lv.setPullLoadEnable(false);
                            MyAdapter.this.notifyDataSetChanged();
                        }
                    });
                    break;
            }

            return v;
        }


    }

    /**
     * Runs the action for a permission code from an inline button or the popup. Children started
     * with a request code report back through onActivityResult: 233 for CUSTOMERFIND and 833 for
     * CHECKACCEPT. Others rely on the onResume reload. Codes without a branch do nothing here.
     */
    public void click(String str, View v) {
        if ("CUSTOMERFIND".equals(str)) { //完善客户信息
            Intent cf = new Intent();
            cf.setClass(EopCustomerDetailsActivity.this,
                    ClientDetailActivity.class);
            cf.putExtra("orderId", orderid);
            cf.putExtra("ownersoufunid", cd.ownersoufunid);
            // ClientDetailActivity returning result code 233 makes onActivityResult reload the
            // whole page.
            startActivityForResult(cf, 233);
        } else if ("FOLLOWADD".equals(str)) { //添加跟进
            Intent fa = new Intent();
            fa.setClass(EopCustomerDetailsActivity.this,
                    AddFollowUpActivity.class);
            fa.putExtra("orderId", orderid);
            fa.putExtra("mainchanneltype", mainchanneltype);
            if (iseop) {
                fa.putExtra("zxbsign", "0");
                fa.putExtra("companyid", "");
            } else {
                fa.putExtra("companyid", mApp.getUserInfo().companyid);
            }

            startActivity(fa);
        } else if ("POLLING".equals(str)) {
            Intent p = new Intent();
            p.setClass(EopCustomerDetailsActivity.this,
                    SiteCheckActivity.class);
            p.putExtra("orderId", orderid);
            startActivity(p);
        } else if ("CHECKACCEPT".equals(str)) {//现场验收
            Intent ca = new Intent();
            ca.setClass(EopCustomerDetailsActivity.this,
                    NodeAcceptanceActivity.class);
            ca.putExtra("orderId", orderid);
            startActivityForResult(ca, 833);
        } else if ("ASSIGNORDER".equals(str)) { //派单
            Intent ao = new Intent();
            ao.setClass(EopCustomerDetailsActivity.this,
                    EopAssignOrderActivity.class);
            Bundle bundle = new Bundle();

            // ASSIGNORDER and SF_ASSIGNORDER open the same screen. They pass the last team
            // response, or the initial empty ServiceList if getServiceList has not answered.
            bundle.putSerializable("ServiceList", serviceList);
            ao.putExtras(bundle);
            ao.putExtra("orderid", orderid);
            startActivity(ao);
        } else if ("SF_ASSIGNORDER".equals(str)) {
            Intent ao = new Intent();
            ao.setClass(EopCustomerDetailsActivity.this,
                    EopAssignOrderActivity.class);
            Bundle bundle = new Bundle();

            bundle.putSerializable("ServiceList", serviceList);
            ao.putExtras(bundle);
            ao.putExtra("orderid", orderid);
            startActivity(ao);
        } else if ("APPLYACCEPTANCE".equals(str)) {

            // Acceptance needs a signed order. zxbSign "1" fetches the booked times and opens the
            // picker, and "0" refuses with a toast. Any other value does nothing.
            if (orderLogicInfo != null) {
                if (orderLogicInfo.zxbSign.equals("1")) {
                    ReservationList();
                } else if (orderLogicInfo.zxbSign.equals("0")) {
                    Utils.toast(mContext, "尚未签约，无法验收");
                }
            } else {
                Utils.toast(mContext, "orderLogicInfo为空");
            }
        } else if ("ADD_CUSTOMER".equals(str)) {

            Intent uintent = new Intent(EopCustomerDetailsActivity.this, AddCustomerActivity.class);
            startActivity(uintent);
        }

    }

    /**
     * Maps a popup position back to its permission. The popup lists roleAuthList entries from
     * index showOutNumber on. For users whose identityTypeVosId is "8", addView left out
     * CHECKACCEPT and POLLING, so those are removed from roleAuthList here to realign the indexes.
     * For example, [FOLLOWADD, POLLING, SIGNIN] shows [SIGNIN] at position 0, and after removal
     * index 1 + 0 is SIGNIN. The removal persists until GetAuthTask refills the list.
     */
    @Override
    public void popItemClick(View view, int position) {

        if ("8".equals(mApp.getUserInfo().identityTypeVosId)) {

            for (int i = 0; i < roleAuthList.size(); i++) {

                if (roleAuthList.get(i).ConstCode.equals("CHECKACCEPT")) {
                    roleAuthList.remove(i);
                }

            }
            for (int i = 0; i < roleAuthList.size(); i++) {

                if (roleAuthList.get(i).ConstCode.equals("POLLING")) {
                    roleAuthList.remove(i);
                }

            }
        }

        click(roleAuthList.get(showOutNumber + position).ConstCode, null);

    }

    /**
     * @Title: showDialog
     * @Description: 提示定位
     */
    public void showDialog() {
        // Shown when GPS is off. The left button opens the system location settings, and both
        // buttons close the prompt; no sign action is started.
        pDialog = new PromptDialog(mContext,
                "提示",
                "检测不到您的位置，请现在设置中打开定位服务",
                -1, "设置", "取消",
                new PromptDialog.ButtonClickListener() {
                    @Override
                    public void rightClick() {
                        pDialog.dismiss();
                    }

                    @Override
                    public void leftClick(String content) {
                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        pDialog.dismiss();
                    }
                });
        pDialog.show();
    }

    /**
     * Called by the app's location provider after SignPopwindow started it. cd.issign picks the
     * action: 0 signs in and 1 signs out. Any other value stores the position but sends nothing.
     */
    @Override
    public void locationSuccess(LocationInfo locationInfo) {
        latitude = locationInfo.getLatitude();
        longitude = locationInfo.getLongitude();
        location = locationInfo.getLocationDesc();
        if (cd.issign == 0) {
            sign();
        } else if (cd.issign == 1) {

            outsign();
        }
    }

    /**
     * Replaces signpopwindow with one showing a failure message that matches cd.issign, closes the
     * progress dialog, and shows the popup at the bottom of rl_detail unless it is already
     * showing.
     */
    @Override
    public void locationError() {
        UtilsLog.e("打印", "定位失败");
        if (cd.issign == 0) {
            signpopwindow = new SignPopwindow(EopCustomerDetailsActivity.this,
                    "签到失败，请重新签到");
        } else if (cd.issign == 1) {
            signpopwindow = new SignPopwindow(EopCustomerDetailsActivity.this,
                    "签出失败，请重新签出");
        }

        if (dialog != null) {
            dialog.dismiss();
        }

        if (!signpopwindow.isShowing()) {
            signpopwindow.showAtLocation(
                    (View) findViewById(R.id.rl_detail), Gravity.BOTTOM,
                    0, 0);
        }
    }

    /**
     * Full-screen popup for sign actions. An empty message shows the normal panel (ll_sign); a
     * non-empty one shows the failure panel with that text. btn_sign starts location when GPS is
     * on, with signType 1 and a progress dialog, and the result arrives in locationSuccess or
     * locationError. btn_unsign deletes the sign-in with signType 2.
     */
    public class SignPopwindow extends PopupWindow {

        public SignPopwindow(Activity context, String str) {
            super(context);
            final View view = LayoutInflater.from(mContext).inflate(
                    R.layout.popwindow_sign, null);
            Button btn_sign = (Button) view.findViewById(R.id.btn_sign);
            Button btn_unsign = (Button) view.findViewById(R.id.btn_unsign);
            TextView tv_sign = (TextView) view.findViewById(R.id.tv_sign);
            LinearLayout ll_sign = (LinearLayout) view.findViewById(R.id.ll_sign);
            LinearLayout ll_sign_false = (LinearLayout) view
                    .findViewById(R.id.ll_sign_false);

            if (StringUtils.isNullOrEmpty(str)) {
                ll_sign_false.setVisibility(View.GONE);
                ll_sign.setVisibility(View.VISIBLE);
            } else {
                ll_sign.setVisibility(View.GONE);
                ll_sign_false.setVisibility(View.VISIBLE);
                tv_sign.setText(str);
            }

            btn_sign.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    signType = 1;

                    // With GPS off, no location request starts and showDialog asks the user to
                    // enable it. The popup still closes.
                    if (Utils.isGPSEnable(mContext)) {
                        dialog = Utils.showProcessDialog(
                                mContext, "正在签出...");
                        mApp.getLocation().startLocation();
                        mApp.getLocation().setLocationListener(
                                EopCustomerDetailsActivity.this);
                    } else {
                        showDialog();
                    }
                    dismiss();

                }
            });

            btn_unsign.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    signType = 2;
                    deletesign();
                    dismiss();
                }
            });
            // This local cd shadows the activity's cd field inside the constructor; it is only the
            // popup background.
            ColorDrawable cd = new ColorDrawable(0xb0000000);

            this.setContentView(view);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setAnimationStyle(R.style.AnimBottom);
            this.setBackgroundDrawable(cd);
            this.setFocusable(true);

            // A touch anywhere on the content view that the buttons do not consume dismisses the
            // popup. Returning true consumes the event so it does not reach the screen behind.
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (v.isShown())
                        dismiss();
                    return true;
                }
            });
        }

    }

    /**
     * Thumbnail grid for one follow record. It shows at most four images. When there are more than
     * four, the fourth cell shows the total count on btn_more; for example, 6 addresses give 4
     * cells and the fourth shows "6".
     */
    public class picAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        String[] values = null;

        public picAdapter(Context context, String[] values) {
            super();
            this.context = context;
            this.values = values;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return values.length <= 4 ? values.length : 4;// 加载四张
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            viewHolder holder = null;
            if (v == null) {
                holder = new viewHolder();
                v = inflater.inflate(R.layout.img_item, null);
                holder.gv_img = (ImageView) v.findViewById(R.id.gv_img);
                holder.btn_more = (Button) v.findViewById(R.id.btn_more);
                v.setTag(holder);
            } else {
                holder = (viewHolder) v.getTag();
            }
            String str = values[position];
            // Empty entries, for example from consecutive commas in pics, skip loading. Others
            // load as 100×100 images through StringUtils.zoomImageView and GlideUtils.
            if (!StringUtils.isNullOrEmpty(str)) {
                GlideUtils.getInstance().displayImage(mContext,
                        StringUtils.zoomImageView(str, 100, 100, true), holder.gv_img);

            }
            // Only the fourth cell (position 3) can carry the count overlay, and only when more
            // than four images exist.
            if (position < 3) {
                holder.btn_more.setVisibility(View.GONE);

            } else {
                if (values.length > 4) {
                    holder.btn_more.setVisibility(View.VISIBLE);
                    holder.btn_more.setText(values.length + "");
                } else {
                    holder.btn_more.setVisibility(View.GONE);
                }
            }


            return v;
        }

        public class viewHolder {
            ImageView gv_img;
            Button btn_more;
        }

    }

    /**
     * Description: 验收列表
     */
    public class ReceivingreportAdapter extends BaseAdapter {

        /**
         * The list passed in is the activity's constuctItems at construction time. ConstructSign
         * builds a new adapter whenever it replaces that list.
         */
        private List<ConstructSign.ConstuctItem> receivingReportInfos = new ArrayList<ConstructSign.ConstuctItem>();

        public ReceivingreportAdapter(List<ConstructSign.ConstuctItem> list) {

            this.receivingReportInfos = list;
        }

        @Override
        public int getCount() {
            return receivingReportInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return receivingReportInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder5 holder;
            if (convertView == null) {
                holder = new ViewHolder5();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.customerdetails_head_receivingreport_item,
                        null);

                holder.ll_item = (RelativeLayout) convertView.findViewById(R.id.ll_item);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_createtime = (TextView) convertView.findViewById(R.id.tv_createtime);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder5) convertView.getTag();
            }
            holder.ll_item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            holder.tv_name.setText(receivingReportInfos.get(position).VoucherName);
            holder.tv_createtime.setText(receivingReportInfos.get(position).CreateTime);

            String current_Status = convertToStatus(receivingReportInfos.get(position).IsConfirm);
            holder.tv_status.setText(current_Status);

            return convertView;
        }

        /**
         * Maps IsConfirm to a label: -1 不合格, 0 待确认, 1 已确认, 2 合格, anything else 未知. For example, 2
         * shows "合格".
         */
        private String convertToStatus(int code) {
            String s;
            switch (code) {
                case -1:
                    s = "不合格";
                    break;
                case 0:
                    s = "待确认";
                    break;
                case 1:
                    s = "已确认";
                    break;
                case 2:
                    s = "合格";
                    break;
                default:
                    s = "未知";
            }
            return s;
        }

        private class ViewHolder5 {
            RelativeLayout ll_item;
            TextView tv_name;
            TextView tv_createtime;
            TextView tv_status;

        }
    }

    /**
     * Flat list of the BCpersonList team members for the header. Each row shows team plus function
     * and the real name, or ServerSolvivoName when it is empty. Tapping a name calls
     * jumpToChatUserDetail with OtherType 1.
     */
    public class TeamAdapter extends BaseAdapter {

        private TeamHolder teamHolder;
        private List<ServiceList.BCpersonList> bCpersonLists = new ArrayList<ServiceList.BCpersonList>();

        public TeamAdapter(List<ServiceList.BCpersonList> list) {

            this.bCpersonLists = list;

        }

        @Override
        public int getCount() {
            return bCpersonLists.size();
        }

        @Override
        public Object getItem(int position) {
            return bCpersonLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            if (convertView == null) {
                getLayoutInflater();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.expendlist_item, null);

                teamHolder = new TeamHolder();
                teamHolder.tv_shenfen = (TextView) convertView
                        .findViewById(R.id.tv_shenfen);
                teamHolder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                convertView.setTag(teamHolder);
            } else {
                teamHolder = (TeamHolder) convertView.getTag();
            }
            final ServiceList.BCpersonList details = bCpersonLists.get(position);

            teamHolder.tv_shenfen.setText(details.ServerTeamName + details.ServerFunctionName);
            teamHolder.tv_name.setText(!StringUtils.isNullOrEmpty(details.ServerRealName) ? details.ServerRealName : details.ServerSolvivoName);

            teamHolder.tv_name.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    jumpToChatUserDetail(details.ServerSolvivoName, details.ServerFunctionName, details.ServerSolvivoID, 1);
                }
            });

            return convertView;

        }

        private class TeamHolder {
            public TextView tv_shenfen;
            public TextView tv_name;
        }

    }

    /**
     * Built by getServiceList and bound in the header row when iseop is true, in place of the flat
     * company team list.
     */
    private CompanyListAdapter companyListAdapter;

    /**
     * Two-level team list: one group per company, with its personList as children. The group whose
     * companayid equals orderLogicInfo.companyid shows the tv_status marker. When orderLogicInfo
     * is null, the marker's visibility is left as the recycled view had it. Tapping a child's name
     * calls jumpToChatUserDetail with OtherType 0.
     */
    public class CompanyListAdapter extends BaseExpandableListAdapter {
        private List<ServiceList.CompanyList> companylist = new ArrayList<ServiceList.CompanyList>();

        public CompanyListAdapter(List<ServiceList.CompanyList> list) {
            this.companylist = list;
        }

        @Override
        public int getGroupCount() {
            UtilsLog.e(EopCustomerDetailsActivity.class.getSimpleName(), "companylist" + companylist.size());
            return companylist.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return companylist.get(groupPosition).personList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return companylist.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return companylist.get(groupPosition).personList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            UtilsLog.e(EopCustomerDetailsActivity.class.getSimpleName(), "getGroupView" + groupPosition);
            GroupHolder groupHolder = null;
            if (convertView == null) {
                getLayoutInflater();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.expendlist_group, null);
                groupHolder = new GroupHolder();

                groupHolder.title = (TextView) convertView
                        .findViewById(R.id.tv_group);
                groupHolder.tv_status = (TextView) convertView
                        .findViewById(R.id.tv_status);
                groupHolder.iv_arrow = (ImageView) convertView
                        .findViewById(R.id.iv_arrow);
                groupHolder.rl_group = (RelativeLayout) convertView.findViewById(R.id.rl_group);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            String companyid = companylist.get(groupPosition).companayid;
            // The marker is only updated once OrderLogic has answered; an empty companayid never
            // matches.
            if (orderLogicInfo != null) {
                if (!StringUtils.isNullOrEmpty(companyid) && companyid.equals(orderLogicInfo.companyid)) {
                    groupHolder.tv_status.setVisibility(View.VISIBLE);
                } else {
                    groupHolder.tv_status.setVisibility(View.GONE);
                }
            }
            groupHolder.title.setText(companylist.get(groupPosition).companyname);

            // 组图标根据展开与否改变
            if (isExpanded) {
                groupHolder.iv_arrow
                        .setBackgroundResource(R.drawable.up_image);
            } else {
                groupHolder.iv_arrow
                        .setBackgroundResource(R.drawable.down_image);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {


            ItemHolder itemHolder = null;
            if (convertView == null) {
                getLayoutInflater();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.expendlist_item, null);

                itemHolder = new ItemHolder();
                itemHolder.tv_shenfen = (TextView) convertView
                        .findViewById(R.id.tv_shenfen);
                itemHolder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }
            final ServiceList.CompanyList.personList person = companylist.get(groupPosition).personList.get(childPosition);
            itemHolder.tv_shenfen.setText(person.ServerFunctionName);
            itemHolder.tv_name.setText(person.ServerRealName);

            itemHolder.tv_name.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    jumpToChatUserDetail(person.ServerSolvivoName, person.ServerFunctionName, person.ServerSolvivoID, 0);

                }
            });


            return convertView;
        }

        /**
         * Children are not selectable rows; only the name TextView reacts, through its own click
         * listener.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        private class GroupHolder {

            private ImageView iv_arrow;
            public TextView title;
            public TextView tv_status;
            private RelativeLayout rl_group;

        }

        class ItemHolder {
            public TextView tv_shenfen;
            public TextView tv_name;
        }
    }

    /**
     * Flat list of every company person, built by getServiceList from all CompanyList entries in
     * order. Each row shows team plus function and the real name, falling back to
     * ServerSolvivoName; tapping a name calls jumpToChatUserDetail with OtherType 0.
     */
    public class ComTeamAdapter extends BaseAdapter {
        private TeamHolder teamHolder;
        private List<ServiceList.CompanyList.personList> companyLists = new ArrayList<ServiceList.CompanyList.personList>();
        private boolean iscomlist;

        public ComTeamAdapter(List<ServiceList.CompanyList.personList> comlist) {
            this.companyLists = comlist;
        }

        @Override
        public int getCount() {
            return companyLists.size();
        }

        @Override
        public Object getItem(int position) {
            return companyLists.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                getLayoutInflater();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.expendlist_item, null);

                teamHolder = new TeamHolder();
                teamHolder.tv_shenfen = (TextView) convertView
                        .findViewById(R.id.tv_shenfen);
                teamHolder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                convertView.setTag(teamHolder);
            } else {
                teamHolder = (TeamHolder) convertView.getTag();
            }
            final ServiceList.CompanyList.personList details = companyLists.get(position);
            teamHolder.tv_shenfen.setText(details.ServerTeamName + details.ServerFunctionName);

            teamHolder.tv_name.setText(!StringUtils.isNullOrEmpty(details.ServerRealName) ? details.ServerRealName : details.ServerSolvivoName);

            teamHolder.tv_name.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    jumpToChatUserDetail(details.ServerSolvivoName, details.ServerFunctionName, details.ServerSolvivoID, 0);
                }
            });
            return convertView;
        }

        private class TeamHolder {
            public TextView tv_shenfen;
            public TextView tv_name;
        }

    }

    private void jumpToChatUserDetail(String name, String typeName, String ownersoufunid, int OtherType) {
    }


    /**
     * Same dialog layout as the liveness prompt, with cd.UnloadMes as title and
     * cd.UnLoadSendMessageTex as body. Confirming sends SendMessage with SendType "1", the order
     * and follow ids, and the user's city code, which falls back to "北京".
     */
    private void showUnDowlowDialog() {

        final Dialog livenessDialog = new Dialog(mContext, R.style.DialogFull);

        livenessDialog.setContentView(R.layout.dialog_owerner_liveness);
        livenessDialog.setCanceledOnTouchOutside(false);
        TextView tv_content = (TextView) livenessDialog.findViewById(R.id.tv_dialog_content);
        TextView tv_title = (TextView) livenessDialog.findViewById(R.id.tv_dialog_title);

        tv_title.setText(cd.UnloadMes);

        Button bt_ok = (Button) livenessDialog.findViewById(R.id.bt_dialog_confirm);
        Button bt_cacel = (Button) livenessDialog.findViewById(R.id.bt_dialog_cancel);

        bt_cacel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                livenessDialog.dismiss();
            }
        });

        bt_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog sendMessageDialog = Utils.createProcessDialog(mContext);

                HashMap<String, String> parameter = new HashMap<String, String>();

                parameter.put("SendType", "1");
                parameter.put("Orderid", orderid);
                parameter.put("OperSoufunid", mApp.getUserInfo().PassportID);
                parameter.put("FollowID", cd.FollowID + "");

                CityDao cityDao = new CityDao(mContext);
                String cityName = StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity) ? "北京" : mApp.getUserInfo().BCity;

                String mCityCodePinYin = cityDao.queryPinyinCodeByName(cityName);
                UtilsLog.e("tag", "定位的拼音缩写" + mCityCodePinYin);
                parameter.put("fromcity", cityDao.queryPinyinCodeByName(StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity) ? "北京" : mApp.getUserInfo().BCity));
                mHttpApi.get(
                        paramFactory(
                                "v3.9", true,
                                "SendMessage",
                                parameter, true),
                        new AjaxCallBack<String>() {
                            @Override
                            public void onFailure(
                                    Throwable t,
                                    int errorNo,
                                    String strMsg) {
                                super.onFailure(t,
                                        errorNo, strMsg);
                                sendMessageDialog.dismiss();
                                Utils.toast(
                                        mContext,
                                        "短信邀请失败，请重试");
                            }

                            @Override
                            public void onSuccess(
                                    String t) {
                                super.onSuccess(t);
                                if (!StringUtils.isNullOrEmpty(t)) {
                                    sendMessageDialog.dismiss();
                                    RequestResult result = JsonUtils
                                            .getJson(
                                                    t,
                                                    RequestResult.class);
                                    if (result != null) {
                                        if (!StringUtils.isNullOrEmpty(result.issuccess)) {
                                            // Issuccess "1" with a non-empty errormessage shows
                                            // that message and keeps the dialog open. Only "1"
                                            // with an empty message closes both dialogs and
                                            // reports success.
                                            if ("1".equals(result.issuccess)) {
                                                if (!StringUtils.isNullOrEmpty(result.errormessage)) {
                                                    sendMessageDialog.dismiss();
                                                    Utils.toast(mContext, result.errormessage);
                                                } else {
                                                    sendMessageDialog.dismiss();
                                                    livenessDialog.dismiss();
                                                    Utils.toast(mContext, "短信邀请成功");
                                                }
                                            } else {
                                                sendMessageDialog.dismiss();
                                                Utils.toast(mContext, result.errormessage);
                                            }
                                        }
                                    }
                                } else {
                                    // An empty body closes the progress dialog and asks the user
                                    // to retry; the invitation dialog stays open.
                                    sendMessageDialog.dismiss();
                                    Utils.toast(
                                            mContext,
                                            "网络异常，请稍后重试");
                                }
                            }
                        }, true);


            }
        });

        String content = cd.UnLoadSendMessageTex;

        tv_content.setText(content);
        livenessDialog.show();
    }

}
