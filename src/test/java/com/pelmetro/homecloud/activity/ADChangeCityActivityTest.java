package com.pelmetro.homecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.view.HorizontalListView;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * HC's ad plan city switch: ADOrderDetailsActivity shows the first plan city's ad places
 * (getApi_Plan_City.do, getApi_Plan_AdPlace.do); 切换城市 opens ADChangeCityActivity with the city and
 * the plan's cities, and the city picked there comes back and its places are shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ADChangeCityActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** The first ad place that the place list draws. */
    private static String place(HorizontalListView places) {
        if (places.mContainer.getChildCount() == 0) {
            return "";
        }
        return ((TextView) places.mContainer.getChildAt(0).findViewById(R.id.tv_ad_hlist_2)).getText().toString();
    }

    @Test
    public void thePickedCitysPlacesAreShown() throws Exception {
        // hc_order logs in and taps 合同管理 and the row of his customer 40201's ad order
        OrderManagementActivity orders = HcLogin.orders("hc_order", "hc_order123");
        HSession.tap(HcLogin.order(orders, "AD20261201003"));
        ADOrderDetailsActivity order = HcLogin.open(ADOrderDetailsActivity.class, HcLogin.next(orders));
        final HorizontalListView places = (HorizontalListView) order.findViewById(R.id.hlistview);
        final TextView city = (TextView) order.findViewById(R.id.tv_ad_change_city);
        HcLogin.waitFor(() -> "北京首页焦点图".equals(place(places)));
        assertEquals("北京", city.getText().toString());
        assertEquals("北京首页焦点图", place(places));

        HSession.tap(order.findViewById(R.id.ll_ad_change_city));
        ShadowActivity.IntentForResult open = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(ADChangeCityActivity.class.getName(), open.intent.getComponent().getClassName());
        ADChangeCityActivity change = Robolectric.buildActivity(ADChangeCityActivity.class, open.intent).setup().get();
        ListView cities = (ListView) change.findViewById(R.id.list_change_city);
        assertEquals(2, cities.getAdapter().getCount());
        cities.getAdapter().getView(1, null, cities).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

        shadowOf(order).receiveResult(open.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        HcLogin.waitFor(() -> "上海首页焦点图".equals(place(places)));
        assertEquals("上海", city.getText().toString());
        assertEquals("上海首页焦点图", place(places));
    }
}
