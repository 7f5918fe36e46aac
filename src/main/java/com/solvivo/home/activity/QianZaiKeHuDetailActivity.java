/*
 * Shows one potential client's details and remark history. onCreate reads the QianYueKeHu passed
 * as "kehu2" and the "gjsoufunid" extra, binds the views and room-type list in initDate, then
 * starts DownloadAsyncTask. That task asks AgentApi for a "PotentialCustomerDetail" message,
 * parses it into a ClientDetailEntity and a list of "remarknote" entries, and fills the header
 * fields and mlist. MyAdapter renders mlist in the embedded list. A failed or unparsable response
 * hides the scroll view and shows the error panel, whose click starts the download again.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.home.entity.ClientDetailEntity;
import com.solvivo.home.entity.ClientDetailRemark;
import com.solvivo.home.entity.QianYueKeHu;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.pelmetro.homecloud.view.ListViewInScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 潜在客户详情
 * 
 */
public class QianZaiKeHuDetailActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * List sized to sit inside the ScrollView, showing one row per remark.
	 */
	private ListViewInScrollView lv_bz;
	private TextView tv_remark;
	private TextView tv_ownername;
	private TextView tv_loupan_name;
	private TextView tv_zhuangkuang;
	private TextView tv_yongtu;
	private TextView tv_huxing;
	private TextView tv_time;
	private TextView tv_mianji;

	/**
	 * Error panel shown by onLoadingError and hidden again before each download.
	 */
	private RelativeLayout rl_false;
	private ScrollView sv;
	private LinearLayout ll_loading_error;

	/**
	 * Progress dialog shared by download tasks; each task replaces it in onPreExecute and
	 * dismisses it in onPostExecute.
	 */
	private Dialog dialog;

	protected LayoutInflater mInflater;

	/**
	 * Room types loaded from the local "roomtype" table, used to turn bean.room ids into display
	 * names.
	 */
	private List<ItemInfo> getList_room;

	private QianYueKeHu qianyuekehu;
	private MyAdapter adapter;
	private int pageindex = 1;
	private String customerid;
	/**
	 * Backing list for MyAdapter; it is cleared and refilled in place, so the adapter keeps the
	 * same reference.
	 */
	private ArrayList<ClientDetailRemark> mlist = new ArrayList<ClientDetailRemark>();
	private String gjsoufunid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.kehuxiangqing);
		setTitle("客户详情");
		setLeft1("返回");
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		qianyuekehu = (QianYueKeHu) getIntent().getSerializableExtra("kehu2");
		// customerid is sent as the request's customerid parameter.
		customerid = qianyuekehu.potentialuserid;
		gjsoufunid = getIntent().getStringExtra("gjsoufunid");
		initDate();
		new DownloadAsyncTask().execute();
		// Each retry builds a fresh task, because an AsyncTask instance can be executed only once.
		ll_loading_error.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DownloadAsyncTask().execute();
			}
		});
	}

	private class DownloadAsyncTask extends AsyncTask<String, Void, String> {
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rl_false.setVisibility(View.GONE);
			dialog = Utils.showProcessDialog(mContext, "正在加载");
		}

		@Override
		protected String doInBackground(String... params) {
			if (!isCancel) {
				String query = null;
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("messagename", "PotentialCustomerDetail");
					map.put("customerid", customerid);
					map.put("gjsoufunid", gjsoufunid);
					query = AgentApi.getString(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// query stays null when AgentApi throws, and onPostExecute then shows the error
				// panel.
				return query;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			if (null != result) {
				try {
					ClientDetailEntity bean = XmlParserManager.getBean(result,
							ClientDetailEntity.class);

					ArrayList<ClientDetailRemark> list = XmlParserManager
							.getBeanList(result, "remarknote",
									ClientDetailRemark.class);
					UtilsLog.log("test", bean.toString());

					// "1" fills the views; "0" only logs errormessage and leaves the views as they
					// were; a parse exception or a null field lands in the catch and shows the
					// error panel.
					if (bean.issuccess.equals("1")) {
						sv.setVisibility(View.VISIBLE);
						tv_ownername.setText(bean.ownername);
						tv_loupan_name.setText(bean.estatename);
						// The server sends "0" for no value, which leaves the label unchanged.
						if (!"0".equals(bean.housestatusname)) {
							tv_zhuangkuang.setText(bean.housestatusname);
						}
						if (!"0".equals(bean.houseusename)) {
							tv_yongtu.setText(bean.houseusename);
						}
						// Linear search over the room types; when several ids match, the last one
						// wins, and no match leaves the label unchanged.
						for (int i = 0; i < getList_room.size(); i++) {
							if ((getList_room.get(i)).id
									.equals(bean.room)) {
								tv_huxing.setText(getList_room
										.get(i).name);
							}
						}
						// The placeholder start date means no date is set; otherwise the first 10
						// characters of the text are shown, its yyyy-MM-dd part.
						if (!"1900-01-01 00:00:00.000".equals(bean.kaigongdate)) {
							tv_time.setText(bean.kaigongdate.substring(0, 10));
						}
						tv_mianji.setText(bean.area);
						// A null list keeps the remarks already shown.
						if (list != null) {
							mlist.clear();
							mlist.addAll(list);
							adapter.notifyDataSetChanged();
						}

					} else if (bean.issuccess.equals("0")) {
						UtilsLog.log("MainActivity", bean.errormessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onLoadingError();
				}
			}else {
				onLoadingError();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the page counter and redraws the list from mlist without a new download.
		pageindex = 1;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_loading_error:
			// Same reload as the error panel's own listener, but it also makes the scroll view
			// visible first.
			sv.setVisibility(View.VISIBLE);
			new DownloadAsyncTask().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Must run before DownloadAsyncTask starts, since the task writes to these views, getList_room
	 * and adapter.
	 */
	private void initDate() {
		tv_ownername = (TextView) findViewById(R.id.tv_ownername);
		tv_loupan_name = (TextView) findViewById(R.id.tv_loupan_name);
		tv_zhuangkuang = (TextView) findViewById(R.id.tv_zhuangkuang);
		tv_yongtu = (TextView) findViewById(R.id.tv_yongtu);
		tv_huxing = (TextView) findViewById(R.id.tv_huxing);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_mianji = (TextView) findViewById(R.id.tv_mianji);
		tv_time = (TextView) findViewById(R.id.tv_time);
		sv = (ScrollView) findViewById(R.id.sv);
		// Keeps the page at the top when it is first shown.
		sv.smoothScrollTo(0, 0);

		tv_remark = (TextView) findViewById(R.id.tv_remark);
		rl_false = (RelativeLayout) findViewById(R.id.rl_false);
		lv_bz = (ListViewInScrollView) findViewById(R.id.lv_bz);
		ll_loading_error = (LinearLayout) findViewById(R.id.ll_loading_error);

		ToolsDatabaseManager tooldatamanger_room = new ToolsDatabaseManager(
				this, "roomtype");
		// Read on the main thread before the adapter is attached.
		getList_room = tooldatamanger_room.GetList();
		adapter = new MyAdapter();
		lv_bz.setAdapter(adapter);

	}

	/**
	 * Hides the content and shows the error panel; the next DownloadAsyncTask hides the panel
	 * again in onPreExecute.
	 */
	public void onLoadingError() {
		rl_false.setVisibility(View.VISIBLE);
		sv.setVisibility(View.GONE);
	}

	class MyAdapter extends BaseAdapter {
		/**
		 * Caches a row's child views in its tag so recycled rows skip findViewById.
		 */
		public class viewHolder {
			TextView tv_time;
			TextView tv_date;
			TextView tv_remark;

			RelativeLayout rl_item;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			viewHolder holder = null;
			// Inflates a row only when there is no recycled view to reuse.
			if (convertView == null) {
				holder = new viewHolder();
				convertView = View.inflate(QianZaiKeHuDetailActivity.this,
						R.layout.potentialclientdetals_item, null);
				holder.rl_item = (RelativeLayout) convertView
						.findViewById(R.id.rl_item);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_remark = (TextView) convertView
						.findViewById(R.id.tv_remark);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			final ClientDetailRemark detail = mlist.get(position);

			holder.tv_remark.setText(detail.remarkcontent);
			// The remark time is parsed and reformatted as "yyyy-MM-dd HH:mm:ss"; splitting that
			// on the space gives the date part for tv_date and the clock part for tv_time.
			Date remarkDate = StringUtils.changeStr2Date(detail.remarktime);
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String remarkTimeText = s.format(remarkDate);
			String date = null;
			String time = null;
			// Empty text leaves date and time null, which clears both labels on the row.
			if (!StringUtils.isNullOrEmpty(remarkTimeText)) {
				String[] split = remarkTimeText.split(" ");
				date = split[0];
				time = split[1];
			}
			holder.tv_date.setText(date);
			holder.tv_time.setText(time);

			return convertView;
		}
	}

}
