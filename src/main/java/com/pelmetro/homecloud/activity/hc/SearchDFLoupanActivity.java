/*
 * Searches a remote listing for projects that match the typed text in the city passed as
 * "cityname", and returns the tapped item's projname, id and category to the caller under result
 * code 1. Every non-empty edit starts a GetLoupanListAsy. That task reads the keyWord and cityStr
 * fields, fetches and parses XML off the main thread, then clears and refills loupanList and binds
 * a LoupanAdapter over that same list. isClickable throttles list taps and the Done key through
 * the shared lastClick timestamp. popupSoftware focuses the box and asks for the keyboard after a
 * short delay.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.QueryResult;
import com.pelmetro.homecloud.entity.SearchDFLoupanInfo;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchDFLoupanActivity extends BaseActivity implements OnClickListener {
	/**
	 * Passed to setResult as the result code when an item is picked.
	 */
	public static final int RESULT_CODE = 1;
	private EditText input_ed;
	private Button clean_btn;
	private TextView cancel_tv;
	private RelativeLayout nodatatip_rl;
	private ListView loupanListView;
	private TextView tip_tv;
	/**
	 * Read by doInBackground when the task runs rather than passed in as a task parameter.
	 */
	private  String keyWord;
	private LoupanAdapter loupanAdapter;
	/**
	 * The adapter holds this same list reference, so clearing it and notifying the adapter changes
	 * the rows shown.
	 */
	private  List<SearchDFLoupanInfo> loupanList = new ArrayList<>();
	/**
	 * Millisecond time of the last accepted click; it starts at 0, so the first click always
	 * passes.
	 */
	private long lastClick;
	/**
	 * Sent as the "city" parameter; it is null when the intent lacks the extra.
	 */
	private String cityStr=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.search_estate_layout);
		setTitle("搜索楼盘");
		init();
		onClickListioner();
		// Called after init, because it uses input_ed, which init looks up.
		popupSoftware();
	}

	private void init() {
		cityStr = getIntent().getStringExtra("cityname");
		cancel_tv = (TextView) findViewById(R.id.tv_cancel);
		input_ed = (EditText) findViewById(R.id.et_community);
		clean_btn = (Button) findViewById(R.id.cleanButton);
		loupanListView = (ListView) findViewById(R.id.lv_match);
		nodatatip_rl = (RelativeLayout) findViewById(R.id.rl_tip);
		tip_tv = (TextView) findViewById(R.id.tv_tip);
 		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Utils.hideSoftKeyBroad(SearchDFLoupanActivity.this,input_ed);
			}
		});
	}

 	private void onClickListioner() {
		cancel_tv.setOnClickListener(this);
		clean_btn.setOnClickListener(this);
		input_ed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				input_ed.setCursorVisible(true);
			}
		});
		input_ed.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each non-empty edit starts its own task, so several requests can be running at
				// once; empty text hides the clear button and the list.
				if (s.toString() != "") {
					nodatatip_rl.setVisibility(View.GONE);
					clean_btn.setVisibility(View.VISIBLE);
					keyWord = s.toString();
					if (!StringUtils.isNullOrEmpty(keyWord)) {
						new GetLoupanListAsy().execute();
					} else {
						clean_btn.setVisibility(View.GONE);
						loupanListView.setVisibility(View.GONE);
					}
				} else {
					clean_btn.setVisibility(View.GONE);
					loupanListView.setVisibility(View.GONE);
				}

			}
		});

		loupanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps within one second of the last accepted click are ignored.
				if (isClickable()) {
					IntentUtils.hideSoftKeyBoard(SearchDFLoupanActivity.this);
					Intent intent = new Intent();
					// The position indexes loupanList directly, which matches the rows because the
					// adapter wraps that list.
					intent.putExtra("projectName", loupanList.get(position).projname);
					intent.putExtra("newcode", loupanList.get(position).id);
					intent.putExtra("category", loupanList.get(position).category);
					setResult(RESULT_CODE, intent);
					SearchDFLoupanActivity.this.finish();
				}
			}
		});

		input_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done hides the keyboard only when the throttle allows it, but returns true
				// either way so the key is consumed.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (isClickable())
						IntentUtils.hideSoftKeyBoard(SearchDFLoupanActivity.this);
					return true;
				}
				return false;
			}
		});
		// This matches the check in the editor listener above.
		input_ed.setImeOptions(EditorInfo.IME_ACTION_DONE);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_cancel:
			input_ed.setCursorVisible(false);
			// Clearing the text fires afterTextChanged with empty text, which hides the list;
			// cancel also hides the cursor and keyboard but leaves the screen open.
			if (!String.valueOf(input_ed.getText()).equals("")) {
				input_ed.setText("");
				keyWord = "";
				clean_btn.setVisibility(View.GONE);
			}
			Utils.hideSoftKeyBroad(this, input_ed);
			break;
		case R.id.cleanButton:
			if (!String.valueOf(input_ed.getText()).equals("")) {
				input_ed.setText("");
				keyWord = "";
				clean_btn.setVisibility(View.GONE);
			}
			break;

		}
	}


	private void popupSoftware() {
		input_ed.setFocusable(true);
		input_ed.setFocusableInTouchMode(true);
		input_ed.requestFocus();
		// The keyboard request runs once after 300 ms, and the timer cancels itself afterwards so
		// its thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) input_ed.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(input_ed, 0);
				timer.cancel();
			}
		}, 300);
	}

	class GetLoupanListAsy extends AsyncTask<String, Void, QueryResult<SearchDFLoupanInfo>> {
		private Dialog mProcessDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected QueryResult<SearchDFLoupanInfo> doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("q", keyWord);
			map.put("city", cityStr);
			map.put("excludeKeywordItself", "0");
			map.put("purpose", "");
			map.put("amount", "20");
			map.put("omitzero", "");
			//有无价格
			map.put("hasprice", "");
			map.put("category", "1,10");
			//排序
			map.put("orderby", "");
			//是否新房
            map.put("newuse", "");
            map.put("inc_substationclose", "");
			QueryResult<SearchDFLoupanInfo> result = null;
			try {
				// Parses each "hit" element of the XML reply into a SearchDFLoupanInfo.
				result = HttpApi.getQueryResultByPullXml("kfs/esf/extend", map, "hit", SearchDFLoupanInfo.class);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<SearchDFLoupanInfo> result) {
			super.onPostExecute(result);
			if (loupanList != null) {
				// Clearing before checking the result means a failed request also empties the
				// shared list; the adapter that still shows it is told, so no gone row is shown.
				loupanList.clear();
				if (loupanAdapter != null)
					loupanAdapter.notifyDataSetChanged();
			}
			if (result != null) {
				// The result's list is appended to the freshly cleared shared list.
				loupanList.addAll(result.getList());
				if (loupanList != null && loupanList.size() > 0) {
					loupanListView.setVisibility(View.VISIBLE);
					// A new adapter is created over the same list each time results arrive.
					loupanAdapter = new LoupanAdapter(loupanList);
					loupanListView.setAdapter(loupanAdapter);
				} else {
					// An empty result hides the list and shows the no-match tip.
					loupanListView.setVisibility(View.GONE);
					nodatatip_rl.setVisibility(View.VISIBLE);
					tip_tv.setText("无匹配~");
				}
			}else{
				Utils.toast(mContext,"网络连接失败");
			}
		}
	}

	private class LoupanAdapter extends BaseAdapter {
		private List<SearchDFLoupanInfo> lpList;

		public LoupanAdapter(List<SearchDFLoupanInfo> mList) {
			lpList = mList;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return lpList != null ? lpList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId carry no data; the click handler reads loupanList instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView hv;
			if (convertView == null) {
				convertView = View.inflate(SearchDFLoupanActivity.this, R.layout.choose_community_in_bidding_item, null);
				hv = new HolderView(convertView);
				convertView.setTag(hv);
			} else {
				hv = (HolderView) convertView.getTag();
			}
			try {
				hv.tv.setText(lpList.get(position).projname);
			} catch (Exception e) {
				// A failure while binding is only logged, so a recycled row keeps its previous
				// text.
				UtilsLog.i("exception", "message:" + e.getMessage() + "------stack:" + e.getStackTrace().toString());
			}

			return convertView;
		}

		class HolderView {
			TextView tv;

			public HolderView(View view) {
				tv = (TextView) view.findViewById(R.id.tv_match);
			}
		}
	}

	/**
	 * Accepts a click only if more than 1000 ms have passed since the last accepted one. For
	 * example, with clicks at 5000, 5800 and 6001 ms, the 5800 click is rejected and leaves
	 * lastClick at 5000, so the 6001 click passes.
	 */
	private boolean isClickable() {
		boolean flag = false;
		long currentClick = System.currentTimeMillis();
		if (currentClick - lastClick > 1000) {
			flag = true;
			lastClick = currentClick;
		}
		return flag;
	}
}
