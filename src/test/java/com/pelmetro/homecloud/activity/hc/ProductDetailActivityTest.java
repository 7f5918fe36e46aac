package com.pelmetro.homecloud.activity.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.MainTabActivity;
import com.pelmetro.homecloud.activity.MainTabActivityTest;
import com.pelmetro.homecloud.entity.HomeIcon;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.time.LocalDate;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

/**
 * HC's 天下潜客 product page (category txy, from the cloud page's 购买 after a login):
 * getPackageInfo (productId 51) gives the versions, 立即购买 shows the first one's price with its
 * discount and the opening date from the server's (System/GetDateTime), and 购买 creates the order
 * (api/create/single) and opens the payment with its number; 申请试用 is offered only to a customer
 * with no paid order of it (api/display/getOrderInfosCount).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
public class ProductDetailActivityTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Logs hc_cloud (customer 40061, holding the paid cloud) in; on its home, once the home's requests
     * (the icons, the count of its bought clouds) have answered, taps 天下潜客, which opens its cloud
     * page, and there 购买.
     */
    private static ProductDetailActivity open() throws Exception {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class,
                HcLogin.login("hc_cloud", "hc_cloud123")).setup().get();
        ShadowTabHost host = Shadow.extract(tabs.getTabHost());
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class,
                shadowOf(host.getSpecByTag(MainTabActivity.TAB_HOME)).getContentAsIntent()).setup().get();
        GridView icons = (GridView) home.findViewById(R.id.gv_homeicons);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        HcLogin.waitFor(() -> icons.getAdapter() != null && requests.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < icons.getAdapter().getCount(); i++) {
            if ("51".equals(((HomeIcon) icons.getAdapter().getItem(i)).productId)) {
                icons.performItemClick(icons.getAdapter().getView(i, null, icons), i, i);
            }
        }
        HomeCloudActivity cloud = Robolectric.buildActivity(HomeCloudActivity.class, HcLogin.next(home)).setup().get();
        cloud.findViewById(R.id.home_cloud_buy_tv).performClick();
        return Robolectric.buildActivity(ProductDetailActivity.class, HcLogin.next(cloud)).setup().get();
    }

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void buyingTheFirstVersionCreatesTheOrderAndOpensThePayment() throws Exception {
        ProductDetailActivity activity = open();
        HcLogin.waitFor(() -> "王经理".equals(text(activity.getWindow().getDecorView(), R.id.tv_customer_name)));

        // 立即购买 answers 暂无套餐 until getPackageInfo has given the versions: tapped until it shows them
        HcLogin.waitFor(() -> {
            HSession.tap(activity.findViewById(R.id.ll_gotobuy));
            return shadowOf(activity.getApplication()).getLatestPopupWindow() != null;
        });
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertNotNull("立即购买 showed no versions", popup);
        View pop = popup.getContentView();
        // the opening date: the server's date (System/GetDateTime)
        HcLogin.waitFor(() -> text(pop, R.id.popup_buy_product_starttime_tv).length() > 0);
        assertEquals(LocalDate.now().toString(), text(pop, R.id.popup_buy_product_starttime_tv));
        assertEquals(View.VISIBLE, pop.findViewById(R.id.popup_buy_product_kaitong_ll).getVisibility());
        assertEquals("天下潜客", text(pop, R.id.tv_productName));
        assertEquals("800.0", text(pop, R.id.layout_popup_buy_product_price_dis));
        assertEquals("720.0", text(pop, R.id.layout_popup_buy_product_price));

        HSession.tap(pop.findViewById(R.id.layout_popup_buy_product_buy));
        Intent next = HcLogin.next(activity);
        assertEquals(OrderPaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("txy", next.getStringExtra("category"));
        assertEquals(720.0, next.getDoubleExtra("price", 0), 0.001);
        String tradecode = next.getStringExtra("tradecode");
        assertTrue(tradecode, tradecode != null && tradecode.startsWith("PO"));

        String orders = HcLogin.store("hc_product_orders");
        assertTrue(orders, orders.contains(tradecode) && orders.contains("\\\"productID\\\":51")
                && orders.contains("\\\"productVersion\\\":\\\"5101\\\""));
    }

    @Test
    public void aCustomerWithThePaidCloudIsNotOfferedTheTrial() throws Exception {
        // 40061 holds the paid order HC20261120006 of product 51: api/display/getOrderInfosCount counts 1
        ProductDetailActivity activity = open();
        View trial = activity.findViewById(R.id.product_detail_txy_try_ll);
        HcLogin.waitFor(() -> trial.getVisibility() == View.GONE);
        assertEquals(View.GONE, trial.getVisibility());
    }
}
