/*
 * Lets the user search estates in the city passed as CustomerCity, pick one on a map and browse
 * its work sites in a swipe pager. Typed text goes to searchEstates, whose response fills
 * estateList and the parallel resultNames list. Tapping a result centers the map on that estate,
 * draws its marker and calls loadOrderMap, whose result decides whether showPager builds a
 * MarkerPopupPager. Map and marker clicks toggle the pager and the marker's pressed icon through
 * the shared pagerShown and markerSelected flags. The MapView follows this activity's resume,
 * pause and destroy.
 */
package com.solvivo.home.activity;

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
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.jc.entity.EsfjiajuInfo;
import com.solvivo.jc.entity.MarkerInfo;
import com.solvivo.jc.entity.SearchEstateOrderMapBean;
import com.solvivo.home.manager.MarkerPopupPager;
import com.solvivo.home.net.AfinalHttpApi;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.widget.DeletableEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Handles result-list taps itself; backButton and bottomLayout are both bound to back, which only
 * finishes.
 */
public class NowBaiduSerachActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	// view
	@ViewInject(id = R.id.et_serachview, click = "etClick")
	DeletableEditText searchEdit;
	@ViewInject(id = R.id.lv_showSerach)
	ListView      resultList;
	@ViewInject(id = R.id.iv_back, click = "back")
	RelativeLayout  backButton;
	@ViewInject(id = R.id.rl_bottom_show, click = "back")
	RelativeLayout  bottomLayout;
	@ViewInject(id = R.id.rl_serach_bg)
	RelativeLayout searchBgLayout;
	/**
	 * Suggestion tip shown by showNoResult when a non-empty query finds nothing, and hidden when
	 * results arrive; its click is bound to changeTitle by name.
	 */
	@ViewInject(id = R.id.ll_tip, click = "changeTitle")
	LinearLayout tipLayout;
	//Map
	private MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * City name from the intent, sent with both the estate search and the order-map request.
	 */
	private String cityName;
	/**展示搜索结果的名字*/
	private ArrayList<String> resultNames;
	private SearchResultAdapter resultAdapter;
	
	/**
	 * Last order-map response. It is reset to null on each result tap, so showPager(true) shows
	 * nothing until the new response arrives.
	 */
	private SearchEstateOrderMapBean orderMapBean;
	/**查询的结果集*/
	private ArrayList<EsfjiajuInfo> estateList;
	
	//==========楼盘详情============
	/**楼盘左右详情*/
	private MarkerPopupPager markerPager;
	/**popupwindow状态*/
	private boolean pagerShown;
	/**选择的楼盘信息*/
	private MarkerInfo selectedMarkerInfo;
	/**当前地图上显示的标志物*/
	private Marker currentMarker;
	/**地图标记选择状态*/
	private boolean markerSelected;
	/**地图缩放等级*/
	private float zoomLevel = 15;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_now_baidu_serach);
		initBaseViews();
		// 接受从上个页面传过来的数据
		cityName = getIntent().getStringExtra("CustomerCity");
		
		initMap();
		initViews();
	}
	
	/**
	 * 地图监听事件
	 */
	BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
		
		@Override
		public boolean onMapPoiClick(MapPoi mapPoi) {
			return false;
		}
		@Override
		public void onMapClick(LatLng latLng) {
			// A tap on the map hides an open pager and, if the marker is highlighted, redraws it
			// normal, because showMarker flips markerSelected.
			if(pagerShown){
				showPager(false);
			}
			if(markerSelected){
				showMarker(selectedMarkerInfo);
			}
		}
	};
	BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
		
		@Override
		public boolean onMarkerClick(Marker marker) {
			// A marker tap reopens the pager from the last orderMapBean and highlights the marker
			// if it is not already.
			if(!pagerShown){
				showPager(true);
			}
			if(!markerSelected){
				showMarker(selectedMarkerInfo);
			}
			
			return false;
		}
	};
	
	private void initMap() {
		mapView = (MapView) findViewById(R.id.bmapView_serach);
		
		baiduMap = mapView.getMap();
		mapView.showScaleControl(false);
		mapView.showZoomControls(false);
		baiduMap.setOnMarkerClickListener(markerClickListener);
		baiduMap.setOnMapClickListener(mapClickListener);
		
		
		resultList.setOnItemClickListener(this);
	}

	private void initViews() {
		resultNames = new ArrayList<String>();
		resultAdapter = new SearchResultAdapter(mContext, resultNames);
		// resultNames is the adapter's backing list, so it is cleared and refilled in place and
		// never replaced.
		resultList.setAdapter(resultAdapter);
		//读取
		searchEdit.setOnSearchTextListener(new DeletableEditText.OnSearchTextListener() {

			@Override
			public void onSearchText(String str) {
				// 查询该地区的楼盘
				searchEstates(str);
			}
		});
		
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus switches to search mode: the map is hidden, the pager closed and
				// the keyboard shown. Losing focus restores the map.
				if(hasFocus){
					searchBgLayout.setVisibility(View.VISIBLE);
					mapView.setVisibility(View.GONE);
					showPager(false);
					ToastUtils.showSoftInput(NowBaiduSerachActivity.this, searchEdit);
					
				}else {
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The order matters here. The pager is hidden and orderMapBean cleared before the new
		// request, and markerSelected is reset so that showMarker inside selectEstate flips it to
		// true and draws the pressed icon.
		showPager(false);
		orderMapBean = null;
		markerSelected = false;
		selectEstate(position);
		// 关闭显示
		ToastUtils.hideSoftInput(this);
		// Dropping focusability takes focus from the field, so its focus listener hides the search
		// background and shows the map again; etClick restores focusability.
		searchEdit.setFocusable(false);
		// position indexes estateList directly because resultNames was filled from it in the same
		// order.
		searchEdit.setText(estateList.get(position).projname);
		// 获取工地列表
		loadOrderMap(position);
	}
	
	private void searchEstates(String q) {
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("messagename", "esfjiaju");
		mMap.put("city", cityName);
		mMap.put("q", q);
		mMap.put("excludekeyworditself", "false");
		LogUtils.log("BaiduSerachActivity", "访问参数："+mMap.toString());
		AfinalHttpApi.getInstance().request(mMap, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils.showToast(mContext, "网络连接失败，请检查网络设置后重试！");
				LogUtils.log("BaiduSerachActivity", "访问失败："+strMsg);
			}

			@Override
			public void onSuccess(String t) {
				// An empty body leaves the previous results on screen.
				if (StringUtils.isNullOrEmpty(t)) {
					ToastUtils.showToast(mContext, "网络不稳定，请稍后再试！");
					return;
				}
				try {
					LogUtils.log("BaiduSerachActivity", "访问成功：");
					estateList = JsonParser2.getList(t, "hit", EsfjiajuInfo.class);
					
					// A reply that arrives after the user cleared the field shows no results
					// instead of filling the list.
					if(estateList == null || TextUtils.isEmpty((searchEdit.getText().toString().trim()))){
						showNoResult();
						return;
					}
					
					if (estateList.size() > 0) {
						resultNames.clear();
						LogUtils.log("", "访问结果："+estateList.toString());
						tipLayout.setVisibility(View.GONE);
						// Names are copied in estateList order so that list positions map back to
						// estate entries.
						for (int i = 0; i < estateList.size(); i++) {
							resultNames.add(estateList.get(i).projname);
						}
						resultAdapter.notifyDataSetChanged();
					} else {
						// 未查询到，显示出建议
						showNoResult();
					}

				} catch (Exception e) {
					// Any parse or display error inside the try ends here with a toast.
					ToastUtils.showToast(mContext, "服务器异常，请稍后再试！");
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		} ,true);
	}
	
	private void loadOrderMap(int index) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("CityName", cityName);
		// newcode is joined with an empty string so the value goes into the parameter map as text.
		params.put("EstateID", estateList.get(index).newcode + "");
		params.put("BuildType", "-1");
		mHttp.get(getUrl("3.8.0", true,
				"SearchEstateOrderMap", params, true),
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (StringUtils.isNullOrEmpty(t)) {
							ToastUtils.showToast(mContext, "网络不稳定，请稍后再试！");
						} else {
							// Outcomes: no bean or IsSuccess "0" closes the pager with a message,
							// no items closes it with a notice, and otherwise the pager opens on
							// the items.
							orderMapBean = JsonParser.getBean(t,SearchEstateOrderMapBean.class);
							// 显示左右滑动列表
							if(orderMapBean == null){
								showPager(false);
								ToastUtils.showToast(mContext,"网路异常 请稍后重试 ");
							}else if ("0".equals(orderMapBean.IsSuccess)){
								showPager(false);
								ToastUtils.showToast(mContext,"该楼盘暂未匹配ID，请联系城市管理员");
							} else if(orderMapBean.items == null || orderMapBean.items.size() == 0){
								ToastUtils.showToast(mContext," 暂无工地信息   ");
								showPager(false);
							}else {
								showPager(true);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ToastUtils.showToast(mContext, "网络不稳定，请稍后再试！");
					}
				},true);
	}
	
	public void etClick(View v){
		 // Re-enables the focus that onItemClick removed and then requests it, which triggers the
		 // focus listener's search mode.
		 searchEdit.setFocusableInTouchMode(true);	
		 searchEdit.requestFocus();
		 searchEdit.findFocus();
		 searchEdit.setFocusable(true);
	}
	
	/**
	 * 根据标志物数据，改变显示图片
	 */
	public void showMarker(MarkerInfo info){
		// Each call flips the flag, draws a new marker at info's position and then removes the
		// previous one, so at most one marker stays on the map. info.Lat and info.Lng must parse
		// as doubles.
		markerSelected = !markerSelected;
		ImageView iv = new ImageView(mContext);
		if(markerSelected){
			iv.setImageResource(R.drawable.gd_search_marker_pressed);
		}else{
			iv.setImageResource(R.drawable.gd_search_marker_normal);
		}
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(iv);
		//画到地图上
		double parseDoublelat = Double.parseDouble(info.Lat);
		double parseDoublelng = Double.parseDouble(info.Lng);
		LatLng latLng = new LatLng(parseDoublelat,parseDoublelng);
		OverlayOptions ooA = new MarkerOptions().position(latLng).zIndex(0).icon(bitmap).draggable(true);
		
		Marker marker = (Marker) baiduMap.addOverlay(ooA);
		
		if(currentMarker!=null){
			currentMarker.remove();
		}
		currentMarker = marker;
	}
	
	/**
	 * 定位地图 
	 */
	public void moveCamera(LatLng cenpt){
		// Animates to the point at the fixed zoomLevel of 15.
		MapStatus mMapStatus = new MapStatus.Builder().zoom(zoomLevel).target(cenpt).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		baiduMap.animateMapStatus(mMapStatusUpdate);
	}
	
	
	class SearchResultAdapter extends BaseListAdapter2<String>{
		private Context context;
		private List<String> values;
		private ViewHolder holder;

		public SearchResultAdapter(Context context, List<String> values) {
			super(context, values);
			this.context = context;
			this.values = values;
		}

		@Override
		protected View getItemView(View convertView, int position) {
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.choose_community_in_bidding_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_match);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameView.setText(values.get(position));
			return convertView;
		}
		
		class ViewHolder{
			TextView nameView;
		}
	}
	
	/**
	 * 选择并移动到当前楼盘位置
	 * @param position
	 */
	private void selectEstate(int position){
		EsfjiajuInfo esfjiajuInfo = estateList.get(position);
		// coordy is the latitude and coordx the longitude, both parsed from strings. The same pair
		// is stored in selectedMarkerInfo for the marker and the pager.
		LatLng latLng = new LatLng(Double.parseDouble(esfjiajuInfo.coordy), Double.parseDouble(esfjiajuInfo.coordx));
		selectedMarkerInfo = new MarkerInfo();
		selectedMarkerInfo.Lng = esfjiajuInfo.coordx;
		selectedMarkerInfo.Lat = esfjiajuInfo.coordy;
		selectedMarkerInfo.title = esfjiajuInfo.projname;
		//定位地图位置
		moveCamera(latLng);
		showMarker(selectedMarkerInfo);
	}
	
	/**
	 * 没有找到符合的
	 */
	public void showNoResult(){
		// The tip shows only for a non-empty query; both paths clear the names.
		if(TextUtils.isEmpty(searchEdit.getText().toString().trim())){
			tipLayout.setVisibility(View.GONE);
		}else{
			tipLayout.setVisibility(View.VISIBLE);
		}
		resultNames.clear();
		resultAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 显示左右的list
	 */
	public void showPager(boolean isShowPager){
		// Showing needs a non-null orderMapBean with items and builds a new MarkerPopupPager each
		// time. For example, a bean with an empty items list does nothing, while showPager(true)
		// with a null bean falls through to the hide branch. Hiding acts only when a pager is
		// shown.
		if(isShowPager && orderMapBean!=null){
			if (orderMapBean.items != null && orderMapBean.items.size() > 0) {
				// 显示左右滑动列表
				markerPager = new MarkerPopupPager(this, bottomLayout,
						orderMapBean.items, selectedMarkerInfo);
				markerPager.show(true);
				pagerShown = true;
			}
		}else if (pagerShown && markerPager!=null) {
			markerPager.show(false);
			pagerShown = false;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view is forwarded each lifecycle step after the superclass, here and in onResume
		// and onPause below.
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
