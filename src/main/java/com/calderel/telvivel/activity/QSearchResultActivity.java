/*
 * Lets the user filter a list of group chats by a keyword typed into a search box, then opens a
 * chat for the tapped result. The list is handed over in the launching intent. Each text change,
 * or press of the search button, runs a KeyTask that scans the list off the UI thread. Back on the
 * UI thread, it shows either the matches or a no-result hint. The button's label doubles as its
 * mode: while it reads 取消 a press closes the screen, otherwise it starts a search. Leaving by back
 * or by the header's left area sends a broadcast before finishing.
 */
package com.calderel.telvivel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.adapter.QChatListAdapter;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;

import java.util.ArrayList;

/**
 * 搜索页面
 *
 */
public class QSearchResultActivity extends BaseActivity {
	private TextView tv_no_result;// 无结果时提示文字
	private TextView tv_result;// 当有结果时更改标题文字
	private TextView tv_header_left;
	private TextView tv_header_middle;
	private LinearLayout ll_header_left;
	private LinearLayout ll_header_middle;

	private EditText et_keyword;
	private Button btn_cancel;
	private ImageView iv_delete;
	private ListView lv_result;
	private FrameLayout fl_result;
	private LinearLayout ll_result;
	private LinearLayout ll_contact;
	private ArrayList<ImChatGroup> data1;
	private QChatListAdapter adapter;
	private String from;
	private InputMethodManager manager;
	private ImDbManager imDbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.telvivel_qun_search_result);
		setLeft("");
		setTitle("群聊");
		setRight1("");

		// The groups to search arrive as a serialized ArrayList under the "data" extra. KeyTask
		// reads this list on every search and nothing here changes it.
		data1 = (ArrayList<ImChatGroup>) getIntent().getSerializableExtra("data");
		from = getIntent().getStringExtra("from");
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imDbManager = new ImDbManager(QSearchResultActivity.this);
		initView();
		addListener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here: the same broadcast as the header's left area goes out, the
			// screen closes, and returning true stops the default handling.
			sendBroadcast(new Intent("com.solvivo.agent.activity.qchatlistactivity"));
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private void addListener() {
		et_keyword.addTextChangedListener(new TextWatcher() {

			// 文本输入前
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// 文本变化时
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 显示 控制
				if (!TelviVelStringUtils.isNullOrEmpty(s.toString())) {
					// Non-empty text switches the button to search mode and starts a fresh filter
					// on each keystroke, so typing "ab" runs one task for "a" and one for "ab".
					btn_cancel.setText("搜索");
					iv_delete.setVisibility(View.VISIBLE);
					fl_result.setVisibility(View.VISIBLE);
					ll_result.setVisibility(View.VISIBLE);
					KeyTask keyword = new KeyTask();
					keyword.execute(s.toString());
				} else {
					// Empty text returns the button to cancel mode and hides the result panels. A
					// task still running then finds the box empty in onPostExecute and leaves the
					// panels hidden.
					btn_cancel.setText("取消");
					fl_result.setVisibility(View.GONE);
					ll_result.setVisibility(View.GONE);
					iv_delete.setVisibility(View.GONE);
				}
			}

			// 文本输入后
			public void afterTextChanged(Editable s) {
			}
		});

		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the text also fires onTextChanged with empty text, which hides the list
				// panel and the delete icon as well.
				et_keyword.getText().clear();
				btn_cancel.setText("取消");
				fl_result.setVisibility(View.GONE);
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The label set by onTextChanged decides the action: 取消 hides the keyboard if it
				// is active and closes; any other label searches for the current text.
				if ("取消".equals(btn_cancel.getText().toString())) {
					if (manager.isActive()) {
						manager.hideSoftInputFromWindow(btn_cancel.getWindowToken(), 0);
					}
					finish();
				} else {
					String keyword = et_keyword.getText().toString();
					if (TelviVelStringUtils.isNullOrEmpty(keyword)) {
						TelviVelUtils.showToast(QSearchResultActivity.this, "搜索条件不能为空");
					} else {
						KeyTask key = new KeyTask();
						key.execute(keyword);
					}
				}
			}
		});
		lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reuses the intent this screen was started with, so its extras, including the
				// group list under "data", go on to ChatActivity along with the chosen group's
				// server id. The position indexes the adapter built from the last non-empty
				// result.
				Intent intent = getIntent();
				intent.setClass(mContext, ChatActivity.class);
				intent.putExtra("group_id", ((ImChatGroup) adapter.getItem(position)).serverid);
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
		ll_header_middle = (LinearLayout) findViewById(R.id.ll_header_middle);
		ll_header_middle.setVisibility(View.VISIBLE);
		tv_no_result = (TextView) findViewById(R.id.tv_no_result);
		fl_result = (FrameLayout) findViewById(R.id.fl_result);
		tv_result = (TextView) findViewById(R.id.tv_result);
		// The results title starts hidden, and nothing in this class shows it again.
		tv_result.setVisibility(View.GONE);
	}

	/**
	 * Filters data1 by a case-sensitive substring match on each group's name, keeping the list
	 * order; only keyword[0] is used.
	 */
	class KeyTask extends AsyncTask<String, Void, ArrayList<ImChatGroup>> {
		@Override
		protected ArrayList<ImChatGroup> doInBackground(String... keyword) {
			ArrayList<ImChatGroup> usersLike = new ArrayList<ImChatGroup>();
			for (int i = 0; i < data1.size(); i++) {
				if(data1.get(i).name.contains(keyword[0])) 
					usersLike.add(data1.get(i));
			}
			return usersLike;
		}

		@Override
		protected void onPostExecute(ArrayList<ImChatGroup> users) {
			// Drops a result that arrives after the box was emptied, so a late task cannot show
			// panels for text that is gone.
			if (TelviVelStringUtils.isNullOrEmpty(et_keyword.getText().toString())) {
				return;
			}
			// No match shows only the no-result hint. Otherwise a new adapter over the matches
			// replaces the list's contents, and later item clicks index into it.
			if (users.size() == 0) {
				fl_result.setVisibility(View.VISIBLE);
				ll_result.setVisibility(View.GONE);
				ll_contact.setVisibility(View.GONE);
				tv_no_result.setVisibility(View.VISIBLE);
			} else {
				fl_result.setVisibility(View.VISIBLE);
				tv_no_result.setVisibility(View.GONE);
				ll_result.setVisibility(View.VISIBLE);
				adapter = new QChatListAdapter(QSearchResultActivity.this, users);
				lv_result.setAdapter(adapter);
			}
		}
	}

}
