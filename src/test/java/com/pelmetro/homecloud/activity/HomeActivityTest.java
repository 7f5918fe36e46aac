package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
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
 * HC's older project home (HomeActivity, the workbench, which nothing starts): the menu of the user's
 * identity (Menu/GetMenu) fills the function grid and the project statistics
 * (DeveloperApi/ProjectStatistics/GetData) the clue total and charts; a grid cell opens the screen its
 * code names, the header's 项目 the project picker; 天下云 (2003) opens its link even when the 天下云 state
 * (app/KFSWorkbench/InquiryOrderStatus) could not be had; an identity with no menu still sees the statistics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class HomeActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void menuAndStatisticsAreShownAndCellsOpenTheirScreens() throws Exception {
        // a consultant (identity 7) logs in; nothing in the tree opens the workbench: the host opens it
        HcLogin.login();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        HomeActivity activity = controller.get();

        LinearLayout total = (LinearLayout) activity.findViewById(R.id.ll_home_text);
        HcLogin.waitFor(() -> ((TextView) total.getChildAt(5)).length() > 0);
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < total.getChildCount(); i++) {
            digits.append(((TextView) total.getChildAt(i)).getText());
        }
        assertEquals("001234", digits.toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lsv_bottom).getVisibility());

        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.eb_bottom_pager);
        GridView grid = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof GridView) {
                grid = (GridView) pager.getChildAt(i);
            }
        }
        assertNotNull("no function grid", grid);
        assertEquals(3, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("项目终端", ((TextView) cell.findViewById(R.id.tv_function_name)).getText().toString());

        grid.performItemClick(cell, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProjectUltimateActivity.class.getName(), next.getComponent().getClassName());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConsultantActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("置业顾问", next.getStringExtra("title"));

        activity.onClick(activity.findViewById(R.id.ll_header_right));
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelProjOfCompanyActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void statisticsAreShownWhenTheMenuIsEmpty() throws Exception {
        // hc_jcb (家创, identity 8) has no menu in group 0000; its project is 天下云 in cooperation (code 0)
        HcLogin.login("hc_jcb", "hc_jcb123");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        LinearLayout total = (LinearLayout) activity.findViewById(R.id.ll_home_text);
        HcLogin.waitFor(() -> ((TextView) total.getChildAt(5)).length() > 0);
        assertEquals("4", ((TextView) total.getChildAt(5)).getText().toString());
        assertTrue(activity.findViewById(R.id.tv_txy_inspect).isShown());
    }

    @Test
    public void theCloudCellOpensItsLinkWhenItsStateFailed() throws Exception {
        // hc_txy's menu holds 天下云 (2003) with its link; its 天下云 state request answers no JSON
        HcLogin.login("hc_txy", "hc_txy123");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.eb_bottom_pager);
        GridView[] grids = {null};
        HcLogin.waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i) instanceof GridView) {
                    grids[0] = (GridView) pager.getChildAt(i);
                }
            }
            return grids[0] != null;
        });
        GridView grid = grids[0];
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("天下云", ((TextView) cell.findViewById(R.id.tv_function_name)).getText().toString());

        grid.performItemClick(cell, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("url");
        assertTrue(url, url.startsWith("https://txy.example/cloud?newcode=") && url.endsWith("&code="));
    }
}
