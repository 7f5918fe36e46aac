/*
 * Shows a paged customer list with dropdown filters and a search bar, with its layout and request
 * fields chosen by the app's package name. onViewCreated builds one ListView per filter tab, fills
 * their name and id lists from local lookup tables, and hands the tabs and an inflated content
 * view to the DropDownMenu. Filter clicks, search submits, pull-to-refresh, load-more, onResume
 * and onHiddenChanged each set pageIndex, resetPage and the filter fields, then call
 * requestOrderList. That method posts those fields to the OrderList API. Its callback replaces or
 * extends the shared orders list behind CustomersAdapter, advances pageIndex and switches between
 * the loading, reload, tip and list views.
 */
package com.solvivo.jc.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.activity.AttentionActivity;
import com.solvivo.jc.activity.MainActivity;
import com.solvivo.jc.adapter.CustomersAdapter;
import com.solvivo.jc.adapter.FilterListAdapter;
import com.solvivo.jc.client.ui.NoQRcodeAddClientActivity;
import com.solvivo.jc.db.CustomerCityList;
import com.solvivo.jc.db.ItemInfo;
import com.solvivo.jc.entity.CallAndMsgInfo;
import com.solvivo.jc.entity.CustomersListBean;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.manager.ToolsDatabaseManager;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.SharedPrefUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.RequestBuilder;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.widget.DropDownMenu;
import com.solvivo.jc.widget.recycleView.JRecyclerView;
import com.solvivo.jc.widget.recycleView.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Serves as its own click, pull-to-refresh and load-more listener. Every view field is assigned in
 * onViewCreated, so these callbacks and the lifecycle methods below rely on the view having been
 * created first.
 */
public class CustomerlistFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OnLoadMoreListener {
    private TextView countText;
    private RelativeLayout loadLayout;
    private LinearLayout tipLayout, reloadLayout;
    private ImageView tipIcon;
    private TextView tipText;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private JRecyclerView recyclerView;
    private CustomersAdapter orderAdapter;
    private View contentView;
    private ImageView attentionButton;// 订阅
    private UserInfo userInfo;
    private AfinalHttpApi httpApi;
    private CallAndMsgInfo callMsgInfo;
    private UserInfo agentUserInfo;
    private String phone;
    private CustomersListBean listBean;
    private EditText searchEdit;// 筛选
    private ImageView addButton;// 添加
    private ImageView backButton;
    private Button cleanButton;
    private TextView searchButton;
    private ImageView errorImage;
    /**
     * Optional host callback; onClick checks it for null before calling onSearchStart when the
     * search field is tapped.
     */
    private ViewShowListener viewShowListener;
    private AuthDBManager authDbManager;

    public void setViewShowListener(ViewShowListener viewShowListener) {
        this.viewShowListener = viewShowListener;
    }

    //客户类型的两个字段
    private List<ItemInfo> customerTypes;
    /**
     * Type lookup table used by the .jc build, while customerTypes serves the .home build; each
     * ItemInfo supplies the name shown and the id sent.
     */
    private List<ItemInfo> jcCustomerTypes;
    //订单类型
    private List<ItemInfo> orderTypes;
    private List<ItemInfo> followStates;
    private List<CustomerCityList> cityList;
    private FilterListAdapter userTypeAdapter;
    private FilterListAdapter orderTypeAdapter;
    private FilterListAdapter followStatusAdapter;
    private FilterListAdapter cityAdapter;
    private List<View> tabViews;
    private DropDownMenu dropDownMenu;
    /**
     * Each names/ids pair is filled in the same loop from the same rows, so index i in both lists
     * refers to one item. The adapters hold these very list objects, so loadFilterData clears and
     * refills them rather than replacing them.
     */
    private ArrayList<String> customerTypeNames = new ArrayList<String>();
    private ArrayList<String> customerTypeIds = new ArrayList<String>();
    private ArrayList<String> jcCustomerTypeNames = new ArrayList<String>();
    private ArrayList<String> jcCustomerTypeIds = new ArrayList<String>();
    private ArrayList<String> followStateNames = new ArrayList<String>();
    private ArrayList<String> followStateIds = new ArrayList<String>();
    private ArrayList<String> orderTypeNames = new ArrayList<String>();
    private ArrayList<String> orderTypeIds = new ArrayList<String>();
    private ArrayList<String> cityNames = new ArrayList<String>();
    private ArrayList<String> cityIds = new ArrayList<String>();
    //筛选项标题，填充筛选头部栏
    private String[] tabTitles = {"类型", "状态", "跟进", "城市"};
    /**
     * The same list object is handed to CustomersAdapter, so it is cleared and appended in place
     * and never reassigned; notifyDataSetChanged then redraws from it.
     */
    private List<CustomersListBean.Orderlist> orders = new ArrayList<CustomersListBean.Orderlist>();

    /**
     * When true, the next request's onStart shows the full-screen loading view and clears the
     * flag; refresh and load-more set it false so the current list stays on screen.
     */
    private boolean resetPage = true;
    private int pageSize = 20;
    /**
     * One-based page to request next. It is incremented only after a successful non-empty page, so
     * after page 1 loads 20 rows it becomes 2 and load-more asks for Page=2.
     */
    private int pageIndex = 1;
    /**
     * Server-reported total; onLoadMore compares it with orders.size() to decide whether another
     * page exists.
     */
    private int totalCount;
    /**
     * Sent as UserType by the .home build; jcUserTypeId plays the same part for the .jc build.
     * Both start at "-1" until a type row is picked.
     */
    private String userTypeId = "-1";
    private String jcUserTypeId = "-1";
    private String signFilterId = "0";
    private String stateId = "0";
    /**
     * Sent as CityName: "0" for the all-cities row, otherwise the picked city's name rather than
     * its id.
     */
    private String cityId = "0";
    private String searchText = "";
    /**
     * searchText follows every keystroke, but only this copy is sent, and it is updated only when
     * the search button is tapped. Typing alone therefore never changes what refresh or paging
     * request.
     */
    private String submittedKeyword = "";
    /**
     * Turned on when a response's AuthList grants adding customers; no shown code sets it back to
     * false.
     */
    private boolean hasAddAuth = false;
    private String defaultTypeId = "";
    /**
     * Taken from the fragment arguments. While non-empty, onResume forces the type filter to the
     * default type instead of doing a normal reload; picking a type in the .home build clears it.
     */
    private String tianxiaYunArg = "";//天下云参数
    /**
     * Read from shared preferences in onResume. Both onCreateView and onResume write 0, so a 1
     * written elsewhere suppresses only the next onResume's reload.
     */
    private int loginFlag = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires the fragment to be created with an arguments Bundle; getArguments returns null
        // otherwise and this call would throw.
        tianxiaYunArg = bundle.getString("tianxiaYun");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the reload-suppression flag whenever the view is rebuilt, so the first onResume
        // after that reloads normally.
        SharedPrefUtils.put(getActivity(), "customer_list_flag", 0);
        View view = inflater.inflate(R.layout.fragment_customerlist, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        //经纪版筛选栏相应连接
        if ("com.solvivo.jc".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
            // The .jc build shows only the type and city tabs. This array must have as many
            // entries as the tab views built in initViews, two here and four for .home, because
            // setDropDownMenu pairs them by position.
            tabTitles = new String[]{"类型", "城市"};
        } else if ("com.solvivo.home".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
            tabTitles = new String[]{"类型", "状态", "跟进", "城市"};
        }
        httpApi = AfinalHttpApi.getInstance();
        agentUserInfo = AgentApp.getInstance().getUserInfo2();
        // Must be found before initViews, which ends by calling setDropDownMenu on it.
        dropDownMenu = (DropDownMenu) view.findViewById(R.id.dropDownMenu);
        initViews(view);
        // Runs after initViews, so the adapters already hold the name lists that are filled here.
        loadFilterData();
        authDbManager = new AuthDBManager(getActivity().getApplicationContext());
        userInfo = AgentApp.getInstance().getUserInfo2();
        // Runs last because it wires views found in initViews as well as the overlay on
        // MainActivity.
        bindSearchListeners();
    }

    /**
     * 绑定搜索相关事件
     */
    private void bindSearchListeners() {
        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        // Keeps searchText in step with the field and shows the clear button while there is text.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != "") {
                    cleanButton.setVisibility(View.VISIBLE);
                    searchText = s.toString();
                } else {
                    cleanButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the clear button once the field is empty, for example after the last
                // character is deleted.
                if (s.length() < 1) {
                    cleanButton.setVisibility(View.GONE);
                }
            }
        });
        // Returning false lets the EditText's default long-press handling still run.
        searchEdit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                return false;
            }
        });
        // The overlay is a static view on MainActivity; tapping it leaves search mode the same way
        // the back button does.
        MainActivity.frameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSearch();
            }
        });
    }

    /**
     * 恢复搜索栏到原状态
     */
    public void resetSearch() {
        // Restores the idle search bar: add button shown, search, clear and back buttons hidden,
        // overlay hidden and keyboard closed. The typed text and submittedKeyword are kept.
        addButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        cleanButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        MainActivity.frameView.setVisibility(View.GONE);
        MainActivity.overlayState = -1;
        ToastUtils2.hideSoftInput(getActivity(), searchEdit);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Logs the tap and opens the add-client screen; the list is reloaded by onResume when
            // the user returns, unless the adapter's skipReload is set.
            case R.id.iv_add:// 添加
                EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "客户列表", "点击", "添加");
                Intent intent = new Intent(getActivity(), NoQRcodeAddClientActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_back:
                resetSearch();
                break;
            case R.id.tv_search:
                // Starts a fresh first-page search: the spinner is re-armed, pageIndex goes back
                // to 1 and the typed text becomes the keyword before the request reads these
                // fields.
                CameraIntentUtils.beforeSearch(getActivity());
                resetPage = true;
                pageIndex = 1;
                submittedKeyword = searchText;
                resetSearch();
                requestOrderList();
                break;
            case R.id.btn_clean:
                // Clears the field and searchText only when there is something to clear;
                // submittedKeyword is untouched, so the list keeps its current filter until the
                // next search.
                if (!String.valueOf(searchEdit.getText()).equals("")) {
                    searchEdit.setText("");
                    searchText = "";
                    cleanButton.setVisibility(View.GONE);
                }
                break;
            case R.id.ed_search:
                EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "客户列表", "点击", "搜索");
                // Makes the field focusable and focused so that the keyboard shown below attaches
                // to it.
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                searchEdit.requestFocusFromTouch();
                if (viewShowListener != null) {
                    viewShowListener.onSearchStart();
                }
                addButton.setVisibility(View.GONE);
                // The clear button is shown here only when at least two characters are already
                // typed, so "ab" shows it and "a" does not.
                if (searchText.length() > 1) {
                    cleanButton.setVisibility(View.VISIBLE);
                }
                searchButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                ToastUtils2.showSoftInput(getActivity(), searchEdit);
                break;
        }
    }

    /**
     * Builds the area shown beneath the filter tabs: count label, refresh layout, list and the
     * overlay holding the loading, tip and reload views. It is inflated without a parent, so its
     * layout params are set explicitly.
     */
    private void initContentView() {
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contentview, null);//内容布局
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        countText = (TextView) contentView.findViewById(R.id.tv_count);//头部显示总数
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swiperefreshlayout);
        recyclerView = (JRecyclerView) contentView.findViewById(R.id.recyclerview);
        attentionButton = (ImageView) contentView.findViewById(R.id.iv_btn);
        loadLayout = (RelativeLayout) contentView.findViewById(R.id.rl_load);
        tipLayout = (LinearLayout) contentView.findViewById(R.id.ll_tip);
        reloadLayout = (LinearLayout) contentView.findViewById(R.id.ll_clickreload);
        errorImage = (ImageView) contentView.findViewById(R.id.customerslist_loading_error_img);
        if ("com.solvivo.jc".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
            errorImage.setBackgroundResource(R.drawable.loading_error_jcb);
        } else if ("com.solvivo.home".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
            errorImage.setBackgroundResource(R.drawable.loading_error);
        }
        tipIcon = (ImageView) contentView.findViewById(R.id.iv_tip);
        tipText = (TextView) contentView.findViewById(R.id.tv_tip);
        progressBar = (ProgressBar) contentView.findViewById(R.id.pb);
        // Must follow the findViewById calls above, because it configures refreshLayout and
        // recyclerView.
        initRecyclerView();
        // Re-arms the full-screen spinner and retries at the current pageIndex, which a failed
        // first-page load leaves at 1.
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPage = true;
                requestOrderList();
            }
        });
        attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "客户列表", "点击", "我的关注");
                Intent attentionIntent = new Intent(getActivity(), AttentionActivity.class);
                // Passes the phone field to the attention screen under the key "sphone".
                attentionIntent.putExtra("sphone", phone);
                startActivity(attentionIntent);
            }
        });

        // Fades the total-count label in when a drag starts and out when scrolling stops. The
        // settling state matches neither case and leaves it as it is.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isScrolling = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //显示/隐藏顶部显示总数布局
                AlphaAnimation fade = new AlphaAnimation(0, 1);
                fade.setDuration(500);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING://滚动中
                        //显示
                        countText.setVisibility(View.VISIBLE);
                        countText.startAnimation(fade);
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE://停止滚动
                        //隐藏
                        fade = new AlphaAnimation(1, 0);
                        fade.setDuration(500);
                        countText.startAnimation(fade);
                        countText.setVisibility(View.INVISIBLE);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    /**
     * The adapter receives the shared orders list; this fragment handles load-more and
     * pull-to-refresh for it.
     */
    private void initRecyclerView() {
        orderAdapter = new CustomersAdapter(getActivity(), orders, phone);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(orderAdapter);
        recyclerView.setLoadMore(true);
        recyclerView.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
    }

    /**
     * Finds the search-bar views, builds one ListView per filter with its adapter, attaches the
     * click handlers, then builds the content view and installs everything in the DropDownMenu.
     */
    private void initViews(View view) {
        addButton = (ImageView) view.findViewById(R.id.iv_add);
        searchEdit = (EditText) view.findViewById(R.id.ed_search);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        cleanButton = (Button) view.findViewById(R.id.btn_clean);
        searchButton = (TextView) view.findViewById(R.id.tv_search);
        /*------------初始化类型筛选条目-----------*/
        final ListView userTypeView = new ListView(getActivity());
        userTypeView.setDividerHeight(0);
        // The type tab lists the .jc table's names in the .jc build and the general table's names
        // in the .home build.
        if ("com.solvivo.jc".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
            userTypeAdapter = new FilterListAdapter(getActivity(), jcCustomerTypeNames);
            userTypeView.setAdapter(userTypeAdapter);
        } else if ("com.solvivo.home".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
            userTypeAdapter = new FilterListAdapter(getActivity(), customerTypeNames);
            userTypeView.setAdapter(userTypeAdapter);
        }
        /*------------初始化状态筛选条目-----------*/
        final ListView orderTypeView = new ListView(getActivity());
        orderTypeView.setDividerHeight(0);
        orderTypeAdapter = new FilterListAdapter(getActivity(), orderTypeNames);
        orderTypeView.setAdapter(orderTypeAdapter);
        /*------------初始化跟进筛选条目-----------*/
        final ListView followStatusView = new ListView(getActivity());
        followStatusView.setDividerHeight(0);
        followStatusAdapter = new FilterListAdapter(getActivity(), followStateNames);
        followStatusView.setAdapter(followStatusAdapter);
        /*------------初始化城市筛选条目-----------*/
        final ListView cityView = new ListView(getActivity());
        cityView.setDividerHeight(0);
        cityAdapter = new FilterListAdapter(getActivity(), cityNames);
        cityView.setAdapter(cityAdapter);

        /*------------将筛选条目加入列表-----------*/
        tabViews = new ArrayList<View>();
        tabViews.add(userTypeView);
        //添加除经纪版之外的其余筛选条目
        if ("com.solvivo.home".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
            tabViews.add(orderTypeView);
            tabViews.add(followStatusView);
        }
        tabViews.add(cityView);

        /*------------类型筛选条目监听-----------*/
        userTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "客户列表", "点击", "类型");
                userTypeAdapter.setSelectedPosition(position);
                if ("com.solvivo.jc".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
                    dropDownMenu.setTabText(position == 0 ? tabTitles[0] : jcCustomerTypeNames.get(position));
                    dropDownMenu.closeMenu();
                    jcUserTypeId = findId(jcCustomerTypes, jcCustomerTypeNames, jcCustomerTypeNames.get(position));
                } else if ("com.solvivo.home".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
                    dropDownMenu.setTabText(position == 0 ? tabTitles[0] : customerTypeNames.get(position));
                    dropDownMenu.closeMenu();
                    userTypeId = findId(customerTypes, customerTypeNames, customerTypeNames.get(position));
                    // Clearing this makes the next onResume take the normal reload branch instead
                    // of forcing the default type again.
                    tianxiaYunArg = "";
                }
                // Every filter handler resets to page 1 with the spinner re-armed, so the success
                // handler clears the list before adding the new results.
                pageIndex = 1;
                resetPage = true;
                recyclerView.setAdapter(orderAdapter);
                requestOrderList();
            }
        });
        /*------------状态筛选条目监听-----------*/
        orderTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "客户列表", "点击", "状态");
                orderTypeAdapter.setSelectedPosition(position);
                // Unlike the type tab, this tab shows the picked row's name even for row 0.
                dropDownMenu.setTabText(orderTypeNames.get(position));
                dropDownMenu.closeMenu();
                signFilterId = findId(orderTypes, orderTypeNames, orderTypeNames.get(position));
                pageIndex = 1;
                resetPage = true;
                recyclerView.setAdapter(orderAdapter);
                requestOrderList();
            }
        });
        /*------------跟进状态筛选监听-----------*/
        followStatusView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "客户列表", "点击", "跟进");
                followStatusAdapter.setSelectedPosition(position);
                dropDownMenu.setTabText(followStateNames.get(position));
                dropDownMenu.closeMenu();
                stateId = findId(followStates, followStateNames, followStateNames.get(position));
                pageIndex = 1;
                resetPage = true;
                recyclerView.setAdapter(orderAdapter);
                requestOrderList();
            }
        });
        /*------------城市筛选条目监听-----------*/
        cityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "客户列表", "点击", "城市");
                cityAdapter.setSelectedPosition(position);
                dropDownMenu.setTabText(cityNames.get(position));
                dropDownMenu.closeMenu();
                // Matches the fixed all-cities label against the row; any other row sends its name
                // as the city value.
                cityId = "全部".equals(cityNames.get(position)) ? "0" : cityNames.get(position);
                pageIndex = 1;
                resetPage = true;
                recyclerView.setAdapter(orderAdapter);
                requestOrderList();
            }
        });
        // Must run before setDropDownMenu, which takes contentView as the area under the tabs.
        initContentView();
        dropDownMenu.setDropDownMenu(Arrays.asList(tabTitles), tabViews, contentView);
    }

    /**
     * Loads four lookup tables through ToolsDatabaseManager and the city list through
     * AuthDBManager, refilling the paired name and id lists in row order. Names are trimmed except
     * for follow states.
     */
    private void loadFilterData() {
        /*----------类型筛选数据加载-----------*/
        ToolsDatabaseManager toolsDatabaseManager = new ToolsDatabaseManager(getActivity(),"customertype");
        customerTypes = toolsDatabaseManager.getItems();
        customerTypeNames.clear();
        customerTypeIds.clear();
        String name = "";
        String id = "";
        for (int i = 0; i < customerTypes.size(); i++) {
            name = customerTypes.get(i).name.trim();
            id = customerTypes.get(i).id;
            customerTypeNames.add(name);
            customerTypeIds.add(id);
            //查询默认类型
            if ("天下云".equals(name)) {
                defaultTypeId = id;
            }
        }

        ToolsDatabaseManager toolsDatabaseManagerJC = new ToolsDatabaseManager(getActivity(),"jcbcustomertype");
        jcCustomerTypes = toolsDatabaseManagerJC.getItems();
        jcCustomerTypeNames.clear();
        jcCustomerTypeIds.clear();
        for (int i = 0; i < jcCustomerTypes.size(); i++) {
            jcCustomerTypeNames.add(jcCustomerTypes.get(i).name.trim());
            jcCustomerTypeIds.add(jcCustomerTypes.get(i).id);
        }

        /*----------状态筛选数据加载-----------*/
        ToolsDatabaseManager toolsDatabaseManager2 = new ToolsDatabaseManager(getActivity(),"ordertypeenum");
        orderTypes = toolsDatabaseManager2.getItems();
        orderTypeNames.clear();
        orderTypeIds.clear();
        for (int i = 0; i < orderTypes.size(); i++) {
            orderTypeNames.add(orderTypes.get(i).name.trim());
            orderTypeIds.add(orderTypes.get(i).id);
        }
        /*----------跟进筛选数据加载-----------*/
        ToolsDatabaseManager toolsDatabaseManager3 = new ToolsDatabaseManager(getActivity(),"allfollowstate");
        followStates = toolsDatabaseManager3.getItems();
        followStateNames.clear();
        followStateIds.clear();
        for (int i = 0; i < followStates.size(); i++) {
            // Follow-state names are not trimmed; findId looks them up in this same list, so
            // matching is unaffected.
            followStateNames.add(followStates.get(i).name);
            followStateIds.add(followStates.get(i).id);
        }
        /*----------城市筛选数据加载-----------*/
        AuthDBManager adb = new AuthDBManager(getActivity().getApplicationContext());
        cityList = adb.getCustomerCities();
        cityNames.clear();
        cityIds.clear();
        for (int i = 0; i < cityList.size(); i++) {
            cityNames.add(cityList.get(i).getCityname());
            // City ids are stored as strings, for example 12 becomes "12".
            cityIds.add(String.valueOf(cityList.get(i).getCityid()));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 根据itemname寻找itemid
     */
    private String findId(List<ItemInfo> itemList, List<String> list, String itemName) {
        int index = list.indexOf(itemName);
        return itemList.get(index).id;
    }

    /**
     * UI控制相关
     */
    /**
     * 显示加载框
     */
    public void showLoading() {
        // The load overlay sits over the list; each of these methods shows exactly one of the
        // progress bar, tip or reload view inside it.
        loadLayout.setVisibility(View.VISIBLE);
        tipLayout.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * 显示重新加载布局
     */
    public void showReload() {
        loadLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tipLayout.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载框
     */
    public void hideLoading() {
        // Hides the whole overlay, whichever inner view was showing.
        loadLayout.setVisibility(View.GONE);
    }

    /**
     * 加载提示信息
     */
    public void showTip(String str, int resId) {
        // A resId of 0 keeps the previously set tip icon and only changes the text.
        loadLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.GONE);
        tipLayout.setVisibility(View.VISIBLE);
        if (resId != 0) {
            tipIcon.setBackgroundResource(resId);
        }
        tipText.setText(str);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A flag of 1 skips this resume's reload and permission handling entirely; the flag is
        // reset to 0 at the end either way.
        loginFlag = (Integer) SharedPrefUtils.get(getActivity(), "customer_list_flag", 0);
        if (loginFlag != 1) {
            if (StringUtils.isEmpty(tianxiaYunArg)) {
                //权限判断
                if (authDbManager.hasWindowAuth(132)) {
                    attentionButton.setEnabled(true);//设置关注可用
                    dropDownMenu.setTabClickable(true);
                    // skipReload on the adapter suppresses one reload and is then cleared.
                    // resetPage is left unchanged here, so the full-screen spinner shows only if
                    // it was already armed.
                    if (!orderAdapter.skipReload) {
                        pageIndex = 1;
                        requestOrderList();
                    }
                    orderAdapter.skipReload = false;
                    EventTracker.trackPage(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "客户列表");
                } else {//无权限
                    attentionButton.setEnabled(false);//禁用关注
                    dropDownMenu.setTabClickable(false);
                    refreshLayout.setVisibility(View.GONE);//刷新组件隐藏
                    showTip("暂无权限", R.drawable.bid_tip_bg);
                }
            } else {
                //重置类型头标签
                int selectIndex = 0;
                if ("com.solvivo.jc".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
                    for (int i = 0; i < jcCustomerTypeNames.size(); i++) {
                        if ("天下云".equals(jcCustomerTypeNames.get(i))) {
                            selectIndex = i;
                            jcUserTypeId = jcCustomerTypeIds.get(i);
                        }
                    }
                } else if ("com.solvivo.home".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
                    for (int i = 0; i < customerTypeNames.size(); i++) {
                        if ("天下云".equals(customerTypeNames.get(i))) {
                            selectIndex = i;
                        }
                    }
                }
                userTypeAdapter.setSelectedPosition(selectIndex);
                dropDownMenu.setCurrentTab(0);
                dropDownMenu.setTabText("天下云");
                dropDownMenu.closeMenu();
                // The .home build sends this id, found by loadFilterData; it is "" when no type
                // row had the default label.
                userTypeId = defaultTypeId;
                pageIndex = 1;
                resetPage = true;
                recyclerView.setAdapter(orderAdapter);
                requestOrderList();
            }
        }
        SharedPrefUtils.put(getActivity(), "customer_list_flag", 0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Unlike onResume, showing the fragment again reloads only when the list is empty and no
        // skip is pending, so an already loaded list keeps its position.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            //权限判断
            if (authDbManager.hasWindowAuth(132)) {
                attentionButton.setEnabled(true);//设置关注可用
                dropDownMenu.setTabClickable(true);
                if (!orderAdapter.skipReload && (orders.size() == 0)) {
                    pageIndex = 1;
                    requestOrderList();
                }
                orderAdapter.skipReload = false;
                EventTracker.trackPage(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "客户列表");
            } else {//无权限
                attentionButton.setEnabled(false);//禁用关注
                dropDownMenu.setTabClickable(false);
                refreshLayout.setVisibility(View.GONE);//刷新组件隐藏
                showTip("暂无权限", R.drawable.bid_tip_bg);
            }
        }
    }

    /**
     * Starts true so the first pull-to-refresh can send a request; only onRefresh reads it.
     */
    private static boolean canRequest = true;

    @Override
    public void onLoadMore() {

        // Keeps the list visible instead of showing the full-screen spinner. When every row is
        // loaded, for example 45 of 45, it only reports that there is no more data; otherwise it
        // requests the current pageIndex if the network is up.
        resetPage = false;
        if (totalCount == orders.size()) {
            ToastUtils2.showToast(getActivity().getApplicationContext(), "暂无更多数据!", Toast.LENGTH_SHORT);
            recyclerView.setNoMoreData();
        } else if (ToastUtils2.isNetworkAvailable(getActivity().getApplicationContext())) {
            requestOrderList();
        } else {
            recyclerView.setLoadMoreFailed();
            ToastUtils2.showMessage(getActivity().getApplicationContext(), "网络连接异常！");
        }
    }

    /**
     * Stops both the pull-to-refresh spinner and the load-more footer.
     */
    private void finishRefresh() {
        refreshLayout.setRefreshing(false);
        recyclerView.setLoadMoreComplete();
    }

    @Override
    public void onRefresh() {
        // Refreshes page 1 without the full-screen spinner, so a successful response clears and
        // replaces the list in place. No second request is sent while canRequest is cleared.
        resetPage = false;
        if (ToastUtils2.isNetworkAvailable(getActivity().getApplicationContext())) {
            pageIndex = 1;
            if (canRequest)
                requestOrderList();
        } else {
            refreshLayout.setRefreshing(false);
            ToastUtils2.showMessage(getActivity().getApplicationContext(), "网络连接异常！");
        }
    }

    /**
     * Lets the host react when the user enters search mode.
     */
    public interface ViewShowListener {
        public void onSearchStart();
    }

    //获取按订单的数据分页
    private void requestOrderList() {
        // This is a static flag shared by every instance. It is cleared when the request starts
        // and set again on a successful response or one that fails to parse. While it is clear,
        // onRefresh sends no request.
        canRequest = false;
        // Builds the form fields from the current filter state. The .jc build sends OperOrderType
        // 2 with jcUserTypeId, and the .home build sends 1 with userTypeId.
        HashMap<String, String> paris = new HashMap<String, String>();
        if ("com.solvivo.jc".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
            paris.put("OperOrderType", "2");
            paris.put("UserType", jcUserTypeId);
        } else if ("com.solvivo.home".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
            paris.put("OperOrderType", "1");
            paris.put("UserType", userTypeId);
        }
        paris.put("StateID", stateId);
        paris.put("IsQianyue", signFilterId);
        paris.put("CityName", cityId);
        paris.put("SearchKey", submittedKeyword);
        // Numbers are sent as text, for example Page "2" and PageSize "20".
        paris.put("Page", pageIndex + "");
        paris.put("PageSize", pageSize + "");
        AfinalHttpApi.getInstance().sendRequestWithInterface(RequestBuilder.getInstance().build("v4.4", true, "OrderList", paris, true), new AjaxCallBack() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A transport failure hides the list and shows the reload view; pageIndex is
                // unchanged, so reload retries the same page.
                super.onFailure(t, errorNo, strMsg);
                refreshLayout.setVisibility(View.GONE);
                showReload();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Shows the full-screen spinner only for requests that armed resetPage, then
                // disarms it so later pages keep the list visible.
                if (resetPage) {
                    showLoading();
                    resetPage = false;
                }
            }

            @Override
            public void onSuccess(Object o) {
                // The response body is treated as a String and handed to handleResponse.
                handleResponse((String) o);
            }

            /**
             * 处理API返回的响应
             */
            public void handleResponse(String response) {
                // Parses the body into CustomersListBean. Any exception from parsing or from the
                // steps below lands in the catch block.
                super.onSuccess(response);
                if (response != null) {
                    try {
                        hideLoading();
                        refreshLayout.setVisibility(View.VISIBLE);
                        listBean = JsonParser.parse(response, CustomersListBean.class);
                        // Only issuccess "1" updates the list; any other value hides the list and
                        // shows the reload view.
                        if ("1".equals(listBean.issuccess)) {
                            //添加授权代码:ADD_CUSTOMER或者CUSTOMER_ADD
                            for (int i = 0; i < listBean.AuthList.size(); i++) {
                                if (listBean.AuthList.get(i).constcode.equals("ADD_CUSTOMER") || listBean.AuthList.get(i).constcode.equals("CUSTOMER_ADD")) {
                                    hasAddAuth = true;
                                    //调用API刷新ActionBar
                                    ((AppCompatActivity) getActivity()).invalidateOptionsMenu();
                                }
                            }

                            totalCount = listBean.count;
                            List<CustomersListBean.Orderlist> ls = listBean.orderlist;
                            // Stops both indicators before the list is updated.
                            finishRefresh();
                            if (totalCount > 0) {
                                //更新数据
                                countText.setText("总共有" + totalCount + "位客户");
                                // Page 1 replaces the list, later pages append. With a count of
                                // 45: page 1 gives 20 rows, page 2 brings the total to 40, page 3
                                // to 45, after which onLoadMore stops.
                                if (pageIndex == 1)
                                    orders.clear();
                                orders.addAll(ls);
                                orderAdapter.notifyDataSetChanged();
                                canRequest = true;
                                // Advanced only after a non-empty page, so load-more asks for the
                                // next unseen page.
                                pageIndex++;
                            } else {
                                canRequest = true;
                                // A zero count hides the list and shows the no-data tip; pageIndex
                                // is not advanced.
                                refreshLayout.setVisibility(View.GONE);
                                showTip("暂无数据", R.drawable.bid_tip_bg);
                            }
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                            showReload();
                        }
                        // The add button shows only with the window permission and the add
                        // permission, and only while the search overlay is hidden.
                        if (authDbManager.hasWindowAuth(132)) {
                            if (hasAddAuth) {
                                if (MainActivity.frameView.isShown()) {
                                    addButton.setVisibility(View.GONE);
                                } else {
                                    addButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                addButton.setVisibility(View.GONE);
                            }
                        } else {
                            addButton.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Stops the indicators, allows refresh again and offers reload, so a bad
                        // body leaves the screen usable.
                        finishRefresh();
                        canRequest = true;
                        refreshLayout.setVisibility(View.GONE);
                        showReload();
                    }
                } else {
                    // A null body shows the reload view without touching the list.
                    showReload();
                }
            }
        }, true);
    }
}
