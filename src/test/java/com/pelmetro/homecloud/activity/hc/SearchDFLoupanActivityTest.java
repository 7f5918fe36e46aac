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

/** HC's estate search (PublishHouseSceneActivity's 选择楼盘): typed words search kfs/esf/extend in the city; a row goes back with its name, code and category. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class SearchDFLoupanActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void aFoundEstateGoesBackToTheCaller() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.identityTypeVosId = "7";
        SolviVoApplication.getSelf().setUserInfo(user);
        // as PublishHouseSceneActivity starts it (request CHOOSE_HOUSE)
        SearchDFLoupanActivity activity = Robolectric.buildActivity(SearchDFLoupanActivity.class,
                new Intent().putExtra("cityname", "北京")).setup().get();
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
        assertEquals("望京新城", back.getStringExtra("projectName"));
        assertEquals("1010502", back.getStringExtra("newcode"));
        assertEquals("10", back.getStringExtra("category"));
    }
}
