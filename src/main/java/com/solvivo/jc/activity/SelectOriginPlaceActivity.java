/*
 * Lists the rows of the "hometown" table, read through ToolsDatabaseManager, and returns the name
 * of the row the user taps. onCreate loads the rows into items and shows them through
 * PlaceAdapter, an inner class that reads the activity's items field directly. It also installs a
 * click listener that returns the tapped name under "cityname" with RESULT_OK and then finishes.
 */
package com.solvivo.jc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.db.ItemInfo;
import com.solvivo.jc.manager.ToolsDatabaseManager;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class SelectOriginPlaceActivity extends BaseActivity {
	/**
	 * This class never assigns the field. The code depends on the annotation having bound it to
	 * R.id.lv_select by the time setAdapter runs in onCreate.
	 */
	@ViewInject(id = R.id.lv_select)
	ListView listView;
	private ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
	private PlaceAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.select_originplace_activity);
		setTitle("选择省份");
		setLeft1("返回");
		ToolsDatabaseManager tdm = new ToolsDatabaseManager(this, "hometown");
		// Replaces the empty list from the field initializer. The cast requires getItems to return
		// an ArrayList.
		items = (ArrayList<ItemInfo>) tdm.getItems();
		adapter = new PlaceAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				intent.putExtra("cityname", items.get(position).name);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	private class PlaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Every row reports id 0. The click listener uses the position, never this id.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates a fresh row on each call instead of reusing convertView. Padding 30/30/0/30
			// is in pixels.
			View view = View.inflate(mContext, R.layout.city_char_layout, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_city_char);
			tv.setText(items.get(position).name);
			tv.setPadding(30, 30, 0, 30);
			return view;
		}

	}
}
