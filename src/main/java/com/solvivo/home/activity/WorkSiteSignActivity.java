/*
 * Shows the sign-in and sign-out records of one work site order. onCreate binds the views and the
 * intent extras through initData, then attaches a WorkSiteAdapter to the list. onResume and the
 * retry area both start WorkSiteAsyTask. It sends a "GongDiSignRecord" request off the UI thread,
 * then parses the XML reply on the UI thread, replaces the shared list field and notifies the
 * adapter. The four onPageLoad methods switch the screen between loading, content, empty and retry
 * states by setting visibility on the same group of views.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.home.entity.ProblemInfo;
import com.solvivo.home.entity.WorkSiteInfo;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkSiteSignActivity extends BaseActivity {
	private ListView worksite_list;
	private TextView worksite_housename, worksite_housestate, worksite_sign;
	private ImageView worksite_photo;
	/**
	 * Both ids come from the intent extras in initData and are sent as the "orderid" and
	 * "soufunid" request parameters. They stay null if the launching intent lacks those extras.
	 */
	private String orderid, supervisorsoufunid;
	private String pic, estatename, statename, signallcount;
	private LinearLayout rank_ll_orderclick, worksite_ll;
	private RelativeLayout rank_rl_constructionorder, rank_rl_orderContainer;
	private ProgressBar rank_progress;
	/**
	 * Shared by the adapter and the task. The task assigns a new list instead of filling this one,
	 * and the adapter always reads the field itself, so the new rows appear once
	 * notifyDataSetChanged is called.
	 */
	private List<WorkSiteInfo> list = new ArrayList<WorkSiteInfo>();
	private WorkSiteAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.worksite_sign);
		setLeft1("返回");
		setTitle("工地签到记录");
		// initData has to run before the adapter is attached, because worksite_list and
		// rank_ll_orderclick stay null until it looks them up.
		initData();
		adapter = new WorkSiteAdapter(WorkSiteSignActivity.this);
		worksite_list.setAdapter(adapter);
		worksite_list.setDivider(null);
		// The retry area is visible only in the error state, so a click here starts a fresh
		// request after a failed load.
		rank_ll_orderclick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new WorkSiteAsyTask().execute();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the first load starts here. Every later
		// return to this screen fetches the records again.
		new WorkSiteAsyTask().execute();
	}

	private void initData() {
		worksite_ll = (LinearLayout) findViewById(R.id.worksite_ll);
		worksite_list = (ListView) findViewById(R.id.worksite_list);
		worksite_photo = (ImageView) findViewById(R.id.worksite_photo);
		worksite_housename = (TextView) findViewById(R.id.worksite_housename);
		worksite_housestate = (TextView) findViewById(R.id.worksite_housestate);
		worksite_sign = (TextView) findViewById(R.id.worksite_sign);
		rank_rl_constructionorder = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
		rank_rl_orderContainer = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
		rank_ll_orderclick = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		rank_progress = (ProgressBar) findViewById(R.id.rank_progress);
		orderid = getIntent().getStringExtra("orderid");
		supervisorsoufunid = getIntent().getStringExtra("supervisorsoufunid");
		pic = getIntent().getStringExtra("pic");
		estatename = getIntent().getStringExtra("estatename");
		statename = getIntent().getStringExtra("statename");
		signallcount = getIntent().getStringExtra("signallcount");
		// The photo URL comes from the "pic" extra. The name and state labels take the
		// "estatename" and "statename" extras unchanged.
		ImageLoader.getInstance().displayImage(pic, worksite_photo);

		worksite_housename.setText(estatename);
		worksite_housestate.setText(statename);
	}

	class WorkSiteAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;

		public WorkSiteAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.worksite_item, null);
				holder.workSite_date = (TextView) convertView.findViewById(R.id.worksite_date);
				holder.worksite_time = (TextView) convertView.findViewById(R.id.worksite_time);
				holder.workSitein_date = (TextView) convertView.findViewById(R.id.worksite_sigin_in_date);
				holder.workSitein_station = (TextView) convertView.findViewById(R.id.worksite_sigin_in_station);
				holder.workSiteout_date = (TextView) convertView.findViewById(R.id.worksite_sigin_out_date);
				holder.workSiteout_station = (TextView) convertView.findViewById(R.id.worksite_sigin_out_station);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String Stime = list.get(position).signendtime;
			// When this field is empty, both labels are cleared so a recycled row does not keep the
			// date and time of the previous record.
			if (!StringUtils.isNullOrEmpty(Stime)) {
				// The end time is split on spaces. The first part goes to the date label and the
				// second part to the time label, so each row's header comes from the sign-out
				// time, not the sign-in time.
				String[] split = Stime.split(" ");
				String date = split[0];
				String time = split[1];
				holder.workSite_date.setText(date);
				holder.worksite_time.setText(time);
			} else {
				holder.workSite_date.setText("");
				holder.worksite_time.setText("");
			}

			String signstarttime = list.get(position).signstarttime;
			if (!StringUtils.isNullOrEmpty(signstarttime)) {
				holder.workSitein_date.setText(signstarttime);
			} else {
				holder.workSitein_date.setText("");
			}

			String signstartdidian = list.get(position).signstartdidian;
			if (!StringUtils.isNullOrEmpty(signstartdidian)) {
				holder.workSitein_station.setText(signstartdidian);
			} else {
				holder.workSitein_station.setText("");
			}

			String signendtime = list.get(position).signendtime;
			if (!StringUtils.isNullOrEmpty(signendtime)) {
				holder.workSiteout_date.setText(signendtime);
			} else {
				holder.workSiteout_date.setText("");
			}

			String signenddidian = list.get(position).signenddidian;
			if (!StringUtils.isNullOrEmpty(signenddidian)) {
				holder.workSiteout_station.setText(signenddidian);
			} else {
				holder.workSiteout_station.setText("");
			}

			return convertView;
		}

		class ViewHolder {
			TextView workSite_date, worksite_time, workSitein_date, workSitein_station, workSiteout_date, workSiteout_station;
		}

	}

	class WorkSiteAsyTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onPageLoadBefore();
		}

		@Override
		protected String doInBackground(String... params) {
			// The request is a map of message name plus the two ids. AgentApi turns it into a call
			// and returns the raw reply text.
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "GongDiSignRecord");
			map.put("soufunid", supervisorsoufunid);
			map.put("orderid", orderid);

			String string = null;
			try {
				// Any exception is printed and null is returned. onPostExecute treats null the
				// same as an empty reply and shows the error state.
				string = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return string;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty response shows the retry view. A response that fails to parse is
			// logged and also shows the retry view.
			if (!StringUtils.isNullOrEmpty(result)) {
				String res = result;
				try {
					// The first "root" element carries the total count. Example: a count of "3"
					// puts 3 in worksite_sign and shows the rows, and "0" shows the empty state. A
					// count that is not a number throws NumberFormatException, which the catch
					// below turns into the error state.
					ProblemInfo mResult = XmlParserManager.getBeanList(res, "root", ProblemInfo.class).get(0);
					String mCount = mResult.count;
					if (Integer.parseInt(mCount) > 0) {
						worksite_sign.setText(mCount);

						// The "item" elements of the same reply become the new row list, which
						// replaces whatever an earlier load left in the field.
						list = XmlParserManager.getBeanList(res, "item", WorkSiteInfo.class);
						adapter.notifyDataSetChanged();
						onPageLoadSuccess();
					} else {
						onPageLoadNull();
					}
				} catch (Exception e) {
					e.printStackTrace();
					onPageLoadError();
				}
			} else {
				onPageLoadError();
			}
		}
	}

	/**
	 * Shows the container with its progress bar and hides both the retry area and
	 * rank_rl_constructionorder.
	 */
	private void setReloadView() {
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_rl_orderContainer.setVisibility(View.VISIBLE);
		rank_progress.setVisibility(View.VISIBLE);
	}

	/**
	 * Called from onPreExecute, so the header and list hide and the progress bar shows before the
	 * request is sent.
	 */
	protected void onPageLoadBefore() {
		worksite_ll.setVisibility(View.GONE);
		worksite_list.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_progress.setVisibility(View.VISIBLE);
		rank_rl_orderContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the header and the list and hides the container with its progress bar and retry area.
	 */
	protected void onPageLoadSuccess() {
		worksite_ll.setVisibility(View.VISIBLE);
		worksite_list.setVisibility(View.VISIBLE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_rl_orderContainer.setVisibility(View.GONE);
		rank_progress.setVisibility(View.GONE);
	}

	/**
	 * Hides the header and list. The container stays visible with the retry area instead of the
	 * progress bar, so the user can tap to reload.
	 */
	protected void onPageLoadError() {
		worksite_ll.setVisibility(View.GONE);
		worksite_list.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_rl_orderContainer.setVisibility(View.VISIBLE);
		rank_ll_orderclick.setVisibility(View.VISIBLE);
		rank_progress.setVisibility(View.GONE);
	}

	/**
	 * Keeps the header visible, hides the list and shows rank_rl_constructionorder in place of the
	 * rows.
	 */
	protected void onPageLoadNull() {
		worksite_ll.setVisibility(View.VISIBLE);
		worksite_list.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.VISIBLE);
		rank_rl_orderContainer.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_progress.setVisibility(View.GONE);
	}
}
