package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.BaseWebActivity;
import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** HC's "my posts": the signed-in customer's posts come from the server; a published one opens in the web page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class DynamicStateListActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private static ListView loadedList(DynamicStateListActivity activity) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.lv_dtlb);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    @Test
    public void ownPostsAreListedAndAPublishedOneOpens() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.customerId = "c30001";
        SolviVoApplication.getSelf().setUserInfo(user);
        DynamicStateListActivity activity = Robolectric.buildActivity(DynamicStateListActivity.class).setup().get();

        ListView list = loadedList(activity);
        assertNotNull("posts never arrived", list.getAdapter());
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 1, 1);   // under review: no page
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        list.performItemClick(null, 0, 0);   // published
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/cms/news/1.html", next.getStringExtra("url"));
    }
}
