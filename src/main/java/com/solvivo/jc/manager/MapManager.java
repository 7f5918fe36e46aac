package com.solvivo.jc.manager;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.solvivo.jc.entity.MarkerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 工单地图: 在百度地图上画城市/小区圆点(圆点上是所选类型的单数), 把点击和地图的变化交给 MapListener。
 */
public class MapManager {

	public interface MapListener {
		void onMapRefresh();

		void onMapStatusChanged(LatLngBounds latLngBounds);

		void onMapClick();

		void onMapBlank();

		void onMarkerClick(int index);

		void onMapStable();
	}

	/** 工期地图(TimeCTActivity)的事件 */
	public interface MapEventListener {
		void onCityRequested();

		void onBoundsChanged(LatLngBounds bounds);

		void onMapTapped();

		void onMapMoved();

		void onMarkerClicked(int index);
	}

	private final MapView mapView;
	private final BaiduMap baiduMap;
	private final Context context;
	private final List<Overlay> markers = new ArrayList<Overlay>();
	private List<MarkerInfo> shownInfos = new ArrayList<MarkerInfo>();
	private int shownWorkType;
	private MapListener listener;
	private MapEventListener eventListener;
	private boolean searchMode;
	private boolean panelVisible;

	public MapManager(MapView mapView, BaiduMap baiduMap, Context context) {
		this.mapView = mapView;
		this.baiduMap = baiduMap;
		this.context = context;
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				if (listener != null) {
					listener.onMapClick();
				}
				if (eventListener != null) {
					eventListener.onMapTapped();
				}
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				int index = markers.indexOf(marker);
				if (listener != null && index >= 0) {
					listener.onMarkerClick(index);
				}
				if (eventListener != null && index >= 0) {
					eventListener.onMarkerClicked(index);
				}
				return true;
			}
		});
	}

	public void setMapEventListener(MapListener listener) {
		this.listener = listener;
	}

	public void setMapEventListener(MapEventListener listener) {
		this.eventListener = listener;
	}

	/** 进入/离开搜索模式, 返回当前是否搜索模式 */
	public boolean setSearchMode(boolean search) {
		searchMode = search;
		return searchMode;
	}

	/** 记下底部详情是否显示, 返回记下的值 */
	public boolean setPanelVisible(boolean visible) {
		panelVisible = visible;
		return panelVisible;
	}

	public LatLng getCenter() {
		return baiduMap.getMapStatus().target;
	}

	public float getZoom() {
		return baiduMap.getMapStatus().zoom;
	}

	/** 收起圆点, 记住它们以便 showMarkers 重画 */
	public void hideMarkers() {
		clearMarkers();
	}

	public void moveTo(LatLng latLng, float zoom) {
		animateTo(latLng, zoom);
	}

	public void setZoom(int zoom) {
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(getCenter()).zoom(zoom).build()));
	}

	/** 单个(搜索到的)楼盘的标记 */
	public void addMarker(MarkerInfo info) {
		TextView dot = new TextView(context);
		dot.setTextColor(Color.WHITE);
		dot.setBackgroundColor(Color.parseColor("#4b95f2"));
		dot.setText(info.title == null ? "" : info.title);
		double lat, lng;
		try {
			lat = Double.parseDouble(info.Lat);
			lng = Double.parseDouble(info.Lng);
		} catch (Exception e) {
			lat = 0;
			lng = 0;
		}
		markers.add(baiduMap.addOverlay(new MarkerOptions().position(new LatLng(lat, lng))
				.icon(BitmapDescriptorFactory.fromView(dot))));
	}

	/** 清除地图上所有图层 */
	public void clearMap() {
		baiduMap.clear();
		markers.clear();
	}

	/** 城市层级的圆点 */
	public void showCityMarkers(List<MarkerInfo> infos, int workType) {
		show(infos, workType);
	}

	/** 小区层级的圆点 */
	public void showEstateMarkers(List<MarkerInfo> infos, int workType) {
		show(infos, workType);
	}

	/** 重画最近一次的圆点 */
	public void showMarkers() {
		show(shownInfos, shownWorkType);
	}

	public void clearMarkers() {
		for (Overlay o : markers) {
			o.remove();
		}
		markers.clear();
	}

	public void animateTo(LatLng latLng, float zoom) {
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(zoom).build()));
	}

	/** workType: 0 待做单 1 已在做单 2 已完成, 圆点上显示对应的单数 */
	private void show(List<MarkerInfo> infos, int workType) {
		clearMarkers();
		shownInfos = infos == null ? new ArrayList<MarkerInfo>() : new ArrayList<MarkerInfo>(infos);
		shownWorkType = workType;
		for (MarkerInfo info : shownInfos) {
			double lat, lng;
			try {
				lat = Double.parseDouble(info.Lat);
				lng = Double.parseDouble(info.Lng);
			} catch (Exception e) {
				lat = 0;
				lng = 0;
			}
			TextView dot = new TextView(context);
			dot.setGravity(Gravity.CENTER);
			dot.setTextColor(Color.WHITE);
			dot.setBackgroundColor(Color.parseColor("#4b95f2"));
			String count = workType == 0 ? info.waitwork : (workType == 2 ? info.over : info.working);
			dot.setText((info.title == null ? "" : info.title + "\n") + (count == null ? "0" : count));
			markers.add(baiduMap.addOverlay(new MarkerOptions().position(new LatLng(lat, lng))
					.icon(BitmapDescriptorFactory.fromView(dot))));
		}
		if (shownInfos.isEmpty() && listener != null) {
			listener.onMapBlank();
		}
	}
}
