package com.solvivo.jc.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solvivo.jc.client.ProvinceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区选择: 三列列表, 选省显示其城市, 选市显示其区县; 选定区县(或没有区县的城市)时回调并收起
 */
public class CityPickerPopup extends PopupWindow {

	public interface OnCitySelectedListener {
		/** name 为"省 市 区", 三个编号依次为省、市、区 */
		void onCitySelected(String name, String provinceId, String cityId, String districtId);
	}

	private final OnCitySelectedListener listener;
	private final ListView provinceList;
	private final ListView cityList;
	private final ListView districtList;
	private final List<String> provinceNames = new ArrayList<String>();
	private final List<String> cityNames = new ArrayList<String>();
	private final List<String> districtNames = new ArrayList<String>();
	private final ArrayAdapter<String> provinceAdapter;
	private final ArrayAdapter<String> cityAdapter;
	private final ArrayAdapter<String> districtAdapter;
	private ProvinceInfo info;
	private ProvinceInfo.Province province;
	private ProvinceInfo.Province.City city;

	public CityPickerPopup(Context context, OnCitySelectedListener listener) {
		super(context);
		this.listener = listener;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setBackgroundColor(Color.WHITE);
		provinceAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, provinceNames);
		cityAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, cityNames);
		districtAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, districtNames);
		provinceList = column(context, root, provinceAdapter);
		cityList = column(context, root, cityAdapter);
		districtList = column(context, root, districtAdapter);
		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectProvince(info.ProvinceList.get(position));
			}
		});
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectCity(province.CityList.get(position));
			}
		});
		districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProvinceInfo.Province.City.District district = city.DistrictList.get(position);
				finish(district.DistrictName, district.DistrictID);
			}
		});
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight((int) (300 * context.getResources().getDisplayMetrics().density));
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private static ListView column(Context context, LinearLayout root, ArrayAdapter<String> adapter) {
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return list;
	}

	/** 设置省市区数据 */
	public void setData(ProvinceInfo info) {
		this.info = info;
		province = null;
		city = null;
		provinceNames.clear();
		if (info != null && info.ProvinceList != null) {
			for (ProvinceInfo.Province p : info.ProvinceList) {
				provinceNames.add(p.ProvinceName);
			}
		}
		provinceAdapter.notifyDataSetChanged();
		cityNames.clear();
		cityAdapter.notifyDataSetChanged();
		districtNames.clear();
		districtAdapter.notifyDataSetChanged();
	}

	/** 设置数据, 并选中已选的"省 市 区"中的省和市 */
	public void setData(ProvinceInfo info, String selectedName) {
		setData(info);
		if (info == null || info.ProvinceList == null || selectedName == null) {
			return;
		}
		String[] parts = selectedName.trim().split(" ");
		for (ProvinceInfo.Province p : info.ProvinceList) {
			if (parts.length > 0 && parts[0].equals(p.ProvinceName)) {
				selectProvince(p);
				if (parts.length > 1 && p.CityList != null) {
					for (ProvinceInfo.Province.City c : p.CityList) {
						if (parts[1].equals(c.CityName)) {
							showDistricts(c);
						}
					}
				}
			}
		}
	}

	private void selectProvince(ProvinceInfo.Province p) {
		province = p;
		city = null;
		cityNames.clear();
		if (p.CityList != null) {
			for (ProvinceInfo.Province.City c : p.CityList) {
				cityNames.add(c.CityName);
			}
		}
		cityAdapter.notifyDataSetChanged();
		districtNames.clear();
		districtAdapter.notifyDataSetChanged();
	}

	private void showDistricts(ProvinceInfo.Province.City c) {
		city = c;
		districtNames.clear();
		if (c.DistrictList != null) {
			for (ProvinceInfo.Province.City.District d : c.DistrictList) {
				districtNames.add(d.DistrictName);
			}
		}
		districtAdapter.notifyDataSetChanged();
	}

	private void selectCity(ProvinceInfo.Province.City c) {
		showDistricts(c);
		if (c.DistrictList == null || c.DistrictList.isEmpty()) {
			finish(null, "");
		}
	}

	private void finish(String districtName, String districtId) {
		String name = province.ProvinceName + " " + city.CityName + (districtName == null ? "" : " " + districtName);
		if (listener != null) {
			listener.onCitySelected(name, province.ProvinceID, city.CityID, districtId);
		}
		dismiss();
	}
}
