/*
 * Shows the wallet entry screen titled "钱包", with the rl_wallet row as its only wired control;
 * tapping that row opens MineFangWalletActivity.
 */
package com.pelmetro.homecloud.activity.hc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.MineFangWalletActivity;

public class MineFangWalletMiddleActivity extends BaseActivity {
    private RelativeLayout rl_wallet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_wallet_middle);
        rl_wallet = (RelativeLayout) findViewById(R.id.rl_wallet);
        rl_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen stays on the back stack, so pressing back from the wallet returns
                // here.
                Intent intent = new Intent(MineFangWalletMiddleActivity.this, MineFangWalletActivity.class);
                startActivity(intent);
            }
        });
        setTitle("钱包");
    }
}
