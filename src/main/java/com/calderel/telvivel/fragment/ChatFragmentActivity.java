/*
 * Hosts the chat home screen. On creation it opens an ImDbManager for this activity, kept in a
 * public field, and puts a new MessageAndListFragment into the menu container.
 */
package com.calderel.telvivel.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.manager.ImDbManager;

public class ChatFragmentActivity extends FragmentActivity {
	public ImDbManager imDbManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_fragment);
		imDbManager = new ImDbManager(ChatFragmentActivity.this);

		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction ft=fm.beginTransaction();
		ft.replace(R.id.menu, new MessageAndListFragment());
		ft.commit();

	}

}
