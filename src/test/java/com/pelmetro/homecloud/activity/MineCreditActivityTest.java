package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * HC's 授信管理: the available credit of the user's business (credits/detail, with the user's sfut/sfyt)
 * is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class MineCreditActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theUsersAvailableCreditIsShown() throws Exception {
        HcLogin.login();
        // nothing in the tree opens it: the host opens it after the login
        MineCreditActivity activity = Robolectric.buildActivity(MineCreditActivity.class, new Intent()).setup().get();
        TextView credit = (TextView) activity.findViewById(R.id.tv_mine_credit_num);
        HcLogin.waitFor(() -> "8000.00元".equals(credit.getText().toString()));
        assertEquals("8000.00元", credit.getText().toString());
    }
}
