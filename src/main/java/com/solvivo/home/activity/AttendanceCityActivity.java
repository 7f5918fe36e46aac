/*
 * Shows the cities stored in the "citylist" table through ToolsDatabaseManager. Tapping a city
 * returns its name to the caller under the extra "city" with result code 233, then closes the
 * screen. The list loads in onResume, so every return to the screen reads the table again and
 * builds a new adapter. lv is bound by the ViewInject annotation, not by findViewById.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 出勤管理--选择切换城市
 * 
 */
public class AttendanceCityActivity extends BaseActivity {

	@ViewInject(id = R.id.lv)
	private ListView lv;
	private MyAdapter adapter;
	private ArrayList<ItemInfo> list = new ArrayList<ItemInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.attendancecity);
		setLeft1("返回");
		setTitle("切换城市");

	}

	@Override
	protected void onResume() {
		super.onResume();
		ToolsDatabaseManager db = new ToolsDatabaseManager(
				AttendanceCityActivity.this, "citylist");
		// The cast expects GetList to return an ArrayList; any other List type would throw
		// ClassCastException.
		list = (ArrayList<ItemInfo>) db.GetList();
		UtilsLog.e("打印", list.toString());
		adapter = new MyAdapter(mContext, list);
		lv.setAdapter(adapter);
	}

	/**
	 * A row adapter that keeps a viewHolder in each row view's tag, so the child views are looked
	 * up only when a row is first inflated.
	 */
	class MyAdapter extends BaseListAdapter<ItemInfo> {
		public MyAdapter(Context context, List<ItemInfo> values) {
			super(context, values);
		}

		public class viewHolder {
			TextView tv_name;
			RelativeLayout rl_item;
		}

		@Override
		protected View getItemView(View convertView, int position) {
			final viewHolder holder;
			// Inflates only when there is no recycled view; a recycled view already holds its
			// viewHolder in its tag.
			if (convertView == null) {
				holder = new viewHolder();
				convertView = mInflater.inflate(R.layout.attendancecity_item,
						null);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.rl_item = (RelativeLayout) convertView
						.findViewById(R.id.rl_item);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			final ItemInfo detail = mValues.get(position);
			// A null entry leaves a recycled row with the text and listener of the city it showed
			// before.
			if (detail != null) {
				holder.tv_name.setText(detail.name);
				// The listener is set again on every bind, so a recycled row returns the city it
				// shows now and not an earlier one.
				holder.rl_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends an analytics event before passing the result back.
						Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-"
								+ UtilsLog.version + "-出勤管理-选择城市", "点击", "城市选择项");
						Intent intent = new Intent();
						intent.putExtra("city", detail.name);
						setResult(233, intent);
						finish();
					}
				});
			}
			return convertView;
		}
	}
}
