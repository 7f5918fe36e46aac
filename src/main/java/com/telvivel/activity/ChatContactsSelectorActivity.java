/*
 * Hosts the contact-selector fragment in the container. It passes along the username from the
 * launching intent and a null org info, so the first fragment loads the top level of the
 * structure. The header's left button pops one pushed fragment level, or finishes the activity
 * when nothing is left to pop.
 */
package com.telvivel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvivo.home.R;

public class ChatContactsSelectorActivity extends FragmentActivity implements View.OnClickListener {
	private LinearLayout ll_header_left;
    private RelativeLayout rl_header_right;
    private String username;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_chat_contacts_selector);
        // This must run before the bundle is built, because the bundle copies the username field
        // that this call sets.
        fetchIntents();

        Bundle bundle = new Bundle();
        bundle.putSerializable("orginfo", null);
        bundle.putString("username", username);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        ChatContactsSelectorFragment fragment = ChatContactsSelectorFragment.createInstance(bundle);
        // A restored activity keeps the fragment its state brought back.
        if (savedInstanceState == null)
            transaction.add(R.id.container, fragment);
        transaction.commit();
        // initViews has to come before registerListeners, which sets a listener on the
        // ll_header_left it assigns.
        initViews();
        registerListeners();
    }

	private void fetchIntents() {
		Intent i = getIntent();
		username=i.getStringExtra("username");
	}

	private void registerListeners() {
		ll_header_left.setOnClickListener(this);
	}

	private void initViews() {
		ll_header_left=(LinearLayout) findViewById(R.id.ll_header_left);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_header_left:
            FragmentManager fm = getSupportFragmentManager();
            // popBackStackImmediate returns false when no level was pushed, meaning the top-level
            // list is showing, so the button then closes the selector without setting a result.
            if ( !fm.popBackStackImmediate() ) {
                finish();
        }
			break;

		default:
			break;
		}
	}
}
