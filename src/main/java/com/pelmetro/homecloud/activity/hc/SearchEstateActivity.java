/*
 * Lets the user search for an estate by name within their city and returns the picked entry to the
 * caller. Each text change stores the keyword and an isEmpty flag, then calls obtain(), which
 * sends an asynchronous search request. The reply handler replaces communityList with the parsed
 * hits and rebuilds the adapter only while the box still holds text. Tapping a row returns its
 * title and newcode with RESULT_CODE and closes the screen. List taps and the keyboard's done
 * action share the one-second isClickable throttle.
 */
package com.pelmetro.homecloud.activity.hc;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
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

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.CommunityInBidding;
import com.pelmetro.homecloud.nethome.XmlParserManager;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;

public class SearchEstateActivity extends ZXBBaseActivity {
	public static final int RESULT_CODE = 1;
	private TextView tv_tip;
	private RelativeLayout rl_tip;
	private EditText et_community;
	private View headView;
	private String newCode = ""; // 匹配到的楼盘的编号
	private String estateName = ""; // 匹配到的楼盘的名称
	private ListView lv_match;
	private String keyWord;
	private List<CommunityInBidding> communityList = new ArrayList<CommunityInBidding>();
	private CommunityAdapter adapter;
	private String city;
	/**
	 * True while the search box holds text; obtain()'s reply handler reads it to choose between
	 * showing the result list and hiding both list and tip.
	 */
	private boolean isEmpty = false;
	private TextView tv_cancel;
	OnViewClickListener onViewClickListener;
	private Button cleanButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.search_estate_layout);
		baseLayout.setLeft1("返回");
		setTitle("搜索楼盘");
		initView();
		setListener();
		// Falls back to "北京" when the user's BCity is null or empty, and this city is sent with
		// every search.
		city = StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity) ? "北京" : mApp.getUserInfo().BCity;
		StringUtils.controlLength(et_community, 40);
		popupSoftware();
	}
	private void popupSoftware() {
		et_community.setFocusable(true);
		et_community.setFocusableInTouchMode(true);
		et_community.requestFocus();
		// Showing the keyboard is delayed 300 ms after focus is requested; the task cancels its
		// own Timer so the timer's thread ends after the single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) et_community.getContext().getSystemService(
						INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_community, 0);
				timer.cancel();
			}
		}, 300);
	}
	private void initView() {
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		et_community = (EditText) findViewById(R.id.et_community);
		cleanButton = (Button) findViewById(R.id.cleanButton);
		lv_match = (ListView) findViewById(R.id.lv_match);
		rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike onBackPressed, this path finishes without calling setResult.
				finish();
				Utils.hideSoftKeyBroad(SearchEstateActivity.this, et_community);
			}
		});
	}
	@Override
	public void onBackPressed() {
		// Uses the same result code as a selection but with no data, so the caller tells cancel
		// from pick by a null Intent.
		setResult(RESULT_CODE, null);
		finish();
	}
	private long lastClick;
	/**
	 * Returns true at most once per 1000 ms and records the time only when it does; e.g. with
	 * lastClick at 5000, a call at 5600 gives false and keeps 5000, one at 6001 gives true. The
	 * first call always passes since lastClick starts at 0.
	 */
	private boolean isClickable() {
		boolean isClickable;
		if (System.currentTimeMillis() - lastClick > 1000) {
			isClickable = true;
			lastClick = System.currentTimeMillis();
		} else {
			isClickable = false;
		}
		return isClickable;
	}
	public void obtain() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "NewSearch2all");
		map.put("strCity", city);
		map.put("strKeyword", keyWord);
		map.put("num", "20");
		if (!StringUtils.isNullOrEmpty(keyWord)) {
			// Captures the keyword at send time so the reply can be matched against the keyword
			// current when it arrives.
			final String requestKeyWord = keyWord;
			mHttpApi.get(map, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// On failure the tip area is shown with its text hidden, then a toast reports
					// the network error.
					lv_match.setVisibility(View.GONE);
					rl_tip.setVisibility(View.VISIBLE);
					tv_tip.setVisibility(View.GONE);
					Utils.toast(mContext, "网路连接失败");
				}
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// A null body, or a reply for an older keyword, is ignored and leaves the list and
					// tip as they were.
					if (t != null && requestKeyWord.equals(keyWord)) {
						try {
							// Clearing the old list also empties the current adapter, which holds
							// this same list object, before the field is pointed at the new parsed
							// list.
							if (communityList != null) {
								communityList.clear();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
							communityList = XmlParserManager.getBeanList(t, "hit", CommunityInBidding.class);
							if (communityList != null) {
								// With text in the box a fresh adapter wraps the new list; with
								// the box empty both list and tip are hidden.
								if (isEmpty) {
									lv_match.setVisibility(View.VISIBLE);
									adapter = new CommunityAdapter(communityList);
									lv_match.setAdapter(adapter);
								} else {
									lv_match.setVisibility(View.GONE);
									rl_tip.setVisibility(View.GONE);
								}
							} else {
								// A null parse result shows the "无匹配~" tip instead of the list.
								lv_match.setVisibility(View.GONE);
								rl_tip.setVisibility(View.VISIBLE);
								tv_tip.setVisibility(View.VISIBLE);
								tv_tip.setText("无匹配~");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, 0);

		}
	}
	/** 模糊搜索拉取数据网络访问 */
	private void getMatchFields() {
		/** 模糊匹配接口解析 */
		obtain();
	}
	/**
	 * 事件监听集合处
	 */
	private void setListener() {
		onViewClickListener = new OnViewClickListener();
		tv_cancel.setOnClickListener(onViewClickListener);
		cleanButton.setOnClickListener(onViewClickListener);
		et_community.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_community.setCursorVisible(true);
			}
		});
		et_community.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke starts a request with no debounce, and replies may arrive out of
				// order; only the reply for the current keyword is shown.
				if (s.length() > 0) {
					rl_tip.setVisibility(View.GONE);
					cleanButton.setVisibility(View.VISIBLE);
					keyWord = s.toString();
					isEmpty = true;
					getMatchFields();
				} else {
					// keyWord is not reset here, so obtain() still sends the previous keyword; its
					// reply matches and takes the isEmpty false branch, hiding list and tip.
					cleanButton.setVisibility(View.GONE);
					lv_match.setVisibility(View.GONE);
					isEmpty = false;
					getMatchFields();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() < 1) {
					cleanButton.setVisibility(View.GONE);
				}
			}
		});
		lv_match.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are read from the activity's communityList, the same object the shown
				// adapter wraps.
				if (isClickable()) {
					IntentUtils.hideSoftKeyBoard(SearchEstateActivity.this);
					newCode = communityList.get(position).newcode;
					estateName = communityList.get(position).title;
					Intent intent = new Intent();
					intent.putExtra("estateName", estateName);
					intent.putExtra("newcode", newCode);
					setResult(RESULT_CODE, intent);
					finish();
				}
			}
		});
		et_community.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isHaveNext = false;
				// Only the done action is consumed (returns true); the keyboard is hidden at most
				// once per second.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (isClickable()) {
						IntentUtils.hideSoftKeyBoard(SearchEstateActivity.this);
					}
					isHaveNext = true;
				} else {
					isHaveNext = false;
				}
				return isHaveNext;
			}
		});
		et_community.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}
	/**
	 * 取消按钮与清除按钮的点击监听
	 */
	class OnViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// setText("") triggers the watcher's empty branch first, which sends a request
				// with the old keyword; keyWord is then cleared, so that reply no longer matches
				// and is ignored, and the following getMatchFields() sends nothing.
				case R.id.cleanButton:
					if (!String.valueOf(et_community.getText()).equals("")) {
						et_community.setText("");
						keyWord = "";
						cleanButton.setVisibility(View.GONE);
						getMatchFields();
					}
					break;
				case R.id.tv_cancel:
					// Same clearing as the clean button, plus hiding the cursor and the keyboard
					// even when the box was already empty.
					et_community.setCursorVisible(false);
					if (!String.valueOf(et_community.getText()).equals("")) {
						et_community.setText("");
						keyWord = "";
						cleanButton.setVisibility(View.GONE);
						getMatchFields();
					} else {
						if (isClickable()) {
						}
					}
					Utils.hideSoftKeyBroad(SearchEstateActivity.this, et_community);
					break;
			}
		}
	}
	/**
	 * Wraps the list it is given without copying it; getItem and getItemId return placeholders, so
	 * row clicks index the activity's communityList by position.
	 */
	private class CommunityAdapter extends BaseAdapter {
		private List<CommunityInBidding> communityList;
		public CommunityAdapter(List<CommunityInBidding> communityList) {
			this.communityList = communityList;
		}
		@Override
		public int getCount() {
			return communityList != null ? communityList.size() : 0;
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
			HolderView hv = null;
			// New row views get a HolderView stored as their tag; recycled views reuse that holder
			// instead of looking up the TextView again.
			if (convertView == null) {
				convertView = View.inflate(SearchEstateActivity.this, R.layout.choose_community_in_bidding_item, null);
				hv = new HolderView(convertView);
				convertView.setTag(hv);
			} else {
				hv = (HolderView) convertView.getTag();
			}
			try {
				// Each row shows district and title separated by a space; any exception here is
				// only logged, leaving the recycled view's previous text.
				hv.tv.setText(communityList.get(position).district + " " + communityList.get(position).title);
			} catch (Exception e) {
				UtilsLog.i("exception", "message:" + e.getMessage() + "------stack:" + e.getStackTrace().toString());
			}
			return convertView;
		}
		class HolderView {
			TextView tv;
			public HolderView(View convertView) {
				tv = (TextView) convertView.findViewById(R.id.tv_match);
			}
		}
	}
}
