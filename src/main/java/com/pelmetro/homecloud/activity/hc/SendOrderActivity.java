/*
 * Shows task orders in two tabs, waiting and already dispatched, loading them page by page from
 * the server's NewTaskOrder call and caching each tab in its own list. onCreate binds views and
 * derives the request parameters from the assign permission, then issues the first request when
 * that permission is nonzero. getSendOrderInfo posts the current tab, page and size. Its callback
 * drops stale replies, merges rows into the tab cache, copies that cache into the list the adapter
 * reads, advances page and picks one of four screen states. Tab clicks, pull refresh, load more,
 * retry and returning to the screen all lead into that same request.
 */
package com.pelmetro.homecloud.activity.hc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.SendOrderInfo;
import com.pelmetro.homecloud.entity.TaskOrderItem;
import com.pelmetro.homecloud.manager.AuthDBManager;
import com.pelmetro.homecloud.nethome.JsonUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.view.xlist.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Implements the XListView pull listener so onRefresh and onLoadMore drive paging; clicks arrive
 * through the base class onClick, which this class overrides and passes on to super first.
 */
public class SendOrderActivity extends ZXBBaseActivity implements com.pelmetro.homecloud.view.xlist.XListView.IXListViewListener {

    /**
     * Created in initData and read for the assign permission in onCreate, initData and item
     * clicks, so it is null until initData has run.
     */
    private AuthDBManager manager;
    private int assignTeam;//0没有分配权限
    private ImageView img_wait_share;
    private ImageView img_already_share;
    private TextView wait_share;
    private TextView already_share;
    private XListView share_order_lv;
    /**
     * 等待派单的集合
     */
    private List<TaskOrderItem> wait_list = new ArrayList();
    /**
     * 已经派单的集合
     */
    private List<TaskOrderItem> readly_list = new ArrayList();
    /**
     * The single list the adapter holds by reference; it is cleared and refilled from wait_list or
     * readly_list and never reassigned, so notifyDataSetChanged always sees the current rows.
     */
    private List<TaskOrderItem> list = new ArrayList();
    private RelativeLayout rank_rl_constructionorder, rank_rl_orderContainer;
    private LinearLayout rank_ll_orderclick;
    private ProgressBar rank_progress;
    private TextView rank_tv_constructionorder;

    /**
     * Also read by the adapter and onPageLoadNull to pick texts, and captured per request so a
     * reply can be matched to the tab that asked for it.
     */
    private int tag = 1;//1代表待派单，2代表已派单，默认显示是待派单
    /**
     * 分页 每页显示的数据条数
     */
    private int pageSize = 20;
    /**
     * 分页 当前第几页
     */
    private int page = 1;
    /**
     * 请求的数据类型
     */
    private int DataType;
    /**
     * 已派单 待派单
     */
    private int AlreadyTask;
    /**
     * 申请类型，默认0
     */
    private int AskType = 0;
    private ShareOrderAdapter adapter;
    /**
     * 是否第一次网络请求数据
     */
    private boolean isFirst = true;
    /**
     * 是否已经加载过待派单的数据
     */
    private boolean isLoandLeft;
    /**
     * 是否已经加载过已派单的数据
     */
    private boolean isLoandRight;
    /**
     * 是否是上拉加载或下拉刷新
     */
    private boolean isLoandMoreOrFresh = false;

    /**
     * Set in onStop and consumed in onResume, so coming back to a stopped screen reloads from page
     * 1 exactly once.
     */
    private boolean isIntent;
    /**
     * Server total for the shown tab, taken from the last accepted reply; onLoadMore compares the
     * shown row count against it.
     */
    private int currentCounts = 0;
    /**
     * Total item count last reported for the tab that is not shown. It is swapped with currentCounts
     * when the tab changes.
     */
    private int otherCounts = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.shareorder);
        setTitle("派单管理");
        setLeft1("返回");
        // initData must run first: it creates manager, used two lines down, and fills DataType,
        // AlreadyTask and AskType before the request reads them.
        initData();
        initListener();
        // The permission is read once here; tab clicks and onResume test this copy, while item
        // clicks read the manager again.
        assignTeam = manager.isAssignTeam();
        // A zero permission skips the request and shows the empty view; the message is set after
        // onPageLoadNull because that method writes its own tab text into the same view.
        if (assignTeam != 0) {
            getSendOrderInfo();
        } else {
            onPageLoadNull();
            Utils.toast(mApp, "您没有分配权限，请在后台配置哦");
            rank_tv_constructionorder.setText("您没有分配权限，请在后台配置哦");
        }
        // The adapter is built over list, which each accepted reply later refills in place.
        list.addAll(wait_list);
        adapter = new ShareOrderAdapter(mContext, list);
        share_order_lv.setAdapter(adapter);
        share_order_lv.setSelector(new ColorDrawable(0x00000000));//去掉点击效果
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a return after onStop reloads. Both tabs are marked unloaded so the other tab
        // refetches when next selected, and isFirst false makes a failure here also show a toast.
        if (isIntent && assignTeam != 0) {
            isLoandLeft = false;
            isLoandRight = false;
            isFirst = false;
            wait_list.clear();
            readly_list.clear();
            page = 1;
            getSendOrderInfo();
            isIntent = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isIntent = true;
    }

    private void initListener() {
        wait_share.setOnClickListener(this);
        already_share.setOnClickListener(this);
        share_order_lv.setXListViewListener(this);
        share_order_lv.setPullLoadEnable(true);
        share_order_lv.setPullRefreshEnable(true);
        rank_ll_orderclick.setOnClickListener(this);
        share_order_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only the waiting tab reacts to taps; it rereads the permission each time and
                // warns when it is 0, otherwise nothing happens.
                if (tag == 1) {
                    int type = manager.isAssignTeam();
                    switch (type) {
                        case 0:
                            Utils.toast(mContext, "您没有分配权限，请在后台配置哦");
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    private void initData() {
        wait_share = (TextView) findViewById(R.id.wait_share);
        already_share = (TextView) findViewById(R.id.already_share);
        img_wait_share = (ImageView) findViewById(R.id.img_wait_share);
        img_already_share = (ImageView) findViewById(R.id.img_already_share);
        share_order_lv = (XListView) findViewById(R.id.share_order_lv);
        rank_rl_constructionorder = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
        rank_rl_orderContainer = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
        rank_ll_orderclick = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
        rank_progress = (ProgressBar) findViewById(R.id.rank_progress);
        rank_tv_constructionorder = (TextView) findViewById(R.id.rank_tv_constructionorder);
        manager = new AuthDBManager(mContext);

        // Permission 2 selects DataType 0 and 1 selects DataType 1; any other value leaves the
        // default 0.
        if (manager.isAssignTeam() == 2) {
            DataType = 0;
        } else if (manager.isAssignTeam() == 1) {
            DataType = 1;
        }
        // AlreadyTask starts on the waiting tab's value. The tab handlers set it to DataType for
        // the waiting tab and DataType plus one for the other, e.g. 1 and 2 when DataType is 1.
        // DataType 0 also sets AskType to 2, otherwise AskType stays 0.
        AlreadyTask = DataType;
        if (DataType == 0) {
            AskType = 2;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The retry view shown by onPageLoadError; it reissues the request for the current tab
            // and page.
            case R.id.rank_ll_orderclick:
                getSendOrderInfo();
                break;
            case R.id.wait_share:
                if (tag != 1) {
                    // tag changes before the request is issued, so the callback can tell which
                    // tab a response belongs to.
                    tag = 1;
                    // Swaps the totals so currentCounts again holds this tab's last server total
                    // for onLoadMore.
                    int c = currentCounts;
                    currentCounts = otherCounts;
                    otherCounts = c;
                    wait_share.setTextColor(Color.parseColor("#4b95f2"));
                    img_wait_share.setBackgroundColor(Color.parseColor("#4b95f2"));
                    already_share.setTextColor(Color.parseColor("#000000"));
                    img_already_share.setBackgroundColor(Color.parseColor("#FAFAFA"));
                    page = 1;
                    if (DataType == 0) {
                        AlreadyTask = 0;
                    } else {
                        AlreadyTask = 1;
                    }
                    share_order_lv.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_right_in));

                    if (assignTeam != 0) {
                        // Without a cached load the tab fetches page 1; isFirst true makes a
                        // failure show the retry view rather than only a toast.
                        if (!isLoandLeft) {
                            isFirst = true;
                            getSendOrderInfo();
                        } else {
                            // With a cache, the next page is derived from its size: 40 rows with
                            // pageSize 20 gives 40/20+1 = 3, and 45 rows also gives 3.
                            page = wait_list.size() / pageSize + 1;
                            list.clear();
                            list.addAll(wait_list);
                            adapter.notifyDataSetChanged();
                            if (list.size() > 0) {
                                onPageLoadSuccess();
                            } else {
                                onPageLoadNull();
                            }
                        }
                    }
                }
                break;
            case R.id.already_share:
                if (tag != 2) {
                    tag = 2;
                    // Same swap as for the waiting tab, keeping currentCounts tied to the tab on
                    // screen.
                    int c = currentCounts;
                    currentCounts = otherCounts;
                    otherCounts = c;
                    already_share.setTextColor(Color.parseColor("#4b95f2"));
                    img_already_share.setBackgroundColor(Color.parseColor("#4b95f2"));
                    wait_share.setTextColor(Color.parseColor("#000000"));
                    img_wait_share.setBackgroundColor(Color.parseColor("#FAFAFA"));
                    share_order_lv.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_in));
                    page = 1;
                    if (DataType == 0) {
                        AlreadyTask = 1;
                    } else {
                        AlreadyTask = 2;
                    }
                    // With no permission the tab still switches colors and parameters, but list is
                    // left as it was.
                    if (assignTeam == 0) {//没有分配权限
                    } else {
                        if (!isLoandRight) {
                            isFirst = true;
                            getSendOrderInfo();
                        } else {
                            // Derives the next page from the cache size, as for the waiting tab.
                            page = readly_list.size() / pageSize + 1;
                            list.clear();
                            list.addAll(readly_list);
                            adapter.notifyDataSetChanged();
                            if (list.size() > 0) {
                                onPageLoadSuccess();
                            } else {
                                onPageLoadNull();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 派单列表
     * 执政工长和执政管家使用相同的url
     */
    public void getSendOrderInfo() {
        // Pull refresh and load more keep the list on screen; every other call replaces it with
        // the progress view.
        if (!isLoandMoreOrFresh) {
            onPageLoadBefore();
        }
        HashMap<String, String> paris = new HashMap<String, String>();
        // All values are sent as strings; PageIndex counts from 1.
        paris.put("DataType", DataType + "");
        paris.put("AlreadyTask", AlreadyTask + "");
        paris.put("AskType", AskType + "");
        paris.put("PageIndex", page + "");
        paris.put("PageSize", pageSize + "");
        // Tab and page are captured now because the user can switch tabs or refresh before the
        // reply arrives.
        final int reqTag = tag;
        final int reqPage = page;

        mHttpApi.post(paramFactory("v4.3", false, "NewTaskOrder", paris, true)
                , new AjaxCallBack<String>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        share_order_lv.stopLoadMore();
                        share_order_lv.stopRefresh();
                        isLoandMoreOrFresh = false;
                        // Both branches show the retry view; only a request after the first load
                        // also toasts.
                        if (isFirst) {
                            onPageLoadError();
                        } else {
                            onPageLoadError();
                            Utils.toast(mContext, "网络连接失败，请检查网络设置后重试");
                        }
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // A reply for another tab, or for a page a refresh has since replaced, is dropped.
                        if (reqTag != tag || reqPage != page) return;
                        // An empty body skips parsing and falls through to the shared cleanup
                        // below.
                        if (!StringUtils.isNullOrEmpty(t)) {
                            SendOrderInfo orderInfo = JsonUtils.getJson(t, SendOrderInfo.class);
                            // Only issuccess equal to "1" is accepted; a null result or any other
                            // value is handled as a failed reply.
                            if (orderInfo != null && !StringUtils.isNullOrEmpty(orderInfo.issuccess) && "1".equals(orderInfo.issuccess)) {
                                int mCount;
                                // mCount is the tab cache size before this page is merged.
                                if (tag == 1) mCount = wait_list.size();
                                else mCount = readly_list.size();
                                currentCounts = orderInfo.count;
                                // New rows are taken on page 1 or when the server total exceeds
                                // what is held. For example, a total of 45 with 40 held appends the
                                // page, while a total of 40 with 40 held on a later page keeps the
                                // cache and only refreshes the display.
                                if (orderInfo.count > mCount || page == 1) {
                                    List<TaskOrderItem> taskorderlist = orderInfo.taskorderlist;
                                    list.clear();
                                    if (tag == 1) {
                                        // Page 1 replaces the cache, so a refresh drops old rows
                                        // instead of appending to them; a null row list adds
                                        // nothing.
                                        if (page == 1) wait_list.clear();
                                        if (taskorderlist != null) wait_list.addAll(taskorderlist);
                                        list.addAll(wait_list);
                                    } else {
                                        if (page == 1) readly_list.clear();
                                        if (taskorderlist != null) readly_list.addAll(taskorderlist);
                                        list.addAll(readly_list);
                                    }
                                    share_order_lv.stopLoadMore();
                                    share_order_lv.stopRefresh();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    list.clear();
                                    if (tag == 1) list.addAll(wait_list);
                                    else list.addAll(readly_list);
                                    share_order_lv.stopLoadMore();
                                    share_order_lv.stopRefresh();
                                    adapter.notifyDataSetChanged();
                                }
                                // The loaded flag follows whether rows are present, so an empty
                                // tab is fetched again when it is next selected instead of being
                                // restored from cache.
                                if (tag == 1) {
                                    if (list.size() != 0) isLoandLeft = true;
                                    else isLoandLeft = false;
                                } else {
                                    if (list.size() != 0) isLoandRight = true;
                                    else isLoandRight = false;
                                }
                                // page then names the next page to fetch; after page 1 succeeds,
                                // load more asks for page 2.
                                page++;
                                isFirst = false;
                                isLoandMoreOrFresh = false;
                                //判断加载数据显示
                                if (list.size() == 0) {
                                    onPageLoadNull();
                                } else {
                                    onPageLoadSuccess();
                                }
                            } else {
                                // A failed reply shows the retry view on a first load and only
                                // toasts otherwise.
                                if (isFirst) {
                                    onPageLoadError();
                                } else {
                                    Utils.toast(mContext, "网络连接失败，请检查网络设置后重试");
                                }
                            }
                        }
                        // Runs for every reply not dropped above, successful or not. After a
                        // success isFirst is false, so the retry view appears here only when an
                        // empty body or failed reply came on a first load.
                        share_order_lv.stopLoadMore();
                        share_order_lv.stopRefresh();
                        isLoandMoreOrFresh = false;
                        if (isFirst) {
                            onPageLoadError();
                        }
                    }
                }, true);
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 1, which makes the callback clear the tab cache before merging.
        page = 1;
        isLoandMoreOrFresh = true;
        getSendOrderInfo();
    }

    @Override
    public void onLoadMore() {
        // Loads more only while shown rows are fewer than the server total: 20 shown of 45 fetches
        // page 2, 45 of 45 toasts and closes the footer.
        if (list.size() < currentCounts) {
            isLoandMoreOrFresh = true;
            getSendOrderInfo();
        } else {
            Utils.toast(mContext, "暂无更多数据");
            share_order_lv.stopLoadMore();
            share_order_lv.stopRefresh();
        }
    }

    /**
     * listview 的适配器
     *
     */
    class ShareOrderAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        /**
         * Same object as the activity's list, so the adapter sees each refill without being
         * rebuilt.
         */
        private List<TaskOrderItem> list;

        public ShareOrderAdapter(Context context, List<TaskOrderItem> list) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null or empty list gives 0 rows.
            return list != null && list.size() != 0 ? list.size() : 0;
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
            ViewHolder holder = null;
            // Row views are inflated once and their children kept in a ViewHolder tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.shareorder_item, null);
                holder.share_order_consultant = (TextView) convertView.findViewById(R.id.share_order_consultant);
                holder.share_order_time = (TextView) convertView.findViewById(R.id.share_order_time);
                holder.share_order_designer = (TextView) convertView.findViewById(R.id.share_order_designer);
                holder.share_order_designerName = (TextView) convertView.findViewById(R.id.share_order_designerName);
                holder.share_order_state = (TextView) convertView.findViewById(R.id.share_order_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String trueName = list.get(position).AskTrueName;
            String solvivoName = list.get(position).AskSolvivoName;
            String askFuntionName = list.get(position).AskFuntionName;
            // The name shown is the true name when present, otherwise the solvivo name, cut by
            // getSubString with length 8, and prefixed with the function name and "-" when one
            // exists.
            if (!StringUtils.isNullOrEmpty(askFuntionName)) {
                if (!StringUtils.isNullOrEmpty(trueName)) {
                    holder.share_order_consultant.setText(askFuntionName + "-" + StringUtils.getSubString(trueName, 8, true));
                } else {
                    holder.share_order_consultant.setText(askFuntionName + "-" + StringUtils.getSubString(solvivoName, 8, true));
                }
            } else {
                if (!StringUtils.isNullOrEmpty(trueName)) {
                    holder.share_order_consultant.setText(StringUtils.getSubString(trueName, 8, true));
                } else {
                    holder.share_order_consultant.setText(StringUtils.getSubString(solvivoName, 8, true));
                }
            }
            // The time line adds the ask type phrase only when a type name exists.
            String askTypeName = list.get(position).AskTypeName;
            if (!StringUtils.isNullOrEmpty(askTypeName)) {
                holder.share_order_time.setText(list.get(position).AskTime + " 发起" + askTypeName + "申请");
            } else {
                holder.share_order_time.setText(list.get(position).AskTime);
            }

            String AskRemark = list.get(position).AskRemark;
            String TaskTrueName = list.get(position).TaskTrueName;
            String ResponeGroupName = list.get(position).ResponeGroupName;
            String AskTypeName = list.get(position).AskTypeName;

            // Texts depend on the outer tag and DataType read at draw time, so rows follow the
            // selected tab. Waiting rows show the intent and remark; dispatched rows show the
            // business or ask type and the responsible group or assignee, chosen by DataType.
            if (tag == 1) { //待派单
                if (DataType == 0) {
                    holder.share_order_designer.setText("意向" + AskTypeName);
                } else {
                    holder.share_order_designer.setText("意向" + list.get(position).BusinessTypeName);
                }
                if (!StringUtils.isNullOrEmpty(AskRemark)) {
                    holder.share_order_designerName.setText(StringUtils.getSubString(AskRemark, 8, true));
                } else {
                    holder.share_order_designerName.setText("暂无");
                }
                holder.share_order_state.setText("待派单");
            } else {
                if (DataType == 0) {
                    holder.share_order_designer.setText(list.get(position).BusinessTypeName);
                    if (!StringUtils.isNullOrEmpty(ResponeGroupName)) {
                        holder.share_order_designerName.setText(StringUtils.getSubString(ResponeGroupName, 8, true));
                    } else {
                        holder.share_order_designerName.setText("暂无");
                    }
                } else {
                    holder.share_order_designer.setText(AskTypeName);
                    if (!StringUtils.isNullOrEmpty(TaskTrueName)) {
                        holder.share_order_designerName.setText(StringUtils.getSubString(TaskTrueName, 8, true));
                    } else {
                        holder.share_order_designerName.setText("暂无");
                    }
                }
                holder.share_order_state.setText("已派单");
            }
            return convertView;
        }

        class ViewHolder {
            TextView share_order_consultant;
            TextView share_order_designer;
            TextView share_order_designerName;
            TextView share_order_time;
            TextView share_order_state;
        }
    }

    /**
     * 开始加载数据（loading）
     */
    protected void onPageLoadBefore() {
        // Loading state: only the container, with its progress bar, is visible.
        share_order_lv.setVisibility(View.GONE);
        rank_rl_constructionorder.setVisibility(View.GONE);
        rank_ll_orderclick.setVisibility(View.GONE);
        rank_progress.setVisibility(View.VISIBLE);
        rank_rl_orderContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 加载数据成功时显示的界面
     */
    protected void onPageLoadSuccess() {
        // Success state: only the list is visible.
        share_order_lv.setVisibility(View.VISIBLE);
        rank_rl_constructionorder.setVisibility(View.GONE);
        rank_ll_orderclick.setVisibility(View.GONE);
        rank_rl_orderContainer.setVisibility(View.GONE);
        rank_progress.setVisibility(View.GONE);
    }

    /**
     * 加载数据失败时显示的点击重新加载的界面
     */
    protected void onPageLoadError() {
        // Error state: the container shows the retry view in place of the progress bar.
        share_order_lv.setVisibility(View.GONE);
        rank_rl_constructionorder.setVisibility(View.GONE);
        rank_rl_orderContainer.setVisibility(View.VISIBLE);
        rank_ll_orderclick.setVisibility(View.VISIBLE);
        rank_progress.setVisibility(View.GONE);
    }

    /**
     * 加载数据为空时显示的界面
     */
    protected void onPageLoadNull() {
        // Empty state: the message view gets text chosen by tag; callers may overwrite it
        // afterwards, as onCreate does.
        share_order_lv.setVisibility(View.GONE);
        rank_rl_constructionorder.setVisibility(View.VISIBLE);
        rank_rl_orderContainer.setVisibility(View.GONE);
        rank_ll_orderclick.setVisibility(View.GONE);
        rank_progress.setVisibility(View.GONE);
        if (tag == 1)
            rank_tv_constructionorder.setText("您还没有接收到申请哦");
        else rank_tv_constructionorder.setText("您还没有已派订单哦");
    }

}
