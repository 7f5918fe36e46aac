/*
 * Shows one adviser's personal statistics screen: a header with name, team, two rankings and a
 * phone link, above a pull-to-refresh list of customers loaded page by page. Both the header and
 * the list come from one request per page built from the launching intent's extras, and one
 * response is parsed twice, once for the header bean and once for its "owner" rows. The list_data,
 * page, Count and isEnd fields carry the paging state between the refresh and load-more callbacks
 * and the response handler. The onPageLoad* and onNoData methods switch the panels between the
 * loading, content, error and empty states.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.home.entity.PersonalData;
import com.solvivo.home.entity.QianYueKeHu;
import com.solvivo.home.net.XmlParserManager;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 个人签约明细
 */
public class PersonDetailsActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.img_touxiang)
	private ImageView img_touxiang;

	@ViewInject(id = R.id.tv_name)
	private TextView tv_name;

	@ViewInject(id = R.id.tv_team_name)
	private TextView tv_team_name;

	@ViewInject(id = R.id.tv_leiji_paiming)
	private TextView tv_leiji_paiming;

	@ViewInject(id = R.id.tv_team_paiming)
	private TextView tv_team_paiming;

	@ViewInject(id = R.id.tv_jinri)
	private TextView tv_jinri;

	@ViewInject(id = R.id.tv_phone, click = "btnClick")
	private TextView tv_phone;

	@ViewInject(id = R.id.cons_pulv)
	private XListView cons_pulv;

	@ViewInject(id = R.id.rl_false)
	private RelativeLayout rl_false;

	@ViewInject(id = R.id.rl_none)
	private RelativeLayout rl_none;

	/**
	 * 网络错误，没数据时点击重新刷新
	 */
	@ViewInject(id = R.id.clickReloadLayer, click = "btnClick")
	private LinearLayout ll_orderclick;

	/**
	 * 正在加载
	 */
	@ViewInject(id = R.id.progress)
	private ProgressBar order_progress;

	@ViewInject(id = R.id.rl_rl_zuishang)
	private RelativeLayout rl_rl_zuishang;

	@ViewInject(id = R.id.rl_zuishang)
	private RelativeLayout rl_zuishang;

	/**
	 * 最上面一层用于显示中间内容
	 */
	@ViewInject(id = R.id.rl_zhongjian)
	private RelativeLayout rl_zhongjian;

	/**
	 * 分隔线
	 */
	@ViewInject(id = R.id.view)
	private View view;

	@ViewInject(id = R.id.rl_rl_rl_zuishang)
	private RelativeLayout rl_rl_rl_zuishang;

	/**
	 * The same list object is handed to MyAdapter, so rows are added or cleared here and then
	 * shown by calling notifyDataSetChanged.
	 */
	private List<QianYueKeHu> list_data;

	private MyAdapter adapter;

	@ViewInject(id = R.id.rl_view)
	private RelativeLayout rl_view;
	/**
	 * The page number is 1-based and sent as "page". onRefresh and onPageReload reset it to 1, and
	 * onLoadMore advances it.
	 */
	private int page = 1;
	/**
	 * Holds the total row count reported by the server, not the number of rows loaded so far.
	 */
	private int Count = 0;
	private final int PAGE_SIZE = 20;
	/**
	 * This is true after a successful load only when the server's total exceeds the rows already
	 * held, meaning more pages remain. onLoadMore fetches only while it is true. It is static, so
	 * every instance shares it.
	 */
	public static boolean isEnd = false;
	/** 是否正在读取数据 */
	private boolean progress = true;

	/** 接收渠道页传递过来的参数 */
	public String soufunid;// 顾问的惠家有用户id
	public String datetype;// 请求数据的日期分割
	public String usertype;// 请求数据类型（客户分类 Type 0.意向(只含未到访，到访)1.签约 2.潜在(只含电话跟进和信访跟进)）
	/**
	 * Indexed by the parsed datetype extra (0 to 3). clienttype_string is indexed by usertype (0
	 * to 2).
	 */
	public String[] datetype_string = { "今日", "本周", "本月", "本年" };// 时间字段（日本周本月本年）
	public String[] clienttype_string = { "意向", "签约", "潜在" };// 客户类型

	/** 保存顾问打电话的电话号码的字段 */
	public String phoneNumber;// 电话
	public String photoUri;// 顾问头像

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.person_details);
		setTitle("个人数据");
		setLeft1("返回");

		// Shows the spinner before the first request so no empty panels flash on screen.
		onPageLoadBefore();

		// Must run before initData2, which uses list_data and adapter.
		initData1();
		initData2();
	}

	@SuppressWarnings("null")
	private void initData1() {
		Intent intent = getIntent();
		soufunid = intent.getStringExtra("soufunid");
		datetype = intent.getStringExtra("datetype");
		// The extra is read under the key "clienttype" but stored and sent as usertype.
		usertype = intent.getStringExtra("clienttype");
		list_data = new ArrayList<QianYueKeHu>();
		adapter = new MyAdapter(list_data);
		cons_pulv.setXListViewListener(this);
		cons_pulv.setAdapter(adapter);
		cons_pulv.setOnItemClickListener(this);
		cons_pulv.setPullRefreshEnable(true);
		cons_pulv.setPullLoadEnable(true);

	}

	private void initData2() {
		// On the first page the old rows are cleared at once, so stale data is not shown while the
		// request runs.
		if (page == 1) {
			list_data.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "PersonalStatisticsData");
		map.put("datetype", datetype);
		map.put("usertype", usertype);
		// This literal matches PAGE_SIZE. Change both together.
		map.put("pagesize", "20");
		map.put("page", page + "");
		map.put("soufunid", soufunid);
		mHttpApi.get(map, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				onPageLoadError();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
				UtilsLog.e("message", "开始");
				super.onStart();
				// Clearing the flag while the request is running makes onLoadMore refuse a second
				// page until this response sets it again.
				isEnd = false;
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (result != null) {
					try {
						PersonalData bean = XmlParserManager.getBean(result, PersonalData.class);
						if (bean != null) {
							tv_name.setText(bean.truename);
							tv_team_name.setText(bean.groupname);
							// An empty ranking from the server is shown as "0" rather than blank.
							if (StringUtils.isNullOrEmpty(bean.ordercount)) {
								tv_leiji_paiming.setText("0");// 累计排名
							} else {
								tv_leiji_paiming.setText(bean.ordercount);// 累计排名
							}

							if (StringUtils.isNullOrEmpty(bean.gruoprank)) {
								tv_team_paiming.setText("0");// 团队排名
							} else {
								tv_team_paiming.setText(bean.gruoprank);// 团队排名
							}

							phoneNumber = bean.mobile;
							ImageLoader.getInstance().displayImage(bean.logo, img_touxiang);
							// For example, datetype "2" with clienttype "1" joins the third date
							// label and the second type label, followed by the customer suffix.
							tv_jinri.setText(datetype_string[Integer.parseInt(datetype)]
									+ clienttype_string[Integer.parseInt(usertype)] + "客户");
							ArrayList<QianYueKeHu> beanList = XmlParserManager.getBeanList(result, "owner",
									QianYueKeHu.class);
							// A missing count is treated the same as zero and leads to the empty
							// state.
							if (!StringUtils.isNullOrEmpty(bean.count)) {
								Count = Integer.parseInt(bean.count);
								if (Count > 0) {
									// Page 1 replaces the list and later pages append to it.
									if (page == 1) {
										list_data.clear();

										if (beanList != null) {
											list_data.addAll(beanList);
										}
										adapter.notifyDataSetChanged();
									} else {
										if (beanList != null) {
											list_data.addAll(beanList);
										}
										adapter.notifyDataSetChanged();
									}
									onPageLoadSuccess();
									onLoad();

									// For example, with a total of 45, page 1 loads 20 rows and
									// sets isEnd true, page 2 brings the list to 40 and keeps it
									// true, and page 3 brings it to 45 and sets it false.
									if (Count > list_data.size()) {
										isEnd = true;
									} else {
										isEnd = false;
									}
									progress = false;
								} else {
									isEnd = false;
									onNoData();
								}
							} else {
								onNoData();
							}
						} else {
							onPageLoadError();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					onPageLoadError();
				}
			}
		});
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.tv_phone:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-个人数据", "点击", "电话图标");
			IntentUtils.dialPhone(mContext, phoneNumber);
			break;
		case R.id.clickReloadLayer:
			// Shows the spinner again before onPageReload restarts from page 1.
			onPageLoadBefore();
			onPageReload();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// A pull-down always starts over from the first page. initData2 clears the list before
		// sending the request.
		page = 1;
		initData2();
	}

	@Override
	public void onLoadMore() {

		// When no further page remains, only a toast is shown and page is left unchanged.
		if (isEnd) {

			progress = false;
			page++;
			initData2();
		} else {
			Utils.toast(this, "暂无更多数据");
		}
	}

	/**
	 * Hides the header, list and empty panel, and shows the error container with only its progress
	 * bar visible.
	 */
	protected void onPageLoadBefore() {
		rl_rl_rl_zuishang.setVisibility(View.GONE);
		cons_pulv.setVisibility(View.GONE);
		rl_none.setVisibility(View.GONE);
		rl_false.setVisibility(View.VISIBLE);

		ll_orderclick.setVisibility(View.GONE);
		order_progress.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves ll_orderclick untouched. It stays hidden because every path into loading runs
	 * onPageLoadBefore first.
	 */
	protected void onPageLoadSuccess() {
		rl_rl_rl_zuishang.setVisibility(View.VISIBLE);
		cons_pulv.setVisibility(View.VISIBLE);
		rl_none.setVisibility(View.GONE);
		rl_false.setVisibility(View.GONE);

		order_progress.setVisibility(View.GONE);
	}

	protected void onPageLoadError() {
		// Stops the list's refresh and load-more indicators before switching to the tap-to-reload
		// state.
		onLoad();
		rl_rl_rl_zuishang.setVisibility(View.GONE);
		cons_pulv.setVisibility(View.GONE);
		rl_none.setVisibility(View.GONE);
		rl_false.setVisibility(View.VISIBLE);

		ll_orderclick.setVisibility(View.VISIBLE);
		order_progress.setVisibility(View.GONE);
	}

	protected void onNoData() {
		onLoad();
		// Keeps the header visible and does not change the list's visibility, so it stays hidden
		// on the first load.
		rl_rl_rl_zuishang.setVisibility(View.VISIBLE);
		rl_none.setVisibility(View.VISIBLE);

		rl_false.setVisibility(View.GONE);
		order_progress.setVisibility(View.GONE);
	}

	/**
	 * 停止下拉刷新、上啦加载
	 */
	private void onLoad() {
		// Both are called so that whichever gesture started the request, pull-down or load-more,
		// stops its indicator.
		cons_pulv.stopRefresh();
		cons_pulv.stopLoadMore();
	}

	protected void onPageReload() {
		// Resets paging so a reload after an error fetches the first page again.
		progress = true;
		page = 1;
		initData2();
	}

	class MyAdapter extends BaseAdapter {

		/**
		 * This is the activity's list_data itself, so getCount follows it as it changes.
		 */
		private List<QianYueKeHu> list;
		private LayoutInflater inflater;

		public MyAdapter(List<QianYueKeHu> list) {
			this.list = list;
			inflater = LayoutInflater.from(PersonDetailsActivity.this);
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
			// Row positions double as ids, since the items have no id of their own in this code.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			QianYueKeHu kehu = list.get(position);
			ViewHolder holder = null;
			// A recycled row already holds its ViewHolder in its tag, which avoids repeated
			// findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.person_details_item, null);
				holder = new ViewHolder();
				holder.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
				holder.tv_item_yanshou = (TextView) convertView.findViewById(R.id.tv_item_yanshou);
				holder.tv_item_xinfang = (TextView) convertView.findViewById(R.id.tv_item_xinfang);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_item_name.setText(kehu.ownername);
			holder.tv_item_yanshou.setText(kehu.genjinstagename);
			holder.tv_item_xinfang.setText(kehu.detaildesc);
			return convertView;
		}

		class ViewHolder {
			TextView tv_item_name;
			TextView tv_item_xinfang;
			TextView tv_item_yanshou;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// XListView counts its refresh header as row 0, so the clicked position is one more than
		// the index in list_data; the first data row is position 1. Clicks on the header
		// (position 0) or the footer are ignored.
		if (position < 1 || position > list_data.size()) {
			return;
		}
		// The position is shifted down by one to account for the header row.
		QianYueKeHu kehu2 = list_data.get(position - 1);
		// Owner types 0 and 1 open KeHuDetailActivity and type 2 opens QianZaiKeHuDetailActivity.
		// Any other value opens nothing. Both screens get the customer object and the adviser id.
		switch (Integer.parseInt(kehu2.ownertype)) {
		case 0:
		case 1:
			Intent intent2 = new Intent(PersonDetailsActivity.this, KeHuDetailActivity.class);
			intent2.putExtra("kehu2", kehu2);
			intent2.putExtra("gjsoufunid", soufunid);
			startActivity(intent2);
			break;
		case 2:
			Intent intent3 = new Intent(PersonDetailsActivity.this, QianZaiKeHuDetailActivity.class);
			intent3.putExtra("kehu2", kehu2);
			intent3.putExtra("gjsoufunid", soufunid);
			startActivity(intent3);
			break;
		}
	}

}
