package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * HC's 天下云 statistics (HomeActivity's 4006 cell), after hc_multi's login and 切换 to 测试装饰公司 (project
 * 1010081): the project's classes come from xft/statisticsnew/Classif;
 * a row opens the statistics screen of its FuncType (6 calls, 9 IM chats, others the TXY statistics).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class TianXiaYunActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void classesAreListedAndRowsOpenTheirStatistics() throws Exception {
        HcLogin.switchAccount(HcLogin.home("hc_multi", "hc_multi123"), 3);
        // as HomeActivity.onItemClick builds it for the 4006 cell
        Intent intent = new Intent().putExtra("actionCode", "4006");
        // opened by Intent: only HomeActivity and ProjectHomeActivity open it, and nothing reachable from the login opens those
        ActivityController<TianXiaYunActivity> controller = Robolectric.buildActivity(TianXiaYunActivity.class, intent).setup();
        TianXiaYunActivity activity = controller.get();

        ListView rows = (ListView) activity.findViewById(R.id.lv_bottom);
        HcLogin.waitFor(() -> rows.getAdapter() != null);
        assertEquals("2026-12-01一2026-12-14", ((TextView) activity.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(3, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("通话", ((TextView) first.findViewById(R.id.tv_left_text_item)).getText().toString());
        assertEquals("12", ((TextView) first.findViewById(R.id.tv_left_number_item)).getText().toString());

        rows.performItemClick(first, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallStatisticsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra("type", 0));
        assertEquals(3, next.getIntExtra("from", 0));
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IMChatStatisticsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9, next.getIntExtra("type", 0));
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TxyStatisticsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("type", 0));
        assertEquals("线索", next.getStringExtra("title"));
        controller.pause().stop().destroy();
    }
}
