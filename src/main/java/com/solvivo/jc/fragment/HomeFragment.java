/*
 * Drives the home screen: a pull-to-refresh page with an auto-scrolling ad poster, a paged grid of
 * function icons built from the user's permission list, a statistics panel that switches between
 * four periods, badge counts and a refresh-count hint. The fragment asks HomePresenter for data,
 * and the presenter answers through the HomeDataCallback methods implemented below. showIcons is
 * the hub: once the permission list arrives, it builds the icon adapter and then requests
 * statistics, ad pictures, the refresh count and, for 4S users, extra data. The static
 * sharedAuthList and the instance's previousAuthList carry state across hide and show, and
 * onHiddenChanged compares them to decide whether to rebuild the icons.
 */
package com.solvivo.jc.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.activity.ManageCaseIndexActivity;
import com.solvivo.jc.activity.OwnerDiaryListActivity;
import com.solvivo.jc.activity.WebWindowActivity;
import com.solvivo.jc.adapter.IconPagerAdapter;
import com.solvivo.jc.presenter.HomePresenter;
import com.solvivo.jc.callback.HomeDataCallback;
import com.solvivo.jc.db.AuthDBInfo;
import com.solvivo.jc.db.StatisticsDataInfo;
import com.solvivo.jc.entity.TopPicBean;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.utils.DataHelper;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.widget.viewpager.AutoScrollPoster;

import java.util.ArrayList;
import java.util.List;

/**
 * 装修帮的,建材帮的首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, HomeDataCallback {
    /**
     * Static, so it is shared by every instance of this fragment and outlives any one of them.
     * showIcons points it at a fresh copy of the permission list, and showEmpty clears it in
     * place.
     */
    public static List<AuthDBInfo> sharedAuthList;
    /**
     * 上一次的权限列表
     */
    private List<AuthDBInfo> previousAuthList;

    /**
     * Created on demand by loadData, resumeLoad or onHiddenChanged. onClick, showIcons and
     * showEmpty use it without a null check, so one of those must have run first.
     */
    private HomePresenter presenter;
    private Context context;

    /**
     * Null until the first showIcons, or until a permission change is seen in onHiddenChanged. The
     * 4S requests are skipped while it is null, and the badge callbacks dereference it directly.
     */
    private IconPagerAdapter iconAdapter;
    /**
     * Selected period code: 1001 week, 1002 month, 1003 quarter, 1004 year, as set by the period
     * clicks in onClick. It starts on month, and findKeyDataIndex matches it against each record's
     * datatitlecode.
     */
    private int currentPeriod = 1002;
    private UserInfo userInfo;
    /**
     * Set once in onViewCreated and read before every 4S data request.
     */
    private boolean isFourS = false;

    private DataHelper dataHelper;

    private TextView titleText;// 页面标题

    /**
     * Copy of the last list passed to showKeyData with ishas true. The detail clicks only open a
     * link when it holds exactly four records.
     */
    public List<StatisticsDataInfo> statisticsList;

    /**
     * Rebuilt by every showAdPics and never left empty there, so showEmpty can treat null as
     * meaning no ad pictures have arrived yet.
     */
    public List<TopPicBean.PicList> adPicList;

    // 定义页面动画
    Animation pushLeftInAnim;
    /**
     * Played on detailLayout by selectPeriod: right-in when moving to a smaller period code,
     * left-in when moving to a larger one.
     */
    Animation pushRightInAnim;

    private SwipeRefreshLayout refreshLayout;

    private ScrollView scrollView;
    private RelativeLayout adLayout;// 热门推荐广告
    private RelativeLayout progressLayout;
    private ImageView errorImage;// 错误刷新图标
    private ImageView adDeleteImage;
    private AutoScrollPoster adPoster;//自动轮播的框架布局控件
    private LinearLayout imgLayout;//热门推荐广告点的图片布局

    private LinearLayout iconLayout;
    private LinearLayout contentLayout; // 首页主页面内容

    private ViewPager iconPager;

    private View weekLine;
    private View monthLine;
    private View quarterLine; // 最下面的下划线
    private View yearLine;
    /**
     * Shown and hidden together with refreshText in showRefreshHint.
     */
    private View refreshLine;

    private LinearLayout keyDataLayout;//关键指标
    private LinearLayout weekLayout;
    private LinearLayout monthLayout;
    private LinearLayout quarterLayout;
    private LinearLayout yearLayout;

    private TextView weekText;
    private TextView monthText;
    private TextView quarterText;
    private TextView yearText;

    private LinearLayout detailLayout;
    private LinearLayout customerLayout;
    private LinearLayout meetLayout;
    private LinearLayout amountHouseLayout;
    private LinearLayout paymentLayout;
    private LinearLayout signLayout;
    private LinearLayout noShiftLayout;
    private LinearLayout diaryLayout;
    private LinearLayout controlPaymentLayout;

    private TextView customerNumText;
    private TextView customerText;
    private TextView meetNumText;
    private TextView meetText;
    private TextView amountHouseNumText;
    private TextView amountHouseText;
    private TextView paymentNumText;
    private TextView paymentText;
    private TextView signNumText;
    private TextView signText;
    private TextView noShiftNumText;
    private TextView noShiftText;
    private TextView diaryNumText;
    private TextView diaryText;
    private TextView refreshText;
    private TextView controlPaymentNumText;
    private TextView controlPaymentText;

    private TextView noneText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The hosting activity serves as the context for the presenter, the icon adapter and the
        // animations, so it must be set before initViews runs.
        context = getActivity();
        userInfo = AgentApp.getInstance().getUserInfo2();
        // 4S mode is on when Is4s_type parses to 1 or 2. A null or empty value means off, and a
        // non-numeric value makes Integer.parseInt throw NumberFormatException.
        isFourS = StringUtils.isNullOrEmpty(userInfo.getIs4s_type()) ? false
                : (Integer.parseInt(userInfo.getIs4s_type()) == 1 ? true :
                (Integer.parseInt(userInfo.getIs4s_type()) == 2 ? true : false));

        // Order matters here: the listeners and the first request both touch views that initViews
        // binds.
        initViews(view);
        bindListeners();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one, which comes right after onViewCreated has
        // already called loadData.
        resumeLoad();
        // Paired with stopAutoScroll in onStop, so the poster only scrolls while the fragment is
        // started.
        adPoster.startAutoScroll();
        // Only 4S users request the extra data, both here and when the fragment is shown again;
        // on the first resume showIcons requests it once the icon adapter exists.
        if(isFourS && iconAdapter != null){
        	presenter.requestFourSData();
        }
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // This hook fires when a transaction hides or shows the fragment, not on lifecycle
        // changes, so it repeats the refresh that onResume would do.
        if (hidden) {

            if (adPoster != null) {
                adPoster.stopAutoScroll();
            }

        } else {
            if (adPoster != null) {
                adPoster.startAutoScroll();

            }
    		if (presenter == null) {
    			presenter = new HomePresenter(context, this);
    		}
    		
    		// Ad pictures are requested again on every show; the result replaces adPicList in
    		// showAdPics.
    		presenter.requestAdPics();
    		
            resumeLoad();
            if(isFourS && iconAdapter != null){
            	presenter.requestFourSData();
            }
            // A non-empty permission list means content can be displayed.
            if (sharedAuthList != null && sharedAuthList.size() > 0) {
            	 // Because && binds tighter than ||, this reads as: no earlier list, or an earlier
            	 // list that was empty. The page is leaving the empty state, so the content views
            	 // come back.
            	 if (previousAuthList != null && previousAuthList.size() == 0 || previousAuthList == null) {
                     showContent();
                 }

                 //权限如果有变更，重新布局
                 if (previousAuthList != null && !previousAuthList.equals(sharedAuthList) || previousAuthList == null) {
                	 // The same precedence applies: rebuild when there is no earlier list or when
                	 // List.equals finds a difference, comparing element by element in order.
                	 // previousAuthList holds the very object in sharedAuthList, so a difference
                	 // appears only after the static field has been pointed at another list.
                	 iconAdapter = new IconPagerAdapter(context, iconPager,sharedAuthList, iconLayout);
                     iconPager.setAdapter(iconAdapter);
                	 previousAuthList = new ArrayList<AuthDBInfo>();
                     // After this assignment previousAuthList aliases sharedAuthList and is not a
                     // separate copy.
                     previousAuthList = sharedAuthList;
                     // Statistics follow the rebuild. The refresh count is requested only when
                     // knowcurrent is 0 or 5; the single | evaluates both comparisons, which gives
                     // the same result as ||.
                     presenter.requestStatistics();
                     /** 请求刷新次数 */
                     if (userInfo.knowcurrent == 0
                     | userInfo.knowcurrent == 5 ) {
                         /**已刷新次数*/
                         presenter.requestRefreshCount();
                     }
                 }
            } else {
            	previousAuthList = new ArrayList<AuthDBInfo>();
	            previousAuthList = sharedAuthList;
            	// previousAuthList now holds the same null or empty value. Once sharedAuthList
            	// later refers to a different non-empty list, both checks above pass, so
            	// showContent runs and the icons are rebuilt.
            	showEmpty();
            }
		}
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops the poster while the fragment is not visible; onResume and onHiddenChanged start
        // it again.
        adPoster.stopAutoScroll();
    }

    /**
     * Binds every view field. Later methods and presenter callbacks use these fields without null
     * checks, so any new layout id must be looked up here.
     */
    private void initViews(View view) {
    	titleText = (TextView)view.findViewById(R.id.tv_title);
        // The title depends on the application's package name. For any package other than the two
        // checked, the title keeps the text from the layout.
        if ("com.solvivo.jc".equals(AgentApp.getInstance().getApplicationContext()
                .getPackageName()) ? true : false) {
            titleText.setText("建材帮");
        } else if ("com.solvivo.home".equals(AgentApp.getInstance().getApplicationContext()
                .getPackageName()) ? true : false) {
            titleText.setText("装修帮");
        }
        /** 统计：首页的打开 */
		Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.eventCategory + "-" + "首页");
    	refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        scrollView = (ScrollView) view.findViewById(R.id.sl);
        adLayout = (RelativeLayout) view.findViewById(R.id.rl_ad);
        adPoster = (AutoScrollPoster) view.findViewById(R.id.vp_ad);
        imgLayout = (LinearLayout)view.findViewById(R.id.ll_img);

        iconLayout = (LinearLayout) view.findViewById(R.id.ll_icon);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        iconPager = (ViewPager) view.findViewById(R.id.vp_icon);

        keyDataLayout = (LinearLayout)view.findViewById(R.id.ll_keydata);
        weekLayout = (LinearLayout)view.findViewById(R.id.ll_week);
        weekText = (TextView)view.findViewById(R.id.tv_week);
        weekLine = view.findViewById(R.id.v_week);
        monthLayout = (LinearLayout)view.findViewById(R.id.ll_month);
        monthText = (TextView)view.findViewById(R.id.tv_month);
        monthLine = view.findViewById(R.id.v_month);
        quarterLayout = (LinearLayout)view.findViewById(R.id.ll_quarter);
        quarterText = (TextView)view.findViewById(R.id.tv_quarter);
        quarterLine = view.findViewById(R.id.v_quarter);
        yearLayout = (LinearLayout)view.findViewById(R.id.ll_year);
        yearText = (TextView)view.findViewById(R.id.tv_year);
        yearLine = view.findViewById(R.id.v_year);

        detailLayout = (LinearLayout)view.findViewById(R.id.ll_datadetail);
        customerLayout = (LinearLayout)view.findViewById(R.id.ll_customer);
        customerNumText = (TextView)view.findViewById(R.id.tv_customernum);
        customerText = (TextView)view.findViewById(R.id.tv_customer);
        meetLayout = (LinearLayout)view.findViewById(R.id.ll_meet);
        meetNumText = (TextView)view.findViewById(R.id.tv_meetnum);
        meetText = (TextView)view.findViewById(R.id.tv_meet);
        amountHouseLayout = (LinearLayout)view.findViewById(R.id.ll_amounthoust);
        amountHouseNumText = (TextView)view.findViewById(R.id.tv_amounthoustnum);
        amountHouseText = (TextView)view.findViewById(R.id.tv_amounthoust);
        paymentLayout = (LinearLayout)view.findViewById(R.id.ll_payment);
        paymentNumText = (TextView)view.findViewById(R.id.tv_paymentnum);
        paymentText = (TextView)view.findViewById(R.id.tv_payment);
        signLayout = (LinearLayout)view.findViewById(R.id.ll_sign);
        signNumText = (TextView)view.findViewById(R.id.tv_signnum);
        signText = (TextView)view.findViewById(R.id.tv_sign);
        noShiftLayout = (LinearLayout)view.findViewById(R.id.ll_noshift);
        noShiftNumText = (TextView)view.findViewById(R.id.tv_noshiftnum);
        noShiftText = (TextView)view.findViewById(R.id.tv_noshift);
        diaryLayout = (LinearLayout)view.findViewById(R.id.ll_diary);
        diaryNumText = (TextView)view.findViewById(R.id.tv_diarynum);
        diaryText = (TextView)view.findViewById(R.id.tv_diary);
        controlPaymentLayout = (LinearLayout)view.findViewById(R.id.ll_controlpayment);
        controlPaymentNumText = (TextView)view.findViewById(R.id.tv_controlpaymentnum);
        controlPaymentText = (TextView)view.findViewById(R.id.tv_controlpayment);

        refreshText = (TextView)view.findViewById(R.id.tv_refresh);
        refreshLine = view.findViewById(R.id.v_refresh);

        // 初始化动画
        pushLeftInAnim = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
        // Both animations are loaded with context, which is why onViewCreated assigns context
        // before calling initViews.
        pushRightInAnim = AnimationUtils.loadAnimation(context, R.anim.push_right_in);

        progressLayout = (RelativeLayout) view.findViewById(R.id.rl_progress);
        errorImage = (ImageView) view.findViewById(R.id.iv_error); 
        // The error image follows the same package-name choice as the title.
        if ("com.solvivo.jc".equals(AgentApp.getInstance().getApplicationContext()
                .getPackageName()) ? true : false){
            errorImage.setBackgroundResource(R.drawable.loading_error_jcb);
        }else if("com.solvivo.home".equals(AgentApp.getInstance().getApplicationContext()
                .getPackageName()) ? true : false){
            errorImage.setBackgroundResource(R.drawable.loading_error);
        }
        adDeleteImage = (ImageView) view.findViewById(R.id.iv_ad_del);
        noneText = (TextView)view.findViewById(R.id.tv_none);
    }

    /**
     * Every clickable view routes to this fragment's onClick, which switches on the view id.
     */
    private void bindListeners() {
        weekLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);
        quarterLayout.setOnClickListener(this);
        yearLayout.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        meetLayout.setOnClickListener(this);
        amountHouseLayout.setOnClickListener(this);
        paymentLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        noShiftLayout.setOnClickListener(this);
        diaryLayout.setOnClickListener(this);
        controlPaymentLayout.setOnClickListener(this);

        iconPager.setOnTouchListener(new SwipeTouchListener());
        errorImage.setOnClickListener(this);
        adDeleteImage.setOnClickListener(this);
        refreshLayout.setColorSchemeResources(R.color.primary, R.color.orange, R.color.red);
        // A pull only re-requests home data; statistics, ads and badges follow through the
        // callbacks that come after showIcons.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        refreshText.setOnClickListener(this);
    }

    /** 添加滑动listener，防止禁用外层的SwipeRefreshLayout，导致ViewPager不滑动 */
    private class SwipeTouchListener implements View.OnTouchListener {

        /**
         * While a finger moves over the pager, the outer SwipeRefreshLayout is disabled so the
         * gesture is not taken as pull-to-refresh. Lifting or cancelling the touch enables it
         * again. Returning false leaves the event to the view itself, so paging still works.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    refreshLayout.setEnabled(true);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    refreshLayout.setEnabled(false);
                    break;
                }
            }
            return false;
        }
    }

    /**
     * 再次显示此fragment时加载数据
     */
    private void resumeLoad() {
        // Issues the same request as loadData. The presenter is created here if missing, so either
        // entry point can run first.
        if (presenter == null) {
            presenter = new HomePresenter(context, this);
        }

        presenter.requestHomeData();
    }

    /**
     * 设置热门推荐广告的展示与交互方式
     */
    private void setupAdPoster() {
        adPoster.setOnTouchListener(new SwipeTouchListener());
        adPoster.setScaleType(ImageView.ScaleType.FIT_XY);
        adPoster.setOnTouchListener(new SwipeTouchListener());
        adPoster.setInfiniteLoop(false);
        // Binds adPicList, which showAdPics has just filled, together with imgLayout for the
        // indicator dots.
        adPoster.bindPosters(
        		context,
        		adPoster,
        		adPicList,
        		imgLayout);
        adPoster.setScrollInterval(5000);
        adPoster.setOnItemViewClickListener(new AutoScrollPoster.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(View view, Object item) {
                String url = (String) item;
                if (StringUtils.isNullOrEmpty(url)) {

                } else {
                    if (url.startsWith("http")) {
                        Intent intent = new Intent(getActivity(), WebWindowActivity.class);
                        intent.putExtra("flag", 1);
                        intent.putExtra("isshare", true);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View viewItem, int position, long id) {

    }

    /**
     * 加载第一次的数据
     */
    private void loadData() {
        if (presenter == null) {
            presenter = new HomePresenter(context, this);
        }

        presenter.requestHomeData();
    }

    /**
     * Clicks are dispatched by view id; ids not listed fall through to default and are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 点击网络错误的刷新图标
            case R.id.iv_error: {
                // The retry repeats only the first request; the rest of the page reloads through
                // the callbacks that follow it.
                presenter.requestHomeData();
                break;
            }
            // 选择时间段
            case R.id.ll_week: {
            	 // Tapping the period that is already selected does nothing, so its animation does
            	 // not replay.
            	 if(currentPeriod != 1001){
            		 selectPeriod(weekLayout,weekText,1001);
            	 }
                break;
            } case R.id.ll_month: {
            	 if(currentPeriod != 1002){
            		 selectPeriod(monthLayout,monthText,1002);
            	 }
            	
                break;
            } case R.id.ll_quarter: {
            	 if(currentPeriod != 1003){
            		 selectPeriod(quarterLayout,quarterText,1003);
            	 }
            	
                break;
            } case R.id.ll_year: {
            	 if(currentPeriod != 1004){
            		 selectPeriod(yearLayout,yearText,1004);
            	 }
            	
                break;
            } case R.id.ll_customer: {
            	// Links need all four period records. findKeyDataIndex returns 0 when no record
            	// carries the current code, so a missing quarter record would open the first
            	// record's link.
            	if (statisticsList != null && statisticsList.size() == 4) {
            		openUrl(statisticsList.get(findKeyDataIndex(currentPeriod)).getCustomerurl());
                }
                break;
            } case R.id.ll_meet: {
            	if (statisticsList != null && statisticsList.size() == 4) {
            		openUrl(statisticsList.get(findKeyDataIndex(currentPeriod)).getMeeturl());
                }
                break;
            } case R.id.ll_amounthoust: {
            	if (statisticsList != null && statisticsList.size() == 4) {

            		openUrl(statisticsList.get(findKeyDataIndex(currentPeriod)).getAmounturl());
                }
                break;
            } case R.id.ll_payment: {
            	if (statisticsList != null && statisticsList.size() == 4) {
            		openUrl(statisticsList.get(findKeyDataIndex(currentPeriod)).getPaymenturl());
                }
                break;
            } case R.id.ll_sign: {
            	if (statisticsList != null && statisticsList.size() == 4) {
            		openUrl(statisticsList.get(findKeyDataIndex(currentPeriod)).getSignurl());
                }
                break;
            } case R.id.ll_noshift: {
            	if (statisticsList != null && statisticsList.size() == 4) {
            		openUrl(statisticsList.get(findKeyDataIndex(currentPeriod)).getNoshifturl());
                }
                break;
            } case R.id.ll_diary: {
               // The diary screen opens without any statistics data.
               Intent diary = new Intent();
               diary.setClass(getActivity(), OwnerDiaryListActivity.class);
               startActivity(diary);
               break;
            } case R.id.ll_controlpayment: {
            	if (statisticsList != null && statisticsList.size() == 4) {
            		openUrl(statisticsList.get(findKeyDataIndex(currentPeriod)).getControlurl());
                }
                break;
            } case R.id.iv_ad_del: {
                // Hides the ad area and stops scrolling. No code in this class makes adLayout
                // visible again.
                adLayout.setVisibility(View.GONE);
                adPoster.stopAutoScroll();
                break;
            }
            // Tapping the refresh-count hint opens ManageCaseIndexActivity.
            case R.id.tv_refresh: {
            	Intent intent = new Intent();
            	intent.setClass(getActivity(), ManageCaseIndexActivity.class);
                startActivity(intent);
                break;
            }
            default: {
                break;
            }
        }
    }


    @Override
    public void showAdPics(List<TopPicBean.PicList> picList) {

        // At least one entry is always left in the list. With a null or empty result, a single
        // blank PicList is added so the poster still has one item to bind.
        adPicList = new ArrayList<TopPicBean.PicList>();
        if(picList != null && picList.size() > 0){

            adPicList.addAll(picList);
        }else{
            TopPicBean bean = new TopPicBean();
            // PicList is an inner class, so creating one needs an enclosing TopPicBean instance.
            TopPicBean.PicList pic =   bean.new PicList();
            adPicList.add(pic);
        }
        setupAdPoster();
    }

    @Override
    public void showIcons(List<AuthDBInfo> authDBInfoList) {

        sharedAuthList = new ArrayList<AuthDBInfo>();
        previousAuthList = new ArrayList<AuthDBInfo>();
        // authDBInfoList must be non-null for addAll. The elements are copied, so later changes to
        // the caller's list do not reach sharedAuthList.
        sharedAuthList.addAll(authDBInfoList);
        // This aliasing is why onHiddenChanged normally sees no change, unless the static field is
        // reassigned later.
        previousAuthList = sharedAuthList;

        iconAdapter = new IconPagerAdapter(context, iconPager, sharedAuthList, iconLayout);
        iconPager.setAdapter(iconAdapter);

		// Once the icons exist, the dependent data is requested. The badge callbacks rely on
		// iconAdapter, which is assigned just above.
		presenter.requestStatistics();
		presenter.requestAdPics();
		
		/** 请求刷新次数 */
		if (userInfo.knowcurrent == 0
				| userInfo.knowcurrent == 5) {
			/**已刷新次数*/
			presenter.requestRefreshCount();
		}
		// On first load this is where 4S data is requested, because onResume skips the request
		// while iconAdapter is still null.
		if(isFourS){
			presenter.requestFourSData();
		}
    }

    @Override
    public void showKeyData(List<StatisticsDataInfo> dataInfos, boolean ishas) {
        // When ishas is false, the panel is hidden and the earlier statisticsList is kept, so
        // detail clicks may still use old records.
        if (ishas) {
            keyDataLayout.setVisibility(View.VISIBLE);
            statisticsList = new ArrayList<StatisticsDataInfo>();
            statisticsList.addAll(dataInfos);

            // Every fill looks up the record for the selected period through findKeyDataIndex.
            fillKeyData(statisticsList,findKeyDataIndex(currentPeriod));
        } else {
            keyDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the eight counters of one record. A null list or an index beyond its end leaves the
     * previous numbers on screen. Appending "" turns each value into a String, so setText never
     * receives a bare int, which it would treat as a resource id.
     */
    private void fillKeyData(List<StatisticsDataInfo> dataInfos,int index){

        if (dataInfos != null && dataInfos.size() > index) {
            customerNumText.setText(dataInfos.get(index).getCustomersnum() + "");
            meetNumText.setText(dataInfos.get(index).getMeetnum() + "");
            amountHouseNumText.setText(dataInfos.get(index).getAmounthoustnum() + "");
            paymentNumText.setText(dataInfos.get(index).getPaymentnum() + "");
            signNumText.setText(dataInfos.get(index).getSignnum() + "");
            noShiftNumText.setText(dataInfos.get(index).getNoshiftnum() + "");
            diaryNumText.setText(dataInfos.get(index).getDiarynum() + "");
            controlPaymentNumText.setText(dataInfos.get(index).getControlpaymentnum() + "");
        }
    }

	/**
	 * Linear search that returns the first record whose datatitlecode equals keyData, and 0
	 * otherwise. For example, with codes [1001, 1002, 1003, 1004], 1003 gives 2; an unknown code,
	 * a null list or an empty list gives 0.
	 */
	private int findKeyDataIndex(int keyData) {
		if (statisticsList != null && statisticsList.size() > 0) {
			for (int i = 0; i < statisticsList.size(); i++) {
				if(keyData == statisticsList.get(i).getDatatitlecode()){
					return i;
				}
			}
		}
		return 0;
	}

    private void selectPeriod(View lineView,TextView selectText,int keyCode) {
    	// The direction is decided before currentPeriod is overwritten. Going from quarter 1003 to
    	// week 1001 plays right-in, and going from 1001 to 1004 plays left-in.
    	if(currentPeriod > keyCode){
    		detailLayout.startAnimation(pushRightInAnim);
    	}else{
    		detailLayout.startAnimation(pushLeftInAnim);
    	}
      
        currentPeriod = keyCode;
        // With a null statisticsList this does nothing, so the period still switches while the
        // numbers stay as they were.
        fillKeyData(statisticsList,findKeyDataIndex(currentPeriod));

		// The layout passed in decides which underline shows. View does not override equals, so
		// this is an identity check, and exactly one of the four underlines stays visible.
		if (weekLayout.equals(lineView)) {// 周
			weekLine.setVisibility(View.VISIBLE);
		} else {
			weekLine.setVisibility(View.INVISIBLE);
		}
		if (monthLayout.equals(lineView)) {// 月
			monthLine.setVisibility(View.VISIBLE);
		} else {
			monthLine.setVisibility(View.INVISIBLE);
		}
		if (quarterLayout.equals(lineView)) {// 季
			quarterLine.setVisibility(View.VISIBLE);
		} else {
			quarterLine.setVisibility(View.INVISIBLE);
		}
		if (yearLayout.equals(lineView)) {// 年
			yearLine.setVisibility(View.VISIBLE);
		} else {
			yearLine.setVisibility(View.INVISIBLE);
		}

		// The chosen label turns blue123 and the other three return to #333333.
		if (weekText.equals(selectText)) {// 周
			weekText.setTextColor(getResources().getColor(R.color.blue123));
			monthText.setTextColor(Color.parseColor("#333333"));
			quarterText.setTextColor(Color.parseColor("#333333"));
			yearText.setTextColor(Color.parseColor("#333333"));
		} else if (monthText.equals(selectText)) {// 月
			monthText.setTextColor(getResources().getColor(R.color.blue123));
			weekText.setTextColor(Color.parseColor("#333333"));
			quarterText.setTextColor(Color.parseColor("#333333"));
			yearText.setTextColor(Color.parseColor("#333333"));
		} else if (quarterText.equals(selectText)) {// 季
			quarterText.setTextColor(getResources().getColor(R.color.blue123));
			weekText.setTextColor(Color.parseColor("#333333"));
			monthText.setTextColor(Color.parseColor("#333333"));
			yearText.setTextColor(Color.parseColor("#333333"));
		} else if (yearText.equals(selectText)) {// 年
			yearText.setTextColor(getResources().getColor(R.color.blue123));
			weekText.setTextColor(Color.parseColor("#333333"));
			quarterText.setTextColor(Color.parseColor("#333333"));
			monthText.setTextColor(Color.parseColor("#333333"));
		}
    }

    /**
     * Every statistics link opens with the same fixed title.
     */
    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebWindowActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "综合统计");
        startActivity(intent);
    }

    @Override
    public void showFirstBadge(int num) {
        // A count of zero or less leaves the badge as it is, so an existing badge is not cleared
        // here. iconAdapter is used without a null check, so this must arrive after showIcons.
        if(num > 0){
            iconAdapter.updateWindowBadge(104, true, num);
        }
    }

    @Override
    public void showSecondBadge(int num) {
        // Same rule as showFirstBadge, for the icon with id 137.
        if(num > 0){
            iconAdapter.updateWindowBadge(137, true, num);
        }
    }

    @Override
    public void showThirdBadge(int num) {
        // Same rule, for id 108, with false as the second argument instead of true.
        if(num > 0){
            iconAdapter.updateWindowBadge(108, false, num);
        }
    }

    @Override
     public void showRefreshHint(String num, boolean ishas) {
        // num is shown as the presenter sends it, and the divider line follows the visibility of
        // the text.
        if (ishas) {
            refreshText.setVisibility(View.VISIBLE);
            refreshText.setText("已刷新："+num);
            refreshLine.setVisibility(View.VISIBLE);
        } else {
            refreshText.setVisibility(View.GONE);
            refreshLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        // Shows the progress overlay and hides both the empty-state text and the error image.
        refreshLayout.setRefreshing(true);
        progressLayout.setVisibility(View.VISIBLE);
        noneText.setVisibility(View.GONE);
        errorImage.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        // keyDataLayout is not restored here; showKeyData makes it visible when statistics arrive.
        progressLayout.setVisibility(View.GONE);
        iconPager.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showError() {
        // The progress overlay stays visible to hold the error image, which retries the home
        // request in onClick when tapped.
        progressLayout.setVisibility(View.VISIBLE);
        noneText.setVisibility(View.GONE);
        errorImage.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
        iconPager.setVisibility(View.GONE);
        keyDataLayout.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        if (sharedAuthList != null) {
            // The static list is cleared in place, so previousAuthList, when it aliases this
            // object, becomes empty too.
            sharedAuthList.clear();
        }
        if (adPicList == null) {
            // Requests ads only if none have arrived yet, so the poster still fills on an empty
            // home page.
            presenter.requestAdPics();
        }
        progressLayout.setVisibility(View.VISIBLE);
        errorImage.setVisibility(View.GONE);
        noneText.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
        iconPager.setVisibility(View.GONE);
        keyDataLayout.setVisibility(View.GONE);
    }

}
