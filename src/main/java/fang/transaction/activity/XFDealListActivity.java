package fang.transaction.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.entity.zxb.QueryResult;
import com.pelmetro.homecloud.utils.StringUtils;

import fang.transaction.entity.HomeDealInfo;
import fang.transaction.entity.PingGuCityXFCJ;
import fang.transaction.net.FangHttpApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * New-house deal figures of a city ("city" extra), opened from the home page's deal card: for each
 * entry of the deal answer (sf2014.jsp, messagename newhouseandesfdealcheck) the deal price and sets
 * of yesterday, last week and last month.
 */
public class XFDealListActivity extends Activity {

	private String city;
	private final List<PingGuCityXFCJ> deals = new ArrayList<PingGuCityXFCJ>();
	private ListView listView;
	private TextView emptyView;
	private DealAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		city = getIntent().getStringExtra("city");
		if (StringUtils.isNullOrEmpty(city)) {
			city = "北京";
		}
		setTitle(city + "新房成交");
		listView = new ListView(this);
		emptyView = new TextView(this);
		emptyView.setText("暂无数据");
		emptyView.setVisibility(View.GONE);
		android.widget.FrameLayout root = new android.widget.FrameLayout(this);
		root.addView(listView);
		root.addView(emptyView);
		setContentView(root);
		adapter = new DealAdapter();
		listView.setAdapter(adapter);
		new DealTask().execute();
	}

	final List<PingGuCityXFCJ> getDeals() {
		return deals;
	}

	private class DealTask extends AsyncTask<Void, Void, QueryResult<PingGuCityXFCJ>> {
		@Override
		protected QueryResult<PingGuCityXFCJ> doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "newhouseandesfdealcheck");
			map.put("city", city);
			try {
				return FangHttpApi.getNewQueryBeanAndList(map, PingGuCityXFCJ.class, "datalist", HomeDealInfo.class, "root", "sf2014.jsp");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(QueryResult<PingGuCityXFCJ> result) {
			deals.clear();
			if (result != null && result.getList() != null) {
				deals.addAll(result.getList());
			}
			adapter.notifyDataSetChanged();
			emptyView.setVisibility(deals.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	private class DealAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return deals.size();
		}

		@Override
		public Object getItem(int position) {
			return deals.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(XFDealListActivity.this);
			PingGuCityXFCJ deal = deals.get(position);
			tv.setText("昨日成交均价 " + text(deal.d_makeprice) + " 元/㎡  " + text(deal.d_maketao) + "套\n"
					+ "上周成交均价 " + text(deal.w_makeprice) + " 元/㎡  " + text(deal.w_maketao) + "套\n"
					+ "上月成交均价 " + text(deal.m_makeprice) + " 元/㎡  " + text(deal.m_maketao) + "套");
			return tv;
		}

		private String text(String value) {
			return StringUtils.isNullOrEmpty(value) ? "--" : value;
		}
	}
}
