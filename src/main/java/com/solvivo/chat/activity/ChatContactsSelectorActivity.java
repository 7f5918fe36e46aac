package com.solvivo.chat.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvivo.home.R;

/**
 * Thin host that passes the "username" extra to a ChatContactsSelectorFragment and wires the back
 * header.
 */
public class ChatContactsSelectorActivity extends FragmentActivity implements View.OnClickListener {
	private LinearLayout ll_header_left;
	private RelativeLayout rl_header_right;
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_chat_contacts_selector);
		fetchIntents();
		Bundle args = new Bundle();
		// orginfo is always passed as null from this screen.
		args.putSerializable("orginfo", null);
		args.putString("username", username);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ChatContactsSelectorFragment fragment = ChatContactsSelectorFragment.createInstance(args);
		// A restored activity keeps the fragment its state brought back.
		if (savedInstanceState == null)
			ft.add(R.id.container, fragment);
		ft.commit();
		initViews();
		registerListeners();
	}

	private void fetchIntents() {
		username = getIntent().getStringExtra("username");
	}

	private void registerListeners() {
		ll_header_left.setOnClickListener(this);
	}

	private void initViews() {
		ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_header_left:
			FragmentManager fm = getSupportFragmentManager();
			// Back first pops the fragment back stack, and closes the activity only when there is
			// nothing left to pop.
			if (!fm.popBackStackImmediate()) {
				finish();
			}
			break;
		default:
			break;
		}
	}
}
