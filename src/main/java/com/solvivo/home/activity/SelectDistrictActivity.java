/*
 * Lists the districts of the city passed as the "cityid" extra and returns the picked one to the
 * caller. Districts are loaded once in onCreate, before the views are bound, and the adapter and
 * click handler both index districtList by position. A click returns RESULT_OK with the incoming
 * "cityname" and the district's name as "districtname", then finishes.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.db.District;
import com.solvivo.jc.db.DistrictDao;
import com.solvivo.jc.db.SolvivoHomeCityDBOpenHelper;

import java.util.List;

//用于显示城区信息的activity
public class SelectDistrictActivity extends BaseActivity {
	private TextView tv_select_district_back;
	private ListView lv_select_district;
	private DistrictAdapter districtAdapter;
	private List<District> districtList;
	private DistrictDao districtDao;
	private String cityName;
	private String districtName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_district_layout);
		
		String cityid=getIntent().getStringExtra("cityid");
		cityName = getIntent().getStringExtra("cityname");
		initializeDistrictData(cityid);
		
		tv_select_district_back=(TextView) findViewById(R.id.tv_select_district_back);
		lv_select_district=(ListView) findViewById(R.id.lv_select_district);
		districtAdapter=new DistrictAdapter();
		lv_select_district.setAdapter(districtAdapter);
		setListeners();
	}

	private void initializeDistrictData(String cityid) {
		districtDao = DistrictDao.getDistrictDao(mContext);
		// The query runs only while the helper's database is open, so openDB must come before
		// queryAll and closeDB after it.
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).openDB();
		districtList = districtDao.queryAll(cityid);
		SolvivoHomeCityDBOpenHelper.getInstance(mContext).closeDB();
		
	}

	private void setListeners() {
		lv_select_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				intent.putExtra("cityname", cityName);
				// The city name is passed back unchanged from the incoming Intent, so the caller
				// gets the city and the district together.
				intent.putExtra("districtname",districtList.get(position).districtname);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	/**
	 * Builds a new 40-size TextView for each row without reusing convertView; getItem and
	 * getItemId hold no data, so clicks rely on the position alone.
	 */
	private class DistrictAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return districtList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv=new TextView(mContext);
			tv.setTextSize(40);
			tv.setText(districtList.get(position).districtname);
			return tv;
		}
		
	}

}
