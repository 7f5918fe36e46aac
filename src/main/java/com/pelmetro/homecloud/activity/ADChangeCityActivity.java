/*
 * Shows a list of cities passed in by the caller, marks the one whose name matches the caller's
 * current city with a check image, and returns the city the user taps as this screen's result.
 * onCreate runs initData before initView, because the adapter is built from the list and the
 * matched index that initData fills in. MyAdapter holds the marked index and redraws when it
 * changes.
 */
package com.pelmetro.homecloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.MainActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.adapter.BaseListAdapter;
import com.pelmetro.homecloud.entity.ADCityEntity;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UtilsLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择
 *
 */
public class ADChangeCityActivity extends MainActivity{
	private ListView list_change_city;
	private List<ADCityEntity> list = new ArrayList<ADCityEntity>();
	/**
	 * Index of the row whose name equals the incoming city; -1 means no match, so no row shows the
	 * check image.
	 */
	private int temPosition = -1;
	private Bundle bundle;
	private MyAdapter adapter;
	private String tempCity = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_change_city, true);
		initData();
		initView();
	}
	
	private void initData() {
		bundle = getIntent().getBundleExtra("bundleTemp");
		// The caller puts the city list in a Bundle under "bundleTemp" with the key "list"; the
		// cast is unchecked.
		list = (List<ADCityEntity>)bundle.get("list");
		tempCity = getIntent().getStringExtra("city");
		// Linear scan in which the first exact, case-sensitive match wins and later duplicates are
		// ignored. For example, [Toronto, Ottawa] with city "Ottawa" gives temPosition 1.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (tempCity.equals(list.get(i).getCityName())) {
					temPosition = i;
					break;
				}
			}
		}
	}

	private void initView() {
		setTitle("城市选择");
		list_change_city = (ListView) findViewById(R.id.list_change_city);
		adapter = new MyAdapter(this, list, temPosition);
		list_change_city.setAdapter(adapter);
		list_change_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Moves the check mark to the tapped row and redraws the list.
				adapter.upData(position);
				UtilsLog.d("url", "点击 " + position);
				
			}
		});
	}
	
	private class MyAdapter extends BaseListAdapter {
		private List<ADCityEntity> list;
		private LayoutInflater inflater;
		private int mPosition = -1;

		public MyAdapter(Context context, List list, int position) {
			super(context,list);
			this.list = (List<ADCityEntity>)list;
			mPosition = position;
			inflater = LayoutInflater.from(context);
		}
		
		public void upData(int position) {
			mPosition = position;
			notifyDataSetChanged();
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder holder;
			// Inflates and looks up the row's views only once, then reuses them through the tag on
			// recycled rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_change_city,null);
				holder.tv_change_city = (TextView) convertView.findViewById(R.id.tv_change_city);
				holder.iv_change_city = (ImageView) convertView.findViewById(R.id.iv_change_city);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ADCityEntity entity = list.get(position);
			// Clears the text for a null or empty name so that a recycled row does not keep the
			// previous city's name.
			if (!StringUtils.isNullOrEmpty(entity.getCityName())) {
				holder.tv_change_city.setText(entity.getCityName());
			} else {
				holder.tv_change_city.setText("");
			}
			// INVISIBLE rather than GONE keeps the image's space in every row, so the rows keep
			// the same layout.
			if (position == mPosition) {
				holder.iv_change_city.setVisibility(View.VISIBLE);
			} else {
				holder.iv_change_city.setVisibility(View.INVISIBLE);
			}
			// Tapping a row sends backCityId and backCityName back with RESULT_OK and closes the
			// screen.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("backCityId", entity.getCityId());
					intent.putExtra("backCityName", entity.getCityName());
					ADChangeCityActivity.this.setResult(RESULT_OK, intent);
					finish();
				}

			});
			return convertView;
		}
		
		
		class ViewHolder {
			private TextView tv_change_city;
			private ImageView iv_change_city;
		}

	}

}
