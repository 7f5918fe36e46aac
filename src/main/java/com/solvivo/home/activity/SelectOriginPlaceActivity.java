/*
 * Lists place names loaded from the "hometown" table through ToolsDatabaseManager and returns the
 * tapped name as the "cityname" extra with RESULT_OK. The adapter and the click listener both read
 * cityList, so whatever is loaded in onCreate decides both what is shown and what is returned.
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
import com.solvivo.home.db.ItemInfo;
import com.solvivo.home.manager.ToolsDatabaseManager;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 确定籍贯时选择城市的类
 *
 */
public class SelectOriginPlaceActivity extends BaseActivity {
	
	/**
	 * Bound through the afinal ViewInject annotation rather than findViewById.
	 */
	@ViewInject(id = R.id.lv_select)ListView listView;
	private ArrayList<ItemInfo> cityList = new ArrayList<ItemInfo>();
	private PlaceAdapter adapter;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.select_originplace_activity);
		setTitle("选择省份");
		setLeft1("返回");
		
		ToolsDatabaseManager tdm = new ToolsDatabaseManager(this, "hometown");
		//设置城市源
		cityList = (ArrayList<ItemInfo>) tdm.GetList();
		
		adapter = new PlaceAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,View view,
					int position,long id){
				Intent intent = new Intent();
				// The position indexes cityList directly, since the adapter adds no header rows.
				intent.putExtra("cityname", cityList.get(position).name);
				setResult(RESULT_OK, intent);
				finish();
			}
			
		});
	}
	private class PlaceAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, and nothing in this class reads item ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row without reusing convertView, and the padding is
			// reapplied in code every time.
			View view = View.inflate(context, R.layout.city_char_layout, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_city_char);
			tv.setText(cityList.get(position).name);
			tv.setPadding(30, 30, 0, 30);// 左上右下padding
			return view;
		}
	}

}
