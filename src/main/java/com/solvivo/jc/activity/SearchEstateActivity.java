/*
 * Lets the user look up estates in their city by typing a name and hands the picked estate back to
 * the calling screen. Each text change stores the keyword and sends a request with the city, the
 * keyword and a limit of 20. The reply callback replaces communityList with the parsed "hit"
 * entries and shows them through a new CommunityAdapter, but only while searchActive is set.
 * Tapping a row returns the estate's title and newcode as "estateName" and "newcode". The back key
 * returns RESULT_CODE with no data.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.CommunityInBidding;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * setView, baseLayout, mApp, mHttpApi and mContext are inherited from BaseActivity.
 */
public class SearchEstateActivity extends BaseActivity {
	
	//visible component
	private TextView cancelText;
	private EditText searchInput;
	private Button cleanButton;
	private ListView matchListView;
	private TextView tipText;
	private RelativeLayout tipLayout;
	private View rootView;

	
	//helper variables
	private long lastClickTime;
	private String cityName;
	/**
	 * Holds the latest non-empty input, or "" after the cancel or clean buttons. Each reply
	 * compares its own keyword with this one to drop stale results.
	 */
	private String keyword;
	private String selectedNewCode = "";
	private String selectedTitle = "";
	/**
	 * Replaced, not refilled, on every accepted reply. The row click reads it by position, so it
	 * must be the same list the current adapter wraps.
	 */
	private List<CommunityInBidding> communityList = new ArrayList<CommunityInBidding>();
	
	//helper component
	ButtonClickListener clickListener;
	private CommunityAdapter adapter;
	/**
	 * True while the input holds text. A reply that arrives while it is false hides the list
	 * instead of filling it.
	 */
	private boolean searchActive = false;
	/**
	 * Returned both for a pick and for the back key, so the caller tells them apart by whether the
	 * result intent is null.
	 */
	public final static int RESULT_CODE = 1;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setView(R.layout.search_estate_layout);
		baseLayout.setLeft1("返回");
		setTitle("搜索楼盘");
		initViews();
		bindListeners();
		// The city is read once at creation, and every search in this screen uses it.
		cityName = mApp.getUserInfo2().cityname;
		StringUtils.setMaxLength(searchInput, 40);
		
		showKeyboard();

	}
	
	/**
	 * Focuses the input, then asks for the soft keyboard after 300 ms on a Timer thread. The timer
	 * cancels itself after its single run.
	 */
	private void showKeyboard(){
		searchInput.setFocusable(true);
		searchInput.setFocusableInTouchMode(true);
		searchInput.requestFocus();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(searchInput, 0);
				timer.cancel();
			}

		}, 300);
	}
	
	private void initViews() {
		cancelText = (TextView) findViewById(R.id.tv_cancel);
		searchInput = (EditText) findViewById(R.id.et_community);
		cleanButton = (Button) findViewById(R.id.cleanButton);
		matchListView = (ListView) findViewById(R.id.lv_match);
		tipLayout = (RelativeLayout) findViewById(R.id.rl_tip);
		tipText = (TextView) findViewById(R.id.tv_tip);
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				ToastUtils2.hideSoftInput(SearchEstateActivity.this, searchInput);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back returns RESULT_CODE with null data, which the caller sees as "nothing picked".
		setResult(RESULT_CODE, null);
		finish();
	}
	
	/**
	 * Lets a tap through only when more than 1000 ms have passed since the last accepted tap, and
	 * then restarts the window. Example: with lastClickTime 3000, a tap at 5000 passes (2000 >
	 * 1000) and stamps 5000; a tap at 5800 is refused (800).
	 */
	private boolean isClickAllowed() {
		boolean isAllowed = false;
		if (System.currentTimeMillis() - lastClickTime > 1000) {
			lastClickTime = System.currentTimeMillis();
			isAllowed = true;
		}
		return isAllowed;
	}

	
	/**
	 * Sends a request only when keyword is non-empty. An empty keyword, as set by the cancel and
	 * clean buttons, sends nothing.
	 */
	public void searchCommunities() {
		Map<String, String> values = new HashMap<String, String>();
		values.put("messagename", "NewSearch2all");
		values.put("strCity", cityName);
		values.put("strKeyword", keyword);
		values.put("num", "20");
		LogUtils.info("打印", "123"+keyword);
		if(!StringUtils.isNullOrEmpty(keyword)){
			
		// Captures the keyword at send time. If the user types "ab" then "abc", a late reply for
		// "ab" fails the equals check and is ignored.
		final String requestKeyword = keyword;
		mHttpApi.sendRequest(values, new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (t != null && requestKeyword.equals(keyword)) {
					try {
						// clear data when searching
						if (communityList != null) {
							communityList.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						// Parses the "hit" array of the reply. A null result takes the no-match
						// branch below.
						communityList = JsonParser2.parseList((String)t,"hit", CommunityInBidding.class);
						if (communityList != null) {
							if(searchActive){
								matchListView.setVisibility(View.VISIBLE);
								// A new adapter is built around the new list each time, because
								// the old adapter still points at the cleared list.
								adapter = new CommunityAdapter(communityList);
								matchListView.setAdapter(adapter);
							}else {
								matchListView.setVisibility(View.GONE);
								tipLayout.setVisibility(View.GONE);
							}
							
						} else {
							// No parsed list means no match, so the tip text is shown in place of
							// the list.
							matchListView.setVisibility(View.GONE);
							tipLayout.setVisibility(View.VISIBLE);
							tipText.setVisibility(View.VISIBLE);
							tipText.setText("无匹配~");
						}
					} catch (Exception e) {
						// A parse or view error is only printed, which leaves the list in the
						// cleared state set above.
						e.printStackTrace();
					}
				}
				
			}


			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On failure the tip area is shown with its text hidden, and a toast reports the
				// network error.
				matchListView.setVisibility(View.GONE);
				tipLayout.setVisibility(View.VISIBLE);
				tipText.setVisibility(View.GONE);	
				ToastUtils2.showToast(mContext, "网路连接失败");
			
			}
		}, true);
		}
	}
	
	private void refreshSearch(){
		searchCommunities();
	}
	
	private void bindListeners() {
		clickListener = new ButtonClickListener();
		cancelText.setOnClickListener(clickListener);
		cleanButton.setOnClickListener(clickListener);
		searchInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInput.setCursorVisible(true);
				// 添加点击事件统计
				Analytics.EventTracker.trackEvent(LogUtils.pageCategory + "-"+ LogUtils.appVersion + "-楼盘选择", "点击", "输入楼盘");
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {

			// Every non-empty change stores the keyword and searches again; there is no delay or
			// cancelling of earlier requests, so responses may arrive in any order, and only the
			// one for the current keyword is shown.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					tipLayout.setVisibility(View.GONE);
					cleanButton.setVisibility(View.VISIBLE);
					keyword = s.toString();
					searchActive = true;
					refreshSearch();
				} else {
					cleanButton.setVisibility(View.GONE);
					matchListView.setVisibility(View.GONE);
					// keyword keeps its last non-empty value here, so the request is sent again
					// with it. Its reply then finds searchActive false and hides the list and the
					// tip.
					searchActive = false;
					refreshSearch();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() < 1) {
					cleanButton.setVisibility(View.GONE);
				}
			}
		});
		
		matchListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The throttle keeps a fast double tap from setting the result and finishing
				// twice.
				if (isClickAllowed()) {
					ToastUtils2.hideSoftKeyboard(SearchEstateActivity.this);
					// The position indexes communityList directly, the same list the current
					// adapter draws its rows from.
					selectedNewCode = communityList.get(position).newcode;
					selectedTitle = communityList.get(position).title;

					Intent intent = new Intent();
					intent.putExtra("estateName", selectedTitle);
					intent.putExtra("newcode", selectedNewCode);
					setResult(RESULT_CODE, intent);
					finish();

				}
			}

		});
		
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {    
			
            @Override    
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	boolean consumed = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {  
                 if (actionId == EditorInfo.IME_ACTION_DONE){
                	 if (isClickAllowed()) {
 						ToastUtils2.hideSoftKeyboard(SearchEstateActivity.this);
                	 }
             		// The Done action is reported as handled even when the throttle refuses to
             		// hide the keyboard.
             		consumed = true;
                	}
                }    
            return consumed;
            }

        });
		// Makes the keyboard show a Done action so the listener above receives IME_ACTION_DONE.
		searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
	}

	
	
	/**
	 * Shared by the cancel text and the clean button, told apart by view id.
	 */
	class ButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:// 点击键盘cancel事件
				searchInput.setCursorVisible(false);
				if (!String.valueOf(searchInput.getText()).equals("")) {
					// setText("") fires onTextChanged first, which re-sends the old keyword.
					// keyword is then set to "", so that reply fails the equals check and
					// refreshSearch sends nothing.
					searchInput.setText("");
					keyword = "";
					cleanButton.setVisibility(View.GONE);
					refreshSearch();
				} else {
					if (isClickAllowed()) {
						}
					}
				ToastUtils2.hideSoftInput(SearchEstateActivity.this, searchInput);
				break;

			case R.id.cleanButton:
				// Same clearing sequence as cancel, but it leaves the cursor and the keyboard
				// alone.
				if (!String.valueOf(searchInput.getText()).equals("")) {
					searchInput.setText("");
					keyword = "";
					cleanButton.setVisibility(View.GONE);
					refreshSearch();
				}
				break;
			}
		}
		
	}
	
	/**
	 * Each row shows the district and title of one entry of the list it was built with.
	 */
	private class CommunityAdapter extends BaseAdapter {

		private List<CommunityInBidding> communities;

		public CommunityAdapter(List<CommunityInBidding> list) {
			this.communities = list;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows instead of throwing.
			return communities != null ? communities.size() : 0;


		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class CommunityViewHolder {
			TextView titleView;

			public CommunityViewHolder(View v) {
				titleView = (TextView) v.findViewById(R.id.tv_match);
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommunityViewHolder holder;
			// Inflates a row only when there is none to reuse, keeping its holder in the view tag.
			if (convertView == null) {
				convertView = View.inflate(SearchEstateActivity.this,
						R.layout.choose_community_in_bidding_item, null);
				holder = new CommunityViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (CommunityViewHolder) convertView.getTag();
			}
			try {
				// Builds "district title" with one space; district "A" and title "B" give "A B".
				// On an error the row keeps whatever text it held before.
				holder.titleView.setText(communities.get(position).district+" "+communities.get(position).title);
			} catch (Exception e) {
				LogUtils.log("exception","message:"+ e.getMessage()+"------stack:"+e.getStackTrace().toString());
			}
			return convertView;
		}

	}
}
