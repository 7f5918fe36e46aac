/*
 * Shows a list of delegation messages for second-hand houses that it fetches from the agent API.
 * requestData builds a request from the logged-in user's agent id, city and verify code plus the
 * page index, then starts a RequestDelegateAsy task. On the background thread the task downloads
 * the XML. parseXml copies the "result" tag into the shared result field, and XmlParserManager
 * maps the "delegatelist" entries to OwnerDelegate rows. onPostExecute then reads result and index
 * and either appends the rows to the list MyAdapter draws or turns tv_none into an error or empty
 * view. onCreate must call initData and initView before registerListener and display, because
 * those use the adapter and views they create.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.AgentApp;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.entity.OwnerDelegate;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.analytics.Analytics;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/***
 *  代理消息列表
 *
 */
public class MessageBoxActivity extends BaseActivity {
	private ListView lv_list;
	private TextView tv_none;
	private MyAdapter adapter;
	/**
	 * MyAdapter keeps this same ArrayList reference, so adding rows here and calling
	 * notifyDataSetChanged is how new rows reach the screen.
	 */
	private ArrayList<OwnerDelegate> list;
	/**
	 * 1-based page number sent as "page". It goes up by one only after a page loads successfully,
	 * so retries ask for the same page again; a result-code-100 refresh starts again at 1.
	 */
	private int index = 1;// 当前获取数据页
	/**
	 * Reset to "" after each successful page, so a later response without a result tag cannot
	 * reuse the old "1" and pass as a success.
	 */
	private String result = "0";// 保存请求到的返回结果，是否可以加载下一页的数据
	/** The last page request started; onDestroy cancels it if it is still loading. */
	private RequestDelegateAsy task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_box);
		Analytics.AnalyticsTracker.trackPage("搜房帮-2.6.2-A-列表-消息盒子列表");
		initData();
		initView();
		registerListener();
		display();
	}

	private void initData() {
		list = new ArrayList<OwnerDelegate>();
		adapter = new MyAdapter(mContext, list);
	}

	private void initView() {
		lv_list = (ListView) findViewById(R.id.lv_list);
		tv_none = (TextView) findViewById(R.id.tv_nodata);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to this screen scrolls back to the first row, but only when rows are loaded
		// and the SDK version reported by AgentApp is above 9.
		if (AgentApp.getSdkVersion() > 9 && list != null && list.size() > 0 && lv_list != null) {
			lv_list.setSelection(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 from a started screen reloads the list from page 1 in place of the rows
		// shown.
		if (resultCode == 100) {// 刷新消息列表
			index = 1;
			list.clear();
			// The adapter is told right after the clear, so the ListView does not keep drawing the
			// old rows while the new request runs.
			adapter.notifyDataSetChanged();
			requestData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void registerListener() {

		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// This is the retry after a failed first load. onPostExecute makes tv_none clickable in
		// the error case and turns clicking off in the empty case, so this only fires from the
		// error view.
		tv_none.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestData();
			}
		});
	}

	private void display() {
		lv_list.setAdapter(adapter);
		requestData();
	}

	private void requestData() {
		HashMap<String, String> map = new HashMap<String, String>();
		// mApp.getUserInfo() must return a user here; otherwise this throws before any task
		// starts.
		map.put("agentid", mApp.getUserInfo().agentid);
		map.put("city", mApp.getUserInfo().city);
		map.put("verifycode", mApp.getUserInfo().verifycode);
		map.put("messagename", "getdelegatelist");
		map.put("housetype", "cs");// 二手房
		// Each request asks for up to 100 items. There is no scroll paging, so only the first page
		// is shown.
		map.put("pagesize", 100 + "");
		map.put("page", index + "");

		// Only the most recent task is kept, and it is the one onDestroy cancels.
		task = new RequestDelegateAsy();
		task.execute(map);
	}

	@Override
	protected void onDestroy() {
		// A page still loading when the screen goes (left or rotated) is cancelled, so its answer
		// touches none of this screen's views, and its progress dialog closes with the window.
		if (task != null) {
			task.cancel(true);
			// After cancel(true), AsyncTask skips onPostExecute, which is where the dialog would
			// be closed, so it is dismissed here.
			if (task.dialog != null && task.dialog.isShowing()) {
				task.dialog.dismiss();
			}
		}
		super.onDestroy();
	}

	/**
	 * Runs inside doInBackground, before the bean list is built. It walks every start tag and
	 * matches names without regard to case. Of the tags it matches, only the text of the last
	 * "result" tag is kept, in this.result; for example, <Result>1</Result> sets it to "1". If
	 * parsing throws, the stack trace is printed and result keeps its earlier value.
	 */
	private void parseXml(String data) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			StringReader reader = new StringReader(data);
			parser.setInput(reader);
			// 开始自己分析xml
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:// 文档开始

					break;
				case XmlPullParser.START_TAG:// 标签开始
					String tagName = parser.getName();
					tagName = tagName.toLowerCase();

					if ("sumcount".equals(tagName) || "salecount".equals(tagName)) {// 委托数量，出售数量
					} else if ("result".equals(tagName)) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the next() at the bottom of the loop continues past it.
						this.result = parser.nextText();
					} else if ("leasedelegatecount".equals(tagName) || "saledelegatecount".equals(tagName)) {// 出租，出售的消息
					}
					break;
				case XmlPullParser.END_TAG:// 标签结束

					break;
				}

				// 进入下一个元素并触发相应事件
				event = parser.next();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Draws rows straight from the activity's list. getCount reports 0 if that list is null.
	 */
	class MyAdapter extends BaseAdapter {

		private ArrayList<OwnerDelegate> list;
		private LayoutInflater inflater;

		public MyAdapter(Context context, ArrayList<OwnerDelegate> list) {
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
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

			Holder holder = null;
			// A recycled row reuses the Holder stored in its tag, so findViewById runs only once
			// per inflated row.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.message_box_item, null);

				holder.tv_projname = (TextView) convertView.findViewById(R.id.tv_projname);
				holder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
				holder.tv_roomType = (TextView) convertView.findViewById(R.id.tv_roomType);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}

			// position indexes the shared list, so rows show its contents as of the last
			// notifyDataSetChanged.
			OwnerDelegate od = list.get(position);
			
			holder.tv_username.setText(od.linkman);
			// The replace turns each "T" into a space, so a date sent as yyyy-MM-ddTHH:mm:ss is
			// shown as yyyy-MM-dd HH:mm:ss; a null date shows the fixed placeholder string
			// instead.
			holder.tv_date.setText(od.delegatedate == null ? "2012-00-00 00:00:00" : od.delegatedate.replaceAll("T", " "));// 最后委托日期

			holder.tv_projname.setText(od.projname);
			holder.tv_area.setText(od.buildingarea + "平");
			holder.tv_roomType.setText(od.room + "室" + od.hall + "厅" + od.toilet + "卫");
			holder.tv_price.setText(od.price + od.pricetype);

			return convertView;
		}

		private String addSpace(String s) {
			if (s == null || "".equals(s))
				return "      ";

			int length = s.toCharArray().length;
			for (int i = length; i <= 6; i++) {
				s = s + " ";
			}
			return s;
		}

		private int getHour(String date) {
			int i = 0;

			if (date == null || "".equals(date))
				return i;

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			df.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
			try {
				Date d = df.parse(date.replaceAll("T", " "));
				i = (int) ((d.getTime() - System.currentTimeMillis()) / (1000 * 60 * 60));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return i;
		}

		class Holder {
			TextView tv_projname, tv_area, tv_roomType, tv_price, tv_username, tv_date;
			ImageView iv_type;
		}
	}

	/**
	 * One page request. A progress dialog shows from onPreExecute until onPostExecute, or until
	 * onDestroy cancels the request.
	 */
	class RequestDelegateAsy extends AsyncTask<HashMap<String, String>, Void, ArrayList<OwnerDelegate>> {

		Dialog dialog = null;

		@Override
		protected void onPostExecute(ArrayList<OwnerDelegate> result) {

			dialog.dismiss();
			// Success needs both a result of "1" and a non-null list. For example, a first load
			// with result "1" and 5 rows leaves index at 2 and shows 5 rows.
			if (MessageBoxActivity.this.result != null && "1".equals(MessageBoxActivity.this.result) && result != null) {// 获取数据成功
				MessageBoxActivity.this.result = "";

				lv_list.setVisibility(View.VISIBLE);
				tv_none.setVisibility(View.GONE);

				index++;// 页数加一
				list.addAll(result);
				adapter.notifyDataSetChanged();

			} else if (index == 1 && !"1".equals(MessageBoxActivity.this.result)) {// 原始数据的获取
				lv_list.setVisibility(View.GONE);
				tv_none.setVisibility(View.VISIBLE);
				// The text is cleared so the loading_error background is shown alone.
				tv_none.setText("");
				tv_none.setBackgroundResource(R.drawable.loading_error);
				tv_none.setClickable(true);
				Utils.toast(mContext, "获取数据失败");
			} else if (index == 1 && "1".equals(MessageBoxActivity.this.result)) {// 原始数据的获取
				lv_list.setVisibility(View.GONE);
				tv_none.setVisibility(View.VISIBLE);
				tv_none.setClickable(false);
				tv_none.setText("暂时没有信息");
			}

			super.onPostExecute(result);
		}

		@Override
		protected ArrayList<OwnerDelegate> doInBackground(HashMap<String, String>... params) {
			try {
				// parseXml runs first so that result is set before onPostExecute reads it. A
				// network or parse exception leads to a null return, and onPostExecute treats null
				// as not loaded.
				String xml = AgentApi.getString(params[0]);
				parseXml(xml);
				return XmlParserManager.getBeanList(xml, "delegatelist", OwnerDelegate.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread inside execute(), so the dialog exists before
			// doInBackground starts.
			dialog = ToastUtils.showProgressDialog(mContext, null);
		}
	}
}
