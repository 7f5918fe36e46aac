package com.solvivo.home.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solvivo.home.manager.ChatDbManager;
import com.solvivo.home.service.ChatService;
import com.solvivo.telvivel.entity.ChatMsgBox;

import java.util.ArrayList;

/**
 * H's message box: the latest message of each conversation (ChatDbManager.getMsgList()).
 * ChatService calls refresh() on it when a message comes in while it is open.
 */
public class NewMessageBoxActivity extends Activity {

	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		setContentView(listView);
		ChatService.CurrentNewMessageBoxActivity = this;
		refresh();
	}

	/** Reloads the message box from the chat database. */
	public void refresh() {
		ArrayList<ChatMsgBox> boxes = new ChatDbManager(this).getMsgList();
		adapter.clear();
		for (ChatMsgBox box : boxes) {
			adapter.add(box.name + ": " + box.msg);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		if (ChatService.CurrentNewMessageBoxActivity == this) {
			ChatService.CurrentNewMessageBoxActivity = null;
		}
		super.onDestroy();
	}
}
