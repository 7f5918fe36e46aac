package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.HomeMainActivity;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import standin.StandInServer;

/**
 * HC's 线索趋势 (a tap on the home chart opens it): the daily counts of the user's city
 * (interface/home/queryHomeTrackCount) are drawn point by point, labelled MM.dd.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class HomeChartActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** Points drawn from the server's data (the view starts with hellocharts' dummy data, which has no X axis). */
    private static int points(LineChartView chart) {
        LineChartData data = chart.getLineChartData();
        return data.getAxisXBottom() == null ? 0 : data.getLines().get(0).getValues().size();
    }

    /** MM.dd of today plus that many days (the stand-in's trend records are dated relative to today). */
    private static String day(int days) {
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("MM.dd"));
    }

    @Test
    public void theCitysTrendIsDrawn() throws Exception {
        // hc_test's city is 北京
        HomeMainActivity home = HcLogin.home("hc_test", "hc_pass123");
        LineChartView week = (LineChartView) home.findViewById(R.id.lcv_home);
        HcLogin.waitFor(() -> points(week) > 0 && week.hasOnClickListeners()); // the chart's timer sets the tap's listener after its data
        HSession.tap(week);
        HomeChartActivity activity = Robolectric.buildActivity(HomeChartActivity.class, HcLogin.next(home)).setup().get();
        LineChartView chart = (LineChartView) activity.findViewById(R.id.lcv_home);
        HcLogin.waitFor(() -> points(chart) == 3);
        assertEquals(3, points(chart));
        List<AxisValue> days = chart.getLineChartData().getAxisXBottom().getValues();
        assertEquals(day(-4), new String(days.get(0).getLabelAsChars()));
        assertEquals(day(-2), new String(days.get(2).getLabelAsChars()));
        // 北京's middle day's count, 12, on the chart's scale: the peak (12) is under 45, so the axis runs to 45,
        // its first band (0 to 5) 10 high and each count above 5 one more: 10 + 7
        List<PointValue> counts = chart.getLineChartData().getLines().get(0).getValues();
        assertEquals(17f, counts.get(1).getY(), 0f);
    }

    /** The timer's ticks draw on the UI thread: while that thread is busy elsewhere, the chart waits for it. */
    @Test
    public void theTrendIsDrawnOnTheUiThread() throws Exception {
        HomeMainActivity home = HcLogin.home("hc_test", "hc_pass123");
        LineChartView week = (LineChartView) home.findViewById(R.id.lcv_home);
        HcLogin.waitFor(() -> points(week) > 0 && week.hasOnClickListeners());
        HSession.tap(week);
        HomeChartActivity activity = Robolectric.buildActivity(HomeChartActivity.class, HcLogin.next(home)).setup().get();
        LineChartView chart = (LineChartView) activity.findViewById(R.id.lcv_home);
        HcLogin.waitFor(() -> points(chart) > 0);
        int drawn = points(chart);
        Thread.sleep(500); // several ticks fall due while the main looper does not run
        assertEquals(drawn, points(chart));
        HcLogin.waitFor(() -> points(chart) == 3);
    }

    /**
     * hc_tj's city (天津) counted clues 20 and 12 days ago too: the home's 7 days draw 3 days, the 30 天 it
     * opens 5, its 7天 3 and its 15天 4.
     */
    @Test
    public void theThirtyDaysOpenedFromTheHomeChartDrawTheDaysOfThirtyDays() throws Exception {
        HomeMainActivity home = HcLogin.home("hc_tj", "hc_tj123");
        LineChartView week = (LineChartView) home.findViewById(R.id.lcv_home);
        HcLogin.waitFor(() -> points(week) == 3 && week.getLineChartData().getAxisXBottom().getValues().size() == 3);
        assertEquals(3, week.getLineChartData().getAxisXBottom().getValues().size());
        HSession.tap(week);
        HomeChartActivity activity = Robolectric.buildActivity(HomeChartActivity.class, HcLogin.next(home)).setup().get();
        LineChartView chart = (LineChartView) activity.findViewById(R.id.lcv_home);
        HcLogin.waitFor(() -> points(chart) == 5);
        List<AxisValue> days = chart.getLineChartData().getAxisXBottom().getValues();
        assertEquals(5, days.size());
        assertEquals(day(-20), new String(days.get(0).getLabelAsChars()));
        assertEquals(day(-2), new String(days.get(4).getLabelAsChars()));
        // 7天 and 15天 (radio_group's listener) redraw the trend over those days: 3 and 4 points
        activity.findViewById(R.id.radiobt2).performClick();
        HcLogin.waitFor(() -> points(chart) == 3);
        assertEquals(3, points(chart));
        activity.findViewById(R.id.radiobt3).performClick();
        HcLogin.waitFor(() -> points(chart) == 4);
        assertEquals(4, points(chart));
    }
}
