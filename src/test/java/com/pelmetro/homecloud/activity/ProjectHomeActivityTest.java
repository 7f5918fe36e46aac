package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.xsjl.eb.EB_CustomerManagerActivity;
import com.pelmetro.homecloud.activity.zygw.ZYGW_CustomerManagerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * HC's project home for the 易宝 group (HomeActivity's cell with ActionGroupCode 2011), after hc_multi's login
 * and 切换 to 测试装饰公司 (project 1010081, identity 7): the menu of the identity in that group
 * (Menu/GetMenu) and the channel statistics (DeveloperApi/ChannelStatistics/Index) are shown; the customer
 * cell opens the 易宝 customer manager, the consultant-customer cell the ZYGW customer manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ProjectHomeActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void ebStatisticsAreShownAndCellsOpenTheCustomerManagers() throws Exception {
        HcLogin.switchAccount(HcLogin.home("hc_multi", "hc_multi123"), 3);
        // as HomeActivity.onItemClick builds it for a group cell
        Intent intent = new Intent().putExtra("title", "易宝").putExtra("ActionGroupCode", "2011");
        // opened by Intent: only HomeActivity opens it, and nothing opens HomeActivity
        ActivityController<ProjectHomeActivity> controller = Robolectric.buildActivity(ProjectHomeActivity.class, intent).setup();
        ProjectHomeActivity activity = controller.get();

        TextView cloudName = (TextView) activity.findViewById(R.id.tv_cloud_name);
        HcLogin.waitFor(() -> "易宝云".equals(cloudName.getText().toString()));
        assertEquals("2026-01-01-2026-12-31(剩余17天)", ((TextView) activity.findViewById(R.id.tv_cloud_date)).getText().toString());
        assertEquals("20", ((TextView) activity.findViewById(R.id.tv_num_bottom_1)).getText().toString());
        assertEquals("8", ((TextView) activity.findViewById(R.id.tv_num_bottom_2)).getText().toString());
        assertEquals("5", ((TextView) activity.findViewById(R.id.tv_num_bottom_3)).getText().toString());

        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.eb_bottom_pager);
        GridView grid = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof GridView) {
                grid = (GridView) pager.getChildAt(i);
            }
        }
        assertNotNull("no function grid", grid);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EB_CustomerManagerActivity.class.getName(), next.getComponent().getClassName());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZYGW_CustomerManagerActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}
