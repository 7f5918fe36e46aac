package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.view.LineChartView;
import standin.StandInServer;

/**
 * HC's 线索趋势 (a tap on the home chart opens it): the city's daily counts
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

    @Test
    public void theCitysTrendIsDrawn() throws Exception {
        Userinfo user = new Userinfo();
        user.PassportID = "30001";
        user.PassportUserName = "hc_test";
        user.BCity = "天津";
        SolviVoApplication.getSelf().setUserInfo(user);
        HomeChartActivity activity = Robolectric.buildActivity(HomeChartActivity.class, new Intent()).setup().get();
        LineChartView chart = (LineChartView) activity.findViewById(R.id.lcv_home);
        for (int i = 0; i < 200 && points(chart) < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, points(chart));
        List<AxisValue> days = chart.getLineChartData().getAxisXBottom().getValues();
        assertEquals("12.11", new String(days.get(0).getLabelAsChars()));
        assertEquals("12.13", new String(days.get(2).getLabelAsChars()));
    }
}
