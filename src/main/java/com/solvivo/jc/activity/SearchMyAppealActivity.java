/*
 * Shows a keyword-searchable, paged list of complaints fetched with the "ComplaintList" request
 * and lets the user open either the customer or the appeal behind each row. Tapping search copies
 * the typed text into keyWord, resets paging to page 1 and calls loadComplaints. Pull-to-refresh
 * and scrolling to the end also call it. Its success callback replaces or extends complaintList,
 * advances pageIndex while records remain, and clears the loading flag and refresh spinner. The
 * listeners and the callback all share pageIndex, keyWord, loading, recordCount and complaintList,
 * so a load always uses the keyword from the last search rather than the current input.
 */
package com.solvivo.jc.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.ComplaintAdapter;
import com.solvivo.jc.appeal.ui.CheckAppealActivity;
import com.solvivo.jc.entity.ComplaintListBean;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.CameraIntentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class SearchMyAppealActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.rl_search)
    private RelativeLayout searchBar;       // 搜索框

    @ViewInject(id = R.id.rl_left)
    private RelativeLayout backButton;      // 返回按钮

    @ViewInject(id = R.id.btn_clean)
    private Button clearButton;             // 清除按钮

    @ViewInject(id = R.id.tv_search)
    private TextView searchButton;          // 搜索按钮

    @ViewInject(id = R.id.et_search)
    private EditText searchInput;           // 搜索输入框

    @ViewInject(id = R.id.swipe_refresh_widget)
    private SwipeRefreshLayout refreshLayout;   // 刷新布局

    @ViewInject(id = R.id.rv_recyclerview)
    private RecyclerView recyclerView;  // RecyclerView

    @ViewInject(id = R.id.ll_search)
    private LinearLayout searchContainer; // 搜索区域

    @ViewInject(id = R.id.gray)
    private View grayMask;      // 半透明遮罩层

    @ViewInject(id = R.id.iv_search12)
    private ImageView searchIcon;   // 搜索图标

    private static boolean initialized = true;
    /**
     * pageIndex is the next page to request. It is reset to 1 by search and refresh, and raised
     * only in the success callback once a page arrives and records remain.
     */
    private int pageSize = 20, pageIndex = 1;   // 默认每页20个数据，初始页码为1
    /**
     * inputText follows every edit, while keyWord changes only when search is tapped. Refresh and
     * paging therefore reuse the last submitted keyword even if the field was edited since.
     */
    private String inputText, keyWord;  // 输入框内容，搜索关键字
    /**
     * Updated on every scroll event and read when scrolling stops, to tell whether the final
     * adapter item is on screen.
     */
    private int lastVisiblePosition;    // 最后一个可见条目的位置
    private int currentPosition = -1;   // 上个页面传入的位置，-1 表示未传入
    /**
     * Total reported by the last response. It bounds paging and decides whether pageIndex
     * advances.
     */
    protected int recordCount;          // 记录数
    private ComplaintAdapter complaintAdapter;  // 申诉适配器
    private LinearLayoutManager layoutManager;  // 布局管理器

    /**
     * Set before a delayed page load and cleared after a parsed response or on failure, so
     * repeated idle scroll events queue at most one extra load.
     */
    private boolean loading = false;    // 是否在加载数据
    /**
     * The adapter holds this same list, so it is cleared and filled in place and then announced
     * with notifyDataSetChanged.
     */
    private ArrayList<ComplaintListBean.Complaint> complaintList = new ArrayList<>();   // 申诉列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_search_my_appeal);
        closeTitle();
        setLoadPage(searchBar);
        initListeners();
        // Defaults to -1 when the caller passes no "current" extra; onResume then skips loading,
        // and the list stays empty until a search.
        currentPosition = getIntent().getIntExtra("current", -1);

        complaintAdapter = new ComplaintAdapter(mContext, complaintList, 2);
        complaintAdapter.setOnItemClickListener(new ComplaintAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ComplaintListBean.Complaint data) {
                // 用户名
                if (view.getId() == R.id.tv_myappeal_personname) {
                    // 跳转至用户详情页
                    Intent intent = new Intent();
                    // The customer detail page receives only the order ID of the tapped row.
                    intent.setClass(SearchMyAppealActivity.this, EopCustomerDetailsNewActivity.class);
                    // 传入订单ID
                    intent.putExtra("orderId", data.OrderID);
                    startActivity(intent);
                // 申诉内容
                } else if (view.getId() == R.id.ll_container) {
                    // 查看申诉：html 为跳转地址，json 为参数
                    HashMap<String, String> map = new HashMap<String, String>();
                    // The IDs travel twice: inside the JSON map under capitalized keys and as
                    // separate lowercase extras.
                    map.put("OrderId", data.OrderID);
                    map.put("AppealId", data.ComplaintID);

                    Intent uc = new Intent();
                    uc.putExtra("json", StringUtils.toJson(map));
                    uc.putExtra("html", "checkAppeal");
                    uc.putExtra("orderId", data.OrderID);
                    uc.putExtra("appealId", data.ComplaintID);
                    uc.setClass(SearchMyAppealActivity.this, CheckAppealActivity.class);
                    startActivity(uc);
                }
            }
        });
        recyclerView.setAdapter(complaintAdapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 传入了位置时重新加载数据
        if (currentPosition != -1) {
            loadComplaints();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for a repeat count of 0 makes a held back key finish only once; the slide-down
        // exit matches the back button and the mask.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(0, R.anim.slide_down_out);
        }
        return false;
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        backButton.setOnClickListener(this);        // 返回
        searchButton.setOnClickListener(this);      // 搜索
        clearButton.setOnClickListener(this);       // 清除
        grayMask.setOnClickListener(this);          // 关闭界面

        // 搜索输入框
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != "") {
                    clearButton.setVisibility(View.VISIBLE);
                    inputText = s.toString();
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() < 1) {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        searchInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                return false;
            }
        });

        // 下拉刷新监听器
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 so the response replaces the list instead of
                // appending to it.
                pageIndex = 1;
                loadComplaints();
            }
        });

        // 上拉加载更多
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A page load is considered only when scrolling has stopped with the last visible
                // position on the adapter's final item, e.g. position 20 of 21 items.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisiblePosition + 1) == recyclerView.getAdapter().getItemCount()) {
                    // Further gated on the adapter reporting fewer than recordCount + 1 items and
                    // no load already in flight.
                    if (complaintAdapter.getItemCount() < recordCount + 1 && !loading) {
                        loading = true;
                        // 延迟加载操作
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadComplaints();
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_left:
                finish();
                overridePendingTransition(0, R.anim.slide_down_out);
                break;
            case R.id.btn_clean:
                // Clearing only acts when the field has text; inputText is emptied too, so a later
                // search does not reuse the removed text.
                if (!String.valueOf(searchInput.getText()).equals("")) {
                    searchInput.setText("");
                    inputText = "";
                    clearButton.setVisibility(View.GONE);   // 隐藏清除按钮
                }
                break;
            case R.id.tv_search: // 搜索
                // A search needs non-empty typed text. It hides the keyboard, fixes keyWord,
                // restarts at page 1, and removes the gray mask so the results can be seen.
                if (!StringUtils.isEmpty(inputText)) {
                    ToastUtils2.hideSoftKeyboard(this);
                    keyWord = inputText;
                    pageIndex = 1;
                    grayMask.setVisibility(View.GONE);
                    searchContainer.setBackgroundColor(getResources().getColor(R.color.window_bg));
                    loadComplaints();
                } else {
                    ToastUtils2.showToast(mContext, "请输入搜索关键字");
                }
                break;
            case R.id.gray: // 点击灰色区域
                finish();
                overridePendingTransition(0, R.anim.slide_down_out);
                break;
        }
    }

    /**
     * 按关键字分页加载申诉列表
     */
    private void loadComplaints() {
        // Builds the request from the shared paging state; ComplaintState is always "0", and
        // KeyWord is null if no search has been made yet, as on the onResume path.
        final HashMap<String, String> map = new HashMap<>();
        map.put("ComplaintState", "0");
        map.put("PageIndex", "" + pageIndex);
        map.put("PageSize", "" + pageSize);
        map.put("KeyWord", keyWord);
        // Posted through paramFactory as API version "v4.4"; the callbacks below run when it
        // starts, succeeds or fails.
        mHttpApi.post(paramFactory("v4.4", true, "ComplaintList", map, true), new AjaxCallBack() {

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                String result = (String) object;

                try {
                    if (result != null) {
                        ComplaintListBean cls = JsonParser.parse(result, ComplaintListBean.class);
                        if (cls != null) {
                            recordCount = cls.RecordCount;
                            List<ComplaintListBean.Complaint> list = cls.ComplaintList;
                            // A count of zero or less empties the list whatever page was
                            // requested.
                            if (recordCount <= 0) {
                                complaintList.clear();
                                complaintAdapter.setFooterState(4);
                            } else {
                                // Page 1 replaces the list; any later page is appended to it.
                                if (pageIndex == 1) {
                                    complaintList.clear();
                                }
                                complaintList.addAll(list);
                                // Example with recordCount 45 and pageSize 20: page 1 brings 20
                                // items, so pageIndex becomes 2. Page 2 brings 40 < 45, so
                                // pageIndex becomes 3. Page 3 brings 45 == 45, which shows the end
                                // toast and footer state 3.
                                if (pageIndex != 1) {
                                    if (complaintList.size() < recordCount) {
                                        // 还有未加载的数据
                                        pageIndex += 1;
                                    } else if (complaintList.size() == recordCount) {
                                        // 已经拥有了所有的数据量
                                        ToastUtils2.showToast(SearchMyAppealActivity.this, "暂无更多数据了");
                                        complaintAdapter.setFooterState(3);   // 显示暂无更多数据
                                    }
                                } else {
                                    // The first page sets footer state 0 and moves to page 2 only
                                    // when more records exist than were returned.
                                    complaintAdapter.setFooterState(0);
                                    if (complaintList.size() < recordCount) {
                                        pageIndex += 1;
                                    }
                                }
                            }
                            // Redrawing, stopping the spinner and clearing the loading flag happen
                            // only when the response parsed to a non-null bean.
                            complaintAdapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                            loading = false;
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                super.onFailure(error, errorNo, strMsg);
                // The network-failure toast is shown only when no connection is reported. The
                // loading flag and the refresh spinner are released in every case.
                if (!ToastUtils2.isNetworkAvailable(mContext)) {
                    ToastUtils2.showToast(mContext, "网络连接失败，请检查网络重试");
                }
                loading = false;
                refreshLayout.setRefreshing(false);
            }

            public void onStart() {
                super.onStart();
                // Footer state 1 is set when a request for any page after the first begins; page 1
                // requests leave the footer unchanged.
                if (pageIndex != 1) {
                    complaintAdapter.setFooterState(1);
                }
            }
        }, true);
    }

}
