/*
 * Shows a list of banks fetched from the server and returns the one the user taps to the calling
 * screen. Each resume starts a LoadBankListTask, which encrypts a request, parses the reply into
 * BankInfo objects and, on the UI thread, refills the shared bankList and refreshes
 * BankInfoAdapter. A failed load shows the error view, and tapping it reruns the task. Picking a
 * row puts the bank's name, code and id into the result intent with RESULT_OK and finishes.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.entity.BankInfo;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.CryptoUtils;
import com.solvivo.jc.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开户银行选择页
 * */
public class BankCardListActivity extends BaseActivity implements OnClickListener {

	private ListView listView;

	private BankInfoAdapter bankAdapter;

	private RelativeLayout progressLayout, errorLayout;
	private View headView;
	/**
	 * Backing list given to the adapter in initViews; the task refills this same instance instead
	 * of replacing it, so the adapter keeps showing current data.
	 */
	private List<BankInfo> bankList = new ArrayList<BankInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.bankcard_list);
		setLeft1("返回");
		setTitle("选择开户银行");
		initViews();
		bindListeners();
		showProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh download starts on every resume, including the first one after onCreate and each
		// return from another screen.
		new LoadBankListTask().execute();

	}

	private void bindListeners() {
		listView.setOnItemClickListener(itemClickListener);
		errorLayout.setOnClickListener(this);
		// Replaces the header-left listener that setView installed. This class's onClick only
		// handles the error view, so header-left taps routed there would reach the default case
		// and do nothing.
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position <= bankList.size()) {
				// The chosen bank's fields go back under the extra keys bankName, code and id.
				BankInfo mBankInfo = bankList.get(position);
				Intent mIntent = new Intent();
				mIntent.putExtra("bankName", mBankInfo.name);
				mIntent.putExtra("code", mBankInfo.code);
				mIntent.putExtra("id", mBankInfo.id);
				setResult(RESULT_OK, mIntent);
				finish();
			}

		}
	};

	@Override
	public void onClick(View v) {
		// This overrides BaseActivity.onClick, so header-right taps that setView routes here fall
		// into the default case and are ignored.
		switch (v.getId()) {

		case R.id.rl_tipError:
			// Retry after a failed load; onPreExecute hides the error view and shows the spinner
			// again.
			new LoadBankListTask().execute();
			break;

		default:
			break;
		}
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.lv_bankcard);
		// The adapter is built over the still-empty list and only fills once the task delivers
		// rows.
		bankAdapter = new BankInfoAdapter(mContext, bankList);
		listView.setAdapter(bankAdapter);
		progressLayout = (RelativeLayout) findViewById(R.id.rl_Progress);
		errorLayout = (RelativeLayout) findViewById(R.id.rl_tipError);
		headView = findViewById(R.id.view_head);
		headView.setVisibility(View.GONE);
	}

	class LoadBankListTask extends AsyncTask<Void, Void, List<BankInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
			errorLayout.setVisibility(View.GONE);
		}

		@Override
		protected List<BankInfo> doInBackground(Void... params) {
			HashMap<String, String> jMap = new HashMap<String, String>();

			jMap.put("AccreditID", LogUtils.accreditId);
			jMap.put("CallTime", StringUtils.getCurrentTime());

			List<BankInfo> result = null;
			Map<String, String> mMap = new HashMap<String, String>();
			try {
				String param = StringUtils.mapToString(jMap);
				mMap.put("param",
						CryptoUtils.encrypt(param, CryptoUtils.KEY,
								CryptoUtils.KEY));
				mMap.put("messagename", "GetBankList_V1");

				// 设置返回解析方式
				mMap.put("returntype", "2");
				// Reads the reply's item array into BankInfo objects. Any exception from
				// serializing, encrypting, requesting or parsing is printed and leaves result
				// null.
				result = JsonParser2.parseList(ImageUploader.request(mMap), "item",
						BankInfo.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<BankInfo> result) {
			showResult(result);
		}

		protected void showResult(List<BankInfo> result) {
			super.onPostExecute(result);
			hideProgress();
			// null means failure and shows the retry view. A non-null list, even an empty one,
			// replaces the rows and hides the error view.
			if (result != null) {
				errorLayout.setVisibility(View.GONE);
				bankList.clear();
				bankList.addAll(result);
				bankAdapter.notifyDataSetChanged();
				if (bankList.size() > 0) {
				}
			} else {
				errorLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showProgress() {
		progressLayout.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		progressLayout.setVisibility(View.GONE);
	}

	public class BankInfoAdapter extends BaseListAdapter<BankInfo> {

		public BankInfoAdapter(Context context, List<BankInfo> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder hv;
			// A new row is inflated only when none is recycled; its ViewHolder is stored as the
			// tag so reused rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(BankCardListActivity.this)
						.inflate(R.layout.bankcard_item, null);
				hv = new ViewHolder(convertView);
				convertView.setTag(hv);
			} else {
				hv = (ViewHolder) convertView.getTag();
			}

			BankInfo item = mValues.get(position);
			// A null entry leaves the row with whatever the recycled view last showed.
			if (item != null) {
				ImageLoader2.getInstance().displayImage(mContext, item.icon, hv.icon);
				hv.name.setText(item.name);
			}
			return convertView;
		}

	}

	/**
	 * Caches the icon and name views of one bankcard_item row.
	 */
	private class ViewHolder {
		ImageView icon;
		TextView name;

		public ViewHolder(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.ri_bank);
			name = (TextView) convertView.findViewById(R.id.tv_bank_name);
		}
	}

}
