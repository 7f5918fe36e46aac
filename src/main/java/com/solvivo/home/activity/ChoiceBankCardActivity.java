/*
 * Shows the user's bank cards and lets them open a card or add a new one. Each onResume runs
 * ChoiceBankCardAsy, which builds a request map of accredit id, passport id and call time,
 * serialises it to JSON, encrypts it with DES.encodeDES and fetches "item" entries as MyBankInfo
 * through AgentApi. onPostExecute hides the progress panel, swaps the result into the adapter and
 * shows the hint when there are no cards. Tapping a card opens DeleteMyBankCardActivity with that
 * card's fields. The add button opens a web page for adding a card when the user cookie is set,
 * and otherwise shows a toast.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.entity.MyBankInfo;
import com.solvivo.home.net.AgentApi;
import com.pelmetro.homecloud.utils.DES;
import com.solvivo.home.AgentConstants;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.pelmetro.homecloud.view.ListViewInScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoiceBankCardActivity extends BaseActivity implements View.OnClickListener {
	// 我的银行卡列表展示
	private ListViewInScrollView listView;
	// 我的银行卡Adapter
	private MyBankCardAdapter adapter;
	// 我的银行卡数据集合
	private List<MyBankInfo> list;
	// 添加我的银行卡的按钮及方法;判断是否有银行卡,没有展示没有银行卡的提示
	private TextView tv_hint;
	private Button btn_add_bank;
	private RelativeLayout rl_Progress;
	private ImageLoader imageLoader;

	/**
	 * Passes the tapped card's bankName, name, id and cardnumber to the delete screen as extras.
	 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (position <= list.size()) {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-" + "我的银行卡", "点击", "选择银行卡");
				UtilsLog.e("message", position + "");
				MyBankInfo mBankInfo = list.get(position);
				Intent intent = new Intent(ChoiceBankCardActivity.this, DeleteMyBankCardActivity.class);
				intent.putExtra("bankName", mBankInfo.bankname);
				intent.putExtra("name", mBankInfo.name);
				intent.putExtra("id", mBankInfo.id);
				intent.putExtra("cardnumber", mBankInfo.cardnumber);
				startActivity(intent);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.choicebankcard_list);
		imageLoader = ImageLoader.getInstance();

		baseLayout.setLeft1("返回");
		baseLayout.setTitle("我的银行卡");
		initView();
		listener();
		// Shown once here, and hidden in onPostExecute after each load.
		showProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the list is fetched again after returning from the delete or
		// add screen.
		new ChoiceBankCardAsy().execute();
	}

	private void listener() {
		btn_add_bank.setOnClickListener(this);
		listView.setOnItemClickListener(onItemClick);
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initView() {
		listView = (ListViewInScrollView) findViewById(R.id.lv_bankcard);
		// list is still null here; the adapter receives data through update after the first load.
		adapter = new MyBankCardAdapter(mContext, list);
		listView.setAdapter(adapter);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		btn_add_bank = (Button) findViewById(R.id.btn_add_bank);
		rl_Progress = (RelativeLayout) findViewById(R.id.rl_Progress);
	}

	private void showProgress() {
		rl_Progress.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		rl_Progress.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_bank:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-" + "我的银行卡", "点击", "添加银行卡");
			// Needs a non-empty cookie. The URL is ADD_YINHANGKA followed by the pinyin code that
			// CityDao finds for the user's city name.
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().usersfut_cookie)) {
				Intent intent = new Intent(mContext, MyWebViewActivity.class);
				intent.putExtra("isCookie", true);
				CityDao dao=new CityDao(mContext);
				intent.putExtra("url", AgentConstants.ADD_YINHANGKA +dao.queryPinyinCodeByName(mApp.getUserInfo().cityname));
				startActivity(intent);
			} else {
				Utils.toast(mContext, this.getResources().getString(R.string.usercookienullpompt));
			}
			break;
		}
	}

	class ChoiceBankCardAsy extends AsyncTask<Void, Void, List<MyBankInfo>> {

		/**
		 * Set in the background thread and read in onPostExecute on the main thread.
		 */
		private boolean failed;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<MyBankInfo> doInBackground(Void... params) {
			List<MyBankInfo> mList = null;
			Map<String, String> jMap = new HashMap<String, String>();
			jMap.put("AccreditID", UtilsLog.AccreditID);
			jMap.put("PassportID", mApp.getUserInfo().soufunid);
			jMap.put("CallTime", StringUtils.getStringDateFor3Decimal());

			Map<String, String> raw = new HashMap<String, String>();
			try {
				String plaintext = StringUtils.getJsonStr(jMap);
				UtilsLog.e("message", "dizhi:" + plaintext);
				// The encrypted JSON travels as "param", with DES.password passed as both of
				// encodeDES's last two arguments; messagename selects the remote call.
				raw.put("param", DES.encodeDES(plaintext, DES.password, DES.password));
				raw.put("messagename", "GetUserBankCardList_V1");
				raw.put("returntype", "2");
				mList = AgentApi.getListByPullXml(raw, "item", MyBankInfo.class);

			} catch (Exception e) {
				failed = true;
				e.printStackTrace();
			}
			return mList;
		}

		@Override
		protected void onPostExecute(List<MyBankInfo> result) {
			super.onPostExecute(result);
			hideProgress();
			// On failure the previous list and hint stay as they were; only a toast is shown.
			if (failed) {
				Utils.toast(mContext, "网络连接失败,请稍后重试");
				return;
			}
			if (result != null) {
				// The old list is emptied before the field moves to the new result.
				if (list != null && list.size() > 0) {
					list.clear();
				}
				list = result;
				adapter.update(list);
				if (list.size() > 0) {
					tv_hint.setVisibility(View.GONE);
				} else {
					tv_hint.setVisibility(View.VISIBLE);
				}
			} else {
				list = new ArrayList<MyBankInfo>();
				adapter.update(list);
				tv_hint.setVisibility(View.VISIBLE);
			}
		}
	}

	public class MyBankCardAdapter extends BaseListAdapter<MyBankInfo> {

		public MyBankCardAdapter(Context context, List<MyBankInfo> values) {
			super(context, values);

		}

		@Override
		protected View getItemView(View convertView, int position) {
			// Reuses the row's HolderView through its tag, so findViewById runs only when a row is
			// first inflated.
			HolderView holderView = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(ChoiceBankCardActivity.this).inflate(R.layout.my_bankcard_item, null);
				holderView = new HolderView(convertView);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			// mValues is the list that update last handed to BaseListAdapter.
			MyBankInfo mInfo = mValues.get(position);
			if (mInfo != null) {
				imageLoader.displayImage(mInfo.icon, holderView.ri_bank);
				holderView.tv_bank_name.setText(mInfo.bankname);
				// Masks both values with StringUtils helpers, passing 6 and 4 for the card number
				// and 1 and name length minus 1 for the name, and joins them with two spaces.
				holderView.tv_card_num.setText(StringUtils.getMiddlStarStr(mInfo.cardnumber, 6, 4) + "  "
						+ StringUtils.getStarStr(mInfo.name, 1, mInfo.name.length() - 1));
			}
			return convertView;
		}

	}

	/**
	 * Holds the icon, bank name and masked-number views of one row.
	 */
	private class HolderView {
		ImageView ri_bank;
		TextView tv_bank_name;
		TextView tv_card_num;

		public HolderView(View convertView) {
			ri_bank = (ImageView) convertView.findViewById(R.id.ri_bank);
			tv_bank_name = (TextView) convertView.findViewById(R.id.tv_bank_name);
			tv_card_num = (TextView) convertView.findViewById(R.id.tv_card_num);
		}

	}

	public class AddMyBankCardAsyncTask extends AsyncTask<Void, Void, MyBankInfo> {

		@Override
		protected MyBankInfo doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(MyBankInfo result) {
			super.onPostExecute(result);
		}
	}
}
