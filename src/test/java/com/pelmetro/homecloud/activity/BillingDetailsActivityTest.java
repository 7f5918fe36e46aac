package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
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

/** HC's fang-coin statement (opened from the wallet): the records of fangcoin/getfangcoininout, income with "+", spending and freezing with "-". */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class BillingDetailsActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void listsTheRecordsOfTheServer() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.SfutCookie = "sfut-hc-30001";
        user.sfyt = "sfyt-hc-30001";
        SolviVoApplication.getSelf().setUserInfo(user);

        BillingDetailsActivity activity = Robolectric.buildActivity(BillingDetailsActivity.class,
                new Intent(SolviVoApplication.getSelf(), BillingDetailsActivity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_date);
        for (int i = 0; i < 200 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        StringBuilder rows = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == null) continue; // header and footer rows
            View row = adapter.getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.tv_item_operation_context)).getText())
                    .append(((TextView) row.findViewById(R.id.tv_item_operation_pirce)).getText()).append(';');
        }
        assertEquals("收入+1000.00;支出-120.00;冻结-80.00;", rows.toString());
        assertTrue(activity.findViewById(R.id.tv_operation_empty).getVisibility() != View.VISIBLE);
    }
}
