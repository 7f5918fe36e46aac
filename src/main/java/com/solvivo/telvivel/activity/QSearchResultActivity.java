/*
 * Searches the group list that QChatListActivity passes in the "data" extra by name, without
 * touching the database. Each non-empty edit or press of the search button runs a KeyTask in the
 * background. KeyTask keeps the groups whose name contains the keyword, then shows them or a
 * no-result message. Tapping a result opens ChatActivity for that group. Leaving by back key or
 * header sends a broadcast, so the list screen closes as well.
 */
package com.solvivo.telvivel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.QChatListAdapter;
import com.solvivo.telvivel.entity.ImChatGroup;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.utils.StringUtils;
import com.solvivo.telvivel.utils.Utils;

import java.util.ArrayList;

public class QSearchResultActivity extends BaseActivity {
	private EditText et_keyword;
	private ImageView iv_delete;
	private Button btn_cancel;
	private LinearLayout ll_result, ll_contact,ll_header_left;
	private ListView lv_result;
	private InputMethodManager manager;
	private QChatListAdapter adapter;
	private ArrayList<ImChatGroup> data1;
	private ImDbManager imDbManager;
	private String from;
	private LinearLayout ll_header_middle;
	private TextView tv_header_left,tv_header_middle;
	private TextView tv_no_result,tv_result;
	private FrameLayout fl_result;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.telvivel_qun_search_result);
		setLeft("返回");
		setTitle("群聊");
		setRight1("");
		// Must be non-null: KeyTask loops over this list with no null check.
		data1 = (ArrayList<ImChatGroup>) getIntent().getSerializableExtra("data");
		from = getIntent().getStringExtra("from");
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Created here but not read by any method of this class.
		imDbManager = new ImDbManager(QSearchResultActivity.this);
		initView();
		addListener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so that the list screen is closed by broadcast along with this
		// one, instead of being returned to.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendBroadcast(new Intent("com.solvivo.agent.activity.qchatlistactivity"));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void addListener() {
		et_keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each non-empty change starts its own task, so several may run at once. Results
				// are applied in the order the tasks finish, and the last to finish decides what
				// is shown.
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					// The button's label is the state that its click handler reads to choose
					// between searching and closing.
					btn_cancel.setText("搜索");
					iv_delete.setVisibility(View.VISIBLE);
					fl_result.setVisibility(View.VISIBLE);
					ll_result.setVisibility(View.VISIBLE);
					KeyTask mAsy = new KeyTask();
					mAsy.execute(s.toString());
				} else {
					btn_cancel.setText("取消");
					fl_result.setVisibility(View.GONE);
					ll_result.setVisibility(View.GONE);
					iv_delete.setVisibility(View.GONE);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also fires onTextChanged with empty input, which hides the
				// results and resets the label again.
				et_keyword.getText().clear();
				btn_cancel.setText("取消");
				fl_result.setVisibility(View.GONE);

			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares against the same literal that onTextChanged sets, so the two must stay
				// the same.
				if ("取消".equals(btn_cancel.getText().toString())) {
					if (manager.isActive()) {
						manager.hideSoftInputFromWindow(btn_cancel.getWindowToken(), 0);
					}
					finish();
				} else {
					String etString = et_keyword.getText().toString();
					if (StringUtils.isNullOrEmpty(etString)) {
						Utils.toast(QSearchResultActivity.this, "搜索条件不能为空");
					}else {
						KeyTask mAsy = new KeyTask();
						mAsy.execute(etString);
					}
				}

			}
		});

		lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The adapter is the one made by the last task to succeed, so positions match the
				// list currently shown.
				Intent intent = getIntent();
				intent.setClass(mContext, ChatActivity.class);
				intent.putExtra("group_id", ((ImChatGroup) (adapter.getItem(position))).serverid);
				startActivity(intent);
			}
		});

		ll_header_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendBroadcast(new Intent("com.solvivo.agent.activity.qchatlistactivity"));
				finish();
			}
		});
	}

	private void initView() {
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		lv_result = (ListView) findViewById(R.id.lv_result);

		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		ll_contact = (LinearLayout) findViewById(R.id.ll_contact);
		
		ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
		ll_header_left.setVisibility(View.VISIBLE);
		
		
		ll_header_middle=(LinearLayout) findViewById(R.id.ll_header_middle);
		ll_header_middle.setVisibility(View.VISIBLE);
		
		tv_no_result=(TextView) findViewById(R.id.tv_no_result);
		fl_result=(FrameLayout) findViewById(R.id.fl_result);
		tv_result=(TextView) findViewById(R.id.tv_result);
		tv_result.setVisibility(View.GONE);
	}

	class KeyTask extends AsyncTask<String, Void, ArrayList<ImChatGroup>> {
		@Override
		protected ArrayList<ImChatGroup> doInBackground(String... params) {
			// Matching is a case-sensitive substring test. Example: the names "Team A" and
			// "Family" both match "am", but neither matches "Am". A group with a null name would
			// throw here.
			ArrayList<ImChatGroup> names = new ArrayList<ImChatGroup>();
			for (int i = 0; i < data1.size(); i++) {
				if(data1.get(i).name.contains(params[0])){
					names.add(data1.get(i));
				}
			}
			return names;
		}

		@Override
		protected void onPostExecute(ArrayList<ImChatGroup> result) {
			// A task that finishes after the field was cleared leaves the hidden result views as
			// they are.
			if (StringUtils.isNullOrEmpty(et_keyword.getText().toString())) {
				return;
			}
			if (result.size() == 0) {
				// Shows the no-result text in place of the list and contact sections.
				fl_result.setVisibility(View.VISIBLE);
				ll_result.setVisibility(View.GONE);
				ll_contact.setVisibility(View.GONE);
				tv_no_result.setVisibility(View.VISIBLE);
			}else{
				fl_result.setVisibility(View.VISIBLE);
				tv_no_result.setVisibility(View.GONE);
				ll_result.setVisibility(View.VISIBLE);
				adapter = new QChatListAdapter(QSearchResultActivity.this, result);
				lv_result.setAdapter(adapter);
			}

		}

	}

}
