/*
 * Shows construction orders on a Baidu map, either as one city-level summary or as estate markers
 * inside the visible area, filtered by one of three work types chosen through the tabs.
 * initCityList picks cityName and calls loadCityOrderMap. Each server reply goes through
 * requestData into a data field, and a handler message then redraws the map on the activity's
 * thread. MapEventListener reacts to map events: a moved map fetches estates for its bounds, and a
 * tapped marker fetches that estate's orders for the bottom pager. workType, hasCenterMarker,
 * isCityOverlayShown and estateMarkers are shared by the tab handlers and the callbacks.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.db.CustomerCityList;
import com.solvivo.jc.entity.LocationInfo;
import com.solvivo.jc.entity.MarkerInfo;
import com.solvivo.jc.entity.SearchCityOrderMapBean;
import com.solvivo.jc.entity.SearchComareaOrderMapBean;
import com.solvivo.jc.entity.SearchEstateOrderMapBean;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.manager.EstatePagerManager;
import com.solvivo.jc.manager.MapManager;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.DialogUtils;
import com.solvivo.jc.utils.LocationHelper;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

// 施工看点
public class NowGDActivity extends BaseActivity {

	/**
	 * The afinal annotation binds this field to the view id, and click names the public method
	 * taking a View that runs on taps; the other annotated fields follow the same scheme.
	 */
	@ViewInject(id = R.id.header_back, click = "headerBack")
	TextView headerBackView;

	@ViewInject(id = R.id.rl_search, click = "change2Search")
	RelativeLayout searchLayout;

	@ViewInject(id = R.id.ll_tip)
	LinearLayout tipLayout;

	@ViewInject(id = R.id.iv_location, click = "nowLay")
	ImageView locationButton;

	@ViewInject(id = R.id.iv_city, click = "showCityDialog")
	ImageView cityButton;

	@ViewInject(id = R.id.tv_progress)
	TextView progressText;

	@ViewInject(id = R.id.ll_waitwork, click = "onClickWaitwork")
	LinearLayout waitWorkLayout;

	@ViewInject(id = R.id.tv_waitwork)
	TextView waitWorkText;

	@ViewInject(id = R.id.tv_waitwork_count)
	TextView waitWorkCountText;

	@ViewInject(id = R.id.ll_working, click = "onClickWorking")
	LinearLayout workingLayout;

	@ViewInject(id = R.id.tv_working)
	TextView workingText;

	@ViewInject(id = R.id.tv_working_count)
	TextView workingCountText;

	@ViewInject(id = R.id.ll_over, click = "onClickOver")
	LinearLayout overLayout;

	@ViewInject(id = R.id.tv_over)
	TextView overText;

	@ViewInject(id = R.id.tv_over_count)
	TextView overCountText;

	private MapView mapView;
	private BaiduMap baiduMap;

	private MapManager mapManager;

	/**
	 * These numbers are also sent to the server as BuildType in loadEstateOrderMap, so their
	 * values matter beyond the tabs.
	 */
	private static final int WORK_TYPE_WAIT_WORK = 0; // 等待做单小区

	private static final int WORK_TYPE_WORKING = 1; // 已在做单小区

	private static final int WORK_TYPE_OVER = 2; // 已完成小区

	private int workType = WORK_TYPE_WORKING; // 默认显示“已在做单”

	/**
	 * Guards nowLay against starting a second location request; both LocationCallback methods flip
	 * it back.
	 */
	private boolean isLocating = false; // 是否正在定位

	private Overlay locationMarker; // 当前位置圆点

	private LocationHelper locationManager; // 定位管理工具

	/**
	 * Filled by buildEstateMarkers; the index given to onMarkerClick is used as a position in this
	 * list by loadEstateOrderMap and showEstatePager.
	 */
	ArrayList<MarkerInfo> estateMarkers; // 小区圆点

	private SearchCityOrderMapBean cityOrderData; // 城市层级订单浏览

	private SearchComareaOrderMapBean comareaOrderData; // 街道层级订单统计

	private SearchEstateOrderMapBean estateOrderData; // 楼盘订单统计

	private EstatePagerManager infoPager; // 当点击小区时的在地图下方显示小区列表

	private List<CustomerCityList> cityList; // 服务城市列表

	private RelativeLayout bottomLayout;

	public boolean isPagerShown; // 是否显示当点击小区时的ViewPager

	/**
	 * Set when showCityOverview centres the map on the city and cleared by estate-level display,
	 * so the tab handlers know whether to redraw region markers or estate markers.
	 */
	public boolean hasCenterMarker; // 是否显示城市中心的圆圈

	private String cityName; // 当前城市

	private LinearLayout cityMarkerView; // 城市级别点击时的view

	private TextView cityMarkerCountText;

	private TextView cityMarkerCityText;

	private Overlay cityOverlay = null; // 城市级别在地图上的覆盖物

	/**
	 * Set only by showCityOverlay and cleared only in onMapRefresh; while true, the tab handlers
	 * update the overlay's count instead of redrawing markers.
	 */
	public boolean isCityOverlayShown; // 是否已显示城市级别覆盖物

	private ArrayList<MarkerInfo> cityMarkers; // 城市层级每条圆点信息

	// 更新UI
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is posted after a successful city response, and message 2 after a
			// non-empty estate response for the visible bounds.
			switch (msg.what) {
			case 1:
				// 当切换城市时
				showCityOverview();
				mapManager.showMarkers();
				break;
			case 2:
				// 当移动地图时
				showComareaOverview();
				break;
			}
		}
	};

	/**
	 * initMapView runs last because it looks up views by id and starts the first data request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_now_gd);
		closeTitle();
		initMapView();
	}

	/**
	 * The map listener is installed before initCityList because that call can start a request
	 * whose reply drives mapManager.
	 */
	private void initMapView() {

		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		mapManager = new MapManager(mapView, baiduMap, this);
		mapManager.setMapEventListener(new MapEventListener()); // 设置地图的监听事件
		initCityList(); // 加载城市列表
		bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_show);

	}

	/**
	 * Builds a new view each time, with the city name above the count, and replaces the three
	 * fields; showCityOverlay turns this view into a bitmap.
	 */
	private void createCityMarkerView() {
		cityMarkerView = new LinearLayout(mContext);
		cityMarkerView.setBackgroundResource(R.drawable.gd_citymarker_bg);
		cityMarkerView.setOrientation(LinearLayout.VERTICAL);
		cityMarkerView.setGravity(Gravity.CENTER);
		cityMarkerCountText = new TextView(mContext);
		cityMarkerCityText = new TextView(mContext);
		cityMarkerCountText.setTextColor(Color.WHITE);
		cityMarkerCityText.setTextColor(Color.WHITE);
		cityMarkerCountText.setTextSize(10);
		cityMarkerCityText.setTextSize(10);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		cityMarkerView.addView(cityMarkerCityText, lp);
		cityMarkerView.addView(cityMarkerCountText, lp);
	}

	// 城市级别概览
	private void showCityOverview() {
		if (cityMarkers == null) {
			loadCityOrderMap(true);
		} else if (cityOrderData != null) {
			setCounts(cityOrderData.WaitWorkCount, cityOrderData.WorkingCount,
					cityOrderData.OverCount);
			mapManager.showCityMarkers(cityMarkers, workType);
			if (!StringUtils.isNullOrEmpty(cityOrderData.Lat)
					&& !StringUtils.isNullOrEmpty(cityOrderData.Lng)) {
				LatLng latLng = new LatLng(Double.parseDouble(cityOrderData.Lat),
						Double.parseDouble(cityOrderData.Lng));
				mapManager.animateTo(latLng, 11f);
				hasCenterMarker = true;
			}

		}

	}

	// 显示街道层级概览
	private void showComareaOverview() {
		hasCenterMarker = false;
		setCounts(comareaOrderData.WaitWorkCount, comareaOrderData.WorkingCount,
				comareaOrderData.OverCount);
		mapManager.showEstateMarkers(estateMarkers, workType);
	}

	public void headerBack(View v) {
		finish();
	}


	// 点击定位按钮
	public void nowLay(View v) {
		// Any city overlay is removed first so it does not sit over the located position.
		if (cityOverlay != null) {
			cityOverlay.remove();
			cityOverlay = null;
		}
		locationButton.setImageResource(R.drawable.gd_location_pressed);
		if (!isLocating) {
			showEstatePager(false, -1);

			if (locationMarker != null) {
				locationMarker.remove();
			}
			// Becomes true here; onLocationReceived or onLocationFailed returns it to false.
			isLocating = !isLocating;
			if (locationManager == null) {
				// Obtained once and reused on later taps.
				locationManager = mApp.getCommonUtils();
			}
			LocationCallback gps = new LocationCallback();
			locationManager.addLocationListener(gps);
			progressText.setText("定位中");
			progressText.setVisibility(View.VISIBLE);
			// The progress label reads "定位中" while waiting; the location callbacks hide it again.
			locationManager.startLocating();
		}
	}

	// 选择省市列表
	public void showCityDialog(View v) {
		final Dialog dialog = new Dialog(this, R.style.Theme_Light_Dialog);
		final ArrayList<String> mCustomerCitynameList = new ArrayList<String>();
		// Dialog entries follow cityList order, so position indexes the same city.
		for (int i = 0; i < cityList.size(); i++) {
			mCustomerCitynameList.add(cityList.get(i).getCityname());
		}
		DialogUtils.showChoiceDialog(dialog, this, mCustomerCitynameList,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Picks the city by the tapped position and reloads the city summary for
						// it; the dialog closes without waiting for the reply.
						cityName = mCustomerCitynameList.get(position);
						loadCityOrderMap(true);
						dialog.dismiss();
					}
				});

	}

	// 首页查找功能
	public void change2Search(View v) {
		// The search screen receives the current city name as the CustomerCity extra.
		Intent intent = new Intent(this, NowBaiduSerachActivity.class);
		intent.putExtra("CustomerCity", cityName);
		startActivity(intent);

	}

	// 点击等待施工
	public void onClickWaitwork(View v) {
		// workType is set first because buildEstateMarkers reads it when filtering. Each tab
		// handler restyles all three tabs and then redraws whichever layer is active: the city
		// overlay count, the region markers when hasCenterMarker is true, or estates rebuilt from
		// the last bounds query.
		workType = WORK_TYPE_WAIT_WORK;
		setTabStyle(workingText, workingCountText, false, WORK_TYPE_WORKING);
		setTabStyle(overText, overCountText, false, WORK_TYPE_OVER);
		setTabStyle(waitWorkText, waitWorkCountText, true, WORK_TYPE_WAIT_WORK);

		if (isCityOverlayShown) {
			// The parseInt round trip turns a count such as "007" into "7" and throws
			// NumberFormatException on text that is not a number; setText must come before
			// showCityOverlay, which copies the view into a bitmap.
			cityMarkerCountText.setText(""
					+ Integer.parseInt(cityOrderData.WaitWorkCount));
			showCityOverlay();
		} else if (hasCenterMarker || comareaOrderData != null) {
			// The city-level view wins when both city data and estate data exist.
			if (hasCenterMarker) {
				mapManager.showCityMarkers(cityMarkers, workType);
			} else {
				mapManager.showEstateMarkers(
						buildEstateMarkers(comareaOrderData.items), workType);
			}
		}
	}

	// 点击正在施工
	public void onClickWorking(View v) {
		// Same scheme as onClickWaitwork, with the working count and filter.
		workType = WORK_TYPE_WORKING;
		setTabStyle(workingText, workingCountText, true, WORK_TYPE_WORKING);
		setTabStyle(overText, overCountText, false, WORK_TYPE_OVER);
		setTabStyle(waitWorkText, waitWorkCountText, false,
				WORK_TYPE_WAIT_WORK);

		if (isCityOverlayShown) {
			cityMarkerCountText.setText(""
					+ Integer.parseInt(cityOrderData.WorkingCount));
			showCityOverlay();
		} else if (hasCenterMarker || comareaOrderData != null) {
			if (hasCenterMarker) {
				mapManager.showCityMarkers(cityMarkers, workType);
			} else {
				mapManager.showEstateMarkers(
						buildEstateMarkers(comareaOrderData.items), workType);
			}
		}

	}

	// 点击已完成
	public void onClickOver(View v) {
		// Same scheme as onClickWaitwork, with the finished count and filter.
		workType = WORK_TYPE_OVER;
		setTabStyle(workingText, workingCountText, false, WORK_TYPE_WORKING);
		setTabStyle(overText, overCountText, true, WORK_TYPE_OVER);
		setTabStyle(waitWorkText, waitWorkCountText, false,
				WORK_TYPE_WAIT_WORK);

		if (isCityOverlayShown) {
			cityMarkerCountText.setText(""
					+ Integer.parseInt(cityOrderData.OverCount));
			showCityOverlay();
		} else if (hasCenterMarker || comareaOrderData != null) {
			if (hasCenterMarker) {
				mapManager.showCityMarkers(cityMarkers, workType);
			} else {
				mapManager.showEstateMarkers(
						buildEstateMarkers(comareaOrderData.items), workType);
			}
		}

	}

	// 获取城市层级订单概览
	private void loadCityOrderMap(final boolean changeCity) {
		// cityMarkers is created once and refilled by each successful response, so it holds only
		// the regions of the latest response.
		if (cityMarkers == null) {
			cityMarkers = new ArrayList<MarkerInfo>();
		}
		// The only parameter is CityName; the changeCity argument is not read in this method.
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("CityName", cityName);
		requestData("SearchCityOrderMap", mMap, new ResultCallback() {

			@Override
			public void onResult(String result) {

				if (TextUtils.isEmpty(result)) {
					ToastUtils2.showToast(mContext, "网络异常 请稍后重试 ");
				} else {
					LogUtils.debug("url", result);
					cityOrderData = JsonParser.parse(result,
							SearchCityOrderMapBean.class);

					if (cityOrderData == null) {
						ToastUtils2.showToast(mContext, "网络异常 请稍后重试 ");
					} else {
						// An IsSuccess of "0" means the server refused the request, and its
						// ErrorMessage is shown as is.
						if ("0".equals(cityOrderData.IsSuccess)) {
							ToastUtils2.showToast(mContext,
									cityOrderData.ErrorMessage);
						} else {
							// The list is cleared only on success, so a failed or refused request
							// leaves the previous regions in place.
							cityMarkers.clear();
							// An empty result still posts message 1 below, so the map is redrawn
							// with no region markers.
							if (cityOrderData.items.size() == 0) {
								setCounts("0", "0", "0");
								ToastUtils2.showToast(mContext, "本地区无数据");
							} else {
								// Each region carries all three counts; the current workType is
								// passed separately when showCityMarkers draws them.
								for (int i = 0; i < cityOrderData.items.size(); i++) {
									MarkerInfo markerInfo = new MarkerInfo();
									markerInfo.Lat = cityOrderData.items.get(i).RegionLat;
									markerInfo.Lng = cityOrderData.items.get(i).RegionLng;
									markerInfo.title = cityOrderData.items.get(i).RegionName;
									markerInfo.over = cityOrderData.items.get(i).RegionOverCount;
									markerInfo.waitwork = cityOrderData.items.get(i).RegionWaitWorkCount;
									markerInfo.working = cityOrderData.items.get(i).RegionWorkingCount;
									cityMarkers.add(markerInfo);
								}
							}

							// 更新地图显示
							handler.sendEmptyMessage(1);

							LogUtils.debug("url", cityMarkers.toString());
						}
					}
				}
			}

		});
	}

	// 获取街道层级的订单概览
	private void loadComareaOrderMap(LatLngBounds latLngBounds) {
		// Asks for estates inside the visible bounds. Longitudes are passed through unchanged, but
		// the latitude range is narrowed by a tenth of its height at each end. For example, south
		// 30.0 and north 31.0 give interval 0.1, so LeftUpLat is 30.1 and RightDownLat is 30.9.
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("CityName", cityName);
		mMap.put("LeftUpLng", "" + latLngBounds.southwest.longitude);
		double interval = (latLngBounds.northeast.latitude - latLngBounds.southwest.latitude) / 10;
		double LeftUpLat = latLngBounds.southwest.latitude + interval;
		double RightDownLat = latLngBounds.northeast.latitude - interval;
		mMap.put("RightDownLat", "" + RightDownLat);
		mMap.put("LeftUpLat", "" + LeftUpLat);
		mMap.put("RightDownLng", "" + latLngBounds.northeast.longitude);
		requestData("SearchComareaOrderMap", mMap, new ResultCallback() {

			@Override
			public void onResult(String result) {
				// requestData has already rejected empty replies, so result is non-empty here.
				LogUtils.debug("url", result);
				comareaOrderData = JsonParser.parse(result,
						SearchComareaOrderMapBean.class);
				if (comareaOrderData == null) {
					ToastUtils2.showToast(mContext, "网络异常 请稍后重试 ");
				} else if ("0".equals(comareaOrderData.IsSuccess)) {
					ToastUtils2.showToast(mContext, comareaOrderData.ErrorMessage);
				} else {
					// With no estates, message 2 is not posted, so the map stays without the
					// markers cleared in onMapStatusChanged.
					if (comareaOrderData.items.size() == 0) {
						setCounts("0", "0", "0");
						ToastUtils2.showToast(mContext, "本区域查询无数据");
						hasCenterMarker = false;
					} else {
						setCounts(comareaOrderData.WaitWorkCount,
								comareaOrderData.WorkingCount,
								comareaOrderData.OverCount);
						// The return value is not needed because the list is also kept in
						// estateMarkers, which message 2 draws.
						buildEstateMarkers(comareaOrderData.items);
						handler.sendEmptyMessage(2);
					}

				}

			}
		});
	}

	// 获取楼盘的订单详情
	private void loadEstateOrderMap(final int index) {
		// index is a position in estateMarkers; the current workType is sent as BuildType, so the
		// reply depends on the selected tab.
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("CityName", cityName);
		mMap.put("EstateID", "" + estateMarkers.get(index).id);
		mMap.put("BuildType", "" + workType);
		requestData("SearchEstateOrderMap", mMap, new ResultCallback() {
			@Override
			public void onResult(String result) {
				estateOrderData = JsonParser.parse(result,
						SearchEstateOrderMapBean.class);
				if (estateOrderData == null) {
					showEstatePager(false, -1);
					ToastUtils2.showToast(mContext, "网络异常 请稍后重试 ");
				} else {
					// A refusal shows a fixed message instead of the server's ErrorMessage and
					// hides the pager.
					if ("0".equals(estateOrderData.IsSuccess)) {
						showEstatePager(false, -1);
						ToastUtils2.showToast(mContext,
								"该楼盘暂未匹配ID，请联系城市管理员");
					} else {
						if (estateOrderData.items.size() == 0) {
							ToastUtils2.showToast(mContext, " 暂无工地信息   ");
							showEstatePager(false, -1);
						} else {
							// The pager is only shown with at least one item; every other outcome
							// hides it.
							showEstatePager(true, index);
						}

					}
				}
			}
		});
	}

	// 加载省市数据
	private void initCityList() {
		// With no stored cities, only a toast is shown: cityName stays null and no request is
		// made.
		AuthDBManager dbManager = new AuthDBManager(mContext);
		cityList = dbManager.getCustomerCities();
		if (cityList == null || cityList.size() == 0) {
			ToastUtils2.showToast(mContext, "无服务城市");
		} else {
			// 如果只有一个选择城市，那么将下拉按钮隐藏
			if (cityList.size() == 1) {
				// With a single city there is nothing to choose, so the selector button is hidden.
				cityName = cityList.get(0).getCityname();
				cityButton.setVisibility(View.GONE);
			} else {
				// 删除公共项全部
				cityList.remove(0);
				// 默认选择用户主城市
				cityName = AgentApp.getInstance().getUserInfo2().ebs_cityname;
			}
			// Both branches end with a cityName and start the first city-level request.
			loadCityOrderMap(true);
		}

	}

	// 设置取得的数量
	public void setCounts(String wait, String working, String over) {
		// The strings are shown exactly as received; loaders pass "0" for empty results.
		waitWorkCountText.setText(wait);
		workingCountText.setText(working);
		overCountText.setText(over);
	}

	// 网络请求数据
	private void requestData(String http,
							 HashMap<String, String> paramMap,
							 final ResultCallback sucessBack) {

		// Builds the request from the method name and parameters through paramFactory. The
		// progress label is shown on start and hidden when the request succeeds or fails, and any
		// empty reply or failure also hides the estate pager.
		mHttpApi
				.request(paramFactory("v3.8", true, http, paramMap, true),
						new AjaxCallBack() {
							@Override
							public void onSuccess(Object o) {
								// The response object is cast to String and handled by
								// handleResult below.
								handleResult((String) o);
							}

							@Override
							public void onStart() {
								super.onStart();
								progressText.setVisibility(View.VISIBLE);
							}

							// Only non-empty text reaches the caller's callback, so each
							// ResultCallback can assume it has content.
							public void handleResult(String result) {
								super.onSuccess(result);
								progressText.setVisibility(View.GONE);
								if (!StringUtils.isNullOrEmpty(result)) {
									sucessBack.onResult(result);
								} else {
									ToastUtils2.showToast(mContext, "网络不稳定，请稍后再试！");
									showEstatePager(false, -1);
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
												  String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								progressText.setVisibility(View.GONE);
								showEstatePager(false, -1);
								ToastUtils2.showToast(mContext, "网络不稳定，请稍后再试！");
							}

						}, true);
	}

	/**
	 * Receives the map events that MapManager reports and turns them into data requests and
	 * redraws.
	 */
	public class MapEventListener implements MapManager.MapListener {

		/**
		 * 当没点击任何地方，或执行刷新时
		 */
		@Override
		public void onMapRefresh() {
			// 让地图显示城市级别的地图内容
			if (cityOverlay != null) {
				// Resetting the flag here sends the tab handlers back to redrawing markers.
				cityOverlay.remove();
				cityOverlay = null;
				isCityOverlayShown = false;
			}

			// When no city data exists, the request below and showCityOverview both run, but
			// showCityOverview finds cityOrderData still null and waits for message 1.
			if (cityOrderData == null) {
				loadCityOrderMap(true);
			}
			showCityOverview();

			// 隐藏ViewPager
			showEstatePager(false, -1);
		}

		/**
		 * 当地图状态发生改变时
		 */
		@Override
		public void onMapStatusChanged(LatLngBounds latLngBounds) {
			// Old markers are removed at once; new ones appear only when the bounds query returns
			// items and posts message 2.
			mapManager.clearMarkers();
			loadComareaOrderMap(latLngBounds);
		}

		@Override
		public void onMapClick() {
			// 当单机地图时
		}

		/**
		 * 当点击空白地图时
		 */
		@Override
		public void onMapBlank() {
			// A tap on blank map only closes the estate pager.
			showEstatePager(false, -1);
		}

		/**
		 * 当地图marker被点击时
		 */
		@Override
		public void onMarkerClick(int index) {
			// Nothing is shown until the estate reply arrives; showEstatePager then opens or hides
			// the pager.
			loadEstateOrderMap(index);
		}

		/**
		 * 当地图稳定下来，仅在移动地图或切换城市时操作
		 */
		@Override
		public void onMapStable() {
			// Acts only when the city has centre coordinates and no overlay exists yet, so
			// repeated stable events draw the overlay once.
			if (cityOrderData != null && cityOverlay == null
					&& !StringUtils.isNullOrEmpty(cityOrderData.Lat)
					&& !StringUtils.isNullOrEmpty(cityOrderData.Lng)) {
				mapManager.clearMarkers();
				mapManager.showMarkers();
				createCityMarkerView();
				// The overlay count follows the selected tab; any other workType leaves the new
				// view's count text empty.
				if (workType == WORK_TYPE_WAIT_WORK) {
					cityMarkerCountText.setText(""
							+ Integer.parseInt(cityOrderData.WaitWorkCount));
				} else if (workType == WORK_TYPE_WORKING) {
					cityMarkerCountText.setText(""
							+ Integer.parseInt(cityOrderData.WorkingCount));
				} else if (workType == WORK_TYPE_OVER) {
					cityMarkerCountText.setText(""
							+ Integer.parseInt(cityOrderData.OverCount));
				}
				cityMarkerCityText.setText(cityName);
				showCityOverlay();
			}

		}

	}

	// 将返回的楼盘数据构建成标记
	public ArrayList<MarkerInfo> buildEstateMarkers(List<SearchComareaOrderMapBean.item> items) {
		// One list object is reused and cleared, so every caller and the field share the same
		// contents after each rebuild.
		if (estateMarkers == null) {
			estateMarkers = new ArrayList<MarkerInfo>();
		} else {
			estateMarkers.clear();
		}
		for (int i = 0; i < items.size(); i++) {
			// Only estates whose count for the current workType is not exactly "0" get a marker.
			// For example, counts of wait "2", working "0" and finished "5" give a marker on the
			// waiting and finished tabs but not on the working tab. Marker positions therefore
			// need not match item positions.
			switch (workType) {
			case WORK_TYPE_WAIT_WORK:
				if (!items.get(i).EstateWaitWorkCount.equals("0")) {
					MarkerInfo markerInfo = new MarkerInfo();
					markerInfo.Lat = items.get(i).EstateLat;
					markerInfo.Lng = items.get(i).EstateLng;
					markerInfo.title = items.get(i).EstateName;
					markerInfo.id = items.get(i).EstateID;
					estateMarkers.add(markerInfo);
				}
				break;
			case WORK_TYPE_WORKING:
				if (!items.get(i).EstateWorkingCount.equals("0")) {
					MarkerInfo markerInfo = new MarkerInfo();
					markerInfo.Lat = items.get(i).EstateLat;
					markerInfo.Lng = items.get(i).EstateLng;
					markerInfo.title = items.get(i).EstateName;
					markerInfo.id = items.get(i).EstateID;
					estateMarkers.add(markerInfo);
				}
				break;
			case WORK_TYPE_OVER:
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

	/**
	 * Registered by nowLay for each location request and ends that request in either outcome.
	 */
	class LocationCallback implements LocationHelper.LocationListener {
		@Override
		public void onLocationReceived(LocationInfo locationInfo) {

			// Stopping first means no further fixes arrive for this request.
			locationManager.stopLocating();

			isLocating = !isLocating;
			progressText.setText("加载中...");
			// The text is reset to "加载中..." while hidden, because requestData later shows the same
			// label without setting its text.
			progressText.setVisibility(View.GONE);

			LatLng cenpt = new LatLng(locationInfo.getLatitude(), locationInfo
					.getLongitude());
			String city = locationInfo.getCity();
			// Drops the last character of the located city name so it can be matched against
			// cityName elsewhere; a missing city name keeps the current cityName.
			if (!StringUtils.isNullOrEmpty(city)) {
				city = city.substring(0, city.length() - 1);
				// Changing cityName here does not reload data; it affects the next request that
				// sends CityName.
				cityName = city;
			}
			// Only the region markers tied to the city centre are cleared; estate markers stay.
			if (hasCenterMarker) {
				mapManager.clearMarkers();
			}

			// 定位到一个地点
			// 指定Marker的图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.gd_location_position);
			// 构建MarkerOption，用于在地图上添加Marker
			MarkerOptions options = new MarkerOptions().position(cenpt)
					.icon(bitmap).zIndex(1000).draggable(true);
			// 在地图上添加Marker，并显示
			locationMarker = baiduMap.addOverlay(options);

			// The map animates over 500 ms to zoom level 15 on the located point.
			MapStatus mMapStatus = new MapStatus.Builder().target(cenpt)
					.zoom(15f).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			baiduMap.animateMapStatus(mMapStatusUpdate, 500);

			locationButton.setImageResource(R.drawable.gd_location_normal);

		}

		@Override
		public void onLocationFailed() {

			isLocating = !isLocating;
			progressText.setText("加载中...");
			progressText.setVisibility(View.GONE);
			ToastUtils2.showToast(getApplicationContext(), "定位失败");
			locationButton.setImageResource(R.drawable.gd_location_normal);

			// Checked for null because this callback could come from a helper that this activity
			// did not store.
			if (locationManager != null) {
				locationManager.stopLocating();
			}
		}
	}

	/**
	 * 设置选项卡的选中或未选中样式
	 */
	private void setTabStyle(TextView tv1, TextView tv2,
							 boolean selected, int workType) {
		// The parameter workType hides the field of the same name, so the tab passed in decides
		// the icon, not the current selection.
		Drawable drawable = null;
		switch (workType) {
		case WORK_TYPE_WAIT_WORK:
			if (selected) {
				drawable = getResources().getDrawable(
						R.drawable.gd_waitwork_icon);
			} else {
				drawable = getResources().getDrawable(
						R.drawable.gd_waitwork_icon_normal);
			}
			break;
		case WORK_TYPE_WORKING:
			if (selected) {
				drawable = getResources().getDrawable(
						R.drawable.gd_working_icon);
			} else {
				drawable = getResources().getDrawable(
						R.drawable.gd_working_icon_normal);
			}
			break;
		case WORK_TYPE_OVER:
			if (selected) {
				drawable = getResources().getDrawable(R.drawable.gd_over_icon);
			} else {
				drawable = getResources().getDrawable(
						R.drawable.gd_over_icon_normal);
			}
			break;
		}
		// The icon goes above the label, and the label and count share one colour: blue when
		// selected, grey otherwise.
		tv1.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		if (selected) {
			tv1.setTextColor(Color.parseColor("#4A95F2"));
			tv2.setTextColor(Color.parseColor("#4A95F2"));
		} else {
			tv1.setTextColor(Color.parseColor("#9F9F9F"));
			tv2.setTextColor(Color.parseColor("#9F9F9F"));
		}
	}

	/**
	 * Showing requires estateOrderData to be set, which only loadEstateOrderMap's success path
	 * does; index -1 means no marker info is passed. Each show builds a new EstatePagerManager on
	 * bottomLayout. Hiding acts only when a pager is marked as shown.
	 */
	public void showEstatePager(boolean isShowPager, int index) {
		if (isShowPager) {
			MarkerInfo markInfo = null;
			if (index != -1) {
				markInfo = estateMarkers.get(index);
			}
			if (estateOrderData.items != null && estateOrderData.items.size() > 0) {
				infoPager = new EstatePagerManager(this, bottomLayout,
						estateOrderData.items, markInfo);
				infoPager.show(true);
				isPagerShown = true;
			}
		} else {
			if (isPagerShown) {
				if (infoPager != null) {
					infoPager.show(false);
					isPagerShown = false;
				}

			}
		}
	}

	/**
	 * Keeps at most one city overlay by removing the old one first. It needs cityMarkerView from
	 * createCityMarkerView and parseable centre coordinates in cityOrderData. The view is copied
	 * into a bitmap at this moment, so text changes made later are not shown until this runs
	 * again.
	 */
	private void showCityOverlay() {
		if (cityOverlay != null) {
			cityOverlay.remove();
			cityOverlay = null;
		}
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(cityMarkerView);
		double parseDoublelat = Double.parseDouble(cityOrderData.Lat);
		double parseDoublelng = Double.parseDouble(cityOrderData.Lng);
		LatLng latLng = new LatLng(parseDoublelat, parseDoublelng);
		OverlayOptions ooA = new MarkerOptions().position(latLng).icon(bitmap).draggable(false);
		cityOverlay = baiduMap.addOverlay(ooA);
		isCityOverlayShown = true;
	}

	/**
	 * A list adapter that shows each string in one TextView of a fixed item layout.
	 */
	class MatchItemAdapter extends BaseListAdapter<String> {

		private ViewHolder holder;
		private Context context;
		private List<String> values;

		public MatchItemAdapter(Context context, List<String> values) {
			super(context, values);
			this.context = context;
			this.values = values;
		}

		@Override
		protected View getItemView(View convertView, int position) {
			// New rows inflate the layout and keep their TextView in the view's tag; recycled rows
			// reuse it from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.choose_community_in_bidding_item, null);
				holder.matchText = (TextView) convertView
						.findViewById(R.id.tv_match);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.matchText.setText(values.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView matchText;
		}
	}

	/**
	 * The MapView needs the activity's lifecycle forwarded to it, so onDestroy, onResume and
	 * onPause each pass their call on.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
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

	/**
	 * 网络请求回调接口
	 */
	public interface ResultCallback {
		public void onResult(String result);
	}


}
