/*
 * Shows two paged lists on one screen: open questions for the user's city and the user's own
 * answers, switched by two tabs with indicator bars. Each tab has its own XListView, adapter,
 * backing list and one-based page counter. loadPropertyQa and loadMyQa send a request through
 * mHttpApi, and their callbacks fill a list only if that tab is still current, then switch layers
 * with showLoadingState, showListState, showEmptyState or showErrorState. Pull-to-refresh resets
 * the tab's page to 1 and load-more reuses the advanced page; both wait on dataLoaded, which
 * onStart clears and a handled response sets. onActivityResult only sets flags that onResume acts
 * on, and parseXmlList is a static helper that fills objects from XML by reflection.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.entity.MyQA;
import com.solvivo.jc.entity.PropertyQA;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.widget.XListView;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 项目问答页面
 *
 */
public class PropertyQAActivity extends BaseActivity implements
        XListView.XListViewListener {

    /**
     * Tip layer with an image and text; only showEmptyState makes it visible, and every other
     * state method hides it.
     */
    @ViewInject(id=R.id.rl_tip)
    private RelativeLayout tipLayout;
    @ViewInject(id=R.id.iv_tip)
    private ImageView tipImage;
    @ViewInject(id=R.id.tv_tip)
    private TextView tipText;
    /**
     * Loading layer, visible in both the loading and the error state; the progress bar shows while
     * loading and reloadImage shows on error, where a click reloads the current tab.
     */
    @ViewInject(id=R.id.rl_pageloading)
    private RelativeLayout loadingLayout;
    @ViewInject(id=R.id.iv_clickReloadLayer)
    private ImageView reloadImage;
    @ViewInject(id=R.id.pb_progress)
    private ProgressBar progressBar;
    @ViewInject(id=R.id.iv)
    private ImageView image;
    /**
     * Tab buttons; their clicks go to onClick, which changes currentTab and the two indicator
     * views.
     */
    @ViewInject(id=R.id.ll_qa)
    private RelativeLayout qaTab;
    @ViewInject(id=R.id.ll_myqa)
    private RelativeLayout myQaTab;
    @ViewInject(id=R.id.xlv_qa)
    private XListView qaList;
    @ViewInject(id=R.id.xlv_myqa)
    private XListView myQaList;
    /**
     * Summary line for the answers tab, shown only with that tab and filled by loadMyQa with the
     * answer count, the accepted count and two derived percentages.
     */
    @ViewInject(id=R.id.tv_des)
    private TextView descText;
    @ViewInject(id=R.id.v_qa)
    private View qaIndicator;
    @ViewInject(id=R.id.v_myqa)
    private View myQaIndicator;

    private PropertyQAAdapter propertyQaAdapter;
    private MyQAAdapter myQaAdapter;
    
    /**
     * Written in only two places: by onActivityResult, and at the start of every loadPropertyQa
     * from the stored city.
     */
    private String selectId;//城市ID
    
    // 用于判定是否回答过了
    private int answerFlag;

    /**
     * Page size and one-based page for the question list; pageIndex advances only after a page
     * with at least one item, so load-more asks for the next page, while refresh, reload and
     * onResume reset it to 1.
     */
    private int pageSize = 10;
    private int pageIndex = 1;
    
    private int myPageSize = 10;
    /**
     * One-based page for the answer list; like pageIndex it advances after a load with a non-zero
     * count, so load-more on this tab requests the following page.
     */
    private int myPageIndex = 1;

    /**
     * When true, a request's onStart shows the full loading layer; refresh and load-more clear it
     * so the list stays visible under the XListView's own indicator, and tab clicks, onResume and
     * the reload image set it again.
     */
    private boolean showLoading = true;

    /**
     * 1 is the question tab and 2 the answers tab; response callbacks compare it so a reply that
     * arrives after a tab switch only sets dataLoaded and leaves the lists alone.
     */
    private int currentTab = 1;
    
    /**
     * Backing lists owned by the activity and passed to the adapters; page 1 clears them before
     * adding, later pages append, and a tab switch loads only while its list is empty.
     */
    private ArrayList<PropertyQA> propertyQaList = new ArrayList<PropertyQA>();
    private ArrayList<MyQA> myQaList2 = new ArrayList<MyQA>();
    
	private boolean resumed = true;

    // 一个flag,目的是当页面需要回到顶部的时候
    private boolean scrollToTop = true;
 // 一个flag,目的是当页面需要刷新的时候
    private boolean needReload = false;
	
 // 一个flag,数据加载完成后才允许下拉刷新和上拉加载
	private boolean dataLoaded = false;
  

    /**
     * The layout is set before listeners and adapters are attached to its views; no request is
     * made here, because onResume runs next and loads the current tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.propertyqa);
        setLeft1("返回");
        setTitle("问答");
        initListeners();
        initAdapters();
    }

    /**
     * Each adapter is built on the activity's own list object, so the later clear or addAll on
     * that list followed by update keeps adapter and list in step.
     */
    private void initAdapters() {
        propertyQaAdapter = new PropertyQAAdapter(mContext, propertyQaList);
        myQaAdapter = new MyQAAdapter(mContext, myQaList2);
        qaList.setAdapter(propertyQaAdapter);
        myQaList.setAdapter(myQaAdapter);
    }

    /**
     * Both lists report pull and load-more gestures to this activity's onRefresh and onLoadMore,
     * which pick the list to load by currentTab.
     */
    private void initListeners() {
        qaTab.setOnClickListener(this);
        myQaTab.setOnClickListener(this);
        reloadImage.setOnClickListener(this);
        qaList.setXListViewListener(PropertyQAActivity.this);
        qaList.setPullRefreshEnable(true);
        qaList.setPullLoadEnable(true);
        qaList.setDivider(null);
        myQaList.setDivider(null);
        myQaList.setXListViewListener(PropertyQAActivity.this);
        myQaList.setPullRefreshEnable(true);
        myQaList.setPullLoadEnable(true);
    }

    @Override
    public void onClick(View v) {
        // A tab click always sets showLoading, but loads or switches only when the tab actually
        // changes, so tapping the current tab does nothing more.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.iv_clickReloadLayer:
            // Reload image on the error layer: show the loading layer first, then request page 1
            // of the current tab.
            showLoadingLayer();
            reloadCurrentTab();
            break;
        case R.id.ll_qa:// 待解决
        	Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-待解决","点击","页面切换按钮");
            showLoading = true;
            if (currentTab != 1) {
                currentTab = 1;
                AgentApp.counter = 2;
                qaIndicator.setVisibility(View.VISIBLE);
                myQaIndicator.setVisibility(View.INVISIBLE);
                // A tab switch requests data only when that tab has never been filled; otherwise
                // the cached list is shown as it is, with no new request.
                if (propertyQaList.size() < 1) {
                    loadPropertyQa();
                } else {
                    showListState();
                }
            }
            break;
        case R.id.ll_myqa:// 我的回答
        	Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-我的回答","点击","页面切换按钮");
            showLoading = true;
            if (currentTab != 2) {
                currentTab = 2;
                AgentApp.counter = 2;
                qaIndicator.setVisibility(View.INVISIBLE);
                myQaIndicator.setVisibility(View.VISIBLE);
                if (myQaList2.size() < 1) {
                    loadMyQa();
                } else {
                    showListState();
                }
            }
            break;
        }

    }

    @Override
    protected void onResume() {
        // Runs on first show and on return from the detail or city page, acting on flags left by
        // onActivityResult. The question tab always restarts at page 1; the answers tab resets
        // myPageIndex but requests again only when answerFlag is 1, and otherwise keeps whatever
        // layer is already shown.
        super.onResume();
        resumed = true;
        LogUtils.debug("打印", "6847989" + answerFlag);
        showLoading = true;
        if (currentTab == 1) {
            pageIndex = 1;
            qaIndicator.setVisibility(View.VISIBLE);
            myQaIndicator.setVisibility(View.INVISIBLE);
            // Set by onActivityResult after a city pick; this load takes the place of the
            // empty-list load below, so only one request for page 1 is sent.
            if(needReload){
            	loadPropertyQa();
            	needReload = false;
            } else if (propertyQaList.size() < 1) {
                loadPropertyQa();
            } else {
                showListState();
            }
        } else if (currentTab == 2) {
            myPageIndex = 1;
            qaIndicator.setVisibility(View.INVISIBLE);
            myQaIndicator.setVisibility(View.VISIBLE);
            if (answerFlag == 1) {
                loadMyQa();
                // Cleared after the call so a later resume without a new answer does not reload.
                answerFlag = 0;
            }
        }
    }

    /**
     * 获取待解决的问题
     */
    private void loadPropertyQa() {
    	// The city is read again on each call and falls back to "2" when the stored value is null
    	// or empty.
    	selectId = ToastUtils2.getCityId(mContext, mApp.getUserInfo2().soufunid);
    	if(StringUtils.isNullOrEmpty(selectId)){
    		selectId = "2";
    	}
        LogUtils.debug("打印", "cid=" + selectId);
        // Requests page pageIndex of pageSize items; State, Source, Classid, sort and isreal are
        // fixed values, and the city is sent by the name in the stored user info.
        Map<String, String> map = new HashMap<String, String>();
        map.put("messagename", "GetLateStask");
        map.put("Page", pageIndex + "");
        map.put("Top", pageSize + "");
        map.put("State", "0");
        map.put("Source", "4");
        map.put("Classid", "2");
        map.put("sort", "1");
        map.put("isreal", "1");
        map.put("cityName", mApp.getUserInfo2().cityname);
        mHttpApi.request(map, new AjaxCallBack() {
            @Override
			public void onSuccess(Object o) {
				// The body is cast to String and handed to handleResult, which does all the work.
				handleResult((String) o);
			}
            public void handleResult(String result) {
                super.onSuccess(result);
                // A reply for the question tab is dropped if the user has switched tabs meanwhile;
                // only dataLoaded is set, so pull gestures work again.
                if (currentTab == 1) {
                    if (result != null) {
                        showListState();
                        try {
                            ArrayList<PropertyQA> mPropertyQAList = new ArrayList<PropertyQA>();
                            // Items are read from the "ask" key of the JSON body; any exception in
                            // this block is caught and printed before dataLoaded is set, so it
                            // stays false and pull gestures on this tab are ignored until another
                            // request is handled.
                            mPropertyQAList = JsonParser2.parseList(
                                    result, "ask",PropertyQA.class);
                            // Example: page 1 with 10 items clears the old list, adds the 10 and
                            // moves pageIndex to 2; a load-more with 10 more makes 20 and moves to
                            // 3. An empty reply shows the empty tip on page 1 and only a toast on
                            // a later page, with pageIndex unchanged.
                            if (mPropertyQAList.size() > 0) {
                                if (pageIndex == 1) {
                                    propertyQaList.clear();
                                }
                                propertyQaList.addAll(mPropertyQAList);
                                propertyQaAdapter.update(propertyQaList);
                                pageIndex++;
                            } else if (pageIndex == 1&& mPropertyQAList.size()<1) {
                                showEmptyState();
                                propertyQaList.clear();
                            } else if (pageIndex > 1) {
                                ToastUtils2.showToast(
                                        PropertyQAActivity.this, "已加载完",0);
                            }
                            dataLoaded = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A null body clears the data and shows the error layer only for page 1,
                        // so an existing list stays visible on a failed load-more.
                        if (pageIndex == 1) {
                            propertyQaList.clear();
                            propertyQaAdapter.update(propertyQaList);
                            showErrorState();
                        }
                    }
                } else {
                    dataLoaded = true;
                }
                // scrollToTop starts true and is set again by onActivityResult; the first response
                // handled for either tab consumes it by jumping to the top.
                if(scrollToTop){
                	qaList.setSelection(0);
                	scrollToTop = false;
                }
                // Ends any pull or load-more animation on the question list after each handled
                // response, including a dropped one from another tab.
                stopListLoading(qaList);
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            	super.onFailure(t, errorNo, strMsg);
                showErrorState();
            }

            @Override
            public void onStart() {
                super.onStart();
                if (showLoading) {
                    showLoadingState();
                }
                dataLoaded = false;
            }

        },true);
    }

    /**
     * 获取我的回答列表
     */
    private void loadMyQa() {
        // Requests page myPageIndex of myPageSize answers for the logged-in user id; Asktype,
        // Source and Accept are fixed values.
        Map<String, String> map = new HashMap<String, String>();
        map.put("messagename", "GetUserAsk");
        map.put("Userid", mApp.getUserInfo2().soufunid);
        map.put("Asktype", "2");
        map.put("pageIndex", myPageIndex + "");
        map.put("pagesize", myPageSize+ "");
        map.put("Source", "4");
        map.put("Accept", "-1");
        mHttpApi.request(map, new AjaxCallBack() {
            @Override
			public void onSuccess(Object o) {
				handleResult((String) o);
			}
            public void handleResult(String result) {
                super.onSuccess(result);
                if (currentTab == 2) {
                    if (result != null) {
                        showListState();
                        try {
                            // The "common" array carries the totals and only its first entry is
                            // read; an empty array makes get(0) throw, and the catch then leaves
                            // the list and the text unchanged.
                            ArrayList<MyQA> common = JsonParser2.parseList(result, "common",MyQA.class);
                            LogUtils.debug("打印", common.toString());
                            String mCount = common.get(0).askcount;
                            ArrayList<MyQA> mMyQAList = JsonParser2.parseList(result, "ask",MyQA.class);
                            DecimalFormat df = new DecimalFormat("#0.00");
                            // 得出百分比
                            Double percent = Double.parseDouble(common.get(0).acceptcount)
                                    / Double.parseDouble(common.get(0).askcount);
                            // Example: acceptcount 3 of askcount 12 gives percent 0.25, formatted
                            // with "#0.00" as "25.00%". With askcount 0 the double division gives
                            // NaN or Infinity instead of throwing, and that value is formatted
                            // into the text.
                            String p1 = df.format(percent * 100) + "%";
                            // 经纪人打败的百分比
                            Double ipercent = Math.sqrt(percent);
                            // The second figure is the square root of the rate: sqrt(0.25) = 0.5,
                            // shown as "50.00%".
                            String ip = df.format(ipercent * 100) + "%";
                            // Html.fromHtml renders the font tags, so the four figures appear in
                            // red within one TextView.
                            descText.setText(Html.fromHtml("回答<font color=\"#ff0000\">"
                                            + common.get(0).askcount + "</font>个问题，被采纳<font color=\"#ff0000\">"
                                            + common.get(0).acceptcount + "</font>个，采纳率<font color=\"#ff0000\">" + p1
                                            + "</font>，超过了<font color=\"#ff0000\">" + ip
                                            + "</font>的经纪人。"));
                            // The list is replaced on page 1 or appended on later pages only when
                            // askcount is above 0, and myPageIndex then advances; the empty state
                            // and end-of-list toast are reached only when the "ask" list parses to
                            // null. Integer.parseInt throws on a non-numeric count, which the
                            // catch takes.
                            if (mMyQAList != null) {
                                if (Integer.parseInt(mCount) > 0) {
                                    if (myPageIndex == 1) {
                                        myQaList2.clear();
                                        myQaList2.addAll(mMyQAList);
                                    } else if (myPageIndex > 1) {
                                        myQaList2.addAll(mMyQAList);
                                    }
                                    myQaAdapter.update(myQaList2);
                                    myPageIndex++;
                                }
                            } else if (myPageIndex == 1
                                    && Integer.parseInt(mCount) == 0) {
                                showEmptyState();
                                descText.setVisibility(View.GONE);
                                myQaList2.clear();
                            } else if (myPageIndex > 1) {
                                ToastUtils2.showToast(PropertyQAActivity.this,
                                        "已加载完",0);
                            }
                            dataLoaded = true;
                            // Here the animations are stopped inside the try, after dataLoaded is
                            // set.
                            stopListLoading(myQaList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // As on the question tab, a null body clears the data and shows the error
                        // layer only for page 1.
                        if (myPageIndex == 1) {
                            myQaList2.clear();
                            myQaAdapter.update(myQaList2);
                            showErrorState();
                        }
                    }
                } else {
                    dataLoaded = true;
                }
                if(scrollToTop){
                	myQaList.setSelection(0);
                	scrollToTop = false;
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            	super.onFailure(t, errorNo, strMsg);
                showErrorState();
            }

            @Override
            public void onStart() {
                super.onStart();
                if (showLoading) {
                    showLoadingState();
                }
                dataLoaded = false;
            }
        },true);

    }

    
    
    /**
     * 下拉刷新列表的监听
     */
    @Override
    public void onRefresh() {
        // Network is checked first; without it the gesture's animation is stopped at once and a
        // toast shown. With it, page 1 of the current tab is reloaded without the full loading
        // layer, but only once the last request has been handled, so overlapping pulls send no
        // second request.
        if (ToastUtils2.isNetworkAvailable(mContext)) {
            showLoading = false;
            if (currentTab == 1) {
            	if(dataLoaded){
            		pageIndex = 1;
            		loadPropertyQa();
            	}
                
            } else if (currentTab == 2) {
            	if(dataLoaded){
            		myPageIndex = 1;
                    loadMyQa();
            	}
            }
        } else {
            if (currentTab == 1) {
                qaList.stopRefresh();
            } else if (currentTab == 2) {
                myQaList.stopRefresh();
            }
            ToastUtils2.showToast(mContext,
                    "网络连接异常！");
        }
    }

    /**
     * 上拉加载列表的监听
     */
    @Override
    public void onLoadMore() {
        // Same checks as onRefresh, but the page counter keeps the value the last successful load
        // advanced it to, so the next page is requested and appended.
        if (ToastUtils2.isNetworkAvailable(mContext)) {
            showLoading = false;
            if (currentTab == 1) {
            	if(dataLoaded){
            		loadPropertyQa();
            	}
            } else if (currentTab == 2) {
            	if(dataLoaded){
            		loadMyQa();
            	}
            }
        } else {
            if (currentTab == 1) {
                qaList.stopLoadMore();
            } else if (currentTab == 2) {
                myQaList.stopLoadMore();
            }
            ToastUtils2.showToast(mContext,
                    "网络连接异常！");
        }
    }

    /**
     * Used by the reload click just before reloadCurrentTab, whose onStart then also shows the
     * progress bar; any exception from the view calls is swallowed.
     */
    private void showLoadingLayer() {
        try {
            loadingLayout.setVisibility(View.VISIBLE);
            reloadImage.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    private void reloadCurrentTab() {
        // Sets showLoading so onStart shows the full loading layer, and resets the current tab's
        // page to 1.
        showLoading = true;
        if (currentTab == 1) {
            pageIndex = 1;
            loadPropertyQa();
        } else if (currentTab == 2) {
            myPageIndex = 1;
            loadMyQa();
        }
    }

    /**
     * 下拉刷新或上拉加载更多完成
     */
    private void stopListLoading(XListView xlv) {
        // Called after a response without knowing which gesture started it, so both animations are
        // stopped.
        xlv.stopRefresh();
        xlv.stopLoadMore();
    }

    /**
     * Hides both lists and the tip and shows the progress bar; the summary text stays visible
     * while the answers tab loads, so its previous figures remain on screen.
     */
    protected void showLoadingState() {
        try {
            qaList.setVisibility(View.GONE);
            myQaList.setVisibility(View.GONE);
            if (currentTab == 1) {
                descText.setVisibility(View.GONE);
            } else {
                descText.setVisibility(View.VISIBLE);
            }
            tipLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            reloadImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Shows only the current tab's list, and the summary text only on the answers tab; the tip,
     * loading and reload views are hidden.
     */
    protected void showListState() {
        try {
            if (currentTab == 1) {
                qaList.setVisibility(View.VISIBLE);
                myQaList.setVisibility(View.GONE);
                descText.setVisibility(View.GONE);
            } else if (currentTab == 2) {
                qaList.setVisibility(View.GONE);
                myQaList.setVisibility(View.VISIBLE);
                descText.setVisibility(View.VISIBLE);
            }
            tipLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            reloadImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Hides both lists and shows the tip with "暂无问答"; descText is left as it is, so loadMyQa hides
     * it itself for an empty answers tab.
     */
    protected void showEmptyState() {
        try {
            myQaList.setVisibility(View.GONE);
            qaList.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
            tipImage.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            tipText.setText("暂无问答");
            loadingLayout.setVisibility(View.GONE);
            reloadImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the loading layer with the reload image in place of the progress bar; a click on that
     * image runs the reload path in onClick.
     */
    protected void showErrorState() {
        try {
            qaList.setVisibility(View.GONE);
            myQaList.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            reloadImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /*
     * 公共解析类: 把xml解析为对象列表, tags为根节点上要读取的属性名
     */
    public static <T> ArrayList<T> parseXmlList(String xml, String root,
            Class<T> c, String... tags) throws Exception {
        // Walks the pull parser event by event. A start tag equal to root opens a new instance of
        // c filled from the root attributes named in tags, any other start tag inside an open
        // instance goes into the public field of the same name, and the matching end tag adds the
        // instance to the list. Tag names are lower-cased before the start comparison, so root
        // must be given in lower case to match.
        ArrayList<T> list = null;
        // Counts fields set from attributes or child elements; zero means null is returned.
        int nodecount = 0;
        try {
            T info = null;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            StringReader sr = new StringReader(xml);
            parser.setInput(sr);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // The list is created at START_DOCUMENT, so input that fails before that event
                    // leaves it null.
                    list = new ArrayList<T>();
                    break;
                case XmlPullParser.START_TAG:
                    String tag = parser.getName().toLowerCase();
                    if (tag.equals(root)) {
                        // newInstance needs an accessible no-argument constructor; if it throws,
                        // the outer catch ends parsing.
                        info = c.newInstance();
                        if (tags.length > 0) {
                            Log.e("ID", "进入");
                            for (int i = 0; i < tags.length; i++) {
                                try {
                                    // getField finds only public fields, inherited ones included;
                                    // a missing name throws and is caught per name, so the other
                                    // tags still load.
                                    Field field = c.getField(tags[i]);
                                    if (field != null) {
                                        field.set(info, parser
                                                .getAttributeValue(null,
                                                        tags[i]));
                                        nodecount++;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        if (info != null) {
                            try {
                                // Element names map to public fields; unknown names throw, are
                                // printed and are skipped.
                                Field f = info.getClass().getField(tag);
                                if (f != null) {
                                    nodecount++;
                                    try {
                                        // nextText reads the element's text and moves to its end
                                        // tag; if it throws, for example when the element has
                                        // child elements, the parser's current text is stored
                                        // instead.
                                        f.set(info, parser.nextText());
                                    } catch (Exception e) {
                                        f.set(info, parser.getText());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Only the end of a root element completes an item, so an item whose root
                    // never closes is not added.
                    if (root.equalsIgnoreCase(parser.getName())) {
                        if (info != null) {
                            list.add(info);
                            info = null;
                        }
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    break;
                }
                eventType = parser.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // When no field was set from a child element or a root attribute, null is returned in
        // place of an empty list; callers must check for null.
        if (nodecount == 0) {
            list = null;
        }
        return list;
    }

    // 回调获取城市 或者回答问题成功就刷新数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only stores flags for onResume, which runs after this callback. Request code 233 is the
        // city pick and forces the question tab, a scroll to top and a reload; otherwise result
        // code 133 carries is_answer from the detail page, and 1 switches to the answers tab so
        // onResume reloads it.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 233) {
            selectId = data.getStringExtra("selectId");
            currentTab = 1;
            scrollToTop = true;
            needReload = true;
        } else if (resultCode==133) {
        	answerFlag = data.getIntExtra("is_answer",0);
        	if(answerFlag == 1){
        		scrollToTop = true;
        		currentTab = 2;
        	}
		}

    }

    // 待回答
    class PropertyQAAdapter extends BaseListAdapter<PropertyQA> {
        public PropertyQAAdapter(Context context, List<PropertyQA> values) {
            super(context, values);
        }

        @Override
        protected View getItemView(View convertView, int position) {
            // View-holder pattern: the row layout is inflated and its views looked up once per new
            // row, then reused through the view's tag when rows are recycled.
            PropertyQAHolder holder;
            if (convertView == null) {
                holder = new PropertyQAHolder();
                convertView = mInflater.inflate(R.layout.propertyqa_item, null);
                holder.nameText = (TextView) convertView
                .findViewById(R.id.tv_name);
                holder.contentText = (TextView) convertView
                .findViewById(R.id.tv_content);
                holder.stateText = (TextView) convertView
                .findViewById(R.id.tv_state);
                holder.timeText = (TextView) convertView
                .findViewById(R.id.tv_time);
                holder.countText = (TextView) convertView
                .findViewById(R.id.tv_count);
                holder.dividerLayout = (LinearLayout) convertView
                .findViewById(R.id.ll_divider);
                holder.itemLayout = (LinearLayout) convertView
                .findViewById(R.id.ll_item);
                convertView.setTag(holder);
            } else {
                holder = (PropertyQAHolder) convertView.getTag();
            }

            final PropertyQA detail = mValues.get(position);
            if (detail != null) {
                holder.nameText.setText(detail.askuser+"：");
                holder.contentText.setText(detail.title);
                // Commas in tags are replaced by two tabs to space the tags out in one TextView;
                // tags must not be null here.
                holder.stateText.setText(detail.tags.replace(",", "\t\t"));
                holder.countText.setText(detail.answercount+"人回答");
                holder.timeText.setText(detail.askdate);
                // Opens QADetailActivity for a result with request code 27, passing the question
                // id and asker name; what that page returns is handled in onActivityResult by its
                // result code.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AgentApp.counter = 2;
                        Intent intent = new Intent();
                        intent.setClass(PropertyQAActivity.this,
                                QADetailActivity.class);
                        intent.putExtra("askid", detail.askid);
                        intent.putExtra("askusername", detail.askuser);
                        startActivityForResult(intent,27);
                    }
                });

            }
            return convertView;
        }

        public class PropertyQAHolder {
            TextView nameText, contentText, timeText,stateText,countText;
            LinearLayout dividerLayout, itemLayout;
        }
    }

    // 我的回答
    class MyQAAdapter extends BaseListAdapter<MyQA> {
        public MyQAAdapter(Context context, List<MyQA> values) {
            super(context, values);
        }

        @Override
        protected View getItemView(View convertView, int position) {
            MyQAHolder holder;
            if (convertView == null) {
                holder = new MyQAHolder();
                convertView = mInflater.inflate(R.layout.propertymyqa_item, null);
                holder.questionText = (TextView) convertView
                .findViewById(R.id.tv_q);
                holder.bestIcon = (ImageView) convertView
                .findViewById(R.id.iv_caina);
                holder.answerText = (TextView) convertView
                .findViewById(R.id.tv_a);
                holder.dividerLayout = (LinearLayout) convertView
                .findViewById(R.id.ll_divider);
                holder.itemLayout = (LinearLayout) convertView
                .findViewById(R.id.ll_item);
                convertView.setTag(holder);
            } else {
                holder = (MyQAHolder) convertView.getTag();
            }

            final MyQA detail = mValues.get(position);
            if (detail != null) {
                // 最后一项不显示分割线
                if (position == mValues.size() - 1) {
                    holder.dividerLayout.setVisibility(View.GONE);
                } else {
                    holder.dividerLayout.setVisibility(View.VISIBLE);
                }
                holder.questionText.setText(detail.title);
                holder.answerText.setText(detail.answercontent);
                // A best value of "1" marks an accepted answer; visibility is set in both branches
                // because recycled rows keep the previous row's state.
                if ("1".equals(detail.best)) {
                    holder.bestIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.bestIcon.setVisibility(View.GONE);
                }
                // Same detail launch as a question row, but the asker name comes from askusername
                // and a click is also tracked.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-XXX的提问","点击","所有标签");
                        AgentApp.counter = 2;
                        Intent intent = new Intent();
                        intent.setClass(PropertyQAActivity.this,
                                QADetailActivity.class);
                        intent.putExtra("askid", detail.askid);
                        intent.putExtra("askusername", detail.askusername);
                        startActivityForResult(intent,27);
                    }
                });

            }
            return convertView;
        }

        public class MyQAHolder {
            TextView questionText, answerText;
            ImageView bestIcon;
            LinearLayout dividerLayout, itemLayout;
        }
    }

}
