/*
 * Looks up users by a typed name and lets the user add one to the chat given by the intent's
 * "ChatNO". The confirm text and the retry area both run searchFriends, which shows loading and
 * then results, empty or retry depending on the reply. Each row's add button calls addFriend with
 * that row's name and id. A successful add shows the server's message and closes the screen about
 * 500 ms later through handler. The loading, results, empty and retry states are switched only by
 * the four show methods, and each of them sets all five state views.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.AllResultInfo;
import com.solvivo.jc.entity.SearchFriendsInfo;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Clicks registered with this in loadIntentData arrive at onClick, which calls super.onClick
 * first.
 */
public class SearchFriendsActivity extends BaseActivity {

	private ListView resultList;
	private EditText searchInput;
	private Button cleanButton;
	private TextView confirmText;
	private RelativeLayout loadingLayout, emptyLayout;
	private ProgressBar progressBar;
	private LinearLayout retryLayout;
	
	/**
	 * Tracks the full field text on every change, including "". It is sent unchanged when a search
	 * runs.
	 */
	private String keyword;
	private String chatNo;
	/**
	 * searchResults holds the raw parse. displayedResults is what the adapter reads, and it is
	 * refilled only on a non-empty reply.
	 */
	private List<SearchFriendsInfo> searchResults;
	private List<SearchFriendsInfo> displayedResults;
	private SearchFriendsAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.searchfriends);
		setLeft1("返回");
		setTitle("添加搜房好友");
		initViews();
		bindTextWatcher();
		loadIntentData();
		// The adapter reads displayedResults, which initViews has already created.
		adapter = new SearchFriendsAdapter(mContext);
		resultList.setAdapter(adapter);
	
	}
	
	/**
	 * Also wires the click listeners, so it must run after initViews has found the views.
	 */
	private void loadIntentData(){
		chatNo = getIntent().getStringExtra("ChatNO");
		confirmText.setOnClickListener(this);
		cleanButton.setOnClickListener(this);
		retryLayout.setOnClickListener(this);
	}
	
	private void initViews(){
		resultList = (ListView) findViewById(R.id.searchfriend_lv);
		searchInput = (EditText) findViewById(R.id.searchf_search);
		cleanButton = (Button) findViewById(R.id.searchf_clean);
		confirmText = (TextView) findViewById(R.id.searchf_sure);
		emptyLayout = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
		loadingLayout = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
		retryLayout = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		progressBar = (ProgressBar) findViewById(R.id.rank_progress);
		searchResults = new ArrayList<SearchFriendsInfo>();
		displayedResults = new ArrayList<SearchFriendsInfo>();
		
	}
	
	private void bindTextWatcher(){
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing does not search; it only shows or hides the clean button.
				keyword = s.toString();
				if(!StringUtils.isNullOrEmpty(keyword)){
					cleanButton.setVisibility(View.VISIBLE);
				}else {
					cleanButton.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.searchf_sure:
			searchFriends();
			break;
		case R.id.rank_ll_orderclick:
			searchFriends();
			break;
		case R.id.searchf_clean:
			// Clearing the field fires the text watcher, which hides the clean button.
			searchInput.setText("");
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Switches to loading and sends keyword as it is, even if empty. The callback then picks the
	 * final state.
	 */
	private void searchFriends(){
		Map<String, String> values = new HashMap<String, String>();
		values.put("messagename", "SearchUserInfo");
		values.put("SolvivoName", keyword);
		
		showLoading();
		
		mHttpApi.sendRequest(values, new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// A null or empty reply body goes straight to retry.
				if (StringUtils.isNullOrEmpty((String)t)) {
					showRetry();
				} else {
					try {
						searchResults = JsonParser2.parseList((String)t, "root", SearchFriendsInfo.class);
						// An empty result is reported by the server as a first entry with no name.
						// A reply with no entry at all is parsed as null.
						if(searchResults == null || StringUtils.isNullOrEmpty(searchResults.get(0).soufunname)){
							showEmpty();
						}else {
							displayedResults.clear();
							displayedResults.addAll(searchResults);
							adapter.notifyDataSetChanged();
							showResults();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						// Any parse error, including get(0) on an empty non-null list, also lands
						// in retry.
						showRetry();
					}
				}
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showRetry();
			}
		}, true);
	}
	
	/**
	 * Created with the activity, it runs handleMessage on the main thread, so finish for what == 1
	 * runs there even when posted from the sleeper thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sends the chat number from the intent, the picked user's name and id, and the current user's
	 * realname and soufunid, with IsHome fixed to "0". A progress dialog stays up until the reply
	 * arrives.
	 */
	private void addFriend(String soufunname, String soufunid){
		Map<String, String> values = new HashMap<String, String>();
		values.put("messagename", "AddVisitor");
		values.put("ChatNO", chatNo);
		values.put("soufunid", soufunid);
		values.put("soufunname", soufunname);
		values.put("realname", mApp.getUserInfo2().realname);
		values.put("OperSolvivoId", mApp.getUserInfo2().soufunid);
		values.put("IsHome", "0");
		
		final Dialog showDialog = ToastUtils2.createProgressDialog(mContext, "正在添加...");
		showDialog.show();
		
		mHttpApi.sendRequest(values, new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// A null or empty body dismisses the dialog and shows the retry view. A body that
				// fails to parse does the same.
				if (!StringUtils.isNullOrEmpty((String)t)) {
					try {
							AllResultInfo allResultInfo = JsonParser2.parseBean((String)t, "root", AllResultInfo.class);
							showDialog.dismiss();
							if (allResultInfo != null) {
								// The server's errormessage is toasted whatever the outcome,
								// whenever the bean parses.
								ToastUtils2.showToast(mContext, allResultInfo.errormessage);
							} else {
								showRetry();
							}
							// Only issuccess "1" closes the page. It does so after a 500 ms sleep
							// on a plain thread that posts message 1 to handler.
							if(allResultInfo != null &&"1".equals(allResultInfo.issuccess)){
								
								// close the page shortly after the friend was added
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										try {
										Thread.sleep(500);	
										Message msg = handler.obtainMessage();
										msg.what = 1;
										handler.sendMessage(msg);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									
									}
								}).start();
							}
					} catch (Exception e) {
						e.printStackTrace();
						showDialog.dismiss();
						showRetry();
					}
				}else {
					showDialog.dismiss();
					showRetry();
				}
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On failure the dialog is dismissed and the toast is shown, while the list state
				// is left as it was.
				ToastUtils2.showToast(mContext, "网络连接失败，请稍后再试");
				showDialog.dismiss();
			}
		}, true);
	}
	
	
	/**
	 * Reads the activity's displayedResults directly, so refilling that list and notifying is
	 * enough to refresh the rows.
	 */
	class SearchFriendsAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<SearchFriendsInfo> items;
		private Context context;
		
		public SearchFriendsAdapter(Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return displayedResults.size();
		}

		@Override
		public Object getItem(int position) {
			return displayedResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchFriendsViewHolder holder;
			if (convertView == null) {
				holder = new SearchFriendsViewHolder();
				convertView = inflater.inflate(R.layout.searchfrienditem, null);
				
				holder.logoView = (ImageView) convertView.findViewById(R.id.searchfriends_item_logo);
				holder.identityView = (ImageView) convertView.findViewById(R.id.searchfriends_item_identity);
				holder.nameView = (TextView) convertView.findViewById(R.id.searchfriends_item_name);
				holder.companyView = (TextView) convertView.findViewById(R.id.searchfriends_item_company);
				holder.addButton = (Button) convertView.findViewById(R.id.searchfriends_item_add);
				
				convertView.setTag(holder);
			}else {
				holder = (SearchFriendsViewHolder) convertView.getTag();
			}
			
			holder.nameView.setText(displayedResults.get(position).soufunname);
			holder.companyView.setText(displayedResults.get(position).truename);
			
			// The avatar is requested on every bind, so a recycled row gets the image of its
			// current entry.
			ImageLoader2.getInstance().displayImage(mContext, displayedResults.get(position).logurl, holder.logoView);
			
			// Copies the name and id into finals on each bind and sets the listener again, so a
			// recycled row's button adds the user now shown.
			final String soufunname = displayedResults.get(position).soufunname;
			final String soufunnid = displayedResults.get(position).soufunid;
			holder.addButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addFriend(soufunname, soufunnid);
				}
			});
			
			return convertView;
		}
		
		class SearchFriendsViewHolder{
			ImageView logoView;
			ImageView identityView;
			TextView nameView;
			TextView companyView;
			Button addButton;
		}
		
	}
	
	/**
	 * Loading shows the progress bar inside loadingLayout and hides every other state.
	 */
	protected void showLoading() {
		resultList.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);

		progressBar.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	protected void showResults() {
		resultList.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);

		loadingLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Retry keeps loadingLayout visible but swaps the progress bar for retryLayout, whose tap runs
	 * searchFriends again.
	 */
	protected void showRetry() {
		resultList.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);

		retryLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Empty shows only emptyLayout, for a reply whose first entry has no name.
	 */
	protected void showEmpty() {
		resultList.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);

		retryLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}
	
	
}
