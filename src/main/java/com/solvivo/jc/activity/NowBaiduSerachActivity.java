/*
 * Lets the user search estates by name within a city and see the chosen one on a Baidu map. Each
 * text change sends a suggestion request; parsed results replace estates and their project names
 * refill suggestions, so a list position indexes estates directly. Picking a suggestion centres
 * the map, draws a marker and requests the estate's order map, whose items fill a bottom pager.
 * markerSelected, pagerShown and orderMap are shared with the map and marker click listeners,
 * which toggle the marker icon and the pager from that state.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.solvivo.home.R;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.entity.EsfjiajuInfo;
import com.solvivo.jc.entity.MarkerInfo;
import com.solvivo.jc.entity.SearchEstateOrderMapBean;
import com.solvivo.jc.manager.EstatePagerManager;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.widget.DeletableEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class NowBaiduSerachActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private MapView mapView;
	/**
	 * Fields marked ViewInject are bound by afinal from the layout by id; a click attribute names
	 * the method run on tap, so tapping the search box calls etClick and tapping the bottom panel
	 * calls back.
	 */
	@ViewInject(id = R.id.rl_serach_bg)
	RelativeLayout searchBgLayout;
	@ViewInject(id = R.id.lv_showSerach)
	ListView resultList;
	@ViewInject(id = R.id.et_serachview, click = "etClick")
	DeletableEditText searchEdit;
	@ViewInject(id = R.id.ll_tip, click = "changeTitle")
	LinearLayout tipLayout;
	// @view 关闭 直接finish
	@ViewInject(id = R.id.iv_back, click = "back")
	RelativeLayout backLayout;
	// 选择后的底部楼盘信息
	@ViewInject(id = R.id.rl_bottom_show, click = "back")
	RelativeLayout bottomLayout;

	private BaiduMap baiduMap;
	private String city;
	private ArrayList<String> suggestions;
	private SuggestAdapter suggestAdapter;
	// 返回的工地数组
	private SearchEstateOrderMapBean orderMap;
	// 搜索获取信息
	private ArrayList<EsfjiajuInfo> estates;
	private EstatePagerManager pagerManager;
	private boolean pagerShown;
	// 当前被选中的楼盘
	private MarkerInfo selectedMarker;
	// 判断是否被选中
	private boolean markerSelected;
	private Marker currentMarker;
	private float zoomLevel = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_now_baidu_serach);
		closeTitle();
		// This city scopes both the suggestion request and the order-map request.
		city = getIntent().getStringExtra("CustomerCity");
		initMap();
		initSearch();
	}

	private void initMap() {
		mapView = (MapView) findViewById(R.id.bmapView_serach);
		baiduMap = mapView.getMap();
		mapView.showScaleControl(false);
		mapView.showZoomControls(false);
		baiduMap.setOnMarkerClickListener(markerClickListener);
		baiduMap.setOnMapClickListener(mapClickListener);
		resultList.setOnItemClickListener(this);
	}

	private void initSearch() {
		suggestions = new ArrayList<String>();
		// The adapter holds the suggestions list itself, so filling or clearing that list and
		// calling notifyDataSetChanged is how the visible list changes.
		suggestAdapter = new SuggestAdapter(this.mContext, suggestions);
		resultList.setAdapter(suggestAdapter);
		searchEdit.setTextchangeL(new DeletableEditText.TextChangeListener() {
			@Override
			public void onTextChanged(String s) {
				searchSuggestions(s);
			}
		});

		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// While the box has focus the search list replaces the map and any open pager
				// closes; losing focus, as onItemClick forces with setFocusable(false), brings the
				// map back.
				if (hasFocus) {
					searchBgLayout.setVisibility(View.VISIBLE);
					mapView.setVisibility(View.GONE);
					showPager(false);
					ToastUtils2.showSoftInput(NowBaiduSerachActivity.this, searchEdit);
				} else {
					searchBgLayout.setVisibility(View.GONE);
					mapView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showPager(false);
		// Clearing orderMap before the new request means a marker tap while it is pending cannot
		// reopen the previous estate's pager, since showPager(true) needs a non-null orderMap.
		orderMap = null;
		// Reset so the toggle in showMarker, reached through selectEstate, flips it to true and
		// draws the pressed icon.
		markerSelected = false;
		selectEstate(position);
		ToastUtils2.hideSoftKeyboard(this);
		searchEdit.setFocusable(false);
		searchEdit.setText(estates.get(position).projname);
		loadEstateOrder(position);
	}

	private void searchSuggestions(String q) {
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("messagename", "esfjiaju");
		mMap.put("city", city);
		mMap.put("q", q);
		mMap.put("excludekeyworditself", "false");
		LogUtils.log("BaiduSerachActivity", "访问参数：" + mMap.toString());
		AfinalHttpApi.getInstance().sendRequest(mMap, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试！");
				LogUtils.log("BaiduSerachActivity", "访问失败：" + strMsg);
			}

			@Override
			public void onSuccess(String t) {
				if (StringUtils.isNullOrEmpty(t)) {
					ToastUtils2.showToast(mContext, "网络不稳定，请稍后再试！");
				} else {
					try {
						LogUtils.log("BaiduSerachActivity", "访问成功：");
						estates = JsonParser2.parseList(t, "hit", EsfjiajuInfo.class);
						// A blank box here means the text was cleared while the request was in
						// flight, so those results are dropped instead of shown.
						if (estates == null || TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
							resetSuggestions();
							return;
						}
						// Suggestions are rebuilt in the same order as estates so a clicked
						// position maps onto the same estate.
						if (estates.size() > 0) {
							suggestions.clear();
							LogUtils.log("", "访问结果：" + estates.toString());
							tipLayout.setVisibility(View.GONE);
							for (int i = 0; i < estates.size(); i++) {
								suggestions.add(estates.get(i).projname);
							}
							suggestAdapter.notifyDataSetChanged();
						} else {
							resetSuggestions();
						}
					} catch (Exception e) {
						ToastUtils2.showToast(mContext, "服务器异常，请稍后再试！");
						e.printStackTrace();
					}
					super.onSuccess(t);
				}
			}
		}, true);
	}

	private void loadEstateOrder(int index) {
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("CityName", city);
		// Sends the estate's newcode as its ID; the index is the clicked list position.
		mMap.put("EstateID", "" + estates.get(index).newcode);
		mMap.put("BuildType", "-1");
		mHttpApi.sendRequestWithInterface(paramFactory("v3.8", true, "SearchEstateOrderMap", mMap, true), new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (StringUtils.isNullOrEmpty(t)) {
					ToastUtils2.showToast(mContext, "网络不稳定，请稍后再试！");
				} else {
					orderMap = JsonParser.parse(t, SearchEstateOrderMapBean.class);
					if (orderMap == null) {
						showPager(false);
						ToastUtils2.showToast(mContext, "网路异常 请稍后重试 ");
					} else if ("0".equals(orderMap.IsSuccess)) {
						showPager(false);
						ToastUtils2.showToast(mContext, "该楼盘暂未匹配ID，请联系城市管理员");
					} else {
						if (orderMap.items == null || orderMap.items.size() == 0) {
							ToastUtils2.showToast(mContext, " 暂无工地信息   ");
							showPager(false);
						} else {
							showPager(true);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils2.showToast(mContext, "网络不稳定，请稍后再试！");
			}
		}, true);

	}

	public void etClick(View v) {
		// Restores the focusability that onItemClick removed and takes focus, which fires the
		// focus listener to show the search list.
		searchEdit.setFocusableInTouchMode(true);
		searchEdit.requestFocus();
		searchEdit.findFocus();
		searchEdit.setFocusable(true);
	}

	/**
	 * 选择了楼盘，在地图上显示marker
	 * @param info marker信息
	 */
	public void showMarker(MarkerInfo info) {
		// Each call flips markerSelected and draws the icon for the new state, pressed when true
		// and normal when false. The new overlay is added before the old one is removed, so
		// currentMarker is the one marker this method leaves on the map.
		markerSelected = !markerSelected;
		ImageView iv = new ImageView(mContext);
		if (markerSelected) {
			iv.setImageResource(R.drawable.gd_search_marker_pressed);
		} else {
			iv.setImageResource(R.drawable.gd_search_marker_normal);
		}
		BitmapDescriptor fromView = BitmapDescriptorFactory.fromView(iv);

		// Lat and Lng must be numeric strings; Double.parseDouble throws on anything else.
		double parseDoublelat = Double.parseDouble(info.Lat);
		double parseDoublelng = Double.parseDouble(info.Lng);
		LatLng latLng = new LatLng(parseDoublelat, parseDoublelng);

		OverlayOptions ooA = new MarkerOptions().position(latLng).zIndex(0).icon(fromView).draggable(true);
		Marker marker = (Marker) (baiduMap.addOverlay(ooA));
		if (currentMarker != null) {
			currentMarker.remove();
		}
		currentMarker = marker;

	}

	/**
	 * 移到指定位置
	 * @param cenpt 指定位置的经纬度
	 */
	public void moveTo(LatLng cenpt) {
		// Keeps the zoom at zoomLevel, 15 unless changed, while animating the centre to cenpt.
		MapStatus mMapStatus = new MapStatus.Builder().zoom(zoomLevel).target(cenpt).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		baiduMap.animateMapStatus(mMapStatusUpdate);
	}

	/**
	 * 选择楼盘
	 * @param position 选择楼盘的索引
	 */
	private void selectEstate(int position) {
		EsfjiajuInfo esfjiajuInfo = estates.get(position);
		// coordy is used as latitude and coordx as longitude, and the same pairing goes into
		// selectedMarker so showMarker places it where the map moved.
		LatLng latLng = new LatLng(Double.parseDouble(esfjiajuInfo.coordy), Double.parseDouble(esfjiajuInfo.coordx));
		selectedMarker = new MarkerInfo();
		selectedMarker.Lng = esfjiajuInfo.coordx;
		selectedMarker.Lat = esfjiajuInfo.coordy;
		selectedMarker.title = esfjiajuInfo.projname;
		moveTo(latLng);
		showMarker(selectedMarker);
	}

	class SuggestAdapter extends BaseListAdapter<String> {

		private Context context;
		private List<String> values;

		public SuggestAdapter(Context context, List<String> values) {
			super(context, values);
			this.context = context;
			this.values = values;
		}

		private ViewHolder holder;

		class ViewHolder {
			TextView matchText;
		}

		@Override
		protected View getItemView(View convertView, int position) {
			// Rows are inflated once with their TextView cached in a ViewHolder tag; recycled rows
			// reuse it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.choose_community_in_bidding_item, null);
				holder.matchText = (TextView) convertView.findViewById(R.id.tv_match);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.matchText.setText(values.get(position));
			return convertView;
		}
	}

	public void resetSuggestions() {
		// The tip appears only when the box has text but nothing matched; a blank box hides it.
		if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
			tipLayout.setVisibility(View.GONE);
		} else {
			tipLayout.setVisibility(View.VISIBLE);
		}
		suggestions.clear();
		suggestAdapter.notifyDataSetChanged();
	}

	/** 显示楼盘信息面板 */
	public void showPager(boolean isShowPager) {
		// Opening needs orderMap with at least one item, and each opening builds a new
		// EstatePagerManager for the selected estate. With no items it returns without changing
		// pagerShown.
		if (isShowPager && orderMap != null) {
			if (orderMap.items == null || orderMap.items.size() <= 0) {
				return;
			} else {
				pagerManager = new EstatePagerManager(this, bottomLayout, orderMap.items, selectedMarker);
				pagerManager.show(true);
			}
			pagerShown = true;
		} else {
			// Closing only acts when a pager is open, so repeated false calls do nothing.
			if (pagerShown && pagerManager != null) {
				pagerManager.show(false);
				pagerShown = false;
			}
		}
	}

	/** 点击地图任意位置，隐藏楼盘信息面板 */
	BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {

		@Override
		public void onMapClick(LatLng point) {
			// A tap on the empty map closes the pager and, if the marker is pressed, toggles it
			// back to the normal icon.
			if (pagerShown) {
				showPager(false);
			}
			if (markerSelected) {
				showMarker(selectedMarker);
			}
		}

		@Override
		public boolean onMapPoiClick(MapPoi arg0) {
			return false;
		}
	};
	/**点击地图标注，显示楼盘信息面板*/
	BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// A marker tap reopens the pager from the current orderMap and switches the marker to
			// pressed if it is not already.
			if (!pagerShown) {
				showPager(true);
			}
			if (!markerSelected) {
				showMarker(selectedMarker);
			}
			return false;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView follows the activity lifecycle, so destroy, resume and pause are each
		// forwarded to it.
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
