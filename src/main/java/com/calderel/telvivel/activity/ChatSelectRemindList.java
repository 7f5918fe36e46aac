package com.calderel.telvivel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calderel.telvivel.entity.ImChatGroupMember;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择提醒的人 (@): the members of the group (extra "serverid") but the user; the chosen one goes
 * back as "remindresult" (IM name) and "remindresult_nickname".
 */
public class ChatSelectRemindList extends BaseActivity {

	private List<ImChatGroupMember> members = new ArrayList<ImChatGroupMember>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView lv = new ListView(this);
		setContentView(lv);
		setTitle("选择提醒的人");
		String serverid = getIntent().getStringExtra("serverid");
		List<ImChatGroupMember> list = new ImDbManager(this).getListChatGroupMember_removeMyself(serverid);
		if (list != null) {
			members = list;
		}
		List<String> names = new ArrayList<String>();
		for (ImChatGroupMember m : members) {
			names.add(nickname(m));
		}
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImChatGroupMember m = members.get(position);
				Intent data = new Intent();
				data.putExtra("remindresult", m.name);
				data.putExtra("remindresult_nickname", nickname(m));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private static String nickname(ImChatGroupMember m) {
		if (!TelviVelStringUtils.isNullOrEmpty(m.chat_group_name_card)) {
			return m.chat_group_name_card;
		}
		return TelviVelStringUtils.isNullOrEmpty(m.nickname) ? m.name : m.nickname;
	}
}
