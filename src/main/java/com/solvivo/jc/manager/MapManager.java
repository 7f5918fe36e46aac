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

	private final MapView mapView;
	private final BaiduMap baiduMap;
	private final Context context;
	private final List<Overlay> markers = new ArrayList<Overlay>();
	private List<MarkerInfo> shownInfos = new ArrayList<MarkerInfo>();
	private int shownWorkType;
	private MapListener listener;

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
				return true;
			}
		});
	}

	public void setMapEventListener(MapListener listener) {
		this.listener = listener;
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
