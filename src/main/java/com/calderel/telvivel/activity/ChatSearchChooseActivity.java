package com.calderel.telvivel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calderel.telvivel.comment.manage.ChatManager;

/**
 * 添加群/好友: find a friend (the host app's search screen) or a group (群聊列表 with its search
 * and recommended groups).
 */
public class ChatSearchChooseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView lv = new ListView(this);
		setContentView(lv);
		setTitle("添加群/好友");
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] { "添加好友", "加入群聊" }));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					Class<?> search = ChatManager.getInstance().getChatConfigs().getChatAddFriendBySearchActivity();
					if (search != null) {
						startActivity(new Intent(ChatSearchChooseActivity.this, search));
					}
				} else {
					startActivity(new Intent(ChatSearchChooseActivity.this, QChatListActivity.class));
				}
			}
		});
	}
}
