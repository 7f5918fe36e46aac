/*
 * Shows a list of banks fetched from a server, and when one is tapped returns its name, code and
 * id to the calling activity through setResult, then closes. Each onResume starts a
 * LoadBankListTask, which builds an encrypted request on a background thread. On the UI thread it
 * then either refills bankList and refreshes the adapter or shows the error layout. Tapping the
 * error layout starts the same task again. The adapter is built over bankList, so every refill is
 * followed by notifyDataSetChanged.
 */
package com.solvivo.home.activity;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.jc.entity.BankInfo;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.utils.CryptoUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 银行卡列表。
 */
public class BankCardListActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Holds the banks being shown; only showBanks refills it, and item clicks read from it by
	 * position.
	 */
	private List<BankInfo> bankList = new ArrayList<BankInfo>();
	private ListView bankListView;
	private BankInfoAdapter bankAdapter;
	/**
	 * Shared ImageLoader instance that loads each row's icon from BankInfo.icon.
	 */
	private ImageLoader imageLoader;
	
	/** 进度条 */
	private RelativeLayout progressLayout;
	/** 提示错误 */
	private RelativeLayout errorTipLayout;
	private View headView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because every findViewById there depends on it.
		setView(R.layout.bankcard_list);
		imageLoader = ImageLoader.getInstance();
		
		setLeft1("返回");
		setTitle("选择开户银行");
		
		initViews();
		bindListeners();
		// Progress is shown at once; the task's onPreExecute shows it again and showBanks hides
		// it.
		showProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starting the task here reloads the list every time the activity returns to the
		// foreground, not only on first creation.
		new LoadBankListTask().execute(new Void[0]);
	}
	
	private void bindListeners() {
		bankListView.setOnItemClickListener(onItemClickListener);
		errorTipLayout.setOnClickListener(this);
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Sends the tapped bank back as the extras "bankName", "code" and "id" with RESULT_OK, then
	 * closes the activity.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position <= bankList.size()) {
				BankInfo info = bankList.get(position);
				Intent intent = new Intent();
				intent.putExtra("bankName", info.name);
				intent.putExtra("code", info.code);
				intent.putExtra("id", info.id);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the error tip retries the load; onPreExecute hides the tip again.
		case R.id.rl_tipError:
			new LoadBankListTask().execute(new Void[0]);
			break;
		}
	}

	private void initViews() {
		bankListView = (ListView) findViewById(R.id.lv_bankcard);
		bankAdapter = new BankInfoAdapter(mContext, bankList);
		bankListView.setAdapter(bankAdapter);
		
		progressLayout = (RelativeLayout) findViewById(R.id.rl_Progress);
		errorTipLayout = (RelativeLayout) findViewById(R.id.rl_tipError);
		headView = findViewById(R.id.view_head);
		headView.setVisibility(View.GONE);
	}

	private void showProgress() {
		progressLayout.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		progressLayout.setVisibility(View.GONE);
	}
	
	class LoadBankListTask extends AsyncTask<Void, Void, List<BankInfo>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
			// Hiding the error tip before the request means a retry shows only the progress
			// layout.
			errorTipLayout.setVisibility(View.GONE);
		}

		@Override
		protected List<BankInfo> doInBackground(Void... params) {
			// 获取银行信息。
			HashMap<String, String> jMap = new HashMap<String, String>();
			// The request carries the authorization id and the call time; mapToString serializes
			// them and the result is encrypted into "param".
			jMap.put("AccreditID", LogUtils.accreditId);
			jMap.put("CallTime", StringUtils.getCurrentTime());

			Map<String, String> paramsMap = new HashMap<String, String>();
			List<BankInfo> bankInfos = null;
			try {
				String plaintext = StringUtils.mapToString(jMap);
				paramsMap.put("param",
						CryptoUtils.encrypt(plaintext, CryptoUtils.KEY, CryptoUtils.KEY));
				paramsMap.put("messagename", "GetBankList_V1");
				paramsMap.put("returntype", "2");

				// Any exception from serializing, encrypting or the call is caught, leaving
				// bankInfos null.
				bankInfos = ApiClient.getBeanList(paramsMap, "item", BankInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null return tells showBanks to show the error tip instead of the list.
			return bankInfos;
		}
		
		@Override
		protected void onPostExecute(List<BankInfo> result) {
			showBanks(result);
		}

		/**
		 * A non-null result, even an empty one, replaces the list and refreshes the adapter; null
		 * keeps the old rows and shows the error tip.
		 */
		protected void showBanks(List<BankInfo> result) {
			super.onPostExecute(result);
			hideProgress();
			if (result != null) {
				errorTipLayout.setVisibility(View.GONE);
				bankList.clear();
				bankList.addAll(result);
				bankAdapter.notifyDataSetChanged();
				if (bankList.size() > 0) {
				}
			} else {
				errorTipLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public class BankInfoAdapter extends BaseListAdapter2<BankInfo> {

		public BankInfoAdapter(Context context, List<BankInfo> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			BankViewHolder hv = null;
			// A new row is inflated only when none is recycled, and its view lookups are cached in
			// the tag; recycled rows reuse the cached holder.
			if (convertView == null ) {
				convertView = LayoutInflater.from(BankCardListActivity.this).inflate(R.layout.bankcard_item, null);
				hv = new BankViewHolder(convertView);
				convertView.setTag(hv);
			} else {
				hv = (BankViewHolder) convertView.getTag();
			}
			BankInfo info = values.get(position);
			// For a null entry the row is returned unchanged, so a recycled row keeps whatever
			// icon and name it had before.
			if (info != null) {
				imageLoader.displayImage(info.icon, hv.icon);
				hv.name.setText(info.name);
			}
			return convertView;
		}
	}
	
	/**
	 * Caches the icon and name views of one row so they are looked up only once.
	 */
	private class BankViewHolder {
		ImageView icon;
		TextView name;
		
		public BankViewHolder(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.ri_bank);
			name = (TextView) convertView.findViewById(R.id.tv_bank_name);
		}
	}
}
