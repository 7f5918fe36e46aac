/*
 * Shows construction progress for a service city on a Baidu map, with counts per work status and a
 * searchable project list. Startup reads the service cities from the local database, picks one and
 * requests region markers for that city; map events routed through MapEventHandler then request
 * estate markers for the visible bounds, and a marker tap or a search pick requests that estate's
 * sites for the bottom panel. The status buttons set statusType, which filters both marker kinds
 * and is sent with site requests. The flags cityMode, estateMode and panelShowing record which
 * markers, mode and panel are current and steer every handler.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.db.CustomerCityList;
import com.solvivo.jc.entity.EsfjiajuInfo;
import com.solvivo.jc.entity.LocationInfo;
import com.solvivo.jc.entity.MarkerInfo;
import com.solvivo.jc.entity.SearchCityOrderMapBean;
import com.solvivo.jc.entity.SearchComareaOrderMapBean;
import com.solvivo.jc.entity.SearchEstateOrderMapBean;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.manager.EstatePagerManager;
import com.solvivo.jc.manager.MapManager;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.DialogUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.RequestBuilder;
import com.solvivo.jc.utils.LocationHelper;
import com.solvivo.jc.widget.DeletableEditText;
import com.solvivo.jc.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 实时进展地图展示
 * */

public class TimeCTActivity extends FinalActivity {
	private MapView mapView;
	/**
	 * 地图常用控制
	 * */
	private BaiduMap baiduMap;
	private Context context;
	/***
	 * 底部展示信息
	 * **/
	private RelativeLayout bottomLayout;
	/**
	 * Dot added by LocationHandler for the last location fix; nowLay removes it before each new
	 * fix, so repeated taps leave only one dot on the map.
	 */
	private Overlay locationMarker;
	/**
	 * 地图管理器，完成地图常用操作和类型切换
	 * */
	private MapManager mapManager;
	/**
	 * 底部楼盘详情界面
	 * */
	private EstatePagerManager resultPanel;
	/**
	 * 定位相关
	 * */
	private LocationHelper locationHelper;
	/**
	 * True from startLocating until either LocationHandler callback runs; nowLay ignores taps
	 * while it is set, and onDestroy uses it to stop a locate still running.
	 */
	private boolean locating;
	private AgentApp agentApp;
	/**
	 * 网络访问框架
	 * */
	private AfinalHttpApi httpApi;
	private RequestBuilder paramsBuilder;
	/**
	 * 请求接口返回的数据对象
	 * */
	private ArrayList<MarkerInfo> cityMarkers; // 城市Markers
	private SearchCityOrderMapBean cityOrderMap; // 城市对应工期
	/**
	 * 城市列表
	 * */
	private List<CustomerCityList> customerCities;
	/**
	 * 城市详情搜索
	 * */
	private ArrayList<EsfjiajuInfo> projectResults; // 项目搜索结果
	/**
	 * Backs the search ListView and holds the same list object as projectNames, so clearing or
	 * filling projectNames shows up after notifyDataSetChanged.
	 */
	private ProjectNameAdapter projectAdapter; // 项目搜索框适配器
	/**
	 * 小区详情类型
	 * */
	private ArrayList<MarkerInfo> estateMarkers; // 小区摘要Markers
	private ArrayList<String> projectNames; // 搜索结果的小区名称
	/**
	 * Last non-empty estate list from loadComareaOrder, kept so a status button can rebuild
	 * estateMarkers for another status without refetching.
	 */
	private List<SearchComareaOrderMapBean.item> comareaItems; // 小区项目
	/****
	 * 地图相关
	 * */
	private String cityName;
	/**
	 * Map center and zoom saved when search mode is entered and restored when it is left.
	 */
	private LatLng savedCenter;
	private float savedZoom;
	private String logTag = "TimeCTActivity";
	/**
	 * Selected work status: 0 waiting to start, 1 under construction, 2 finished, set by the three
	 * status buttons; it starts at 1.
	 */
	private int statusType = 1;
	/**
	 * True only while locateProject writes a picked project name into the search box.
	 */
	private boolean settingPickedName;

	/**
	 * 界面相关
	 */
	@ViewInject(id = R.id.header_base)
	LinearLayout headerBase;
	@ViewInject(id = R.id.rl_map_bg)
	RelativeLayout mapBgLayout;
	@ViewInject(id = R.id.header_search)
	LinearLayout headerSearch;
	@ViewInject(id = R.id.rl_serach_bg)
	RelativeLayout searchBgLayout;
	@ViewInject(id = R.id.header_back, click = "headerBack")
	TextView headerBackView;
	@ViewInject(id = R.id.iv_serch, click = "changeTitle")
	RelativeLayout searchToggle;
	@ViewInject(id = R.id.ll_tip)
	LinearLayout tipLayout; // 搜索结果为空提示框
	@ViewInject(id = R.id.header_nowlay, click = "nowLay")
	RelativeLayout nowLayView; // 实时定位
	@ViewInject(id = R.id.iv_back, click = "changeTitle")
	RelativeLayout backLayout;
	@ViewInject(id = R.id.et_serachview, click = "etClick")
	DeletableEditText searchEditText; // 搜索框
	@ViewInject(id = R.id.iv_city, click = "showCityDialog")
	ImageView cityIcon; // 城市切换
	@ViewInject(id = R.id.tv_progress)
	TextView progressText;
	@ViewInject(id = R.id.lv_showSerach, itemClick = "onItemClick")
	ListView searchListView; // 搜索结果listview
	@ViewInject(id = R.id.ll_buildtype)
	LinearLayout buildTypeLayout; // 工期状态
	@ViewInject(id = R.id.ll_waitwork, click = "onClickWaitwork")
	LinearLayout waitWorkLayout; // 待开工状态
	@ViewInject(id = R.id.rb_waitwork)
	CheckBox waitWorkCheck;
	@ViewInject(id = R.id.tv_waitwork)
	TextView waitWorkText;
	@ViewInject(id = R.id.ll_working, click = "onClickWorking")
	LinearLayout workingLayout; // 在建状态
	@ViewInject(id = R.id.rb_working)
	CheckBox workingCheck;
	@ViewInject(id = R.id.tv_working)
	TextView workingText;
	@ViewInject(id = R.id.ll_over, click = "onClickOver")
	LinearLayout overLayout; // 已完工状态
	@ViewInject(id = R.id.rb_over)
	CheckBox overCheck;
	@ViewInject(id = R.id.tv_over)
	TextView overText;
	/**
	 * 状态标志
	 * */
	public boolean panelShowing;
	/**
	 * True once city region markers are drawn and false after estate markers replace them; the
	 * status buttons use it to pick which list to redraw.
	 */
	public boolean cityMode;
	/**
	 * Holds what mapManager.setSearchMode returns; when set, loadEstateOrder reads projectResults
	 * and a marker tap only reshows the existing panel.
	 */
	public boolean estateMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_ct);
		context = this;
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		// Runs after the map is fetched because MapManager is built from mapView and baiduMap.
		init();
	}

	private void init() {
		mapManager = new MapManager(mapView, baiduMap, this);
		mapManager.setMapEventListener(new MapEventHandler());
		agentApp = AgentApp.getInstance();
		httpApi = AfinalHttpApi.getInstance();
		paramsBuilder = RequestBuilder.getInstance();
		bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_show);
		// Starts the first city request, which fills the map with region markers.
		loadServiceCities();
		initSearchListeners();
	}

	private void initSearchListeners() {
		projectNames = new ArrayList<String>();
		// The adapter keeps a reference to projectNames, so later edits to that list need only
		// notifyDataSetChanged.
		projectAdapter = new ProjectNameAdapter(context, projectNames);
		searchListView.setAdapter(projectAdapter);

		// 输入框内容变化监听
		searchEditText
				.setTextchangeL(new DeletableEditText.TextChangeListener() {
					@Override
					public void onTextChanged(String str) {
						// Every text change sends a new search request, with no delay in between,
						// except when a picked project name is written into the box.
						if (!settingPickedName)
							searchProjects(str);
					}
				});
		// Focus, not the search toggle, decides which background shows, so etClick's focus request
		// also swaps them.
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) { // 获得焦点时，显示搜索背景，隐藏地图背景
					searchBgLayout.setVisibility(View.VISIBLE);
					mapBgLayout.setVisibility(View.GONE);
				} else {
					searchBgLayout.setVisibility(View.GONE);
					mapBgLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 头部按钮事件
	 * **/
	public void headerBack(View v) {
		finish();
	}

	/**
	 * 切换搜索框
	 * **/
	public void changeTitle(View v) {
		// 点击切换到搜索模式
		if (headerSearch.getVisibility() == View.GONE) {
			// Entering search mode: the map is saved and its markers hidden so only the picked
			// project will be shown.
			headerSearch.setVisibility(View.VISIBLE);
			headerBase.setVisibility(View.GONE);
			mapBgLayout.setVisibility(View.GONE);
			searchBgLayout.setVisibility(View.VISIBLE);
			etClick(searchEditText);
			// 切换为搜索模式
			estateMode = mapManager.setSearchMode(true);
			// 保存搜索前的地图中心和缩放级别
			buildTypeLayout.setVisibility(View.GONE);
			savedCenter = mapManager.getCenter();
			savedZoom = mapManager.getZoom();
			// Hidden rather than cleared, so showMarkers can bring them back when search mode
			// ends.
			mapManager.hideMarkers();
			// Clears any old result list and shows the empty-result tip only if the box still
			// holds text.
			refreshSearchTip();
			searchEditText.setText("");
		} else {
			// 点击切换到普通模式
			headerSearch.setVisibility(View.GONE);
			// Leaving search mode: restores the view saved on entry, shows the markers again and
			// closes any panel.
			headerBase.setVisibility(View.VISIBLE);
			mapBgLayout.setVisibility(View.VISIBLE);
			searchBgLayout.setVisibility(View.GONE);
			searchEditText.setFocusable(false);
			mapManager.moveTo(savedCenter, savedZoom);
			mapManager.showMarkers();
			panelShowing = mapManager.setPanelVisible(false);
			estateMode = mapManager.setSearchMode(false);
			buildTypeLayout.setVisibility(View.VISIBLE);
			if (resultPanel != null) {
				resultPanel.setVisible(false);
			}
		}
	}

	/**
	 * 实时定位按钮
	 * **/
	public void nowLay(View v) {
		// Prevents a second locate while one is running; the flag flips back in LocationHandler.
		if (!locating) {
			// 仅在底部楼盘详情可见时才收起
			if (panelShowing) {
				resultPanel.setVisible(false);
				panelShowing = false;
			}
			if (locationMarker != null) {
				locationMarker.remove();
			}
			locating = !locating;
			// Fetched from the application on first use and kept for later locates.
			if (locationHelper == null)
				locationHelper = agentApp.getCommonUtils();
			LocationHandler gps = new LocationHandler();
			// A fresh listener is attached for each locate.
			locationHelper.setLocationListener(gps);
			progressText.setText("定位中");
			progressText.setVisibility(View.VISIBLE);
			locationHelper.startLocating();
		}
	}

	/**
	 * 点击搜索框
	 * **/
	public void etClick(View v) {
		// Makes the box focusable again after onItemClick or changeTitle turned focus off, then
		// takes focus, which shows the search background through the focus listener.
		searchEditText.setFocusableInTouchMode(true);
		searchEditText.requestFocus();
		searchEditText.findFocus();
		searchEditText.setFocusable(true);
	}

	/**
	 * 切换城市
	 * **/
	public void showCityDialog(View v) {
		final Dialog dialog = new Dialog(this, R.style.Theme_Light_Dialog);
		final ArrayList<String> mCustomerCitynameList = new ArrayList<String>();
		// Tolerates a null city list; names are added in customerCities order, so a dialog
		// position maps to the same entry.
		for (int i = 0; customerCities != null && i < customerCities.size(); i++) {
			mCustomerCitynameList.add(customerCities.get(i).getCityname());
		}
		DialogUtils.showChoiceDialog(dialog, this, mCustomerCitynameList,
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The chosen name becomes cityName, sent by every later request.
						cityName = mCustomerCitynameList.get(position);
						// 收起底部楼盘详情界面
						panelShowing = mapManager.setPanelVisible(false);
						if (resultPanel != null) {
							resultPanel.setVisible(false);
						}
						// Zoom 11 is also the level loadCityOrder moves to once the city data
						// arrives.
						mapManager.setZoom(11);
						loadCityOrder(true);
						dialog.dismiss();
					}
				});
	}

	/**
	 * 待开工按钮
	 * **/
	public void onClickWaitwork(View v) {
		// Redraws from data already loaded; no request is sent for a status change.
		statusType = 0;
		waitWorkCheck.setChecked(true);
		overCheck.setChecked(false);
		workingCheck.setChecked(false);
		if (cityMode) {
			mapManager.showCityMarkers(cityMarkers, statusType);
		} else {
			// buildEstateMarkers refilters comareaItems for the new statusType and replaces
			// estateMarkers, so tapped marker indexes match the markers drawn.
			mapManager.showEstateMarkers(buildEstateMarkers(comareaItems), statusType);
		}
	}

	/**
	 * 在建按钮
	 * **/
	public void onClickWorking(View v) {
		// Same redraw as onClickWaitwork, for status 1.
		statusType = 1;
		workingCheck.setChecked(true);
		overCheck.setChecked(false);
		waitWorkCheck.setChecked(false);
		{
			if (cityMode) {
				mapManager.showCityMarkers(cityMarkers, statusType);
			} else {
				mapManager.showEstateMarkers(buildEstateMarkers(comareaItems), statusType);
			}
		}
	}

	/**
	 * 完工按钮
	 * **/
	public void onClickOver(View v) {
		// Same redraw as onClickWaitwork, for status 2.
		statusType = 2;
		overCheck.setChecked(true);
		waitWorkCheck.setChecked(false);
		workingCheck.setChecked(false);
		{
			if (cityMode) {
				mapManager.showCityMarkers(cityMarkers, statusType);
			} else {
				mapManager.showEstateMarkers(buildEstateMarkers(comareaItems), statusType);
			}
		}
	}

	/**
	 * 点击搜索结果
	 * **/
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// 搜索框搜索时，隐藏底栏导图
		if (panelShowing) {
			// Collapses the open panel before showing the picked project.
			resultPanel.setVisible(false);
		}
		ToastUtils2.hideSoftKeyboard(TimeCTActivity.this);
		searchEditText.setFocusable(false); // 选定某一项后不可改变了
		mapManager.hideMarkers();
		// position indexes projectResults, since projectNames was filled from it in the same
		// order.
		locateProject(position);
		// With estateMode set, loadEstateOrder uses this same position in projectResults.
		loadEstateOrder(position);
	}

	/******************************************** 接口请求 *************************************************************/

	/**
	 * 请求城市对应工期数据
	 */
	private void loadCityOrder(final boolean isFirstLoad) {
		// The marker list is reused and refilled from each successful city load, such as a city
		// switch.
		if (cityMarkers == null) {
			// Created once; each successful response clears and refills it.
			cityMarkers = new ArrayList<MarkerInfo>();
		}
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("CityName", cityName);
		requestApi("SearchCityOrderMap", mMap, new SuccessCallback() {

			@Override
			public void handleResponse(String response) {

				// The three counts are shown whenever the response parses, even when IsSuccess is
				// "0".
				cityOrderMap = JsonParser.parseObject(response,
						SearchCityOrderMapBean.class);
				if (cityOrderMap != null) {
					updateCounts(cityOrderMap.WaitWorkCount,
							cityOrderMap.WorkingCount, cityOrderMap.OverCount);
				}
				if (cityOrderMap == null) {
					ToastUtils2.showToast(TimeCTActivity.this, "网路异常 请稍后重试 ");
				} else if ("0".equals(cityOrderMap.IsSuccess)) {
					ToastUtils2.showToast(TimeCTActivity.this,
							cityOrderMap.ErrorMessage);
				} else {
					// Center comes from string fields, parsed to doubles, and the map moves there
					// at zoom 11.
					LatLng centerLatLng = new LatLng(Double
							.parseDouble(cityOrderMap.Lat), Double
							.parseDouble(cityOrderMap.Lng));
					mapManager.moveTo(centerLatLng, 11.0f);
					// Cleared before refilling so markers of a previous city don't remain.
					cityMarkers.clear();
					for (int i = 0; i < cityOrderMap.items.size(); i++) {
						MarkerInfo markerInfo = new MarkerInfo();
						markerInfo.Lat = cityOrderMap.items.get(i).RegionLat;
						markerInfo.Lng = cityOrderMap.items.get(i).RegionLng;
						markerInfo.title = cityOrderMap.items.get(i).RegionName;
						markerInfo.over = cityOrderMap.items.get(i).RegionOverCount;
						markerInfo.waitwork = cityOrderMap.items.get(i).RegionWaitWorkCount;
						markerInfo.working = cityOrderMap.items.get(i).RegionWorkingCount;
						cityMarkers.add(markerInfo);
					}
					// Marks region markers as current so the status buttons redraw this list.
					cityMode = true;
					mapManager.showCityMarkers(cityMarkers, statusType);
					LogUtils.debug("url", cityMarkers.toString());
				}
			}
		});
	}

	/**
	 * 请求小区摘要工期数据 -- 地图缩放或移动时刷新
	 */
	private void loadComareaOrder(LatLngBounds bounds) {
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("CityName", cityName);
		mMap.put("LeftUpLng", "" + bounds.southwest.longitude);
		// Trims a tenth of the latitude span from each side of the visible area. Example:
		// southwest 30.0, northeast 31.0 gives delta 0.1, LeftUpLat 30.1 and RightDownLat 30.9.
		double delta = (bounds.northeast.latitude - bounds.southwest.latitude) / 10;
		double LeftUpLat = bounds.southwest.latitude + delta;
		double RightDownLat = bounds.northeast.latitude - delta;
		mMap.put("RightDownLat", "" + RightDownLat);
		mMap.put("LeftUpLat", "" + LeftUpLat);
		// Longitudes are sent as the bounds give them, untrimmed.
		mMap.put("RightDownLng", "" + bounds.northeast.longitude);
		requestApi("SearchComareaOrderMap", mMap, new SuccessCallback() {

			@Override
			public void handleResponse(String response) {
				SearchComareaOrderMapBean searchComareaOrderMap = JsonParser.parseObject(
						response, SearchComareaOrderMapBean.class);
				if (searchComareaOrderMap == null) {
					ToastUtils2.showToast(TimeCTActivity.this, "网路异常 请稍后重试 ");
				} else if ("0".equals(searchComareaOrderMap.IsSuccess)) {
					ToastUtils2.showToast(TimeCTActivity.this,
							searchComareaOrderMap.ErrorMessage);
				} else {
					// An empty area zeroes the counts and keeps the previous markers and
					// comareaItems.
					if (searchComareaOrderMap.items.size() == 0) {
						updateCounts("0", "0", "0");
						ToastUtils2.showToast(context, "本区域查询无数据");
					} else {
						updateCounts(searchComareaOrderMap.WaitWorkCount,
								searchComareaOrderMap.WorkingCount,
								searchComareaOrderMap.OverCount);
						// Kept so a later status change can refilter without a request.
						comareaItems = searchComareaOrderMap.items;
						estateMarkers = buildEstateMarkers(searchComareaOrderMap.items);
						// Estate markers are now current, so status buttons rebuild from
						// comareaItems.
						cityMode = false;
						mapManager.showEstateMarkers(buildEstateMarkers(comareaItems),
								statusType);
						LogUtils.debug("url", estateMarkers.toString());
					}

				}
			}
		});
	}

	/**
	 * 查询工地信息并展示底部楼盘详情 index:在estateMarkers或搜索结果中的下标
	 */
	private void loadEstateOrder(final int index) {
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("CityName", cityName);
		// In search mode the picked project's code is sent with BuildType -1; otherwise the estate
		// marker's id and the selected status are sent.
		if (estateMode) {
			mMap.put("EstateID", projectResults.get(index).newcode);
			mMap.put("BuildType", "-1");
		} else {
			// If no estate markers were built yet, the request goes out without EstateID.
			if (estateMarkers != null) {
				mMap.put("EstateID", "" + estateMarkers.get(index).id);
			}
			mMap.put("BuildType", "" + statusType);
		}
		requestApi("SearchEstateOrderMap", mMap, new SuccessCallback() {

			@Override
			public void handleResponse(String response) {
				SearchEstateOrderMapBean estateOrderMap = JsonParser.parseObject(
						response, SearchEstateOrderMapBean.class);
				if (estateOrderMap == null) {
					// Each failure path hides the panel and clears panelShowing.
					mapManager.setPanelVisible(false);
					panelShowing = false;
					ToastUtils2.showToast(TimeCTActivity.this, "网路异常 请稍后重试 ");
				} else if ("0".equals(estateOrderMap.IsSuccess)) {
					mapManager.setPanelVisible(false);
					panelShowing = false;
					ToastUtils2.showToast(TimeCTActivity.this, "该楼盘暂未匹配ID，请联系城市管理员");
				} else {
					LogUtils.debug(logTag, estateOrderMap.toString());
					// An empty site list closes any panel left from an earlier tap.
					if (estateOrderMap.items.size() == 0) {
						mapManager.setPanelVisible(false);
						ToastUtils2.showToast(context, " 暂无工地信息   ");
						if (panelShowing) {
							resultPanel.setVisible(false);
						}
						panelShowing = false;
					} else {
						// A new panel is built for each result and replaces the previous
						// reference.
						resultPanel = new EstatePagerManager(
								TimeCTActivity.this, bottomLayout,
								estateOrderMap.items, null);
						resultPanel.setVisible(true);
						panelShowing = true;
					}
				}
			}
		});
	}

	/**
	 * 项目搜索
	 * **/
	private void searchProjects(String name) {
		HashMap<String, String> mMap = new HashMap<String, String>();
		// Parameters for the project search service; this request skips buildRequestParams, unlike
		// requestApi.
		mMap.put("messagename", "esfjiaju");
		mMap.put("city", cityName);
		mMap.put("q", name);
		mMap.put("excludekeyworditself", "false");
		LogUtils.debug("BaiduSerachActivity", "访问参数：" + mMap.toString());
		AfinalHttpApi.getInstance().sendRequestWithInterface(mMap,
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						handleText((String) o);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Hides the progress text in case a request through requestApi left it
						// visible.
						progressText.setVisibility(View.GONE);
						ToastUtils2.showToast(context, "网络连接失败，请检查网络设置后重试！");
						LogUtils.debug("BaiduSerachActivity", "访问失败：" + strMsg);
					}

					public void handleText(String text) {
						// The tip is hidden first and shown again only when nothing matches.
						tipLayout.setVisibility(View.GONE);
						if (StringUtils.isNullOrEmpty(text)) {
							ToastUtils2.showToast(context, "网络不稳定，请稍后再试！");
						} else {
							try {
								LogUtils.debug("BaiduSerachActivity", "访问成功：");
								projectResults = JsonParser2
										.parseList(text, "hit", EsfjiajuInfo.class);
								projectNames.clear();
								// An unparsable result empties the list and shows the tip if the
								// box has text.
								if (projectResults == null) {
									projectAdapter.notifyDataSetChanged();
									refreshSearchTip();
									return;
								}
								if (projectResults.size() > 0) {
									LogUtils.debug(logTag, "访问结果："
											+ projectResults.toString());
									tipLayout.setVisibility(View.GONE);
									// Names keep the order of projectResults, which onItemClick
									// relies on.
									for (int i = 0; i < projectResults.size(); i++) {
										projectNames
												.add(projectResults.get(i).projname);
									}
								} else {
									refreshSearchTip();
								}
								projectAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								ToastUtils2.showToast(context, "服务器异常，请稍后再试！");
								e.printStackTrace();
							}
							// Passes the text on to AjaxCallBack after parsing.
							super.onSuccess(text);
						}
					};

				}, true);
	}

	/**
	 * Sends one API call with versioned, JSON parameters; it shows the progress text while
	 * running, shows a toast for failures or empty bodies, and calls successCallback only with
	 * non-empty text.
	 */
	private void requestApi(String api, HashMap<String, String> parameters,
			final SuccessCallback successCallback) {
		httpApi.sendRequestWithInterface(buildRequestParams("v3.8", true, api,
				parameters, true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object o) {
				handleText((String) o);
			}

			@Override
			public void onStart() {
				super.onStart();
				progressText.setVisibility(View.VISIBLE);
			}

			public void handleText(String text) {
				super.onSuccess(text);
				progressText.setVisibility(View.GONE);
				// An empty body is treated like a network error; the callback is skipped.
				if (StringUtils.isNullOrEmpty(text)) {
					ToastUtils2.showToast(context, "网络不稳定，请稍后再试！");
				} else {
					successCallback.handleResponse(text);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressText.setVisibility(View.GONE);
				ToastUtils2.showToast(context, "网络不稳定，请稍后再试！");
			}
		}, Boolean.TRUE);

	}

	/**
	 * Receives the raw non-empty response text from requestApi.
	 */
	public static interface SuccessCallback {
		void handleResponse(String handleText);
	}

	/**
	 * 初始化/更新搜索提示框
	 */
	public void refreshSearchTip() {
		// The no-result tip shows only when the trimmed box has text, so an empty box never shows
		// it.
		if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
			tipLayout.setVisibility(View.GONE);
		} else {
			tipLayout.setVisibility(View.VISIBLE);
		}
		projectNames.clear();
		projectAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化城市数据
	 */
	private void loadServiceCities() {
		// Cities come from the local database, not the network.
		customerCities = new AuthDBManager(context).getCustomerCities();
		if (customerCities == null || customerCities.size() == 0) {
			ToastUtils2.showToast(context, "无服务城市");
			return;
		} else if (customerCities.size() == 1) {
			cityName = customerCities.get(0).getCityname();
			cityIcon.setVisibility(View.GONE);
		} else {
			// With several cities the first entry is dropped from the list, and the starting city
			// comes from the user info.
			customerCities.remove(0);
			cityName = AgentApp.getInstance().getUserInfo2().ebs_cityname;
		}
		// The empty-list branch returns above, so no request is made without a city.
		loadCityOrder(true);
	}

	/**
	 * update相应状态值,不同的按钮上
	 * **/
	public void updateCounts(String waitwork, String working, String over) {
		// Example: working "12" gives the label 在建(12).
		waitWorkText.setText("待开工(" + waitwork + ")");
		workingText.setText("在建(" + working + ")");
		overText.setText("已完工(" + over + ")");
	}

	/**
	 * 查看具体位置
	 * **/
	private void locateProject(int position) {
		EsfjiajuInfo info = projectResults.get(position);
		// coordy is used as latitude and coordx as longitude; both are strings parsed to doubles.
		LatLng latLng = new LatLng(Double.parseDouble(info.coordy),
				Double.parseDouble(info.coordx));
		float zoom = 15;
		MarkerInfo markerInfo = new MarkerInfo();
		markerInfo.Lng = info.coordx;
		markerInfo.Lat = info.coordy;
		markerInfo.title = info.projname;
		// Zoom 15, then a single marker for the pick.
		mapManager.moveTo(latLng, zoom);
		mapManager.addMarker(markerInfo);
		// Suppresses the search that writing the name would otherwise trigger.
		settingPickedName = true;
		searchEditText.setText(info.projname);
		settingPickedName = false;
	}

	/**
	 * 处理小区详情类型的数据
	 * 
	 * @param items
	 *            要处理的数据
	 */
	public ArrayList<MarkerInfo> buildEstateMarkers(
			List<SearchComareaOrderMapBean.item> items) {
		// Reuses one list, so a list returned by an earlier call changes when this runs again.
		if (estateMarkers == null) {
			estateMarkers = new ArrayList<MarkerInfo>();
		} else {
			estateMarkers.clear();
		}
		for (int i = 0; items != null && i < items.size(); i++) {
			// statusType picks which count to test; an item is kept when that count isn't the
			// string "0". Example: status 1 keeps an item with EstateWorkingCount "3" and drops
			// one with "0". Any other status adds nothing.
			switch (statusType) {
			case 0:
				if (!items.get(i).EstateWaitWorkCount.equals("0")) {
					MarkerInfo markerInfo = new MarkerInfo();
					markerInfo.Lat = items.get(i).EstateLat;
					markerInfo.Lng = items.get(i).EstateLng;
					markerInfo.title = items.get(i).EstateName;
					markerInfo.id = items.get(i).EstateID;
					estateMarkers.add(markerInfo);
				}
				break;
			case 1:
				if (!items.get(i).EstateWorkingCount.equals("0")) {
					MarkerInfo markerInfo = new MarkerInfo();
					markerInfo.Lat = items.get(i).EstateLat;
					markerInfo.Lng = items.get(i).EstateLng;
					markerInfo.title = items.get(i).EstateName;
					markerInfo.id = items.get(i).EstateID;
					estateMarkers.add(markerInfo);
				}
				break;
			case 2:
				if (!items.get(i).EstateOverCount.equals("0")) {
					MarkerInfo markerInfo = new MarkerInfo();
					markerInfo.Lat = items.get(i).EstateLat;
					markerInfo.Lng = items.get(i).EstateLng;
					markerInfo.title = items.get(i).EstateName;
					markerInfo.id = items.get(i).EstateID;
					estateMarkers.add(markerInfo);
				}
				break;
			}
		}
		return estateMarkers;
	}

	protected Map<String, String> buildRequestParams(String appVersion,
			boolean isGet, String method,
			HashMap<String, String> parameter, boolean isJson) {
		// Delegates the parameter layout to RequestBuilder.
		return paramsBuilder.build(appVersion, isGet, method, parameter,
				isJson);
	}

	/**
	 * 地图事件处理
	 * */
	class MapEventHandler implements MapManager.MapEventListener {

		@Override
		public void onCityRequested() {
			// Reloads the current city's region markers.
			loadCityOrder(false);
		}

		@Override
		public void onBoundsChanged(LatLngBounds bounds) {
			// Closes the panel and requests estates for the new visible area.
			if (panelShowing) { // 地图发生变化，底部导图收起
				resultPanel.setVisible(false);
			}
			loadComareaOrder(bounds);
		}

		@Override
		public void onMapTapped() {
		}

		@Override
		public void onMapMoved() {
			// Closes the panel and clears the flag from setPanelVisible's return.
			if (panelShowing && resultPanel != null) {
				panelShowing = mapManager.setPanelVisible(false);
				resultPanel.setVisible(panelShowing);
			}
		}

		@Override
		public void onMarkerClicked(int index) {
			// In search mode the panel already holds the pick's sites, so it is reshown; otherwise
			// the tapped index is loaded from estateMarkers.
			if (estateMode) {
				if (resultPanel != null) {
					panelShowing = mapManager.setPanelVisible(true);
					resultPanel.setVisible(panelShowing);
				}
			} else {
				loadEstateOrder(index);
			}
		}

	}

	/**
	 * 项目搜索适配器
	 * */
	class ProjectNameAdapter extends BaseListAdapter<String> {

		private ViewHolder holder;
		private List<String> projects;
		private Context context;

		/**
		 * Keeps the caller's list object, so getItemView always reads the current names.
		 */
		public ProjectNameAdapter(Context context, List<String> arrayList) {
			super(context, arrayList);
			this.context = context;
			projects = arrayList;
		}

		@Override
		protected View getItemView(View convertView, int position) {
			// Reuses a recycled row's holder instead of looking up its TextView again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.choose_community_in_bidding_item, null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_match);
				convertView.setTag(holder);
			} else
				holder = (TimeCTActivity.ProjectNameAdapter.ViewHolder) convertView
						.getTag();

			holder.nameText.setText(projects.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView nameText;
		}

	}

	/**
	 * 定位事件处理
	 * */
	class LocationHandler implements LocationHelper.LocationListener {

		@Override
		public void onLocationReceived(LocationInfo loc) {
			// One fix is enough; locating stops at the first result.
			locationHelper.stopLocating();
			locating = !locating;
			panelShowing = mapManager.setPanelVisible(false);
			progressText.setText("加载中...");
			progressText.setVisibility(View.GONE);
			LatLng ll = new LatLng(loc.getLatitude(), loc.getLongitude()); // 地图中心点
			mapManager.clearMap(); // 清除地图图层
			String localName = loc.getCity();
			// Drops the final character of the reported city name, and the result becomes cityName
			// for later requests.
			String name = localName.substring(0, localName.length() - 1);
			cityName = name;
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.baidulay); // 定位蓝点
			MarkerOptions markerOptions = new MarkerOptions().position(ll)
					.icon(bitmap).zIndex(1000).draggable(true);
			// Kept so the next nowLay can remove it.
			locationMarker = baiduMap.addOverlay(markerOptions);
			MapStatus mMapStatus = new MapStatus.Builder().target(ll)
					.zoom(16.0f).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			// Moves to the fix at zoom 16, animated over 500 ms.
			baiduMap.animateMapStatus(mMapStatusUpdate, 500);
		}

		@Override
		public void onLocationFailed() {
			// Clears the locating flag so a new locate can start, and leaves search mode.
			locating = !locating;
			estateMode = mapManager.setSearchMode(false);
			progressText.setText("加载中...");
			progressText.setVisibility(View.GONE);
			ToastUtils2.showToast(getApplicationContext(), "定位失败");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a locate still running so no callback arrives after destruction.
		if (locating && locationHelper != null) {
			locationHelper.stopLocating();
		}
		// MapView lifecycle calls are forwarded from the activity's own.
		mapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

}
