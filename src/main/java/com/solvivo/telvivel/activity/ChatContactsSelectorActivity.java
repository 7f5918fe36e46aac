/*
 * Hosts a stack of organization-selector fragments in R.id.container and closes itself once the
 * user backs out past the first level. onCreate reads the username from the intent and passes it
 * to the root fragment. It gives that fragment a null "orginfo", so the root fragment loads the
 * top level of the structure. The left header button pops one fragment level at a time, and
 * finishes the activity when no level is left to pop.
 */
package com.solvivo.telvivel.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvivo.home.R;

public class ChatContactsSelectorActivity extends FragmentActivity implements View.OnClickListener {

	private LinearLayout ll_header_left;
	private RelativeLayout rl_header_right;
	private String username;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.telvivel_activity_chat_contacts_selector);
		// This must run before the arguments are built, because the username is copied into them
		// on the next lines.
		fetchIntents();
		Bundle args = new Bundle();
		// A null "orginfo" is how the fragment knows to request the top level instead of a
		// specific org id.
		args.putSerializable("orginfo", null);
		args.putString("username", username);
		FragmentManager fm = null;
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ChatContactsSelectorFragment f = ChatContactsSelectorFragment.createInstance(args);
        // A restored activity keeps the fragment its state brought back.
        if (savedInstanceState == null)
            ft.add(R.id.container, f);
        ft.commit();
		initViews();
		registerListeners();
	}

	private void fetchIntents() {
		this.username = getIntent().getStringExtra("username");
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
            // popBackStackImmediate returns false when only the root fragment is left, so the back
            // tap then closes the activity.
            if (!fm.popBackStackImmediate()) {
                finish();
            }
            break;
        default:
            break;
		}
		
	}
}
