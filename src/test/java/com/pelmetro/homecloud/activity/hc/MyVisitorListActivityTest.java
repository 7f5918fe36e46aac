package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.home.HSession;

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
        // hc_jcb's customer (40091) holds the visitors
        HomeMainActivity home = HcLogin.home("hc_jcb", "hc_jcb123");
        OtherManagementActivity centre = HcLogin.open(OtherManagementActivity.class, HcLogin.icon(home, "装修帮"));
        HSession.tap(centre.findViewById(R.id.other_management_visitor_tv));
        MyVisitorListActivity activity = HcLogin.open(MyVisitorListActivity.class, HcLogin.next(centre));
        HcLogin.waitFor(() -> activity.findViewById(R.id.lv_visitor_item) != null
                && ((ListView) activity.findViewById(R.id.lv_visitor_item)).getChildCount() > 0);
        ListView list = (ListView) activity.findViewById(R.id.lv_visitor_item);
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("访客9301", ((TextView) row.findViewById(R.id.tv_visitor_name)).getText().toString());
        assertEquals("来源：访客测试楼盘", ((TextView) row.findViewById(R.id.tv_visitor_desc)).getText().toString());
    }
}
