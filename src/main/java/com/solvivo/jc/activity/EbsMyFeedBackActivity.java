/*
 * Shows the user's submitted feedback as a paged list filtered by one of four status tabs, each
 * row carrying its replies and a grid of attached pictures. onCreate wires the tabs and the
 * RecyclerView, then loadFeedBacks fetches the first page; tab clicks, pull-to-refresh,
 * scroll-to-end and the retry button all go through that same request. The request callbacks and
 * the UI handlers share pageIndex (the next page to ask for), pageCount from the server,
 * feedbackStatus, isFirstLoad and the static canRequest flag. Rows are built by FeedBackAdapter,
 * which creates a fresh ReplyAdapter and PicAdapter on every bind, and tapping a picture opens
 * ImagePagerActivity on that row's URLs.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.BaseListAdapter2;
import com.solvivo.jc.adapter.LoadMoreScrollListener;
import com.solvivo.jc.entity.FeedBack;
import com.solvivo.jc.entity.FeedBack.MyFeedBackList.ReplyList;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.photopicker.ui.ImagePagerActivity;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.pelmetro.homecloud.view.ListViewInScrollView;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.recycleView.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * @description 我的反馈
 */
public class EbsMyFeedBackActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreScrollListener.OnLoadMoreListener {

    @ViewInject(id = R.id.load_view)
    private View loadView;
    @ViewInject(id = R.id.btn_all)
    private Button btnAll;
    @ViewInject(id = R.id.btn_wait)
    private Button btnWait;
    @ViewInject(id = R.id.btn_dealing)
    private Button btnDealing;
    @ViewInject(id = R.id.btn_dealed)
    private Button btnDealed;
    @ViewInject(id = R.id.tag_all)
    private View tagAll;
    @ViewInject(id = R.id.tag_wait)
    private View tagWait;
    @ViewInject(id = R.id.tag_dealing)
    private View tagDealing;
    @ViewInject(id = R.id.tag_dealed)
    private View tagDealed;
    @ViewInject(id = R.id.swipe_refresh_layout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(id = R.id.rv_list)
    private RecyclerView rvList;

    /**
     * Underline views in tab order all, awaiting reply, processing, finished, matching tabButtons
     * index by index; resetTabs paints all of them white before one is highlighted.
     */
    private List<View> tagViews;
    private List<Button> tabButtons;
    private FeedBackAdapter feedBackAdapter;
    private PicAdapter picAdapter;
    private ReplyAdapter replyAdapter;
    /**
     * Most recently parsed response, replaced by every non-empty reply that handleResponse
     * accepts.
     */
    private FeedBack feedBack;
    /**
     * Total pages reported by the server; onLoadMore reports everything loaded once pageIndex
     * exceeds it.
     */
    private int pageCount;
    private LinearLayoutManager layoutManager;
    /**
     * Static, so the value is shared by every instance of this activity; loadFeedBacks clears it,
     * the success and failure handling set it back, and onRefresh only starts a request while it
     * is true.
     */
    public static boolean canRequest = true;
    /**
     * While true, a request shows the full-page loading view and a failure shows the retry page;
     * after a non-empty response it is false and later failures only toast. resetTabs sets it back
     * to true.
     */
    private boolean isFirstLoad = true;
    /**
     * Status code sent as feedbackstatus: 0 all, 1 awaiting reply, 2 processing, 3 finished, as
     * set in click.
     */
    private int feedbackStatus = 0;
    /**
     * One-based index of the next page to request; incremented after each page is accepted, so
     * after pages 1 and 2 have loaded it holds 3.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * The same list instance is handed to FeedBackAdapter, so clearing or appending here is what
     * the adapter shows after notifyDataSetChanged.
     */
    private List<FeedBack.MyFeedBackList> feedBackList = new ArrayList<>();
    /**
     * Reassigned to a row's replies and images on each bind in FeedBackAdapter, so these hold only
     * the most recently bound row's lists.
     */
    private List<ReplyList> replyList = new ArrayList<>();
    List<FeedBack.MyFeedBackList.ImagesList> imagesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_my_feedback);
        setLeft1("返回");
        setTitle("我的反馈");
        setLoadPage(loadView);
        // Tabs are collected before any click can reset them, and the adapter exists before
        // loadFeedBacks notifies it, which is why these three calls run in this order.
        initTabs();
        initRecycler();
        loadFeedBacks();
    }

    private void initRecycler() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        rvList = (RecyclerView) findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this);
        feedBackAdapter = new FeedBackAdapter(this, feedBackList);
        rvList.setAdapter(feedBackAdapter);
        rvList.setLayoutManager(layoutManager);
        rvList.setItemAnimator(new DefaultItemAnimator());
        rvList.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL, getResources().getColor(R.color.divider_gray), mContext));
        // The listener is given the layout manager and adapter and reports back through
        // onLoadMore, registered just below.
        LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener(layoutManager, feedBackAdapter);
        rvList.addOnScrollListener(loadMoreListener);
        loadMoreListener.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue123);
    }

    /**
     * Collects the injected tab views into index-aligned lists so resetTabs can restyle them in a
     * loop; no listeners are set here.
     */
    public void initTabs() {
        //标题下是蓝色的，其他是白色
        tagViews = new ArrayList<>();
        tagViews.add(tagAll);
        tagViews.add(tagWait);
        tagViews.add(tagDealing);
        tagViews.add(tagDealed);
        tabButtons = new ArrayList<>();
        tabButtons.add(btnAll);
        tabButtons.add(btnWait);
        tabButtons.add(btnDealing);
        tabButtons.add(btnDealed);
    }

    /**
     * 问题反馈的存放状态
     * 0全部  1待回复  2处理中   3处理结束
     *
     * @param view
     */
    public void click(View view) {
        // Each case runs the same steps: resetTabs clears the list and sets pageIndex to 1, the
        // chosen tab's underline and text turn blue, the status code is stored, and page 1 is
        // requested. Clicking the tab that is already selected reloads it from scratch.
        switch (view.getId()) {
            case R.id.btn_all:
                resetTabs();
                tagAll.setBackgroundColor(getResources().getColor(R.color.blue123));
                btnAll.setTextColor(getResources().getColor(R.color.blue123));
                feedbackStatus = 0;
                loadFeedBacks();
                break;
            case R.id.btn_wait:
                resetTabs();
                tagWait.setBackgroundColor(getResources().getColor(R.color.blue123));
                btnWait.setTextColor(getResources().getColor(R.color.blue123));
                feedbackStatus = 1;
                loadFeedBacks();
                break;
            case R.id.btn_dealing:
                resetTabs();
                tagDealing.setBackgroundColor(getResources().getColor(R.color.blue123));
                btnDealing.setTextColor(getResources().getColor(R.color.blue123));
                feedbackStatus = 2;
                loadFeedBacks();
                break;
            case R.id.btn_dealed:
                resetTabs();
                tagDealed.setBackgroundColor(getResources().getColor(R.color.blue123));
                btnDealed.setTextColor(getResources().getColor(R.color.blue123));
                feedbackStatus = 3;
                loadFeedBacks();
                break;
            default:
                break;
        }
    }

    //重置页面
    private void resetTabs() {
        // Clearing and notifying first empties the screen at once, so rows from the previous tab
        // are not shown while the new tab loads; isFirstLoad is restored so the next request uses
        // the full-page loading and retry views.
        feedBackList.clear();
        pageIndex = 1;
        feedBackAdapter.notifyDataSetChanged();
        isFirstLoad = true;
        for (int i = 0; i < tagViews.size(); i++) {
            tagViews.get(i).setBackgroundColor(Color.WHITE);
        }
        for (int i = 0; i < tabButtons.size(); i++) {
            tabButtons.get(i).setTextColor(Color.parseColor("#333333"));
        }
    }

    //获取反馈列表
    public void loadFeedBacks() {
        // Cleared here and set back once the request finishes, so onRefresh skips further requests
        // while this one is pending.
        canRequest = false;
        // Captures the tab this request was made for; handleResponse compares it with the current
        // feedbackStatus, so a status-1 reply arriving after the user has clicked status 3 is
        // dropped.
        final int requestStatus = feedbackStatus;
        HashMap<String, String> params = new HashMap<>();
        // Values are sent as decimal strings, and pageindex is the one-based pageIndex, so a
        // refresh always asks for page 1.
        params.put("feedbackstatus", "" + feedbackStatus);
        params.put("pageindex", "" + pageIndex);
        params.put("pagesize", "" + pageSize);
        mHttpApi.request(paramFactory("v3.9", true, "FeedbacksList", params, true), new AjaxCallBack() {

            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Only the first load covers the screen with the loading view; later requests keep
                // the current list visible.
                if (isFirstLoad) {
                    loadStart();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Stops the pull-to-refresh spinner however the request was started; showLoadError
                // then restores canRequest.
                swipeRefreshLayout.setRefreshing(false);
                showLoadError();
            }

            public void handleResponse(String response) {
                super.onSuccess(response);
                // Reply for a tab that is no longer selected: nothing on screen or in state is
                // updated.
                if (requestStatus != feedbackStatus) {
                    return;
                }
                loadSuccess();
                swipeRefreshLayout.setRefreshing(false);
                // Footer state 4 is set for every accepted reply before parsing; showLoadError and
                // onLoadMore switch it to 5 or 6.
                feedBackAdapter.setFooterState(4);
                // An empty body stops here, after the loading view and spinner have been cleared,
                // without being parsed.
                if (!StringUtils.isNullOrEmpty(response)) {
                    LogUtils.debug("cj", "我的反馈的数据：string--t" + response);
                    isFirstLoad = false;
                    feedBack = JsonParser.parse(response, FeedBack.class);
                    if (feedBack != null) {
                        LogUtils.debug("cj", feedBack.issuccess + "");
                        if (feedBack.issuccess == 1) {
                            pageCount = feedBack.pagecount;
                            LogUtils.debug("cj", "pagecount---" + feedBack.pagecount);
                            // Zero pages means this status has no feedback: the empty page is
                            // shown and pageIndex is left unchanged.
                            if (pageCount == 0) {
                                loadDataEmpty("暂无问题反馈", 0);
                                canRequest = true;
                            } else {
                                // Page 1 replaces the list (refresh, tab switch or retry) and
                                // later pages append; with pageCount 3, pages 1, 2 and 3 are added
                                // in turn and pageIndex ends at 4.
                                if (pageIndex == 1) {
                                    feedBackList.clear();
                                }
                                if (feedBack.myFeedBackList != null && feedBack.myFeedBackList.size() > 0) {
                                    LogUtils.debug("cj", "反馈列表---》" + feedBack.myFeedBackList.size());
                                    feedBackList.addAll(feedBack.myFeedBackList);
                                }
                                feedBackAdapter.notifyDataSetChanged();
                                // Advances even when the page carried no entries, so an empty page
                                // still moves toward pageCount.
                                pageIndex++;
                                canRequest = true;
                            }
                        } else if (feedBack.issuccess == 0) {
                            showLoadError();
                            ToastUtils2.showToast(mContext, feedBack.errormessage);
                        }
                    } else {
                        showLoadError();
                    }
                }
            }
        }, true);
    }

    //加载失败
    private void showLoadError() {
        // Restored on every failure so the next refresh can start a request.
        canRequest = true;
        if (isFirstLoad) {
            // The retry button reissues the same request, because feedbackStatus and pageIndex are
            // unchanged.
            loadFailure(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadFeedBacks();
                }
            });
        } else {
            // Only a failed later page marks the footer; a failed page 1 after the first load just
            // shows the toast.
            if (pageIndex != 1) {
                feedBackAdapter.setFooterState(5);
            }
            ToastUtils2.showToast(mContext, "网络连接异常！");
        }
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // With no network the spinner is stopped at once, since no request will end it; while a
        // request is pending a refresh does nothing.
        if (ToastUtils2.isNetworkAvailable(mContext)) {
            if (canRequest) {
                // Page 1 makes handleResponse clear the list before adding the fresh rows;
                // isFirstLoad is untouched, so the current rows stay visible during the refresh.
                pageIndex = 1;
                loadFeedBacks();
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
            ToastUtils2.showToast(mContext, "网络连接异常！");
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // pageIndex is the next page to fetch, so exceeding pageCount means every page is loaded;
        // with pageCount 2 and both pages in, pageIndex is 3 and the footer goes to state 6.
        if (pageIndex > pageCount) {
            ToastUtils2.showToastWithDuration(mContext, "已加载完", 0);
            feedBackAdapter.setFooterState(6);
        } else if (ToastUtils2.isNetworkAvailable(mContext)) {
            if (pageIndex <= pageCount) {
                loadFeedBacks();
            }
        } else {
            feedBackAdapter.setFooterState(5);
            ToastUtils2.showToast(mContext, "网络连接异常！");
        }
    }

    /**
     * Binds each feedback entry to a card whose reply list and picture grid get their own
     * adapters; setFooterState and the item hooks come from BaseListAdapter2.
     */
    private class FeedBackAdapter extends BaseListAdapter2<FeedBack.MyFeedBackList> {

        private List<FeedBack.MyFeedBackList> feedBacks = new ArrayList<>();
        private Context context;

        public FeedBackAdapter(Context context, List<FeedBack.MyFeedBackList> list) {
            super(context, list);
            this.context = context;
            // Keeps the activity's own feedBackList reference, so the activity's changes appear
            // here after notifyDataSetChanged.
            feedBacks = list;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_feedback_item, parent, false);
            return new FeedBackHolder(view);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FeedBackHolder) {
                ((FeedBackHolder) holder).statusView.setText(feedBacks.get(position).feedbackstatusname);
                ((FeedBackHolder) holder).questionView.setText(feedBacks.get(position).questiontypename);
                ((FeedBackHolder) holder).timeView.setText(feedBacks.get(position).createtime);
                ((FeedBackHolder) holder).descView.setText(feedBacks.get(position).content);
                // A new ReplyAdapter is made on every bind because a recycled holder may have
                // shown another entry; the activity's replyList and replyAdapter fields end up
                // pointing at the latest bound row.
                replyList = feedBacks.get(position).replyList;
                LogUtils.log("cj", "回复的条数：" + replyList.size());
                replyAdapter = new ReplyAdapter(context, replyList);
                ((FeedBackHolder) holder).replyListView.setAdapter(replyAdapter);
                imagesList = feedBacks.get(position).imagesList;
                LogUtils.log("cj", "图片数量" + imagesList.size());
                // Image entries are reduced to their URL strings, the form PicAdapter and the
                // picture pager take; a row without images gives an empty grid.
                ArrayList<String> picsList;
                picsList = new ArrayList<>();
                for (int i = 0; i < imagesList.size(); i++) {
                    picsList.add(imagesList.get(i).imageurl);
                }
                picAdapter = new PicAdapter(context, picsList);
                ((FeedBackHolder) holder).imageGridView.setAdapter(picAdapter);
            }
        }

        /**
         * Looks up the card's views once per created holder, so each bind only sets content.
         */
        public class FeedBackHolder extends RecyclerView.ViewHolder {
            TextView statusView;
            TextView questionView;
            TextView timeView;
            TextView descView;
            ListViewInScrollView replyListView;
            MyGridView imageGridView;

            public FeedBackHolder(View itemView) {
                super(itemView);
                statusView = (TextView) itemView.findViewById(R.id.tv_states);
                questionView = (TextView) itemView.findViewById(R.id.tv_question);
                timeView = (TextView) itemView.findViewById(R.id.tv_times);
                descView = (TextView) itemView.findViewById(R.id.tv_feedback_desc);
                replyListView = (ListViewInScrollView) itemView.findViewById(R.id.lv_reply);
                imageGridView = (MyGridView) itemView.findViewById(R.id.feedback_gv);
            }
        }
    }

    /**
     * Grid adapter for one feedback's picture URLs; each cell is a square sized from the screen
     * width and opens the full-screen pager when tapped.
     */
    public class PicAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<String> picList = null;

        public PicAdapter(Context context, ArrayList<String> picList) {
            this.context = context;
            this.picList = picList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Same as picList.size(), since a size is never negative.
            return picList.size() > 0 ? picList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed; getView reads picList directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ImageHolder holder = null;
            if (convertView == null) {
                holder = new ImageHolder();
                convertView = inflater.inflate(R.layout.img_item, null);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.gv_img);
                // Cells are square with side (screenWidth - 40dp) / 3, three across; on a 1080 px
                // screen where 40dp is 120 px, (1080 - 120) / 3 = 320 px. Integer division drops
                // any remainder.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (mApp.screenWidth - ToastUtils2.dpToPx(mContext, 40.0F)) / 3,
                        (mApp.screenWidth - ToastUtils2.dpToPx(mContext, 40.0F)) / 3);
                holder.imageView.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
                // Applied to recycled views too, so every cell gets the same size.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (mApp.screenWidth - ToastUtils2.dpToPx(mContext, 40.0F)) / 3,
                        (mApp.screenWidth - ToastUtils2.dpToPx(mContext, 40.0F)) / 3);
                holder.imageView.setLayoutParams(params);
            }

            String picUrl = picList.get(position);
            // Empty URLs get no image and no click handler; a recycled view has its old image and
            // listener cleared.
            if (!StringUtils.isNullOrEmpty(picUrl)) {
                ImageLoader2.getInstance().displayImage(mContext, picUrl,
                        holder.imageView);

                holder.imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(EbsMyFeedBackActivity.this,
                                ImagePagerActivity.class);
                        // The pager receives the tapped index and this row's full URL list
                        // together.
                        intent.putExtra("position", position);
                        LogUtils.log("cj", "图片数量-picList" + picList.size());
                        intent.putStringArrayListExtra("url",
                                picList);
                        startActivity(intent);
                    }
                });
            } else {
                holder.imageView.setImageDrawable(null);
                holder.imageView.setOnClickListener(null);
            }
            return convertView;
        }

        public class ImageHolder {
            ImageView imageView;
            Button imageCache;
        }
    }

    /**
     * Lists one feedback's replies, each as a name line and a content line.
     */
    class ReplyAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<ReplyList> replyList;

        public ReplyAdapter(Context context, List<ReplyList> replyList) {
            this.context = context;
            this.replyList = replyList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return replyList.size() > 0 ? replyList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return replyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ReplyHolder holder = null;
            if (convertView == null) {
                holder = new ReplyHolder();
                convertView = inflater.inflate(R.layout.activity_feedback_listitem, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (ReplyHolder) convertView.getTag();
            }
            if (replyList.size() > 0) {
                // The name line joins the reply's OperationFunctionName and operationtruename,
                // each followed by a space.
                holder.nameView.setText(replyList.get(position).OperationFunctionName + " " + replyList.get(position).operationtruename + " ");
                holder.contentView.setText(replyList.get(position).content);
            }
            return convertView;
        }

        class ReplyHolder {
            TextView nameView;
            TextView contentView;
        }
    }
}
