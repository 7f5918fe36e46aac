package com.calderel.telvivel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.manager.ChatDbManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;

/**
 * 聊天设置 of a one-to-one chat (extras "agentName"/"formwhere": the contact): the contact's
 * details (the host app's user screen) and clearing the chat's messages.
 */
public class ChatSettingActivity extends BaseActivity {

	private String agentName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		agentName = getIntent().getStringExtra("agentName");
		if (TelviVelStringUtils.isNullOrEmpty(agentName)) {
			agentName = getIntent().getStringExtra("formwhere");
		}
		ListView lv = new ListView(this);
		setContentView(lv);
		setTitle("聊天设置");
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] { "查看资料", "清空聊天记录" }));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					Class<?> detail = ChatManager.getInstance().getChatConfigs().getChatUserDetailActivity();
					if (detail != null) {
						Intent intent = new Intent(ChatSettingActivity.this, detail);
						intent.putExtra("agentName", agentName);
						startActivity(intent);
					}
				} else {
					new ChatDbManager(ChatSettingActivity.this).deleteUserChat(ChatInit.getImusername() + "_" + agentName + "chat_");
					TelviVelUtils.showToast(ChatSettingActivity.this, "聊天记录已清空");
				}
			}
		});
	}
}
