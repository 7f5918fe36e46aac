package com.calderel.telvivel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.utils.TelviVelStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation that match a local search (extras "list", "name", "keyword",
 * "groupid"); one opens the chat at it.
 */
public class ChatSearchMultiShowActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView lv = new ListView(this);
		setContentView(lv);
		final String name = getIntent().getStringExtra("name");
		final String groupid = getIntent().getStringExtra("groupid");
		setTitle(name == null ? "" : name);
		@SuppressWarnings("unchecked")
		ArrayList<TelviVel> found = (ArrayList<TelviVel>) getIntent().getSerializableExtra("list");
		final List<TelviVel> list = found == null ? new ArrayList<TelviVel>() : found;
		List<String> rows = new ArrayList<String>();
		for (TelviVel chat : list) {
			rows.add(chat.message + "\n" + (chat.messagetime == null ? "" : chat.messagetime));
		}
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ChatSearchMultiShowActivity.this, ChatActivity.class);
				intent.putExtra("chat", list.get(position));
				intent.putExtra("fromwhere", "searchLocal");
				if (!TelviVelStringUtils.isNullOrEmpty(groupid)) {
					intent.putExtra("group_id", groupid);
					intent.putExtra("group_name", name);
				}
				startActivity(intent);
			}
		});
	}
}
