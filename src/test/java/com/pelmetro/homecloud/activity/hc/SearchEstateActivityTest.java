package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/** HC's estate search (ClientDetailActivity's 小区名称, request 1000): typed words search NewSearch2all in the user's city; a row goes back as estateName and newcode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class SearchEstateActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void aFoundEstateGoesBackToTheCustomer() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.BCity = "北京";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        // ClientDetailActivity starts it with no extras
        SearchEstateActivity activity = Robolectric.buildActivity(SearchEstateActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_community)).setText("望京");
        ListView list = (ListView) activity.findViewById(R.id.lv_match);
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadow.getResultCode());
        Intent back = shadow.getResultIntent();
        assertEquals("望京花园", back.getStringExtra("estateName"));
        assertEquals("3302", back.getStringExtra("newcode"));
    }
}
