/*
 * Shows a paged list of customer orders from the "OrderList" server call, narrowed by four
 * drop-down filters (rank, order type, follow status, city) whose options are read from local
 * database tables. onCreateView checks window permission 132, loads the filter options and wires
 * the list adapter, the listeners and one shared FilterPopupWindow. onResume, a filter choice,
 * pull-to-refresh, load-more and the reload button all end in loadCustomerList, which sends the
 * current filter values and currentPage; its callback appends results to customerOrders and
 * advances the page. A floating button opens or closes two sub-buttons with animation, in
 * whichever direction has room on screen.
 */
package com.solvivo.jc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.activity.AddCustomerActivity;
import com.solvivo.jc.activity.EbsAttentionActivity;
import com.solvivo.jc.activity.EbsNonlocalActivity;
import com.solvivo.jc.activity.SearchCustomersActivity;
import com.solvivo.jc.adapter.OrderListAdapter;
import com.solvivo.jc.db.CustomerCityList;
import com.solvivo.jc.db.ItemInfo;
import com.solvivo.jc.entity.CustomersListBean;
import com.solvivo.jc.entity.CustomersListBean.Orderlist;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.manager.ToolsDatabaseManager;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.RequestBuilder;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.FilterPopupWindow;
import com.solvivo.jc.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Acts as the single click handler for the header, filters and floating buttons, as the XListView
 * refresh and load-more listener, and as the listener for items picked in the filter popup.
 */
public class OrderFragment extends Fragment implements View.OnClickListener, XListView.XListViewListener, FilterPopupWindow.OnFilterSelectedListener {
    private View anchorView;
    private RelativeLayout headerLayout;
    private LinearLayout leftLayout;
    private TextView titleText;
    private RelativeLayout searchLayout;
    private RelativeLayout addLayout;

    private RelativeLayout headerContainer;
    private LinearLayout filterBgLayout;
    private RelativeLayout customerRankLayout;
    private TextView customerRankText;
    private RelativeLayout orderTypeLayout;
    private TextView orderTypeText;
    private RelativeLayout followStatusLayout;
    private TextView followStatusText;
    private ImageView arrowRank, arrowOrderType, arrowFollowStatus, arrowCity;

    private RelativeLayout cityLayout;
    private TextView cityText;
    private TextView countText;

    private XListView customerListView;
    private ProgressBar progressBar;
    private RelativeLayout loadLayout;
    private LinearLayout tipLayout;
    private LinearLayout reloadLayout;
    private ImageView tipImage;
    private TextView tipText;
    private OrderListAdapter customerAdapter;

    /**
     * Owned here and handed to OrderListAdapter by reference, so clearing it or adding to it and
     * then notifying the adapter is what changes the visible rows.
     */
    private List<Orderlist> customerOrders = new ArrayList<Orderlist>();
    /**
     * Server-reported total for the current filters. onLoadMore compares it with
     * customerOrders.size() to decide whether another page exists.
     */
    private int totalCount;
    private static boolean loadAllowed = true;
    /**
     * When true, onStart of a request shows the full loading overlay. Pull-to-refresh and
     * load-more set it false so only the list's own indicator shows; the error paths and onResume
     * set it back to true.
     */
    private boolean showLoadingView = true;
    private int pageSize = 20;
    /**
     * Page number for the next request. It is reset to 1 by onResume, onRefresh and
     * onItemSelected, and incremented only after a non-empty page is parsed.
     */
    private int currentPage = 1;

    /**
     * These four strings go straight into the request as UserRankID, StateID, IsQianyue and
     * CityName. "-999" stands for every rank and "0" for the default of the other three, and
     * onResume restores these defaults.
     */
    private String userRankId = "-999";
    private String signFilter = "0";
    private String stateId = "0";
    private String cityName = "0";

    /**
     * For each filter, the names list, the ids list and the item list are filled in the same order
     * by loadFilterData. findIdByName relies on that shared index to map a chosen name back to its
     * item id.
     */
    private ArrayList<String> rankNames = new ArrayList<String>();
    private ArrayList<String> rankIds = new ArrayList<String>();
    private List<ItemInfo> rankItems;
    private ArrayList<String> followStatusNames = new ArrayList<String>();
    private ArrayList<String> followStatusIds = new ArrayList<String>();
    private List<ItemInfo> followStatusItems;
    private ArrayList<String> orderTypeNames = new ArrayList<String>();
    private ArrayList<String> orderTypeIds = new ArrayList<String>();
    private List<ItemInfo> orderTypeItems;
    private ArrayList<String> cityNames = new ArrayList<String>();
    private ArrayList<String> cityIds = new ArrayList<String>();
    private List<CustomerCityList> cityList;

    /**
     * onItemSelected reads these flags to decide which filter the picked entry belongs to, and
     * onDismiss clears all four.
     */
    private boolean rankExpanded, followStatusExpanded, orderTypeExpanded, cityExpanded;// 当前等级，跟进状态，签约条件，城市对应弹窗的选中状态
    private String selectedValue;// 发生点击时当前的弹窗对应值
    private FilterPopupWindow filterPopup;

    /**
     * 以下为dragButton的变量和方法
     */
    private ImageView floatButton;
    private ImageView floatSubButtonFirst;
    private ImageView floatSubButtonSecond;
    private boolean isDragging;// 按钮当前是否可拖动，抬起手指后置为false
    private boolean menuExpanded;// 相应操作菜单是否是展开状态
    /**
     * Window coordinates of the floating button recorded by dockFloatButton. onStop and the
     * sub-button clicks pass them back when collapsing the menu.
     */
    private int buttonX = 0, buttonY = 0;
    private int menuDirection = 0;// 0为初始值，1为横向，2为纵向
    /**
     * Signed pixel distance of the last expand or collapse, always plus or minus (button width +
     * 10), stored together with menuDirection so a later collapse can reuse the same axis.
     */
    private int menuOffset = 0;

    private AuthDBManager authDbManager;
    private CustomersListBean customersResult;
    private int screenWidth, screenHeight;// 屏幕宽、高
    /**
     * Set when the view is created with permission and again after opening AddCustomerActivity.
     * The next onResume then resets the filters and reloads, and clears this flag so later resumes
     * keep the current list.
     */
    private boolean shouldReloadOnResume = true;

    // 拖动主按钮，限制在屏幕范围内
    private View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
        // Raw screen coordinates of the previous touch event. Each move shifts the view by the
        // difference since then, not since the finger went down.
        private int lastX = 0;
        private int lastY = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            screenWidth = AgentApp.getInstance().screenWidth;
            boolean handled;
            // When not dragging, the listener returns false, so the touch falls through to normal
            // click handling.
            if (isDragging) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP: {
                        int[] location = new int[2];
                        // v.layout alone lasts only until the next layout pass, so on release the
                        // current window position is written into margins. The top margin
                        // subtracts the status bar height, e.g. window y 500 with a 60 px bar
                        // gives a top margin of 440.
                        v.getLocationInWindow(location);
                        int x = location[0];
                        int y = location[1];
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(x, y - getStatusBarHeight(), 0, 0);
                        floatButton.setLayoutParams(params);
                        isDragging = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // The same delta is applied to all four edges, so the view keeps its size
                        // while it moves.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        int left = v.getLeft() + dx;
                        int top = v.getTop() + dy;
                        int right = v.getRight() + dx;
                        int bottom = v.getBottom() + dy;
                        // Each overflowing edge is clamped and the opposite edge is recomputed
                        // from the view size. With screenWidth 1080 and a 100 px wide view, a
                        // right edge of 1100 becomes 1080 and the left edge becomes 980.
                        if (left < 0) {
                            left = 0;
                            right = left + v.getWidth();
                        }
                        if (right > screenWidth) {
                            right = screenWidth;
                            left = right - v.getWidth();
                        }
                        if (top < 0) {
                            top = 0;
                            bottom = top + v.getHeight();
                        }
                        if (bottom > screenHeight) {
                            bottom = screenHeight;
                            top = bottom - v.getHeight();
                        }
                        // Moves the view directly without a layout pass, then records this event's
                        // position as the base for the next delta.
                        v.layout(left, top, right, bottom);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        v.postInvalidate();
                        break;
                    }
                    default:
                        break;
                }
                handled = true;
            } else {
                handled = false;
            }
            return handled;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order, container, false);
        bindViews(v);

        // Without window permission 132 only the "no permission" tip is shown. The adapter, popup
        // and listeners are then never created, and shouldReloadOnResume stays false, which keeps
        // onResume from touching the adapter or sending a request.
        authDbManager = new AuthDBManager(getActivity().getApplicationContext());
        if (authDbManager.hasWindowAuth(132)) {
            // The option lists must be filled before any filter popup can show entries.
            loadFilterData();
            if (authDbManager.hasRoleSubAuth(AuthDBManager.PageAuth.AddCustomer.value())) {
                addLayout.setVisibility(View.VISIBLE);
            } else {
                addLayout.setVisibility(View.GONE);
            }
            EventTracker.trackEvent(LogUtils.moduleName + "-" + LogUtils.pageName + "-客户列表");

            setSearchClickListener();
            setClickListeners();

            customerAdapter = new OrderListAdapter(getActivity(), customerOrders, customerListView, headerContainer, getActivity());
            customerListView.setAdapter(customerAdapter);

            filterPopup = new FilterPopupWindow(getActivity());
            // Whichever filter opened the popup, dismissal resets all four headers to black text
            // with down arrows and clears every expanded flag.
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    customerRankText.setTextColor(getResources().getColor(R.color.black));
                    orderTypeText.setTextColor(getResources().getColor(R.color.black));
                    followStatusText.setTextColor(getResources().getColor(R.color.black));
                    cityText.setTextColor(getResources().getColor(R.color.black));

                    arrowRank.setBackgroundResource(R.drawable.search_down);
                    arrowOrderType.setBackgroundResource(R.drawable.search_down);
                    arrowFollowStatus.setBackgroundResource(R.drawable.search_down);
                    arrowCity.setBackgroundResource(R.drawable.search_down);

                    rankExpanded = false;
                    followStatusExpanded = false;
                    orderTypeExpanded = false;
                    cityExpanded = false;
                }
            });
            shouldReloadOnResume = true;
        } else {
            showTip("暂无权限", 0);
            shouldReloadOnResume = false;
        }
        return v;
    }

    /**
     * Caches the views of fragment_order. anchorView is where the filter popup drops down, and
     * iv_btn, iv_btn1 and iv_btn2 are the floating main button and its two sub-buttons.
     */
    private void bindViews(View v) {
        anchorView = v.findViewById(R.id.myView);
        headerLayout = (RelativeLayout) v.findViewById(R.id.rl_header);
        leftLayout = (LinearLayout) v.findViewById(R.id.ll_left);
        titleText = (TextView) v.findViewById(R.id.list_tv_title);
        searchLayout = (RelativeLayout) v.findViewById(R.id.rl_search);
        addLayout = (RelativeLayout) v.findViewById(R.id.rl_add);

        headerContainer = (RelativeLayout) v.findViewById(R.id.ll_header);
        filterBgLayout = (LinearLayout) v.findViewById(R.id.ll_sift_top_bg);
        customerRankLayout = (RelativeLayout) v.findViewById(R.id.rl_customerRank);
        customerRankText = (TextView) v.findViewById(R.id.tv_customerRank);
        orderTypeLayout = (RelativeLayout) v.findViewById(R.id.rl_orderType);
        orderTypeText = (TextView) v.findViewById(R.id.tv_orderType);
        followStatusLayout = (RelativeLayout) v.findViewById(R.id.rl_followStatus);
        followStatusText = (TextView) v.findViewById(R.id.tv_followStatus);

        arrowRank = (ImageView) v.findViewById(R.id.iv1);
        arrowOrderType = (ImageView) v.findViewById(R.id.iv2);
        arrowFollowStatus = (ImageView) v.findViewById(R.id.iv3);
        arrowCity = (ImageView) v.findViewById(R.id.iv4);
        cityLayout = (RelativeLayout) v.findViewById(R.id.rl_city);
        cityText = (TextView) v.findViewById(R.id.tv_city);
        countText = (TextView) v.findViewById(R.id.tv_count);

        customerListView = (XListView) v.findViewById(R.id.xlv_customer);
        loadLayout = (RelativeLayout) v.findViewById(R.id.rl_load);
        tipLayout = (LinearLayout) v.findViewById(R.id.ll_tip);
        reloadLayout = (LinearLayout) v.findViewById(R.id.ll_clickreload);
        tipImage = (ImageView) v.findViewById(R.id.iv_tip);
        tipText = (TextView) v.findViewById(R.id.tv_tip);
        progressBar = (ProgressBar) v.findViewById(R.id.pb);

        floatButton = (ImageView) v.findViewById(R.id.iv_btn);//主按钮
        floatSubButtonFirst = (ImageView) v.findViewById(R.id.iv_btn1);//子按钮
        floatSubButtonSecond = (ImageView) v.findViewById(R.id.iv_btn2);//子按钮

        countText = (TextView) v.findViewById(R.id.tv_count);
    }

    /**
     * Builds the popup option lists from the "userrank", "ordertypeenum" and "allfollowstate"
     * tables and from the customer cities in the auth database. Each pair of lists is cleared
     * first, so calling this again replaces the entries instead of duplicating them.
     */
    private void loadFilterData() {
        ToolsDatabaseManager rankDbManager = new ToolsDatabaseManager(getActivity(), "userrank");
        rankItems = rankDbManager.getItems();
        rankNames.clear();
        rankIds.clear();
        for (int i = 0; i < rankItems.size(); i++) {
            rankNames.add(rankItems.get(i).name);
            rankIds.add(rankItems.get(i).id);
        }
        ToolsDatabaseManager orderTypeDbManager = new ToolsDatabaseManager(getActivity(), "ordertypeenum");
        orderTypeItems = orderTypeDbManager.getItems();
        orderTypeNames.clear();
        orderTypeIds.clear();
        for (int i = 0; i < orderTypeItems.size(); i++) {
            orderTypeNames.add(orderTypeItems.get(i).name);
            orderTypeIds.add(orderTypeItems.get(i).id);
        }
        ToolsDatabaseManager followStatusDbManager = new ToolsDatabaseManager(getActivity(), "allfollowstate");
        followStatusItems = followStatusDbManager.getItems();
        followStatusNames.clear();
        followStatusIds.clear();
        for (int i = 0; i < followStatusItems.size(); i++) {
            followStatusNames.add(followStatusItems.get(i).name);
            followStatusIds.add(followStatusItems.get(i).id);
        }
        AuthDBManager adb = new AuthDBManager(getActivity().getApplicationContext());
        cityList = adb.getCustomerCities();
        cityNames.clear();
        cityIds.clear();
        for (int i = 0; i < cityList.size(); i++) {
            cityNames.add(cityList.get(i).getCityname());
            // City ids are kept as strings, but the city filter itself sends the chosen city name.
            cityIds.add(String.valueOf(cityList.get(i).getCityid()));
        }
    }

    /**
     * The search header opens SearchCustomersActivity with extra "from" = 1 and request code 1000,
     * then applies a custom transition animation.
     */
    private void setSearchClickListener() {
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent(LogUtils.moduleName + "-" + LogUtils.pageName + "-客户列表", "点击", "搜索");
                Intent intent = new Intent(getActivity(), SearchCustomersActivity.class);
                intent.putExtra("from", 1);
                startActivityForResult(intent, 1000);
                getActivity().overridePendingTransition(R.anim.animationb, R.anim.animationa);
            }
        });
    }

    /**
     * All the views registered here are dispatched by id in onClick. Both pull-to-refresh and
     * load-more are enabled, and they call back into onRefresh and onLoadMore.
     */
    private void setClickListeners() {
        addLayout.setOnClickListener(this);
        customerRankLayout.setOnClickListener(this);
        orderTypeLayout.setOnClickListener(this);
        followStatusLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        floatButton.setOnClickListener(this);
        floatSubButtonFirst.setOnClickListener(this);
        floatSubButtonSecond.setOnClickListener(this);

        reloadLayout.setOnClickListener(this);

        customerListView.setXListViewListener(this);
        customerListView.setPullRefreshEnable(true);
        customerListView.setPullLoadEnable(true);
        customerListView.setOnScrollListener(new XListView.XListViewScrollListener() {
            boolean touchScrolling = false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The count label fades in when scrolling starts and fades out when it stops. The
                // cases 0, 1 and 2 match the AbsListView idle, touch-scroll and fling states.
                Animation countAnimation = new AlphaAnimation(0, 1);
                countAnimation.setDuration(500);
                switch (scrollState) {
                    case 0:
                        // 滚动结束
                        countAnimation = new AlphaAnimation(1, 0);
                        countAnimation.setDuration(500);
                        countText.startAnimation(countAnimation);
                        countText.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        touchScrolling = true;
                        countText.setVisibility(View.VISIBLE);
                        countText.startAnimation(countAnimation);
                        break;
                    case 2:
                        // A fling that follows a touch scroll does not restart the fade-in,
                        // because touchScrolling is already true.
                        if (!touchScrolling) {
                            countText.setVisibility(View.VISIBLE);
                            countText.startAnimation(countAnimation);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onViewScroll(View view) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    /**
     * Looks up the platform's "status_bar_height" dimension and returns 0 if the resource id is
     * not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (menuExpanded) {
            collapseMenu(menuDirection, menuOffset, buttonX, buttonY);
        }
    }

    /**
     * Rotates the main button back to 0° and slides both sub-buttons back to offset 0 along the
     * axis given by type: 1 is horizontal and 2 is vertical.
     */
    private void collapseMenu(int type, int distance, int x, int y) {
        menuExpanded = false;
        ObjectAnimator anim1 = null, anim2 = null;
        ObjectAnimator anim = ObjectAnimator.ofFloat(floatButton, "rotation", 0f);
        anim.setDuration(500);
        if (type == 1) {
            anim1 = ObjectAnimator.ofFloat(floatSubButtonFirst, "translationX", 0f);
            anim2 = ObjectAnimator.ofFloat(floatSubButtonSecond, "translationX", 0f);
        } else if (type == 2) {
            anim1 = ObjectAnimator.ofFloat(floatSubButtonFirst, "translationY", 0f);
            anim2 = ObjectAnimator.ofFloat(floatSubButtonSecond, "translationY", 0f);
        }
        // Only anim2 has a listener. All three animations last 500 ms, so its start and end stand
        // for the whole collapse.
        anim1.setDuration(500);
        anim2.setDuration(500);
        // At the start, the main button's click listener is replaced with one that only makes it
        // unclickable, so taps during the animation do nothing. At the end, the sub-buttons are
        // hidden and a listener calling dockFloatButton directly is installed. From then on, taps
        // on the main button no longer reach onClick.
        anim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                floatSubButtonFirst.setVisibility(View.GONE);
                floatSubButtonSecond.setVisibility(View.GONE);
                floatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        floatButton.setClickable(true);
                        dockFloatButton(v);
                    }
                });
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                floatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        floatButton.setClickable(false);
                    }
                });
            }
        });
        anim.start();
        anim1.start();
        anim2.start();
    }

    /**
     * All three buttons are first given the same margins (x, y minus status bar), so the
     * sub-buttons start hidden under the main button. They then slide out by distance and twice
     * distance; for example, a 100 px wide button with distance -110 puts them at -110 and -220.
     */
    private void expandMenu(int type, int distance, int x, int y) {
        menuExpanded = true;
        int _hight = getStatusBarHeight();
        RelativeLayout.LayoutParams _r = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        _r.setMargins(x, y - _hight, 0, 0);
        floatButton.setLayoutParams(_r);
        floatSubButtonFirst.setLayoutParams(_r);
        floatSubButtonSecond.setLayoutParams(_r);
        floatSubButtonFirst.setVisibility(View.VISIBLE);
        floatSubButtonSecond.setVisibility(View.VISIBLE);
        ObjectAnimator anim1 = null, anim2 = null;
        ObjectAnimator anim = ObjectAnimator.ofFloat(floatButton, "rotation", 45f);
        anim.setDuration(500);
        if (type == 1) {// 横向扩展动画
            anim1 = ObjectAnimator.ofFloat(floatSubButtonFirst, "translationX", distance);
            anim2 = ObjectAnimator.ofFloat(floatSubButtonSecond, "translationX", distance * 2);
        } else if (type == 2) {// 纵向扩展动画
            anim1 = ObjectAnimator.ofFloat(floatSubButtonFirst, "translationY", distance);
            anim2 = ObjectAnimator.ofFloat(floatSubButtonSecond, "translationY", distance * 2);
        }
        anim1.setDuration(500);
        anim2.setDuration(500);

        // Like collapseMenu, this blocks main-button taps for the length of the animation and then
        // reinstalls a listener that calls dockFloatButton.
        anim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                floatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        floatButton.setClickable(true);
                        dockFloatButton(v);
                    }
                });
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                floatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        floatButton.setClickable(false);
                    }
                });
            }
        });
        anim.start();
        anim1.start();
        anim2.start();
    }

    /**
     * Records the button's window position, then opens or closes the menu in the first direction
     * that fits. It tries left (x > 2 widths + 20dp), then right (more than 3 widths + 30dp of
     * room), then up, then down, using the matching height for the vertical cases. For example,
     * with a 100 px button and 20dp = 40 px, the left threshold is 240, so x = 300 opens leftward
     * with offsets -110 and -220. If no direction fits, nothing changes.
     */
    private void dockFloatButton(View v) {
        int[] location = new int[2];
        v.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        int width = v.getWidth();
        int hight = v.getHeight();

        buttonX = x;
        buttonY = y;
        if (x > width * 2 + ToastUtils2.dpToPx(getActivity().getApplicationContext(), 20.0f)) {
            if (!menuExpanded) {// 从左划出
                expandMenu(1, -(width + 10), x, y);
                menuOffset = -(width + 10);
                menuDirection = 1;
            } else {
                collapseMenu(1, width + 10, x, y);
                menuOffset = width + 10;
                menuDirection = 1;
            }
        } else if (AgentApp.getInstance().screenWidth - x > width * 3 + ToastUtils2.dpToPx(getActivity().getApplicationContext(), 30.0f)) {
            if (!menuExpanded) {// 从右侧划出
                expandMenu(1, width + 10, x, y);
                menuOffset = width + 10;
                menuDirection = 1;
            } else {
                collapseMenu(1, -(width + 10), x, y);
                menuOffset = -(width + 10);
                menuDirection = 1;
            }
        } else if (y > hight * 2 + ToastUtils2.dpToPx(getActivity().getApplicationContext(), 20.0f)) {
            if (!menuExpanded) {// 从上侧划出
                expandMenu(2, -(width + 10), x, y);
                menuOffset = -(width + 10);
                menuDirection = 2;
            } else {
                collapseMenu(2, width + 10, x, y);
                menuOffset = width + 10;
                menuDirection = 2;
            }
        } else if (AgentApp.getInstance().screenHeight - y > hight * 3 + ToastUtils2.dpToPx(getActivity().getApplicationContext(), 30.0f)) {
            if (!menuExpanded) {// 从下侧划出
                expandMenu(2, width + 10, x, y);
                menuOffset = width + 10;
                menuDirection = 2;
            } else {
                collapseMenu(2, -(width + 10), x, y);
                menuOffset = -(width + 10);
                menuDirection = 2;
            }
        }
    }


    /**
     * Each filter header toggles the single shared popup. If the popup is showing, it is dismissed
     * and onDismiss resets the headers. Otherwise it is loaded with that filter's names, shown
     * under anchorView, and the header is highlighted with its expanded flag set. Tapping a second
     * header while the popup is open only closes it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add:
                EventTracker.trackEvent(LogUtils.moduleName + "-" + LogUtils.pageName + "-客户列表", "点击", "添加");
                Intent intent = new Intent(getActivity(), AddCustomerActivity.class);
                startActivity(intent);
                // Makes the next onResume, on return from the add screen, reset the filters and
                // reload page 1.
                shouldReloadOnResume = true;
                break;
            case R.id.rl_customerRank:
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                } else {
                    EventTracker.trackEvent(LogUtils.moduleName + "-" + LogUtils.pageName + "-客户列表", "点击", "等级");
                    filterPopup.setItems(rankNames);
                    filterPopup.setOnFilterSelectedListener(this);
                    filterPopup.showAsDropDown(anchorView);
                    customerRankText.setTextColor(getResources().getColor(R.color.blue123));
                    arrowRank.setBackgroundResource(R.drawable.bjiantou);
                    rankExpanded = true;
                }
                break;
            case R.id.rl_orderType:
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                } else {
                    EventTracker.trackEvent(LogUtils.moduleName + "-" + LogUtils.pageName + "-客户列表", "点击", "状态");
                    orderTypeExpanded = true;
                    filterPopup.setItems(orderTypeNames);
                    filterPopup.setOnFilterSelectedListener(this);
                    filterPopup.showAsDropDown(anchorView);
                    orderTypeText.setTextColor(getResources().getColor(R.color.blue123));
                    arrowOrderType.setBackgroundResource(R.drawable.bjiantou);
                }
                break;
            case R.id.rl_followStatus:
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                } else {
                    EventTracker.trackEvent(LogUtils.moduleName + "-" + LogUtils.pageName + "-客户列表", "点击", "跟进");
                    followStatusExpanded = true;
                    filterPopup.setItems(followStatusNames);
                    filterPopup.setOnFilterSelectedListener(this);
                    filterPopup.showAsDropDown(anchorView);
                    followStatusText.setTextColor(getResources().getColor(R.color.blue123));
                    arrowFollowStatus.setBackgroundResource(R.drawable.bjiantou);
                }
                break;
            case R.id.rl_city:
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                } else {
                    EventTracker.trackEvent(LogUtils.moduleName + "-" + LogUtils.pageName + "-客户列表", "点击", "城市");
                    cityExpanded = true;
                    filterPopup.setItems(cityNames);
                    filterPopup.setOnFilterSelectedListener(this);
                    filterPopup.showAsDropDown(anchorView);
                    cityText.setTextColor(getResources().getColor(R.color.blue123));
                    arrowCity.setBackgroundResource(R.drawable.bjiantou);
                }
                break;
            case R.id.ll_clickreload:
                // Retries with the current filters and the current page.
                loadCustomerList();
                break;
            case R.id.iv_btn:
                dockFloatButton(floatButton);
                break;
            case R.id.iv_btn1:
                // Each sub-button opens its screen and then folds the menu using the stored
                // direction, offset and position.
                Intent ebs_n = new Intent(getActivity(), EbsNonlocalActivity.class);
                startActivity(ebs_n);
                collapseMenu(menuDirection, menuOffset, buttonX, buttonY);
                break;
            case R.id.iv_btn2:
                EventTracker.trackEvent(LogUtils.moduleName + "-" + LogUtils.pageName + "-客户列表", "点击", "我的关注");
                Intent ebs_a = new Intent(getActivity(), EbsAttentionActivity.class);
                startActivity(ebs_a);
                collapseMenu(menuDirection, menuOffset, buttonX, buttonY);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(String data, int position) {
        selectedValue = data;
        if (rankExpanded) {
            EventTracker.trackEvent(LogUtils.moduleName + "-" + LogUtils.pageName + "-客户列表", "点击", "等级-" + selectedValue);
            customerRankText.setText(selectedValue);
            if (position == 0) {
                userRankId = "-999";
            } else {
                userRankId = findIdByName(rankItems, rankNames, selectedValue);
            }
        }
        if (orderTypeExpanded) {
            EventTracker.trackEvent(LogUtils.moduleName + "-" + LogUtils.pageName + "-客户列表", "点击", "状态-" + selectedValue);
            orderTypeText.setText(selectedValue);
            signFilter = findIdByName(orderTypeItems, orderTypeNames, selectedValue);
        }
        if (followStatusExpanded) {
            EventTracker.trackEvent(LogUtils.moduleName + "-" + LogUtils.pageName + "-客户列表", "点击", "跟进-" + selectedValue);
            followStatusText.setText(selectedValue);
            stateId = findIdByName(followStatusItems, followStatusNames, selectedValue);
        }
        if (cityExpanded) {
            EventTracker.trackEvent(LogUtils.moduleName + "-" + LogUtils.pageName + "-客户列表", "点击", "城市-" + selectedValue);
            cityText.setText(selectedValue);
            if (selectedValue.equals("全部")) {
                cityName = "0";
            } else {
                cityName = selectedValue;
            }
        }
        currentPage = 1;
        customerAdapter.notifyDataSetInvalidated();
        loadCustomerList();
    }

    /**
     * The API version depends on the user: type "1", or type "0" with knowcurrent 5, uses "v4.4",
     * and every other user uses "v3.7".
     */
    private void loadCustomerList() {
        UserInfo info = AgentApp.getInstance().getUserInfo2();
        String version;
        if ((info.getUsertype().equals("0") && info.knowcurrent == 5) || info.getUsertype().equals("1")) {
            version = "v4.4";
        } else {
            version = "v3.7";
        }
        // This flag is static, so it is shared by every instance of this fragment. It is set back
        // to true when a response parses with a non-null result or its parsing throws, so
        // onRefresh will not start a second request while one is pending.
        loadAllowed = false;//防止重复请求
        // Request parameters. Page and PageSize are sent as strings, and SearchKey is always empty
        // for this list.
        HashMap<String, String> paris = new HashMap<>();
        paris.put("OperOrderType", "0");
        paris.put("UserRankID", userRankId);
        paris.put("StateID", stateId);
        paris.put("IsQianyue", signFilter);
        paris.put("CityName", cityName);
        paris.put("SearchKey", "");
        paris.put("Page", "" + currentPage);
        paris.put("PageSize", "" + pageSize);
        AfinalHttpApi.getInstance().sendRequestWithInterface(RequestBuilder.getInstance().build(version, true, "OrderList", paris, true), new AjaxCallBack() {
            @Override
            public void onSuccess(Object o) {
                parseCustomerList((String) o);
            }

            // On a transport failure the list is hidden and the reload view is shown.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                customerListView.setVisibility(View.GONE);
                showErrorView();
            }

            // The full-screen loading overlay appears only for requests that did not come from
            // pull-to-refresh or load-more.
            @Override
            public void onStart() {
                super.onStart();
                if (showLoadingView) {
                    showLoadingView();
                }
            }

            public void parseCustomerList(String t) {
                super.onSuccess(t);
                try {
                    if (t != null) {
                        hideLoadingView();
                        customerListView.setVisibility(View.VISIBLE);
                        List<Orderlist> list;
                        customersResult = JsonParser.fromJson(t, CustomersListBean.class);
                        if (customersResult != null) {
                            totalCount = customersResult.count;
                            list = customersResult.orderlist;
                            // Pull-to-refresh and load-more indicators are stopped when a result
                            // parsed, and in the catch below when parsing throws.
                            stopListLoading();
                            // With pageSize 20 and a count of 45, pages 1, 2 and 3 add 20, 20 and
                            // 5 rows. customerOrders.size() then equals totalCount, so onLoadMore
                            // stops requesting.
                            if (totalCount > 0) {
                                countText.setText("总共有" + totalCount + "位客户");
                                // 为刷新时，清空老数据
                                if (currentPage == 1) {
                                    customerOrders.clear();
                                }
                                customerOrders.addAll(list);
                                customerAdapter.notifyDataSetChanged();
                                loadAllowed = true;
                                currentPage++;
                            } else {
                                loadAllowed = true;
                                customerListView.setVisibility(View.GONE);
                                showTip("暂无客户列表", 0);
                            }
                        } else {// 没有请求到数据，显示“重新加载”界面
                            customerListView.setVisibility(View.GONE);
                            showErrorView();
                            // Rebinds the reload view to call loadCustomerList directly, replacing
                            // the fragment's own click handler for it, and sets showLoadingView so
                            // the retry shows the loading overlay.
                            reloadLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadCustomerList();
                                }
                            });
                            showLoadingView = true;
                        }
                    }
                } catch (Exception e) {
                    // Any exception while parsing or updating the views ends in the same error
                    // state as a null result, with the list indicators stopped and requests
                    // allowed again.
                    stopListLoading();
                    customerAdapter.notifyDataSetChanged();
                    loadAllowed = true;
                    customerListView.setVisibility(View.GONE);
                    showErrorView();
                    showLoadingView = true;
                }
            }
        }, Boolean.TRUE);
    }

    /**
     * Gives hosting code access to the adapter that shows customerOrders.
     */
    public OrderListAdapter getCustomerAdapter() {
        return customerAdapter;
    }

    /**
     * Finds the name's position in the names list and returns the id at that position in the item
     * list. Duplicate names resolve to the first match.
     */
    private String findIdByName(List<ItemInfo> mmList, List<String> list, String name) {
        int indexOf = list.indexOf(name);
        return mmList.get(indexOf).id;
    }

    private void stopListLoading() {
        customerListView.stopRefresh();
        customerListView.stopLoadMore();
    }

    /**
     * With a network, the pull indicator is stopped at once rather than when the response arrives.
     * The page is reset to 1, and a request starts only if no other request is pending. Without a
     * network it only shows a toast.
     */
    @Override
    public void onRefresh() {
        showLoadingView = false;
        if (ToastUtils2.isNetworkAvailable(getActivity().getApplicationContext())) {
            customerListView.stopRefresh();
            currentPage = 1;
            if (loadAllowed) {
                loadCustomerList();
            }
        } else {
            customerListView.stopRefresh();
            ToastUtils2.showToast(getActivity().getApplicationContext(), "网络连接异常！");
        }
    }

    @Override
    public void onLoadMore() {
        showLoadingView = false;
        if (totalCount == customerOrders.size()) {
            ToastUtils2.showToast(getActivity().getApplicationContext(), "暂无更多数据!", Toast.LENGTH_SHORT);
            customerListView.stopLoadMore();
        } else if (ToastUtils2.isNetworkAvailable(getActivity().getApplicationContext())) {
            loadCustomerList();
        } else {
            customerListView.setLoadMoreFailed();
            ToastUtils2.showToast(getActivity().getApplicationContext(), "网络连接异常！");
        }
    }

    /**
     * loadLayout is an overlay holding the progress bar, the tip and the reload view. Each of
     * these four methods sets which of its children is visible.
     */
    public void showLoadingView() {
        loadLayout.setVisibility(View.VISIBLE);
        tipLayout.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showErrorView() {
        loadLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tipLayout.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        loadLayout.setVisibility(View.GONE);
    }

    /**
     * A res of 0 leaves the tip image as it was and changes only the text.
     */
    public void showTip(String text, int res) {
        loadLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tipLayout.setVisibility(View.VISIBLE);
        if (res != 0)
            tipImage.setBackgroundResource(res);
        tipText.setText(text);
        reloadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldReloadOnResume) {
            shouldReloadOnResume = false;
            showLoadingView = true;
            currentPage = 1;
            userRankId = "-999";
            signFilter = "0";
            stateId = "0";
            cityName = "0";
            customerRankText.setText("等级");
            orderTypeText.setText("状态");
            followStatusText.setText("跟进");
            cityText.setText("城市");
            customerOrders.clear();
            customerAdapter.notifyDataSetChanged();
            loadCustomerList();
        }
    }
}
