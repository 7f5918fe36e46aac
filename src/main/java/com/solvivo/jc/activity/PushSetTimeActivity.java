/*
 * Shows a list of push-time choices read from a string array resource, marks the one that matches
 * the time saved under "times" in the "push_time" preferences, and returns the tapped choice to
 * the caller. onCreate loads the saved value and finds the matching index, then an inline adapter
 * draws the check mark and the rounded row backgrounds. onItemClick returns the chosen string with
 * result code 100 and closes the screen. This screen reads the preference but never writes it.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvivo.home.R;
import com.solvivo.jc.utils.StringUtils;

/**
 * 选择推送时间
 */
public class PushSetTimeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView timeListView;

	private SharedPreferences prefs;
	public static final String PREF_NAME = "push_time";
	public static final String KEY_TIMES = "times";
	private String[] timeOptions;
	/**
	 * Index of the row that gets a check mark; 4 stays only when a saved time exists but no option
	 * contains it.
	 */
	private int selectedIndex = 4;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.select_district);
		setTitle("选择推送时间");
		timeOptions = getResources().getStringArray(R.array.pushsettime);
		timeListView = (ListView) findViewById(R.id.lv_distict);

		prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		String time = prefs.getString(KEY_TIMES, null);
		// A missing saved value is turned into "" so the substring test below never receives null.
		if (StringUtils.isNullOrEmpty(time)) {
			time = "";
		}
		// Substring match where the last match wins; with "" every option matches (indexOf returns
		// 0), so when nothing is saved the last option is checked.
		for (int j = 0; j < timeOptions.length; j++) {
			if (timeOptions[j].indexOf(time) > -1) {
				selectedIndex = j;
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.select_time_item,
				R.id.tv_distict_name, timeOptions) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View viewHolder = super.getView(position, convertView, parent);
				ImageView iv_right_triangle = (ImageView) viewHolder.findViewById(R.id.iv_right_triangle);
				ImageView iv_right_ischeck = (ImageView) viewHolder.findViewById(R.id.iv_right_ischeck_dg);
				// Rows are recycled, so the check mark must be set visible or gone in both
				// branches, or a stale mark would remain.
				if (position == selectedIndex) {
					iv_right_ischeck.setVisibility(View.VISIBLE);
				} else {
					iv_right_ischeck.setVisibility(View.GONE);
				}
				iv_right_triangle.setVisibility(View.GONE);
				// The middle shape is the default, then row 0 gets the top shape and the last row
				// the bottom shape; with a single option the bottom shape wins.
				viewHolder.setBackgroundResource(R.drawable.shape_middle);
				if (position == 0) {
					viewHolder.setBackgroundResource(R.drawable.shape_top);
				}
				if (position == timeOptions.length - 1) {
					viewHolder.setBackgroundResource(R.drawable.shape_bottom);
				}
				return viewHolder;
			}
		};
		timeListView.setAdapter(adapter);
		timeListView.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Only the option text goes back, under a key with the same name as the preference file.
		intent.putExtra("push_time", timeOptions[position]);
		setResult(100, intent);
		finish();
	}

}
