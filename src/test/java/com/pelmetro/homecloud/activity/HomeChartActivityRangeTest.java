package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.HomeMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.view.LineChartView;
import standin.StandInServer;

/**
 * HC's 线索趋势 opened by the home chart's tap: 7天 and 15天 (RadioGroup radio_group's listener) redraw
 * the city's trend over those days; hc_tj's 天津 counted clues 20, 12, 4, 3 and 2 days ago.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class HomeChartActivityRangeTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** Points drawn from the server's data (the view starts with hellocharts' dummy data, which has no X axis). */
    private static int points(LineChartView chart) {
        LineChartData data = chart.getLineChartData();
        return data.getAxisXBottom() == null ? 0 : data.getLines().get(0).getValues().size();
    }

    @Test
    public void sevenAndFifteenDaysRedrawTheTrend() throws Exception {
        HomeMainActivity home = HcLogin.home("hc_tj", "hc_tj123");
        LineChartView week = (LineChartView) home.findViewById(R.id.lcv_home);
        HcLogin.waitFor(() -> points(week) == 3);
        week.performClick();
        HomeChartActivity activity = HcLogin.open(HomeChartActivity.class, HcLogin.next(home));
        LineChartView chart = (LineChartView) activity.findViewById(R.id.lcv_home);
        HcLogin.waitFor(() -> points(chart) == 5);
        activity.findViewById(R.id.radiobt2).performClick();
        HcLogin.waitFor(() -> points(chart) == 3);
        assertEquals(3, points(chart));
        activity.findViewById(R.id.radiobt3).performClick();
        HcLogin.waitFor(() -> points(chart) == 4);
        assertEquals(4, points(chart));
    }
}
