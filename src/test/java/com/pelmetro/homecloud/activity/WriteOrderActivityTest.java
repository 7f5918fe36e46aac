package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.hc.AdOrderEditActivity;
import com.pelmetro.homecloud.activity.hc.ADHomeActivity;
import com.pelmetro.homecloud.activity.hc.HomeMainActivity;
import com.pelmetro.homecloud.entity.ActionInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.StandInServer;

/**
 * HC's ad order form (the ad home's service 广告下单, 10520107, from the home page's 广告投放): platform, page and ad slot
 * are chosen from the server's lists (getConfig.do 9, getChannel.do, getByChannelGroupID.do), the
 * located city is checked against the slot's bid cities (getCities.do), and a picked day with them
 * is handed on to AdOrderEditActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // words measure their text: 0 px in the legacy graphics
public class WriteOrderActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** Taps the row labelled label in the choice dialog that the row click opens. */
    private static void choose(WriteOrderActivity activity, int row, String label) throws Exception {
        ShadowDialog.reset();
        HSession.tap(activity.findViewById(row));
        HcLogin.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(items.getAdapter().getItem(i))) {
                items.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cell of a day in the calendar's first month. */
    private static View day(ListView calendar, int day) {
        GridView days = (GridView) calendar.getAdapter().getView(0, null, calendar).findViewById(R.id.gridview_calender);
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            View cell = days.getAdapter().getView(i, null, days);
            if (String.valueOf(day).equals(((TextView) cell.findViewById(R.id.tv_calender_num)).getText().toString())) {
                return cell.findViewById(R.id.rl_calender_square);
            }
        }
        return null;
    }

    /** The laid-out cell of a day in the calendar's first month (the list's first row, its grid's cells). */
    private static View laidOutDay(ListView calendar, int day) {
        GridView days = (GridView) calendar.getChildAt(0).findViewById(R.id.gridview_calender);
        for (int i = 0; i < days.getChildCount(); i++) {
            View cell = days.getChildAt(i);
            if (String.valueOf(day).equals(((TextView) cell.findViewById(R.id.tv_calender_num)).getText().toString())) {
                return cell.findViewById(R.id.rl_calender_square);
            }
        }
        throw new AssertionError("day " + day + " is not laid out");
    }

    private static String text(WriteOrderActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * hc_cloud's company runs an ad order: its home's 广告投放 opens the ad home, whose service 广告下单 the
     * form; there APP's 家居首页's 首页焦点图 is chosen, once the located city's bookings for it have come.
     */
    public static WriteOrderActivity form() throws Exception {
        HomeMainActivity home = HcLogin.home("hc_cloud", "hc_cloud123");
        ADHomeActivity ads = HcLogin.open(ADHomeActivity.class, HcLogin.icon(home, "广告投放"));
        ViewGroup pager = (ViewGroup) ads.findViewById(R.id.eb_bottom_pager);
        HcLogin.waitFor(() -> ((GridView) pager.getChildAt(0)).getAdapter().getCount() == 3);
        GridView services = (GridView) pager.getChildAt(0);
        for (int i = 0; i < services.getAdapter().getCount(); i++) {
            if ("广告下单".equals(((ActionInfo) services.getAdapter().getItem(i)).actionName)) {
                services.performItemClick(services.getAdapter().getView(i, null, services), i, i);
            }
        }
        WriteOrderActivity activity = HcLogin.open(WriteOrderActivity.class, HcLogin.next(ads));
        ListView calendar = (ListView) activity.findViewById(R.id.listview_calender);
        HcLogin.waitFor(() -> calendar.getAdapter().getCount() > 0);
        choose(activity, R.id.rl_platform, "APP");
        choose(activity, R.id.rl_page, "家居首页");
        choose(activity, R.id.rl_ads, "首页焦点图");
        // the slot runs 10 days (getConfig.do 7); once the located city is found among its bid
        // cities, its bookings (getPlans.do) come and the days from the end on are shut
        Calendar now = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, 10);
        HcLogin.waitFor(() -> end.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                ? !day(calendar, end.get(Calendar.DAY_OF_MONTH)).isEnabled()
                : calendar.getAdapter().getCount() == 2);
        return activity;
    }

    @Test
    public void theChosenSlotCityAndDayAreHandedOn() throws Exception {
        WriteOrderActivity activity = form();
        ListView calendar = (ListView) activity.findViewById(R.id.listview_calender);
        assertEquals("北京", text(activity, R.id.tv_city));
        assertEquals("首页焦点图", text(activity, R.id.tv_position));
        // each label stands apart from its choice
        for (int[] row : new int[][] { { R.id.tv_platform_label, R.id.tv_platform }, { R.id.tv_page_label, R.id.tv_page }, { R.id.tv_position_label, R.id.tv_position } }) {
            assertTrue(activity.findViewById(row[1]).getLeft() > activity.findViewById(row[0]).getRight());
        }

        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_MONTH);
        HSession.tap(laidOutDay(calendar, today));

        HSession.tap(activity.findViewById(R.id.tv_sure));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdOrderEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("APP", next.getStringExtra("platfrom"));
        assertEquals("301", next.getStringExtra("pageid"));
        assertEquals("家居首页", next.getStringExtra("adspage"));
        assertEquals("55", next.getStringExtra("adGroupID"));
        assertEquals("首页焦点图", next.getStringExtra("adsPostion"));
        assertEquals("北京", next.getStringExtra("cityName"));
        assertEquals("1", next.getStringExtra("city"));
        assertEquals("[" + new SimpleDateFormat("yyyy/MM/").format(now.getTime()) + today + "]",
                next.getStringExtra("time"));
    }
}
