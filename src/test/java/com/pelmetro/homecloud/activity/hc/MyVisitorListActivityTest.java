package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * HC's 我的访客 (from OtherManagementActivity): visitor/Visitor/GetVisitorList is loaded for the
 * user's customerId and the first tab (已回复) lists the visitors answered (CanContacted 1, IsAnswer 2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class MyVisitorListActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theRepliedVisitorsAreListed() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.customerId = "40091";
        user.BCity = "北京";
        SolviVoApplication.getSelf().setUserInfo(user);
        MyVisitorListActivity activity = Robolectric.buildActivity(MyVisitorListActivity.class, new Intent()).setup().get();
        ListView list = null;
        for (int i = 0; i < 200 && (list == null || list.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list = (ListView) activity.findViewById(R.id.lv_visitor_item);
        }
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("访客9301", ((TextView) row.findViewById(R.id.tv_visitor_name)).getText().toString());
        assertEquals("来源：访客测试楼盘", ((TextView) row.findViewById(R.id.tv_visitor_desc)).getText().toString());
    }
}
