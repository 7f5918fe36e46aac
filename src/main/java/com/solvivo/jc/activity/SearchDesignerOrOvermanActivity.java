/*
 * Lets the user search designers (type "0") or foremen (type "1") by name in their own city and
 * pick one for the order passed in the intent. A fresh search comes from onResume, text edits,
 * clear/cancel, pull-to-refresh and the reload layer; load-more asks for the next page. Each of
 * these runs SearchTask, which posts a request through ImageUploader.request, reads a total count
 * from "root" and rows from "list", and replaces or extends the static designerList shown by
 * DesignerAdapter. Tapping a row runs ChangeDesignerTask, which sends the change request and, on
 * success, returns the chosen entry with result code 110 and finishes. pageIndex, showLoading,
 * isPullRefresh, hasMore and canSelect are shared between the callbacks and the tasks and steer
 * each request and its display.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.entity.EbsSignDesigner;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.SearchDesignerOrOvermanResult;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.XListView;
import com.solvivo.jc.widget.XListView.XListViewListener;
import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.chatmanager.tools.TelviVel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 搜索设计师、工长
 */
public class SearchDesignerOrOvermanActivity extends BaseActivity implements OnClickListener, XListViewListener {

	public static final int REQUEST_CODE_SELECT = 1;

	private XListView matchListView;
	private EditText searchEdit;
	private Button clearButton;
	private TextView cancelText, tipText;
	private RelativeLayout tipLayout, pageLoadingContainer;

	/**
	 * One-based page number sent as "page". Every fresh search resets it to 1, and SearchTask
	 * reads it after the response to choose between replacing and appending rows.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * Enables the full-page overlay for page-1 requests. Pull and load-more clear it, and only
	 * reloadData sets it again.
	 */
	private boolean showLoading = true;
	/**
	 * Cleared at the start of every request and set from the reported count once the rows are
	 * merged. onLoadMore reads it to decide whether to ask for another page.
	 */
	public static boolean hasMore = true;
	/**
	 * Set only by a pull so that onPreExecute skips the list spinner, because the pull header
	 * already shows progress. requestList clears it.
	 */
	private boolean isPullRefresh = false;

	private DesignerAdapter designerAdapter;

	private ArrayList<EbsSignDesigner> searchResults = new ArrayList<EbsSignDesigner>();
	/**
	 * Backing list of the adapter. initLists replaces it with a new instance, so the adapter must
	 * be built afterwards to hold the same list that SearchTask fills.
	 */
	private static ArrayList<EbsSignDesigner> designerList = new ArrayList<EbsSignDesigner>();
	ProgressBar listProgress, pageProgress;
	private String cityName,orderId,userType;
	private ImageView tipBackground;
	private String searchKeyword;
	private TelviVel telviVel;
	private View rootView;
	LinearLayout contentLayout, reloadLayout;
	/**
	 * Blocks a second change request while one is running or after one has succeeded.
	 */
	private boolean canSelect = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.search_designer_overman_activity);
		setLeft1("返回");
		userType = getIntent().getStringExtra("type");
		orderId = getIntent().getStringExtra("orderid");
		// Only "0" and "1" get a title. The same two values pick the request message name, the row
		// label and the toast text.
		if("0".equals(userType)){
			setTitle("选择设计师");
		}else if("1".equals(userType)){
			setTitle("选择工长");
		}
		// Sent as "cityname" with every search, so results are limited to the user's city.
		cityName = mApp.getUserInfo2().cityname;
		initViews();
		initLists();
		initListeners();
		StringUtils.setMaxLength(searchEdit, 30);
		// Built after initLists so it wraps the fresh designerList instance that SearchTask clears
		// and refills in place.
		designerAdapter = new DesignerAdapter(this, designerList);
		matchListView.setAdapter(designerAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate as well, so the first page is loaded here and reloaded on every
		// return to this screen.
		canSelect = true;
		tipLayout.setVisibility(View.GONE);
		pageIndex = 1;
		new SearchTask().execute();
	}

	private void initViews() {
		cancelText = (TextView) findViewById(R.id.tv_cancel);
		searchEdit = (EditText) findViewById(R.id.et_community);
		clearButton = (Button) findViewById(R.id.cleanButton);
		matchListView = (XListView) findViewById(R.id.xlv_match);
		tipLayout = (RelativeLayout) findViewById(R.id.rl_tip);
		tipText = (TextView) findViewById(R.id.tv_tip);
		tipBackground = (ImageView) findViewById(R.id.im_tip_bg);
		pageLoadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		reloadLayout = (LinearLayout) findViewById(R.id.clickReloadLayer);
		pageProgress = (ProgressBar) findViewById(R.id.progress);
		listProgress = (ProgressBar) findViewById(R.id.progress_xlv);
	}

	private void initLists() {
		searchResults = new ArrayList<EbsSignDesigner>();
		designerList = new ArrayList<EbsSignDesigner>();
	}

	private void initListeners() {
		cancelText.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		pageLoadingContainer.setOnClickListener(this);

		matchListView.setXListViewListener(this);
		matchListView.setPullRefreshEnable(true);
		matchListView.setPullLoadEnable(true);

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Every edit, including one that empties the field, starts a page-1 search through
				// search(), so each keystroke sends its own request.
				if (s != "") {
					tipLayout.setVisibility(View.GONE);
					clearButton.setVisibility(View.VISIBLE);
					searchKeyword = s.toString();
					search();
				} else {
					clearButton.setVisibility(View.GONE);
					search();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() < 1) {
					clearButton.setVisibility(View.GONE);
				}
				// Checks each character in turn. It allows one character from the CJK range shown,
				// an ASCII letter, a digit or an apostrophe. At the first other character it
				// deletes everything from there to the end and warns the user. For "ab#cd" that is
				// delete(2, 5), leaving "ab".
				if (s.length() > 0) {
					int pos = s.length() - 1;
					for (int i = 0; i < pos + 1; i++) {
						char c = s.charAt(i);
						if (!Character.toString(c).matches("^[\u4e00-\u9fa5]+$") && !Character.toString(c).matches("^[a-zA-Z]+$") && !Character.toString(c).matches("^[0-9]+$")&&!Character.toString(c).matches("^[']+$")) {
							// Changing the Editable notifies the watcher again, so a search for
							// the shortened text follows.
							s.delete(i, pos + 1);
							ToastUtils2.showToast(SearchDesignerOrOvermanActivity.this, "只能输入字母、数字和中文！");
							return;
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The overlay itself is clickable, so a tap on the reload layer restarts page 1 with the
		// overlay shown.
		case R.id.pageloadingContainer:
			reloadData();
			showLoadingPage();
			break;
		case R.id.tv_cancel:
		case R.id.cleanButton:
			// Does nothing when the field is already empty. Otherwise setText("") fires the text
			// watcher, which starts its own search before the explicit search() below.
			if (!StringUtils.isNullOrEmpty(String.valueOf(searchEdit.getText()))) {
				searchEdit.setText("");
				searchKeyword = "";
				search();
			}
			break;
		default:
			break;
		}
	}

	private void search() {
		pageIndex = 1;
		new SearchTask().execute();
	}

	private long lastClickTime;

	/**
	 * Allows at most one click per second. Only an allowed call records the time, so rejected
	 * calls do not extend the wait.
	 */
	private boolean isClickAllowed() {
		if (System.currentTimeMillis() - lastClickTime > 1000) {
			lastClickTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		showLoading = false;
		isPullRefresh = true;
		new SearchTask().execute();
	}

	@Override
	public void onLoadMore() {
		// hasMore comes from the last response. The page number moves forward before the request
		// starts.
		if (hasMore) {
			showLoading = false;
			pageIndex++;
			new SearchTask().execute();
		} else {
			matchListView.stopLoadMore();
			ToastUtils2.showToast(mContext, "已加载完");
		}
	}

	protected void reloadData() {
		showLoading = true;
		pageIndex = 1;
		new SearchTask().execute();
	}

	private void showLoadingPage() {
		try {
			reloadLayout.setVisibility(View.GONE);
			pageLoadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void showLoadingState() {
		try {
			reloadLayout.setVisibility(View.GONE);
			pageLoadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void hideLoadingState() {
		try {
			reloadLayout.setVisibility(View.GONE);
			pageLoadingContainer.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Shown only when a page-1 request returns no data. The container stays visible so it can take
	 * the retry tap.
	 */
	protected void showReloadLayer() {
		try {
			pageLoadingContainer.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Stops both the pull header and the load-more footer, whichever one started the request.
	 */
	private void finishListLoading() {
		matchListView.stopRefresh();
		matchListView.stopLoadMore();
	}

	/********************
	 * ListView任务
	 ***********/

	private class SearchTask extends AsyncTask<String, Void, Object> {

		@Override
		protected Object doInBackground(String... params) {
			return requestList(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The overlay appears only for page 1 while showLoading is set. The list spinner
			// appears for every request except a pull.
			if (1 == pageIndex && showLoading)
				showLoadingState();
			if (!isPullRefresh)
				listProgress.setVisibility(View.VISIBLE);
		}

		protected Object requestList(String... params) {
			// Runs on the background thread. hasMore stays false until the response is merged, so
			// a load-more during the request gets the "已加载完" toast.
			hasMore = false;
			isPullRefresh = false;
			Map<String, String> map = new HashMap<String, String>();
			 // Any type other than "0" or "1" sends no message name.
			 if("0".equals(userType)){
			    map.put("messagename", "EbsSignDesigner");
			}else if("1".equals(userType)){
			    map.put("messagename", "EbsSignGongzhang");
			}
			map.put("cityname", cityName);
			map.put("rename", searchKeyword);
			map.put("page", String.valueOf(pageIndex));
			map.put("pagesize", String.valueOf(pageSize));
			String data = null;
			// Any failure in the request gives a null result, which onPostExecute treats as a
			// failed load.
			try {
				data = ImageUploader.request(map);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return data;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			listProgress.setVisibility(View.GONE);
			hideLoadingState();
			if (null != result) {
				String res = (String) result;
				String mCount = null;
				try {
					// The total match count is taken from the first "root" element. If parsing
					// fails, mCount stays null, and the list is only refreshed, not changed.
					SearchDesignerOrOvermanResult mResult = JsonParser2.parseList(res, "root", SearchDesignerOrOvermanResult.class).get(0);
					 mCount = mResult.count;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					// 将获取到的searchResults替换原来的数组
					searchResults = JsonParser2.parseList(res, "list", EbsSignDesigner.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(null != mCount){
					if (null != searchResults) {
						// Worked example with a count of 45 and pages of 20: page 1 shows 20 rows
						// and hasMore is true, page 2 shows 40 and it is still true, and page 3
						// adds 5, making 45, so hasMore turns false.
						if(Integer.parseInt(mCount)>0){
							if (pageIndex == 1) {
								designerList.clear();
								designerList.addAll(searchResults);
							} else if (pageIndex > 1) {
								if (!StringUtils.isNullOrEmpty(mCount)) {
									// Appends only while fewer rows are shown than the count
									// reports.
									if (designerList.size() < Integer.parseInt(mCount)) {
										designerList.addAll(searchResults);
									}
								}
								designerAdapter.update(designerList);
							}
							// Paging stays on while fewer rows are shown than the count reports.
							hasMore = designerList.size() < Integer.parseInt(mCount);
						}else{
							hasMore = false;
						}
						
					}else{
						// Reached only when the rows parsed to null. The "no match" tip appears
						// for page 1 with a zero count, and later pages only get the end-of-list
						// toast.
						if (pageIndex == 1&&Integer.parseInt(mCount)==0) {
							designerList.clear();
							tipLayout.setVisibility(View.VISIBLE);
							tipText.setText("无匹配，换个名字试试~");
						} else if (pageIndex > 1) {
							ToastUtils2.showToast(mContext, "已加载完");
						}
					}
				}
				
				finishListLoading();
			} else {
				finishListLoading();
				// A failed later page only stops the footer, and the rows already shown stay.
				if (pageIndex == 1) {
					showReloadLayer();
				}
			}
			designerAdapter.update(designerList);
		}
	}

	/********************** LsitView的适配器************************/
	private class DesignerAdapter extends BaseListAdapter<EbsSignDesigner> {

		public DesignerAdapter(Context context, List<EbsSignDesigner> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder hv;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.search_designer_overman_item, null);
				hv = new ViewHolder(convertView);
				convertView.setTag(hv);
			} else {
				hv = (ViewHolder) convertView.getTag();
			}
			// mValues is the list the adapter was built with, which here is designerList.
			final EbsSignDesigner detail = mValues.get(position);
			if (null != detail) {
				hv.nameText.setText(detail.rename);
				if("0".equals(userType)){
					hv.typeText.setText("设计师");
				}else if("1".equals(userType)){
					hv.typeText.setText("工长");
				}
				
				ImageLoader2.getInstance().displayImage(mContext,detail.logo, hv.logoImage);
				hv.logoImage.setScaleType(ScaleType.FIT_XY);
				hv.callRadio.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dials only when the entry has a phone number, with surrounding spaces
						// trimmed.
						if (!StringUtils.isNullOrEmpty(detail.tel)) {
							String str = detail.tel.toString().trim();
							// 拨打电话小接口
							CameraIntentUtils.callPhone(mContext,str);
						}
					}
				});
				hv.chatRadio.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 开始聊天
						startchart(detail);
					}
				});

				// The row click listener is set on every bind, so a recycled row selects the entry
				// it shows, and acts only while canSelect is true.
				hv.contactLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cleared before the change request so that further clicks are ignored.
						// It is set back on failure here and in onResume.
						if (!canSelect)
							return;
						canSelect = false;
						new ChangeDesignerTask(detail).execute();
					}
				});

			}
			return convertView;
		}

		/**
		 * 开启聊天
		 * 
		 * @param detail
		 */
		private void startchart(EbsSignDesigner detail) {
			// Builds the chat parameters from both sides. The sender is "h:" plus the current
			// user's soufunname. The receiver and nickname are set only when the entry has a
			// soufunname, and the nickname falls back to that name when rename is empty. For users
			// "a" and "b" the user_key is "h:a_h:bchat_". Each chat opened gets a new random
			// messagekey.
			Intent intent = new Intent(mContext, ChatActivity.class);
			UserInfo user = mApp.getUserInfo2();
			
			TelviVel telviVel = new TelviVel();
			telviVel.form = "h:" + user.soufunname;
			if (!StringUtils.isNullOrEmpty(detail.soufunname)) {
				telviVel.sendto = "h:" + detail.soufunname.trim();
				telviVel.nickname = !StringUtils.isNullOrEmpty(detail.rename) ? detail.rename : detail.soufunname.trim();
			}
			telviVel.username = telviVel.form;
			telviVel.tousername = telviVel.sendto;
			telviVel.user_key = telviVel.username + "_" + telviVel.tousername + "chat_";
			telviVel.command = "chat";
			telviVel.messagekey = UUID.randomUUID().toString();
			telviVel.agentcity = user.cityname;
			telviVel.agentId = user.soufunid;
			telviVel.type = "home";
			telviVel.clienttype = "phone";
			// Users whose Is4s_type is "1" appear under their company name, and everyone else
			// under their real name.
			if("1".equals(user.getIs4s_type()))
				telviVel.agentname =user.companyname;
			else 
				telviVel.agentname = user.realname;

			intent.putExtra("chat", telviVel);
			startActivity(intent);
		}

		class ViewHolder {
			TextView nameText, typeText;
			ImageView logoImage;
			RadioButton callRadio, chatRadio;
			RelativeLayout contactLayout;

			public ViewHolder(View v) {
				nameText = (TextView) v.findViewById(R.id.tv_name);
				typeText = (TextView) v.findViewById(R.id.tv_kindtype);
				logoImage = (ImageView) v.findViewById(R.id.iv_logo);
				callRadio = (RadioButton) v.findViewById(R.id.rbtn_call);
				chatRadio = (RadioButton) v.findViewById(R.id.rbtn_chat);
				contactLayout = (RelativeLayout) v.findViewById(R.id.rl_contact);
			}
		}
	}

	/*************************** 修改设计师或者工长**************/
	private class ChangeDesignerTask extends AsyncTask<String, Void, Object> {
		/**
		 * The row that was tapped. On success it is returned to the caller under "SearchResult".
		 */
		EbsSignDesigner designer;
		public ChangeDesignerTask(EbsSignDesigner designer) {
			this.designer = designer;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			listProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground(String... params) {
			return requestChange(params);
		}

		protected Object requestChange(String... params) {
			UserInfo user = mApp.getUserInfo2();
			Map<String, String> map = new HashMap<String, String>();
			 // Asks the server to set the selected person on orderId for the current user. Type is
			 // sent only for "0" or "1".
			 map.put("messagename", "ChangeDesignerOrGongzhang");
			 map.put("Orderid", orderId);
			 map.put("GjSolvivoID", user.soufunid);
			 if("0".equals(userType)){
				 map.put("Type", userType);
				}else if("1".equals(userType)){
					 map.put("Type", userType);
				}
			 map.put("SelectedSolvivoID", designer.soufunid);
			String data = null;
			try {
				data = ImageUploader.request(map);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return data;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			listProgress.setVisibility(View.GONE);
			// A null result from a failed upload reaches the parser here. Any exception from that
			// is caught, unlocks selection and shows the failure toast.
			String res = (String) result;
			try {
				RequestResult desResult = JsonParser2.parse(res, RequestResult.class);
				// Only an issuccess of "0" counts as failure; any other value counts as success.
				// On success canSelect stays false because the activity finishes with result code
				// 110.
				if("0".equals(desResult.issuccess)){
					canSelect = true;
					if("0".equals(userType)){
						ToastUtils2.showToast(SearchDesignerOrOvermanActivity.this, "选择设计师失败");
					}else if("1".equals(userType)){
						ToastUtils2.showToast(SearchDesignerOrOvermanActivity.this, "选择工长失败");
					}
				}else{
					Intent intent = new Intent();
					intent.putExtra("SearchResult", designer);
					setResult(110, intent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				canSelect = true;
				if("0".equals(userType)){
					ToastUtils2.showToast(SearchDesignerOrOvermanActivity.this, "选择设计师失败");
				}else if("1".equals(userType)){
					ToastUtils2.showToast(SearchDesignerOrOvermanActivity.this, "选择工长失败");
				}
			}
		}
	}
}
